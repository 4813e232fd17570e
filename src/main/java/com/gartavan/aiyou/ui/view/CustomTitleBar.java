/*
 * A title bar that inflates its own layout, takes its title from an XML attribute, and routes its
 * buttons to one FastCallBack. The back arrow sends code 0, and both the right icon and the right
 * text send code 1, so a listener cannot tell those two apart by code. The setShow methods choose
 * which buttons are visible and store the callback; a null callback is ignored, so the last
 * non-null one stays. Only the two-argument constructor inflates the children. The setters
 * therefore expect the bar to be created from XML, because the one-argument constructor leaves
 * every view field null.
 */
package com.gartavan.aiyou.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;

/**
 * 自定义TitleBar.封装Title.
 */
public class CustomTitleBar extends LinearLayout {

	/* context上下文 */
	Context context = null;
	/* 标题栏布局 */
	LinearLayout titbarLayout;
	/* 标题栏顶部占位 */
	View emptyView;
	/* 标题栏返回键 */
	ImageView backView;
	/* 标题右侧按钮 */
	ImageView rightIcon;
	/* 标题名称 */
	MyTextView titleText;
	/* 标题右侧文字 */
	MyTextView rightText;
	/* 下划线 */
	View splintLine;
	/**
	 * 按钮功能监听事件
	 */
	public FastCallBack viewCallBack = null;
	/* 主布局 */
	View m_lly_viewRoot;

	/**
	 * setContentView runs only from this constructor; the context-only constructor skips it.
	 */
	public CustomTitleBar(Context tcontext, AttributeSet attrs) {
		super(tcontext, attrs);
		context = tcontext;
		setContentView(attrs);
	}

	public CustomTitleBar(Context tcontext) {
		super(tcontext);
		context = tcontext;
	}

	@SuppressLint("Recycle")
	private void setContentView(AttributeSet attrs) {

		// Guards against inflating twice: once the root is set, later calls return at once.
		if (m_lly_viewRoot != null)
			return;

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTitleBar);
		// Index 0 is the first attribute of the CustomTitleBar styleable. A missing value gives
		// null, which setTitleText ignores.
		String titleStr = typedArray.getString(0);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this makes the inflated views children of the bar, so the findViewById
		// calls below on this bar locate them.
		m_lly_viewRoot = inflater.inflate(R.layout.titlebar_back_layout, this, true);

		emptyView = (View) findViewById(R.id.top_view);

		// Below API level 19 the top spacer is removed from layout; from 19 on it stays.
		if (Build.VERSION.SDK_INT < 19) {
			emptyView.setVisibility(View.GONE);
		}

		titbarLayout = (LinearLayout) findViewById(R.id.custom_titlebar_layout);
		titleText = (MyTextView) findViewById(R.id.custom_titlebar_text);
		backView = (ImageView) findViewById(R.id.custom_titlebar_back);
		rightIcon = (ImageView) findViewById(R.id.custom_titlebar_right_image);
		rightText = (MyTextView) findViewById(R.id.custom_titlebar_right_text);
		splintLine = (View) findViewById(R.id.splint_line);

		// Called only after every view is found, because setListener dereferences backView,
		// rightIcon and rightText.
		setTitleText(titleStr);
		setListener();
	}

	/**
	 * 设置监听.
	 */
	private void setListener() {

		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The callback is read at click time, so one supplied later through a setShow
				// method still receives clicks.
				if (viewCallBack != null) {
					viewCallBack.callback(0, null);
				}
			}
		});

		rightIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (viewCallBack != null) {
					viewCallBack.callback(1, null);
				}
			}
		});

		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (viewCallBack != null) {
					viewCallBack.callback(1, null);
				}
			}
		});
	}

	/**
	 * 设置标题中，标题名称
	 */
	public void setTitleText(String titleStr) {

		// A null or empty title leaves the current text unchanged, so this method cannot clear the
		// title.
		if (StringUtils.stringEmpty(titleStr)) {
			return;
		}
		titleText.setText(titleStr);
	}

	/**
	 * 设置下划线显示状态.
	 */
	public void setSplineLineShowState(int state) {

		if (splintLine == null) {
			return;
		}
		// The value goes straight to setVisibility, so it should be View.VISIBLE, INVISIBLE or
		// GONE.
		splintLine.setVisibility(state);
	}

	/**
	 * 设置功能按钮.
	 */
	public void setShowBackTitle(FastCallBack fastCallBack) {

		// 设置显示 返回按钮
		backView.setVisibility(View.VISIBLE);
		// 右侧按钮不可见
		rightIcon.setVisibility(View.GONE);
		if (fastCallBack != null)
			this.viewCallBack = fastCallBack;
	}

	/**
	 * 设置返回按钮可显示，右侧显示按钮图标
	 */
	public void setShowBackTitleRightIcon(FastCallBack fastCallBack, int resourceId) {

		backView.setVisibility(View.VISIBLE);
		rightIcon.setVisibility(View.VISIBLE);
		// Zero or a negative id keeps whatever image is already shown.
		if (resourceId > 0) {
			rightIcon.setImageResource(resourceId);
		}

		if (fastCallBack != null)
			this.viewCallBack = fastCallBack;
	}

	/**
	 * 设置右侧图标显示状态
	 */
	public void setShowBackTitleRightIconState(boolean isShow) {
		if (isShow) {
			rightIcon.setVisibility(View.VISIBLE);
		} else {
			rightIcon.setVisibility(View.GONE);
		}
	}

	public void setShowBackTitleRightText(FastCallBack fastCallBack, String title) {

		backView.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
		if (!StringUtils.stringEmpty(title)) {
			rightText.setText(title);
		}

		if (fastCallBack != null)
			this.viewCallBack = fastCallBack;
	}

	/**
	 * 设置显示右侧图标
	 */
	public void setShowTitleRightIcon(FastCallBack fastCallBack, int resourceId) {

		rightIcon.setVisibility(View.VISIBLE);
		if (resourceId > 0) {
			rightIcon.setImageResource(resourceId);
		}

		if (fastCallBack != null)
			this.viewCallBack = fastCallBack;
	}

	/**
	 * 设置背景颜色.
	 */
	public void setTitleBarBackGroundColor(int resourceId) {

		// The argument goes straight to setBackgroundColor, so it is taken as a colour value, not
		// looked up as a resource id.
		titbarLayout.setBackgroundColor(resourceId);
	}

	/**
	 * 设置标题文本颜色.
	 */
	public void setTitleBarTextWhiteColor() {

		titleText.setTextColor(context.getResources().getColor(R.color.white_color));
		rightText.setTextColor(context.getResources().getColor(R.color.white_color));
	}

	/**
	 * 设置左侧返回键显示状态
	 */
	public void setLeftButtonShowState(int showState) {
		backView.setVisibility(showState);
	}

	/**
	 * 设置右侧按钮显示状态
	 */
	public void setRigthButtonShowState(int showState) {

		// Both right-side views always get the same state, whichever of them is in use.
		rightIcon.setVisibility(showState);
		rightText.setVisibility(showState);
	}
}

/*
 * Stand-in for com.zhy.view.flowlayout.TagFlowLayout (flowlayout-lib), which no registry serves:
 * a FlowLayout of the adapter's tag views; a tap selects a tag or clears it (the tag view's
 * selected state shows it) and tells the OnSelectListener the selected positions. Its attribute
 * max_select (declared in the app's res/values/attrs_views.xml) limits how many are selected.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

import com.gartavan.aiyou.R;

public class TagFlowLayout extends FlowLayout {

    private final Set<Integer> mSelectedView = new HashSet<Integer>();
    private OnSelectListener mOnSelectListener;
    private final int mSelectedMax;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
        mSelectedMax = ta.getInt(R.styleable.TagFlowLayout_max_select, -1);
        ta.recycle();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(TagAdapter adapter) {
        mSelectedView.clear();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mSelectedView.remove(position)) {
                        if (mSelectedMax > 0 && mSelectedView.size() >= mSelectedMax) {
                            return;
                        }
                        mSelectedView.add(position);
                    }
                    v.setSelected(mSelectedView.contains(position));
                    if (mOnSelectListener != null) {
                        mOnSelectListener.onSelected(getSelectedList());
                    }
                }
            });
            addView(tagView);
        }
    }

    public Set<Integer> getSelectedList() {
        return new HashSet<Integer>(mSelectedView);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }
}

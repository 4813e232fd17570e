/*
 * Shows the images of one album in a grid, lets the user pick up to a given number, and returns
 * the picks to the caller. The image list, album name and limit come from the launching intent.
 * Taps flip each item's isSelected flag and keep a map of picked items keyed by image id, which
 * feeds both the counter and the returned list. Reaching the limit shows a toast to VIP users and
 * an upgrade dialog to others.
 */
package com.gartavan.aiyou.ui.activity.photopicker;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.activity.photopicker.adapter.ImageGridAdapter;
import com.gartavan.aiyou.ui.activity.photopicker.model.ImageItem;
import com.gartavan.aiyou.ui.activity.setting.VipMembersActivity;
import com.gartavan.aiyou.ui.view.CustomTitleBar;
import com.gartavan.aiyou.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageChooseActivity extends BaseActivity implements View.OnClickListener {

	private GridView mGridView;
	private ImageGridAdapter mAdapter;
	private List<ImageItem> mDataList = new ArrayList<>();
	/**
	 * Keyed by imageId, so items sharing an id count once; its size is the number shown on the
	 * finish counter.
	 */
	private HashMap<String, ImageItem> selectedImgs = new HashMap<>();
	private MyTextView mFinishBtn;
	private MyTextView mFinishText;
	private CustomTitleBar titleBar;
	private String mBucketName;
	private LinearLayout bottomFinishLayout;

	/**
	 * Maximum number of picks for this screen, from the intent, 9 if absent.
	 */
	private int availableSize;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.act_image_choose;
	}

	@Override
	public void initViewsUIController() {

	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		// Unchecked cast of the serialized extra; a missing list becomes empty so the adapter and
		// click handler can still use it.
		mDataList = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
		if (mDataList == null) {
			mDataList = new ArrayList<>();
		}

		mBucketName = getIntent().getStringExtra("buck_name");
		if (TextUtils.isEmpty(mBucketName)) {
			mBucketName = "请选择";
		}

		availableSize = getIntent().getIntExtra("can_add_image_size", 9);
		initView();

		initListener();

	}

	private void initView() {
		bottomFinishLayout = (LinearLayout) findViewById(R.id.finish_layout); 
		// Alpha 210 of 255 leaves the bottom bar's background partly see-through.
		bottomFinishLayout.getBackground().setAlpha(210);
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setTitleText(mBucketName);
		titleBar.setShowBackTitle(new FastCallBack() {

			@Override
			public void callback(int eventModel, Object obj) {
				ImageChooseActivity.this.finish();
			}
		});
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter gets mDataList, the same list the click handler indexes by position.
		mAdapter = new ImageGridAdapter(ImageChooseActivity.this, mDataList);
		mGridView.setAdapter(mAdapter);
		mFinishBtn = (MyTextView) findViewById(R.id.finish_btn);
		mFinishBtn.setOnClickListener(this);
		mFinishText = (MyTextView) findViewById(R.id.finish_text);
		mFinishText.setText(String.valueOf(selectedImgs.size()));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish_btn:
			Intent data = new Intent();
			// HashMap order is undefined, so the returned list follows neither tap nor grid order;
			// with nothing picked an empty list is still returned.
			data.putExtra("image_list", new ArrayList<ImageItem>(selectedImgs.values()));
			setResult(55555, data);
			finish();
			break;
		}
	}

	private void initListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = mDataList.get(position);

				// Deselecting is always allowed; only a new pick is checked against the limit.
				if (item.isSelected) {
					item.isSelected = false;
					selectedImgs.remove(item.imageId);
				} else {
					// With a limit of 9 and 9 picked, a tenth tap is refused: the item stays
					// unselected and the counter is not redrawn.
					if (selectedImgs.size() >= availableSize) {
						// A getUserVip value above 0 counts as VIP.
						int vip = LoginUserSession.getInstance().getUserVip();
						if (vip > 0) {
							showToast("可上传照片个数已经达到上限");
						} else {
							showOpenVipDialog(availableSize);
						}

						return;
					}
					item.isSelected = true;
					selectedImgs.put(item.imageId, item);
				}
				mFinishText.setText(String.valueOf(selectedImgs.size()));
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	public void showOpenVipDialog(int number) {
		// number is the full limit passed in, shown as how many more photos can be uploaded.
		String dialogMessage = "最多还能上传" + number + "张照片,开通VIP可以上传更多的照片到相册";
		ViewUtils.showCustomDialog(this, StringUtils.getResourcesString(R.string.btn_cancle), "开通VIP", dialogMessage,
				new FastCallBack() {
					@Override
					public void callback(int eventModel, Object ob) {
						// Only callback value 1 opens the VIP page; any other value does nothing
						// further here.
						if (eventModel == 1) {
							AppUtils.startForwardActivity(ImageChooseActivity.this, VipMembersActivity.class, false);
						}
					}
				});
	}

	@Override
	public void keyCodePressedHome() {

	}

}

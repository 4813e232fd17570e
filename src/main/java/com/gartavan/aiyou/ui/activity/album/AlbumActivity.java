/*
 * Shows another user's photos in a grid and opens the zoom page on the tapped photo. The photo
 * list and two maps of photo IDs already liked and already unlocked arrive through the Intent. A
 * receiver registered in initViewsUIController marks IDs in those maps when the zoom page
 * broadcasts an unlock or a like, and each later tap passes the current maps along. The receiver
 * is registered before the views are built and is removed in onDestroy.
 */
package com.gartavan.aiyou.ui.activity.album;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.AppUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.json.JsonLookUserInfoBean.GalleryInfo;
import com.gartavan.aiyou.ui.activity.album.zoom.AlbumTouchZoomActivity;
import com.gartavan.aiyou.ui.adapter.GalleryPhotosAdapter;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 他人的照片墙: 由大图页右上角进入, 点一张照片回到大图页
 */
public class AlbumActivity extends BaseActivity {

	private CustomTitleBar titleBar;
	private GridView albumGrid;
	private GalleryPhotosAdapter adapter;
	private ArrayList<GalleryInfo> galleryList;
	/**
	 * Keyed by photo ID, with the value true once the photo is liked; the receiver only ever adds
	 * true entries.
	 */
	private HashMap<Integer, Boolean> alreadLikeMap;
	private HashMap<Integer, Boolean> alreadLockMap;
	private GalleryChangeReceiver changeReceiver;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.album_activity;
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initViewsUIController() {
		// The same key strings are written back into the Bundle sent to the zoom page, so the
		// extras read here and the ones sent there must stay in step.
		galleryList = (ArrayList<GalleryInfo>) getIntent().getSerializableExtra("gallery_list_key");
		alreadLikeMap = (HashMap<Integer, Boolean>) getIntent().getSerializableExtra("alread_like_map_key");
		alreadLockMap = (HashMap<Integer, Boolean>) getIntent().getSerializableExtra("alread_lock_map_key");
		IntentFilter filter = new IntentFilter();
		filter.addAction(AlbumTouchZoomActivity.IMAGE_UNLOCK_ACTION);
		filter.addAction(AlbumTouchZoomActivity.IMAGE_LICK_ACTION);
		changeReceiver = new GalleryChangeReceiver();
		// Registered at setup, not in onResume, so broadcasts sent while the zoom page covers this
		// screen still update the maps; onDestroy unregisters it.
		registerReceiver(changeReceiver, filter);
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (CustomTitleBar) findViewById(R.id.title_layout);
		titleBar.setShowBackTitle(new FastCallBack() {
			@Override
			public void callback(int eventModel, Object ob) {
				finish();
			}
		});
		if (galleryList != null) {
			// For example, a list of 12 photos shows 相册(12); with no list the title is left
			// unchanged.
			titleBar.setTitleText("相册(" + galleryList.size() + ")");
		}
		albumGrid = (GridView) findViewById(R.id.album_grid);
		adapter = new GalleryPhotosAdapter(this, galleryList);
		albumGrid.setAdapter(adapter);
		albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GalleryInfo galleryInfo = adapter.getItem(position);
				if (galleryInfo != null) {
					// 从照片墙进入的大图页, 右上角只返回这里
					Bundle bundle = new Bundle();
					bundle.putSerializable(AlbumTouchZoomActivity.GALLERY_ZOOM_List_KEY, galleryList);
					bundle.putSerializable(AlbumTouchZoomActivity.GALLERY_SELECT_INFO, galleryInfo);
					bundle.putBoolean(AlbumTouchZoomActivity.IS_FROM_GALLERY, true);
					bundle.putSerializable("alread_like_map_key", alreadLikeMap);
					bundle.putSerializable("alread_lock_map_key", alreadLockMap);
					AppUtils.startForwardActivity(AlbumActivity.this, AlbumTouchZoomActivity.class, false, bundle);
				}
			}
		});
	}

	/**
	 * 大图页里解锁或点赞后记下, 再次进入大图时按此显示
	 */
	public class GalleryChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int imageId = intent.getIntExtra(AlbumTouchZoomActivity.IMAGE_ID, 0);
			// 0 is the fallback when the extra is absent, so only positive IDs are recorded.
			if (imageId > 0) {
				if (AlbumTouchZoomActivity.IMAGE_UNLOCK_ACTION.equals(intent.getAction())) {
					alreadLockMap.put(imageId, true);
				} else {
					alreadLikeMap.put(imageId, true);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering before the Activity is gone avoids the leaked-receiver error, and clearing
		// the field marks it as done.
		if (changeReceiver != null) {
			unregisterReceiver(changeReceiver);
			changeReceiver = null;
		}
	}

	@Override
	public void keyCodePressedHome() {

	}
}

/*
 * Lists the device's image folders and passes a chosen folder's images to ImageChooseActivity for
 * selection. loadImageBuckets queries the media store once, newest first, and groups rows by
 * folder name in the order each name first appears, so the folder with the most recent photo comes
 * first. The remaining selectable count is forwarded unchanged. When the child returns with its
 * completion code, its result Intent goes back to this screen's caller with RESULT_OK and this
 * screen closes; any other result leaves it open.
 */
package com.gartavan.aiyou.ui.activity.photopicker;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.ui.activity.photopicker.model.ImageBucket;
import com.gartavan.aiyou.ui.activity.photopicker.model.ImageItem;
import com.gartavan.aiyou.ui.activity.photopicker.utils.CustomConstants;
import com.gartavan.aiyou.ui.activity.photopicker.utils.IntentConstants;
import com.gartavan.aiyou.ui.view.CustomTitleBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择照片文件夹：列出手机相册里的文件夹，点开后在 ImageChooseActivity 里选照片，
 * 选好的 image_list 原样返回给调用者。
 */
public class ImageBucketChooseActivity extends BaseActivity {

	/** ImageChooseActivity 完成选择时的结果码 */
	private static final int IMAGE_CHOOSE_RESULT = 55555;
	/**
	 * Request code for the child screen, checked together with the child's result code
	 * IMAGE_CHOOSE_RESULT.
	 */
	private static final int REQUEST_CHOOSE_IMAGE = 1;

	private CustomTitleBar titleBar;
	private ListView bucketListView;
	private List<ImageBucket> mBucketList = new ArrayList<ImageBucket>();
	/**
	 * How many more images may be added; defaults to MAX_IMAGE_SIZE when the caller gives none.
	 */
	private int availableSize;

	@Override
	public int getContentViewLayoutId() {
		return R.layout.image_bucket_choose_activity;
	}

	@Override
	public void initViewsUIController() {
		availableSize = getIntent().getIntExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE, CustomConstants.MAX_IMAGE_SIZE);
	}

	@Override
	public BaseController getUIController() {
		return null;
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

		// Queried synchronously here, so the list is complete before the adapter is set.
		mBucketList = loadImageBuckets();
		bucketListView = (ListView) findViewById(R.id.bucket_list);
		// With no images the list is hidden and the empty view shown; the adapter is still set and
		// reports 0 rows.
		if (mBucketList.isEmpty()) {
			bucketListView.setVisibility(View.GONE);
			findViewById(R.id.bucket_empty).setVisibility(View.VISIBLE);
		}
		bucketListView.setAdapter(new BucketAdapter());
		bucketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageBucket bucket = mBucketList.get(position);
				Intent intent = new Intent(ImageBucketChooseActivity.this, ImageChooseActivity.class);
				intent.putExtra(IntentConstants.EXTRA_IMAGE_LIST, new ArrayList<ImageItem>(bucket.imageList));
				intent.putExtra(IntentConstants.EXTRA_BUCKET_NAME, bucket.bucketName);
				intent.putExtra(IntentConstants.EXTRA_CAN_ADD_IMAGE_SIZE, availableSize);
				// The result comes back through onActivityResult under REQUEST_CHOOSE_IMAGE.
				startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);
			}
		});
	}

	/**
	 * 从系统媒体库读出全部照片，按所在文件夹分组（新照片在前）。
	 */
	private List<ImageBucket> loadImageBuckets() {
		// LinkedHashMap keeps buckets in the order their first row appears. Because rows come
		// newest first, a camera photo added today puts that folder ahead of a folder whose newest
		// image is older.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor yields an empty list instead of an error.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				item.sourcePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				// Rows are grouped by display name alone, so two folders with the same name at
				// different paths merge into one bucket.
				String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				ImageBucket bucket = buckets.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(name, bucket);
				}
				bucket.imageList.add(item);
				// count stays equal to imageList.size(), since both change together only here.
				bucket.count++;
			}
			cursor.close();
		}
		// Copied out of the map into a List so the adapter can index buckets by position.
		return new ArrayList<ImageBucket>(buckets.values());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the child's completion code ends this screen; backing out of the child returns here
		// so the user can pick another folder.
		if (requestCode == REQUEST_CHOOSE_IMAGE && resultCode == IMAGE_CHOOSE_RESULT && data != null) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void keyCodePressedHome() {

	}

	private class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBucketList.size();
		}

		@Override
		public ImageBucket getItem(int position) {
			return mBucketList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageBucketChooseActivity.this).inflate(R.layout.image_bucket_item,
						parent, false);
			}
			ImageBucket bucket = getItem(position);
			// Uses the first, newest image as the folder cover; every bucket has at least one
			// image because a bucket is created only when a row is added to it.
			GlideUtils.loadLocalImage(bucket.imageList.get(0).sourcePath,
					(ImageView) convertView.findViewById(R.id.bucket_image));
			((TextView) convertView.findViewById(R.id.bucket_name)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.bucket_count)).setText(bucket.count + "张");
			return convertView;
		}
	}
}

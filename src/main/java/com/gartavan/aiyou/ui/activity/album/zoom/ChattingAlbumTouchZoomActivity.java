/*
 * Shows chat image messages full-screen in a swipeable pager, opening on the message whose msg_id
 * matches the selected one. initViewsAndListeners relies on the list and the selection having
 * already been read from the Intent by initViewsUIController, since it builds the adapter and
 * chooses the start page from them. Each page inflates a PhotoView: image strings starting with
 * "local" are resolved to a file in the Temp directory through FileManager, and any other string
 * goes straight to GlideUtils. Tapping any photo flips the shared isShowTitleBar flag to show or
 * hide the title bar, and page changes update selectInfo and the "n/total" title.
 */
package com.gartavan.aiyou.ui.activity.album.zoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.base.BaseActivity;
import com.gartavan.aiyou.base.BaseController;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;
import com.gartavan.aiyou.ui.view.photoview.MyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片双击缩放
 */
public class ChattingAlbumTouchZoomActivity extends BaseActivity {
	/**
	 * The list extra must be a Serializable ArrayList of MessageBody and the selection a
	 * MessageBody, or the casts in initViewsUIController throw ClassCastException.
	 */
	public static final String		IMAGE_MESSAGE_List_KEY			= "image_message_list_key";
	public static final String		IMAGE_MESSAGE_SELECT_INFO		= "image_message_select_info_key";

	private RelativeLayout			titleBar;
	private TextView				titeText;
	private ImageView				titleBack;
	private MyViewPager				pager;

	/**
	 * Stays null when the list extra is missing; then no adapter is set and the pager shows
	 * nothing.
	 */
	private ArrayList<MessageBody>	touchZoomMessageList;				// 传递过来的信息
	/**
	 * Set from the Intent, then replaced on every page change with the item shown, or null if that
	 * item is null.
	 */
	public MessageBody				selectInfo;							// 选中的信息

	// 图片适配器
	private ImageAdapter			imageAdapter;
	/**
	 * Starts true so the title bar is visible on entry; every photo tap inverts it.
	 */
	private boolean					isShowTitleBar	= true;

	@SuppressLint("HandlerLeak")
	private Handler	mHandler	= new Handler() {
									@Override
									public void handleMessage(Message msg) {
										switch (msg.what) {
											case 0:
												if (imageAdapter != null) {
													imageAdapter.notifyDataSetChanged();
												}
												break;
										}
									}
								};

	@Override
	public int getContentViewLayoutId() {
		return R.layout.chatting_gallery_touch_zoom_activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initViewsUIController() {
		// Each extra is read only when present, so a missing extra leaves its field null.
		if (getIntent().getSerializableExtra(IMAGE_MESSAGE_List_KEY) != null) {
			touchZoomMessageList = (ArrayList<MessageBody>) getIntent().getSerializableExtra(IMAGE_MESSAGE_List_KEY);
		}
		if (getIntent().getSerializableExtra(IMAGE_MESSAGE_SELECT_INFO) != null) {
			selectInfo = (MessageBody) getIntent().getSerializableExtra(IMAGE_MESSAGE_SELECT_INFO);
		}
	}

	@Override
	public BaseController getUIController() {
		return null;
	}

	@Override
	public void initViewsAndListeners() {
		titleBar = (RelativeLayout) findViewById(R.id.title_layout);
		titeText = (TextView) findViewById(R.id.custom_titlebar_text);
		titleBack = (ImageView) findViewById(R.id.custom_titlebar_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pager = (MyViewPager) findViewById(R.id.my_pager);
		// With an empty or missing list no adapter is set and the title is never filled. Example:
		// if the selection's msg_id matches item 2 of 5, the pager opens on index 2 and the title
		// reads "3/5".
		if (touchZoomMessageList != null && touchZoomMessageList.size() > 0) {
			imageAdapter = new ImageAdapter(touchZoomMessageList);
			pager.setAdapter(imageAdapter);
			int index = getViewPagerItem();
			pager.setCurrentItem(index);
			selectInfo = getPagerChangeSelectInfo(index);
			updateBothSidesView(index, selectInfo);
		}

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				selectInfo = getPagerChangeSelectInfo(index);
				updateBothSidesView(index, selectInfo);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 获取页面切换以后的选中信息
	 * 
	 * @param currentIndex
	 * @return
	 */
	public MessageBody getPagerChangeSelectInfo(int currentIndex) {
		// Amounts to a bounds-checked list.get: returns the item at currentIndex, or null when the
		// index is out of range or that item is null.
		if (touchZoomMessageList != null && touchZoomMessageList.size() > 0) {
			for (int i = 0; i < touchZoomMessageList.size(); i++) {
				MessageBody body = touchZoomMessageList.get(i);
				if (body != null) {
					if (currentIndex == i) {
						return body;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 初始化 ViewPager选中页面
	 * 
	 * @return
	 */
	public int getViewPagerItem() {
		// Compares msg_id with ==, and falls back to page 0 when there is no selection, no list,
		// or no match.
		if (selectInfo != null) {
			if (touchZoomMessageList != null && touchZoomMessageList.size() > 0) {
				for (int i = 0; i < touchZoomMessageList.size(); i++) {
					MessageBody galleryInfo = touchZoomMessageList.get(i);
					if (galleryInfo != null) {
						if (selectInfo.msg_id == galleryInfo.msg_id) {
							return i;
						}
					}
				}
			}
		}
		return 0;
	}

	/**
	 * 更新两边的显示
	 * 
	 * @param galleryInfo
	 */
	public void updateBothSidesView(int currentIndex, MessageBody galleryInfo) {
		if (touchZoomMessageList != null) {
			// Title is 1-based: index 0 of a 4-item list shows "1/4". The galleryInfo argument
			// plays no part.
			titeText.setText((currentIndex + 1) + "/" + touchZoomMessageList.size());
		}
	}

	/**
	 * 更新标题栏的显示与隐藏
	 */
	public void updateTitleBarShowState() {
		if (isShowTitleBar) {
			titleBar.setVisibility(View.VISIBLE);
		} else {
			titleBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置photoView
	 * 
	 * @param sendType
	 * @param image
	 * @param photoView
	 * @param bProgressBar
	 * @param context
	 */
	public void setMyPhotoView(int sendType, String image, PhotoView photoView, final ProgressBar bProgressBar,
			Context context) {
		// 如果image是本地的，截取后面的路径
		//根据是否包含local字段判断是否是新的cache还是local，如果是local开头的话，拼接路径，否则直接加载
		if (!StringUtils.isEmpty(image) && image.startsWith("local")) {
			//这里应该取出后面的part，然后去本地查找有没有，没有为空
			String[] bodyValue = image.split("\\|");
			// split takes a regex, so the pipe is escaped; only exactly two parts are accepted,
			// e.g. "local|abc.jpg" gives "abc.jpg". If the file is not in Temp, nothing is loaded
			// and the page stays blank.
			if (bodyValue != null && bodyValue.length==2) {
				String imsgeFileName = bodyValue[1];
				boolean isFileOk = FileManager.checkFileIsExists(FileManager.FileType.Temp, imsgeFileName);
				if (isFileOk) {
					String filePath = FileManager.getInitModelFullDir(FileManager.FileType.Temp, imsgeFileName);
					GlideUtils.loadLocalImage(filePath, photoView);
				}
			}
		}else{
			// Every other string, including an empty one, is handed to GlideUtils.loadImage
			// unchanged.
			GlideUtils.loadImage(image, photoView);
		}
		// 点击
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// The flag lives on the activity, so taps on any page toggle the same title bar.
				isShowTitleBar = !isShowTitleBar;
				updateTitleBarShowState();
			}

			public void onOutsidePhotoTap() {
			}
		});
	}

	/**
	 * 图片适配器
	 * 
	 */
	public class ImageAdapter extends PagerAdapter {
		private ArrayList<MessageBody>	list;

		public ImageAdapter(ArrayList<MessageBody> list) {
			this.list = list;
		}

		/**
		 * 刷新数据
		 *
		 * @param list
		 */
		public void ResetListData(ArrayList<MessageBody> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			MessageBody galleryItemInfo = list.get(position);
			// Inflated without a parent and then added to the container; the view itself is the
			// page key that isViewFromObject matches and destroyItem removes.
			View view = LayoutInflater.from(container.getContext()).inflate(R.layout.chatting_photo_item_layout, null);
			PhotoView photoView = (PhotoView) view.findViewById(R.id.my_photoview);
			final ProgressBar bProgressBar = (ProgressBar) view.findViewById(R.id.download_progress);
			if (galleryItemInfo != null) {
				setMyPhotoView(galleryItemInfo.msg_send_type, galleryItemInfo.msg_body, photoView, bProgressBar,
						container.getContext());
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// The page count comes from the activity's list, not from this adapter's list field.
			return touchZoomMessageList.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes each notifyDataSetChanged destroy and re-instantiate every page,
			// reloading the images.
			return PagerAdapter.POSITION_NONE;
		}
	}

    @Override
    public void keyCodePressedHome() {

    }
}

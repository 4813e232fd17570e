/*
 * Supplies user cards to a ViewPager and recycles their views. destroyItem detaches a page into
 * mViewCache, and instantiateItem reuses the oldest cached view with its ViewHolder from the view
 * tag, or inflates a new one, then binds the user at that position. Binding fills the name,
 * gender, age, star sign, photo, signature, like count, voice section and job icon. holderHashMap
 * maps each bound user id to its holder, so callers can reach a card's views through
 * getViewHolderByUserId. The play button and playing indicator carry the holder and voice URL as
 * tags and share the listener passed to the constructor.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.json.JsonGuideUserInfoBean.BasicsLookUserInfo;
import com.gartavan.aiyou.ui.utils.ProfessionUtils;
import com.gartavan.aiyou.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter {
	
	private Context context;

	private List<BasicsLookUserInfo> mList = new ArrayList<BasicsLookUserInfo>();

	private LinkedList<View> mViewCache = null;

	private LayoutInflater mLayoutInflater = null;
	
	private View.OnClickListener clickListener;
	
	/**
	 * The list is stored by reference and may be null, which getCount treats as zero pages.
	 */
	public CardPagerAdapter(Context context,List<BasicsLookUserInfo> userListData,View.OnClickListener clickListener) {
		this.context = context;
		this.mList = userListData;
		this.clickListener = clickListener;
		
		mLayoutInflater = LayoutInflater.from(context);
		
		mViewCache = new LinkedList<View>();
	}
	
	/**
	 * Filled on every bind. A recycled holder is first removed from its earlier user id, so each
	 * holder is stored under one user id at most.
	 */
	private HashMap<Long,ViewHolder> holderHashMap = new HashMap<Long,CardPagerAdapter.ViewHolder>();
	
	public ViewHolder getViewHolderByUserId(long userId){
		return holderHashMap.get(userId);
	}
	
	/**
	 * Returns null for a null or empty list; otherwise the position goes straight to List.get.
	 */
	public BasicsLookUserInfo getPagerItem(int position){
		return mList != null && mList.size() > 0 ? mList.get(position) : null ;
	}
	
	public void ResetListData(List<BasicsLookUserInfo> userListData){
		mList = userListData;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// Each page's key object is the page view itself, as returned by instantiateItem.
		return view == o;
	}
	
	@Override
    public int getItemPosition(Object object) { 
		// The PagerAdapter default is POSITION_UNCHANGED, so ResetListData does not rebind pages
		// already created; they show new data only after being destroyed and instantiated again.
		return super.getItemPosition(object);
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View)object;
		container.removeView(v);
		// The detached view keeps its holder tag, and its holderHashMap entry stays under the old
		// user id until it is bound again.
		mViewCache.add(v);
	}
	/**
	 * Public so that callers holding a holder from getViewHolderByUserId can update a card's views
	 * directly.
	 */
	public class ViewHolder{
		public ImageView mImageView;
		public MyTextView tv_community_user_name;
		public TextView tv_Community_age;
		public MyTextView tv_xingzuo;
		public ImageView iv_JobImage;
		public MyTextView iv_signText;
		public RelativeLayout signVoiceLayout;
		public LinearLayout signLikeLayout;
		public ImageView signVoicePlay;
		public MyTextView signVoiceLength;
		public ProgressBar voicePlaying;
		public LinearLayout voiceDownloadLayout;

		public ImageView likeImage;
		public MyTextView likeCountText;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null ;
		ViewHolder viewHolder = null;
		// The playing drawable is set only when a view is inflated, and reused views keep it.
		if(mViewCache.size() == 0){
			view = mLayoutInflater.inflate(R.layout.viewpager_layout, null, false);
			
			viewHolder = new ViewHolder();
			
			viewHolder.mImageView = (ImageView) view.findViewById(R.id.iv);
			
			viewHolder.tv_community_user_name = (MyTextView) view.findViewById(R.id.tv_community_user_name);// 昵称
			
			viewHolder.tv_Community_age = (TextView) view.findViewById(R.id.tv_community_age);// 年龄图标
			viewHolder.tv_xingzuo = (MyTextView) view.findViewById(R.id.friend_xz);//星座
			viewHolder.iv_JobImage = (ImageView) view.findViewById(R.id.job_icon);// 职业图片
			viewHolder.iv_signText = (MyTextView) view.findViewById(R.id.tv_sign_text);// 签名档
			viewHolder.signVoiceLayout = (RelativeLayout) view.findViewById(R.id.play_signvoice_layout);// 签名档语音
			viewHolder.signLikeLayout = (LinearLayout) view.findViewById(R.id.click_like_layout);// 签名档语音喜欢
			
			viewHolder.signVoicePlay = (ImageView) view.findViewById(R.id.play_signvoice_btn);// 签名档语音播放图标
			viewHolder.voicePlaying = (ProgressBar)view.findViewById(R.id.iv_sounds_playing);
			
			Drawable d = context.getResources().getDrawable(R.drawable.playing_sign_state_by_lookfriendinfo);
			viewHolder.voicePlaying.setIndeterminateDrawable(d);
			
			viewHolder.voiceDownloadLayout = (LinearLayout) view.findViewById(R.id.download_progress_layout);
			
			viewHolder.signVoiceLength = (MyTextView) view.findViewById(R.id.play_signvoice_second);// 签名档语音秒数
			
			viewHolder.likeImage = (ImageView) view.findViewById(R.id.like_icon);// 喜欢图标
			viewHolder.likeCountText = (MyTextView) view.findViewById(R.id.like_count);// 喜欢数
			view.setTag(viewHolder);
		}else{
			// Takes the oldest detached view first.
			view = mViewCache.removeFirst();
			viewHolder = (ViewHolder)view.getTag();
		}
		
		// The position must be in range, or List.get throws. Fields that are bound only under a
		// condition, such as nickname, sign text and voice length, are cleared on a reused view
		// when that condition fails.
		BasicsLookUserInfo data = mList.get(position);
		if (data != null){
			
			if(!StringUtils.stringEmpty(data.nickname)){
				viewHolder.tv_community_user_name.setText(data.nickname);
			}else{
				viewHolder.tv_community_user_name.setText("");
			}
			
			if (data.sex == 0) {
				viewHolder.tv_Community_age.setBackgroundResource(R.drawable.male_icon_small);
			} else if (data.sex == 1) {
				viewHolder.tv_Community_age.setBackgroundResource(R.drawable.female_icon_small);
			}
			
			String birthday = data.birthday;
			int age = DateFormatUtils.getAge(birthday);
			// Ages over 120 are shown as 0.
			if(age > 120){
				age = 0;
			}
			viewHolder.tv_Community_age.setText(age+"");
			
			String YM = DateFormatUtils.FormatDataStr_Month(birthday);
		    // The month and day strings are parsed as integers, so "03" becomes 3, before being
		    // passed on to get the star sign text.
		    int M = Integer.parseInt(YM);

		    String YD = DateFormatUtils.FormatDataStr_Day(birthday);
		    int D = Integer.parseInt(YD);

		    String xingzuo = DateFormatUtils.FormatDataStr_03(M, D);
			viewHolder.tv_xingzuo.setText(xingzuo);
			
			GlideUtils.loadImage(data.face, viewHolder.mImageView);

			if(!StringUtils.isEmpty(data.signtext)){
				viewHolder.iv_signText.setText(data.signtext);
			}else{
				viewHolder.iv_signText.setText("");
			}
			// The like count is wrapped in parentheses, so 12 shows as "(12)".
			viewHolder.likeCountText.setText("(" + data.signvoicelike +")");
			
			String signvoiceName = data.signvoice;
			if (!StringUtils.stringEmpty(signvoiceName)){
				viewHolder.signVoiceLayout.setVisibility(View.VISIBLE);
				// A length of 7 shows as 7", while zero or less blanks the text but keeps the
				// section visible.
				if(data.signvoicelength > 0){
					viewHolder.signVoiceLength.setText(data.signvoicelength+"\"");
				}else{
					viewHolder.signVoiceLength.setText("");
				}
			}else{
				viewHolder.signVoiceLayout.setVisibility(View.GONE);
			}
			
			// The icon is hidden first and is shown only when the job matches an entry in one of
			// profession types 1 to 10 with a positive icon. break leaves only the inner loop, so
			// if the job appears in types 2 and 5, type 5's icon is the one shown.
			if(!StringUtils.stringEmpty(data.job)) {
				viewHolder.iv_JobImage.setVisibility(View.GONE);
				for (int i = 1; i <=10; i++) {
					String[]  itemValues = ProfessionUtils.loadListByType(i,context);
					for (int m = 0; m < itemValues.length; m++) {
						String value = itemValues[m];
						if(!StringUtils.stringEmpty(value) && value.equals(data.job)){
							int resourceVal = ProfessionUtils.getProfessionIconByType(i);
							if(resourceVal > 0){
								viewHolder.iv_JobImage.setVisibility(View.VISIBLE);
								viewHolder.iv_JobImage.setImageResource(resourceVal);
								break;
							}
						}
					}
				}
			}else{
				viewHolder.iv_JobImage.setVisibility(View.GONE);
			}
			holderHashMap.values().remove(viewHolder);
			// If two cards share a user id, the later bind replaces the earlier holder in the map.
			holderHashMap.put(data.id, viewHolder);
			
			// The untagged slot holds the holder and the keyed slot holds the voice URL, so the
			// shared click listener can tell which card and which audio was tapped; the root
			// view's own tag is unaffected.
			viewHolder.signVoicePlay.setTag(viewHolder);
			viewHolder.signVoicePlay.setTag(R.id.card_item_singurl_id,data.signvoice);
			viewHolder.voicePlaying.setTag(viewHolder);
			viewHolder.voicePlaying.setTag(R.id.card_item_singurl_id,data.signvoice);
			viewHolder.signVoicePlay.setOnClickListener(clickListener);
			viewHolder.voicePlaying.setOnClickListener(clickListener);
		}
		// The view is added even when the entry is null, and is then left with whatever it showed
		// before.
		container.addView(view);
		return view;
	}
}

/*
 * Adapts a list of visit-history entries into list rows, one freshly inflated row per getView
 * call. ResetListData swaps in a new list and refreshes, while getCount and getItem return 0 and
 * null for a null list or a position out of range. setView binds the avatar, a name colour chosen
 * by VIP level, the badges, gender and age, the time and the voice section. Tapping the voice
 * section passes the row's entry to the registered FastCallBack with code 1. The playback
 * indicators follow the entry's isShowAnim flag and whether its audio is already on disk, which
 * checkDownloadLocal in the base adapter reports.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.file.FileManager.FileType;
import com.gartavan.aiyou.json.JsonHistoryListUserBean.BasicsHistoryUserInfo;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.view.MyTextView;
import com.gartavan.aiyou.ui.view.RoundImageView;

import java.util.List;

public class AccesHistoryListAdapter extends Base_UserHeadAdapter {

	private Context mContext;
	private FastCallBack fastCallBack;
	
	/**
	 * A null argument is ignored, so once a callback is set it can be replaced but never cleared.
	 */
	public void setFastCallback(FastCallBack fastCallBack) {
		if (fastCallBack != null) {
			this.fastCallBack = fastCallBack;
		}
	}
	
	public AccesHistoryListAdapter(Context context) {
		mContext = context;
		// Field initializers run before the constructor body, so the null initializer on
		// layoutInflater below does not undo this assignment.
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private LayoutInflater layoutInflater = null;
	
	private List<BasicsHistoryUserInfo> friendListData = null;
	
	public List<BasicsHistoryUserInfo> getListData() {
		return this.friendListData;
	}
	
	/**
	 * The list is kept by reference rather than copied, so changes made to it elsewhere appear
	 * after the next notifyDataSetChanged.
	 */
	public void ResetListData(List<BasicsHistoryUserInfo> data) {
		friendListData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (friendListData != null) ? friendListData.size() : 0;
	}

	@Override
	public BasicsHistoryUserInfo getItem(int position) {
		// Returns null rather than throwing for a bad index: with three entries, position 3 or -1
		// gives null, and getView then leaves the row unbound.
		return (getCount() > 0 && position >= 0 && position < getCount()) ? friendListData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so ids are not stable across ResetListData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// convertView is never read; each call inflates a new row and builds a new holder.
		ViewHolder viewHolder = new ViewHolder();
		convertView = layoutInflater.inflate(R.layout.acces_history_list_item_layout, null);

		viewHolder.iv_community_face = (RoundImageView) convertView.findViewById(R.id.iv_community_face);
		viewHolder.iv_community_face.setTag(Integer.valueOf(1));
		viewHolder.tv_community_user_name = (MyTextView) convertView.findViewById(R.id.tv_community_user_name);
		viewHolder.iv_Community_auth = (ImageView) convertView.findViewById(R.id.tv_community_auth);
		viewHolder.tv_Community_star = (ImageView) convertView.findViewById(R.id.tv_community_star);
		viewHolder.tv_Community_age = (TextView) convertView.findViewById(R.id.tv_community_age);
		viewHolder.iv_community_play = (ImageView) convertView.findViewById(R.id.tv_community_voice_play);
		viewHolder.tv_Community_voicelength = (TextView) convertView.findViewById(R.id.tv_community_voicelength);
		viewHolder.tv_report_time = (MyTextView) convertView.findViewById(R.id.tv_report_time);
		viewHolder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voice_layout);
		viewHolder.iv_sounds_playing = (ProgressBar) convertView.findViewById(R.id.iv_sounds_playing);
		viewHolder.downLoading = (ProgressBar) convertView.findViewById(R.id.download_progress);
		BasicsHistoryUserInfo info = getItem(position);
		if (info != null) {
			setView(viewHolder, info);
		}
		return convertView;
	}

	/**
	 * Because every row is newly inflated, a field skipped here, such as an empty nickname or
	 * addtime, keeps the layout's default rather than an earlier row's value.
	 */
	private void setView(ViewHolder viewHolder,final BasicsHistoryUserInfo info) {
		GlideUtils.loadImage(info.thumb, viewHolder.iv_community_face);
		
		if (!StringUtils.stringEmpty(info.nickname)) {
			viewHolder.tv_community_user_name.setText(info.nickname);
		}
		// Any positive VIP level gives the name the highlight colour; 0 or below gives gray.
		if(info.vip > 0){
			viewHolder.tv_community_user_name.setTextColor(StringUtils.getResourceColor(R.color.read_text_color));
		}else{
			viewHolder.tv_community_user_name.setTextColor(StringUtils.getResourceColor(R.color.default_gray_color));
		}
		if(info.auth == 1){
			viewHolder.iv_Community_auth.setVisibility(View.VISIBLE);
			viewHolder.iv_Community_auth.setImageResource(R.drawable.online_list_certification_icon);
		}else{
			viewHolder.iv_Community_auth.setVisibility(View.GONE);
		}
		
		// Sex 0 selects the male background and 1 the female; any other value keeps the layout's
		// background.
		if (info.sex == 0) {
			viewHolder.tv_Community_age.setBackgroundResource(R.drawable.male_icon_small);
		} else if (info.sex == 1) {
			viewHolder.tv_Community_age.setBackgroundResource(R.drawable.female_icon_small);
		}
		int age = DateFormatUtils.getAge(info.birthday);
		// An age above 120 is shown as 0, so a birthday giving 130 displays "0".
		if(age > 120) age = 0;
		
		viewHolder.tv_Community_age.setText(age+"");
		if (!StringUtils.stringEmpty(info.addtime)) {
			String datetime = DateFormatUtils.formatDateTimeByBBS(info.addtime);
			viewHolder.tv_report_time.setText(datetime);
		}
		
		// The voice section needs both a non-empty signvoice and a positive length; a length of 5
		// shows as 5″.
		if (!StringUtils.stringEmpty(info.signvoice)) {
			if(info.signvoicelength > 0){
				viewHolder.voiceLayout.setVisibility(View.VISIBLE);
				viewHolder.tv_Community_voicelength.setText(info.signvoicelength+"″");
			}else{
				viewHolder.voiceLayout.setVisibility(View.GONE);
			}
		}else{
			viewHolder.voiceLayout.setVisibility(View.GONE);
		}
		
		// The listener is attached even when the section is hidden, but a hidden view gets no
		// taps.
		viewHolder.voiceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fastCallBack != null){
					fastCallBack.callback(1, info);
				}
				
			}
		});
		
		Drawable d = mContext.getResources().getDrawable(R.drawable.playing_sign_state);
		viewHolder.iv_sounds_playing.setIndeterminateDrawable(d);
		// There are three states: animating with the audio cached shows the playing indicator,
		// animating without it shows the download spinner, and not animating shows the play icon.
		if(info.isShowAnim){
			if(checkDownloadLocal(info.signvoice,FileType.Audio)){
				viewHolder.downLoading.setVisibility(View.GONE);
				viewHolder.iv_sounds_playing.setVisibility(View.VISIBLE);
				viewHolder.iv_community_play.setVisibility(View.GONE);
			}else{
				viewHolder.downLoading.setVisibility(View.VISIBLE);
				viewHolder.iv_sounds_playing.setVisibility(View.GONE);
				viewHolder.iv_community_play.setVisibility(View.GONE);
			}
		}else{
			viewHolder.downLoading.setVisibility(View.GONE);
			viewHolder.iv_sounds_playing.setVisibility(View.GONE);
			viewHolder.iv_community_play.setVisibility(View.VISIBLE);
		}
		// The star appears only when the level is positive and ViewUtils maps it to a non-zero
		// drawable.
		if(info.vip > 0){
			int vipResource = ViewUtils.getVipImageRecource(info.vip);
			if(vipResource != 0 ){
				viewHolder.tv_Community_star.setVisibility(View.VISIBLE);
				viewHolder.tv_Community_star.setImageResource(vipResource);
			}else{
				viewHolder.tv_Community_star.setVisibility(View.GONE);
			}
		}else{
			viewHolder.tv_Community_star.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the row's child views so that setView can bind them without further lookups.
	 */
	private class ViewHolder {
		RoundImageView iv_community_face;
		ImageView iv_Community_auth;
		ImageView tv_Community_star;
		MyTextView tv_community_user_name;
		TextView tv_Community_age;
		ImageView iv_community_play;
		TextView tv_Community_voicelength;
		MyTextView tv_report_time;
		LinearLayout voiceLayout;
		ProgressBar iv_sounds_playing;
		ProgressBar downLoading;
	}
}

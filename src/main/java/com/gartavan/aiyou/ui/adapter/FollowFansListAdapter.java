/*
 * Lists users as rows showing an avatar, an optional partner avatar, a name colored by vip level,
 * badges for auth, sex, age and vip, a signature and a voice-signature control. ResetListData
 * replaces the list and refreshes, and every getView inflates a fresh row and ViewHolder before
 * setView binds all fields. A tap on the voice area is passed to the FastCallBack with code 1 and
 * the user, and isShowAnim together with checkDownloadLocal chooses between a download spinner, a
 * playing animation and a play icon.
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
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.json.BasicsUserInfo;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.view.MyTextView;
import com.gartavan.aiyou.ui.view.RoundImageView;

import java.util.List;

public class FollowFansListAdapter extends Base_UserHeadAdapter {

	private LayoutInflater layoutInflater = null;

	private List<BasicsUserInfo> friendListData = null;

	private FastCallBack fastCallBack;

	private Context mContext;

	public FollowFansListAdapter(Context context) {
		mContext = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null callback is ignored, so once set the callback cannot be cleared through this method.
	 */
	public void setFastCallback(FastCallBack callback) {
		if (callback != null) {
			fastCallBack = callback;
		}
	}
	
	public List<BasicsUserInfo> getListData(){
		return friendListData;
	}

	/**
	 * Keeps the caller's list object as it is, so later changes the caller makes to it show up on
	 * the next refresh.
	 */
	public void ResetListData(List<BasicsUserInfo> _list) {
		friendListData = _list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friendListData != null ? friendListData.size() : 0;
	}

	@Override
	public BasicsUserInfo getItem(int position) {
		return (getCount() > 0 && position >= 0 && position < getCount()) ? friendListData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No recycling: each call inflates a new row, so every view starts from the layout
		// defaults and nothing carries over between users.
		ViewHolder viewHolder = new ViewHolder();
		View view = layoutInflater.inflate(R.layout.follow_fans_list_item_layout, null);

		viewHolder.iv_community_face = (RoundImageView) view.findViewById(R.id.iv_community_face);
		viewHolder.iv_community_face.setTag(Integer.valueOf(1));
		viewHolder.shouhu_face = (RoundImageView) view.findViewById(R.id.shouhu_face);
		viewHolder.tv_community_user_name = (MyTextView) view.findViewById(R.id.tv_community_user_name);
		viewHolder.iv_Community_auth = (ImageView) view.findViewById(R.id.tv_community_auth);
		viewHolder.tv_Community_star = (ImageView) view.findViewById(R.id.tv_community_star);
		viewHolder.tv_Community_age = (TextView) view.findViewById(R.id.tv_community_age);

		viewHolder.iv_community_play = (ImageView) view.findViewById(R.id.tv_community_voice_play);
		viewHolder.tv_Community_voicelength = (TextView) view.findViewById(R.id.tv_community_voicelength);

		viewHolder.tv_Community_sign = (MyTextView) view.findViewById(R.id.tv_community_sign);
		viewHolder.voiceLayout = (LinearLayout) view.findViewById(R.id.voice_layout);

		viewHolder.iv_sounds_playing = (ProgressBar) view.findViewById(R.id.iv_sounds_playing);
		viewHolder.downLoading = (ProgressBar) view.findViewById(R.id.download_progress);

		final BasicsUserInfo info = getItem(position);
		if (info != null) {
			setView(viewHolder, info);
		}

		return view;
	}

	private void setView(final ViewHolder viewHolder, final BasicsUserInfo info) {
		GlideUtils.loadImage(info.thumb, viewHolder.iv_community_face);
		
		// The partner avatar appears only when partner splits on "#|#" into at least five fields
		// and the fourth is non-empty; for "a#|#b#|#c#|#url#|#e" the avatar is loaded from "url".
		// The pipe is escaped because split takes a regular expression.
		if ( !StringUtils.stringEmpty( info.partner )) {
			if ( info.partner.contains("#|#") ) {
				String[] partnerInfo = info.partner.split("#\\|#");
				if ( partnerInfo != null && partnerInfo.length >= 5 ) {
					if ( !StringUtils.stringEmpty(partnerInfo[3])) {
						viewHolder.shouhu_face.setVisibility(View.VISIBLE);
						GlideUtils.loadCircleImage(partnerInfo[3], viewHolder.shouhu_face);
					} else {
						viewHolder.shouhu_face.setVisibility(View.GONE);
					}
				} else {
					viewHolder.shouhu_face.setVisibility(View.GONE);
				}
			} else {
				viewHolder.shouhu_face.setVisibility(View.GONE);
			}
		} else {
			viewHolder.shouhu_face.setVisibility(View.GONE);
		}

		// An empty nickname leaves the layout's default text, since the row is newly inflated.
		if (!StringUtils.stringEmpty(info.nickname)) {
			viewHolder.tv_community_user_name.setText(info.nickname);
		}
		
		if ( info.vip > 0 ) {
			viewHolder.tv_community_user_name.setTextColor(StringUtils.getResourceColor(R.color.read_text_color));
		} else {
			viewHolder.tv_community_user_name.setTextColor(StringUtils.getResourceColor(R.color.default_gray_color));
		}

		if (info.auth == 1) {
			viewHolder.iv_Community_auth.setImageResource(R.drawable.online_list_certification_icon);
			viewHolder.iv_Community_auth.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_Community_auth.setVisibility(View.GONE);
		}

		// Sex values other than 0 and 1 keep the layout's default background.
		if (info.sex == 0) {
			viewHolder.tv_Community_age.setBackgroundResource(R.drawable.male_icon_small);
		} else if (info.sex == 1) {
			viewHolder.tv_Community_age.setBackgroundResource(R.drawable.female_icon_small);
		}
		int age = DateFormatUtils.getAge(info.birthday);
		// Any computed age above 120 is shown as 0.
		if ( age > 120 ) {
			age = 0;
		}
		viewHolder.tv_Community_age.setText("" + age);
		
		if ( !StringUtils.stringEmpty(info.signtext) ) {
			viewHolder.tv_Community_sign.setText(info.signtext);
		}

		// The voice area appears only when signvoice is non-empty and its length is positive,
		// shown with a double-prime mark after it.
		if ( !StringUtils.stringEmpty( info.signvoice )) {
			if (info.signvoicelength > 0) {
				viewHolder.voiceLayout.setVisibility(View.VISIBLE);
				viewHolder.tv_Community_voicelength.setText(info.signvoicelength + "″");
			} else {
				viewHolder.voiceLayout.setVisibility(View.GONE);
			}
		} else {
			viewHolder.voiceLayout.setVisibility(View.GONE);
		}

		// The listener is attached even when the area is hidden; a GONE view receives no taps, so
		// the callback fires only for users with a voice signature.
		viewHolder.voiceLayout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fastCallBack != null)
					fastCallBack.callback(1, info);
			}
		});

		// The resource is loaded again on every bind because each row and its progress bar are
		// new.
		Drawable d = mContext.getResources().getDrawable(R.drawable.playing_sign_state);
		viewHolder.iv_sounds_playing.setIndeterminateDrawable(d);

		// While isShowAnim is set, the spinner shows until the audio file is found locally and
		// then the playing bar shows; otherwise only the play icon shows.
		if (info.isShowAnim) {
			if (!checkDownloadLocal(info.signvoice, FileManager.FileType.Audio)) {
				viewHolder.downLoading.setVisibility(View.VISIBLE);
				viewHolder.iv_sounds_playing.setVisibility(View.GONE);
				viewHolder.iv_community_play.setVisibility(View.GONE);
			} else {
				viewHolder.downLoading.setVisibility(View.GONE);
				viewHolder.iv_sounds_playing.setVisibility(View.VISIBLE);
				viewHolder.iv_community_play.setVisibility(View.GONE);
			}
		} else {
			viewHolder.downLoading.setVisibility(View.GONE);
			viewHolder.iv_sounds_playing.setVisibility(View.GONE);
			viewHolder.iv_community_play.setVisibility(View.VISIBLE);
		}

		// The vip badge needs both vip > 0 and a non-zero resource from ViewUtils, otherwise it is
		// hidden.
		if (info.vip > 0) {
			int resource = ViewUtils.getVipImageRecource(info.vip);
			if (resource != 0) {
				viewHolder.tv_Community_star.setVisibility(View.VISIBLE);
				viewHolder.tv_Community_star.setImageResource(resource);
			} else {
				viewHolder.tv_Community_star.setVisibility(View.GONE);
			}
		} else {
			viewHolder.tv_Community_star.setVisibility(View.GONE);
		}
	}

	/**
	 * Only groups the views for setView within one getView call; it is never stored in a tag.
	 */
	private class ViewHolder {
		LinearLayout voiceLayout;
		RoundImageView iv_community_face;
		RoundImageView shouhu_face;
		MyTextView tv_community_user_name;
		ImageView iv_Community_auth;
		ImageView tv_Community_star;
		TextView tv_Community_age;
		ImageView iv_community_play;
		ProgressBar iv_sounds_playing;
		ProgressBar downLoading;
		TextView tv_Community_voicelength;
		MyTextView tv_Community_sign;
	}
	
}

/*
 * Binds user records to RecyclerView rows inflated from R.layout.card_slider_layout, showing
 * nickname, age badge, zodiac text, avatar, signature and a profession icon. It follows the same
 * display rules as the card panel adapter but has no voice or like views. onCreateViewHolder
 * inflates a row and, if a listener was given, attaches a click handler to it; onBindViewHolder
 * then fills the holder for each position. The list is the caller's own reference, and getListData
 * returns that same reference.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.json.JsonGuideUserInfoBean.BasicsLookUserInfo;
import com.gartavan.aiyou.ui.utils.ProfessionUtils;
import com.gartavan.aiyou.ui.view.MyTextView;

import java.util.ArrayList;
import java.util.List;

public class CardSliderAdapter extends RecyclerView.Adapter<CardSliderAdapter.ViewHolder> {

    private Context context;
    private List<BasicsLookUserInfo> mList = new ArrayList<BasicsLookUserInfo>();
    private OnClickListener listener;

    /**
     * The list is kept by reference. A null list makes getItemCount return 0.
     */
    public CardSliderAdapter(Context context, List<BasicsLookUserInfo> userListData, OnClickListener listener) {
        this.context = context;
        mList = userListData;
        this.listener = listener;
    }

    public List<BasicsLookUserInfo> getListData() {
        return mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, so the RecyclerView adds the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_slider_layout, parent, false);
        ViewHolder vh = new ViewHolder(view, context);
        // The listener is captured when the row is created and receives the row's itemView, not
        // the holder or position. Rows created while it is null get no click handler.
        if (listener != null) {
            vh.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                }
            });
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder newHolder, final int position) {
        final BasicsLookUserInfo friendItem = mList.get(position);
        if (friendItem != null) {
            if (!StringUtils.stringEmpty(friendItem.nickname)) {
                newHolder.tv_community_user_name.setText(friendItem.nickname);
            } else {
                newHolder.tv_community_user_name.setText("");
            }

            // Values other than 0 and 1 keep the badge background from the row's previous bind.
            if (friendItem.sex == 0) {
                newHolder.tv_Community_age.setBackgroundResource(R.drawable.male_icon_small);
            } else if (friendItem.sex == 1) {
                newHolder.tv_Community_age.setBackgroundResource(R.drawable.female_icon_small);
            }

            String birthday = friendItem.birthday;
            int age = DateFormatUtils.getAge(birthday);
            // Ages above 120 display as 0; for example, 130 shows "0".
            if (age > 120) {
                age = 0;
            }
            newHolder.tv_Community_age.setText(age + "");

            // The month and day strings must be plain integers, because Integer.parseInt throws
            // NumberFormatException otherwise.
            int month = Integer.parseInt(DateFormatUtils.FormatDataStr_Month(birthday));
            int day = Integer.parseInt(DateFormatUtils.FormatDataStr_Day(birthday));
            String xingzuo = DateFormatUtils.FormatDataStr_03(month, day);
            newHolder.tv_xingzuo.setText(xingzuo);
            GlideUtils.loadImage(friendItem.face, newHolder.mImageView);

            if (!StringUtils.isEmpty(friendItem.signtext)) {
                newHolder.iv_signText.setText(friendItem.signtext);
            } else {
                newHolder.iv_signText.setText("");
            }

            if (!StringUtils.stringEmpty(friendItem.job)) {
                // Hidden first so the icon stays hidden unless a matching type has a positive icon
                // resource. The break exits only the inner loop, so a later type whose list also
                // holds the job overrides the icon.
                newHolder.iv_JobImage.setVisibility(View.GONE);
                for (int i = 1; i <= 10; i++) {
                    String[] itemValues = ProfessionUtils.loadListByType(i, context);
                    for (int m = 0; m < itemValues.length; m++) {
                        String value = itemValues[m];
                        if (!StringUtils.stringEmpty(value) && value.equals(friendItem.job)) {
                            int resourceIcon = ProfessionUtils.getProfessionIconByType(i);
                            if (resourceIcon > 0) {
                                newHolder.iv_JobImage.setVisibility(View.VISIBLE);
                                newHolder.iv_JobImage.setImageResource(resourceIcon);
                                break;
                            }
                        }
                    }
                }
            } else {
                newHolder.iv_JobImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Static, so it holds no adapter reference. Its lookups run once per created row and are
     * reused by every later bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public ImageView iv_JobImage;
        public MyTextView tv_community_user_name;
        public TextView tv_Community_age;
        public MyTextView tv_xingzuo;

        public MyTextView iv_signText;

        public ViewHolder(View convertView, Context context) {
            super(convertView);
            mImageView = (ImageView) convertView.findViewById(R.id.iv);
            tv_community_user_name = (MyTextView) convertView.findViewById(R.id.tv_community_user_name);
            tv_Community_age = (TextView) convertView.findViewById(R.id.tv_community_age);
            tv_xingzuo = (MyTextView) convertView.findViewById(R.id.friend_xz);
            iv_JobImage = (ImageView) convertView.findViewById(R.id.job_icon);

            iv_signText = (MyTextView) convertView.findViewById(R.id.tv_sign_text);
        }
    }
}

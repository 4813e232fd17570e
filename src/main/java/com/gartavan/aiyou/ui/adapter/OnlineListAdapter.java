/*
 * Backs a list view with a replaceable list of BasicsUserInfo, each drawn from
 * online_list_item_layout. ResetListData swaps the list and triggers a redraw; getCount and
 * getItem read that list. getView inflates a row, gathers its child views into a ViewHolder and
 * hands it to setView, which fills face, name colour, age, the FormatDataStr_03 text, activity
 * label and VIP star. Face images all share one square size computed in the constructor.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.ScreenUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.json.BasicsUserInfo;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.view.MyTextView;

import java.util.List;

public class OnlineListAdapter extends Base_UserHeadAdapter {
    private FastCallBack fastCallBack;
    private Context mContext;
    private LayoutInflater layoutInflater = null;
    private List<BasicsUserInfo> friendListData = null;
    /**
     * Square size for every face image: (screenWidth - 3 × dip2px(10)) / 2, e.g. 495 px on a 1080
     * px screen when dip2px gives 30.
     */
    private RelativeLayout.LayoutParams param;

    public OnlineListAdapter(Context context) {
        mContext = context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int width = (ScreenUtils.screenWidth - ScreenUtils.dip2px(context, 10.0F) * 3) / 2;
        param = new RelativeLayout.LayoutParams(width, width);
    }

    /**
     * A null callback is ignored, so the previously set callback stays in place.
     */
    public void setFastCallback(FastCallBack callBack) {
        if (null != callBack) {
            this.fastCallBack = callBack;
        }
    }

    public List<BasicsUserInfo> getListData() {
        return this.friendListData;
    }

    /**
     * Replaces the whole list and asks the view to redraw; passing null empties the view because
     * getCount then returns 0.
     */
    public void ResetListData(List<BasicsUserInfo> friends) {
        this.friendListData = friends;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friendListData != null ? friendListData.size() : 0;
    }

    @Override
    public BasicsUserInfo getItem(int position) {
        // Out-of-range positions, and any position while the list is empty or null, return null
        // instead of throwing.
        if (getCount() > 0 && (position >= 0) && position < getCount()) {
            return friendListData.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        // A new row is inflated on every call regardless of convertView, so each row starts from
        // the layout's defaults and nothing from an earlier user carries over.
        convertView = layoutInflater.inflate(R.layout.online_list_item_layout,
                null);

        viewHolder.iv_community_face = (ImageView) convertView.findViewById(R.id.iv_community_face);
        viewHolder.iv_community_face.setTag(1);
        viewHolder.iv_community_face.setLayoutParams(param);
        viewHolder.tv_community_user_name = (MyTextView) convertView
                .findViewById(R.id.tv_community_user_name);
        viewHolder.tv_Community_star = (ImageView) convertView
                .findViewById(R.id.tv_community_star);
        viewHolder.tv_Community_age = (TextView) convertView
                .findViewById(R.id.tv_community_age);
        viewHolder.tv_Community_voicelength = (TextView) convertView
                .findViewById(R.id.tv_community_voicelength);

        viewHolder.tv_report_time = (MyTextView) convertView.findViewById(R.id.tv_report_time);
        viewHolder.tv_xingzuo = (MyTextView) convertView.findViewById(R.id.friend_xz);

        BasicsUserInfo userInfo = getItem(position);
        // When getItem returns null the freshly inflated row is returned unfilled.
        if (null != userInfo) {
            setView(viewHolder, userInfo);
        }
        return convertView;
    }

    /**
     * Holds one row's looked-up child views so setView can fill them without further findViewById
     * calls.
     */
    private class ViewHolder {
        ImageView iv_community_face;
        MyTextView tv_community_user_name;
        ImageView tv_Community_star;
        TextView tv_Community_age;
        TextView tv_Community_voicelength;
        MyTextView tv_report_time;
        MyTextView tv_xingzuo;

    }


    private void setView(ViewHolder viewHolder, BasicsUserInfo userInfo) {
        GlideUtils.loadImage(userInfo.face, viewHolder.iv_community_face);
        // An empty nickname leaves the name text as inflated from the layout.
        if (!StringUtils.stringEmpty(userInfo.nickname)) {
            viewHolder.tv_community_user_name.setText(userInfo.nickname);
        }

        if (userInfo.vip > 0) {
            viewHolder.tv_community_user_name.setTextColor(StringUtils.getResourceColor(R.color.read_text_color));
        } else {
            viewHolder.tv_community_user_name.setTextColor(StringUtils.getResourceColor(R.color.default_gray_color));
        }

        // Only sex values 0 and 1 set the age label's background; other values keep the layout's
        // default.
        if (userInfo.sex == 0) {
            viewHolder.tv_Community_age
                    .setBackgroundResource(R.drawable.male_icon_small);
        } else if (userInfo.sex == 1) {
            viewHolder.tv_Community_age
                    .setBackgroundResource(R.drawable.female_icon_small);
        }
        String birthday = userInfo.birthday;
        int age = DateFormatUtils.getAge(birthday);
        // Ages above 120 are shown as 0, e.g. a computed 125 displays "0".
        if (age > 120) {
            age = 0;
        }
        viewHolder.tv_Community_age.setText(age + "");

        // Month and day are parsed to int before FormatDataStr_03; parseInt throws
        // NumberFormatException on non-numeric text.
        int month = Integer.parseInt(DateFormatUtils.FormatDataStr_Month(birthday));
        int day = Integer.parseInt(DateFormatUtils.FormatDataStr_Day(birthday));
        String xingzuo = DateFormatUtils.FormatDataStr_03(month, day);
        viewHolder.tv_xingzuo.setText(xingzuo);

        if (!StringUtils.stringEmpty(userInfo.activetime)) {
            String activieTime = DateFormatUtils.formatDateTimeByBBS(userInfo.activetime);
            // Visible only when the formatted time equals the literal "刚刚"; other results hide it,
            // and an empty activetime keeps the inflated visibility.
            if ("刚刚".equals(activieTime)) {
                viewHolder.tv_report_time.setVisibility(View.VISIBLE);
                viewHolder.tv_report_time.setText(DateFormatUtils.formatDateTimeByBBS(userInfo.activetime));
            } else {
                viewHolder.tv_report_time.setVisibility(View.GONE);
            }
        }

        // The star needs a positive vip and a nonzero resource id from getVipImageRecource;
        // otherwise it is hidden.
        if (userInfo.vip > 0) {
            int vipResource = ViewUtils.getVipImageRecource(userInfo.vip);
            if (vipResource != 0) {
                viewHolder.tv_Community_star.setVisibility(View.VISIBLE);
                viewHolder.tv_Community_star.setImageResource(vipResource);
            } else {
                viewHolder.tv_Community_star.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tv_Community_star.setVisibility(View.GONE);
        }

    }

}

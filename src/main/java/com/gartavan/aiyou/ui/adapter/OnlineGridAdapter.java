/*
 * Binds each BasicsUserInfo to a row of online_list_item_layout; the quick-adapter base class
 * calls convert once per visible row. The constructor computes one square face size that every row
 * reuses, and convert fills name, age, sign and badges from the item's fields.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.ScreenUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.json.BasicsUserInfo;
import com.gartavan.aiyou.tool.ViewUtils;

import java.util.List;

public class OnlineGridAdapter extends BaseQuickAdapter<BasicsUserInfo, BaseViewHolder> {

    /**
     * Shared by every row, so all face images get the same square size computed once in the
     * constructor.
     */
    private RelativeLayout.LayoutParams param;

    public OnlineGridAdapter(Context context, List data) {
        super(R.layout.online_list_item_layout, data);

        // Two columns with three 10dp gaps: if screenWidth is 1080 and dip2px returns 30, width is
        // (1080 - 90) / 2 = 495 pixels.
        int width = (ScreenUtils.screenWidth - ScreenUtils.dip2px(context, 10.0F) * 3) / 2;
        param = new RelativeLayout.LayoutParams(width, width);
    }

    @Override
    protected void convert(BaseViewHolder helper, BasicsUserInfo item) {

        ImageView imageView = helper.getView(R.id.iv_community_face);
        imageView.setLayoutParams(param);
        GlideUtils.loadImage(item.face, imageView);

        if (!StringUtils.stringEmpty(item.nickname)) {
            helper.setText(R.id.tv_community_user_name, item.nickname);
        } else {
            helper.setText(R.id.tv_community_user_name, "");
        }

        // Any positive vip level switches the name colour; zero or negative uses the gray colour.
        if (item.vip > 0) {
            helper.setTextColor(R.id.tv_community_user_name, StringUtils.getResourceColor(R.color.read_text_color));
        } else {
            helper.setTextColor(R.id.tv_community_user_name, StringUtils.getResourceColor(R.color.default_gray_color));
        }

        // Only sex values 0 and 1 change the age label's background; any other value leaves
        // whatever background the view already had.
        if (item.sex == 0) {
            helper.setBackgroundRes(R.id.tv_community_age, R.drawable.male_icon_small);
        } else if (item.sex == 1) {
            helper.setBackgroundRes(R.id.tv_community_age, R.drawable.female_icon_small);
        }

        String birthday = item.birthday;
        int age = DateFormatUtils.getAge(birthday);
        // Ages above 120 are shown as 0, e.g. a computed 125 displays "0".
        if (age > 120) {
            age = 0;
        }
        helper.setText(R.id.tv_community_age, age + "");

        // Month and day come from the birthday as strings and are passed to FormatDataStr_03;
        // parseInt throws NumberFormatException if either is not a whole number.
        int month = Integer.parseInt(DateFormatUtils.FormatDataStr_Month(birthday));
        int day = Integer.parseInt(DateFormatUtils.FormatDataStr_Day(birthday));
        String xingzuo = DateFormatUtils.FormatDataStr_03(month, day);
        helper.setText(R.id.friend_xz, xingzuo);


        if (!StringUtils.stringEmpty(item.activetime)) {
            String activieTime = DateFormatUtils.formatDateTimeByBBS(item.activetime);
            TextView tv_report_time = helper.getView(R.id.tv_report_time);
            // The time label is shown only when the formatted activity time equals the literal
            // "刚刚"; any other result hides it, and an empty activetime leaves its visibility
            // unchanged.
            if ("刚刚".equals(activieTime)) {
                tv_report_time.setVisibility(View.VISIBLE);
                tv_report_time.setText(DateFormatUtils.formatDateTimeByBBS(item.activetime));
            } else {
                tv_report_time.setVisibility(View.GONE);
            }
        }

        if (!StringUtils.stringEmpty(item.signtext)) {
            helper.setText(R.id.friend_sign, item.signtext);
        } else {
            helper.setText(R.id.friend_sign, "");
        }

        ImageView tv_Community_star = helper.getView(R.id.tv_community_star);
        // The star shows only when vip is positive and getVipImageRecource returns a nonzero
        // resource id.
        if (item.vip > 0) {
            int vipResource = ViewUtils.getVipImageRecource(item.vip);
            if (vipResource != 0) {
                tv_Community_star.setVisibility(View.VISIBLE);
                tv_Community_star.setImageResource(vipResource);
            } else {
                tv_Community_star.setVisibility(View.GONE);
            }
        } else {
            tv_Community_star.setVisibility(View.GONE);
        }

    }

}

/*
 * Binds each ranking entry to a list row through BaseQuickAdapter's convert callback. A row shows
 * the user's nickname and round avatar, a rank badge and colored rings for ranks 1 to 3, and a
 * partner block parsed from a delimited string. setQinmiduTextBgColor formats the closeness label
 * and colors it by the same item.index, so badge, rings and label agree. The avatar layout and the
 * partner layout are registered as child click targets for the adapter's child click listener.
 */
package com.gartavan.aiyou.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.json.JsonRankListUserBean;
import com.gartavan.aiyou.ui.view.RoundImageView;

import java.util.List;

/**
 * 爱意榜单列表适配器
 */

public class LoveListAdapter extends BaseQuickAdapter<JsonRankListUserBean.BasicsRankUserInfo, BaseViewHolder> {
    /**
     * Hands the row layout and the data list to BaseQuickAdapter, which inflates rows and calls
     * convert for each item.
     */
    public LoveListAdapter(List data) {
        super(R.layout.love_list_item_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JsonRankListUserBean.BasicsRankUserInfo item) {
        if(!StringUtils.stringEmpty(item.nickname)){
            helper.setText(R.id.tv_community_user_name,item.nickname);
        }else{
            helper.setText(R.id.tv_community_user_name,"");
        }

        ImageView userImage = helper.getView(R.id.iv_community_face);
        GlideUtils.loadCircleImage(item.thumb,userImage);

        // Taps on the avatar area go to the item child click listener rather than to the row
        // click.
        helper.addOnClickListener(R.id.iv_community_layout);

        //获取控件
        TextView tv_number = helper.getView(R.id.number_text);
        RelativeLayout community_layout = helper.getView(R.id.iv_community_layout);
        RelativeLayout shouhu_face_layout = helper.getView(R.id.shouhu_layout);

        // Ranks 1 to 3 get a visible number badge and matching ring colors; an index of 0, a
        // negative one or anything above 3 hides the badge and uses the shared default rings.
        if(item.index >0&& item.index<=3){
            //设置第一个到第3个的名次和背景

            tv_number.setText(String.valueOf(item.index));
            tv_number.setVisibility(View.VISIBLE);

            switch (item.index){
                case 1:
                    tv_number.setBackgroundResource(R.drawable.love_parade_one);
                    community_layout.setBackgroundResource(R.drawable.shape_circle_01);
                    shouhu_face_layout.setBackgroundResource(R.drawable.shape_circle_01);
                    break;
                case 2:
                    tv_number.setBackgroundResource(R.drawable.love_parade_two);
                    community_layout.setBackgroundResource(R.drawable.shape_circle_02);
                    shouhu_face_layout.setBackgroundResource(R.drawable.shape_circle_02);
                    break;
                case 3:
                    tv_number.setBackgroundResource(R.drawable.love_parade_three);
                    community_layout.setBackgroundResource(R.drawable.shape_circle_03);
                    shouhu_face_layout.setBackgroundResource(R.drawable.shape_circle_03);
                    break;
            }
        }else{
            //设置其他的背景
            tv_number.setVisibility(View.GONE);
            community_layout.setBackgroundResource(R.drawable.shape_circle_other);
            shouhu_face_layout.setBackgroundResource(R.drawable.shape_circle_other);
        }



        RoundImageView shouhu_face = helper.getView(R.id.shouhu_face);
        TextView tv_community_shouhu_name = helper.getView(R.id.tv_community_shouhu_name);
        TextView tv_qinmidu = helper.getView(R.id.tv_qinmidu);

        helper.addOnClickListener(R.id.shouhu_layout);

        // An empty partner string, or one without the separator, hides the whole partner block.
        if(StringUtils.stringEmpty(item.partner) || !item.partner.contains("#|#")){
            shouhu_face.setVisibility(View.GONE);
            tv_community_shouhu_name.setVisibility(View.GONE);
            tv_qinmidu.setVisibility(View.GONE);
        }else{
            // The separator is escaped because | means alternation in a regular expression. For
            // example "7#|#88#|#nick#|#url#|#20" splits into five parts, and part 1 shows as
            // 亲密度88℃. String.split drops trailing empty parts, so a value that ends with an empty
            // age yields four parts and is hidden by the length check.
            String[] partnerInfo = item.partner.split("#\\|#");
            if(partnerInfo==null || partnerInfo.length<5){
                //隐藏守护信息
                shouhu_face.setVisibility(View.GONE);
                tv_community_shouhu_name.setVisibility(View.GONE);
                tv_qinmidu.setVisibility(View.GONE);

            }else{
                //UID#|#亲密度#|#昵称#|#头像#|#年龄
                if(!StringUtils.stringEmpty(partnerInfo[1])){
                    setQinmiduTextBgColor(tv_qinmidu,partnerInfo[1],item.index);
                    tv_qinmidu.setVisibility(View.VISIBLE);
                }else{
                    tv_qinmidu.setVisibility(View.GONE);
                }

                if(!StringUtils.stringEmpty(partnerInfo[2])){
                    tv_community_shouhu_name.setText(partnerInfo[2]);
                    tv_community_shouhu_name.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE, not GONE, keeps the name's space in the row when only the name is
                    // missing.
                    tv_community_shouhu_name.setVisibility(View.INVISIBLE);
                }

                if(!StringUtils.stringEmpty(partnerInfo[3])){
                    shouhu_face.setVisibility(View.VISIBLE);
                    GlideUtils.loadCircleImage(partnerInfo[3], shouhu_face);
                }else{
                    shouhu_face.setVisibility(View.GONE);
                }
            }
        }


    }

    /**
     * Sets the text to 亲密度, then the value, then ℃, and picks the background and text color by
     * rank: ranks 1, 2 and 3 each have their own pair, and every other index uses the default
     * pair. mContext comes from BaseQuickAdapter.
     */
    public void setQinmiduTextBgColor(TextView tv_qinmidu, String qinmiValue, int index) {
        tv_qinmidu.setText("亲密度" + qinmiValue + "℃");
        if(index >0&& index<=3){
            //设置1到3的背景和文字颜色
            switch (index){
                case 1:
                    tv_qinmidu.setBackgroundResource(R.drawable.shape_arc_01_bg);
                    tv_qinmidu.setTextColor(mContext.getResources().getColor(R.color.love_list_01_color));
                    break;
                case 2:
                    tv_qinmidu.setBackgroundResource(R.drawable.shape_arc_02_bg);
                    tv_qinmidu.setTextColor(mContext.getResources().getColor(R.color.love_list_02_color));
                    break;
                case 3:
                    tv_qinmidu.setBackgroundResource(R.drawable.shape_arc_03_bg);
                    tv_qinmidu.setTextColor(mContext.getResources().getColor(R.color.love_list_03_color));
                    break;
            }
        }else{
            //设置其他的颜色
            tv_qinmidu.setBackgroundResource(R.drawable.shape_arc_other_bg);
            tv_qinmidu.setTextColor(mContext.getResources().getColor( R.color.love_list_default_color));
        }

    }
}

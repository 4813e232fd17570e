/*
 * Binds each JsonRankListUserBean.BasicsRankUserInfo entry to a row of rank_list_item_layout; the
 * quick-adapter base class calls convert once per visible row. A row carries face, an optional
 * partner picture, name coloured by VIP level, sign, age badge, a marker tied to the entry's
 * addtime, a voice block in play, playing or download state, and the VIP star.
 */
package com.gartavan.aiyou.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.json.JsonRankListUserBean;
import com.gartavan.aiyou.net.FileDownloader;
import com.gartavan.aiyou.tool.ViewUtils;

import java.util.List;

public class RankListAdapter extends BaseQuickAdapter<JsonRankListUserBean.BasicsRankUserInfo, BaseViewHolder> {

    public RankListAdapter(List data) {
        super(R.layout.rank_list_item_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JsonRankListUserBean.BasicsRankUserInfo item) {

        ImageView imageView = helper.getView(R.id.iv_community_face);
        GlideUtils.loadImage(item.face, imageView);

        ImageView shouhuImage = helper.getView(R.id.shouhu_face);
        // partner must contain the separator "#|#"; split takes a regex, so the pipe is escaped.
        // At least five parts are needed and the fourth is the picture, e.g. "a#|#b#|#c#|#pic#|#e"
        // yields pic.
        if (!StringUtils.stringEmpty(item.partner) && item.partner.contains("#|#")) {
            String[] partnerInfo = item.partner.split("#\\|#");
            if (partnerInfo != null && partnerInfo.length >= 5 && !StringUtils.stringEmpty(partnerInfo[3])) {
                shouhuImage.setVisibility(View.VISIBLE);
                GlideUtils.loadCircleImage(partnerInfo[3], shouhuImage);
            } else {
                shouhuImage.setVisibility(View.GONE);
            }
        } else {
            shouhuImage.setVisibility(View.GONE);
        }

        if (!StringUtils.stringEmpty(item.nickname)) {
            helper.setText(R.id.tv_community_user_name, item.nickname);
        } else {
            helper.setText(R.id.tv_community_user_name, "");
        }

        if (!StringUtils.stringEmpty(item.signtext)) {
            helper.setText(R.id.tv_community_sign, item.signtext);
        } else {
            helper.setText(R.id.tv_community_sign, "");
        }

        if (item.vip > 0) {
            helper.setTextColor(R.id.tv_community_user_name, StringUtils.getResourceColor(R.color.read_text_color));
        } else {
            helper.setTextColor(R.id.tv_community_user_name, StringUtils.getResourceColor(R.color.default_gray_color));
        }

        // Only sex values 0 and 1 set the age badge; other values keep the current background.
        if (item.sex == 0) {
            helper.setBackgroundRes(R.id.tv_community_age, R.drawable.male_icon_small);
        } else if (item.sex == 1) {
            helper.setBackgroundRes(R.id.tv_community_age, R.drawable.female_icon_small);
        }

        String birthday = item.birthday;
        int age = DateFormatUtils.getAge(birthday);
        // Ages above 120 display as 0, e.g. 125 shows "0".
        if (age > 120) {
            age = 0;
        }

        helper.setText(R.id.tv_community_age, age + "" + "");

        // Uses addtime rather than an activity time; tv_report_time is a LinearLayout here and
        // only its visibility changes: visible when the formatted time is the literal "刚刚",
        // INVISIBLE otherwise or when addtime is empty.
        String time = item.addtime;
        if (!StringUtils.stringEmpty(time)) {
            String activieTime = DateFormatUtils.formatDateTimeByBBS(time);
            LinearLayout tv_report_time = helper.getView(R.id.tv_report_time);
            if ("刚刚".equals(activieTime)) {
                tv_report_time.setVisibility(View.VISIBLE);
            } else {
                tv_report_time.setVisibility(View.INVISIBLE);
            }
        } else {
            LinearLayout tv_report_time = helper.getView(R.id.tv_report_time);
            tv_report_time.setVisibility(View.INVISIBLE);
        }

        if (!StringUtils.stringEmpty(item.signtext)) {
            helper.setText(R.id.tv_community_sign, item.signtext);
        }

        // Registers voice_layout so the base class reports taps on it to the adapter's child-click
        // listener.
        helper.addOnClickListener(R.id.voice_layout);
        LinearLayout voicelayout = helper.getView(R.id.voice_layout);
        // The voice block needs both a non-empty signvoice and a positive length; e.g. length 12
        // shows "12″".
        if (!StringUtils.stringEmpty(item.signvoice)) {
            if (item.signvoicelength > 0) {
                voicelayout.setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_community_voicelength, item.signvoicelength + "″");
            } else {
                voicelayout.setVisibility(View.GONE);
            }
        } else {
            voicelayout.setVisibility(View.GONE);
        }

        final ProgressBar iv_sounds_playing = helper.getView(R.id.iv_sounds_playing);
        ProgressBar downLoading = helper.getView(R.id.download_progress);
        ImageView iv_community_play = helper.getView(R.id.tv_community_voice_play);

        // The playing indicator's indeterminate drawable is replaced on every bind, using the base
        // class's mContext.
        Drawable d = mContext.getResources().getDrawable(R.drawable.playing_sign_state);
        iv_sounds_playing.setIndeterminateDrawable(d);
        // Exactly one of the three voice views ends up visible: with isShowAnim set, the download
        // spinner if the audio is not yet local, otherwise the playing animation; without it, the
        // play icon.
        if (item.isShowAnim) {
            if (!FileDownloader.checkDownloadLocal(item.signvoice, FileManager.FileType.Audio)) {
                downLoading.setVisibility(View.VISIBLE);
                iv_sounds_playing.setVisibility(View.GONE);
                iv_community_play.setVisibility(View.GONE);
            } else {
                downLoading.setVisibility(View.GONE);
                iv_sounds_playing.setVisibility(View.VISIBLE);
                iv_community_play.setVisibility(View.GONE);
            }
        } else {
            downLoading.setVisibility(View.GONE);
            iv_sounds_playing.setVisibility(View.GONE);
            iv_community_play.setVisibility(View.VISIBLE);
        }

        ImageView tv_Community_star = helper.getView(R.id.tv_community_star);
        // The star needs a positive vip and a nonzero resource id from getVipImageRecource;
        // otherwise it is hidden.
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

/*
 * Supplies a card panel with one page per user record, binding nickname, age badge, zodiac text,
 * avatar, signature, like count, voice-signature controls and a profession icon into views
 * inflated from R.layout.viewpager_layout. The panel asks getCount and getLayoutId, then calls
 * bindView for an index, which reuses the ViewHolder kept in the view's tag or creates one.
 * bindData records each holder under its user id in holderHashMap, so getViewHolderByUserId can
 * reach a bound card's views later. The list is shared with the caller, because the constructor
 * keeps the passed reference and AddListData appends to it.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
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
import com.gartavan.aiyou.ui.view.cardpanel.CardAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CardPanelAdapter extends CardAdapter {

    private Context context;
    private List<BasicsLookUserInfo> mList = new ArrayList<BasicsLookUserInfo>();
    /**
     * Filled in bindData. A later bind for the same id replaces the earlier entry, and a holder
     * bound to a new id drops its entry for the old id.
     */
    private HashMap<Long, ViewHolder> holderHashMap = new HashMap<>();
    private View.OnClickListener clickListener;

    /**
     * Keeps the caller's list reference instead of a copy, so changes made by the caller or
     * through AddListData are seen by both. A null list makes getCount return 0 and getItem return
     * null.
     */
    public CardPanelAdapter(Context context, List<BasicsLookUserInfo> userListData, View.OnClickListener listener) {
        this.context = context;
        mList = userListData;
        this.clickListener = listener;
    }

    /**
     * Returns null when no bound card carries this id, or when the holder last bound for it has
     * since been rebound to another user.
     */
    public ViewHolder getViewHolderByUserId(long userId) {
        return holderHashMap.get(userId);
    }

    /**
     * Appends to the shared list and refreshes the panel. With a null list nothing is added, but
     * the panel is still notified.
     */
    public void AddListData(List<BasicsLookUserInfo> userListData) {
        if (mList != null) {
            mList.addAll(userListData);
        }
        notifyDataSetChanged();
    }

    public List<BasicsLookUserInfo> getListData() {
        return mList;
    }

    @Override
    public int getLayoutId() {
        return R.layout.viewpager_layout;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public void bindView(View view, int index) {
        Object tag = view.getTag();
        ViewHolder viewHolder;
        if (tag != null) {
            viewHolder = (ViewHolder) tag;
        } else {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        viewHolder.bindData(mList.get(index), viewHolder);
    }

    @Override
    public Object getItem(int index) {
        return mList != null ? mList.get(index) : null;
    }

    @Override
    public Rect obtainDraggableArea(View view) {
        View contentView = view.findViewById(R.id.card_view);
        View topLayout = view.findViewById(R.id.item_view);
        View bottomLayout = view.findViewById(R.id.bottom_layout);
        int left = view.getLeft()
                + contentView.getPaddingLeft() + topLayout.getPaddingLeft();
        int right = view.getRight()
                - contentView.getPaddingRight() - topLayout.getPaddingRight();
        int top = view.getTop()
                + contentView.getPaddingTop() + topLayout.getPaddingTop();
        int bottom = view.getBottom()
                - contentView.getPaddingBottom() - bottomLayout.getPaddingBottom();

        return new Rect(left, top, right, bottom);
    }

    /**
     * Not a static class, because its constructor and bindData read the adapter's context,
     * clickListener and holderHashMap.
     */
    public class ViewHolder {
        public TextView tv_Community_age;
        public ImageView mImageView;
        public ImageView iv_JobImage;
        public MyTextView tv_community_user_name;
        public MyTextView tv_xingzuo;
        public MyTextView iv_signText;
        public MyTextView likeCountText;

        public ImageView likeImage;
        public LinearLayout signLikeLayout;

        public RelativeLayout signVoiceLayout;
        public ImageView signVoicePlay;
        public ProgressBar voicePlaying;
        public LinearLayout voiceDownloadLayout;
        public MyTextView signVoiceLength;

        public ViewHolder(View convertView) {
            mImageView = (ImageView) convertView.findViewById(R.id.iv);
            tv_community_user_name = (MyTextView) convertView.findViewById(R.id.tv_community_user_name);
            tv_Community_age = (TextView) convertView.findViewById(R.id.tv_community_age);
            tv_xingzuo = (MyTextView) convertView.findViewById(R.id.friend_xz);
            iv_JobImage = (ImageView) convertView.findViewById(R.id.job_icon);
            iv_signText = (MyTextView) convertView.findViewById(R.id.tv_sign_text);

            signVoiceLayout = (RelativeLayout) convertView.findViewById(R.id.play_signvoice_layout);
            signLikeLayout = (LinearLayout) convertView.findViewById(R.id.click_like_layout);
            signVoicePlay = (ImageView) convertView.findViewById(R.id.play_signvoice_btn);

            voicePlaying = (ProgressBar) convertView.findViewById(R.id.iv_sounds_playing);
            // The playing indicator's indeterminate drawable is replaced once, when the holder is
            // created, not on each bind.
            Drawable d = context.getResources().getDrawable(R.drawable.playing_sign_state_by_lookfriendinfo);
            voicePlaying.setIndeterminateDrawable(d);
            voiceDownloadLayout = (LinearLayout) convertView.findViewById(R.id.download_progress_layout);
            signVoiceLength = (MyTextView) convertView.findViewById(R.id.play_signvoice_second);

            likeImage = (ImageView) convertView.findViewById(R.id.like_icon);
            likeCountText = (MyTextView) convertView.findViewById(R.id.like_count);
        }

        /**
         * Sets every view from one user record. newHolder is the holder to fill, and bindView
         * passes this holder itself. A null record leaves a reused view showing what its previous
         * bind set.
         */
        public void bindData(final BasicsLookUserInfo friendItem, ViewHolder newHolder) {
            if (friendItem != null) {
                if (!StringUtils.stringEmpty(friendItem.nickname)) {
                    newHolder.tv_community_user_name.setText(friendItem.nickname);
                } else {
                    newHolder.tv_community_user_name.setText("");
                }
                // Only sex values 0 and 1 set a badge background; any other value keeps the
                // background from the view's previous bind.
                if (friendItem.sex == 0) {
                    newHolder.tv_Community_age.setBackgroundResource(R.drawable.male_icon_small);
                } else if (friendItem.sex == 1) {
                    newHolder.tv_Community_age.setBackgroundResource(R.drawable.female_icon_small);
                }

                String birthday = friendItem.birthday;
                int age = DateFormatUtils.getAge(birthday);
                // Ages above 120 show as 0; for example, a computed age of 130 displays "0".
                if (age > 120) {
                    age = 0;
                }
                newHolder.tv_Community_age.setText(age + "");

                // The month and day strings taken from the birthday must be plain integers,
                // because Integer.parseInt throws NumberFormatException otherwise. The resulting
                // pair then picks the text for tv_xingzuo.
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
                // Shows the like count in parentheses; for example, 5 becomes (5).
                newHolder.likeCountText.setText("(" + friendItem.signvoicelike + ")");

                String signVoicePath = friendItem.signvoice;
                if (!StringUtils.stringEmpty(signVoicePath)) {
                    newHolder.signVoiceLayout.setVisibility(View.VISIBLE);
                    // A length of 0 or less clears the text. For example, 12 shows as 12".
                    if (friendItem.signvoicelength > 0) {
                        newHolder.signVoiceLength.setText(friendItem.signvoicelength + "\"");
                    } else {
                        newHolder.signVoiceLength.setText("");
                    }
                } else {
                    newHolder.signVoiceLayout.setVisibility(View.GONE);
                }
                if (!StringUtils.stringEmpty(friendItem.job)) {
                    // Hidden first so it stays hidden when no profession list contains the job or
                    // no matching type has a positive icon resource.
                    newHolder.iv_JobImage.setVisibility(View.GONE);
                    // Scans profession types 1 to 10. The break leaves only the inner loop, so the
                    // scan continues through later types, and a later type whose list also holds
                    // the job sets the icon last.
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
                // Removing from the values view drops one entry that holds this holder. Because
                // every put here follows that removal, a holder never sits under two ids at once.
                holderHashMap.values().remove(newHolder);
                holderHashMap.put(friendItem.id, newHolder);

                // Both voice controls carry the holder as their plain tag and the voice path under
                // card_item_singurl_id, so the shared clickListener gets the card's holder and
                // voice path from the clicked view.
                newHolder.signVoicePlay.setTag(newHolder);
                newHolder.signVoicePlay.setTag(R.id.card_item_singurl_id, friendItem.signvoice);
                newHolder.voicePlaying.setTag(newHolder);
                newHolder.voicePlaying.setTag(R.id.card_item_singurl_id, friendItem.signvoice);

                // The same listener instance serves every card and is set again on each bind.
                newHolder.signVoicePlay.setOnClickListener(clickListener);
                newHolder.voicePlaying.setOnClickListener(clickListener);
            }
        }
    }
}

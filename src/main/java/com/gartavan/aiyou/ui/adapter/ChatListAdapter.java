package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.tool.ViewUtils;
import com.gartavan.aiyou.ui.activity.chat.MessageListInfo;
import com.gartavan.aiyou.ui.view.emojicon.EmojiconTextView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * List adapter for conversations. Each row shows the avatar, name, VIP and auth marks, the last
 * message preview, the time, the unread badge and a send-failure icon.
 */
public class ChatListAdapter extends Base_UserHeadAdapter {

    private Context context;

    private List<MessageListInfo> friendListData = null;
    private LayoutInflater layoutInflater;

    /**
     * The list is kept by reference. ResetListData and RemoveItem change the one the caller passed
     * in.
     */
    public ChatListAdapter(Context context, List<MessageListInfo> imageResource) {
        this.friendListData = imageResource;
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void ResetListData(List<MessageListInfo> data) {
        this.friendListData = data;
        notifyDataSetChanged();
    }

    public List<MessageListInfo> getListData() {
        return friendListData;
    }

    /**
     * An index outside 0 to size-1 is ignored, and the adapter is not notified.
     */
    public void RemoveItem(int index) {
        if (this.getCount() > 0 && index >= 0 && index < this.getCount()) {
            friendListData.remove(index);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return friendListData != null ? friendListData.size() : 0;
    }

    @Override
    public MessageListInfo getItem(int position) {
        return this.getCount() > 0 && position >= 0 && position < friendListData.size()
                ? friendListData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        // getView reads friendItem fields without a null check, so position must be in range.
        final MessageListInfo friendItem = getItem(position);

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_chat_list_item, parent, false);
            viewholder = new ViewHolder();

            viewholder.itemImage = (ImageView) convertView.findViewById(R.id.friend_icon);
            viewholder.itemNickName = (TextView) convertView.findViewById(R.id.friend_nickname);
            viewholder.startImage = (ImageView) convertView.findViewById(R.id.tv_community_star);
            viewholder.iv_Community_auth = (ImageView) convertView.findViewById(R.id.tv_community_auth);

            viewholder.itemLastTime = (TextView) convertView.findViewById(R.id.last_call_time);
            viewholder.itemContent = (EmojiconTextView) convertView.findViewById(R.id.last_message_content);
            viewholder.readCount = (TextView) convertView.findViewById(R.id.show_new_dot);
            viewholder.failureImage = (ImageView) convertView.findViewById(R.id.msg_failure);
            viewholder.driftIcon = (ImageView) convertView.findViewById(R.id.driftIcon);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        // User 10000 always gets the guanfang flag. The check ignores baseUserInfo.
        if (friendItem.userID == 10000) {
            viewholder.iv_Community_auth.setVisibility(View.VISIBLE);
            viewholder.iv_Community_auth.setImageResource(R.drawable.guanfang_text_flag);
        } else if (friendItem.baseUserInfo != null) {
            if (friendItem.baseUserInfo.auth == 0) {
                viewholder.iv_Community_auth.setVisibility(View.GONE);
            } else {
                viewholder.iv_Community_auth.setVisibility(View.VISIBLE);
                viewholder.iv_Community_auth.setImageResource(R.drawable.online_list_certification_icon);
            }
        }

        // No user info, or vip of 0 or less, hides the star. So does a vip level for which
        // ViewUtils returns no drawable.
        if (friendItem.baseUserInfo != null) {
            if (friendItem.baseUserInfo.vip <= 0) {
                viewholder.startImage.setVisibility(View.GONE);
            } else {
                int vipResource = ViewUtils.getVipImageRecource(friendItem.baseUserInfo.vip);
                if (vipResource != 0) {
                    viewholder.startImage.setVisibility(View.VISIBLE);
                    viewholder.startImage.setImageResource(vipResource);
                } else {
                    viewholder.startImage.setVisibility(View.GONE);
                }
            }
        } else {
            viewholder.startImage.setVisibility(View.GONE);
        }

        if (friendItem.baseUserInfo != null) {
            // The nickname falls back to the numeric user id when it is empty.
            String nickName;
            if (!StringUtils.stringEmpty(friendItem.baseUserInfo.nickname)) {
                nickName = friendItem.baseUserInfo.nickname;
            } else {
                nickName = String.valueOf(friendItem.userID);
            }
            viewholder.itemNickName.setText(nickName);
            // [数字总客服] 和 [VIP用户] 为红色
            if (friendItem.userID == 10000 || friendItem.baseUserInfo.vip > 0) {
                viewholder.itemNickName.setTextColor(StringUtils.getResourceColor(R.color.read_text_color));
            } else {
                viewholder.itemNickName.setTextColor(StringUtils.getResourceColor(R.color.default_gray_color));
            }

            if (friendItem.drift_type == 0) {
                viewholder.driftIcon.setVisibility(View.GONE);
            } else {
                viewholder.driftIcon.setVisibility(View.VISIBLE);
            }
            GlideUtils.loadImage(friendItem.baseUserInfo.thumb, viewholder.itemImage);
        } else {
            viewholder.itemNickName.setText(String.valueOf(friendItem.userID));
        }

        if (friendItem.msg_time > 0) {
            viewholder.itemLastTime.setVisibility(View.VISIBLE);
            viewholder.itemLastTime.setText(DateFormatUtils.formatDateTime(friendItem.msg_time));
        } else {
            // INVISIBLE rather than GONE keeps the time's space, so the row layout does not shift.
            viewholder.itemLastTime.setVisibility(View.INVISIBLE);
        }

        // Type 0 shows the body text and type 3 shows the text from getSystemCommondByStr. Types
        // 1, 2 and 4 to 7 show a fixed bracketed label in red instead of the body.
        if (!StringUtils.stringEmpty(friendItem.msg_body)) {
            int redColor = StringUtils.getResourceColor(R.color.read_text_color);
            int defaultColor = StringUtils.getResourceColor(R.color.default_center_color);
            if (friendItem.commType == 0) {
                viewholder.itemContent.setText(friendItem.msg_body);
                viewholder.itemContent.setTextColor(defaultColor);
            } else if (friendItem.commType == 1) {
                viewholder.itemContent.setText("[语音]");
                viewholder.itemContent.setTextColor(redColor);
            } else if (friendItem.commType == 2) {
                viewholder.itemContent.setText("[未接来电]");
                viewholder.itemContent.setTextColor(redColor);
            } else if (friendItem.commType == 3) {
                String systemMessageStr = StringUtils.getSystemCommondByStr(friendItem.msg_body, friendItem.msg_send_type);
                viewholder.itemContent.setText(systemMessageStr);
                viewholder.itemContent.setTextColor(defaultColor);
            } else if (friendItem.commType == 4) {
                viewholder.itemContent.setText("[邀请加入语音聊天室]");
                viewholder.itemContent.setTextColor(redColor);
            } else if (friendItem.commType == 5) {
                viewholder.itemContent.setText("[图片]");
                viewholder.itemContent.setTextColor(redColor);
            } else if (friendItem.commType == 6) {
                viewholder.itemContent.setText("[礼物]");
                viewholder.itemContent.setTextColor(redColor);
            } else if (friendItem.commType == 7) {
                viewholder.itemContent.setText("[私照]");
                viewholder.itemContent.setTextColor(redColor);
            }
        } else {
            viewholder.itemContent.setText(friendItem.msg_body);
        }

        if (friendItem.count > 0) {
            viewholder.readCount.setVisibility(View.VISIBLE);
            if (friendItem.count > 99) {
                viewholder.readCount.setText(String.valueOf(friendItem.count) + "+");
            } else {
                viewholder.readCount.setText(String.valueOf(friendItem.count));
            }
            // Counts of 10 and above use red_bg, and single digits use red_bg_bai1.
            if (friendItem.count >= 10) {
                viewholder.readCount.setBackgroundResource(R.drawable.red_bg);
            } else {
                viewholder.readCount.setBackgroundResource(R.drawable.red_bg_bai1);
            }
        } else {
            viewholder.readCount.setVisibility(View.GONE);
        }

        // The failure icon shows only when both msg_send_type is 0 and send_result is 1.
        if (friendItem.msg_send_type == 0 && friendItem.send_result == 1) {
            viewholder.failureImage.setVisibility(View.VISIBLE);
        } else {
            viewholder.failureImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Fades an image in over 500 ms the first time its URI finishes loading. The URI list is
     * static, so it is shared by all instances. Entries are only ever added, never removed.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Holds the row's views. It is stored in the convertView tag so reused rows skip the
     * findViewById lookups.
     */
    private class ViewHolder {
        public ImageView itemImage;
        public TextView itemNickName;
        public ImageView startImage;
        public ImageView iv_Community_auth;

        public EmojiconTextView itemContent;
        public ImageView failureImage;
        public TextView itemLastTime;
        public TextView readCount;
        public ImageView driftIcon;
    }
}

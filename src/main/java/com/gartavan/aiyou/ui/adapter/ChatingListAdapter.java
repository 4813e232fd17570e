/*
 * Renders each MessageBody in listData as one row, using one of three layouts chosen by
 * getItemViewType: a centered tip row for commType 2 and 3, a left row for received messages
 * (msg_send_type 1), and a right row for everything else. getView inflates a row or reuses one
 * through ViewHolder, then shows a time header when the gap from the previous message is over five
 * minutes. It then hides every bubble view and reveals only the one that matches commType. Taps go
 * to fastCallBack, while long presses and private-photo timing go to fastCallBackParameter, and
 * either is skipped while null. privateTimeLeft is shared by the click listeners and the
 * CountDownTimer callbacks, and every tick redraws the list so the remaining seconds update.
 */
package com.gartavan.aiyou.ui.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartavan.aiyou.R;
import com.gartavan.aiyou.common.DateFormatUtils;
import com.gartavan.aiyou.common.GlideUtils;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.common.ScreenUtils;
import com.gartavan.aiyou.common.StringUtils;
import com.gartavan.aiyou.event.FastCallBack;
import com.gartavan.aiyou.event.FastCallBackParameter;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.file.FileManager.FileType;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.ui.activity.chat.ChattingActivity;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;
import com.gartavan.aiyou.ui.view.emojicon.EmojiconTextView;

import java.util.HashMap;
import java.util.List;

/**
 * 聊天页的消息气泡 (ChattingActivity)。收到的消息在左、发出的在右，漂流瓶提示、系统消息和未接来电居中。
 * commType: 0 文字, 1 语音 (msg_body 为 url, size 为秒数), 2 未接来电, 3 系统提示, 4 语音聊天室邀请,
 * 5 图片, 6 礼物 ("数量_名称_图标_亲密度"), 7 私照 (阅后即焚)。未上传成功的语音/图片 msg_body 为 "local|文件名"。
 * 点击 (FastCallBack, (事件, MessageBody)): 1 语音, 2 发送失败重发, 3 对方头像, 6 未接来电回拨, 8 图片大图,
 * 11 礼物详情, 12–19 小秘书消息里的链接。
 * 长按 (FastCallBackParameter, (1 文字 / 2 其他, 位置, 气泡)); 私照倒计时 (3, MessageBody, 剩余毫秒, 结束时 PLAY_OVER)。
 */
public class ChatingListAdapter extends Base_UserHeadAdapter {

	/** 私照打开后可看的时长 */
	private static final long PRIVATE_IMAGE_TIME = 10 * 1000;
	/** 与上一条相隔超过 5 分钟时，气泡上方显示时间 */
	private static final long SHOW_TIME_SPACE = 5 * 60 * 1000;
	/**
	 * Only received text from this userID gets clickable [link] spans in showText.
	 */
	private static final long SECRETARY_ID = 10000;

	/** 小秘书消息里的 [链接文字] 与对应的点击事件 */
	private static final String[] SECRETARY_LINKS = { "积分", "攻略", "活动", "个人资料", "消息助手", "充值", "分享", "女性赚钱" };
	/**
	 * Event of the first SECRETARY_LINKS entry; entry i fires 12 + i, so [积分] sends 12 and [女性赚钱]
	 * sends 19, and reordering the array changes every mapping.
	 */
	private static final int SECRETARY_LINK_EVENT = 12;

	/**
	 * View types must stay within 0 to getViewTypeCount() - 1 (here 0 to 2) so ListView recycles
	 * each row only into a row of the same layout.
	 */
	private static final int TYPE_RECEIVE = 0;
	private static final int TYPE_SEND = 1;
	private static final int TYPE_TIP = 2;

	private Context context;
	private List<MessageBody> listData;
	private LayoutInflater layoutInflater;
	private FastCallBack fastCallBack;
	private FastCallBackParameter fastCallBackParameter;
	private JsonLookUserInfoBean.BasicsLookUserInfo friendBasicInfo;

	/** 正在倒计时的私照: msg_id -> 剩余毫秒 */
	private HashMap<Long, Long> privateTimeLeft = new HashMap<Long, Long>();

	public ChatingListAdapter(Context context, List<MessageBody> listData) {
		this.context = context;
		this.listData = listData;
		this.layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the given list itself and redraws; privateTimeLeft is keyed by msg_id and is not
	 * cleared, so running countdowns carry over to the new list.
	 */
	public void ResetListData(List<MessageBody> data) {
		this.listData = data;
		notifyDataSetChanged();
	}

	public List<MessageBody> getListData() {
		return listData;
	}

	public void setFastCallback(FastCallBack fastCallBack) {
		this.fastCallBack = fastCallBack;
	}

	public void setFastCallbackParameter(FastCallBackParameter fastCallBackParameter) {
		this.fastCallBackParameter = fastCallBackParameter;
	}

	/**
	 * Avatar for every received row; until it is set, received rows leave the head image as the
	 * layout or a recycled row had it, and the redraw lets existing rows pick it up.
	 */
	public void setFriendBasicInfo(JsonLookUserInfoBean.BasicsLookUserInfo friendBasicInfo) {
		this.friendBasicInfo = friendBasicInfo;
		notifyDataSetChanged();
	}

	/** 收到的语音已播放 */
	public void setRecordMessageReadState(long msgID) {
		setRecordAlreadState(msgID);
	}

	/** 收到的私照已查看 */
	public void setPrivateImageMessageReadState(long msgID) {
		setRecordAlreadState(msgID);
	}

	/**
	 * Marks every message with this msg_id (duplicates included) and redraws: for voice this hides
	 * the unread dot, and for a private photo with no running countdown it shows the destroyed
	 * text; nothing happens while listData is null.
	 */
	private void setRecordAlreadState(long msgID) {
		if (listData != null) {
			for (MessageBody body : listData) {
				if (body != null && body.msg_id == msgID) {
					body.recordAlreadState = 1;
				}
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return listData != null ? listData.size() : 0;
	}

	@Override
	public MessageBody getItem(int position) {
		// Out-of-range positions give null, which getItemViewType turns into an empty tip row and
		// which showTime uses for position - 1, so row 0 counts as having no previous message.
		return getCount() > 0 && position >= 0 && position < listData.size() ? listData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		MessageBody body = getItem(position);
		// Null bodies become tip rows, so the bubble path below never reads fields of a null body.
		if (body == null || body.commType == 2 || body.commType == 3) {
			return TYPE_TIP;
		}
		return body.msg_send_type == 1 ? TYPE_RECEIVE : TYPE_SEND;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MessageBody body = getItem(position);
		int viewType = getItemViewType(position);
		ViewHolder holder;
		// Because getItemViewType is overridden, a recycled convertView always has the same layout
		// as this row; findViewById returns null for ids that layout lacks, so tip rows use only
		// timeText and tipText, and voiceUnread is checked before use.
		if (convertView == null) {
			int layout = viewType == TYPE_TIP ? R.layout.chatting_item_tip
					: viewType == TYPE_RECEIVE ? R.layout.chatting_item_left : R.layout.chatting_item_right;
			convertView = layoutInflater.inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.timeText = (TextView) convertView.findViewById(R.id.chat_time);
			holder.tipText = (TextView) convertView.findViewById(R.id.chat_tip_text);
			holder.userHead = (ImageView) convertView.findViewById(R.id.chat_user_head);
			holder.failureImage = (ImageView) convertView.findViewById(R.id.chat_failure);
			holder.textContent = (EmojiconTextView) convertView.findViewById(R.id.chat_text_content);
			holder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.chat_voice_layout);
			holder.voiceIcon = (ImageView) convertView.findViewById(R.id.chat_voice_icon);
			holder.voiceLength = (TextView) convertView.findViewById(R.id.chat_voice_length);
			holder.voiceUnread = convertView.findViewById(R.id.chat_voice_unread);
			holder.image = (ImageView) convertView.findViewById(R.id.chat_image);
			holder.giftLayout = (LinearLayout) convertView.findViewById(R.id.chat_gift_layout);
			holder.giftIcon = (ImageView) convertView.findViewById(R.id.chat_gift_icon);
			holder.giftText = (TextView) convertView.findViewById(R.id.chat_gift_text);
			holder.privateLayout = (LinearLayout) convertView.findViewById(R.id.chat_private_layout);
			holder.privateImage = (ImageView) convertView.findViewById(R.id.chat_private_image);
			holder.privateText = (TextView) convertView.findViewById(R.id.chat_private_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Runs before the tip branch so tip rows get time headers too.
		showTime(holder.timeText, position);

		if (viewType == TYPE_TIP) {
			showTip(holder, body);
			return convertView;
		}

		boolean isReceive = viewType == TYPE_RECEIVE;
		if (isReceive) {
			if (friendBasicInfo != null) {
				GlideUtils.loadCircleImage(friendBasicInfo.thumb, holder.userHead, R.drawable.default_userround_icon);
			}
			// Listeners are set again on every bind because rows are recycled; the captured final
			// body is this row's current message.
			holder.userHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback(3, body);
				}
			});
		} else {
			GlideUtils.loadCircleImage(LoginUserSession.getInstance().getCurrentUserFaceThumbPath(), holder.userHead,
					R.drawable.default_userround_icon);
			// 发送失败，或者文件还没有上传成功
			boolean failure = body.send_result == 1 || (body.msg_body != null && body.msg_body.startsWith("local|"));
			// Set both ways, because a recycled row may still show the icon from an earlier
			// message.
			holder.failureImage.setVisibility(failure ? View.VISIBLE : View.GONE);
			holder.failureImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback(2, body);
				}
			});
		}

		// A recycled row may show another message type's bubble, so all are hidden and the switch
		// below makes exactly one visible again.
		holder.textContent.setVisibility(View.GONE);
		holder.voiceLayout.setVisibility(View.GONE);
		holder.image.setVisibility(View.GONE);
		holder.giftLayout.setVisibility(View.GONE);
		holder.privateLayout.setVisibility(View.GONE);
		if (holder.voiceUnread != null) {
			holder.voiceUnread.setVisibility(View.GONE);
		}

		View bubble;
		switch (body.commType) {
		case 1:
			bubble = holder.voiceLayout;
			holder.voiceLength.setText(body.size + "″");
			holder.voiceIcon.setImageResource(body.isShowAnim ? R.drawable.btn_stop_normal : R.drawable.btn_play_normal);
			// 语音越长气泡越宽
			holder.voiceLayout.setMinimumWidth(ScreenUtils.dip2px(context, 70 + Math.min(body.size, 60) * 2));
			if (isReceive && body.recordAlreadState == 0) {
				holder.voiceUnread.setVisibility(View.VISIBLE);
			}
			holder.voiceLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only received voice is marked as played; there is no redraw here, so the
					// unread dot clears on the next redraw, for example the one after
					// setRecordMessageReadState.
					if (body.msg_send_type == 1) {
						body.recordAlreadState = 1;
					}
					callback(1, body);
				}
			});
			break;
		case 5:
			bubble = holder.image;
			loadChatImage(body.msg_body, holder.image);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback(8, body);
				}
			});
			break;
		case 6:
			bubble = holder.giftLayout;
			showGift(holder, body, isReceive);
			break;
		case 7:
			bubble = holder.privateLayout;
			showPrivateImage(holder, body, isReceive);
			break;
		// Invitations show fixed text with no tap action, but the shared long-press handler below
		// still applies.
		case 4:
			bubble = holder.textContent;
			holder.textContent.setText("[邀请加入语音聊天室]");
			holder.textContent.setOnClickListener(null);
			break;
		// Covers commType 0 and any value not listed above, which are all drawn as text.
		default:
			bubble = holder.textContent;
			showText(holder.textContent, body);
			break;
		}
		bubble.setVisibility(View.VISIBLE);

		// Model 1 for plain text and 2 for every other bubble; returning true consumes the long
		// press, so no click follows it.
		final int longPressModel = body.commType == 0 ? 1 : 2;
		bubble.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (fastCallBackParameter != null) {
					fastCallBackParameter.callback(longPressModel, position, v);
				}
				return true;
			}
		});
		return convertView;
	}

	private void callback(int eventModel, MessageBody body) {
		if (fastCallBack != null) {
			fastCallBack.callback(eventModel, body);
		}
	}

	private void showTime(TextView timeText, int position) {
		MessageBody body = getItem(position);
		MessageBody previous = getItem(position - 1);
		// Example: if the previous message is at t and this one is at t + 300000 ms, the gap is
		// not greater than SHOW_TIME_SPACE, so no header is shown; at t + 300001 ms the header
		// appears, and a message with msg_time 0 never gets one.
		if (body != null && body.msg_time > 0
				&& (previous == null || body.msg_time - previous.msg_time > SHOW_TIME_SPACE)) {
			timeText.setVisibility(View.VISIBLE);
			timeText.setText(DateFormatUtils.formatDateTime(body.msg_time));
		} else {
			timeText.setVisibility(View.GONE);
		}
	}

	private void showTip(ViewHolder holder, final MessageBody body) {
		// Tip rows are recycled between missed-call and plain tips, so the old call-back listener
		// is removed first.
		holder.tipText.setOnClickListener(null);
		if (body == null) {
			holder.tipText.setText("");
		} else if (body.commType == 2) {
			holder.tipText.setText("[未接来电] 点击回拨");
			holder.tipText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback(6, body);
				}
			});
		} else if (StringUtils.stringEmpty(body.msg_body)) {
			// 最后一条是漂流瓶消息时加在后面的提示
			holder.tipText.setText("以上是漂流瓶消息，回复对方即可开始聊天");
		} else {
			holder.tipText.setText(StringUtils.getSystemCommondByStr(body.msg_body, body.msg_send_type));
		}
	}

	/** 文字；小秘书的消息里 [积分]、[充值] 等可以点击 */
	private void showText(TextView textView, MessageBody body) {
		// Every message that is not received from SECRETARY_ID takes the plain path; the movement
		// method is cleared because a recycled view may still have link handling.
		String text = body.msg_body != null ? body.msg_body : "";
		textView.setOnClickListener(null);
		if (body.userID != SECRETARY_ID || body.msg_send_type != 1) {
			textView.setMovementMethod(null);
			textView.setText(text);
			return;
		}
		SpannableString spannable = new SpannableString(text);
		// Each label is searched for every occurrence, and each match gets its own span; for
		// example, two "[充值]" (i = 5) both fire event 17, and the search resumes after each match
		// so matches never overlap.
		for (int i = 0; i < SECRETARY_LINKS.length; i++) {
			final int eventModel = SECRETARY_LINK_EVENT + i;
			final MessageBody linkBody = body;
			String link = "[" + SECRETARY_LINKS[i] + "]";
			int start = text.indexOf(link);
			while (start >= 0) {
				spannable.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						callback(eventModel, linkBody);
					}
				}, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = text.indexOf(link, start + link.length());
			}
		}
		textView.setText(spannable);
		// Without LinkMovementMethod, ClickableSpan never receives taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}

	private void showGift(ViewHolder holder, final MessageBody body, boolean isReceive) {
		// Example "3_玫瑰_url_5": a received gift shows "送给你3个玫瑰" plus "亲密度+5℃" on a second line,
		// while a sent one shows "送出3个玫瑰" with no intimacy line; fewer than four fields give
		// "[礼物]".
		String[] gift = body.msg_body != null ? body.msg_body.split("_") : new String[0];
		if (gift.length >= 4) {
			GlideUtils.loadImage(gift[2], holder.giftIcon);
			String text = (isReceive ? "送给你" : "送出") + gift[0] + "个" + gift[1];
			if (isReceive) {
				text = text + "\n亲密度+" + gift[3] + "℃";
			}
			holder.giftText.setText(text);
		} else {
			holder.giftText.setText("[礼物]");
		}
		holder.giftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback(11, body);
			}
		});
	}

	/**
	 * 收到的私照: 没看过时点一下开始倒计时 (再点一下按剩余时间再看)，看过后显示已销毁。发出的私照显示原图。
	 */
	private void showPrivateImage(ViewHolder holder, final MessageBody body, boolean isReceive) {
		// Cleared first so sent photos and destroyed received photos end up with no tap action.
		holder.privateLayout.setOnClickListener(null);
		if (!isReceive) {
			loadChatImage(body.msg_body, holder.privateImage);
			holder.privateText.setText("阅后即焚");
			return;
		}
		holder.privateImage.setImageResource(R.drawable.chat_open_private);
		// A map entry means a countdown is running, and that state takes precedence over
		// recordAlreadState, which the click sets to 1 at once.
		final Long timeLeft = privateTimeLeft.get(body.msg_id);
		if (timeLeft != null) {
			holder.privateText.setText((timeLeft / 1000) + "秒后销毁");
		} else if (body.recordAlreadState == 1) {
			holder.privateText.setText("私照已销毁");
			return;
		} else {
			holder.privateText.setText("点击查看私照");
		}
		holder.privateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap starts the 10 s timer and reports 10000 ms; a later tap during the
				// countdown reports what is left, for example about 6000 ms after four ticks, and
				// does not start a second timer.
				Long left = privateTimeLeft.get(body.msg_id);
				if (left == null) {
					left = PRIVATE_IMAGE_TIME;
					startPrivateCountDown(body);
				}
				body.recordAlreadState = 1;
				if (fastCallBackParameter != null) {
					fastCallBackParameter.callback(3, body, left);
				}
			}
		});
	}

	private void startPrivateCountDown(final MessageBody body) {
		// Seeded before the timer starts, so the map already holds an entry and a second tap
		// cannot start another timer.
		privateTimeLeft.put(body.msg_id, PRIVATE_IMAGE_TIME);
		// Each tick stores the remaining milliseconds and redraws, and the text uses integer
		// seconds (6400 ms shows "6秒后销毁"); onFinish drops the entry so the row falls through to
		// the destroyed text, then sends PLAY_OVER in place of a time.
		new CountDownTimer(PRIVATE_IMAGE_TIME, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				privateTimeLeft.put(body.msg_id, millisUntilFinished);
				notifyDataSetChanged();
			}

			@Override
			public void onFinish() {
				privateTimeLeft.remove(body.msg_id);
				notifyDataSetChanged();
				if (fastCallBackParameter != null) {
					fastCallBackParameter.callback(3, body, (long) ChattingActivity.PLAY_OVER);
				}
			}
		}.start();
	}

	/** 没上传成功的图片在 Temp 目录 ("local|文件名")；发出的图片上传后以网络文件名存在 Image 目录；否则从网络加载 */
	private void loadChatImage(String msgBody, ImageView imageView) {
		// "local|" is six characters, so "local|a.jpg" loads a.jpg from Temp; otherwise, when
		// checkDownloadLocal accepts the url for Image, the file named by getNetUrlNameBy is
		// loaded, and failing that, Glide loads the url itself.
		if (msgBody != null && msgBody.startsWith("local|")) {
			GlideUtils.loadLocalImage(FileManager.getInitModelFullDir(FileType.Temp, msgBody.substring(6)), imageView);
		} else if (checkDownloadLocal(msgBody, FileType.Image)) {
			GlideUtils.loadLocalImage(FileManager.getInitModelFullDir(FileType.Image, NetworkUtils.getNetUrlNameBy(msgBody)),
					imageView);
		} else {
			GlideUtils.loadImage(msgBody, imageView);
		}
	}

	/**
	 * Views for one row are looked up once per inflated row; fields whose id is missing from that
	 * layout stay null.
	 */
	private static class ViewHolder {
		TextView timeText;
		TextView tipText;
		ImageView userHead;
		ImageView failureImage;
		EmojiconTextView textContent;
		LinearLayout voiceLayout;
		ImageView voiceIcon;
		TextView voiceLength;
		View voiceUnread;
		ImageView image;
		LinearLayout giftLayout;
		ImageView giftIcon;
		TextView giftText;
		LinearLayout privateLayout;
		ImageView privateImage;
		TextView privateText;
	}
}

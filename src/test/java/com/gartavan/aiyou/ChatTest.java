/*
 * Drives the app's messaging end to end under Robolectric. Each test registers accounts on the API
 * server, logs the app in through the start screen, and plays the other user with Peer: a
 * line-based JSON client of the IM server whose reader thread keeps only talkrecvmsg events.
 * Assertions read the screens through adapters and freshly inflated row views, and read storage
 * through DB_Message. Whenever a test waits (waitFor, Peer.next, press), the main looper is idled
 * so the app's queued work and network answers run meanwhile. Server-side state such as intimacy
 * or uploaded files is prepared with direct API calls (gifts, upload) before or during a test.
 */
package com.gartavan.aiyou;

import static com.gartavan.aiyou.ProfileTest.phone;
import static com.gartavan.aiyou.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.db.DB_Message;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.ui.MainActivity;
import com.gartavan.aiyou.ui.activity.MessageActivity;
import com.gartavan.aiyou.ui.activity.album.zoom.ChattingAlbumTouchZoomActivity;
import com.gartavan.aiyou.ui.activity.chat.ChattingActivity;
import com.gartavan.aiyou.ui.activity.chat.MessageBody;
import com.gartavan.aiyou.ui.activity.details.LookPersonalHomePageActivity;
import com.gartavan.aiyou.ui.activity.details.ReportUserActivity;
import com.gartavan.aiyou.ui.activity.setting.UserAuthActivity;
import com.gartavan.aiyou.ui.adapter.ChatingListAdapter;
import com.gartavan.aiyou.ui.view.animation.ChatGiftAnimation;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Messages and chat (jobs J30–J37), from the launcher against the stub servers: the app's user
 * chats with another user whose phone is a client of the IM server.
 */
public class ChatTest extends AppHost {

	@Test
	public void j30_conversationList() throws Exception {
		newAccount("13713003001", "pass3001");
		long other = newAccount("13713003002", "pass3002");
		// The welcome text set on the IM server is what the secretary answers with; its bracketed
		// words become links, as secretaryLinksOpenTheirPages checks.
		im.welcome("欢迎新朋友，看看[攻略]");
		MainActivity main = loggedIn("13713003001", "pass3001");
		MessageActivity list = (MessageActivity) ProfileTest.tab(main, R.id.tab_friend_layout);
		ListView rows = list.findViewById(R.id.chat_list);
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1, 5000)); // the empty list greets the secretary, who answers
		assertEquals("小秘书", row(rows, 0, R.id.friend_nickname));
		assertEquals("欢迎新朋友，看看[攻略]", row(rows, 0, R.id.last_message_content));
		// The secretary's row carries the verified badge; this is read from a row view freshly
		// built by the adapter rather than the one on screen.
		assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_community_auth).getVisibility());

		try (Peer peer = new Peer(other, "pass3002")) {
			peer.send(myId(), "text", "在吗");
			// His new conversation is sorted above the secretary's, so position 0 becomes his and
			// the count goes from 1 to 2.
			assertTrue(waitFor(() -> rows.getAdapter().getCount() == 2 && "用户3002".equals(row(rows, 0, R.id.friend_nickname)), 5000));
			assertEquals("在吗", row(rows, 0, R.id.last_message_content));
			assertEquals(1, unread(other));
			swipeMenu(rows, 0, 0); // 标记为已读
			assertEquals(0, unread(other));
			// Position 1 is now the secretary, since his row sits on top. After the delete, both
			// the adapter and DB_Message.getChatMainList hold one conversation, so the removal
			// reaches storage and not only the screen.
			swipeMenu(rows, 1, 1); // delete the secretary's conversation
			assertEquals(1, rows.getAdapter().getCount());
			assertEquals(1, DB_Message.getChatMainList().size());

			// A detached row view is enough for the list's click listener. started() only returns
			// the intent without opening it, so its extras can be checked directly.
			rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
			Intent chat = started();
			assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
			assertEquals(other, chat.getLongExtra("user_id", 0));
			assertEquals("用户3002", ((com.gartavan.aiyou.json.JsonLookUserInfoBean.BasicsLookUserInfo) chat.getSerializableExtra("userinfo")).nickname);
		}
	}

	@Test
	public void j31_sendText() throws Exception {
		newAccount("13713003101", "pass3101");
		long other = newAccount("13713003102", "pass3102");
		MainActivity main = loggedIn("13713003101", "pass3101");
		try (Peer peer = new Peer(other, "pass3102")) {
			ChattingActivity chat = chat(main, other);
			type(chat, "你好，不赌博");
			// peer.next() returns [type, content], so its toString is compared. At intimacy 0 the
			// last two characters arrive as **, and the sender's own bubble shows the masked text
			// too.
			assertEquals("[text, 你好，不**]", peer.next().toString()); // intimacy 0: the server's bad words are masked
			assertEquals("你好，不**", bubble(chat, 0, R.id.chat_text_content));
			// An empty input after the send shows the field is cleared once the message is
			// accepted.
			assertEquals("", text(chat, R.id.input_content));

			// 10 points from him plus 1 from the app's user give 11, shown as 11.0℃. A second chat
			// screen is opened so it reads the new figure, and at this level the same word passes
			// unmasked.
			gifts(other, myId(), 10);
			gifts(myId(), other, 1); // intimacy 11
			ChattingActivity close = chat(main, other);
			assertEquals("亲密度:11.0℃", text(close, R.id.intimacy_text));
			type(close, "赌博");
			assertEquals("[text, 赌博]", peer.next().toString());
		}
	}

	@Test
	public void j32_sendVoice() throws Exception {
		newAccount("13713003201", "pass3201");
		long other = newAccount("13713003202", "pass3202");
		MainActivity main = loggedIn("13713003201", "pass3201");
		// Recording needs the microphone permission. The source below makes each read block 20 ms
		// and report a full buffer, so a recording's length follows real time.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() { // a microphone: 20 ms a frame
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				return sizeInBytes;
			}
		});
		try (Peer peer = new Peer(other, "pass3202")) {
			ChattingActivity chat = chat(main, other);
			chat.findViewById(R.id.record_icon).performClick();
			assertEquals(View.VISIBLE, chat.findViewById(R.id.input_record_layout).getVisibility());
			View record = chat.findViewById(R.id.record_button);
			// press holds the record button for 3 s of real time. The content reaching the peer is
			// the length in seconds, an underscore, then the uploaded file's URL, which is where
			// the 3″ on the bubble comes from.
			press(record, 3000);
			List<String> voice = peer.next();
			assertEquals("audio", voice.get(0));
			assertTrue(voice.get(1), voice.get(1).matches("3_http://127.0.0.1:18080/files/.*"));
			assertEquals("3″", bubble(chat, 0, R.id.chat_voice_length));

			press(record, 500); // too short: nothing is sent
			assertEquals("时间太短", ShadowToast.getTextOfLatestToast());
			// The bubble count stays at 1, so the short recording leaves no failed or pending
			// bubble behind.
			assertEquals(1, bubbles(chat).getCount());
		}
	}

	@Test
	public void j33_sendPhotoAndPrivatePhoto() throws Exception {
		long me = newAccount("13713003301", "pass3301");
		long other = newAccount("13713003302", "pass3302");
		gifts(other, me, 5); // intimacy 5: photos, no private ones yet
		MainActivity main = loggedIn("13713003301", "pass3301");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		try (Peer peer = new Peer(other, "pass3302")) {
			ChattingActivity chat = chat(main, other);
			photo(chat, 2); // 图片
			List<String> image = peer.next();
			assertEquals("image", image.get(0));
			assertTrue(image.get(1), image.get(1).startsWith("http://127.0.0.1:18080/files/"));
			// commType 5 is the photo kind of bubble, the same type byType(stored, 5) finds for a
			// received photo in j34.
			assertEquals(5, bubbles(chat).getItem(0).commType);

			pickType(chat, 3); // 无痕照
			// At intimacy 5 the private-photo entry is refused with a gate dialog whose text names
			// the 10℃ threshold; its right button leads to the gift shop.
			Dialog gate = ShadowDialog.getLatestDialog();
			assertEquals("亲密度升到10℃之后即可发送私照给对方，聊天或给对方送礼物可提升亲密度。", dialogText(gate));
			gate.findViewById(R.id.dialog_right_button).performClick(); // 送礼物
			assertEquals("com.gartavan.aiyou.ui.activity.details.LookGiftShoppingActivity", started().getComponent().getClassName());

			// Five more points make 10, the threshold. The chat is reopened so the new intimacy is
			// read; the private photo goes out as private_image and shows at position 1, after the
			// earlier photo from the stored history.
			gifts(other, me, 5);
			ChattingActivity again = chat(main, other);
			photo(again, 3);
			assertEquals("private_image", peer.next().get(0));
			assertEquals("阅后即焚", bubble(again, 1, R.id.chat_private_text));
		}
	}

	@Test
	public void j33_anUnverifiedWomanIsAskedForVerification() throws Exception {
		// Sex 1 and 10 intimacy points mean intimacy is not what stops her. The dialog shown for
		// the plain photo entry is therefore the verification prompt, whose right button opens
		// UserAuthActivity.
		long me = newAccount("13713003311", "pass3311", 1);
		long other = newAccount("13713003312", "pass3312");
		gifts(other, me, 10);
		MainActivity main = loggedIn("13713003311", "pass3311");
		ChattingActivity chat = chat(main, other);
		pickType(chat, 2);
		Dialog auth = ShadowDialog.getLatestDialog();
		assertEquals(chat.getString(R.string.image_tip_content), dialogText(auth));
		auth.findViewById(R.id.dialog_right_button).performClick(); // 资料审核
		assertEquals(UserAuthActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void j34_receiveTextVoiceAndPhoto() throws Exception {
		long me = newAccount("13713003401", "pass3401");
		long other = newAccount("13713003402", "pass3402");
		MainActivity main = loggedIn("13713003401", "pass3401");
		// Both files are uploaded before his client logs in, so the three messages carry only
		// URLs; the voice is sent as 4_ plus the URL.
		String voice = upload(other, 0), photo = upload(other, 1);
		try (Peer peer = new Peer(other, "pass3402")) { // a new sender: his profile is fetched for each message
			peer.send(me, "text", "你好");
			peer.send(me, "audio", "4_" + voice);
			peer.send(me, "image", photo);
			// Three unread messages in DB_Message show that all three were stored. The stored
			// voice keeps the bare URL as its body and 4 as its size, so the prefix is split off
			// on arrival.
			assertTrue(waitFor(() -> DB_Message.getMessageNotReadCount() == 3, 5000));
			List<MessageBody> stored = DB_Message.getChatingMsgList(other);
			assertEquals("你好", byType(stored, 0).msg_body);
			assertEquals(voice, byType(stored, 1).msg_body);
			assertEquals(4, byType(stored, 1).size);
			assertEquals(photo, byType(stored, 5).msg_body);
			TextView banner = bannerText();
			assertNotNull(banner); // in the foreground the banner shows the message

			MessageActivity list = (MessageActivity) ProfileTest.tab(main, R.id.tab_friend_layout);
			ListView rows = list.findViewById(R.id.chat_list);
			assertEquals("用户3402", row(rows, 0, R.id.friend_nickname));
			// The new-message dot on his row shows the unread count, 3.
			assertEquals("3", row(rows, 0, R.id.show_new_dot));
			rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
			ChattingActivity chat = open(started());
			assertEquals(3, bubbles(chat).getCount());
			// Bubbles are located by commType and indexOf rather than by fixed positions, so the
			// test does not depend on the order in which the three arrive.
			int text = bubbles(chat).getListData().indexOf(byType(bubbles(chat).getListData(), 0));
			assertEquals("你好", bubble(chat, text, R.id.chat_text_content));
			int audio = bubbles(chat).getListData().indexOf(byType(bubbles(chat).getListData(), 1));
			assertEquals("4″", bubble(chat, audio, R.id.chat_voice_length));
			// Opening the chat marks all three read in storage.
			assertEquals(0, DB_Message.getMessageNotReadCount());

			gifts(other, me, 3); // his phone pays for 3 roses, then sends them, while the chat is open
			peer.send(me, "gift", "3_玫瑰_" + giftIcon() + "_3.0");
			assertTrue(waitFor(() -> bubbles(chat).getCount() == 4, 5000));
			// The gift content reads count_name_icon_intimacy: 3 roses at 3.0 give this bubble
			// text and raise the open chat's bar from 0 to 3.0℃.
			assertEquals("送给你3个玫瑰\n亲密度+3.0℃", bubble(chat, 3, R.id.chat_gift_text));
			assertEquals("亲密度:3.0℃", text(chat, R.id.intimacy_text));
			View gift = ((ChatGiftAnimation) chat.findViewById(R.id.chating_boxMainAmtion)).getChildAt(0);
			assertEquals(1, shadowOf(gift).getAnimations().size()); // the gift animation played (Robolectric runs it at once)
		}
	}

	@Test
	public void j35_failedMessageMarkedAndResent() throws Exception {
		long me = newAccount("13713003501", "pass3501");
		long other = newAccount("13713003502", "pass3502");
		gifts(other, me, 5); // intimacy 5: photos
		MainActivity main = loggedIn("13713003501", "pass3501");
		ChattingActivity chat = chat(main, other);
		// With his client not logged in, the text fails and its bubble's send_result becomes 1; 0
		// is the delivered value checked after the resend.
		type(chat, "你在吗"); // he is offline
		assertTrue(waitFor(() -> bubbles(chat).getItem(0).send_result == 1, 5000));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		photo(chat, 2); // uploaded, then not delivered
		assertTrue(waitFor(() -> bubbles(chat).getCount() == 2 && bubbles(chat).getItem(1).send_result == 1, 5000));
		// A fresh row view for bubble 0 shows the failure icon, and the conversation list marks
		// the same conversation as failed.
		View sent = bubbles(chat).getView(0, null, bubbleList(chat));
		assertEquals(View.VISIBLE, sent.findViewById(R.id.chat_failure).getVisibility());
		MessageActivity list = (MessageActivity) ProfileTest.tab(main, R.id.tab_friend_layout);
		ListView rows = list.findViewById(R.id.chat_list);
		assertEquals(View.VISIBLE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.msg_failure).getVisibility());

		try (Peer peer = new Peer(other, "pass3502")) {
			sent.findViewById(R.id.chat_failure).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button).performClick(); // 重发
			assertEquals("[text, 你在吗]", peer.next().toString());
			// After the resend his client gets the original text, and the bubble is redrawn with
			// send_result 0 and no failure icon.
			assertEquals(0, bubbles(chat).getItem(0).send_result);
			assertEquals(View.GONE, bubbles(chat).getView(0, null, bubbleList(chat)).findViewById(R.id.chat_failure).getVisibility());
			bubbles(chat).getView(1, null, bubbleList(chat)).findViewById(R.id.chat_failure).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button).performClick();
			List<String> image = peer.next(); // the photo's address as it stands, as a new photo is sent
			assertEquals("image", image.get(0));
			assertTrue(image.get(1), image.get(1).startsWith("http://127.0.0.1:18080/files/"));
		}
	}

	@Test
	public void j35_failedTextIsResentWhenTheNetworkReturns() throws Exception {
		newAccount("13713003511", "pass3511");
		long other = newAccount("13713003512", "pass3512");
		MainActivity main = loggedIn("13713003511", "pass3511");
		ChattingActivity chat = chat(main, other);
		// Two texts fail while he is offline; waiting on the second bubble covers both.
		type(chat, "你睡了吗");
		type(chat, "明早八点见");
		assertTrue(waitFor(() -> bubbles(chat).getItem(1).send_result == 1, 5000));
		try (Peer peer = new Peer(other, "pass3512")) {
			// With the peer now online, a connectivity broadcast makes the app resend the failed
			// texts, in the order they were typed.
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
			assertEquals("[text, 你睡了吗]", peer.next().toString());
			assertEquals("[text, 明早八点见]", peer.next().toString());
			assertTrue(waitFor(() -> bubbles(chat).getItem(1).send_result == 0, 5000));
			chat.finish();
			// Reopening reads from storage. Two rows and two bubbles mean the resend updated each
			// failed message instead of storing a copy.
			ChattingActivity again = chat(main, other); // one row and one bubble per message
			assertEquals(2, DB_Message.getChatingMsgList(other).size());
			assertEquals(2, bubbles(again).getCount());
			assertEquals("明早八点见", bubble(again, 1, R.id.chat_text_content));
		}
	}

	@Test
	public void j36_playVoiceAndViewPhotos() throws Exception {
		long me = newAccount("13713003601", "pass3601");
		long other = newAccount("13713003602", "pass3602");
		MainActivity main = loggedIn("13713003601", "pass3601");
		try (Peer peer = new Peer(other, "pass3602")) {
			ChattingActivity chat = chat(main, other);
			String voice = upload(other, 0);
			peer.send(me, "audio", "2_" + voice); // the first message fetches his profile, the others find it
			assertTrue(waitFor(() -> bubbles(chat).getCount() == 1, 5000));
			peer.send(me, "image", upload(other, 1));
			peer.send(me, "image", upload(other, 1));
			peer.send(me, "text", "看照片");
			assertTrue(waitFor(() -> bubbles(chat).getCount() == 4, 5000));

			View voiceRow = bubbles(chat).getView(0, null, bubbleList(chat));
			// An incoming voice starts with the unread dot. Tapping it downloads the file into the
			// Audio directory under a name taken from its URL, sets recordAlreadState to 1 in
			// storage and hides the dot.
			assertEquals(View.VISIBLE, voiceRow.findViewById(R.id.chat_voice_unread).getVisibility());
			voiceRow.findViewById(R.id.chat_voice_layout).performClick(); // downloaded, then played
			String file = FileManager.getInitModelFullDir(FileManager.FileType.Audio, NetworkUtils.getNetUrlNameBy(voice));
			assertTrue(waitFor(() -> new File(file).exists(), 5000));
			assertEquals(1, DB_Message.getChatingMsgList(other).get(0).recordAlreadState);
			assertEquals(View.GONE, bubbles(chat).getView(0, null, bubbleList(chat)).findViewById(R.id.chat_voice_unread).getVisibility());

			// Bubble 2 is the second of the two photos, so the zoom screen opens on it and titles
			// it 2/2.
			bubbles(chat).getView(2, null, bubbleList(chat)).findViewById(R.id.chat_image).performClick();
			ChattingAlbumTouchZoomActivity zoom = open(started());
			assertEquals("2/2", text(zoom, R.id.custom_titlebar_text));

			// A long press on the text offers 复制, which puts the text on the clipboard. A long
			// press on the first photo offers 删除, which removes it from both the list and
			// DB_Message, taking each from 4 to 3.
			bubbles(chat).getView(3, null, bubbleList(chat)).findViewById(R.id.chat_text_content).performLongClick();
			ProfileTest.pick(ShadowDialog.getLatestDialog(), "复制");
			ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals("看照片", clip.getPrimaryClip().getItemAt(0).getText().toString());
			bubbles(chat).getView(1, null, bubbleList(chat)).findViewById(R.id.chat_image).performLongClick();
			ProfileTest.pick(ShadowDialog.getLatestDialog(), "删除");
			assertEquals(3, bubbles(chat).getCount());
			assertEquals(3, DB_Message.getChatingMsgList(other).size());
		}
	}

	@Test
	public void j37_chatMenu() throws Exception {
		long me = newAccount("13713003701", "pass3701");
		long other = newAccount("13713003702", "pass3702");
		MainActivity main = loggedIn("13713003701", "pass3701");
		// Sending hi creates the conversation, so the chat can then be opened from its list row,
		// the path this test takes.
		type(chat(main, other), "hi");
		ListView rows = ProfileTest.tab(main, R.id.tab_friend_layout).findViewById(R.id.chat_list);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		ChattingActivity chat = open(started());

		// Each menu call opens the title bar's more menu. started() only reads the intent, so the
		// same chat stays in front for the next item.
		menu(chat, "查看资料");
		Intent profile = started();
		assertEquals(LookPersonalHomePageActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(other, profile.getLongExtra("personal_user_id", 0));

		menu(chat, "举报");
		// The reason picked in the dialog travels as report_user_type, together with his id.
		ProfileTest.pick(ShadowDialog.getLatestDialog(), "垃圾广告");
		Intent report = started();
		assertEquals(ReportUserActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(other, report.getLongExtra("report_user_id", 0));
		assertEquals("垃圾广告", report.getStringExtra("report_user_type"));

		menu(chat, "拉黑");
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("拉黑后你将不再收到对方的消息和呼叫,且在好友列表互相看不到对方", dialogText(confirm));
		confirm.findViewById(R.id.dialog_right_button).performClick();
		assertTrue(waitFor(() -> "拉黑成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The block is checked on the API server: the owner's block list, asked for with sortKey 0
		// and pageNumber 20, must contain his userid.
		assertTrue(phone("User.Blocklist", "ownerid", me, "sortKey", 0, "pageNumber", 20).contains("\"userid\":" + other));

		menu(chat, "清空聊天记录");
		// Clearing empties the adapter, and DB_Message then returns null for him rather than an
		// empty list.
		assertEquals(0, bubbles(chat).getCount());
		assertEquals(null, DB_Message.getChatingMsgList(other));
	}

	@Test
	public void textOverTheCapOrBlankIsNotSent() throws Exception {
		newAccount("13713003111", "pass3111");
		long other = newAccount("13713003112", "pass3112");
		MainActivity main = loggedIn("13713003111", "pass3111");
		try (Peer peer = new Peer(other, "pass3112")) {
			ChattingActivity chat = chat(main, other);
			// A new char[256] is all '\0', so replace yields 256 copies of 好, one over the 255 cap
			// the toast names.
			type(chat, new String(new char[256]).replace('\0', '好'));
			assertEquals("输入的内容不能超过255个字符", ShadowToast.getTextOfLatestToast());
			((TextView) chat.findViewById(R.id.input_content)).setText("   ");
			assertEquals(View.GONE, chat.findViewById(R.id.send_icon).getVisibility()); // blank input offers no send button
			// performClick fires even on the hidden button, so the blank check in the click
			// handler is reached and answers with its own toast.
			chat.findViewById(R.id.send_icon).performClick();
			assertEquals("输入的内容不能为空", ShadowToast.getTextOfLatestToast());
			assertEquals(0, bubbles(chat).getCount());
			// Half a second of idling gives any send time to reach the peer before received is
			// checked.
			waitFor(() -> false, 500);
			assertTrue(peer.received.isEmpty());
		}
	}

	@Test
	public void j34_inTheBackgroundAMessageIsNotified() throws Exception {
		long me = newAccount("13713003411", "pass3411");
		long other = newAccount("13713003412", "pass3412");
		long third = newAccount("13713003413", "pass3413");
		// A chat with a third user is left open; once the notification is tapped, it has to
		// finish.
		ChattingActivity below = chat(loggedIn("13713003411", "pass3411"), third); // left open when the app went to the background
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = RuntimeEnvironment.getApplication().getPackageName();
		// Listing the app's own process with background importance makes the app treat the
		// incoming message as arriving while it is in the background.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(java.util.Collections.singletonList(process));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		try (Peer peer = new Peer(other, "pass3412")) {
			peer.send(me, "image", upload(other, 1));
			// The notification's id is the sender's id cast to int; its title, text and content
			// intent are then read through the shadow.
			assertTrue(waitFor(() -> shadowOf(notifications).getNotification((int) other) != null, 5000));
			Notification notification = shadowOf(notifications).getNotification((int) other);
			assertEquals("用户3412", notification.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("[发来一张图片]", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			Intent open = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(ChattingActivity.class.getName(), open.getComponent().getClassName());
			assertEquals(other, open.getLongExtra("user_id", 0));
			open(open); // tapped
			assertTrue(waitFor(below::isFinishing, 5000)); // else it would send to the notified peer
		}
	}

	@Test
	public void j36_aPrivatePhotoBurnsAfterReading() throws Exception {
		long me = newAccount("13713003611", "pass3611");
		long other = newAccount("13713003612", "pass3612");
		MainActivity main = loggedIn("13713003611", "pass3611");
		try (Peer peer = new Peer(other, "pass3612")) {
			ChattingActivity chat = chat(main, other);
			// A received private photo shows only a prompt. Tapping it opens the full-screen view
			// and marks the message read in storage.
			peer.send(me, "private_image", upload(other, 1));
			assertTrue(waitFor(() -> bubbles(chat).getCount() == 1, 5000));
			View row = bubbles(chat).getView(0, null, bubbleList(chat));
			assertEquals("点击查看私照", ((TextView) row.findViewById(R.id.chat_private_text)).getText().toString());
			row.findViewById(R.id.chat_private_layout).performClick();
			assertEquals(View.VISIBLE, chat.findViewById(R.id.private_look_image_layout).getVisibility());
			assertEquals(1, DB_Message.getChatingMsgList(other).get(0).recordAlreadState);
			// Idling 11 s of the looper's clock, with no real waiting, runs the burn timer: the
			// view closes and the bubble reads 私照已销毁.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
			assertEquals(View.GONE, chat.findViewById(R.id.private_look_image_layout).getVisibility());
			assertEquals("私照已销毁", bubble(chat, 0, R.id.chat_private_text));
		}
	}

	@Test
	public void secretaryLinksOpenTheirPages() throws Exception {
		newAccount("13713003711", "pass3711");
		// The two bracketed words in the welcome text become the two ClickableSpans of the
		// secretary's bubble; links[1] is the second one, [分享].
		im.welcome("新手请看[攻略]，赚金币请点[分享]");
		MainActivity main = loggedIn("13713003711", "pass3711");
		ListView rows = ProfileTest.tab(main, R.id.tab_friend_layout).findViewById(R.id.chat_list);
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 1, 5000));
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		ChattingActivity chat = open(started());
		TextView welcome = bubbles(chat).getView(0, null, bubbleList(chat)).findViewById(R.id.chat_text_content);
		android.text.Spanned text = (android.text.Spanned) welcome.getText();
		android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
		assertEquals(2, links.length);
		links[1].onClick(welcome); // [分享]
		assertEquals("com.gartavan.aiyou.ui.activity.setting.ThirdSharedActivity", started().getComponent().getClassName());
		bubbles(chat).getView(0, null, bubbleList(chat)).findViewById(R.id.chat_user_head).performClick(); // the secretary has no profile page
		// Every started intent is drained. One with a component would be a screen the head tap
		// opened, so all must be component-less.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			assertEquals(null, next.getComponent()); // only the system's permission requests went out
		}
	}

	// ---------- helpers ----------

	/** the unread count of the user's conversation */
	static int unread(long userId) {
		// Reads the conversation list from storage. -1 means he has no conversation at all, which
		// is distinct from an unread count of 0.
		for (com.gartavan.aiyou.ui.activity.chat.MessageListInfo info : DB_Message.getChatMainList()) {
			if (info.userID == userId) {
				return info.count;
			}
		}
		return -1;
	}

	/** logs in on the start screen, opens the main screen and waits for the IM log-in */
	static MainActivity loggedIn(String mobile, String password) {
		MainActivity main = open(logIn(mobile, password));
		// The IM status must reach 2 within 10 s; the tests that use Peer depend on the app's IM
		// session being up.
		assertTrue(waitFor(() -> ImSession.GetInstance().GetLoginStatus() == 2, 10000));
		return main;
	}

	static long myId() {
		// The logged-in user's id, used as the address when the other phone sends to the app.
		return com.gartavan.aiyou.init.LoginUserSession.getInstance().getUserId();
	}

	/** the chat with the user, opened with the 发消息 button of his profile */
	static ChattingActivity chat(MainActivity main, long userId) {
		ChattingActivity chat = next(ProfileTest.profile(main, userId).findViewById(R.id.bottom_sms_layout));
		// The wait's result is not asserted: the chat is returned after 5 s even if the intimacy
		// text never fills.
		waitFor(() -> !text(chat, R.id.intimacy_text).isEmpty(), 5000); // the profile the screen asks for
		return chat;
	}

	/** types the text and taps send */
	static void type(ChattingActivity chat, String text) {
		((TextView) chat.findViewById(R.id.input_content)).setText(text);
		chat.findViewById(R.id.send_icon).performClick();
	}

	static ListView bubbleList(ChattingActivity chat) {
		return chat.findViewById(R.id.message_chat_listview);
	}

	static ChatingListAdapter bubbles(ChattingActivity chat) {
		// A ListView with header views wraps its adapter in HeaderViewListAdapter. Unwrapping
		// yields the app's ChatingListAdapter either way, so tests can read its items and list
		// data.
		ListAdapter adapter = bubbleList(chat).getAdapter();
		return (ChatingListAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
	}

	static String bubble(ChattingActivity chat, int position, int id) {
		// Builds a fresh row for the position, so the text is what the adapter would show now, not
		// what is on screen.
		return ((TextView) bubbles(chat).getView(position, null, bubbleList(chat)).findViewById(id)).getText().toString();
	}

	static String row(ListView rows, int position, int id) {
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
	}

	/** taps the item of the row's swipe menu (the row's second child holds the menu) */
	static void swipeMenu(ListView rows, int position, int item) {
		ViewGroup row = (ViewGroup) rows.getAdapter().getView(position, null, rows);
		((ViewGroup) row.getChildAt(1)).getChildAt(item).performClick();
	}

	static String dialogText(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dialog_message_text)).getText().toString();
	}

	/** opens the + panel and taps the type: 0 礼物, 1 电话, 2 图片, 3 无痕照 */
	static void pickType(ChattingActivity chat, int position) {
		// performItemClick gets no view, and the position doubles as the id.
		chat.findViewById(R.id.add_icon).performClick();
		((AdapterView<?>) chat.findViewById(R.id.show_select_type)).performItemClick(null, position, position);
	}

	/** sends a photo of this type picked from the phone's gallery */
	static void photo(ChattingActivity chat, int type) {
		// The count is taken first, so the closing wait can tell when the new bubble has arrived.
		int count = bubbles(chat).getCount();
		pickType(chat, type);
		ProfileTest.pick(ShadowDialog.getLatestDialog(), "本地图片");
		Intent pick;
		// Skips any earlier for-result requests until the ACTION_PICK one, which is the request
		// answered below.
		while (!Intent.ACTION_PICK.equals((pick = shadowOf(chat).getNextStartedActivityForResult().intent).getAction())) {
		}
		// A 40 by 30 bitmap saved as gallery.jpg is the file the picked photo resolves to.
		FileManager.saveMyBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "gallery.jpg", FileManager.FileType.Image);
		String path = FileManager.getInitModelFullDir(FileManager.FileType.Image, "gallery.jpg");
		// Any query on the media authority returns one row whose DATA column is that path, so the
		// app's lookup of the returned URI yields the file.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() { // the gallery: the picked photo's file
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
				MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				cursor.addRow(new Object[] { path });
				return cursor;
			}

			public boolean onCreate() {
				return true;
			}

			public String getType(Uri uri) {
				return "image/jpeg";
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		// The result carries a media URI ending in 1; the provider above ignores the URI and
		// answers the same path for any query.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		assertTrue(waitFor(() -> bubbles(chat).getCount() == count + 1, 5000));
	}

	/**
	 * Returns the first message of the type. Failing the test when there is none keeps the callers
	 * from reading fields off null.
	 */
	static MessageBody byType(List<MessageBody> messages, int commType) {
		for (MessageBody m : messages) {
			if (m.commType == commType) {
				return m;
			}
		}
		throw new AssertionError("no message of type " + commType);
	}

	/** holds the finger on the view for ms */
	static void press(View view, long ms) {
		// Both events share the down time t, and the up event is stamped t + ms, so the view sees
		// a hold of exactly ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// waitFor with a condition that never holds idles the looper for ms of real time, so the
		// recording runs meanwhile.
		waitFor(() -> false, ms);
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 10, 10, 0));
		// A further 300 ms lets the app finish the recording and its send before the caller
		// checks.
		waitFor(() -> false, 300);
	}

	/** the gifts' value in intimacy points (10 coins each), given by the user's phone */
	static void gifts(long from, long to, int intimacy) {
		// Gift 1 is sent in a count equal to the points wanted, so gifts(other, me, 5) adds 5 to
		// the pair's intimacy.
		phone("User.Present", "ownerid", from, "userID", to, "giftID", 1, "giftCount", intimacy);
	}

	/** the user's phone uploads a chat file (type 0 voice, 1 photo) as the app's chat does; returns its URL */
	static String upload(long userId, int type) {
		// The timestamp and nonce go both into the form fields and into the signature, so the same
		// two values must be used for each.
		int timestamp = (int) System.currentTimeMillis(), nonce = 13;
		java.util.Map<String, String> params = new java.util.HashMap<>();
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("service", "User.Upload");
		params.put("id", String.valueOf(userId));
		params.put("type", String.valueOf(type));
		// The signature comes from the app's own AccountApi method over the same timestamp, nonce,
		// id and type, so the request matches what the app's chat sends.
		params.put("signature", AccountApi.getInstance().sendMessageUploadFileSignature(timestamp, nonce, String.valueOf(userId), String.valueOf(type)));
		String answer = com.gartavan.aiyou.net.FileUpload.formFileUpload(com.prirabex.voicegames.webapi.ProcolApi.getInstance().getHttpUrl(),
				params, ProfileTest.file(type == 0 ? "voice.g729" : "chat.jpg"));
		JsonObject o = new JsonParser().parse(answer).getAsJsonObject();
		// ret must be the string 200, and data is the stored file's URL; on failure the raw answer
		// becomes the assertion message.
		assertEquals(answer, "200", o.get("ret").getAsString());
		return o.get("data").getAsString();
	}

	/** the first gift's icon, as the app downloaded it with the initialise list */
	static String giftIcon() {
		return com.gartavan.aiyou.ui.utils.InitializeUtils.getInstance().getGiftList().get(0).image;
	}

	/** the text of the banner MessageInWindow shows over the screen, or null */
	static TextView bannerText() {
		for (View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
				RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			// The first window view holding msg_body_text is taken as the banner.
			TextView t = v.findViewById(R.id.msg_body_text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** opens the title bar's more menu and taps the item */
	static void menu(ChattingActivity chat, String item) {
		ProfileTest.menu(chat.findViewById(R.id.title_more_image), item);
	}

	/** the other user's phone, logged in to the IM server: sends messages and reads those he gets */
	static class Peer implements AutoCloseable {
		final Socket socket;
		final PrintWriter out;
		/**
		 * Holds only talkrecvmsg events, in arrival order; the reader thread adds to it and next()
		 * removes from it, both under its lock.
		 */
		final List<JsonObject> received = new ArrayList<>();
		/**
		 * Message ids start from the current time in ms and are incremented before each send, so
		 * no two sends from one Peer repeat an id.
		 */
		long seq = System.currentTimeMillis();

		Peer(long id, String password) throws IOException {
			socket = new Socket("127.0.0.1", 18090);
			out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			// The password is sent as given, with an empty openid. The first answer line must
			// contain loginok, or the constructor fails the test.
			out.println("{\"op\":\"login\",\"uid\":\"" + id + "\",\"pwd\":\"" + password + "\",\"openid\":\"\"}");
			assertTrue(in.readLine().contains("loginok"));
			// The reader runs as a daemon until readLine returns null or the closed socket raises
			// the IOException that ends it quietly.
			Thread reader = new Thread(() -> {
				try {
					String line;
					while ((line = in.readLine()) != null) {
						JsonObject o = new JsonParser().parse(line).getAsJsonObject();
						synchronized (received) {
							if ("talkrecvmsg".equals(o.get("ev").getAsString())) {
								received.add(o);
							}
						}
					}
				} catch (IOException e) {
				}
			});
			reader.setDaemon(true);
			reader.start();
		}

		void send(long to, String type, String content) {
			JsonObject o = new JsonObject();
			o.addProperty("op", "msg");
			o.addProperty("to", String.valueOf(to));
			o.addProperty("id", ++seq);
			o.addProperty("type", type);
			// The content is its UTF-8 bytes in Base64 without line breaks, so each message stays
			// one JSON line.
			o.addProperty("content", Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
			out.println(o);
		}

		/** the next message he gets (waits up to 10 s, the app running meanwhile): its type and decoded content */
		List<String> next() {
			// waitFor idles the main looper, so the app keeps sending while the peer waits.
			assertTrue("no message", waitFor(() -> {
				synchronized (received) {
					return !received.isEmpty();
				}
			}, 10000));
			JsonObject o;
			synchronized (received) {
				o = received.remove(0);
			}
			List<String> msg = new ArrayList<>();
			// Incoming events use the capitalised keys MsgType and Content, unlike the lower-case
			// fields sent; the content is decoded from Base64 back to UTF-8 text.
			msg.add(o.get("MsgType").getAsString());
			msg.add(new String(Base64.decode(o.get("Content").getAsString(), Base64.DEFAULT), StandardCharsets.UTF_8));
			return msg;
		}

		public void close() throws IOException {
			// Closing the socket also stops the reader thread, through end of stream or its
			// IOException.
			socket.close();
		}
	}
}

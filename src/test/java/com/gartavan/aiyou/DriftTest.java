/*
 * Drives the drift-bottle screens and the charm rankings end to end under Robolectric: each test
 * creates accounts, plants bottles or gifts through HTTP helper calls, logs in through the app,
 * then clicks through the activities and checks the intents they start and the views they show.
 * Audio written to any AudioTrack is collected into played through the speaker listener. A second
 * user's IM connection is simulated over a raw socket in peer and peerIn, which peerLogin must
 * open before peerAwait can read from it. quiet runs after each test to close that socket and
 * detach the speaker listener and microphone source.
 */
package com.gartavan.aiyou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavan.aiyou.db.DB_DriftMessage;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.net.FileUpload;
import com.gartavan.aiyou.ui.MainActivity;
import com.gartavan.aiyou.ui.activity.RankListActivity;
import com.gartavan.aiyou.ui.activity.chat.ChattingActivity;
import com.gartavan.aiyou.ui.activity.details.LookPersonalHomePageActivity;
import com.gartavan.aiyou.ui.activity.home.DriftActivity;
import com.gartavan.aiyou.ui.activity.home.MyDriftActivity;
import com.gartavan.aiyou.ui.activity.home.PlaySignDialogActivity;
import com.gartavan.aiyou.ui.activity.home.RecordSoundDialogActivity;
import com.gartavan.aiyou.ui.activity.setting.UserAuthActivity;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;
import com.prirabex.voicegames.webapi.ProcolApi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drift bottles and rankings (jobs J25–J29), from the launcher against the stub servers: the bottles
 * come from other users' phones, thrown at the API server, which drifts them over IM to someone online.
 */
public class DriftTest extends AppHost {

	/**
	 * Null unless peerLogin ran in this test; quiet closes it.
	 */
	private Socket peer;
	/**
	 * Reads the peer socket line by line, one JSON object per line, and is set only by peerLogin.
	 */
	private BufferedReader peerIn;
	/**
	 * One PCM buffer per AudioTrack write; tests wait until its size equals FRAMES.
	 */
	private final List<byte[]> played = new ArrayList<>();
	/**
	 * Kept in a field so quiet can remove the same instance; tests add it only after the drift
	 * screen is open.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, pcm, format) -> played.add(pcm);

	@After
	public void quiet() throws Exception {
		if (peer != null) {
			peer.close();
		}
		// Detaching the listener and the recorder source keeps one test's speaker and microphone
		// from reaching the next.
		ShadowAudioTrack.removeAudioDataListener(speaker);
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void j25_pickUpABottleHearItReplyAndThrowItBack() {
		long other = newAccount("13800002501", "pass2501");
		newAccount("13800002502", "pass2502");
		throwBottle(other, 3);
		DriftActivity drift = drift(open(logIn("13800002502", "pass2502")));
		ShadowAudioTrack.addAudioDataListener(speaker);

		// With a 5 s period, a quarter turn falls at 1250 ms.
		Animation turn = drift.findViewById(R.id.bottom_01).getAnimation(); // the bottles in the sea turn, once in 5 s
		Transformation quarter = new Transformation();
		// Sizing the animation at 40 by 40 puts its centre at (20, 20), the pivot the next
		// assertion expects.
		turn.initialize(40, 40, 0, 0);
		turn.setStartTime(0);
		turn.getTransformation(1250, quarter); // a quarter turn about the centre
		float[] point = {40, 20};
		// A 90° clockwise turn about (20, 20) moves the right-edge midpoint (40, 20) to the
		// bottom-edge midpoint (20, 40).
		quarter.getMatrix().mapPoints(point);
		assertArrayEquals(new float[] {20, 40}, point, 0.01f);

		drift.findViewById(R.id.throw_image).performClick(); // 捡一个: the search, then the bottle floats up
		Intent bottle = started();
		// Type 1 marks a picked-up bottle; j27 expects 3 for one opened from the sea and j28
		// expects 2 for one opened from my bottles.
		assertEquals(1, bottle.getIntExtra("show_dialog_type", 0));
		PlaySignDialogActivity dialog = open(bottle);
		assertEquals("用户2501", text(dialog, R.id.user_nickname));
		assertEquals("时长：3秒", text(dialog, R.id.user_length));
		// Waits up to 5 s for one written buffer per frame of the file throwBottle uploaded.
		assertTrue(waitFor(() -> played.size() == FRAMES, 5000)); // downloaded and played
		dialog.findViewById(R.id.button_two).performClick(); // 回复
		Intent chat = started();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(other, chat.getLongExtra("user_id", 0));

		PlaySignDialogActivity again = open(bottle); // kept: it opens again from the phone
		again.findViewById(R.id.button_one).performClick(); // 扔回海里
		// Robolectric does not route results back by itself, so the dialog's result is passed to
		// the drift screen by hand, which then shows the throw-back image.
		shadowOf(drift).receiveResult(bottle, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		assertEquals(View.VISIBLE, drift.findViewById(R.id.chuck_bottle_imageView).getVisibility());
	}

	@Test
	public void j25_anEmptySeaGivesNoBottle() {
		newAccount("13800002511", "pass2511");
		DriftActivity drift = drift(open(logIn("13800002511", "pass2511")));
		View floating = drift.findViewById(R.id.get_defit_image);
		drift.findViewById(R.id.throw_image).performClick();
		assertTrue(waitFor(() -> floating.getVisibility() == View.VISIBLE, 8000)); // the server has none: it floats up empty
		assertTrue(waitFor(() -> floating.getVisibility() == View.GONE, 5000));
		// Drains every queued activity start, so any bottle dialog started would fail here.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			assertNull(next.getComponent()); // no bottle opens (only the system's permission requests went out)
		}
		// Nothing was stored as a bottle of mine.
		assertEquals(0, DB_DriftMessage.queryDriftMessageList().size());
	}

	@Test
	public void j26_recordAndThrowABottleThatDriftsToSomeoneOnline() throws Exception {
		long me = newAccount("13800002601", "pass2601");
		long other = newAccount("13800002602", "pass2602");
		// Verification comes first; j26_anUnverifiedUserIsSentToVerification shows that an
		// unverified user gets an auth dialog instead.
		verify(me);
		// The peer logs in before the throw, so an online user exists when the bottle is sent.
		peerLogin(other, "pass2602");
		DriftActivity drift = drift(open(logIn("13800002601", "pass2601")));
		drift.findViewById(R.id.fish_image).performClick(); // 扔一个; the first time says what a bottle is
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button).performClick(); // 知道了
		Intent recording = started();
		RecordSoundDialogActivity record = open(recording);
		// With the permission granted, the warning asserted next is reached by recording with
		// Microphone(false).
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

		ShadowAudioRecord.setSource(new Microphone(false)); // first the microphone hears nothing
		record.findViewById(R.id.button_one).performClick(); // 点击录音
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
				&& text(ShadowDialog.getLatestDialog(), R.id.dialog_message_text).startsWith("录音权限已被禁用"), 8000));
		assertEquals("重新录制", text(record, R.id.button_one)); // cancelled at once: nothing was kept
		ShadowAudioRecord.setSource(new Microphone(true)); // then he speaks
		record.findViewById(R.id.button_one).performClick(); // 重新录制
		assertEquals("停止录音", text(record, R.id.button_one));
		// Voice reads take 20 ms each, so the counter reaches 2 after about two seconds of reads.
		assertTrue(waitFor(() -> "2".equals(text(record, R.id.show_recode_time)), 8000));
		record.findViewById(R.id.button_one).performClick();
		assertEquals("点击试听", text(record, R.id.record_show_tips));
		record.findViewById(R.id.button_two).performClick(); // 完成
		// The result is only read once the dialog is finishing.
		assertTrue(waitFor(record::isFinishing, 8000));
		shadowOf(drift).receiveResult(recording, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
		assertEquals(View.VISIBLE, drift.findViewById(R.id.chuck_bottle_imageView).getVisibility());

		// Skips every peer event until the first talkrecvmsg.
		JsonObject msg = peerAwait("talkrecvmsg"); // it drifts to the other user, who is online
		assertEquals(String.valueOf(me), msg.get("BuddyName").getAsString());
		assertEquals("audio", msg.get("MsgType").getAsString());
		assertEquals(1, msg.get("IsDrift").getAsInt());
		String content = new String(Base64.decode(msg.get("Content").getAsString(), Base64.DEFAULT), StandardCharsets.UTF_8);
		assertTrue(content, content.matches("\\d+_http://127\\.0\\.0\\.1:18080/files/[^_]+"));
	}

	@Test
	public void j26_anUnverifiedUserIsSentToVerification() {
		newAccount("13800002611", "pass2611");
		DriftActivity drift = drift(open(logIn("13800002611", "pass2611")));
		drift.findViewById(R.id.fish_image).performClick();
		Dialog auth = ShadowDialog.getLatestDialog();
		assertEquals(drift.getString(R.string.auth_tip_content), text(auth, R.id.dialog_message_text));
		auth.findViewById(R.id.dialog_right_button).performClick(); // 去认证
		assertEquals(UserAuthActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void j27_aBottleDriftsInOverImAndIsOpenedFromTheSea() {
		long other = newAccount("13800002701", "pass2701");
		newAccount("13800002702", "pass2702");
		MainActivity main = open(logIn("13800002702", "pass2702"));
		// Waits for ImSession to report status 2 before the bottle is thrown, so the IM push
		// reaches this session.
		assertTrue(waitFor(() -> ImSession.GetInstance().GetLoginStatus() == 2, 8000));
		DriftActivity drift = drift(main);
		// The sea starts empty.
		assertEquals(View.GONE, drift.findViewById(R.id.random_drift_layout).getVisibility());

		throwBottle(other, 4); // thrown from his phone while I am online
		View first = drift.findViewById(R.id.bottom_01);
		// One bottle fills only the first slot, as the next line checks.
		assertTrue(waitFor(() -> first.getVisibility() == View.VISIBLE, 8000));
		assertEquals(View.GONE, drift.findViewById(R.id.bottom_02).getVisibility());
		ShadowAudioTrack.addAudioDataListener(speaker);
		first.performClick();
		Intent bottle = started();
		assertEquals(3, bottle.getIntExtra("show_dialog_type", 0));
		PlaySignDialogActivity dialog = open(bottle);
		assertEquals("用户2701", text(dialog, R.id.user_nickname));
		assertEquals("时长：4秒", text(dialog, R.id.user_length));
		assertTrue(waitFor(() -> played.size() == FRAMES, 5000));
		assertEquals(View.GONE, drift.findViewById(R.id.random_drift_layout).getVisibility()); // out of the sea
		// The stored row's id is the sender's account.
		assertEquals(other, DB_DriftMessage.queryDriftMessageList().get(0).id); // into my bottles
	}

	@Test
	public void j28_myBottlesOpenDeleteOneAndClearAll() {
		long first = newAccount("13800002801", "pass2801");
		long second = newAccount("13800002802", "pass2802");
		newAccount("13800002803", "pass2803");
		throwBottle(first, 2);
		throwBottle(second, 3);
		DriftActivity drift = drift(open(logIn("13800002803", "pass2803")));
		// Each pick is followed by started() only to take its dialog intent off the queue; the
		// dialog is never opened.
		drift.findViewById(R.id.throw_image).performClick();
		started();
		drift.findViewById(R.id.throw_image).performClick();
		started();

		MyDriftActivity mine = next(drift.findViewById(R.id.my_image));
		ListView list = mine.findViewById(R.id.chat_list);
		assertEquals(2, list.getAdapter().getCount());
		// Position 0 is opened; position 1 is the one later deleted.
		list.performItemClick(null, 0, 0);
		Intent open = started();
		assertEquals(2, open.getIntExtra("show_dialog_type", 0));
		PlaySignDialogActivity dialog = open(open);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_three).getVisibility()); // only 回复
		assertEquals(View.GONE, dialog.findViewById(R.id.show_call_button).getVisibility());

		// Calls the long-click listener directly with a null view, which the handler has to
		// tolerate.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button).performClick(); // 确定删除这条消息吗？
		// Deleting drops both the adapter and the database to one entry.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, DB_DriftMessage.queryDriftMessageList().size());

		mine.findViewById(R.id.custom_titlebar_right_text).performClick(); // 清空
		Dialog clear = ShadowDialog.getLatestDialog();
		assertEquals(mine.getString(R.string.delete_chat_message_all), text(clear, R.id.dialog_message_text));
		clear.findViewById(R.id.dialog_right_button).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.list_empty).getVisibility());
		assertEquals("当前没有漂流瓶消息", text(mine, R.id.error_text));
	}

	@Test
	public void j29_menByCharmOnBothRankingPagesARowOpensTheProfile() {
		long fan = newAccount("13800002901", "pass2901");
		long[] men = new long[4];
		// Gift counts come from 4 - i: men[0] gets 4 roses and men[3] gets 1, so charm order is
		// 用户2910 to 用户2913.
		for (int i = 0; i < 4; i++) { // roses from the fan: 4, 3, 2 and 1 (his 100 coins)
			men[i] = newAccount("1380000291" + i, "pass291" + i);
			ProfileTest.phone("User.Present", "ownerid", fan, "userID", men[i], "giftID", 1, "giftCount", 4 - i);
		}
		MainActivity main = open(logIn("13800002901", "pass2901"));
		RankListActivity rank = (RankListActivity) ProfileTest.tab(main, R.id.tab_discover_layout);
		RecyclerView list = null;
		for (Fragment page : rank.listFragmentsa) { // 新人榜 and 总榜
			// The strip's first child holds the tab views; index 1 is the second tab.
			ViewGroup tabs = (ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.pager_sliding_strip)).getChildAt(0);
			assertEquals("男神榜", ((TextView) tabs.getChildAt(1)).getText().toString());
			tabs.getChildAt(1).performClick();
			ViewPager lists = page.getView().findViewById(R.id.all_rank_pager);
			assertEquals(1, lists.getCurrentItem());
			// Polls until the shown page has a header and at least one named row.
			assertTrue(waitFor(() -> ranked(lists) != null, 5000));
			list = ranked(lists);
			View top = list.getChildAt(0); // the first three, then the rows
			// Row 0 is the header with the top three; the fourth man is the first plain row.
			assertEquals("用户2910 用户2911 用户2912", text(top, R.id.one_user_nick) + " " + text(top, R.id.two_user_nick) + " "
					+ text(top, R.id.three_user_nick));
			assertEquals("用户2913", text(list.getChildAt(1), R.id.tv_community_user_name));
		}
		// list holds the last page's list from the loop; its row 1 is men[3].
		list.getChildAt(1).performClick();
		Intent profile = started();
		assertEquals(LookPersonalHomePageActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(men[3], profile.getLongExtra("personal_user_id", 0));
	}

	@Test
	public void j29_womenByCharmWithTwoRankedShowBothOnTop() {
		long fan = newAccount("13800002921", "pass2921");
		// i + 2 gives phones ending 2922 and 2923, with 2 and 1 roses.
		for (int i = 0; i < 2; i++) { // roses from the fan: 2 and 1
			long woman = newAccount("1380000292" + (i + 2), "pass292" + (i + 2), 1);
			ProfileTest.phone("User.Present", "ownerid", fan, "userID", woman, "giftID", 1, "giftCount", 2 - i);
		}
		MainActivity main = open(logIn("13800002921", "pass2921"));
		RankListActivity rank = (RankListActivity) ProfileTest.tab(main, R.id.tab_discover_layout);
		ViewPager lists = rank.listFragmentsa.get(0).getView().findViewById(R.id.all_rank_pager); // 女神榜 shown first
		// Reads pager child 0 directly instead of calling ranked.
		assertTrue(waitFor(() -> {
			RecyclerView list = lists.getChildAt(0).findViewById(R.id.lv_community_list);
			View top = list.getChildCount() > 0 ? list.getChildAt(0) : null;
			// one_user_nick exists only once the header is laid out; both top names are joined and
			// compared.
			return top != null && top.findViewById(R.id.one_user_nick) != null
					&& "用户2922 用户2923".equals(text(top, R.id.one_user_nick) + " " + text(top, R.id.two_user_nick));
		}, 5000));
	}

	/** the list of the sub-tabs' pager's shown page if it ranks someone (its header and rows laid out), or null */
	static RecyclerView ranked(ViewPager lists) {
		// Pager children are not in item order, so the shown page is found by position: it starts
		// at currentItem × width, e.g. item 1 of a 480-pixel pager sits at left 480.
		for (int i = 0; i < lists.getChildCount(); i++) {
			RecyclerView list = lists.getChildAt(i).findViewById(R.id.lv_community_list);
			if (lists.getChildAt(i).getLeft() == lists.getCurrentItem() * lists.getWidth() // not 女神榜 or 恩爱榜 beside it, filled by earlier tests
					&& list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.tv_community_user_name) != null) {
				return list;
			}
		}
		return null;
	}

	/** ten 20 ms voice frames of a bottle */
	static final int FRAMES = 10;

	/** the drift screen, from the 首页 tab's drift icon */
	static DriftActivity drift(MainActivity main) {
		// Opens the current tab's content intent as an activity, then clicks its drift icon
		// through next.
		Activity home = open(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
		return next(home.findViewById(R.id.my_drift_icon));
	}

	/** the user's phone records a bottle of the given seconds and throws it (signed as the app signs it) */
	static void throwBottle(long userId, int seconds) {
		try {
			// Ten frames of 38 bytes each give 380 bytes.
			byte[] voice = new byte[38 * FRAMES];
			for (int i = 0; i < voice.length; i++) {
				// Each frame is filled with its own value: bytes 0–37 are 1, bytes 38–75 are 2,
				// and so on up to 10, so every frame differs from its neighbours.
				voice[i] = (byte) (i / 38 + 1);
			}
			File file = new File(FileManager.getInitModelFullDir(FileManager.FileType.Audio, "bottle.ilbc"));
			Files.write(file.toPath(), voice);
			// The signature comes from the app's own AccountApi with the fixed TIMESTAMP and NONCE
			// and the id and length, the same values signed puts into the form.
			String answer = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(),
					signed("User.sendDrift", AccountApi.getInstance().uploadUserSingSignature(TIMESTAMP, NONCE, String.valueOf(userId),
							String.valueOf(seconds)), "id", userId, "length", seconds), Map.of("file", file.getPath()));
			// The whole reply is the failure message, so a failed upload shows the server's
			// answer.
			assertTrue(answer, answer.contains("\"ret\":\"200\""));
		} catch (java.io.IOException e) {
			// Wrapping the IOException lets the static helper fail the calling test without
			// declaring throws.
			throw new AssertionError(e);
		}
	}

	/** the user verified himself on his phone (a photo sent with 申请认证), which the server granted */
	static void verify(long userId) {
		// A blank 32 by 32 bitmap is saved as auth.jpg in the image directory, and the upload
		// reads it back by the same name.
		FileManager.saveMyBitmap(android.graphics.Bitmap.createBitmap(32, 32, android.graphics.Bitmap.Config.ARGB_8888), "auth.jpg",
				FileManager.FileType.Image);
		String answer = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(),
				signed("User.Auth", AccountApi.getInstance().authHeadUploadSignature(TIMESTAMP, NONCE, String.valueOf(userId)), "id", userId),
				Map.of("file", FileManager.getInitModelFullDir(FileManager.FileType.Image, "auth.jpg")));
		assertTrue(answer, answer.contains("\"ret\":\"200\""));
		// After the upload succeeds, the account is approved through api; j26 needs this before it
		// throws.
		api.approve(userId);
	}

	/**
	 * Fixed values keep signatures reproducible; each signature call and signed must use the same
	 * pair.
	 */
	static final int TIMESTAMP = 1700000000, NONCE = 25;

	/**
	 * params are name/value pairs; an odd count fails with ArrayIndexOutOfBoundsException, and a
	 * name that matches a fixed key replaces it. E.g. signed("User.Auth", sig, "id", 7) gives
	 * service, timestamp "1700000000", nonce "25", signature and id "7".
	 */
	static Map<String, String> signed(String service, String signature, Object... params) {
		Map<String, String> m = new HashMap<>();
		m.put("service", service);
		m.put("timestamp", String.valueOf(TIMESTAMP));
		m.put("nonce", String.valueOf(NONCE));
		m.put("signature", signature);
		for (int i = 0; i < params.length; i += 2) {
			m.put((String) params[i], String.valueOf(params[i + 1]));
		}
		return m;
	}

	/** the other user is online on his phone */
	private void peerLogin(long id, String password) throws Exception {
		// The IM server is expected on local port 18090.
		peer = new Socket("127.0.0.1", 18090);
		// A 10 s read timeout makes peerAwait throw SocketTimeoutException instead of hanging when
		// an event never comes.
		peer.setSoTimeout(10000);
		// One newline-terminated JSON login line, the framing peerAwait also reads.
		peer.getOutputStream().write(("{\"op\":\"login\",\"uid\":\"" + id + "\",\"pwd\":\"" + password + "\",\"openid\":\"\"}\n")
				.getBytes(StandardCharsets.UTF_8));
		peerIn = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
		// Returns only after the server confirms the login.
		peerAwait("imloginok");
	}

	/**
	 * Blocks reading lines and discards every event whose ev differs; it needs peerIn, so
	 * peerLogin must run first.
	 */
	private JsonObject peerAwait(String ev) throws Exception {
		while (true) {
			JsonObject o = new JsonParser().parse(peerIn.readLine()).getAsJsonObject();
			if (ev.equals(o.get("ev").getAsString())) {
				return o;
			}
		}
	}

	/** the phone's microphone: 20 ms of a voice per frame read, in real time, or silence (read faster) */
	static class Microphone implements ShadowAudioRecord.AudioRecordSource {
		final boolean voice;

		Microphone(boolean voice) {
			this.voice = voice;
		}

		@Override
		public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
			try {
				// Voice reads pace at 20 ms each; silence returns after 1 ms, so the silent case
				// is read faster.
				Thread.sleep(voice ? 20 : 1);
			} catch (InterruptedException e) {
				// An interrupt yields a zero-length read.
				return 0;
			}
			for (int i = 0; i < size; i++) {
				// Voice bytes repeat 1, 9, 17 … 121 every 16 bytes and are never zero; silence
				// fills zeros.
				data[offset + i] = (byte) (voice ? (i % 16) * 8 + 1 : 0);
			}
			// Every read reports the full requested size.
			return size;
		}
	}
}

package com.gartavan.aiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.ui.MainActivity;
import com.gartavan.aiyou.ui.activity.HomeOldActivity;
import com.gartavan.aiyou.ui.activity.call.Calling_In_Activity;
import com.gartavan.aiyou.ui.activity.call.Calling_Out_Activity;
import com.gartavan.aiyou.ui.activity.call.MatchingActivity;
import com.gartavan.aiyou.ui.activity.call.SpeakingActivity;
import com.gartavan.aiyou.ui.activity.call.TakesTwoActivity;
import com.gartavan.aiyou.ui.activity.home.CommentDialogActivity;
import com.gartavan.aiyou.ui.activity.setting.MyWalletActivity;
import com.gartavan.aiyou.ui.dialog.CustomizeDialogs;
import com.gartavan.aiyou.ui.view.DiffuseView;
import com.gartavan.aiyou.ui.view.ScrollTextViewLayout;
import com.gartavan.aiyou.ui.view.glowpadview.GlowPadView;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Random match and calls (jobs J18–J24), from the launcher against the stub servers: the app is
 * one user, the other is a scripted IM client of the same protocol (the phone of someone else).
 */
public class CallsTest extends AppHost {

	private Socket peer;
	private BufferedReader peerIn;

	@After
	public void hangUpPeer() throws Exception {
		if (peer != null) {
			peer.close();
		}
		// the call screens' "running" flags, which their onDestroy clears (Robolectric only marks them finishing)
		set(SpeakingActivity.class, "speaking", false);
		set(Calling_In_Activity.class, "activityRun", false);
		set(Calling_Out_Activity.class, "activityRun", false);
		set(MatchingActivity.class, "activityRun", false);
	}

	/** the other user logs in to the IM server from his phone */
	private Socket peerLogin(long id, String password) throws Exception {
		Socket s = new Socket("127.0.0.1", 18090);
		s.setSoTimeout(8000);
		send(s, "{\"op\":\"login\",\"uid\":\"" + id + "\",\"pwd\":\"" + password + "\",\"openid\":\"\"}");
		if (peer == null) {
			peer = s;
			peerIn = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			peerAwait("imloginok");
		}
		return s;
	}

	private static void send(Socket s, String json) throws Exception {
		s.getOutputStream().write((json + "\n").getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject peerAwait(String ev) throws Exception {
		while (true) {
			JsonObject o = new JsonParser().parse(peerIn.readLine()).getAsJsonObject();
			if (ev.equals(o.get("ev").getAsString())) {
				return o;
			}
		}
	}

	private MainActivity logInAndWaitForIm(String mobile, String password) {
		MainActivity main = open(logIn(mobile, password));
		assertTrue(waitFor(() -> ImSession.GetInstance().GetLoginStatus() == 2, 8000));
		return main;
	}

	/** slides the glow pad's handle onto the target at index (0 right: 接听, 2 left: 挂断) */
	private static void slideTo(GlowPadView pad, int target) {
		Drawable d = pad.getResources().getDrawable(R.drawable.ic_item_answer);
		float half = Math.max(28 * pad.getResources().getDisplayMetrics().density,
				Math.max(d.getIntrinsicWidth(), d.getIntrinsicHeight()) / 2f);
		float cx = pad.getWidth() / 2f, cy = pad.getHeight() / 2f;
		float x = cx + (target == 0 ? 1 : -1) * (Math.min(pad.getWidth(), pad.getHeight()) / 2f - half);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x, cy, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, cy, 0));
	}

	/** the emulated phone is on 2G; the user turns Wi-Fi on */
	private static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * the matching screen the centre button opened, only resumed, with Robolectric's frames paced by the main looper's
	 * clock: its endless head animation would otherwise keep the frame loop from idling
	 */
	private static MatchingActivity matching() {
		ShadowChoreographer.setPaused(true);
		Intent intent = started();
		assertEquals(MatchingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MatchingActivity.class, intent).create().start().resume().get();
	}

	/** the circles a view draws now */
	private static int circles(View view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return shadowOf(canvas).getCirclePaintHistoryCount();
	}

	/** the incoming-call overlay window the service shows, or null */
	private static View overlay() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE);
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v.findViewById(R.id.call_in_layout) != null) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void j18_randomMatchShowsThePeerAndOpensTheChat() throws Exception {
		newAccount("13800001801", "pass1801");
		long girl = newAccount("13800001802", "pass1802", 1); // a woman, with an avatar
		MainActivity main = logInAndWaitForIm("13800001801", "pass1801");
		main.findViewById(R.id.center_btn).performClick(); // the emulated phone is on 2G
		assertEquals(main.getString(R.string.net_disconnect_2g), ShadowToast.getTextOfLatestToast());
		onWifi();
		main.findViewById(R.id.center_btn).performClick(); // on Wi-Fi a man with his 100 sign-up gold may match
		MatchingActivity matching = matching();
		ScrollTextViewLayout lines = matching.findViewById(R.id.mutil_text_layout); // the lines shown while searching
		assertEquals("女孩", ((TextView) lines.getChildAt(0)).getText().toString());
		View head = matching.findViewById(R.id.user_head); // a woman's avatar turns over while it searches
		assertTrue(waitFor(() -> head.getAnimation() != null && head.getAnimation().hasEnded(), 10000));

		peerLogin(girl, "pass1802");
		send(peer, "{\"op\":\"regist\",\"nat\":\"\",\"want\":0}");
		peerAwait("talkrandomfriend");
		assertTrue(waitFor(() -> "用户1802".equals(text(matching, R.id.match_user)), 8000));
		assertEquals(View.VISIBLE, matching.findViewById(R.id.switch_icon).getVisibility());
		assertEquals(View.GONE, lines.getVisibility());

		matching.findViewById(R.id.center_layout).performClick(); // now 发消息
		assertEquals(girl, started().getLongExtra("user_id", 0));
	}

	@Test
	public void j18_aManNeeds50GoldToMatch() throws Exception {
		long me = newAccount("13800001811", "pass1811");
		api.grantGold(me, -60, "扣除"); // 40 of his 100 sign-up gold left
		MainActivity main = open(logIn("13800001811", "pass1811"));
		onWifi();
		main.findViewById(R.id.center_btn).performClick();
		assertEquals("金币不足50,不能随机匹配在线女生",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_text)).getText().toString());

		api.grantGold(me, 10, "补发");
		open(new Intent(main, MyWalletActivity.class)); // his wallet shows the server's 50
		assertTrue(waitFor(() -> LoginUserSession.getInstance().getGoldCoinCount() == 50, 8000));
		main.findViewById(R.id.center_btn).performClick();
		matching();
	}

	@Test
	public void j18_j22_theMatchedPeerCallsAndHangsUp() throws Exception {
		long me = newAccount("13800001821", "pass1821");
		long girl = newAccount("13800001822", "pass1822", 1);
		MainActivity main = logInAndWaitForIm("13800001821", "pass1821");
		onWifi();
		main.findViewById(R.id.center_btn).performClick();
		matching();
		peerLogin(girl, "pass1822");
		send(peer, "{\"op\":\"regist\",\"nat\":\"\",\"want\":0}");
		peerAwait("talkrandomfriend");

		send(peer, "{\"op\":\"call\",\"to\":\"" + me + "\",\"scene\":0,\"nat\":\"\"}"); // she calls him
		SpeakingActivity speaking = open(started());
		assertEquals(1, speaking.speakType);
		peerAwait("rtp"); // his "UserReceived" opened the voice channel on both sides
		send(peer, "{\"op\":\"hangup\",\"talk\":0}");
		assertTrue(waitFor(speaking::isFinishing, 8000));
		assertEquals(CommentDialogActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void j19_j20_j22_j24_callFromTheRandomListAnsweredAndEndedByThePeer() throws Exception {
		newAccount("13800001901", "pass1901");
		long callee = newAccount("13800001902", "pass1902");
		long other = newAccount("13800001903", "pass1903");
		MainActivity main = logInAndWaitForIm("13800001901", "pass1901");
		// the 首页 tab (Robolectric runs no activity inside the TabHost: open the tab's intent)
		HomeOldActivity home = open(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
		peerLogin(callee, "pass1902");
		Socket third = peerLogin(other, "pass1903");

		TakesTwoActivity takesTwo = next(home.findViewById(R.id.my_call_icon));
		DiffuseView rings = takesTwo.findViewById(R.id.diffuseView);
		assertTrue(circles(rings) > 0); // rings spread while it searches
		ListView users = takesTwo.findViewById(R.id.user_list);
		assertTrue(waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 2, 8000));
		assertEquals(0, circles(rings));
		View row = users.getAdapter().getView(0, null, users);
		if (!"用户1902".equals(((TextView) row.findViewById(R.id.tv_nick_name)).getText().toString())) {
			row = users.getAdapter().getView(1, null, users);
		}
		assertEquals("免费", ((TextView) row.findViewById(R.id.tv_user_price)).getText().toString());

		Calling_Out_Activity out = next(row.findViewById(R.id.start_call_btn));
		assertTrue(Calling_Out_Activity.isRun());
		assertEquals("用户1902", text(out, R.id.show_user_nickName));
		JsonObject request = peerAwait("natrequest"); // the callee's phone rings
		assertEquals(3, request.get("Scene").getAsInt());

		send(peer, "{\"op\":\"natreply\",\"nat\":\"\",\"code\":0}"); // he answers
		SpeakingActivity speaking = open(started());
		assertTrue(out.isFinishing());
		assertEquals(3, speaking.speakType);
		assertEquals("127.0.0.1", AppSharedData.getWebrtcServerIP()); // J24: the voice channel went to the engine
		assertTrue(waitFor(() -> "用户1902".equals(text(speaking, R.id.show_buddy_name)), 8000));
		assertTrue(waitFor(() -> "00:02".equals(text(speaking, R.id.show_timer)), 8000));

		send(peer, "{\"op\":\"natstop\"}"); // he hangs up
		assertTrue(waitFor(speaking::isFinishing, 8000));
		CommentDialogActivity rate = open(started());
		assertEquals(callee, rate.userId);
		third.close();
	}

	@Test
	public void j21_j22_j23_incomingCallAnsweredHungUpAndRated() throws Exception {
		ShadowBuild.setModel("HM NOTE"); // a model on the server's list: no overlay, calls come in full screen
		long me = newAccount("13800002101", "pass2101");
		long caller = newAccount("13800002102", "pass2102");
		logInAndWaitForIm("13800002101", "pass2101");
		peerLogin(caller, "pass2102");
		send(peer, "{\"op\":\"call\",\"to\":\"" + me + "\",\"scene\":2,\"nat\":\"\"}");

		Calling_In_Activity in = open(started());
		assertTrue(waitFor(() -> "用户2102".equals(text(in, R.id.show_user_nickName)), 8000));
		slideTo((GlowPadView) in.findViewById(R.id.glow_pad_view), 0);
		SpeakingActivity speaking = open(started());
		assertTrue(in.isFinishing());
		assertEquals(2, speaking.speakType);
		speaking.findViewById(R.id.add_friend_tips).performClick(); // 关注 him during the call
		assertTrue(waitFor(() -> "你已关注了对方".equals(text(speaking, R.id.add_friend_tips)), 8000));

		speaking.findViewById(R.id.hang_up_button).performClick();
		peerAwait("natstop"); // the caller's call ends too
		assertTrue(speaking.isFinishing());

		CommentDialogActivity rate = open(started());
		assertEquals(caller, rate.userId);
		rate.findViewById(R.id.button_two).performClick(); // 提交 with no tag: 请至少选择一个印象标签
		assertFalse(rate.isFinishing());
		ViewGroup tags = rate.findViewById(R.id.love_flowlayout);
		for (int i = 0; i < 4; i++) {
			tags.getChildAt(i).performClick();
		}
		assertEquals("已选标签数最多3个", ShadowToast.getTextOfLatestToast()); // at the third; the fourth tap selects nothing
		assertFalse(tags.getChildAt(3).isSelected());
		rate.findViewById(R.id.button_two).performClick();
		assertTrue(waitFor(rate::isFinishing, 8000));
		String info = AccountApi.getInstance().getCommonUserInfo(caller);
		for (int i = 0; i < 4; i++) { // the three selected are submitted
			assertEquals(i < 3, info.contains(((TextView) tags.getChildAt(i)).getText().toString()));
		}
	}

	@Test
	public void j21_rejectedCallEndsOnBothSides() throws Exception {
		ShadowBuild.setModel("HM NOTE"); // a model on the server's list: no overlay, calls come in full screen
		long me = newAccount("13800002111", "pass2111");
		long caller = newAccount("13800002112", "pass2112");
		logInAndWaitForIm("13800002111", "pass2111");
		peerLogin(caller, "pass2112");
		send(peer, "{\"op\":\"call\",\"to\":\"" + me + "\",\"scene\":2,\"nat\":\"\"}");

		Calling_In_Activity in = open(started());
		slideTo((GlowPadView) in.findViewById(R.id.glow_pad_view), 2);
		assertTrue(in.isFinishing());
		peerAwait("natstop"); // the caller hears that the call was refused
	}

	@Test
	public void j21_j22_theOverlayRejectsANatCallAndAnswersATalk() throws Exception {
		long me = newAccount("13800002131", "pass2131");
		long caller = newAccount("13800002132", "pass2132");
		logInAndWaitForIm("13800002131", "pass2131"); // this host's model is not on the server's list: calls come in as the overlay
		peerLogin(caller, "pass2132");
		send(peer, "{\"op\":\"call\",\"to\":\"" + me + "\",\"scene\":2,\"nat\":\"\"}");
		assertTrue(waitFor(() -> overlay() != null, 8000));
		overlay().findViewById(R.id.right_button).performClick();
		peerAwait("natstop");
		assertEquals(null, overlay());

		send(peer, "{\"op\":\"call\",\"to\":\"" + me + "\",\"scene\":0,\"tip\":1,\"nat\":\"\"}");
		assertTrue(waitFor(() -> overlay() != null && "用户2132".equals(((TextView) overlay().findViewById(R.id.call_in_user_nick)).getText().toString()), 8000));
		overlay().findViewById(R.id.left_button).performClick();
		SpeakingActivity speaking = open(started());
		assertEquals(4, speaking.speakType);
		peerAwait("rtp");
		speaking.findViewById(R.id.hang_up_button).performClick();
		peerAwait("talkclearcall"); // his call ends too
		assertTrue(speaking.isFinishing());
		assertEquals(CommentDialogActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void j21_unansweredCallStopsAfterAMinute() throws Exception {
		ShadowBuild.setModel("HM NOTE"); // a model on the server's list: no overlay, calls come in full screen
		long me = newAccount("13800002121", "pass2121");
		long caller = newAccount("13800002122", "pass2122");
		logInAndWaitForIm("13800002121", "pass2121");
		peerLogin(caller, "pass2122");
		send(peer, "{\"op\":\"call\",\"to\":\"" + me + "\",\"scene\":2,\"nat\":\"\"}");

		Calling_In_Activity in = open(started());
		ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
		assertFalse(in.isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(in.isFinishing());
		peerAwait("natstop");
	}

	/** the callee's phone sets his price (what 女生收费设置 sends) */
	private static void setCallPrice(long userId, int price) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:18080/api.php").openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(("service=User.Callprice&ownerid=" + userId + "&callPrice=" + price).getBytes(StandardCharsets.UTF_8));
		assertEquals(200, http.getResponseCode());
		http.getInputStream().close();
	}

	@Test
	public void j22_goldRunsOutDuringACall() throws Exception {
		long me = newAccount("13800002201", "pass2201"); // 100 gold from signing up
		long callee = newAccount("13800002202", "pass2202");
		setCallPrice(callee, 60);
		im.billing(api::chargeCall, 1000); // a minute of the call lasts 1 s here
		try {
			logInAndWaitForIm("13800002201", "pass2201");
			peerLogin(callee, "pass2202");
			// the call button of his profile or chat
			Intent call = new Intent(RuntimeEnvironment.getApplication(), Calling_Out_Activity.class).putExtra("friend_id", callee)
					.putExtra("friend_name", "用户2202").putExtra("friend_sex", 0).putExtra("scene_type", 2);
			open(call);
			peerAwait("natrequest");
			send(peer, "{\"op\":\"natreply\",\"nat\":\"\",\"code\":0}");
			SpeakingActivity speaking = open(started());

			assertEquals(1, peerAwait("natstop").get("GoldFinished").getAsInt()); // the second minute is not paid
			assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomizeDialogs, 8000));
			Dialog noGold = ShadowDialog.getLatestDialog();
			assertTrue(((TextView) noGold.findViewById(R.id.dialog_message_text)).getText().toString().startsWith("金币不足"));
			assertTrue(AccountApi.getInstance().getBasicUserInfo(me).contains("\"goldcoin\":40"));
			noGold.findViewById(R.id.dialog_left_button).performClick();
			assertTrue(speaking.isFinishing());
			assertEquals(CommentDialogActivity.class.getName(), started().getComponent().getClassName());
		} finally {
			im.billing(null, 0);
		}
	}
}

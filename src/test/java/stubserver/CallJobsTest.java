package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gartavan.aiyou.R;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.net.GetServerIp;
import com.gartavan.aiyou.service.AbaoYuaiService;
import com.gartavan.aiyou.ui.activity.call.Calling_In_Activity;
import com.gartavan.aiyou.ui.activity.call.Calling_Out_Activity;
import com.gartavan.aiyou.ui.activity.call.MatchingActivity;
import com.gartavan.aiyou.ui.activity.call.SpeakingActivity;
import com.gartavan.aiyou.ui.activity.call.TakesTwoActivity;
import com.gartavan.aiyou.ui.activity.home.CommentDialogActivity;
import com.gartavan.aiyou.ui.view.glowpadview.GlowPadView;
import com.prirabex.voicegames.voip.ImSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The call jobs (J18–J24) with two users: the app, logged in as one user, and a scripted IM client
 * for the other (plus a third online user where the random list needs two). Users are put into the
 * API stub directly (package stubserver) until the start helper offers a sign-up.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

	private ApiServer api;
	private ImServer im;
	private Socket peer;
	private BufferedReader peerIn;

	@Before
	public void setUp() throws Exception {
		api = ApiServer.start(18080, "127.0.0.1", 18090);
		im = ImServer.start(18090, 18091, api::imLoginOk);
	}

	@After
	public void tearDown() throws Exception {
		ImSession.GetInstance().Close();
		if (peer != null) {
			peer.close();
		}
		im.stop();
		api.stop();
	}

	private ApiServer.User user(String nick, int sex) {
		synchronized (api) {
			ApiServer.User u = new ApiServer.User();
			u.id = api.nextUserId++;
			u.nickname = nick;
			u.sex = sex;
			u.openId = "open" + u.id;
			u.thirdType = 1;
			u.birthday = "1995-05-05";
			u.addtime = u.changetime = u.activetime = ApiServer.now();
			u.goldcoin = 100;
			api.users.put(u.id, u);
			api.touch(u);
			return u;
		}
	}

	private static void until(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** the app's service runs, the server list is read and the user logs in (J03–J05) */
	private void appLogin(ApiServer.User me) throws Exception {
		Robolectric.buildService(AbaoYuaiService.class).create();
		GetServerIp.getInstance().requestServerList();
		until(() -> GetServerIp.getInstance().getIMServerInfo() != null);
		LoginUserSession.startThirdLogin(me.openId, 1, new Handler(Looper.getMainLooper()));
		until(() -> ImSession.GetInstance().GetLoginStatus() == 2);
	}

	private Socket login(ApiServer.User u) throws Exception {
		Socket s = new Socket("127.0.0.1", 18090);
		s.getOutputStream().write(("{\"op\":\"login\",\"uid\":\"" + u.id + "\",\"pwd\":\"\",\"openid\":\"" + u.openId + "\"}\n")
				.getBytes(StandardCharsets.UTF_8));
		return s;
	}

	private void peerLogin(ApiServer.User u) throws Exception {
		peer = login(u);
		peer.setSoTimeout(8000);
		peerIn = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
		peerAwait("imloginok");
	}

	private void peerSend(String json) throws Exception {
		peer.getOutputStream().write((json + "\n").getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject peerAwait(String ev) throws Exception {
		while (true) {
			JsonObject o = new JsonParser().parse(peerIn.readLine()).getAsJsonObject();
			if (ev.equals(o.get("ev").getAsString())) {
				return o;
			}
		}
	}

	/** the screen the app started last, brought up */
	private Activity started() throws Exception {
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** J19 + J20 + J22 + J24: the random list, a call to one of them, the peer answers, then hangs up */
	@Test
	public void callFromRandomListIsAnsweredAndEndedByThePeer() throws Exception {
		ApiServer.User me = user("阿明", 0), girl = user("小美", 1), other = user("小丽", 1);
		appLogin(me);
		peerLogin(girl);
		Socket third = login(other);

		TakesTwoActivity list = Robolectric.buildActivity(TakesTwoActivity.class).setup().get();
		ListView users = list.findViewById(R.id.user_list);
		until(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return users.getAdapter() != null && users.getAdapter().getCount() == 2;
		});
		View row = null;
		for (int i = 0; i < 2; i++) {
			View r = users.getAdapter().getView(i, null, users);
			if ("小美".equals(((TextView) r.findViewById(R.id.tv_nick_name)).getText().toString())) {
				row = r;
			}
		}
		assertEquals("免费", ((TextView) row.findViewById(R.id.tv_user_price)).getText().toString());
		row.findViewById(R.id.start_call_btn).performClick();

		Activity out = started();
		assertTrue(Calling_Out_Activity.isRun());
		assertEquals("小美", text(out, R.id.show_user_nickName));
		JsonObject request = peerAwait("natrequest");
		assertEquals(String.valueOf(me.id), request.get("peerid").getAsString());
		assertEquals(3, request.get("Scene").getAsInt());

		peerSend("{\"op\":\"natreply\",\"nat\":\"\",\"code\":0}");
		SpeakingActivity speaking = (SpeakingActivity) started();
		assertTrue(out.isFinishing());
		assertEquals(3, speaking.speakType);
		assertEquals("127.0.0.1", AppSharedData.getWebrtcServerIP()); // J24: the voice channel is set up
		until(() -> "小美".equals(text(speaking, R.id.show_buddy_name)));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("00:02", text(speaking, R.id.show_timer));

		peerSend("{\"op\":\"natstop\"}");
		until(speaking::isFinishing);
		CommentDialogActivity rate = (CommentDialogActivity) started();
		assertEquals(girl.id, rate.userId);
		third.close();
	}

	/** J21 + J22 + J23: the peer calls, the app answers on the glow pad, hangs up and rates the call */
	@Test
	public void incomingCallIsAnsweredHungUpAndRated() throws Exception {
		ApiServer.User me = user("小美", 1), caller = user("阿明", 0);
		appLogin(me);
		peerLogin(caller);
		peerSend("{\"op\":\"call\",\"to\":\"" + me.id + "\",\"scene\":2,\"nat\":\"\"}");

		Calling_In_Activity in = (Calling_In_Activity) started();
		until(() -> "阿明".equals(text(in, R.id.show_user_nickName)));
		// 接听 is the target at the right of the ring
		GlowPadView pad = in.findViewById(R.id.glow_pad_view);
		Drawable answer = in.getResources().getDrawable(R.drawable.ic_item_answer);
		float half = Math.max(28 * in.getResources().getDisplayMetrics().density,
				Math.max(answer.getIntrinsicWidth(), answer.getIntrinsicHeight()) / 2f);
		float x = pad.getWidth() / 2f + Math.min(pad.getWidth(), pad.getHeight()) / 2f - half, y = pad.getHeight() / 2f;
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));

		SpeakingActivity speaking = (SpeakingActivity) started();
		assertTrue(in.isFinishing());
		assertEquals(2, speaking.speakType);
		speaking.findViewById(R.id.hang_up_button).performClick();
		peerAwait("natstop");
		assertTrue(speaking.isFinishing());

		CommentDialogActivity rate = (CommentDialogActivity) started();
		assertEquals(caller.id, rate.userId);
		rate.findViewById(R.id.button_two).performClick(); // nothing picked
		ViewGroup tags = rate.findViewById(R.id.love_flowlayout);
		tags.getChildAt(0).performClick();
		String tag = ((TextView) tags.getChildAt(0)).getText().toString();
		rate.findViewById(R.id.button_two).performClick();
		until(rate::isFinishing);
		assertEquals(tag, caller.imaginations);
	}

	/** J18: a match shows the peer's nick and sign; the button then opens the chat with them */
	@Test
	public void randomMatchShowsThePeerAndOpensTheChat() throws Exception {
		ApiServer.User me = user("阿明", 0), girl = user("小美", 1);
		girl.signtext = "今天天气不错";
		appLogin(me);
		// not made visible: its endless head animation would keep Robolectric's frame loop busy
		MatchingActivity matching = Robolectric.buildActivity(MatchingActivity.class).create().start().resume().get();
		peerLogin(girl);
		peerSend("{\"op\":\"regist\",\"nat\":\"\",\"want\":0}");
		assertEquals(String.valueOf(me.id), peerAwait("talkrandomfriend").get("peerId").getAsString());
		until(() -> "小美".equals(text(matching, R.id.match_user)));
		assertEquals("今天天气不错", text(matching, R.id.show_user_sign));

		matching.findViewById(R.id.center_layout).performClick();
		Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(girl.id, chat.getLongExtra("user_id", 0));
	}
}

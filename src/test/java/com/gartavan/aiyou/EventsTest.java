/*
 * Drives push-notification and system broadcasts into a freshly logged-in app, then checks which
 * activity, service or broadcast action the app produces in reply. Before each test, loggedIn
 * registers a new account, logs in and waits for a live IM session. The tests send broadcasts
 * through the Robolectric Application and poll with waitFor, so replies that arrive asynchronously
 * are still caught.
 */
package com.gartavan.aiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.gartavan.aiyou.service.AbaoYuaiService;
import com.gartavan.aiyou.service.AlarmReceiver;
import com.gartavan.aiyou.ui.MainActivity;
import com.gartavan.aiyou.ui.activity.chat.ChattingActivity;
import com.gartavan.aiyou.ui.activity.setting.PublicWebModuleActivity;
import com.prirabex.voicegames.voip.ImSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Push notifications and system events (jobs J66–J67), logged in against the stub servers. */
public class EventsTest extends AppHost {

	/**
	 * Static, so it keeps counting across the instances JUnit creates for each test.
	 */
	static int accounts;
	Application app;

	@Before
	public void loggedIn() {
		// %04d pads the counter, so the first test registers 13700000001 and the next 13700000002;
		// no two tests in one run share an account.
		String mobile = "1370000" + String.format("%04d", ++accounts);
		newAccount(mobile, "secret77");
		logIn(mobile, "secret77");
		app = RuntimeEnvironment.getApplication();
		// The network test depends on this wait: it needs a live IM session that it can then
		// close.
		assertTrue(waitFor(() -> ImSession.GetInstance().GetLoginStatus() != 0, 5000));
	}

	/**
	 * The extra carries the JSON payload and the category scopes the broadcast to this package;
	 * started() then yields the intent that the push led the app to launch.
	 */
	Intent pushOpened(String json) {
		Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
		push.addCategory(app.getPackageName());
		push.putExtra("cn.jpush.android.EXTRA", json);
		app.sendBroadcast(push);
		return started();
	}

	@Test
	public void j66_openedPushOpensTheChatTheWebPageOrTheMainScreen() {
		// Mode 0 treats content as a user id, so "10086" must arrive as the long extra user_id.
		Intent chat = pushOpened("{\"mode\":0,\"content\":\"10086\",\"title\":\"\"}");
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(10086L, chat.getLongExtra("user_id", 0));
		Intent web = pushOpened("{\"mode\":3,\"content\":\"http://127.0.0.1:18080/help\",\"title\":\"帮助\"}");
		assertEquals(PublicWebModuleActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/help", web.getStringExtra("url_path"));
		assertEquals(MainActivity.class.getName(), pushOpened("{\"mode\":2,\"content\":\"\"}").getComponent().getClassName());
	}

	@Test
	public void j66_receivedPushUpdatesTheUnreadState() {
		// A received push, as opposed to an opened one, must only update the unread state and not
		// open a screen.
		Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
		push.addCategory(app.getPackageName());
		push.putExtra("cn.jpush.android.EXTRA", "{\"mode\":1}");
		app.sendBroadcast(push);
		assertTrue(waitFor(() -> sent("com.gartavan.aiyou.read_count_action"), 2000));
	}

	@Test
	public void j67_phoneRingingHeadsetAndNetworkReachTheApp() {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "10010");
		assertTrue(waitFor(() -> sent("com.abo.yuai.telephony.call_in.action"), 2000));

		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		assertTrue(waitFor(() -> sent("com.gartavan.aiyou.Earphone.insertion.action"), 2000));

		// the IM link drops; when the network comes back the app logs in to IM again
		ImSession.GetInstance().Close();
		// Status 0 after Close means the later wait for 2 proves a new login rather than the old
		// session.
		assertEquals(0, ImSession.GetInstance().GetLoginStatus());
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(waitFor(() -> sent("com.gartavan.aiyou.AppReceiver.networkok"), 2000));
		assertTrue(waitFor(() -> ImSession.GetInstance().GetLoginStatus() == 2, 10000));
	}

	@Test
	public void j67_alarmRestartsTheService() {
		// Drains services already queued during login, so the wait below sees only those started
		// after the alarm.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		app.sendBroadcast(new Intent(app, AlarmReceiver.class));
		assertTrue(waitFor(() -> {
			Intent service = shadowOf(app).getNextStartedService();
			return service != null && AbaoYuaiService.class.getName().equals(service.getComponent().getClassName());
		}, 2000));
	}
}

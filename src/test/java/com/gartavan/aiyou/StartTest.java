/*
 * Drives the app through Robolectric the way a user would: each test starts from the launcher or
 * from an account made on the API server, then taps views and hands activity results back by hand.
 * It then checks the started intent, the local user database, toasts, dialogs and the IM session's
 * login status. Asynchronous work is awaited by polling with waitFor and a timeout, so a condition
 * that never comes true fails its assertion instead of hanging. The helpers at the end mimic
 * typing, the route to the start screen and the profile form. Answer collects results from upload
 * callbacks and the social sign-in.
 */
package com.gartavan.aiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.db.DB_City;
import com.gartavan.aiyou.db.DB_MyUsers;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.json.JsonOneSelfUserInfo;
import com.gartavan.aiyou.net.GetServerIp;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.utils.ImageUploadUtils;
import com.gartavan.aiyou.net.utils.SignUploadUtils;
import com.gartavan.aiyou.service.AbaoYuaiService;
import com.gartavan.aiyou.service.AlarmReceiver;
import com.gartavan.aiyou.ui.MainActivity;
import com.gartavan.aiyou.ui.activity.setting.SelectBirthdayBottomActivity;
import com.gartavan.aiyou.ui.activity.setting.UserSettingActivity;
import com.gartavan.aiyou.ui.activity.user.AppGuideActivity;
import com.gartavan.aiyou.ui.activity.user.AppStartActivity;
import com.gartavan.aiyou.ui.view.whell.WheelView;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Map;

/** Start, sign-up and log-in (jobs J01–J12), from the launcher against the stub servers. */
public class StartTest extends AppHost {

	@Test
	public void j01_applicationStartsItsServiceDatabaseAndFolders() {
		// Robolectric creates the application before the test body, so the service start was
		// queued by the app itself; getNextStartedService returns the first queued one.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AbaoYuaiService.class.getName(), service.getComponent().getClassName());
		assertTrue(new File(FileManager.getInitModelFullDir(FileManager.FileType.Audio)).isDirectory());
		// Nothing is launched in this test, so the city table is still empty; j02 sees it filled
		// once the app is launched.
		assertEquals(0, DB_City.GetDBCount());
	}

	@Test
	public void j02_serviceLoadsModelListInitialiseListAndCities() {
		launch();
		// All three loads finish asynchronously, so the combined condition is polled for up to 10
		// seconds; 132 is the city row count the test expects once loading is done.
		assertTrue(waitFor(() -> AppSharedData.getMobileModelList() != null && AppSharedData.getInitializeMedalList() != null
				&& DB_City.GetDBCount() == 132, 10000));
		assertTrue(AppSharedData.getMobileModelList().contains("HM NOTE"));
		assertTrue(AppSharedData.getInitializeMedalList().contains("玫瑰"));
	}

	@Test
	public void j03_restartLogsInWithTheStoredAccount() throws Exception {
		newAccount("13800000003", "pass0003");
		logIn("13800000003", "pass0003");
		forgetSession(); // the process ends; the database stays
		// With a stored user, the launcher goes straight to the main screen instead of the guide.
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals("13800000003", DB_MyUsers.queryUserInfo().mobile);
		// A status of 2 is what these tests treat as logged in to the IM server; j12 expects 0
		// after logging out.
		assertTrue(waitFor(() -> ImSession.GetInstance().GetLoginStatus() == 2, 5000));
	}

	@Test
	public void j03_restartAfterThePasswordWasResetElsewhereSaysWhyOnTheGuide() throws Exception {
		newAccount("13800000033", "pass0033");
		logIn("13800000033", "pass0033");
		AccountApi.getInstance().getRetrievePasswordCode("13800000033"); // reset from another phone
		// The reset uses the code the API server recorded for that number, just as a second phone
		// would.
		AccountApi.getInstance().resetPassword("13800000033", "newpass33", api.code("13800000033"));
		forgetSession();
		// The stored password no longer matches, so the automatic log-in on launch fails and the
		// guide shows the reason in a dialog.
		open(launch());
		assertEquals("账号或者密码不正确", text(ShadowDialog.getLatestDialog(), R.id.dialog_message_text));
	}

	@Test
	public void j04_splashLoadsServerListAndPingsNat() {
		launch();
		// The NAT server string names a local port only after the server list has loaded; the
		// pattern accepts any port.
		assertTrue(waitFor(() -> GetServerIp.getInstance().getNatServers().matches("127\\.0\\.0\\.1:\\d+"), 10000));
		// 18090 is the IM port that j12 also connects to directly.
		assertEquals(18090, GetServerIp.getInstance().getIMServerInfo().serverPort);
		assertTrue(AppSharedData.getNatList().get(0).pingTime < 2000); // all five rounds answered
	}

	@Test
	public void j05_imLogsInAndReconnectsWhenTheNetworkReturns() {
		newAccount("13800000005", "pass0005");
		logIn("13800000005", "pass0005");
		assertTrue(waitFor(() -> ImSession.GetInstance().GetLoginStatus() == 2, 5000));
		ImSession.GetInstance().Close(); // connection lost
		// Closing the session drops the login status; the connectivity broadcast is what must
		// bring it back within 8 seconds.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(waitFor(() -> ImSession.GetInstance().GetLoginStatus() == 2, 8000));
	}

	@Test
	public void j05_heartbeatAlarmPingsTheImServer() {
		newAccount("13800000015", "pass0015");
		logIn("13800000015", "pass0015");
		assertTrue(waitFor(() -> ImSession.GetInstance().GetLoginStatus() == 2, 5000));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
		// peekNextScheduledAlarm looks without removing, so each later fireAlarm reads whichever
		// alarm the app scheduled next.
		ShadowAlarmManager.ScheduledAlarm beat = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmReceiver.class.getName(), shadowOf(beat.operation).getSavedIntent().getComponent().getClassName());
		// The heartbeat repeats every 60000 ms, that is, once a minute.
		assertEquals(60000, beat.interval);
		// Cleared so the check for the transport-failed broadcast only sees broadcasts sent after
		// this point.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		alarms.fireAlarm(beat); // the IM server answers the ping,
		// A waitFor whose condition is never true is simply a one-second pause that lets the ping
		// and its answer go through.
		waitFor(() -> false, 1000);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm()); // so the next finds the connection alive
		waitFor(() -> false, 1000);
		assertFalse(sent("com.abao.yuai_transportfailed"));
		// The lock is held only until the failure is seen, so the reconnect at the end can be
		// answered again.
		synchronized (im) { // the IM server hangs: a ping goes unanswered
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
			waitFor(() -> false, 1000);
			// As in the healthy case, a second alarm follows, and it finds the first ping
			// unanswered.
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
			assertTrue(waitFor(() -> sent("com.abao.yuai_transportfailed"), 5000)); // the connection is reported lost
		}
		assertTrue(waitFor(() -> ImSession.GetInstance().GetLoginStatus() == 2, 8000)); // logged in again
	}

	@Test
	public void j06_guideShowsTodaysVoicesAndEntersTheStartScreen() {
		// An 8×8 bitmap saved under an .ilbc name is enough here; the test needs a file with that
		// name, not real audio.
		FileManager.saveMyBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "sign.ilbc", FileManager.FileType.Audio);
		AppSharedData.saveRegisterSuccessUserID(newAccount("13800000016", "pass0016")); // an earlier voice: the second card
		SignUploadUtils.UploadUserSingFile(1, "sign.ilbc", 5, new Answer());
		AppSharedData.saveRegisterSuccessUserID(newAccount("13800000006", "pass0006")); // who records a voice signature
		FileManager.saveMyBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "sign.ilbc", FileManager.FileType.Audio);
		Answer upload = new Answer();
		SignUploadUtils.UploadUserSingFile(1, "sign.ilbc", 5, upload);
		// The upload's answer data is turned into the local file name that the guide must later
		// download, checked below.
		String voice = NetworkUtils.getNetUrlNameBy(String.valueOf(((JsonBasicsBean) upload.result).data));
		AppSharedData.saveRegisterSuccessUserID(0);

		AppGuideActivity guide = open(launch());
		ViewPager cards = guide.findViewById(R.id.viewpager);
		// The two voices uploaded above make the two cards; the adapter is set asynchronously, so
		// it is polled.
		assertTrue(waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2, 5000));
		// The card at index 0 belongs to the account that uploaded last.
		assertEquals("用户0006", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_community_user_name)).getText().toString());
		assertTrue(waitFor(() -> cards.getChildAt(1).getScaleX() == 0.85f, 5000)); // the card beside is shrunk and dimmed
		// Alpha is a float, so it is compared with a 0.001 tolerance.
		assertEquals(0.6f, cards.getChildAt(1).getAlpha(), 0.001f);
		// FontFaceUtil gives the app no typeface of its own: the platform's stays
		assertEquals(new TextView(guide).getTypeface(), ((TextView) guide.findViewById(R.id.enter_button)).getTypeface());
		assertEquals(new Button(guide).getTypeface(), ((Button) guide.findViewById(R.id.register_finish_button)).getTypeface());
		assertTrue(waitFor(() -> FileManager.checkFileIsExists(FileManager.FileType.Audio, voice), 5000)); // downloaded to play
		guide.findViewById(R.id.enter_button).performClick();
		assertEquals(AppStartActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void j07_registeredQqAccountLogsInFromTheGuide() {
		AppGuideActivity guide = open(launch());
		Answer auth = new Answer(); // the QQ account was registered from an earlier install on this device
		// The sign-in result arrives in Answer.onComplete, which keeps the platform's uid as the
		// open ID.
		UMShareAPI.get(guide).doOauthVerify(guide, SHARE_MEDIA.QQ, auth);
		assertTrue(waitFor(() -> auth.result != null, 1000));
		String openId = auth.result.toString();
		FileManager.saveMyBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), "avatar_rect.jpg", FileManager.FileType.Image);
		// Registering this open ID with an avatar on the server makes it an existing account, so
		// the tap below logs in without a profile step.
		ImageUploadUtils.UserRegisterUploadHeadFileByThird("avatar_rect.jpg", new Answer(), openId, 2, "QQ好友", 0, "1990-05-03", "");

		guide.findViewById(R.id.qq_login_layout).performClick();
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		// The account stored locally is the one matched by the open ID.
		assertEquals(openId, DB_MyUsers.queryUserInfo().openId);
	}

	@Test
	public void j08_weChatProfileStepRegistersTheAccount() {
		AppGuideActivity guide = open(launch());
		guide.findViewById(R.id.wechat_login_layout).performClick();
		// This WeChat sign-in has no registered account, so the profile form appears instead of
		// the main screen.
		assertTrue(waitFor(() -> isShown(guide, R.id.input_full_userinfo_layout), 5000));
		assertTrue(text(guide, R.id.register_nick_edit).startsWith("微信用户")); // from the platform profile
		// An emptied nickname must be refused with the nickname_empty toast.
		type(guide, R.id.register_nick_edit, "");
		guide.findViewById(R.id.register_finish_button).performClick();
		assertEquals(guide.getString(R.string.nickname_empty), ShadowToast.getTextOfLatestToast());
		fillProfile(guide, "小微");
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		JsonOneSelfUserInfo.BasicsMySelefUserInfo me = DB_MyUsers.queryUserInfo();
		assertEquals("小微", me.nickname);
		assertEquals(1, me.loginType); // WeChat
	}

	@Test
	public void j09_logInWithMobileAndPassword() {
		newAccount("13800000009", "pass0009");
		AppStartActivity start = startScreen();
		// Seven digits are too short for a mobile number, so this first tap only shows a toast.
		type(start, R.id.input_mobile_edit, "1380000");
		type(start, R.id.input_pass_edit, "pass0009");
		start.findViewById(R.id.login_button).performClick();
		assertEquals(start.getString(R.string.reg_account_invalidate_only_phone), ShadowToast.getTextOfLatestToast());
		type(start, R.id.input_mobile_edit, "13800000009");
		type(start, R.id.input_pass_edit, "wrong0009");
		start.findViewById(R.id.login_button).performClick();
		// The progress dialog is caught right after the tap, before the server's answer closes it.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("正在登录…", ((TextView) progress.findViewById(R.id.dialog_progress_text)).getText().toString());
		assertTrue(waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The wrong-password answer must also close the progress dialog.
		assertFalse(progress.isShowing());
		type(start, R.id.input_pass_edit, "pass0009");
		start.findViewById(R.id.login_button).performClick();
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		assertEquals("13800000009", DB_MyUsers.queryUserInfo().mobile);
	}

	@Test
	public void j10_registerWithMobile() {
		AppStartActivity start = startScreen();
		start.findViewById(R.id.custom_titlebar_right_text).performClick(); // 注册
		type(start, R.id.register_input_mobile_edit, "13800000010");
		start.findViewById(R.id.register_first_step_button).performClick();
		assertTrue(waitFor(() -> isShown(start, R.id.input_code_layout), 5000));
		// A made-up code must be refused with the captcha toast.
		type(start, R.id.input_code_edit, "1234");
		start.findViewById(R.id.register_code_next_button).performClick();
		assertEquals(start.getString(R.string.reg_captcha_invalidate), ShadowToast.getTextOfLatestToast());
		type(start, R.id.input_code_edit, api.code("13800000010")); // the SMS the API server wrote to its console
		start.findViewById(R.id.register_code_next_button).performClick();
		assertTrue(waitFor(() -> isShown(start, R.id.input_full_userinfo_layout), 5000));
		// Female is picked here and checked at the end as sex 1.
		start.findViewById(R.id.nick_female).performClick();
		type(start, R.id.register_input_invite_code, "");
		fillProfile(start, "小新");
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		JsonOneSelfUserInfo.BasicsMySelefUserInfo me = DB_MyUsers.queryUserInfo();
		assertEquals("13800000010", me.mobile);
		assertEquals(1, me.sex);
	}

	@Test
	public void j11_resetPassword() {
		newAccount("13800000011", "pass0011");
		AppStartActivity start = startScreen();
		start.findViewById(R.id.get_pass_text).performClick();
		// Opening the forgotten-password step and pressing back must restore the login form, where
		// the third-party login row shows again.
		start.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // back to 登录
		assertTrue(isShown(start, R.id.third_login_layout));
		start.findViewById(R.id.get_pass_text).performClick();
		type(start, R.id.register_input_mobile_edit, "13800000011");
		start.findViewById(R.id.register_first_step_button).performClick();
		assertTrue(waitFor(() -> isShown(start, R.id.input_codepass_layout), 5000));
		type(start, R.id.input_yanzhen_code, api.code("13800000011"));
		// A three-character password fails the check with the reg_pass_invalidate toast.
		type(start, R.id.input_password, "new");
		start.findViewById(R.id.submit_button).performClick();
		assertEquals(start.getString(R.string.reg_pass_invalidate), ShadowToast.getTextOfLatestToast());
		type(start, R.id.input_password, "newpass11");
		start.findViewById(R.id.submit_button).performClick();
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		// A successful reset logs in and stores the new password locally.
		assertEquals("newpass11", DB_MyUsers.queryUserInfo().password);
	}

	@Test
	public void j12_logInElsewhereKicksThisDeviceOffToTheGuide() throws Exception {
		newAccount("13800000012", "pass0012");
		open(logIn("13800000012", "pass0012"));
		assertTrue(waitFor(() -> ImSession.GetInstance().GetLoginStatus() == 2, 5000));
		long id = DB_MyUsers.queryUserInfo().id;
		// Connecting straight to the IM port and logging in with the same uid stands in for a
		// second device; the socket stays open while the checks run.
		try (Socket other = new Socket("127.0.0.1", 18090)) { // the same user on another device
			// Autoflush is true, so println sends the line at once.
			PrintWriter out = new PrintWriter(other.getOutputStream(), true);
			out.println("{\"op\":\"login\",\"uid\":\"" + id + "\",\"pwd\":\"pass0012\",\"openid\":\"\"}");
			Intent guide = started();
			assertEquals(AppGuideActivity.class.getName(), guide.getComponent().getClassName());
			assertTrue(guide.getBooleanExtra(AppGuideActivity.KICK_OFF, false));
			// Being kicked off removes the stored user before the guide opens.
			assertNull(DB_MyUsers.queryUserInfo());
			open(guide);
			assertEquals("此爱游账号已在其他设备上登录", text(ShadowDialog.getLatestDialog(), R.id.dialog_message_text));
		}
	}

	@Test
	public void j12_logOutFromSettingsReturnsToTheGuide() {
		newAccount("13800000013", "pass0013");
		open(logIn("13800000013", "pass0013"));
		UserSettingActivity settings = open(new Intent(RuntimeEnvironment.getApplication(), UserSettingActivity.class)); // 我的 → 设置
		settings.findViewById(R.id.login_out_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_button).performClick(); // 退出
		assertEquals(AppGuideActivity.class.getName(), started().getComponent().getClassName());
		assertNull(DB_MyUsers.queryUserInfo());
		// Logging out also ends the IM session, so the status returns to 0.
		assertEquals(0, ImSession.GetInstance().GetLoginStatus());
	}

	// ---------- as a user types and taps ----------

	/** the launcher, then 手机号登录/注册 on the guide */
	private static AppStartActivity startScreen() {
		// The guide's enter button leads to the start screen, which next returns as an opened
		// activity.
		return next(open(launch()).findViewById(R.id.enter_button));
	}

	/** nick, birthday from the wheel, avatar from the gallery (cropped), then 完成 */
	private static void fillProfile(Activity screen, String nick) {
		type(screen, R.id.register_nick_edit, nick);
		screen.findViewById(R.id.register_birthday_text).performClick();
		// The birthday wheel is an activity of its own; its result is passed back to the form by
		// hand below with receiveResult.
		SelectBirthdayBottomActivity wheel = open(started());
		((WheelView) wheel.findViewById(R.id.year_view)).setSelection(10, false);
		wheel.findViewById(R.id.save_text).performClick();
		shadowOf(screen).receiveResult(wheel.getIntent(), shadowOf(wheel).getResultCode(), shadowOf(wheel).getResultIntent());
		// The chosen birthday must show as yyyy-MM-dd digits.
		assertTrue(text(screen, R.id.register_birthday_text).matches("\\d{4}-\\d\\d-\\d\\d"));

		// The camera permission is granted so that the photo chooser is not held up by a
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		screen.findViewById(R.id.select_photo_layout).performClick();
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(0); // 本地图片
		// Robolectric records the gallery request instead of opening it; the test answers it with
		// a photo file it writes itself.
		ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
		File photo = new File(FileManager.getInitModelFullDir(FileManager.FileType.Temp, "photo.jpg"));
		// The 200×200 photo must exist before the gallery result that points to it is delivered.
		FileManager.saveMyBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), "photo.jpg", FileManager.FileType.Temp);
		shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Delivering the gallery result makes the form start a crop request, whose EXTRA_OUTPUT
		// says where the cropped image goes.
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = new java.io.FileOutputStream(cropped.getPath())) { // the crop screen writes its output
			Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (java.io.IOException e) {
			// A failed write becomes a test failure.
			throw new AssertionError(e);
		}
		// An empty result intent is enough, because the cropped image already sits at the output
		// path.
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		screen.findViewById(R.id.register_finish_button).performClick();
	}

	/**
	 * Sets the text directly, as typing would, with no key events.
	 */
	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static boolean isShown(Activity screen, int id) {
		// isShown is true only when the view and all of its ancestors are visible.
		return screen.findViewById(id).isShown();
	}

	/** what a request or the sign-in answered */
	private static class Answer implements ResponseListener, UMAuthListener {
		/**
		 * Holds the latest success result; it stays null until one arrives, which the QQ test
		 * polls for.
		 */
		Object result;

		public void requestSuccess(Object result) {
			this.result = result;
		}

		public void requestFailure(int code, String msg) {
			// A failed request fails the test by throwing from the callback.
			throw new AssertionError(msg);
		}

		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// Only the platform's uid is kept; it serves as the open ID.
			result = data.get("uid");
		}

		/**
		 * Errors and cancellation leave result null, so a waiting test times out.
		 */
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
		}

		public void onCancel(SHARE_MEDIA platform, int action) {
		}
	}
}

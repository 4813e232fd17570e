package com.gartavan.aiyou;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.request.target.ViewTarget;
import com.gartavan.aiyou.db.DB_Base;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonOneSelfUserInfo;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.utils.ImageUploadUtils;
import com.gartavan.aiyou.service.AbaoYuaiService;
import com.gartavan.aiyou.ui.SplashActivity;
import com.gartavan.aiyou.ui.activity.chat.ChatUserBasicsInfoUtils;
import com.gartavan.aiyou.ui.utils.MessageInWindow;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;
import stubserver.ImServer;

/**
 * Runs the app on Robolectric against the stub servers, for the tests that extend it (run them
 * under flock /tmp/stubports.lock): the API server on 18080 and the IM server on 18090 (UDP ping
 * on 18091) for each test class, the app's start as the launcher runs it, and the main looper
 * idled in small steps while the app's network threads work. After each test it drops what a new
 * process would not have, so the next test's Application.onCreate starts clean.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

	public static ApiServer api;
	public static ImServer im;

	@BeforeClass
	public static void startServers() throws IOException {
		api = ApiServer.start(18080, "127.0.0.1", 18090);
		im = ImServer.start(18090, 18091, api::imLoginOk);
	}

	@AfterClass
	public static void stopServers() {
		im.stop();
		api.stop();
	}

	/** ApplicationBase.onCreate inits AppContext on a pool thread; the last test's threads may have outlived it */
	@Before
	public void appReady() throws Exception {
		assertTrue(waitFor(() -> AppContext.getInstance().getApplication() == RuntimeEnvironment.getApplication(), 5000));
		forgetSession();
	}

	@After
	public void endTest() throws Exception {
		settle();
		endProcess();
	}

	/**
	 * lets this test's network threads finish (up to 5 s) without running the main looper, so that
	 * their answers are dropped with this test's looper queue and none lands in the next test
	 */
	static void settle() throws InterruptedException {
		ExecutorService pool = AppContext.getInstance().getGlobalThreadPools();
		long end = System.currentTimeMillis() + 5000;
		while (pool instanceof ThreadPoolExecutor && ((ThreadPoolExecutor) pool).getActiveCount() > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	/**
	 * After a test whose Application was ApplicationBase (any test class should call it then): the
	 * session, and Glide's view-tag id, which is static and may be set once, for the next
	 * Application.onCreate in this JVM.
	 */
	public static void endProcess() throws Exception {
		forgetSession();
		set(ViewTarget.class, "tagId", null);
		set(ViewTarget.class, "isTagUsedAtLeastOnce", false);
	}

	/** what a restart loses: the IM connection, a message banner still up, the open database and the logged-in user held in memory */
	public static void forgetSession() throws Exception {
		ImSession.GetInstance().Close();
		MessageInWindow banner = MessageInWindow.getInstance(), fresh = new MessageInWindow(); // else the next app's banner counts as up
		for (Field f : MessageInWindow.class.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				f.set(banner, f.get(fresh));
			}
		}
		AppContext.getInstance().finishAllActivity();
		DB_Base.closeDbHelper();
		LoginUserSession.ResetLoginInfo();
		set(LoginUserSession.class, "usersInfo", null);
		set(ChatUserBasicsInfoUtils.class, "charUserBasicsInfo", null);
	}

	/** the launcher: the service the Application started, then SplashActivity; returns what the splash opens */
	public static Intent launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) { // Robolectric records startService but runs no service
			Robolectric.buildService(AbaoYuaiService.class, service).create().startCommand(0, 1);
		}
		// the connectivity state a receiver gets on registering (a sticky broadcast on a device)
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Robolectric.buildActivity(SplashActivity.class).setup();
		return started();
	}

	/** logs in on the start screen (guide, 手机号登录/注册) as a user types; returns the MainActivity intent */
	public static Intent logIn(String mobile, String password) {
		Activity start = next(open(launch()).findViewById(R.id.enter_button));
		((TextView) start.findViewById(R.id.input_mobile_edit)).setText(mobile);
		((TextView) start.findViewById(R.id.input_pass_edit)).setText(password);
		start.findViewById(R.id.login_button).performClick();
		return started();
	}

	/** the next screen of the app that the app starts (waits up to 10 s); other apps' intents are passed over */
	public static Intent started() {
		Intent[] started = new Intent[1];
		assertTrue("no screen opened", waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& started[0].getComponent() != null, 10000));
		return started[0];
	}

	/** creates and resumes the activity of an intent */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** taps the view and opens the screen it starts */
	public static <T extends Activity> T next(View tap) {
		tap.performClick();
		return open(started());
	}

	/** idles the main looper 20 ms at a time until cond holds, for at most ms of real time */
	public static boolean waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** whether the app has sent a broadcast of this action */
	public static boolean sent(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	/** the text a screen, a dialog or a view shows in its TextView of this id */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** a user who signed up on another device: registered by mobile on the API server, then given this password */
	public static long newAccount(String mobile, String password) {
		return newAccount(mobile, password, 0);
	}

	/** the same with this sex (0 man, 1 woman) */
	public static long newAccount(String mobile, String password, int sex) {
		AccountApi accounts = AccountApi.getInstance();
		long[] id = new long[1];
		accounts.getRegistrationCode(mobile);
		accounts.checkCode(mobile, api.code(mobile));
		FileManager.saveMyBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), "avatar_rect.jpg", FileManager.FileType.Image);
		ImageUploadUtils.UserRegisterUploadHeadFile("avatar_rect.jpg", new ResponseListener() {
			public void requestSuccess(Object result) {
				id[0] = ((JsonOneSelfUserInfo) result).data.id;
			}

			public void requestFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		}, mobile, "用户" + mobile.substring(7), sex, "1990-05-03", "");
		accounts.getRetrievePasswordCode(mobile);
		accounts.resetPassword(mobile, password, api.code(mobile));
		return id[0];
	}

	static void set(Class<?> type, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}
}

/*
 * Exercises the wallet, top-up, VIP, visitor, notification and other settings screens against the
 * stub servers, each test starting logged in as a fresh account. The @Before step numbers accounts
 * from a static counter, and the @After step sets the billing stub back to refusing payment, so a
 * test that turns paying on does not leak into the next. Screens open straight from intents
 * through screen, and other users act through visit and textFrom. Results are read from labels,
 * toasts, started intents, stored settings and the session.
 */
package com.gartavan.aiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.ui.activity.setting.AboutActivity;
import com.gartavan.aiyou.ui.activity.setting.DontDisturbSettingActivity;
import com.gartavan.aiyou.ui.activity.setting.FeedBackActivity;
import com.gartavan.aiyou.ui.activity.setting.FemaleChargeActivity;
import com.gartavan.aiyou.ui.activity.setting.MyWalletActivity;
import com.gartavan.aiyou.ui.activity.setting.PaySelectActivity;
import com.gartavan.aiyou.ui.activity.setting.PublicWebModuleActivity;
import com.gartavan.aiyou.ui.activity.setting.TopUpCoinsActivity;
import com.gartavan.aiyou.ui.activity.setting.UserNewMessageSettingActivity;
import com.gartavan.aiyou.ui.activity.setting.UserSettingActivity;
import com.gartavan.aiyou.ui.activity.setting.VipSettingActivity;
import com.gartavan.aiyou.ui.activity.setting.VisitorsToRecordActivity;
import com.gartavan.aiyou.ui.view.PagerSlidingTabStrip;
import com.prirabex.voicegames.voip.ImSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import billing.Billing;

/** Wallet, top-up, VIP and settings (jobs J55–J65), logged in against the stub servers. */
public class SettingsTest extends AppHost {

	static int accounts;

	@Before
	public void loggedIn() {
		// The static counter gives each test in a run its own 11-digit mobile: the third test, for
		// example, uses 13900000003.
		String mobile = "1390000" + String.format("%04d", ++accounts);
		newAccount(mobile, "secret88");
		logIn(mobile, "secret88");
	}

	@After
	public void unpaid() {
		// Without this reset, the pay test's Billing.setAnswerPaid(true) would stay on for later
		// tests.
		Billing.setAnswerPaid(false);
	}

	static <T extends Activity> T screen(Class<T> type) {
		// Opens the activity class from an explicit intent on the application context, with no
		// calling screen.
		return open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type));
	}

	/** a friend's phone (password secret88) sends me a text; returns once the app has broadcast it */
	static void textFrom(long friend, long me, String text) throws Exception {
		try (Socket phone = new Socket("127.0.0.1", 18090)) {
			// Sends the friend's login and the text in one write, each a JSON line, with the text
			// Base64-encoded in UTF-8. It reads one reply line, then waits up to 8 s for the app's
			// message broadcast before the socket closes.
			phone.getOutputStream().write(("{\"op\":\"login\",\"uid\":\"" + friend + "\",\"pwd\":\"secret88\",\"openid\":\"\"}\n"
					+ "{\"op\":\"msg\",\"to\":\"" + me + "\",\"id\":1,\"type\":\"text\",\"content\":\""
					+ Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\"}\n").getBytes(StandardCharsets.UTF_8));
			new BufferedReader(new InputStreamReader(phone.getInputStream(), StandardCharsets.UTF_8)).readLine();
			assertTrue(waitFor(() -> sent("com.gartavan.aiyou.message_receiver_action"), 8000));
		}
	}

	@Test
	public void j55_walletShowsTheServersGoldAndOpensItsHistory() {
		// -1 marks the coins as not yet fetched, so the wait below ends only after the wallet
		// stores the server's value.
		LoginUserSession.getInstance().setGoldCoinCount(-1);
		MyWalletActivity wallet = screen(MyWalletActivity.class);
		assertTrue(waitFor(() -> LoginUserSession.getInstance().getGoldCoinCount() >= 0, 5000));
		assertEquals(String.valueOf(LoginUserSession.getInstance().getGoldCoinCount()),
				((TextView) wallet.findViewById(R.id.wallet_count)).getText().toString());
		wallet.findViewById(R.id.gold_coins_layout).performClick();
		// The regex strips everything up to the last dot of the short class name, leaving the bare
		// activity name.
		assertEquals("GoldListActivity", started().getComponent().getShortClassName().replaceAll(".*\\.", ""));
	}

	@Test
	public void j56_j57_payIsRefusedUntilTheBillingServiceAnswersPaid() {
		TopUpCoinsActivity topUp = screen(TopUpCoinsActivity.class);
		ListView packages = topUp.findViewById(R.id.show_topup_coins_list);
		// populateItems makes the package rows real views. Row 3 is the 28 package, whose pay
		// screen gets product key GOLD28 and price ¥28.
		shadowOf(packages).populateItems();
		packages.getChildAt(3).findViewById(R.id.coins_money).performClick();
		Intent payIntent = started();
		assertEquals("GOLD28", payIntent.getStringExtra("product_key"));
		PaySelectActivity pay = open(payIntent);
		assertEquals("¥28", ((TextView) pay.findViewById(R.id.pay_price_text)).getText().toString());
		// While the billing stub refuses, payment shows the unfinished state. After paying is
		// turned on and the coins are reset to -1, the same button succeeds and the coin count is
		// fetched again.
		pay.findViewById(R.id.pay_button).performClick();
		assertEquals("支付未完成", ((TextView) pay.findViewById(R.id.pay_state_text)).getText().toString());

		Billing.setAnswerPaid(true);
		LoginUserSession.getInstance().setGoldCoinCount(-1);
		pay.findViewById(R.id.pay_button).performClick();
		assertEquals("支付成功", ((TextView) pay.findViewById(R.id.pay_state_text)).getText().toString());
		assertTrue("coins refreshed", waitFor(() -> LoginUserSession.getInstance().getGoldCoinCount() >= 0, 5000));
	}

	@Test
	public void j58_privacySwitchesAskANonVipToBecomeOne() {
		VipSettingActivity vip = screen(VipSettingActivity.class);
		// A non-VIP user tapping a privacy switch gets a dialog instead of a change.
		vip.findViewById(R.id.select_local).performClick();
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** another user's phone opens this user's profile (what his profile screen asks the server) */
	static void visit(long visitor, long userId) throws Exception {
		// Posts to a fixed stub URL as the visitor's phone, asserts HTTP 200, and closes the
		// answer stream unread.
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:18080/api.php").openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(("service=User.Info&ownerid=" + visitor + "&userID=" + userId + "&lookType=1").getBytes(StandardCharsets.UTF_8));
		assertEquals(200, http.getResponseCode());
		http.getInputStream().close();
	}

	/** the view of a page of the visitors screen: 0 谁看过我, 1 我看过谁 */
	static View page(VisitorsToRecordActivity visits, int page) {
		// listFragmentsa holds the visitors screen's pages in tab order.
		return visits.listFragmentsa.get(page).getView();
	}

	@Test
	public void j59_visitorsAndFootprintsNeedVip() throws Exception {
		long me = LoginUserSession.getInstance().getUserId();
		long visitor = newAccount("13900010059", "secret88");
		// The visitor looks at my profile before the screen opens, so the who-saw-me page lists
		// him once.
		visit(visitor, me);
		VisitorsToRecordActivity visits = screen(VisitorsToRecordActivity.class);
		ListView visitors = page(visits, 0).findViewById(R.id.lv_community_list);
		assertTrue(waitFor(() -> visitors.getAdapter().getCount() == 1, 5000));
		assertEquals("用户0059", ((TextView) visitors.getAdapter().getView(0, null, visitors).findViewById(R.id.tv_community_user_name)).getText().toString());
		shadowOf(visitors).performItemClick(0);
		// Without VIP, a visitor row opens a dialog starting 需要开通VIP, and the footprints page
		// shows its default layout.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_text)).getText().toString().startsWith("需要开通VIP"));
		assertTrue(waitFor(() -> page(visits, 1).findViewById(R.id.show_default_layout).getVisibility() == View.VISIBLE, 5000)); // footprints: 开通VIP

		// The stub makes me VIP, and the wallet screen reloads the account until the session's VIP
		// flag reads 1. After that, a visitor row opens the visitor's profile.
		api.setVip(me, 1);
		screen(MyWalletActivity.class); // the wallet refreshes his account from the server
		assertTrue(waitFor(() -> LoginUserSession.getInstance().getUserVip() == 1, 5000));
		shadowOf(visitors).performItemClick(0);
		Intent profile = started();
		assertEquals(visitor, profile.getLongExtra("personal_user_id", 0));
		Activity visited = open(profile);
		assertTrue(waitFor(() -> ((TextView) visited.findViewById(R.id.call_price_text)).getText().length() > 0, 5000)); // the server answered and noted the visit

		// A new visitors screen is needed to read the footprint that profile visit left. The tab
		// strip's first child holds the tab views; tapping the second switches the pager to page 1
		// and colours that tab orange.
		VisitorsToRecordActivity again = screen(VisitorsToRecordActivity.class);
		ViewGroup tabs = (ViewGroup) ((PagerSlidingTabStrip) again.findViewById(R.id.pager_sliding_strip)).getChildAt(0);
		TextView footprintsTab = (TextView) tabs.getChildAt(1);
		assertEquals("我看过谁", footprintsTab.getText().toString());
		footprintsTab.performClick();
		assertEquals(1, ((ViewPager) again.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals(again.getResources().getColor(R.color.orange_text_color), footprintsTab.getCurrentTextColor());
		ListView footprints = page(again, 1).findViewById(R.id.lv_community_list);
		assertTrue(waitFor(() -> footprints.getAdapter().getCount() == 1, 5000));
		assertEquals("你看过1人", ((TextView) page(again, 1).findViewById(R.id.who_i_count)).getText().toString());
		assertEquals(View.GONE, page(again, 1).findViewById(R.id.show_default_layout).getVisibility());
	}

	@Test
	public void j62_j63_j34_aMessageSwitchedOffIsSavedAndKeepsTheNextMessageQuiet() throws Exception {
		UserSettingActivity settings = screen(UserSettingActivity.class);
		settings.findViewById(R.id.jpush_notif).performClick();
		UserNewMessageSettingActivity notify = open(started());
		// The vibration switch turns off the stored flag read with 3 and leaves the one read with
		// 2 on.
		notify.findViewById(R.id.zhendong_iamge).performClick(); // 震动 off
		long me = LoginUserSession.getInstance().getUserId();
		assertTrue(waitFor(() -> !AppSharedData.getPushNotifySelectType(me, 3), 5000));
		assertTrue(AppSharedData.getPushNotifySelectType(me, 2));

		long friend = newAccount("13900010063", "secret88");
		// With the IM session's status at 2, a text from a new friend must then arrive without the
		// vibrator running.
		assertTrue(waitFor(() -> ImSession.GetInstance().GetLoginStatus() == 2, 8000));
		textFrom(friend, me, "你好"); // his phone sends a text
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void j63_j34_withNewMessagesSwitchedOffAMessageIsQuiet() throws Exception {
		UserSettingActivity settings = screen(UserSettingActivity.class);
		settings.findViewById(R.id.jpush_notif).performClick();
		UserNewMessageSettingActivity notify = open(started());
		// Here the message switch flips the flag read with 0, while the one read with 3 stays on.
		// An incoming text again must not vibrate.
		notify.findViewById(R.id.msg_image).performClick(); // 接收新消息通知 off; sound and vibration stay on
		long me = LoginUserSession.getInstance().getUserId();
		assertTrue(waitFor(() -> !AppSharedData.getPushNotifySelectType(me, 0), 5000));
		assertTrue(AppSharedData.getPushNotifySelectType(me, 3));

		long friend = newAccount("13900010064", "secret88");
		assertTrue(waitFor(() -> ImSession.GetInstance().GetLoginStatus() == 2, 8000));
		textFrom(friend, me, "在吗"); // his phone sends a text
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void j60_femaleSetsACallPriceHerStarsAllow() {
		FemaleChargeActivity charge = screen(FemaleChargeActivity.class);
		ListView prices = charge.findViewById(R.id.price_list);
		shadowOf(prices).performItemClick(4); // 10 gold needs 4 stars
		assertTrue(ShadowToast.getTextOfLatestToast().contains("4星"));
		// Row 0 is within her stars and sets the session's call price to 2, checked after a wait.
		shadowOf(prices).performItemClick(0);
		assertTrue(waitFor(() -> LoginUserSession.getInstance().getUserCallPrice() == 2, 5000));
	}

	@Test
	public void j61_feedbackNeedsTextThenIsSent() {
		FeedBackActivity feedBack = screen(FeedBackActivity.class);
		// An empty submit only toasts. With text, the thanks toast appears and the screen
		// finishes.
		feedBack.findViewById(R.id.feedback_submit_button).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		((TextView) feedBack.findViewById(R.id.feedback_content_edit)).setText("匹配太慢了");
		feedBack.findViewById(R.id.feedback_submit_button).performClick();
		assertTrue(waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(feedBack.isFinishing());
	}

	@Test
	public void j62_j64_doNotDisturbIsSavedAndShownInSettings() {
		UserSettingActivity settings = screen(UserSettingActivity.class);
		settings.findViewById(R.id.no_disturb_layout).performClick();
		DontDisturbSettingActivity dnd = open(started());
		// Choosing the all option stores type 2 for this user. A new settings screen then reads it
		// back as 所有人.
		dnd.findViewById(R.id.disturb_all_layout).performClick();
		long me = LoginUserSession.getInstance().getUserId();
		assertTrue(waitFor(() -> AppSharedData.getDontDisturbSettingType(me) == 2, 5000));
		settings = screen(UserSettingActivity.class);
		assertEquals("所有人", ((TextView) settings.findViewById(R.id.private_text)).getText().toString());
	}

	@Test
	public void j65_aboutShowsTheVersionAndOpensHelp() {
		AboutActivity about = screen(AboutActivity.class);
		// Checks the version label, then the help row, which starts the shared web screen.
		assertEquals("版本:1.0.0", ((TextView) about.findViewById(R.id.apk_version)).getText().toString());
		about.findViewById(R.id.user_help_layout).performClick();
		Intent help = started();
		assertEquals(PublicWebModuleActivity.class.getName(), help.getComponent().getClassName());
	}
}

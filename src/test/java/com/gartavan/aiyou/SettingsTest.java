package com.gartavan.aiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.gartavan.aiyou.ui.activity.setting.UserSettingActivity;
import com.gartavan.aiyou.ui.activity.setting.VipSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import billing.Billing;

/** Wallet, top-up, VIP and settings (jobs J55–J65), logged in against the stub servers. */
public class SettingsTest extends AppHost {

	static int accounts;

	@Before
	public void loggedIn() {
		String mobile = "1390000" + String.format("%04d", ++accounts);
		newAccount(mobile, "secret88");
		logIn(mobile, "secret88");
	}

	@After
	public void unpaid() {
		Billing.setAnswerPaid(false);
	}

	static <T extends Activity> T screen(Class<T> type) {
		return open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type));
	}

	@Test
	public void j55_walletShowsTheServersGoldAndOpensItsHistory() {
		LoginUserSession.getInstance().setGoldCoinCount(-1);
		MyWalletActivity wallet = screen(MyWalletActivity.class);
		assertTrue(waitFor(() -> LoginUserSession.getInstance().getGoldCoinCount() >= 0, 5000));
		assertEquals(String.valueOf(LoginUserSession.getInstance().getGoldCoinCount()),
				((TextView) wallet.findViewById(R.id.wallet_count)).getText().toString());
		wallet.findViewById(R.id.gold_coins_layout).performClick();
		assertEquals("GoldListActivity", started().getComponent().getShortClassName().replaceAll(".*\\.", ""));
	}

	@Test
	public void j56_j57_payIsRefusedUntilTheBillingServiceAnswersPaid() {
		TopUpCoinsActivity topUp = screen(TopUpCoinsActivity.class);
		ListView packages = topUp.findViewById(R.id.show_topup_coins_list);
		shadowOf(packages).populateItems();
		packages.getChildAt(3).findViewById(R.id.coins_money).performClick();
		Intent payIntent = started();
		assertEquals("GOLD28", payIntent.getStringExtra("product_key"));
		PaySelectActivity pay = open(payIntent);
		assertEquals("¥28", ((TextView) pay.findViewById(R.id.pay_price_text)).getText().toString());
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
		vip.findViewById(R.id.select_local).performClick();
		assertNotNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void j60_femaleSetsACallPriceHerStarsAllow() {
		FemaleChargeActivity charge = screen(FemaleChargeActivity.class);
		ListView prices = charge.findViewById(R.id.price_list);
		shadowOf(prices).performItemClick(4); // 10 gold needs 4 stars
		assertTrue(ShadowToast.getTextOfLatestToast().contains("4星"));
		shadowOf(prices).performItemClick(0);
		assertTrue(waitFor(() -> LoginUserSession.getInstance().getUserCallPrice() == 2, 5000));
	}

	@Test
	public void j61_feedbackNeedsTextThenIsSent() {
		FeedBackActivity feedBack = screen(FeedBackActivity.class);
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
		dnd.findViewById(R.id.disturb_all_layout).performClick();
		long me = LoginUserSession.getInstance().getUserId();
		assertTrue(waitFor(() -> AppSharedData.getDontDisturbSettingType(me) == 2, 5000));
		settings = screen(UserSettingActivity.class);
		assertEquals("所有人", ((TextView) settings.findViewById(R.id.private_text)).getText().toString());
	}

	@Test
	public void j65_aboutShowsTheVersionAndOpensHelp() {
		AboutActivity about = screen(AboutActivity.class);
		assertEquals("版本:1.0.0", ((TextView) about.findViewById(R.id.apk_version)).getText().toString());
		about.findViewById(R.id.user_help_layout).performClick();
		Intent help = started();
		assertEquals(PublicWebModuleActivity.class.getName(), help.getComponent().getClassName());
	}
}

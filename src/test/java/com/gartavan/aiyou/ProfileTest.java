/*
 * Drives the app's profile screens end to end from a logged-in launcher against the stub servers.
 * Each test creates accounts, seeds server state through static helpers that act as other users'
 * phones, then taps through real activities and checks labels, started intents, toasts and server
 * state. The phone helper sends form posts, while photo and voice make signed uploads. The profile
 * helper reaches a user's page through the online tab's search, and tab, menu and pick turn taps
 * on tabs, popup menus and list dialogs into the screens they open. One test also speaks the chat
 * protocol over a raw socket as a gift's receiver.
 */
package com.gartavan.aiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.BasicsUserInfo;
import com.gartavan.aiyou.json.JsonLookUserInfoBean.GalleryInfo;
import com.gartavan.aiyou.json.JsonOneSelfUserInfo;
import com.gartavan.aiyou.json.JsonUploadPhotoResultBean;
import com.gartavan.aiyou.net.FileUpload;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.ui.MainActivity;
import com.gartavan.aiyou.ui.activity.album.AlbumActivity;
import com.gartavan.aiyou.ui.activity.album.zoom.AlbumTouchZoomActivity;
import com.gartavan.aiyou.ui.activity.call.Calling_Out_Activity;
import com.gartavan.aiyou.ui.activity.chat.ChattingActivity;
import com.gartavan.aiyou.ui.activity.details.LookGiftDialogActivity;
import com.gartavan.aiyou.ui.activity.details.LookGiftShoppingActivity;
import com.gartavan.aiyou.ui.activity.details.LookPersonalHomePageActivity;
import com.gartavan.aiyou.ui.activity.details.ReportUserActivity;
import com.gartavan.aiyou.ui.activity.setting.TopUpCoinsActivity;
import com.gartavan.aiyou.ui.dialog.CustomizeListDialogs;
import com.gartavan.aiyou.ui.dialog.CustomizePartnerDialogs;
import com.gartavan.aiyou.ui.utils.InitializeUtils;
import com.gartavan.aiyou.ui.utils.PopupWindowAdapter;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;
import com.prirabex.voicegames.webapi.ProcolApi;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Profiles, follows, blocks, gifts and sharing (jobs J38–J46), from the launcher against the stub servers. */
public class ProfileTest extends AppHost {

	@Test
	public void j38_viewAProfile() {
		// Three fresh accounts: the viewer, the profile's owner, and a fan whose tags and gift add
		// to the counts checked below. All seeding runs before login, so the page finds it on its
		// first fetch.
		long me = newAccount("13800003801", "pass3801");
		long other = newAccount("13800003802", "pass3802");
		long fan = newAccount("13800003803", "pass3803");
		// The owner's own phone sets his price to 20, which the page shows as 20.0 per minute.
		phone("User.Callprice", "ownerid", other, "callPrice", 20);
		photo(other, 0);
		// Two users tag the owner: the fan with two tags and the viewer with one of the same. So
		// the tag grid holds two entries, the shared one counted twice (温柔x2). Tag lists travel
		// Base64-encoded through b64.
		phone("User.imagination", "ownerid", fan, "userId", other, "descStr", b64("温柔,可爱"));
		phone("User.imagination", "ownerid", me, "userId", other, "descStr", b64("温柔"));
		// The fan sends three of gift 1. The charm value reads 3 × 10 = 30, and the gift title
		// counts 3 while its grid holds one kind of gift.
		phone("User.Present", "ownerid", fan, "userID", other, "giftID", 1, "giftCount", 3);
		MainActivity main = open(logIn("13800003801", "pass3801"));
		LookPersonalHomePageActivity page = profile(main, other);

		assertEquals("20.0金币/分钟", text(page, R.id.call_price_text)); // callprice is a float in the profile bean
		assertEquals("用户3802", text(page, R.id.custom_titlebar_text));
		assertEquals(String.valueOf(other), text(page, R.id.user_id));
		assertEquals("30", text(page, R.id.meili_value)); // 3 roses of 10 coins
		assertEquals("相册(1)", text(page, R.id.gallery_title));
		assertEquals(1, ((AdapterView<?>) page.findViewById(R.id.grid)).getAdapter().getCount());
		assertEquals("收到的礼物(3)", text(page, R.id.gift_title_text));
		assertEquals(1, ((AdapterView<?>) page.findViewById(R.id.gift_show_grid)).getAdapter().getCount());
		ViewGroup tags = page.findViewById(R.id.call_desc_grid);
		assertEquals(2, tags.getChildCount());
		assertEquals("温柔x2", ((TextView) tags.getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_guanzhu_layout).getVisibility());
		((ViewPager) page.findViewById(R.id.my_pager)).setCurrentItem(1); // the head picture, then the photo
		// Page index 1 of two pages reads 2/2: the pager holds the head picture plus the one
		// uploaded photo.
		assertEquals("2/2", text(page, R.id.page_text));

		// Each bottom button starts its screen with the owner's id, each under its own extra key:
		// user_id for chat, friend_id for the call, friend_id_key for the gift shop.
		page.findViewById(R.id.bottom_sms_layout).performClick();
		Intent chat = started();
		assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(other, chat.getLongExtra("user_id", 0));
		page.findViewById(R.id.bottom_call_layout).performClick();
		Intent call = started();
		assertEquals(Calling_Out_Activity.class.getName(), call.getComponent().getClassName());
		assertEquals(other, call.getLongExtra("friend_id", 0));
		page.findViewById(R.id.bottom_gift_layout).performClick();
		Intent gift = started();
		assertEquals(LookGiftShoppingActivity.class.getName(), gift.getComponent().getClassName());
		assertEquals(other, gift.getLongExtra("friend_id_key", 0));
		page.findViewById(R.id.shouhua_layout).performClick(); // 守护: the guardian dialog, its gift button to the shop
		// The guardian dialog's left button both dismisses it and starts the shop for the same
		// owner, which started() then yields.
		Dialog guard = ShadowDialog.getLatestDialog();
		assertTrue(guard instanceof CustomizePartnerDialogs && guard.isShowing());
		assertEquals("成为用户3802的守护", ((TextView) guard.findViewById(R.id.dialog_title_text)).getText().toString());
		guard.findViewById(R.id.dialog_left_button).performClick();
		assertFalse(guard.isShowing());
		assertEquals(other, started().getLongExtra("friend_id_key", 0));
	}

	@Test
	public void j39_followAndUnfollow() {
		newAccount("13800003901", "pass3901");
		long other = newAccount("13800003902", "pass3902");
		MainActivity main = open(logIn("13800003901", "pass3901"));
		LookPersonalHomePageActivity page = profile(main, other);
		View follow = page.findViewById(R.id.bottom_guanzhu_layout);
		// The fan count comes from the server's answer when the page loads. That is why each later
		// count check reopens the profile through search.
		assertEquals("0", text(page, R.id.fengsi_value));

		follow.performClick();
		assertTrue(waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The follow button hides itself on the same page once the follow is confirmed.
		assertEquals(View.GONE, follow.getVisibility());
		LookPersonalHomePageActivity again = profile(main, other); // the server counts the new fan
		assertEquals("1", text(again, R.id.fengsi_value));
		assertEquals(View.GONE, again.findViewById(R.id.bottom_guanzhu_layout).getVisibility());

		// Unfollowing goes through the title bar's popup menu rather than a button, and brings the
		// follow button back on the page.
		menu(again, "取消关注");
		assertTrue(waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(View.VISIBLE, again.findViewById(R.id.bottom_guanzhu_layout).getVisibility());
		LookPersonalHomePageActivity third = profile(main, other);
		assertEquals("0", text(third, R.id.fengsi_value));
		assertEquals(View.VISIBLE, third.findViewById(R.id.bottom_guanzhu_layout).getVisibility());
	}

	@Test
	public void j40_blockUnblockAndTheBlacklist() {
		newAccount("13800004001", "pass4001");
		long other = newAccount("13800004002", "pass4002");
		MainActivity main = open(logIn("13800004001", "pass4001"));
		LookPersonalHomePageActivity page = profile(main, other);
		// Blocking asks for confirmation, and the dialog's right button confirms. Afterwards the
		// page swaps the bottom tab bar for the remove-block bar.
		menu(page, "拉黑");
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_right_button).performClick();
		assertTrue(waitFor(() -> "拉黑成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_remove_block_layout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.bottom_tab_layout).getVisibility());

		// The blacklist is reached from the user tab through settings. Its list fills
		// asynchronously, hence the wait for one row.
		Activity settings = next(tab(main, R.id.tab_user_layout).findViewById(R.id.setting_layout));
		Activity blacklist = next(settings.findViewById(R.id.black_list_layout));
		ListView list = blacklist.findViewById(R.id.show_black_list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 5000));
		assertEquals(View.VISIBLE, blacklist.findViewById(R.id.refreshLayout).getVisibility());
		// A row is built straight from the adapter to read the blocked user's name. The stub names
		// users 用户 plus the last four digits of the mobile, as these assertions expect.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("用户4002", ((TextView) row.findViewById(R.id.tv_community_user_name)).getText().toString());

		// Tapping the row opens the blocked user's profile, where the remove-block bar shows once
		// the page knows of the block. Unblocking there restores the tab bar and also makes the
		// still-open blacklist screen hide its refresh layout.
		list.performItemClick(row, 0, 0);
		LookPersonalHomePageActivity blocked = open(started());
		assertTrue(waitFor(() -> blocked.findViewById(R.id.bottom_remove_block_layout).getVisibility() == View.VISIBLE, 5000));
		blocked.findViewById(R.id.bottom_remove_block_layout).performClick();
		assertTrue(waitFor(() -> "移除黑名单成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(View.VISIBLE, blocked.findViewById(R.id.bottom_tab_layout).getVisibility());
		assertTrue(waitFor(() -> blacklist.findViewById(R.id.refreshLayout).getVisibility() == View.GONE, 5000));
	}

	@Test
	public void j41_likeAVoiceSignatureOnce() {
		newAccount("13800004101", "pass4101");
		long other = newAccount("13800004102", "pass4102");
		// Records a 6-second voice signature for the owner before login. The profile then shows
		// the play button with 6" and a like count of 0.
		voice(other, 6);
		MainActivity main = open(logIn("13800004101", "pass4101"));
		LookPersonalHomePageActivity page = profile(main, other);
		assertEquals(View.VISIBLE, page.findViewById(R.id.play_signvoice_layout).getVisibility());
		assertEquals("6\"", text(page, R.id.play_signvoice_second));
		assertEquals("(0)", text(page, R.id.like_count));

		// The count label updates on the same page after the like is accepted.
		page.findViewById(R.id.click_like_layout).performClick();
		assertTrue(waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("(1)", text(page, R.id.like_count));
		page.findViewById(R.id.click_like_layout).performClick(); // the server takes one like per user
		assertTrue(waitFor(() -> "已经赞过了".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("(1)", text(page, R.id.like_count));
	}

	@Test
	public void j42_reportAUserOrAPhoto() {
		newAccount("13800004201", "pass4201");
		long other = newAccount("13800004202", "pass4202");
		// Uploads one public photo and keeps its id, which the second report entry carries.
		long photo = photo(other, 0).id;
		MainActivity main = open(logIn("13800004201", "pass4201"));
		LookPersonalHomePageActivity page = profile(main, other);
		AdapterView<?> grid = page.findViewById(R.id.grid);
		assertEquals(1, grid.getAdapter().getCount());

		// The reason comes from a list dialog. ReportUserActivity then receives the user id and
		// the reason as extras, and the typed text is submitted with them.
		menu(page, "举报");
		pick(ShadowDialog.getLatestDialog(), "色情信息");
		Intent report = started();
		assertEquals(ReportUserActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(other, report.getLongExtra("report_user_id", 0));
		assertEquals("色情信息", report.getStringExtra("report_user_type"));
		ReportUserActivity reportPage = open(report);
		((TextView) reportPage.findViewById(R.id.report_content_edit)).setText("发广告");
		reportPage.findViewById(R.id.report_submit_button).performClick();
		assertTrue(waitFor(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The stub lists reports as reason:content #photo id. A report on the user himself carries
		// photo id 0.
		assertEquals("[色情信息:发广告 #0]", api.reports(other).toString());

		// Cell 0 opens the full-screen page of the uploaded photo. A report from there takes only
		// a reason, so the second entry has no content and carries the photo's id.
		grid.performItemClick(null, 0, 0);
		AlbumTouchZoomActivity zoom = open(started());
		zoom.findViewById(R.id.report_layout).performClick();
		pick(ShadowDialog.getLatestDialog(), "盗用他人照片");
		assertTrue(waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("[色情信息:发广告 #0, 盗用他人照片 #" + photo + "]", api.reports(other).toString());
	}

	@Test
	public void j43_followAndFansLists() {
		long me = newAccount("13800004301", "pass4301");
		long star = newAccount("13800004302", "pass4302");
		long fan = newAccount("13800004303", "pass4303");
		// The viewer follows the star over the API before login, so the follow list starts with
		// one entry.
		phone("User.Concern", "ownerid", me, "userid", star, "type", 0);
		MainActivity main = open(logIn("13800004301", "pass4301"));
		Activity centre = tab(main, R.id.tab_user_layout);

		Activity follows = next(centre.findViewById(R.id.guanzhu_layout));
		assertEquals("关注", text(follows, R.id.custom_titlebar_text));
		ListView list = follows.findViewById(R.id.lv_community_list);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 1, 5000));
		assertEquals(star, ((BasicsUserInfo) list.getAdapter().getItem(0)).id);
		// populateItems lays out the list's rows, so that getChildAt(0) returns a real row view.
		shadowOf(list).populateItems();
		View face = list.getChildAt(0).findViewById(R.id.iv_community_face);
		float[] edge = clip(face).approximate(0.5f); // the avatar is drawn inside the circle of its width
		// Path.approximate returns (fraction, x, y) triples. The loop steps by 3, skips each
		// fraction, and checks that every point lies half the width from the view's centre, within
		// one pixel.
		for (int i = 0; i < edge.length; i += 3) {
			assertEquals(face.getWidth() / 2f, Math.hypot(edge[i + 1] - face.getWidth() / 2f, edge[i + 2] - face.getHeight() / 2f), 1);
		}

		Activity fans = next(centre.findViewById(R.id.fensi_layout));
		assertEquals("粉丝", text(fans, R.id.custom_titlebar_text));
		// With no fans yet, the page shows its empty text. The fan then follows over the API, and
		// tapping the empty view reloads: the list holds the fan and the empty view is hidden.
		assertTrue(waitFor(() -> "列表数据为空".equals(text(fans, R.id.error_text)), 5000));
		phone("User.Concern", "ownerid", fan, "userid", me, "type", 0); // someone follows me meanwhile
		fans.findViewById(R.id.list_empty).performClick();
		ListView fansList = fans.findViewById(R.id.lv_community_list);
		assertTrue(waitFor(() -> fansList.getAdapter().getCount() == 1, 5000));
		assertEquals(View.GONE, fans.findViewById(R.id.list_empty).getVisibility());
		fansList.performItemClick(null, 0, 0);
		Intent profile = started();
		assertEquals(LookPersonalHomePageActivity.class.getName(), profile.getComponent().getClassName());
		// A fan row opens that fan's profile, with the id under personal_user_id.
		assertEquals(fan, profile.getLongExtra("personal_user_id", 0));
	}

	@Test
	public void j44_sendAGift() throws Exception {
		newAccount("13800004401", "pass4401"); // with the 100 coins of the sign-up reward
		long other = newAccount("13800004402", "pass4402");
		MainActivity main = open(logIn("13800004401", "pass4401"));
		// Waits up to 10 s for the gift list to load and for the IM session's login status to read
		// 2 before the shop is opened.
		assertTrue(waitFor(() -> InitializeUtils.getInstance().getGiftList() != null
				&& ImSession.GetInstance().GetLoginStatus() == 2, 10000));
		LookPersonalHomePageActivity page = profile(main, other);
		LookGiftShoppingActivity shop = next(page.findViewById(R.id.bottom_gift_layout));
		// The shop shows two pages of gifts and the viewer's 100 coins.
		assertEquals(2, ((ViewPager) shop.findViewById(R.id.vPager)).getAdapter().getCount());
		assertEquals("100", text(shop, R.id.conis_count));

		LookGiftDialogActivity dialog = giftDialog(shop); // the first gift: a rose of 10 coins
		assertEquals("玫瑰", text(dialog, R.id.gift_name_text));
		assertEquals("10金币", text(dialog, R.id.select_item_coint));
		dialog.findViewById(R.id.select_count_layout).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list)).performItemClick(null, 4, 4); // 30 想你...
		assertEquals("送30个", text(dialog, R.id.select_count));
		assertEquals("300金币", text(dialog, R.id.select_item_coint));
		// Sending 300 with only 100 coins finishes the dialog with a result. The test hands that
		// result code and intent to the shop's onActivityResult under PARENT_SEND_RESULT, and the
		// shop then shows the top-up prompt.
		dialog.findViewById(R.id.coins_button).performClick(); // more than the 100 coins
		assertTrue(waitFor(dialog::isFinishing, 5000));
		shadowOf(shop).callOnActivityResult(LookGiftDialogActivity.PARENT_SEND_RESULT, shadowOf(dialog).getResultCode(),
				shadowOf(dialog).getResultIntent());
		Dialog lack = ShadowDialog.getLatestDialog();
		assertEquals("无法进行礼物赠送,请充值金币", ((TextView) lack.findViewById(R.id.dialog_message_text)).getText().toString());
		lack.findViewById(R.id.dialog_right_button).performClick();
		assertEquals(TopUpCoinsActivity.class.getName(), started().getComponent().getClassName());

		// Logs the receiver in over the line protocol: one JSON object per line out, one line per
		// answer back. The 10 s read timeout bounds every readLine below.
		try (Socket peer = new Socket("127.0.0.1", 18090)) { // the receiver is online on his phone
			peer.setSoTimeout(10000);
			PrintWriter out = new PrintWriter(peer.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
			out.println("{\"op\":\"login\",\"uid\":\"" + other + "\",\"pwd\":\"pass4402\",\"openid\":\"\"}");
			assertTrue(in.readLine().contains("loginok"));
			LookGiftDialogActivity second = giftDialog(shop);
			second.findViewById(R.id.select_count_layout).performClick();
			Dialog count = ShadowDialog.getLatestDialog();
			((TextView) count.findViewById(R.id.dialog_input_count)).setText("3");
			count.findViewById(R.id.dialog_input_ok).performClick();
			assertEquals("30金币", text(second, R.id.select_item_coint));
			assertEquals("(亲密度+3.0℃)", text(second, R.id.select_qinmidu));
			second.findViewById(R.id.coins_button).performClick();
			assertTrue(waitFor(second::isFinishing, 5000));
			// The sender's session balance drops from 100 to 100 − 30 = 70 once the send finishes.
			assertEquals(70, LoginUserSession.getInstance().getGoldCoinCount());
			String line;
			// Skips pushed lines until the delivered message arrives. Its Content is Base64 UTF-8
			// text joining four fields with underscores: count, gift name, a field starting with
			// http, and intimacy, e.g. 3_玫瑰_http…_3.0.
			while (!(line = in.readLine()).contains("talkrecvmsg")) {
			}
			JsonObject msg = new JsonParser().parse(line).getAsJsonObject();
			assertEquals("gift", msg.get("MsgType").getAsString());
			String body = new String(Base64.decode(msg.get("Content").getAsString(), Base64.DEFAULT), StandardCharsets.UTF_8);
			assertTrue(body, body.matches("3_玫瑰_http.*_3\\.0"));
		}
	}

	@Test
	public void j45_fullScreenPhotos() {
		long me = newAccount("13800004501", "pass4501");
		long other = newAccount("13800004502", "pass4502");
		// The owner gets one public photo (lock 0) and one private photo (lock 1), in that order.
		// The viewer gets a private photo of his own.
		photo(other, 0);
		photo(other, 1);
		GalleryInfo mine = photo(me, 1); // private, but the viewer's own
		MainActivity main = open(logIn("13800004501", "pass4501"));
		LookPersonalHomePageActivity page = profile(main, other);
		AdapterView<?> grid = page.findViewById(R.id.grid);
		assertEquals(2, grid.getAdapter().getCount());

		// Opens the second cell, the private photo.
		grid.performItemClick(null, 1, 1);
		AlbumTouchZoomActivity zoom = open(started());
		assertEquals("2/2", text(zoom, R.id.custom_titlebar_text));
		assertFalse(zoom.findViewById(R.id.dianzan_layout).isClickable()); // a private photo: unlock first
		assertEquals(1, unlockButtons(zoom).size()); // on the private photo, not on the public one beside it
		// The unlock is answered asynchronously. Once it is done, the like button becomes
		// clickable and no unlock button remains.
		unlockButtons(zoom).get(0).performClick();
		assertTrue(waitFor(() -> zoom.findViewById(R.id.dianzan_layout).isClickable(), 5000));
		assertEquals(0, unlockButtons(zoom).size());
		zoom.findViewById(R.id.dianzan_layout).performClick();
		assertTrue(waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("点赞(1)", text(zoom, R.id.dianzan_text));

		zoom.findViewById(R.id.custom_titlebar_right_image).performClick(); // the photo wall
		AlbumActivity wall = open(started());
		AdapterView<?> photos = wall.findViewById(R.id.album_grid);
		assertEquals(2, photos.getAdapter().getCount());
		// Reopening the same photo from the wall shows it still unlocked, so the unlock outlives
		// the zoom page it was done on.
		photos.performItemClick(null, 1, 1);
		AlbumTouchZoomActivity again = open(started());
		assertTrue(again.findViewById(R.id.dianzan_layout).isClickable()); // still unlocked
		assertEquals("2/2", text(again, R.id.custom_titlebar_text));

		// The viewer's own grid puts the add-photo cell first. Its count of 2 is that cell plus
		// his one photo, at index 1.
		Activity myPage = next(tab(main, R.id.tab_user_layout).findViewById(R.id.show_userinfo_layout));
		AdapterView<?> myGrid = myPage.findViewById(R.id.grid);
		assertTrue(waitFor(() -> myGrid.getAdapter() != null && myGrid.getAdapter().getCount() == 2, 5000));
		myGrid.performItemClick(null, 1, 1); // after the add-photo cell
		AlbumTouchZoomActivity own = open(started());
		// On one's own photo there is nothing to unlock and no report button. Making it the head
		// picture must leave the server's face field equal to the photo's image value.
		assertEquals(0, unlockButtons(own).size());
		assertEquals(View.GONE, own.findViewById(R.id.report_layout).getVisibility());
		own.findViewById(R.id.userhead_layout).performClick();
		assertTrue(waitFor(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		String info = AccountApi.getInstance().getBasicUserInfo(me);
		assertTrue(info, info.contains("\"face\":\"" + mine.image + "\""));
	}

	@Test
	public void j46_shareToEarn() {
		long me = newAccount("13800004601", "pass4601");
		MainActivity main = open(logIn("13800004601", "pass4601"));
		// The share screen lists 5 targets, each row showing its reward.
		Activity share = next(tab(main, R.id.tab_user_layout).findViewById(R.id.free_gold_layout));
		assertEquals("分享给好友，每次分享可获得金币奖励", text(share, R.id.third_tips_01));
		ListView targets = share.findViewById(R.id.show_share_select_grid);
		assertEquals(5, targets.getAdapter().getCount());

		assertEquals("+10金币", text(targets.getAdapter().getView(0, null, targets), R.id.share_item_coins));
		targets.performItemClick(null, 0, 0); // 微信朋友圈: the platform reports the share done
		assertTrue(waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(waitFor(() -> gold(me) == 110, 5000)); // 10 on the sign-up reward of 100
		targets.performItemClick(null, 0, 0); // the same platform again today earns nothing
		// waitFor on a condition that never holds just lets 1 s pass. That gives a second reward
		// time to land before the balance is checked.
		waitFor(() -> false, 1000);
		assertEquals(110, gold(me));
		assertEquals("+5金币", text(targets.getAdapter().getView(2, null, targets), R.id.share_item_coins));
		targets.performItemClick(null, 2, 2); // QQ好友
		assertTrue(waitFor(() -> gold(me) == 115, 5000));

		// The last target copies the share text resource to the clipboard and toasts at once, with
		// no wait.
		targets.performItemClick(null, 4, 4); // 复制链接
		assertEquals("复制成功,你可以把它粘贴到贴吧、论坛等社交媒体。", ShadowToast.getTextOfLatestToast());
		ClipboardManager clip = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(share.getString(R.string.share_content_boy), clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** finds the user by id with the search of the online tab (the main screen's first) and opens the profile it shows */
	static LookPersonalHomePageActivity profile(MainActivity main, long userId) {
		// The search screen opens from the online tab's title. The typed id is searched, and the
		// profile that the search button opens is returned only after its price label fills, so
		// callers can read server data straight away.
		Activity search = next(tab(main, R.id.tab_community_layout).findViewById(R.id.title_text));
		((TextView) search.findViewById(R.id.search_user_id)).setText(String.valueOf(userId));
		LookPersonalHomePageActivity page = next(search.findViewById(R.id.search_user_btn));
		assertTrue(waitFor(() -> !text(page, R.id.call_price_text).isEmpty(), 5000)); // set from the server's answer only
		return page;
	}

	/** the 解锁查看 buttons that the full-screen photo pages show */
	static List<View> unlockButtons(AlbumTouchZoomActivity zoom) {
		ArrayList<View> shown = new ArrayList<>();
		// findViewsWithText searches the whole pager, including pages kept beside the current one.
		// So the count covers neighbouring photos too.
		zoom.findViewById(R.id.my_pager).findViewsWithText(shown, "解锁查看", View.FIND_VIEWS_WITH_TEXT);
		return shown;
	}

	/** taps a tab of the main screen and opens its screen (Robolectric runs no activity inside the TabHost) */
	static Activity tab(MainActivity main, int tab) {
		main.findViewById(tab).performClick();
		// Each call opens a new instance of the tab's activity from the current tab spec's intent,
		// so nothing carries over from an earlier call.
		return open(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
	}

	/** opens the title bar's more menu and taps the item */
	static void menu(Activity page, String item) {
		menu(page.findViewById(R.id.custom_titlebar_right_image), item);
	}

	/** taps the more button and the item in the menu it pops up */
	static void menu(View more, String item) {
		more.performClick();
		// The popup is the latest one recorded by the application shadow. Items are matched on
		// itemContent, the first match is tapped, and a missing item fails with AssertionError.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(R.id.city_manager_pupupwindow);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(((PopupWindowAdapter.PopupItemInfo) list.getAdapter().getItem(i)).itemContent)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	/** taps the reason in a list dialog */
	static void pick(Dialog dialog, String item) {
		ListView list = dialog.findViewById(R.id.dialog_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.equals(((CustomizeListDialogs.DialogMenuItem) list.getAdapter().getItem(i)).menuText)) {
				// Unlike menu, this passes a row freshly built from the adapter rather than null.
				// A missing reason throws AssertionError.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no item " + item);
	}

	/** the path a view clips its drawing to */
	static Path clip(View view) {
		Path[] clip = new Path[1];
		// Draws the view once into a bitmap of its size through a Canvas that copies each path
		// given to clipPath. The last copy wins, and null comes back if drawing never clips to a
		// path. The view must be laid out, since a zero width or height makes createBitmap throw.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public boolean clipPath(Path path) {
				clip[0] = new Path(path);
				return super.clipPath(path);
			}
		});
		return clip[0];
	}

	/** taps the first gift of the shop's first page */
	static LookGiftDialogActivity giftDialog(LookGiftShoppingActivity shop) {
		AdapterView<?> gifts = shop.findViewById(R.id.gift_grid);
		// Taps cell 0 of the first page's grid and opens the dialog activity it starts.
		gifts.performItemClick(null, 0, 0);
		return open(started());
	}

	/** the user's coins on the server */
	static long gold(long userId) {
		long[] gold = new long[1];
		// The one-element array carries the coins out of the listener. It is read right after
		// parseJsonData, so it holds the server's value only if the listener ran during that call,
		// and stays 0 otherwise. A failure answer fails the test.
		ResponseParse.getInstance().parseJsonData(AccountApi.getInstance().getBasicUserInfo(userId), JsonOneSelfUserInfo.class,
				new ResponseListener() {
					public void requestSuccess(Object result) {
						gold[0] = ((JsonOneSelfUserInfo) result).data.goldcoin;
					}

					public void requestFailure(int code, String msg) {
						throw new AssertionError(msg);
					}
				});
		return gold[0];
	}

	static String b64(String text) {
		// NO_WRAP keeps the encoding on one line, so no newline lands in the form value.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** another user's phone calls the API server */
	static String phone(String service, Object... params) {
		try {
			StringBuilder body = new StringBuilder("service=" + service);
			// Params are name/value pairs: names go in as they are, values are UTF-8 URL-encoded.
			// For example ("ownerid", 7, "type", 0) gives service=X&ownerid=7&type=0. An odd count
			// throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < params.length; i += 2) {
				body.append('&').append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(ProcolApi.getInstance().getHttpUrl()).openConnection();
			// setDoOutput makes the request a POST carrying the form body.
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			// Only an answer containing "ret":"200" passes. I/O errors are rethrown as
			// AssertionError, so tests need no throws clause.
			assertTrue(answer, answer.contains("\"ret\":\"200\""));
			return answer;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** the user's phone uploads an album photo (lock 1 = private), signed as the app signs it */
	static GalleryInfo photo(long userId, int lock) {
		// The timestamp is the millisecond clock cast to int. The signature from AccountApi covers
		// timestamp, nonce, user id and lock, the same values put in the form.
		int timestamp = (int) System.currentTimeMillis(), nonce = 11;
		Map<String, String> params = new HashMap<>();
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("service", "User.UploadImage");
		params.put("id", String.valueOf(userId));
		params.put("lock", String.valueOf(lock));
		params.put("signature", AccountApi.getInstance().userUploadThumbSignature(timestamp, nonce, String.valueOf(userId), String.valueOf(lock)));
		GalleryInfo[] photo = new GalleryInfo[1];
		// Uploads the generated image as the form's file field and returns the server's gallery
		// entry, or null if the listener never ran.
		ResponseParse.getInstance().parseJsonData(FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(), params, file("photo.jpg")),
				JsonUploadPhotoResultBean.class, new ResponseListener() {
					public void requestSuccess(Object result) {
						photo[0] = ((JsonUploadPhotoResultBean) result).data;
					}

					public void requestFailure(int code, String msg) {
						throw new AssertionError(msg);
					}
				});
		return photo[0];
	}

	/** the user's phone records a voice signature of the given seconds */
	static void voice(long userId, int seconds) {
		// The same signed upload as photo, but for the voice service: nonce 12, with the length in
		// seconds signed where photo signs the lock. The uploaded file is the generated image
		// written under the name sign.ilbc.
		int timestamp = (int) System.currentTimeMillis(), nonce = 12;
		Map<String, String> params = new HashMap<>();
		params.put("timestamp", String.valueOf(timestamp));
		params.put("nonce", String.valueOf(nonce));
		params.put("service", "User.ModifySignVoice");
		params.put("id", String.valueOf(userId));
		params.put("length", String.valueOf(seconds));
		params.put("signature", AccountApi.getInstance().uploadUserSingSignature(timestamp, nonce, String.valueOf(userId), String.valueOf(seconds)));
		String answer = FileUpload.formFileUpload(ProcolApi.getInstance().getHttpUrl(), params, file("sign.ilbc"));
		assertTrue(answer, answer.contains("\"ret\":\"200\""));
	}

	static Map<String, String> file(String name) {
		// Writes a blank 32 × 32 bitmap under the given name in the image directory, then maps the
		// form field file to its full path. Each upload therefore sends that image whatever the
		// name.
		FileManager.saveMyBitmap(Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888), name, FileManager.FileType.Image);
		Map<String, String> files = new HashMap<>();
		files.put("file", FileManager.getInitModelFullDir(FileManager.FileType.Image, name));
		return files;
	}
}

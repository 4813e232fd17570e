/*
 * Drives the app's own screens under Robolectric against the stub servers, covering the centre
 * tab, the profile page and editor, the voice signature, the photo album and the verification
 * steps, and checks both the widgets and the profile the server keeps. Each test first creates
 * accounts and server data through the inherited helpers, then logs in and taps its way through
 * the activities. Results of child screens are handed back by hand with back() and forResult(),
 * because Robolectric does not return them by itself. The Gallery provider stands in for the
 * device media store and keeps its pictures and scanned files in static fields that gallery()
 * sets. mic() installs a static microphone source that micOff() removes after every test.
 */
package com.gartavan.aiyou;

import static com.gartavan.aiyou.ProfileTest.gold;
import static com.gartavan.aiyou.ProfileTest.phone;
import static com.gartavan.aiyou.ProfileTest.photo;
import static com.gartavan.aiyou.ProfileTest.pick;
import static com.gartavan.aiyou.ProfileTest.tab;
import static com.gartavan.aiyou.ProfileTest.text;
import static com.gartavan.aiyou.ProfileTest.b64;
import static com.gartavan.aiyou.ProfileTest.voice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartavan.aiyou.db.DB_City;
import com.gartavan.aiyou.db.DB_MyUsers;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.AppConfig;
import com.gartavan.aiyou.init.LoginUserSession;
import com.gartavan.aiyou.json.JsonLookUserInfoBean;
import com.gartavan.aiyou.json.JsonOneSelfUserInfo;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.ResponseParse;
import com.gartavan.aiyou.net.utils.ImageUploadUtils;
import com.gartavan.aiyou.ui.MainActivity;
import com.gartavan.aiyou.ui.activity.user.AppGuideActivity;
import com.gartavan.aiyou.ui.activity.album.AlbumDragActivity;
import com.gartavan.aiyou.ui.activity.details.EditPersonalHomePageActivity;
import com.gartavan.aiyou.ui.activity.setting.ApplyAuthActivity;
import com.gartavan.aiyou.ui.activity.setting.ConfirmHeadActivity;
import com.gartavan.aiyou.ui.activity.setting.PerfectUserInfoActivity;
import com.gartavan.aiyou.ui.activity.setting.TakeCertificationActivity;
import com.gartavan.aiyou.ui.activity.setting.UserAuthActivity;
import com.gartavan.aiyou.ui.activity.setting.VipMembersActivity;
import com.gartavan.aiyou.ui.activity.setting.VisitorsToRecordActivity;
import com.gartavan.aiyou.ui.dialog.CustomizeDialogs;
import com.gartavan.aiyou.ui.dialog.CustomizeListDialogs;
import com.gartavan.aiyou.ui.view.MyGridView;
import com.gartavan.aiyou.ui.view.whell.WheelView;
import com.prirabex.voicegames.webapi.AccountApi;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** My centre, my profile, album and verification (jobs J47–J54), from the launcher against the stub servers. */
public class MyCentreTest extends AppHost {

	@After
	public void micOff() {
		// The audio source is static, so removing it here keeps the tone installed by mic() from
		// reaching any later test.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void j47_myCentreShowsMeAndClaimsPpCoinsOnce() {
		long me = newAccount("13712340001", "pass0001");
		long visitor = newAccount("13712340002", "pass0002");
		phone("User.Info", "ownerid", visitor, "userID", me, "lookType", 1); // he looks at my profile
		Activity centre = centre("13712340001", "pass0001");
		assertEquals("用户0001", text(centre, R.id.nick_name));
		assertTrue(text(centre, R.id.user_id).endsWith(":" + me));
		assertEquals("我的钱包", text(centre, R.id.update_text));
		assertTrue(waitFor(() -> "+1".equals(text(centre, R.id.visitors_record_count)), 5000));

		// The first claim must pay out and the second must be refused, and the gold balance
		// checked after each tap proves the refusal leaves it at 200.
		centre.findViewById(R.id.pp_coins_layout).performClick();
		assertTrue(waitFor(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(200, gold(me));
		centre.findViewById(R.id.pp_coins_layout).performClick();
		assertTrue(waitFor(() -> "领取失败或重复领取".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(200, gold(me));

		// Each row only starts its screen, so started() reads the intent and nothing is opened.
		centre.findViewById(R.id.visitors_record_layout).performClick();
		assertEquals(VisitorsToRecordActivity.class.getName(), started().getComponent().getClassName());
		centre.findViewById(R.id.fill_info_layout).performClick();
		assertEquals(PerfectUserInfoActivity.class.getName(), started().getComponent().getClassName());
		centre.findViewById(R.id.auth_tip_layout).performClick();
		assertEquals(UserAuthActivity.class.getName(), started().getComponent().getClassName());
		centre.findViewById(R.id.visitors_take_layout).performClick();
		assertEquals(TakeCertificationActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void j48_ownProfilePageShowsTheServersProfile() {
		long me = newAccount("13712340101", "pass0101");
		photo(me, 0);
		Activity centre = centre("13712340101", "pass0101");
		// The profile changes on the server after log-in, so the hometown and sign shown on the
		// page can only come from a fresh fetch when the page opens.
		modifyInfo(me, "用户0101", "声音好听", "北京", "程序员"); // edited on another phone meanwhile
		EditPersonalHomePageActivity page = next(centre.findViewById(R.id.show_userinfo_layout));
		MyGridView grid = page.findViewById(R.id.grid);
		View bar = page.findViewById(R.id.title_layout_friend).findViewById(R.id.custom_titlebar_layout);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) bar.getBackground()).getColor()); // the title over my photo
		assertEquals(null, ((View) bar.getParent()).getBackground());
		assertTrue(waitFor(() -> "声音好听".equals(text(page, R.id.my_sign_text)), 5000));
		assertEquals("北京", text(page, R.id.hometown));
		assertEquals("北京", DB_MyUsers.queryUserInfo().hometown); // stored for the other screens
		// The adapter holds the add cell in front of the photos, so one photo on the server gives
		// a count of 2.
		assertEquals(2, grid.getAdapter().getCount()); // the add cell and the photo
		assertEquals(grid.getAdapter().getCount(), grid.getChildCount()); // the grid shows all its cells at full height

		page.findViewById(R.id.custom_titlebar_right_text).performClick(); // 编辑
		assertEquals(PerfectUserInfoActivity.class.getName(), started().getComponent().getClassName());
		grid.performItemClick(null, 0, 0); // the add cell
		Intent album = started();
		assertEquals(AlbumDragActivity.class.getName(), album.getComponent().getClassName());
		// The album receives only the photo list, without the add cell, so its size is 1.
		assertEquals(1, ((java.util.List<?>) album.getSerializableExtra(AlbumDragActivity.DRAGAA_GALLERY_List_KEY)).size());
	}

	@Test
	public void j49_editProfileFieldByFieldAndSaveWithANewAvatar() throws Exception {
		long me = newAccount("13712340201", "pass0201");
		Activity centre = centre("13712340201", "pass0201");
		// The city picker needs the city table loaded, so the test waits for its row count before
		// opening the editor.
		assertTrue(waitFor(() -> DB_City.GetDBCount() == 132, 10000));
		PerfectUserInfoActivity edit = next(centre.findViewById(R.id.fill_info_layout));
		assertEquals("用户0201", text(edit, R.id.nickname_text));

		edit.findViewById(R.id.nickname_layout).performClick();
		retype(edit, "小王");
		edit.findViewById(R.id.my_sign_layout).performClick();
		retype(edit, "喜欢唱歌的人");
		edit.findViewById(R.id.birthday_layout).performClick();
		Activity wheel = open(started());
		// The three wheel labels are joined in year, month, day order, so the birthday 1990-05-03
		// that the account was made with reads back as 1990年5月3日.
		String opened = ""; // born 1990-05-03: the wheels open there
		for (int id : new int[] {R.id.year_view, R.id.month_view, R.id.day_view}) {
			opened += ((TextView) ((WheelView) wheel.findViewById(id)).getSelectedView()).getText();
		}
		assertEquals("1990年5月3日", opened);
		WheelView year = wheel.findViewById(R.id.year_view);
		// The new year is read from the wheel's own label with 年 removed, so the test does not
		// depend on which year sits at position 5.
		year.setSelection(5, false);
		String newYear = ((TextView) year.getSelectedView()).getText().toString().replace("年", "");
		wheel.findViewById(R.id.save_text).performClick();
		back(edit, wheel);

		edit.findViewById(R.id.city_layout).performClick();
		Activity cities = open(started());
		ListView list = cities.findViewById(R.id.city_list);
		// The first tap replaces the province rows with that province's cities, so the city name
		// is read from the same list after the tap.
		list.performItemClick(null, 0, 0); // the first province lists its cities
		String city = (String) list.getAdapter().getItem(0);
		list.performItemClick(null, 0, 0);
		back(edit, cities);
		edit.findViewById(R.id.profession_layout).performClick();
		Activity jobs = open(started());
		ListView jobList = jobs.findViewById(R.id.profession_list);
		// Only the text of row 1 is expected on the profile, and it is read before row 1 is
		// tapped.
		jobList.performItemClick(null, 0, 0);
		String job = (String) jobList.getAdapter().getItem(1);
		jobList.performItemClick(null, 1, 1);
		back(edit, jobs);
		edit.findViewById(R.id.febroary_layout).performClick();
		Activity hobbies = open(started());
		AdapterView<?> hobbyGrid = hobbies.findViewById(R.id.hobby_grid);
		String hobby = (String) hobbyGrid.getAdapter().getItem(2);
		hobbyGrid.performItemClick(null, 2, 2);
		// The hobbies are kept only after the title's save, and a single pick shows up as one cell
		// on the editor.
		hobbies.findViewById(R.id.custom_titlebar_right_text).performClick();
		back(edit, hobbies);
		assertEquals(city, text(edit, R.id.my_city_text));
		assertEquals(job, text(edit, R.id.profession_text));
		assertEquals(1, ((AdapterView<?>) edit.findViewById(R.id.hobbly_show_grid)).getAdapter().getCount());

		// The avatar source menu is opened with the camera permission already granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		edit.findViewById(R.id.select_picture_layout).performClick();
		Dialog source = ShadowDialog.getLatestDialog();
		assertTrue(source instanceof CustomizeListDialogs);
		assertEquals("上传头像", ((TextView) source.findViewById(R.id.dialog_title_text)).getText().toString());
		pick(source, "本地图片");
		// Picking a row must dismiss the menu before the gallery is asked for.
		assertTrue(!source.isShowing());
		ShadowActivity.IntentForResult gallery = forResult(edit, Intent.ACTION_PICK);
		shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("pick.jpg"))));
		// After the gallery answers, the editor asks for a crop whose output file it names in
		// EXTRA_OUTPUT, so a real JPEG is written there before the crop returns OK.
		ShadowActivity.IntentForResult crop = forResult(edit, "com.android.camera.action.CROP");
		writeImage(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()); // the crop screen's output
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		// The face URL before saving is kept so the upload of the new avatar can be seen as a
		// different value.
		String faceBefore = info(me).face;
		edit.findViewById(R.id.custom_titlebar_right_text).performClick(); // 保存
		assertTrue(waitFor(() -> "资料提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(edit.isFinishing());
		JsonLookUserInfoBean.BasicsLookUserInfo saved = info(me);
		assertEquals("小王", saved.nickname);
		assertEquals("喜欢唱歌的人", saved.signtext);
		assertEquals(city, saved.hometown);
		assertEquals(job, saved.job);
		assertEquals(hobby, saved.hobbies);
		// Only the year wheel moved, so the month and day stay at 05-03.
		assertEquals(newYear + "-05-03", saved.birthday);
		assertTrue(!saved.face.equals(faceBefore));
		assertEquals("小王", DB_MyUsers.queryUserInfo().nickname);
	}

	@Test
	public void j49_aDayPastTheMonthsEndIsTakenAsItsLastDay() {
		newAccount("13712340202", "pass0202");
		Activity centre = centre("13712340202", "pass0202");
		PerfectUserInfoActivity edit = next(centre.findViewById(R.id.fill_info_layout));
		edit.findViewById(R.id.birthday_layout).performClick();
		Activity wheel = open(started()); // at 1990年5月3日
		WheelView month = wheel.findViewById(R.id.month_view);
		WheelView day = wheel.findViewById(R.id.day_view);
		// From 5月 three positions back is 2月, and from 3日 twenty-eight positions on is 31日.
		month.setSelection(month.getSelectedItemPosition() - 3, false); // 2月
		day.setSelection(day.getSelectedItemPosition() + 28, false); // 31日
		wheel.findViewById(R.id.save_text).performClick();
		back(edit, wheel);
		// 1990 is not a leap year, so 31 February becomes the month's last day, 28.
		assertEquals("1990-02-28", text(edit, R.id.show_birthday_text));
	}

	@Test
	public void j49_aSignNotOnThePhoneIsFetchedFromItsAddress() {
		long me = newAccount("13712340203", "pass0203");
		// The account is given a voice signature on the server, which the app downloads at log-in
		// under the name from LoginUserSession.
		voice(me, 7);
		Activity centre = centre("13712340203", "pass0203");
		String name = LoginUserSession.getMyNetRecorderName();
		assertTrue(waitFor(() -> FileManager.checkFileIsExists(FileManager.FileType.Audio, name), 5000)); // fetched at log-in
		// With the local copy gone, only a new download on opening the editor can bring the file
		// back within the wait.
		FileManager.deleteFileByName(FileManager.FileType.Audio, name); // e.g. the folder was cleared
		next(centre.findViewById(R.id.fill_info_layout));
		assertTrue(waitFor(() -> FileManager.checkFileIsExists(FileManager.FileType.Audio, name), 5000));
	}

	@Test
	public void j49_emptyOrShortNickIsRefusedAndTextOnlyChangesAreSaved() throws Exception {
		long me = newAccount("13712340301", "pass0301");
		Activity centre = centre("13712340301", "pass0301");
		PerfectUserInfoActivity edit = next(centre.findViewById(R.id.fill_info_layout));
		edit.findViewById(R.id.nickname_layout).performClick();
		// A single space must be refused as empty, and a single character must be refused by the
		// length rule, with the screen left open both times.
		Activity nick = open(started());
		((TextView) nick.findViewById(R.id.user_nickname)).setText(" ");
		nick.findViewById(R.id.custom_titlebar_right_text).performClick();
		assertEquals(nick.getString(R.string.nickname_empty), ShadowToast.getTextOfLatestToast());
		((TextView) nick.findViewById(R.id.user_nickname)).setText("王");
		nick.findViewById(R.id.custom_titlebar_right_text).performClick();
		assertEquals(nick.getString(R.string.nickname_empty_law), ShadowToast.getTextOfLatestToast());
		assertTrue(!nick.isFinishing());
		// The title's back finishes the nickname screen without a change, and back() still
		// forwards its result.
		nick.findViewById(R.id.custom_titlebar_back).performClick();
		back(edit, nick);
		String face = info(me).face;
		// A crop file from an earlier avatar is already on disk, so a cancelled crop must not
		// upload it.
		writeImage(AppConfig.AVATAR_RECT_FILE); // the crop of an earlier avatar
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		edit.findViewById(R.id.select_picture_layout).performClick();
		pick(ShadowDialog.getLatestDialog(), "本地图片");
		shadowOf(edit).receiveResult(forResult(edit, Intent.ACTION_PICK).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("pick.jpg"))));
		// The crop is cancelled, so the avatar stays as it was.
		shadowOf(edit).receiveResult(forResult(edit, "com.android.camera.action.CROP").intent, Activity.RESULT_CANCELED, null);

		// With nothing changed the save does nothing and the editor stays open, which is checked
		// before the sign is retyped.
		edit.findViewById(R.id.custom_titlebar_right_text).performClick(); // nothing changed: nothing to save
		assertTrue(!edit.isFinishing());
		edit.findViewById(R.id.my_sign_layout).performClick();
		retype(edit, "你好呀");
		edit.findViewById(R.id.custom_titlebar_right_text).performClick();
		assertTrue(waitFor(() -> "资料提交成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("你好呀", info(me).signtext);
		assertEquals("用户0301", info(me).nickname);
		// The face is unchanged after saving the sign, so the leftover crop file was not sent.
		assertEquals(face, info(me).face); // the cancelled crop changed nothing
	}

	@Test
	public void j50_recordAndUploadMyVoiceSignature() {
		long me = newAccount("13712340401", "pass0401");
		Activity centre = centre("13712340401", "pass0401");
		PerfectUserInfoActivity edit = next(centre.findViewById(R.id.fill_info_layout));
		Activity sign = next(edit.findViewById(R.id.update_user_sign));
		// The microphone must be in place before recording starts, because recording reads from
		// the shadow source.
		mic();
		sign.findViewById(R.id.start_recorder_btn).performClick();
		assertEquals(View.VISIBLE, sign.findViewById(R.id.start_recordering_btn).getVisibility());
		// The condition is never true, so this only lets 6.5 s of recording pass on the real
		// clock.
		waitFor(() -> false, 6500); // over the 5 s it asks for
		sign.findViewById(R.id.start_recordering_btn).performClick();
		assertEquals(View.VISIBLE, sign.findViewById(R.id.start_play_btn).getVisibility());
		// The title's back shows a confirm dialog and the screen stays open; the dialog is left
		// unanswered and the take is saved next.
		sign.findViewById(R.id.custom_titlebar_back).performClick(); // the title's back asks before it drops the take
		assertEquals("是否放弃当前语音签名?", ChatTest.dialogText(ShadowDialog.getLatestDialog()));
		assertTrue(!sign.isFinishing());

		sign.findViewById(R.id.custom_titlebar_right_text).performClick(); // 保存
		assertTrue(waitFor(() -> "签名设置成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(sign.isFinishing());
		JsonLookUserInfoBean.BasicsLookUserInfo saved = info(me);
		assertTrue(String.valueOf(saved.signvoicelength), saved.signvoicelength >= 5);
		String name = LoginUserSession.getMyNetRecorderName();
		// The recording is stored under the name taken from its uploaded URL, which
		// LoginUserSession now returns.
		assertTrue(FileManager.checkFileIsExists(FileManager.FileType.Audio, name)); // kept under the name of its URL

		Activity again = next(edit.findViewById(R.id.update_user_sign)); // the saved sign, on the recording's 120 s scale
		int seconds = Integer.parseInt(((TextView) again.findViewById(R.id.show_recode_time)).getText().toString());
		// The bar shows the length as a share of 120 s with integer division, e.g. 6 s gives 6 *
		// 100 / 120 = 5.
		assertEquals(seconds * 100 / 120, (int) ReflectionHelpers.getField(again.findViewById(R.id.recorder_progress), "mProgress"));
	}

	@Test
	public void j50_aTapUnderASecondRecordsNothingToSave() {
		long me = newAccount("13712340501", "pass0501");
		Activity centre = centre("13712340501", "pass0501");
		PerfectUserInfoActivity edit = next(centre.findViewById(R.id.fill_info_layout));
		Activity sign = next(edit.findViewById(R.id.update_user_sign));
		mic();
		sign.findViewById(R.id.start_recorder_btn).performClick();
		// Only 400 ms pass before the stop, which is below the one second that the screen needs.
		waitFor(() -> false, 400);
		sign.findViewById(R.id.start_recordering_btn).performClick();
		assertEquals(sign.getString(R.string.sign_recorder_short_text), ShadowToast.getTextOfLatestToast());
		sign.findViewById(R.id.custom_titlebar_right_text).performClick(); // 保存: still no voice signature
		assertEquals(sign.getString(R.string.sign_recorder_failure), ShadowToast.getTextOfLatestToast());
		assertTrue(!sign.isFinishing());
		// The server still has an empty voice signature.
		assertEquals("", info(me).signvoice);
	}

	@Test
	public void j51_addFromTheGallerySortAndLockAPhoto() throws Exception {
		// This account may make photos private, which the long-press menu offers later.
		long me = newAccount("13712340601", "pass0601", 1);
		photo(me, 0);
		// The second photo's id is kept to find it after the drag.
		long second = photo(me, 0).id;
		AlbumDragActivity album = album("13712340601", "pass0601");
		// The media store lists two new pictures, which form the only folder, Camera, so the
		// bucket row reads 2张.
		gallery(image("a.jpg"), image("b.jpg"));
		upload(album, 0);
		Activity buckets = open(started());
		assertEquals("2张", ((TextView) ((ListView) buckets.findViewById(R.id.bucket_list)).getAdapter()
				.getView(0, null, buckets.findViewById(R.id.bucket_list)).findViewById(R.id.bucket_count)).getText().toString());
		((ListView) buckets.findViewById(R.id.bucket_list)).performItemClick(null, 0, 0);
		Activity choose = open(started());
		((AdapterView<?>) choose.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		((AdapterView<?>) choose.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		choose.findViewById(R.id.finish_btn).performClick();
		back(buckets, choose);
		back(album, buckets);
		// The chosen pictures open the upload screen, which finishes once the server has both.
		Activity upload = open(started());
		assertTrue(waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(upload.isFinishing());
		AdapterView<?> grid = album.findViewById(R.id.ggv);
		assertEquals(4, grid.getAdapter().getCount());
		// The grid shows the newest upload first, and the server lists that same photo at index 3.
		assertEquals(info(me).gallery.get(3).id, ((JsonLookUserInfoBean.GalleryInfo) grid.getAdapter().getItem(0)).id); // the new photos first

		// The cell at position 3 is the one that holds the photo with id second, and the drop puts
		// it first.
		drag(grid, 3, 0); // after the upload: hold the older photo and drop it on the first cell
		assertEquals(second, ((JsonLookUserInfoBean.GalleryInfo) grid.getAdapter().getItem(0)).id);
		// The order on screen after the drop is recorded, and the server must report the same ids
		// in the same order.
		List<Integer> shown = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			shown.add(((JsonLookUserInfoBean.GalleryInfo) grid.getAdapter().getItem(i)).id);
		}
		assertTrue(waitFor(() -> info(me).gallery.stream().map(g -> g.id).collect(Collectors.toList()).equals(shown), 5000)); // the server keeps my order

		longPress(grid, 0);
		// Making the first photo private sets its lock to 1 on the server, and the menu then
		// offers the reverse.
		pick(ShadowDialog.getLatestDialog(), "设为私照"); // a woman may make a photo private
		assertTrue(waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(1, info(me).gallery.get(0).lock);
		longPress(grid, 0);
		assertTrue(items(ShadowDialog.getLatestDialog()).contains("取消私照"));
	}

	@Test
	public void j51_deleteAndTheSixteenPhotoCapForNonVips() throws Exception {
		// This account is not offered private photos, and sixteen photos fill its album.
		long me = newAccount("13712340701", "pass0701", 0);
		for (int i = 0; i < 16; i++) {
			photo(me, 0);
		}
		AlbumDragActivity album = album("13712340701", "pass0701");
		AdapterView<?> grid = album.findViewById(R.id.ggv);
		upload(album, 0);
		// The full album answers the upload with the VIP dialog, whose right button opens the
		// plans.
		Dialog vip = ShadowDialog.getLatestDialog();
		assertEquals("开通VIP可以上传更多的照片到相册", ((TextView) vip.findViewById(R.id.dialog_message_text)).getText().toString());
		vip.findViewById(R.id.dialog_right_button).performClick();
		VipMembersActivity plans = open(started());
		// Both lists sit in a scroll view, so every row is laid out as a child and the child
		// counts equal the row counts.
		assertEquals(4, ((ListView) plans.findViewById(R.id.show_vipmember_list)).getChildCount()); // all rows in the scroll view
		assertEquals(5, ((ListView) plans.findViewById(R.id.show_vipmember_privilege)).getChildCount());

		longPress(grid, 0);
		assertTrue(!items(ShadowDialog.getLatestDialog()).contains("设为私照")); // not for men
		pick(ShadowDialog.getLatestDialog(), "删除照片");
		// Deleting one photo leaves fifteen on screen and on the server, which is room for one
		// more.
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 15, 5000));
		assertEquals(15, info(me).gallery.size());
		gallery(image("c.jpg"), image("d.jpg"));
		upload(album, 0); // room for one more now
		Activity buckets = open(started());
		((ListView) buckets.findViewById(R.id.bucket_list)).performItemClick(null, 0, 0);
		Activity choose = open(started());
		AdapterView<?> photos = choose.findViewById(R.id.gridview);
		photos.performItemClick(null, 0, 0);
		// The second pick goes over the room that is left, so a dialog explains the limit, and the
		// count on the finish button stays at 1.
		photos.performItemClick(null, 1, 1);
		Dialog more = ShadowDialog.getLatestDialog();
		assertEquals("最多还能上传1张照片,开通VIP可以上传更多的照片到相册",
				((TextView) more.findViewById(R.id.dialog_message_text)).getText().toString());
		assertEquals("1", text(choose, R.id.finish_text));
	}

	@Test
	public void j51_aVipAlbumIsFullAtFifty() {
		long me = newAccount("13712340711", "pass0711", 0);
		// The VIP order lifts the cap, yet fifty photos still fill the album, so the upload is
		// refused with a toast.
		api.setVip(me, 1); // a paid VIP order
		for (int i = 0; i < 50; i++) {
			photo(me, 0);
		}
		upload(album("13712340711", "pass0711"), 0);
		assertEquals("相册照片个数已经达到上限", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j52_applyForVerification() {
		long me = newAccount("13712340801", "pass0801", 1);
		// The profile, a voice sign and three photos are set up first, so only the photo count is
		// left to block the application.
		modifyInfo(me, "用户0801", "爱笑", "上海", "教师");
		voice(me, 6);
		for (int i = 0; i < 3; i++) {
			photo(me, 0);
		}
		Activity centre = centre("13712340801", "pass0801");
		assertEquals(View.VISIBLE, centre.findViewById(R.id.auth_tip_layout).getVisibility());
		assertEquals(View.GONE, centre.findViewById(R.id.audit_state_text).getVisibility());
		Activity privileges = next(centre.findViewById(R.id.auth_tip_layout));
		assertEquals(4, ((ListView) privileges.findViewById(R.id.show_topup_coins_list)).getAdapter().getCount());
		privileges.findViewById(R.id.auto_button).performClick();
		// The screen is built with its controller so the test can pause and resume it later and
		// make it reload.
		ActivityController<ApplyAuthActivity> apply = Robolectric.buildActivity(ApplyAuthActivity.class, started()).setup();
		ApplyAuthActivity steps = apply.get();
		assertTrue(waitFor(() -> "已完成".equals(text(steps, R.id.fill_info_text)), 5000));
		// The account was created with this mobile, so the binding step shows the number.
		assertEquals("13712340801", text(steps, R.id.bind_photo_text));

		steps.findViewById(R.id.auto_button).performClick();
		// Three photos are refused, with a message asking for at least four.
		assertEquals("至少需要4张真实本人照片", ShadowToast.getTextOfLatestToast());
		photo(me, 0); // she adds a fourth in the album and comes back
		// The pause and resume make the screen fetch the gallery again, and the test waits for its
		// public field to hold four.
		apply.pause().resume();
		assertTrue(waitFor(() -> steps.gallery != null && steps.gallery.size() == 4, 5000));
		steps.findViewById(R.id.auto_button).performClick();
		assertTrue(waitFor(() -> "提交成功,请等待审核结果".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(steps.isFinishing());
		assertEquals(1, info(me).review);

		// Opening my page fetches the profile again and stores the new review state for the centre
		// to show.
		Activity page = next(centre.findViewById(R.id.show_userinfo_layout)); // reads my profile again
		assertTrue(waitFor(() -> DB_MyUsers.queryUserInfo().review == 1, 5000));
		// A fresh centre screen is opened so the state is read from the stored profile rather than
		// from the screen made before the application.
		Activity again = centre(page);
		assertEquals(View.VISIBLE, again.findViewById(R.id.audit_state_text).getVisibility());
		assertEquals("待审核", text(again, R.id.audit_state_text));
	}

	@Test
	public void j53_realPersonSelfie() throws Exception {
		long me = newAccount("13712340901", "pass0901");
		Activity centre = centre("13712340901", "pass0901");
		TakeCertificationActivity take = next(centre.findViewById(R.id.visitors_take_layout));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// External storage must read as mounted for the camera path to be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
		// An empty media store is registered, so the scanFile call made for the camera's output
		// file reaches Gallery.call.
		gallery();
		take.findViewById(R.id.certification_now).performClick();
		ShadowActivity.IntentForResult camera = forResult(take, MediaStore.ACTION_IMAGE_CAPTURE);
		// The output may be a file URI or a content URI from the scan, and Gallery.file turns
		// either into the path where the camera's photo is written.
		writeImage(Gallery.file(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()); // the camera app's photo
		shadowOf(take).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = forResult(take, "com.android.camera.action.CROP");
		writeImage(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(take).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// A cropped picture opens the confirm screen, and confirming submits it for review, which
		// sets review to 1 on the server.
		ConfirmHeadActivity confirm = open(started());
		confirm.findViewById(R.id.confirm_button).performClick();
		assertTrue(waitFor(() -> "提交成功,请等待审核结果".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(confirm.isFinishing());
		assertEquals(1, info(me).review);
	}

	@Test
	public void j54_bindAMobileToAQqAccount() {
		AppGuideActivity guide = open(launch());
		String[] openId = new String[1];
		// The stubbed login yields the openId of the QQ account, which is then registered on the
		// server before the app logs in with it.
		UMShareAPI.get(guide).doOauthVerify(guide, SHARE_MEDIA.QQ, new UMAuthListener() {
			public void onComplete(SHARE_MEDIA platform, int action, java.util.Map<String, String> data) {
				openId[0] = data.get("uid");
			}

			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			}

			public void onCancel(SHARE_MEDIA platform, int action) {
			}
		});
		assertTrue(waitFor(() -> openId[0] != null, 1000));
		long me = register("avatar_rect.jpg", openId[0]);
		// QQ log-in finds the account that already exists, so the app goes straight to the main
		// screen.
		guide.findViewById(R.id.qq_login_layout).performClick(); // an account from an earlier install
		Activity centre = tab(open(started()), R.id.tab_user_layout);
		Activity privileges = next(centre.findViewById(R.id.auth_tip_layout));
		ActivityController<ApplyAuthActivity> apply = Robolectric.buildActivity(ApplyAuthActivity.class,
				click(privileges.findViewById(R.id.auto_button))).setup();
		ApplyAuthActivity steps = apply.get();
		// The QQ account has no mobile yet, so the binding step is not done.
		assertEquals("未完成", text(steps, R.id.bind_photo_text));

		// Seven digits are refused as not a phone number, and a full number then brings up the
		// code field.
		Activity bind = next(steps.findViewById(R.id.bind_photo_layout));
		((TextView) bind.findViewById(R.id.register_input_mobile_edit)).setText("1371234");
		bind.findViewById(R.id.register_first_step_button).performClick();
		assertEquals(bind.getString(R.string.reg_account_invalidate_only_phone), ShadowToast.getTextOfLatestToast());
		((TextView) bind.findViewById(R.id.register_input_mobile_edit)).setText("13712341001");
		bind.findViewById(R.id.register_first_step_button).performClick();
		assertTrue(waitFor(() -> bind.findViewById(R.id.input_code_layout).getVisibility() == View.VISIBLE, 5000));
		// The wrong code is always the one of 00000 and 11111 that differs from the real code, so
		// the first try must fail.
		String code = api.code("13712341001");
		((TextView) bind.findViewById(R.id.input_code_edit)).setText(code.equals("00000") ? "11111" : "00000");
		bind.findViewById(R.id.register_code_next_button).performClick();
		assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000));
		((TextView) bind.findViewById(R.id.input_code_edit)).setText(code); // the SMS
		bind.findViewById(R.id.register_code_next_button).performClick();
		assertTrue(waitFor(bind::isFinishing, 5000));
		assertEquals("13712341001", info(me).mobile);
		// Resuming the steps screen reloads the profile, and the bound number then shows in place
		// of 未完成.
		apply.pause().resume(); // back on the steps
		assertTrue(waitFor(() -> "13712341001".equals(text(steps, R.id.bind_photo_text)), 5000));
	}

	// ---------- helpers ----------

	/** logs in and opens the 我的 tab */
	static Activity centre(String mobile, String password) {
		// logIn returns the intent for the main screen, and tab() switches it to the 我的 tab.
		MainActivity main = open(logIn(mobile, password));
		return tab(main, R.id.tab_user_layout);
	}

	/** logs in, opens my page from the 我的 tab and its add cell (the album) */
	static AlbumDragActivity album(String mobile, String password) {
		// The album opens from cell 0 of my page, which is the add cell.
		EditPersonalHomePageActivity page = next(centre(mobile, password).findViewById(R.id.show_userinfo_layout));
		AdapterView<?> grid = page.findViewById(R.id.grid);
		// The wait ends only once the adapter holds more than the add cell, so the account needs
		// at least one photo on the server.
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1, 5000));
		grid.performItemClick(null, 0, 0);
		return open(started());
	}

	/** 上传照片: the first time its tip (知道了), then the source menu and the item */
	static void upload(AlbumDragActivity album, int item) {
		// The camera permission is granted first, since the source menu can offer the camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		album.findViewById(R.id.upload_thumb_layout).performClick();
		Dialog tip = ShadowDialog.getLatestDialog();
		// A CustomizeDialogs is the upload tip, which shows only the first time, and its right
		// button closes it; later calls find the source menu straight away.
		if (tip instanceof CustomizeDialogs) {
			assertEquals(album.getString(R.string.upload_photo_tips), ((TextView) tip.findViewById(R.id.dialog_message_text)).getText().toString());
			tip.findViewById(R.id.dialog_right_button).performClick();
		}
		Dialog source = ShadowDialog.getLatestDialog();
		assertTrue(source instanceof CustomizeListDialogs);
		assertEquals("上传图片", ((TextView) source.findViewById(R.id.dialog_title_text)).getText().toString());
		((ListView) source.findViewById(R.id.dialog_list)).performItemClick(null, item, item);
	}

	/** the 我的 tab again, from the main screen under the screen */
	static Activity centre(Activity any) {
		// A new UserCenterActivity is started from any screen, so its views are built from the
		// stored data again.
		return open(new Intent(any, com.gartavan.aiyou.ui.activity.UserCenterActivity.class));
	}

	/** the device app the screen asked for a result (the gallery, the camera, the crop screen) */
	static ShadowActivity.IntentForResult forResult(Activity screen, String action) {
		ShadowActivity.IntentForResult next;
		// Each request is taken off the queue while searching, so requests before the match are
		// dropped, and an AssertionError is thrown once the queue is empty.
		while ((next = shadowOf(screen).getNextStartedActivityForResult()) != null) {
			if (action.equals(next.intent.getAction())) {
				return next;
			}
		}
		throw new AssertionError("no " + action);
	}

	static Intent click(View view) {
		// The intent that the click started is returned so that it can be built with a controller.
		view.performClick();
		return started();
	}

	static java.util.List<String> items(Dialog dialog) {
		ListView list = dialog.findViewById(R.id.dialog_list);
		java.util.List<String> items = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row's adapter item is a DialogMenuItem, and only its menu text is kept.
			items.add(((CustomizeListDialogs.DialogMenuItem) list.getAdapter().getItem(i)).menuText);
		}
		return items;
	}

	/** holds a cell of the grid until the long press, then lets go */
	static void longPress(AdapterView<?> grid, int position) {
		// The cell must already be laid out on screen, because its centre is read from the child
		// view.
		float[] at = centreOf(grid, position);
		touch(grid, MotionEvent.ACTION_DOWN, at);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200)); // past the long-press timeout on the looper's clock
		// The up lands where the down did, so the gesture ends without a move.
		touch(grid, MotionEvent.ACTION_UP, at);
	}

	/** holds a cell until the long press, moves it onto another and lets go */
	static void drag(AdapterView<?> grid, int from, int to) {
		// Both centres are read before the drag, while the cells are still where they were laid
		// out.
		float[] a = centreOf(grid, from), b = centreOf(grid, to);
		touch(grid, MotionEvent.ACTION_DOWN, a);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200)); // past the long-press timeout on the looper's clock
		// A move to the midpoint comes before the move onto the target, so the grid sees a path
		// and not a jump.
		touch(grid, MotionEvent.ACTION_MOVE, new float[] {(a[0] + b[0]) / 2, (a[1] + b[1]) / 2});
		touch(grid, MotionEvent.ACTION_MOVE, b);
		touch(grid, MotionEvent.ACTION_UP, b);
	}

	static float[] centreOf(AdapterView<?> grid, int position) {
		// Child views are counted from the first visible position, so the position is turned into
		// a child index first.
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		return new float[] {cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f};
	}

	static void touch(View view, int action, float[] at) {
		// The down time and event time are both the current uptime, and the event is recycled once
		// the view has handled it.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** the phone's media store holds these pictures */
	static void gallery(File... pictures) {
		// The pictures are static, so a call with no arguments empties the store.
		Gallery.pictures = pictures;
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
	}

	/** the device's media store: the pictures of one folder, newest first; it scans the files apps hand to the camera */
	public static class Gallery extends ContentProvider {
		/**
		 * The array order is the order that query() returns the rows in.
		 */
		static File[] pictures = {};
		/**
		 * The map outlives a test, so new URIs are numbered from the number of entries it already
		 * holds.
		 */
		static final java.util.Map<Uri, File> scanned = new java.util.HashMap<>();

		/** the file of a file: URI or of one the store scanned */
		static File file(Uri uri) {
			// An unscanned content URI gives null.
			return "file".equals(uri.getScheme()) ? new File(uri.getPath()) : scanned.get(uri);
		}

		public Bundle call(String method, String arg, Bundle extras) { // MediaStore.scanFile
			// The first scanned file gets .../media/1000, the next one .../1001, and so on.
			Uri uri = Uri.parse("content://media/external/images/media/" + (1000 + scanned.size()));
			scanned.put(uri, new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, uri);
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
			for (int i = 0; i < pictures.length; i++) {
				// Every picture gets the next id from 1, its path and the folder Camera, whatever
				// the projection, selection or order asked for.
				cursor.addRow(new Object[] {i + 1, pictures[i].getPath(), "Camera"});
			}
			return cursor;
		}

		/**
		 * The store is read through query() only: no type is given, and inserts, deletes and
		 * updates change nothing.
		 */
		public String getType(Uri uri) {
			return null;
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
	}

	/** the QQ account signed up from an earlier install */
	static long register(String avatar, String openId) {
		long[] id = new long[1];
		// The upload reads the avatar by name from the image folder, so a 64 by 64 bitmap is saved
		// there first.
		FileManager.saveMyBitmap(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), avatar, FileManager.FileType.Image);
		ImageUploadUtils.UserRegisterUploadHeadFileByThird(avatar, new ResponseListener() {
			public void requestSuccess(Object result) {
				id[0] = ((JsonOneSelfUserInfo) result).data.id;
			}

			public void requestFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		}, openId, 2, "QQ好友", 0, "1990-05-03", "");
		// The id is read right after the call, so the listener must already have run, and
		// otherwise 0 comes back.
		return id[0];
	}

	/** the UpdateNickNameActivity the last tap opened: the text typed and saved, its result handed back */
	static void retype(Activity parent, String text) {
		// The nickname screen is used for the sign as well, so both edits type into the same
		// field.
		Activity screen = open(started());
		((TextView) screen.findViewById(R.id.user_nickname)).setText(text);
		screen.findViewById(R.id.custom_titlebar_right_text).performClick();
		back(parent, screen);
	}

	/** hands the finished screen's result back to the screen that started it */
	static void back(Activity parent, Activity screen) {
		assertTrue(screen.isFinishing());
		// The parent finds its request by the screen's own intent and receives the code and data
		// that the screen set.
		shadowOf(parent).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** the profile as the server has it */
	static JsonLookUserInfoBean.BasicsLookUserInfo info(long userId) {
		JsonLookUserInfoBean.BasicsLookUserInfo[] info = new JsonLookUserInfoBean.BasicsLookUserInfo[1];
		// The response is parsed straight away, so info[0] is set before the return, and a failure
		// ends the test with the server's message.
		ResponseParse.getInstance().parseJsonData(AccountApi.getInstance().getBasicUserInfo(userId), JsonLookUserInfoBean.class,
				new ResponseListener() {
					public void requestSuccess(Object result) {
						info[0] = ((JsonLookUserInfoBean) result).data;
					}

					public void requestFailure(int code, String msg) {
						throw new AssertionError(msg);
					}
				});
		return info[0];
	}

	/** the user's other phone edits the profile */
	static void modifyInfo(long userId, String nick, String sign, String hometown, String job) {
		// The nickname, sign and hometown go to the server Base64-encoded, while the job is sent
		// as plain text.
		phone("User.ModifyInfo", "userID", userId, "nickname", b64(nick), "birthday", "1990-05-03", "signText", b64(sign),
				"homeTown", b64(hometown), "job", job);
	}

	/** a picture file as the gallery app keeps it */
	static File image(String name) throws IOException {
		// The picture is put in the app's Temp folder.
		File file = new File(FileManager.getInitModelFullDir(FileManager.FileType.Temp, name));
		writeImage(file.getPath());
		return file;
	}

	static void writeImage(String path) throws IOException {
		// Missing folders are made first, and an existing file is overwritten.
		new File(path).getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(path)) {
			// Every picture is the same blank 120 by 120 bitmap saved as JPEG at quality 90.
			Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** the microphone: a tone, one 20 ms frame at a time as the hardware delivers it */
	static void mic() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Each read waits 20 ms, like one frame of real hardware, so recording length follows the
		// wall clock.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// An interrupted read returns no bytes.
					return 0;
				}
				// The buffer is filled with 16-bit samples, low byte first, and an odd last byte
				// is left as it was.
				for (int i = 0; i + 1 < size; i += 2) {
					// i / 2 is the sample index n, so the phase is 2π·440·n/8000; for n = 1 that
					// is about 0.35 radians, giving a sample of about 2730.
					short v = (short) (8000 * Math.sin(i / 2 * 2 * Math.PI * 440 / 8000));
					data[offset + i] = (byte) v;
					data[offset + i + 1] = (byte) (v >> 8);
				}
				// The full buffer size is always reported, even when its last byte was left
				// unfilled.
				return size;
			}
		});
	}
}

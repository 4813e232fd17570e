/*
 * Exercises the main tab screen end to end against the stub servers: tab order, the unread badge
 * and sensitive words, browsing and searching online users, and playing a fan's voice signature.
 * Each test registers fresh accounts and logs in, then reaches the tab screens through openTab,
 * because the shadow tab host starts no activities itself. Data that another user would create is
 * written straight to the stub servers, either over a raw IM socket or as an HTTP post. The UI
 * then has to pick that data up.
 */
package com.gartavan.aiyou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gartavan.aiyou.common.NetworkUtils;
import com.gartavan.aiyou.file.FileManager;
import com.gartavan.aiyou.init.AppSharedData;
import com.gartavan.aiyou.json.JsonBasicsBean;
import com.gartavan.aiyou.net.ResponseListener;
import com.gartavan.aiyou.net.utils.SignUploadUtils;
import com.gartavan.aiyou.json.BasicsUserInfo;
import com.gartavan.aiyou.ui.MainActivity;
import com.gartavan.aiyou.ui.activity.HomeOldActivity;
import com.gartavan.aiyou.ui.activity.MessageActivity;
import com.gartavan.aiyou.ui.activity.RankListActivity;
import com.gartavan.aiyou.ui.activity.UserCenterActivity;
import com.gartavan.aiyou.ui.activity.call.TakesTwoActivity;
import com.gartavan.aiyou.ui.activity.details.FollowFansUserListActivity;
import com.gartavan.aiyou.ui.activity.details.LookPersonalHomePageActivity;
import com.gartavan.aiyou.ui.activity.home.DriftActivity;
import com.gartavan.aiyou.ui.activity.setting.OnlineMemberSeasrchActivity;
import com.prirabex.voicegames.voip.ImSession;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Main tabs and discovering people (jobs J13, J16, J17; J14 in UpgradeTest), from the launcher against the stub servers. */
public class MainTabsTest extends AppHost {

	@Test
	public void j13_tabsUnreadBadgeAndBadWords() throws Exception {
		long me = newAccount("13800001301", "pass1301");
		long other = newAccount("13800001302", "pass1302");
		MainActivity main = open(logIn("13800001301", "pass1301"));
		// Each click must change the current tab spec, and openTab then starts the matching
		// screen; the order is home, discover, user, friend.
		assertTrue(openTab(main) instanceof HomeOldActivity); // 首页 first
		main.findViewById(R.id.tab_discover_layout).performClick();
		assertTrue(openTab(main) instanceof RankListActivity);
		main.findViewById(R.id.tab_user_layout).performClick();
		assertTrue(openTab(main) instanceof UserCenterActivity);
		main.findViewById(R.id.tab_friend_layout).performClick();
		assertTrue(openTab(main) instanceof MessageActivity);
		// Sensitive words are fetched after login; the wait passes once the stored list contains a
		// known entry.
		assertTrue(waitFor(() -> String.valueOf(AppSharedData.getSensitiveWords()).contains("赌博"), 5000));

		TextView badge = main.findViewById(R.id.show_new_notify);
		assertEquals(View.GONE, badge.getVisibility());
		// The IM session has to be up before the peer sends anything.
		assertTrue(waitFor(() -> ImSession.GetInstance().GetLoginStatus() == 2, 5000));
		try (Socket peer = new Socket("127.0.0.1", 18090)) { // the other user writes from his phone
			PrintWriter out = new PrintWriter(peer.getOutputStream(), true);
			// One JSON command per line: the peer logs in as the other account, then sends me two
			// text messages with ids 1 and 2.
			out.println("{\"op\":\"login\",\"uid\":\"" + other + "\",\"pwd\":\"pass1302\",\"openid\":\"\"}");
			out.println("{\"op\":\"msg\",\"to\":\"" + me + "\",\"id\":1,\"type\":\"text\",\"content\":\"你好\"}");
			out.println("{\"op\":\"msg\",\"to\":\"" + me + "\",\"id\":2,\"type\":\"text\",\"content\":\"在吗\"}");
			// The socket stays open until two unread messages show the badge with the text "2".
			assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()), 8000));
		}
	}

	@Test
	public void j16_browseFilterAndSearchOnlineUsers() {
		long man = newAccount("13800001601", "pass1601");
		newAccount("13800001602", "pass1602");
		MainActivity main = open(logIn("13800001602", "pass1602"));
		HomeOldActivity home = (HomeOldActivity) openTab(main);
		TextView title = home.findViewById(R.id.title_text);
		RecyclerView list = home.findViewById(R.id.lv_community_list_grid);
		BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) list.getAdapter();
		// A new account starts on the women filter; with no women registered, the list must be
		// empty once isClick has cleared.
		assertEquals("在线(女)", title.getText().toString()); // a new user sees the women online: none yet
		assertTrue(waitFor(() -> !home.isClick, 5000));
		assertEquals(0, rows.getData().size());

		home.findViewById(R.id.search_layout).performClick();
		OnlineMemberSeasrchActivity search = open(started());
		search.findViewById(R.id.search_type_male).performClick();
		assertTrue(search.isFinishing());
		// The search result is handed back to home by hand: its result code and intent are
		// delivered for the request that home started.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, shadowOf(search).getResultCode(),
				shadowOf(search).getResultIntent());
		assertEquals("在线(男)", title.getText().toString());
		// After the switch to men, the single man registered earlier is listed.
		assertTrue(waitFor(() -> rows.getData().size() == 1, 5000));
		assertEquals(man, ((BasicsUserInfo) rows.getData().get(0)).id);

		long newcomer = newAccount("13800001603", "pass1603"); // signs up meanwhile; a pull down shows him
		pull(home.findViewById(R.id.refreshLayout), 300);
		assertTrue(waitFor(() -> rows.getData().size() == 2, 5000));
		// The newest account comes first, at data index 0.
		assertEquals(newcomer, ((BasicsUserInfo) rows.getData().get(0)).id);

		// Position 0 is the header, so adapter position 1 is data index 0, the newcomer.
		list.findViewHolderForAdapterPosition(1).itemView.performClick(); // below the header
		Intent profile = started();
		assertEquals(LookPersonalHomePageActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(newcomer, profile.getLongExtra("personal_user_id", 0));
		home.findViewById(R.id.my_drift_icon).performClick();
		assertEquals(DriftActivity.class.getName(), started().getComponent().getClassName());
		home.findViewById(R.id.my_call_icon).performClick();
		assertEquals(TakesTwoActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void j16_searchFindsAUserById() {
		long other = newAccount("13800001611", "pass1611");
		newAccount("13800001612", "pass1612");
		MainActivity main = open(logIn("13800001612", "pass1612"));
		openTab(main).findViewById(R.id.title_text).performClick();
		OnlineMemberSeasrchActivity search = open(started());
		TextView id = search.findViewById(R.id.search_user_id);
		search.findViewById(R.id.search_user_btn).performClick();
		assertEquals("请输入用户ID", ShadowToast.getTextOfLatestToast());
		id.setText("999999");
		search.findViewById(R.id.search_user_btn).performClick();
		// The unknown id 999999 must produce the not-found toast once the server answers.
		assertTrue(waitFor(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()), 5000));
		id.setText(String.valueOf(other));
		search.findViewById(R.id.search_user_btn).performClick();
		Intent profile = started();
		assertEquals(LookPersonalHomePageActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(other, profile.getLongExtra("personal_user_id", 0));
	}

	@Test
	public void j17_listenToAFansVoiceSignature() throws Exception {
		long me = newAccount("13800001701", "pass1701");
		long fan = newAccount("13800001702", "pass1702");
		// Frame k (0 to 9) is filled with the byte k+1: bytes 0 to 37 hold 1, bytes 38 to 75 hold
		// 2, and so on up to 10, so each played buffer can be matched to its frame.
		byte[] voice = new byte[38 * 10]; // ten 20 ms iLBC frames
		for (int i = 0; i < voice.length; i++) {
			voice[i] = (byte) (i / 38 + 1);
		}
		// The upload runs under the fan's id until the id is reset to 0 afterwards.
		AppSharedData.saveRegisterSuccessUserID(fan); // the fan records his voice signature and follows me
		Files.write(new File(FileManager.getInitModelFullDir(FileManager.FileType.Audio, "sign.ilbc")).toPath(), voice);
		// A one-element array lets the anonymous listener pass the returned URL out.
		Object[] url = new Object[1];
		SignUploadUtils.UploadUserSingFile(1, "sign.ilbc", 5, new ResponseListener() {
			public void requestSuccess(Object result) {
				url[0] = ((JsonBasicsBean) result).data;
			}

			public void requestFailure(int code, String msg) {
				throw new AssertionError(msg);
			}
		});
		AppSharedData.saveRegisterSuccessUserID(0);
		// The follow is posted as form data directly to the stub server, as if from the fan's
		// phone; the test checks only for HTTP 200.
		HttpURLConnection follow = (HttpURLConnection) new URL("http://127.0.0.1:18080/api.php").openConnection(); // from his phone
		follow.setDoOutput(true);
		follow.getOutputStream().write(("service=User.Concern&ownerid=" + fan + "&userid=" + me + "&type=0").getBytes(StandardCharsets.UTF_8));
		assertEquals(200, follow.getResponseCode());
		// The local name of the uploaded file; checking it after playback shows the file was
		// downloaded.
		String saved = NetworkUtils.getNetUrlNameBy(String.valueOf(url[0]));

		MainActivity main = open(logIn("13800001701", "pass1701"));
		main.findViewById(R.id.tab_user_layout).performClick();
		FollowFansUserListActivity fans = next(openTab(main).findViewById(R.id.fensi_layout)); // 粉丝
		ListView list = fans.findViewById(R.id.lv_community_list);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000));
		// populateItems lays out the rows, so getChildAt(0) exists for the click.
		shadowOf(list).populateItems();
		List<byte[]> played = new ArrayList<>();
		ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, pcm, format) -> played.add(pcm);
		// The listener records every PCM buffer written to an AudioTrack; it is removed in finally
		// so it cannot reach other tests.
		ShadowAudioTrack.addAudioDataListener(speaker);
		try {
			list.getChildAt(0).findViewById(R.id.voice_layout).performClick();
			assertTrue(waitFor(() -> played.size() == 10, 5000)); // downloaded, decoded frame by frame and played
		} finally {
			ShadowAudioTrack.removeAudioDataListener(speaker);
		}
		assertTrue(FileManager.checkFileIsExists(FileManager.FileType.Audio, saved));
		for (int i = 0; i < 10; i++) {
			// Each write must be 320 bytes long and must begin with its 38-byte frame, in order.
			assertEquals(320, played.get(i).length);
			assertArrayEquals(Arrays.copyOfRange(voice, i * 38, i * 38 + 38), Arrays.copyOf(played.get(i), 38));
		}
	}

	/** the screen of the selected tab, as the tab host starts it (Robolectric's TabHost records the tabs but starts none) */
	static Activity openTab(MainActivity main) {
		Activity tab = open(shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent());
		// Makes main report this tab as its current activity, matching what a real tab host would
		// do.
		shadowOf(main).setCurrentActivity(tab);
		return tab;
	}

	/** a finger drags the list down (dy > 0, refresh) or up (load more) */
	static void pull(View layout, int dy) {
		// All four events share t as downTime; with dy 300 the finger moves from y 200 to 350 to
		// 500 within 150 ms, then lifts.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200 + dy / 2, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200 + dy, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
	}
}

/*
 * Drives the app's ImSession (user 1) and a raw socket client (user 2) against an in-process
 * ImServer on PORT. The app side is observed through the broadcasts that the receiver registered
 * in setUp collects and that await searches. The peer side writes one JSON object per line and
 * reads replies with peerAwait. Each test except the wrong-password one logs the app in through
 * appLogin before messaging or matching. tearDown ends the app process, closes the peer socket if
 * one was opened, and then stops the server.
 */
package com.prirabex.voicegames.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Base64;

import com.gartavan.aiyou.AppHost;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.ImServer;

/** Two users through the IM stub server: the app's ImSession (user 1) and a scripted client (user 2). */
@RunWith(RobolectricTestRunner.class)
public class ImSessionTest {

	/**
	 * The same port is given to ImServer.start and to UserLogin, and peerSend uses it as well.
	 */
	private static final int PORT = 18090;
	private ImServer server;
	private final List<Intent> received = new ArrayList<>();
	private Socket peer;
	private BufferedReader peerIn;

	@Before
	public void setUp() throws Exception {
		// The log-in check accepts only the password "pw" followed by the uid, so user 1 uses
		// "pw1" and user 2 uses "pw2". The openId argument is ignored.
		server = ImServer.start(PORT, (uid, pwd, openId) -> ("pw" + uid).equals(pwd));
		IntentFilter f = new IntentFilter();
		for (String a : new String[] { "imloginok", "imloginfailed", "talkrecvmsg", "talksendmsgfailed", "talkrandomfriend" }) {
			// Every action carries the "com.abao.yuai_" prefix, and await rebuilds the same prefix
			// when it matches.
			f.addAction("com.abao.yuai_" + a);
		}
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// await idles the main looper so that pending broadcasts reach this receiver and
				// land in received.
				received.add(intent);
			}
		}, f);
	}

	@After
	public void tearDown() throws Exception {
		AppHost.endProcess();
		if (peer != null) {
			peer.close();
		}
		server.stop();
	}

	/**
	 * Polls for up to 5 s. Each round idles the main looper, scans every broadcast received so
	 * far, then sleeps 10 ms. An action already seen in an earlier await matches again at once. On
	 * timeout it throws an AssertionError naming the action.
	 */
	private Intent await(String action) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Intent i : received) {
				if (i.getAction().equals("com.abao.yuai_" + action)) {
					return i;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no broadcast " + action);
	}

	private void appLogin() throws Exception {
		// The third argument, the openId, is empty, so this is a password log-in as user 1.
		ImSession.GetInstance().UserLogin("1", "pw1", "", "127.0.0.1", PORT);
		await("imloginok");
	}

	private void peerSend(String json) throws Exception {
		// The peer socket is opened on the first peerSend and reused afterwards. The 5 s read
		// timeout makes peerAwait fail instead of blocking forever.
		if (peer == null) {
			peer = new Socket("127.0.0.1", PORT);
			peer.setSoTimeout(5000);
			peerIn = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
		}
		// Each request is one JSON object ended by a newline, in UTF-8.
		peer.getOutputStream().write((json + "\n").getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject peerAwait(String ev) throws Exception {
		while (true) {
			// Lines whose "ev" differs are read and discarded, so an event skipped while waiting
			// for another cannot be awaited later.
			JsonObject o = new JsonParser().parse(peerIn.readLine()).getAsJsonObject();
			if (ev.equals(o.get("ev").getAsString())) {
				return o;
			}
		}
	}

	@Test
	public void textMessageReachesThePeer() throws Exception {
		appLogin();
		peerSend("{\"op\":\"login\",\"uid\":\"2\",\"pwd\":\"pw2\",\"openid\":\"\"}");
		peerAwait("imloginok");

		// The content travels Base64-encoded. The test expects the app's broadcast to carry the
		// decoded text, while the peer receives the Base64 text unchanged.
		String hello = Base64.encodeToString("你好".getBytes(), Base64.NO_WRAP);
		peerSend("{\"op\":\"msg\",\"to\":\"1\",\"id\":77,\"type\":\"text\",\"content\":\"" + hello + "\"}");
		Intent in = await("talkrecvmsg");
		assertEquals("2", in.getStringExtra("BuddyName"));
		assertEquals(77L, in.getLongExtra("MsgID", 0));
		assertEquals("text", in.getStringExtra("MsgType"));
		assertEquals("你好", in.getStringExtra("Content"));

		// SendMessage returns the id that the peer is expected to see as MsgID.
		long id = ImSession.GetInstance().SendMessage("2", hello, "text");
		JsonObject out = peerAwait("talkrecvmsg");
		assertEquals("1", out.get("BuddyName").getAsString());
		assertEquals(id, out.get("MsgID").getAsLong());
		assertEquals(hello, out.get("Content").getAsString());
	}

	@Test
	public void messageToOfflineUserFails() throws Exception {
		appLogin();
		// User 9 never logs in, so the test expects a failure broadcast that carries this id as a
		// string under "msgid" and the target under "peerid".
		long id = ImSession.GetInstance().SendMessage("9", "aGk=", "text");
		Intent failed = await("talksendmsgfailed");
		assertEquals(String.valueOf(id), failed.getStringExtra("msgid"));
		assertEquals("9", failed.getStringExtra("peerid"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		ImSession.GetInstance().UserLogin("1", "bad", "", "127.0.0.1", PORT);
		assertEquals("1", await("imloginfailed").getStringExtra("errpwd"));
		// After a refused log-in the session is expected to report status 0.
		assertEquals(0, ImSession.GetInstance().GetLoginStatus());
	}

	@Test
	public void randomMatchPairsRegisteredUsers() throws Exception {
		appLogin();
		// The app registers for a random match first. Once user 2 logs in and registers too, each
		// side is expected to receive talkrandomfriend naming the other.
		ImSession.GetInstance().TalkRegist("", 1);
		peerSend("{\"op\":\"login\",\"uid\":\"2\",\"pwd\":\"pw2\",\"openid\":\"\"}");
		peerSend("{\"op\":\"regist\",\"nat\":\"\",\"want\":0}");
		assertEquals("1", peerAwait("talkrandomfriend").get("peerId").getAsString());
		assertEquals("2", await("talkrandomfriend").getStringExtra("peerId"));
	}
}

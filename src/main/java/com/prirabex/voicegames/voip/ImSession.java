/*
 * Holds one process-wide IM connection. UserLogin opens a socket on a new reader thread, sends the
 * login line, and turns each incoming JSON line into a broadcast posted to the main thread.
 * Outgoing requests go through send onto a single writer thread, so lines never interleave.
 * loginStatus goes to 1 on login and to 2 on imloginok; it returns to 0 on close, login failure,
 * kick-off or connection loss, and send drops everything while it is not 2. The socket field is
 * compared by identity, so a reader of a replaced connection stays silent. The voice channel
 * starts only after both startSound and an rtp event, in either order.
 */
package com.prirabex.voicegames.voip;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * IM 会话: 登录、消息、随机匹配与通话信令。
 * 与 IM 服务器走 TCP, 每行一个 JSON 对象 (UTF-8)。客户端发 {"op":...}, 服务器发 {"ev":...};
 * ev 即广播 "com.abao.yuai_" + ev 的后缀, 其余字段原样作为 extras (MsgID 为 long, 其他数字为 int)。
 * 内部事件: "pong" (心跳应答), "rtp" (通话的语音通道参数, startSound 之后发出 im_rtp_start)。
 */
public class ImSession {

	private static final String ACTION = "com.abao.yuai_";
	private static final String MALL_SALT = "voicegames_mall";

	/**
	 * Set when the server kicks this user off; this class never resets it.
	 */
	public static boolean userKickOff = false;

	private static ImSession instance = null;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Message ids start at the current millisecond count and increase by one per SendMessage.
	 */
	private final AtomicLong msgId = new AtomicLong(System.currentTimeMillis());
	/**
	 * A single write thread keeps each JSON line whole and in submit order, and lets Close queue
	 * its socket close behind pending writes.
	 */
	private final ExecutorService writer = Executors.newSingleThreadExecutor();
	private volatile Socket socket = null;
	private volatile int loginStatus = 0; // 0 未登录, 1 登录中, 2 已登录
	/**
	 * True from a ping until its pong. A second Ping while it is still true closes the socket.
	 */
	private volatile boolean pingPending = false;

	/**
	 * rtpInfo, soundOn and rtpStarted are read and written only under the instance lock.
	 */
	private JsonObject rtpInfo = null; // 服务器给的语音通道参数
	private boolean soundOn = false;
	private boolean rtpStarted = false;

	public static synchronized ImSession GetInstance() {
		if (instance == null) {
			instance = new ImSession();
		}
		return instance;
	}

	/** 心跳失败或未登录: 通知服务重新登录 */
	public static void onTransportFailed() {
		GetInstance().broadcast(new Intent(ACTION + "transportfailed"));
	}

	/** 通话界面就绪, 语音通道参数到了就开启 */
	public static void startSound() {
		ImSession s = GetInstance();
		synchronized (s) {
			s.soundOn = true;
			// Whichever of startSound or the rtp event comes second triggers im_rtp_start. It is
			// sent once until stopSoundChannels resets the flags.
			s.startRtpIfReady();
		}
	}

	public static void stopSoundChannels() {
		ImSession s = GetInstance();
		synchronized (s) {
			s.soundOn = false;
			// Clearing rtpInfo means a fresh rtp event is needed before sound can start again.
			s.rtpInfo = null;
			if (s.rtpStarted) {
				s.rtpStarted = false;
				s.broadcast(new Intent(ACTION + "im_rtp_stop"));
			}
		}
	}

	public void UserLogin(String userId, String password, String openId, final String serverIp, final int serverPort) {
		// Any earlier connection is closed first. Its reader then finds the socket field no longer
		// matches, so it neither broadcasts nor reports failure.
		Close();
		final Socket s = new Socket();
		final JsonObject login = op("login");
		login.addProperty("uid", userId);
		login.addProperty("pwd", password);
		login.addProperty("openid", openId);
		synchronized (this) {
			socket = s;
			// Status stays 1 until imloginok, and send refuses to write while connecting. That is
			// why the login line is written directly on the reader thread instead of through send.
			loginStatus = 1;
			pingPending = false;
		}
		new Thread("ImSession") {
			public void run() {
				try {
					// The connect times out after 10 seconds. Any exception, including a failure
					// to parse one line, ends the reader and leads to lost.
					s.connect(new InetSocketAddress(serverIp, serverPort), 10000);
					s.getOutputStream().write(line(login));
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					String line;
					// The identity check stops the loop once Close or a newer login has replaced
					// this socket.
					while ((line = in.readLine()) != null && socket == s) {
						onEvent(s, new JsonParser().parse(line).getAsJsonObject());
					}
				} catch (Exception e) {
				}
				lost(s);
			}
		}.start();
	}

	public void LoginOut() {
		send(op("logout"));
	}

	public void Close() {
		Socket s;
		synchronized (this) {
			// Clearing the field under the lock makes the reader and lost treat this socket as not
			// current, so no transportfailed broadcast follows.
			s = socket;
			socket = null;
			loginStatus = 0;
		}
		if (s != null) {
			// 排在已提交的发送之后关闭
			writer.execute(() -> closeQuietly(s));
		}
	}

	public void Ping() {
		if (loginStatus != 2) {
			return;
		}
		// Ping is meant to be called periodically. If no pong arrives before the next call, the
		// socket is closed, the reader ends, and lost reports transportfailed.
		if (pingPending) { // 上一个心跳没有应答
			Socket s = socket;
			closeQuietly(s);
			return;
		}
		pingPending = true;
		send(op("ping"));
	}

	public int GetLoginStatus() {
		return loginStatus;
	}

	/** nat: "ip:ping,..." ; reply 0 接听 / 1 拒绝 / 2 忙 */
	public void NatReply(String nat, int reply) {
		JsonObject o = op("natreply");
		o.addProperty("nat", nat);
		o.addProperty("code", reply);
		send(o);
	}

	public void NatStop() {
		send(op("natstop"));
	}

	/** 呼叫好友 (点对点通话); scene 为呼叫场景 (2 聊天或资料页, 3 勾搭), 对方收到 natrequest */
	public void NatRequest(String peerId, int scene, String nat) {
		JsonObject o = op("call");
		o.addProperty("to", peerId);
		o.addProperty("scene", scene);
		o.addProperty("nat", nat);
		send(o);
	}

	/** 进入随机匹配; sex 为想匹配的性别 (1 女, 0 男, 其他不限) */
	public void TalkRegist(String nat, int sex) {
		JsonObject o = op("regist");
		o.addProperty("nat", nat);
		o.addProperty("want", sex);
		send(o);
	}

	public void TalkLeave() {
		send(op("leave"));
	}

	public void TalkNextFriend() {
		send(op("next"));
	}

	public void TalkHungup(int talkId) {
		JsonObject o = op("hangup");
		o.addProperty("talk", talkId);
		send(o);
	}

	/** status: "UserAlerting" / "UserReceived" / "UserBusy" */
	public void TalkCallReply(int talkId, String status) {
		JsonObject o = op("callreply");
		o.addProperty("talk", talkId);
		o.addProperty("status", status);
		send(o);
	}

	public void GetRandomFriend() {
		send(op("random"));
	}

	/** content 为 Base64 文本; 返回消息 ID, 未登录时返回 0 */
	public long SendMessage(String peerId, String content, String type) {
		if (loginStatus != 2) {
			return 0;
		}
		// The id is taken before sending and is returned even if the queued write fails later.
		long id = msgId.incrementAndGet();
		JsonObject o = op("msg");
		o.addProperty("to", peerId);
		o.addProperty("id", id);
		o.addProperty("type", type);
		o.addProperty("content", content);
		send(o);
		return id;
	}

	public String Md5UserMall(String userId) {
		try {
			// Returns the MD5 of the user id followed by a fixed suffix, as lowercase hex: 16
			// bytes give 32 characters. On any exception it returns an empty string.
			byte[] d = MessageDigest.getInstance("MD5").digest((userId + MALL_SALT).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// b & 0xff turns the signed byte into 0..255, so negative bytes print as two
				// digits; for example, -1 gives ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static JsonObject op(String name) {
		JsonObject o = new JsonObject();
		o.addProperty("op", name);
		return o;
	}

	private static byte[] line(JsonObject o) {
		// Each message is one line, which works because Gson escapes newlines inside strings in
		// its output.
		return (o.toString() + "\n").getBytes(StandardCharsets.UTF_8);
	}

	/** 只在已登录时发送 (登录中的请求丢弃: 登录成功后界面会重发) */
	private void send(JsonObject o) {
		// The socket is read once, so the check and the queued write use the same connection even
		// if Close runs in between.
		final Socket s = socket;
		if (s == null || loginStatus != 2) {
			return;
		}
		final byte[] line = line(o);
		writer.execute(() -> {
			try {
				OutputStream out = s.getOutputStream();
				out.write(line);
				out.flush();
			} catch (Exception e) {
				closeQuietly(s); // 读线程随之结束并报告断线
			}
		});
	}

	private void onEvent(Socket s, JsonObject o) {
		// Every server line needs a string ev field; a missing one throws and ends the reader.
		String ev = o.get("ev").getAsString();
		o.remove("ev");
		if ("pong".equals(ev)) {
			// pong and rtp are handled inside this class and are not broadcast.
			pingPending = false;
			return;
		}
		if ("rtp".equals(ev)) {
			synchronized (this) {
				rtpInfo = o;
				startRtpIfReady();
			}
			return;
		}
		if ("imloginok".equals(ev)) {
			synchronized (this) {
				// Only the current socket can raise the status to logged in, so a late reply on a
				// replaced connection changes nothing.
				if (socket == s) {
					loginStatus = 2;
				}
			}
		} else if ("imloginfailed".equals(ev) || "imkickoff".equals(ev)) {
			// 服务器随后断开, 这不算心跳失败
			if ("imkickoff".equals(ev)) {
				userKickOff = true;
			}
			synchronized (this) {
				// With the field cleared, lost later finds this socket not current and stays
				// silent.
				socket = null;
				loginStatus = 0;
			}
		} else if ("talkrecvmsg".equals(ev)) {
			// 线上是 Base64, 交给服务的是原文
			byte[] text = Base64.decode(o.get("Content").getAsString(), Base64.DEFAULT);
			// new String decodes the bytes with the platform default charset, which is UTF-8 on
			// Android.
			o.addProperty("Content", new String(text));
		}
		// Every other event, including the login results, becomes a broadcast whose action is the
		// prefix plus ev; for example, talkrecvmsg gives com.abao.yuai_talkrecvmsg.
		broadcast(toIntent(ACTION + ev, o));
	}

	/** 连接断开; 不是主动关闭或被踢时报告心跳失败 */
	private void lost(Socket s) {
		boolean current;
		synchronized (this) {
			// Only the reader of the current socket resets the state and reports. A reader of a
			// replaced or already cleared socket just closes its socket.
			current = (socket == s);
			if (current) {
				socket = null;
				loginStatus = 0;
			}
		}
		closeQuietly(s);
		if (current) {
			onTransportFailed();
		}
	}

	private void startRtpIfReady() {
		// Requires sound to be on, the parameters to have arrived, and no earlier start. Both
		// callers hold the instance lock.
		if (soundOn && rtpInfo != null && !rtpStarted) {
			rtpStarted = true;
			broadcast(toIntent(ACTION + "im_rtp_start", rtpInfo));
		}
	}

	private static Intent toIntent(String action, JsonObject o) {
		Intent intent = new Intent(action);
		for (Map.Entry<String, com.google.gson.JsonElement> e : o.entrySet()) {
			// Each field must be a JSON primitive; a nested object or array throws here.
			JsonPrimitive p = e.getValue().getAsJsonPrimitive();
			if (p.isString()) {
				intent.putExtra(e.getKey(), p.getAsString());
			} else if ("MsgID".equals(e.getKey())) {
				// Only MsgID is stored as a long. Every other number is stored as an int, which
				// drops any fraction.
				intent.putExtra(e.getKey(), p.getAsLong());
			} else {
				intent.putExtra(e.getKey(), p.getAsInt());
			}
		}
		return intent;
	}

	private void broadcast(final Intent intent) {
		// Posting to the main looper sends broadcasts from the reader thread and from callers on
		// the main thread, in the order they were posted.
		mainHandler.post(() -> {
			Application app = ActivityThread.currentApplication();
			// Setting the package limits delivery to receivers in this app.
			intent.setPackage(app.getPackageName());
			app.sendBroadcast(intent);
		});
	}

	private static void closeQuietly(Socket s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (Exception e) {
		}
	}
}

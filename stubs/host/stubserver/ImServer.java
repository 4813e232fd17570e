package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stub of the IM server (the real one can't be had), on 127.0.0.1. One JSON object per line each
 * way: the client sends {"op":...}, the server answers {"ev":...} where ev names the client's
 * broadcast "com.abao.yuai_" + ev and the other fields are its extras (see ImSession).
 * Client ops: login{uid,pwd,openid} logout ping msg{to,id,type,content} regist{nat,want} next leave
 * random call{to,scene,tip,nat} natreply{nat,code} natstop callreply{talk,status} hangup{talk}.
 * A call with scene > 0 is a NAT call (natrequest / NatReply / NatStop), otherwise a talk
 * (talkrecvcall / TalkCallReply / TalkHungup). The optional UDP port echoes GetServerIp's ping.
 * A bottle thrown at the API server comes in through drift() and reaches one online user as an
 * "audio" talkrecvmsg with IsDrift 1.
 */
public class ImServer {

	public interface Auth {
		boolean check(String userId, String password, String openId);
	}

	/** charges one period of a call to the caller; false when he cannot pay */
	public interface Billing {
		boolean charge(String callerId, String calleeId);
	}

	private final Auth auth;
	private final ServerSocket server;
	private final DatagramSocket udp;
	private final int relayPort;
	private final Map<String, Conn> online = new HashMap<>();
	private final List<Conn> pool = new ArrayList<>();
	private final List<Conn> conns = new ArrayList<>();
	private final Random random = new Random();
	private int callSeq = 0;
	private Billing billing;
	private long billingPeriod;
	private long driftSeq = System.currentTimeMillis();
	private String welcome;
	private final int port;
	private static final Map<Integer, ImServer> RUNNING = new HashMap<>();

	public static ImServer start(int port, Auth auth) throws IOException {
		return start(port, 0, auth);
	}

	/** udpPort 0: no UDP ping answer */
	public static ImServer start(int port, int udpPort, Auth auth) throws IOException {
		return new ImServer(port, udpPort, auth);
	}

	private ImServer(int port, int udpPort, Auth auth) throws IOException {
		this.auth = auth;
		this.port = port;
		InetAddress lo = InetAddress.getLoopbackAddress();
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(lo, port));
		udp = udpPort > 0 ? new DatagramSocket(udpPort, lo) : null;
		relayPort = udpPort;
		daemon(this::acceptLoop);
		if (udp != null) {
			daemon(this::echoLoop);
		}
		synchronized (RUNNING) {
			RUNNING.put(port, this);
		}
	}

	/** the server running on this port of this process (the API server finds its IM server so), or null */
	public static ImServer at(int port) {
		synchronized (RUNNING) {
			return RUNNING.get(port);
		}
	}

	/**
	 * A thrown bottle (voice URL, length in seconds) drifts to a random online user other than its
	 * thrower as an "audio" message "length_url" with IsDrift 1; returns that user, or null when
	 * nobody else is online.
	 */
	public synchronized String drift(String fromUid, String voiceUrl, int length) {
		List<String> ids = new ArrayList<>(online.keySet());
		ids.remove(fromUid);
		if (ids.isEmpty()) {
			return null;
		}
		String to = ids.get(random.nextInt(ids.size()));
		String content = Base64.getEncoder().encodeToString((length + "_" + voiceUrl).getBytes(StandardCharsets.UTF_8));
		online.get(to).send(ev("talkrecvmsg", "BuddyName", fromUid, "MsgID", ++driftSeq, "MsgType", "audio",
				"Content", content, "Tick", (int) (System.currentTimeMillis() / 1000), "IsDrift", 1));
		return to;
	}

	/**
	 * The system secretary (uid 10000, the operator's account, logged in nowhere) answers the
	 * command CMD[[1]], which a user's empty message list sends him, with this welcome text; null
	 * (the default): he answers nothing and a message to him fails like one to an offline user.
	 */
	public synchronized void welcome(String text) {
		welcome = text;
	}

	/** billing null: calls are free */
	public synchronized void billing(Billing billing, long periodMillis) {
		this.billing = billing;
		this.billingPeriod = periodMillis;
	}

	public void stop() {
		synchronized (RUNNING) {
			RUNNING.remove(port, this);
		}
		try {
			server.close();
		} catch (IOException e) {
		}
		if (udp != null) {
			udp.close();
		}
		synchronized (this) {
			for (Conn c : conns) {
				c.close();
			}
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "ImServer");
		t.setDaemon(true);
		t.start();
	}

	private void acceptLoop() {
		try {
			while (true) {
				Conn c = new Conn(server.accept());
				synchronized (this) {
					conns.add(c);
				}
				daemon(() -> c.run());
			}
		} catch (IOException e) {
		}
	}

	private void echoLoop() {
		byte[] buf = new byte[64];
		try {
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				udp.send(new DatagramPacket(buf, p.getLength(), p.getSocketAddress()));
			}
		} catch (IOException e) {
		}
	}

	private static JsonObject ev(String name, Object... kv) {
		JsonObject o = new JsonObject();
		o.addProperty("ev", name);
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Number) {
				o.addProperty((String) kv[i], (Number) kv[i + 1]);
			} else {
				o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
			}
		}
		return o;
	}

	private static String str(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsString() : "";
	}

	private static int num(JsonObject o, String k) {
		return o.has(k) ? o.get(k).getAsInt() : 0;
	}

	/** first IP of a NAT list "ip:ping,ip:ping" (fastest first), else the fallback */
	private static String firstIp(String nat, String fallback) {
		String ip = nat.split(",")[0].split(":")[0].trim();
		return ip.isEmpty() ? fallback : ip;
	}

	private class Call {
		final int id = ++callSeq;
		final boolean nat;
		final Conn caller, callee;
		final int key = random.nextInt(Integer.MAX_VALUE);
		String relayIp;

		Call(boolean nat, Conn caller, Conn callee, String relayIp) {
			this.nat = nat;
			this.caller = caller;
			this.callee = callee;
			this.relayIp = relayIp;
		}

		Conn other(Conn c) {
			return c == caller ? callee : caller;
		}

		/** ends the call; the side given (null: none) is told with natstop / talkclearcall */
		void end(Conn tell) {
			caller.call = null;
			callee.call = null;
			if (tell != null) {
				tell.send(nat ? ev("natstop", "GoldFinished", 0) : ev("talkclearcall", "TalkID", id, "GoldFinished", 0));
			}
		}

		void startAudio() {
			if (!charge()) {
				return;
			}
			JsonObject rtp = ev("rtp", "ip", relayIp, "port", relayPort, "proxyPort", relayPort,
					"keyValue", key, "roomId", "0");
			caller.send(rtp);
			callee.send(rtp);
			if (billing != null) {
				daemon(this::chargeEachPeriod);
			}
		}

		/** false (and the call ended on both sides) when the caller cannot pay */
		boolean charge() {
			if (billing == null || billing.charge(caller.uid, callee.uid)) {
				return true;
			}
			caller.call = null;
			callee.call = null;
			JsonObject stop = nat ? ev("natstop", "GoldFinished", 1) : ev("talkclearcall", "TalkID", id, "GoldFinished", 1);
			caller.send(stop);
			callee.send(stop);
			return false;
		}

		void chargeEachPeriod() {
			try {
				while (true) {
					Thread.sleep(billingPeriod);
					synchronized (ImServer.this) {
						if (caller.call != this || !charge()) {
							return;
						}
					}
				}
			} catch (InterruptedException e) {
			}
		}
	}

	private class Conn {
		final Socket socket;
		String uid;
		int want;
		String nat = "";
		String paired, lastPeer; // random match: the peer shown now / the one skipped with "next"
		Call call;

		Conn(Socket socket) {
			this.socket = socket;
		}

		void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					JsonObject o = new JsonParser().parse(line).getAsJsonObject();
					synchronized (ImServer.this) {
						handle(this, o);
					}
				}
			} catch (Exception e) {
			}
			synchronized (ImServer.this) {
				logout(this);
				conns.remove(this);
			}
			close();
		}

		synchronized void send(JsonObject o) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write((o + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void handle(Conn c, JsonObject o) {
		String op = str(o, "op");
		if ("login".equals(op)) {
			login(c, str(o, "uid"), str(o, "pwd"), str(o, "openid"));
			return;
		}
		if (c.uid == null) {
			if ("regist".equals(op)) {
				c.send(ev("talkregistfailed"));
			}
			return;
		}
		switch (op) {
		case "logout":
			logout(c);
			break;
		case "ping":
			c.send(ev("pong"));
			break;
		case "msg": {
			String to = str(o, "to");
			long id = o.get("id").getAsLong();
			if ("10000".equals(to) && welcome != null) {
				if ("CMD[[1]]".equals(new String(Base64.getDecoder().decode(str(o, "content")), StandardCharsets.UTF_8))) {
					c.send(ev("talkrecvmsg", "BuddyName", to, "MsgID", ++driftSeq, "MsgType", "text", "Content",
							Base64.getEncoder().encodeToString(welcome.getBytes(StandardCharsets.UTF_8)),
							"Tick", (int) (System.currentTimeMillis() / 1000), "IsDrift", 0));
				}
				break;
			}
			Conn peer = online.get(to);
			if (peer == null) {
				c.send(ev("talksendmsgfailed", "msgid", String.valueOf(id), "peerid", to));
				break;
			}
			String type = str(o, "type");
			peer.send(ev("talkrecvmsg", "BuddyName", c.uid, "MsgID", id, "MsgType", type,
					"Content", str(o, "content"), "Tick", (int) (System.currentTimeMillis() / 1000), "IsDrift", 0));
			if ("gift".equals(type)) { // a gift raises intimacy: the receiver refreshes the sender
				peer.send(ev("imupdintimcy", "peerid", c.uid));
			}
			break;
		}
		case "regist":
			c.want = num(o, "want");
			c.nat = str(o, "nat");
			c.paired = null;
			enterPool(c);
			c.send(ev("talkregistok"));
			match();
			break;
		case "next":
			if (c.paired != null) {
				c.lastPeer = c.paired;
			}
			c.paired = null;
			enterPool(c);
			match();
			break;
		case "leave":
			pool.remove(c);
			c.paired = null;
			break;
		case "random": {
			List<String> ids = new ArrayList<>(online.keySet());
			ids.remove(c.uid);
			Collections.shuffle(ids, random);
			c.send(ev("talkrandomfriend", "peerId", String.join(",", ids.subList(0, Math.min(10, ids.size())))));
			break;
		}
		case "call":
			call(c, online.get(str(o, "to")), num(o, "scene"), num(o, "tip"), str(o, "nat"));
			break;
		case "natreply":
			if (c.call != null && c.call.nat && c.call.callee == c) {
				if (num(o, "code") == 0) {
					c.call.relayIp = firstIp(str(o, "nat"), c.call.relayIp);
					c.call.startAudio();
				} else { // 1 reject, 2 busy
					c.call.end(c.call.caller);
				}
			}
			break;
		case "natstop":
			if (c.call != null && c.call.nat) {
				c.call.end(c.call.other(c));
			}
			break;
		case "callreply": {
			Call t = talk(c, num(o, "talk"));
			if (t != null && t.callee == c) {
				String status = str(o, "status");
				if ("UserReceived".equals(status)) {
					t.startAudio();
				} else if ("UserBusy".equals(status)) {
					t.end(t.caller);
				} // UserAlerting: the callee is ringing, nothing to change
			}
			break;
		}
		case "hangup": {
			Call t = talk(c, num(o, "talk"));
			if (t != null) {
				t.end(t.other(c));
			}
			break;
		}
		}
	}

	private void login(Conn c, String uid, String pwd, String openId) {
		if (!auth.check(uid, pwd, openId)) {
			c.send(ev("imloginfailed", "errmsg", "密码错误", "errpwd", "1"));
			c.close();
			return;
		}
		Conn old = online.get(uid);
		if (old != null && old != c) {
			old.send(ev("imkickoff", "reason", ""));
			logout(old);
			old.close();
		}
		c.uid = uid;
		online.put(uid, c);
		c.send(ev("imloginok"));
	}

	private void logout(Conn c) {
		if (c.uid == null) {
			return;
		}
		if (online.get(c.uid) == c) {
			online.remove(c.uid);
		}
		pool.remove(c);
		if (c.call != null) {
			c.call.end(c.call.other(c));
		}
		c.uid = null;
	}

	private void enterPool(Conn c) {
		if (!pool.contains(c)) {
			pool.add(c);
		}
	}

	/** pairs waiting users in arrival order; each gets the other's id */
	private void match() {
		for (int i = 0; i < pool.size(); i++) {
			for (int j = i + 1; j < pool.size(); j++) {
				Conn a = pool.get(i), b = pool.get(j);
				if (fits(a, b)) {
					pool.remove(b);
					pool.remove(a);
					a.paired = b.uid;
					b.paired = a.uid;
					a.send(ev("talkrandomfriend", "peerId", b.uid));
					b.send(ev("talkrandomfriend", "peerId", a.uid));
					match();
					return;
				}
			}
		}
	}

	/** want 1 seeks a woman, 0 a man, other any; two sexed seekers fit when they seek each other's opposite */
	private static boolean fits(Conn a, Conn b) {
		boolean sexed = (a.want == 0 || a.want == 1) && (b.want == 0 || b.want == 1);
		return !b.uid.equals(a.lastPeer) && !a.uid.equals(b.lastPeer) && (!sexed || a.want != b.want);
	}

	private void call(Conn c, Conn peer, int scene, int tip, String nat) {
		boolean isNat = scene > 0;
		if (c.call != null) {
			return;
		}
		if (peer == null || peer == c || peer.call != null) { // offline or busy
			c.send(isNat ? ev("natstop", "GoldFinished", 0) : ev("talkclearcall", "TalkID", 0, "GoldFinished", 0));
			return;
		}
		Call t = new Call(isNat, c, peer, firstIp(nat, "127.0.0.1"));
		c.call = t;
		peer.call = t;
		if (isNat) {
			peer.send(ev("natrequest", "peerid", c.uid, "Scene", scene));
		} else {
			peer.send(ev("talkrecvcall", "BuddyName", c.uid, "TalkID", t.id, "UserTip", tip, "NatIP", t.relayIp,
					"NatPort", relayPort, "KeyValue", t.key, "ProxyPort", relayPort));
		}
	}

	/** the user's talk with this id; 0 (id unknown to the screen) means the current one */
	private static Call talk(Conn c, int id) {
		Call t = c.call;
		return t != null && !t.nat && (id == 0 || id == t.id) ? t : null;
	}
}

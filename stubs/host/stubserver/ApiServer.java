package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stands in for the app's HTTP API server (the backend of com.prirabex.voicegames.webapi and FileUpload),
 * on 127.0.0.1. Requests: POST (or GET) {base}api.php with the field "service" (net.HttpInterfaceUri names,
 * plus User.PPCoins and User.SetHead) and the parameters under the client's names, form-encoded or, for uploads,
 * multipart (those must carry timestamp, nonce and a signature, see SIGNED). Answers: {"ret":"200","msg":..,"data":..}
 * (ret other than 200 is a failure), with '%' and '+' percent-encoded because the client URL-decodes the text;
 * Dic.badwordlist and Dic.girlicons answer plain comma lists. Uploaded files are kept in a temp dir and served at
 * {base}files/NAME (no '_' in NAME: voice messages carry "length_url"). A thrown bottle also drifts through the
 * IM server of this process on imPort (ImServer.at) to a user online there. All state is in memory; a new server has no users.
 */
public class ApiServer {

	/** the client's shared signing key (ProcolApi.sign): MD5 hex of "timestamp|nonce|field…|" + SIGN_KEY */
	static final String SIGN_KEY = "aiyou-webapi-sign-key";
	/** signed fields of each upload service, in signing order */
	static final Map<String, String[]> SIGNED = Map.of(
			"Passport.RegisterByMobile", new String[] {"mobile", "uuid", "channelId", "ver", "plat", "nick", "sex", "birth", "invitationcode"},
			"Passport.RegisterByThird", new String[] {"openId", "type", "uuid", "channelId", "ver", "plat", "nick", "sex", "birth", "invitationcode"},
			"User.Auth", new String[] {"id"},
			"User.ModifyInfo", new String[] {"id", "nickname", "birthday", "signtext", "hometown", "job", "hobbies", "yuehui"},
			"User.Report", new String[] {"type", "id", "userID", "fid", "content"},
			"User.UploadImage", new String[] {"id", "lock"},
			"User.ModifySignVoice", new String[] {"id", "length"},
			"User.sendDrift", new String[] {"id", "length"},
			"User.Upload", new String[] {"id", "type"});
	/** dictionaries the server administers: gifts (name, price, category), medals (name, charm to light it) */
	static final String[][] GIFTS = {{"玫瑰", "10", "热门"}, {"棒棒糖", "20", "热门"}, {"香吻", "50", "热门"},
			{"钻戒", "200", "浪漫"}, {"跑车", "500", "浪漫"}, {"城堡", "1000", "浪漫"}};
	static final String[][] MEDALS = {{"初露锋芒", "100"}, {"魅力四射", "1000"}, {"万人迷", "10000"}};
	static final String BAD_WORDS = "色情,赌博,毒品,诈骗,代开发票,";
	static final String NO_FLOAT_WINDOW_MODELS = "MI 2|HM NOTE|HUAWEI C8813|vivo X3";

	final HttpServer http;
	final String base, imHost;
	final int imPort;
	final File dir;
	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final Random random = new Random();
	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<String, List<Rel>> rels = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Set<String> checkedMobiles = new HashSet<>();
	final Map<String, Integer> exchangeCodes = new LinkedHashMap<>();
	final List<Map<String, Object>> gifts = new ArrayList<>(), medals = new ArrayList<>();
	String latestVersion = "";
	/** the build an administrator published last (publishRelease): apk URL, its MD5, change log, 1 = forced */
	String releaseUrl = "", releaseMd5 = "", releaseDesc = "";
	int releaseForced;
	long nextUserId = 10001, seq;

	static class User {
		long id, goldcoin, active;
		int sex, auth, review, vip, dndst, callprice, signvoicelength, thirdType = -1;
		long visitSeen;
		boolean ppCoins;
		String mobile = "", md5 = "", openId = "", nickname = "", birthday = "", face = "", signtext = "", signvoice = "",
				hometown = "", job = "", hobbies = "", yuehui = "", imaginations = "", notify = "1111", privilege = "",
				addtime, changetime, activetime;
		final List<Image> gallery = new ArrayList<>();
	}

	static class Image {
		long id, userid;
		int lock;
		String image, addtime;
	}

	/** one relation or event: a (owner) -> b, with a kind-specific int x, count n, value v and text s */
	static class Rel {
		long seq, a, b, v, at = System.currentTimeMillis();
		int x, n;
		String s = "", time = now();
	}

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, Object[]> files = new HashMap<>();
		boolean multipart;

		String s(String... names) {
			for (String n : names) {
				if (p.get(n) != null) return p.get(n);
			}
			return "";
		}

		long l(String... names) {
			try {
				return Long.parseLong(s(names).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		int i(String... names) {
			return (int) l(names);
		}

		/** the Base64 text fields of the client */
		String text(String... names) {
			try {
				return new String(Base64.getMimeDecoder().decode(s(names)), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return s(names);
			}
		}

		/** stores the uploaded file of the field; its URL, or "" without one */
		String save(String field) throws IOException {
			Object[] f = files.get(field);
			if (f == null) return "";
			String name = f[0].toString(), ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
			return store(++seq + "-" + Long.toHexString(random.nextLong() & 0xffffffL) + ext, (byte[]) f[1]);
		}
	}

	public static ApiServer start(int port, String imHost, int imPort) throws IOException {
		return new ApiServer(port, imHost, imPort);
	}

	ApiServer(int port, String imHost, int imPort) throws IOException {
		this.imHost = imHost;
		this.imPort = imPort;
		base = "http://127.0.0.1:" + port + "/";
		dir = Files.createTempDirectory("apiserver").toFile();
		for (int i = 0; i < GIFTS.length; i++) {
			Map<String, Object> g = dict(i + 1, GIFTS[i][0], png("gift-" + (i + 1) + ".png", 0xe04060 + i * 0x1820));
			g.put("price", Integer.parseInt(GIFTS[i][1]));
			g.put("category", GIFTS[i][2]);
			g.put("visible", 1);
			gifts.add(g);
		}
		for (int i = 0; i < MEDALS.length; i++) {
			Map<String, Object> m = dict(i + 1, MEDALS[i][0], png("medal_" + (i + 1) + ".png", 0x808080));
			m.put("charm", Integer.parseInt(MEDALS[i][1]));
			m.put("desc", "魅力值达到 " + MEDALS[i][1]);
			m.put("light", png("medal_" + (i + 1) + "_light.png", 0xffc000));
			m.put("type", 0);
			medals.add(m);
		}
		for (int i = 0; i < 3; i++) {
			exchangeCodes.put(Long.toString(random.nextLong() & 0xffffffffffL, 36).toUpperCase(), 100);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
		System.out.println("[api] ApiServer on " + base + "api.php, IM server " + imHost + ":" + imPort
				+ ", files in " + dir + ", exchange codes (100 gold each): " + exchangeCodes.keySet());
	}

	public void stop() {
		http.stop(0);
		for (File f : dir.listFiles()) {
			f.delete();
		}
		dir.delete();
	}

	/** the IM server's log-in check: the plain password of a mobile account, or the openId with an empty password */
	public synchronized boolean imLoginOk(String userId, String password, String openId) {
		User u;
		try {
			u = users.get(Long.parseLong(userId));
		} catch (NumberFormatException e) {
			return false;
		}
		boolean ok = u != null && (password == null || password.isEmpty()
				? openId != null && !openId.isEmpty() && openId.equals(u.openId)
				: u.md5.equalsIgnoreCase(md5(password)));
		if (ok) touch(u);
		return ok;
	}

	/** the IM server's call billing: one minute of the callee's call price from the caller's gold */
	public synchronized boolean chargeCall(String callerId, String calleeId) {
		User caller = users.get(Long.parseLong(callerId)), callee = users.get(Long.parseLong(calleeId));
		if (caller == null || callee == null || callee.callprice <= 0) return true;
		if (caller.goldcoin < callee.callprice) return false;
		gold(caller, -callee.callprice, 7, "和" + callee.nickname + "通话");
		return true;
	}

	/** the verification code last sent to a mobile (what the SMS would carry) */
	public synchronized String code(String mobile) {
		return codes.get(mobile);
	}

	/** the reports made against a user, as a moderator reads them: reason, then the photo id (0 for the user) and any evidence URL */
	public synchronized List<String> reports(long userId) {
		return rel("report").stream().filter(r -> r.b == userId).map(r -> r.s.trim() + " #" + r.v).collect(Collectors.toList());
	}

	/** a moderator grants a pending verification request */
	public synchronized void approve(long userId) {
		User u = user(userId);
		u.review = 0;
		u.auth = 1;
	}

	/** an operator's gold adjustment (a grant, or a deduction when negative), booked in the user's gold history */
	public synchronized void grantGold(long userId, long value, String title) {
		gold(user(userId), value, 8, title);
	}

	/** an operator sets a user's VIP level, as a paid VIP order would */
	public synchronized void setVip(long userId, int vip) {
		user(userId).vip = vip;
	}

	public static void main(String[] args) throws IOException {
		start(18080, "127.0.0.1", 18090);
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] out;
		int status = 200;
		if (path.startsWith("/files/")) {
			File f = new File(dir, path.substring(7));
			boolean ok = f.getName().equals(path.substring(7)) && f.isFile();
			out = ok ? Files.readAllBytes(f.toPath()) : new byte[0];
			status = ok ? 200 : 404;
		} else {
			Req q = new Req();
			form(ex.getRequestURI().getRawQuery(), q);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				q.multipart = true;
				multipart(body, type.substring(type.indexOf("boundary=") + 9), q);
			} else {
				form(new String(body, StandardCharsets.UTF_8), q);
			}
			out = answer(q).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", path.startsWith("/files/") ? "application/octet-stream" : "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	synchronized String answer(Req q) {
		String service = q.s("service");
		Map<String, Object> r = new LinkedHashMap<>();
		if (service.equals("Dic.badwordlist") || service.equals("Dic.girlicons")) {
			System.out.println("[api] " + service);
			return service.equals("Dic.badwordlist") ? BAD_WORDS : users.values().stream()
					.filter(u -> u.sex == 1 && !u.face.isEmpty()).map(u -> u.face + ",").collect(Collectors.joining());
		}
		try {
			String[] signed = SIGNED.get(service);
			if (q.multipart && (signed == null || !sign(q, signed).equalsIgnoreCase(q.s("signature")))) {
				throw new Fail(400, "签名错误");
			}
			Object data = call(service, q);
			r.put("ret", "200");
			r.put("msg", "ok");
			r.put("data", data);
		} catch (Fail f) {
			r.put("ret", String.valueOf(f.code));
			r.put("msg", f.getMessage());
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			r.put("ret", "500");
			r.put("msg", e.toString());
		}
		Map<String, String> shown = new HashMap<>(q.p);
		shown.keySet().removeAll(Arrays.asList("service", "signature", "timestamp", "nonce", "UDID", "uuid"));
		System.out.println("[api] " + service + " " + shown + (q.files.isEmpty() ? "" : " +file") + " -> " + r.get("ret") + " " + r.get("msg"));
		return gson.toJson(r).replace("%", "%25").replace("+", "%2B");
	}

	Object call(String service, Req q) throws IOException {
		switch (service) {
		case "Passport.RegCode": return sendCode(q, true);
		case "Passport.bindcode": return sendCode(q, true);
		case "Passport.FindPassword": return sendCode(q, false);
		case "Passport.Checkcode": return checkCode(q);
		case "Passport.RegisterByMobile": return register(q, false);
		case "Passport.RegisterByThird": return register(q, true);
		case "Passport.LoginMobile": return loginMobile(q);
		case "Passport.CheckThird": return byOpenId(q.s("openid"), q.i("type")) != null ? "1" : "0";
		case "Passport.LoginThird": return loginThird(q);
		case "Passport.SetPassByFind": return resetPassword(q);
		case "Passport.bindmobile": return bindMobile(q);
		case "Passport.Version": return version();
		case "User.Onlinelist2":
		case "User.onlinelist2": return onlineList(q);
		case "User.todaylist": return todayList();
		case "User.Info": return info(q);
		case "User.BillboardList2": return rankList(q);
		case "User.Concern": return relation(q, "follow");
		case "User.Block": return relation(q, "block");
		case "User.Concernlist": return followList(q);
		case "User.Blocklist": return blockList(q);
		case "User.Visitlist": return visitList(q);
		case "User.Visitcount": return visitCount(q);
		case "User.GoldcoinHistorylist": return goldList(q);
		case "User.ModifyInfo": return modifyInfo(q);
		case "User.Auth": return auth(q);
		case "User.FeedBack": return feedBack(q);
		case "User.Notify": return user(q.l("userID")).notify = q.s("stateStr");
		case "User.Dndst": return user(q.l("userID")).dndst = q.i("dndst");
		case "User.Privilege": return user(q.l("userID")).privilege = q.s("privilegeState");
		case "User.Callprice": return Map.of("callprice", user(q.l("ownerid")).callprice = q.i("callPrice"));
		case "User.Exist": return users.containsKey(q.l("inputUserId")) ? "1" : "0";
		case "User.Report": return report(q);
		case "User.Present": return present(q);
		case "User.Like": return like(q);
		case "User.UploadImage": return uploadImage(q);
		case "User.DeleteImage": return deleteImage(q);
		case "User.GallerySort": return gallerySort(q);
		case "User.ImageLock": return image(user(q.l("ownerid")), q.l("imageID")).lock = q.i("type");
		case "User.ImageView": return imageView(q);
		case "User.SetHead": return setHead(q);
		case "User.ModifySignVoice": return signVoice(q);
		case "User.Upload": return upload(q);
		case "User.sendDrift": return throwBottle(q);
		case "User.getDrift": return pickBottle(q);
		case "User.imagination": return imagination(q);
		case "User.Share": return share(q);
		case "User.PPCoins": return ppCoins(q);
		case "Encryption.encrypt": return Map.of("output", base + "promo?token=" + md5(q.s("useridType") + "|" + SIGN_KEY));
		case "activity.exchange": return exchange(q);
		case "Dic.Initialize": return Map.of("gift", gifts, "medals", medals,
				"giftcategories", Arrays.stream(GIFTS).map(g -> g[2]).distinct().collect(Collectors.joining(",")));
		case "Dic.Getmodel": return Map.of("modelString", NO_FLOAT_WINDOW_MODELS);
		case "Dic.ServerList": return serverList();
		default: throw new Fail(400, "未知服务 " + service);
		}
	}

	// ---------- accounts ----------

	Object sendCode(Req q, boolean forNewMobile) {
		String mobile = q.s("mobile");
		if (!mobile.matches("1\\d{10}")) throw new Fail(400, "手机号格式错误");
		if (forNewMobile && byMobile(mobile) != null) throw new Fail(628, "手机号已注册");
		if (!forNewMobile && byMobile(mobile) == null) throw new Fail(604, "手机号未注册");
		String code = String.format("%05d", random.nextInt(100000));
		codes.put(mobile, code);
		System.out.println("[api] SMS to " + mobile + ": 验证码 " + code);
		return "";
	}

	Object checkCode(Req q) {
		useCode(q, false);
		checkedMobiles.add(q.s("mobile"));
		return "";
	}

	void useCode(Req q, boolean remove) {
		String mobile = q.s("mobile");
		if (!q.s("code").equals(codes.get(mobile))) throw new Fail(601, "验证码错误");
		if (remove) codes.remove(mobile);
	}

	Object register(Req q, boolean third) throws IOException {
		String mobile = q.s("mobile"), openId = q.s("openId");
		if (third ? openId.isEmpty() || byOpenId(openId, q.i("type")) != null : !checkedMobiles.remove(mobile) || byMobile(mobile) != null) {
			throw new Fail(third ? 603 : 601, third ? "该帐号已注册" : "请先验证手机号");
		}
		User u = new User();
		u.id = nextUserId++;
		u.addtime = u.changetime = now();
		u.nickname = q.text("nick");
		u.sex = q.i("sex");
		u.birthday = q.s("birth");
		u.face = q.save("file");
		String password = String.format("%06d", random.nextInt(1000000));
		if (third) {
			u.openId = openId;
			u.thirdType = q.i("type");
		} else {
			u.mobile = mobile;
			u.md5 = md5(password);
		}
		users.put(u.id, u);
		seenVersion(q.s("ver"));
		touch(u);
		gold(u, 100, 1, "注册奖励");
		Map<String, Object> m = own(u);
		if (!third) m.put("password", password);
		return m;
	}

	Object loginMobile(Req q) {
		User u = byMobile(q.s("mobile"));
		if (u == null || !u.md5.equalsIgnoreCase(q.s("password"))) throw new Fail(700, "手机号或密码错误");
		seenVersion(q.s("version"));
		touch(u);
		return own(u);
	}

	Object loginThird(Req q) {
		User u = byOpenId(q.s("openID"), q.i("type"));
		if (u == null) throw new Fail(700, "帐号未注册");
		seenVersion(q.s("version"));
		touch(u);
		return own(u);
	}

	Object resetPassword(Req q) {
		User u = byMobile(q.s("mobile"));
		if (u == null) throw new Fail(604, "手机号未注册");
		useCode(q, true);
		u.md5 = q.s("password");
		touch(u);
		return own(u);
	}

	Object bindMobile(Req q) {
		User u = user(q.l("userID")), other = byMobile(q.s("mobile"));
		useCode(q, true);
		if (other != null && other != u) throw new Fail(628, "手机号已绑定其他帐号");
		u.mobile = q.s("mobile");
		return "";
	}

	Object version() {
		return Map.of("ver", latestVersion, "url", releaseUrl, "md5", releaseMd5, "desc", releaseDesc, "isUpdate", releaseForced);
	}

	/** publishes a new app build: its version, the apk (served under files/), the change log and 1 for a forced upgrade */
	public synchronized void publishRelease(String ver, byte[] apk, String desc, int forced) throws IOException {
		seenVersion(ver);
		releaseMd5 = md5(apk);
		releaseUrl = store(releaseMd5 + ".apk", apk);
		releaseDesc = desc;
		releaseForced = forced;
	}

	Object serverList() {
		Map<String, Object> im = Map.of("ip", imHost, "port", imPort, "type", 0, "ping", "");
		// NAT entry: the client pings UDP port+1 of each entry (GetServerIp.startPing); the IM server answers there
		Map<String, Object> nat = Map.of("ip", imHost, "port", imPort, "type", 1, "ping", imHost + ":" + (imPort + 1));
		return Map.of("servers", List.of(im), "nat", List.of(nat), "review", 0);
	}

	// ---------- users and lists ----------

	/** the system secretary 小秘书 (the operator's account 10000, below the users' ids): his profile is served, he is in no list */
	static final User SECRETARY = new User();
	static {
		SECRETARY.id = 10000;
		SECRETARY.nickname = "小秘书";
		SECRETARY.addtime = SECRETARY.changetime = SECRETARY.activetime = "2015-01-01 00:00:00";
	}

	Object info(Req q) {
		long owner = q.l("ownerid");
		User u = q.l("userID") == SECRETARY.id ? SECRETARY : user(q.l("userID"));
		if (q.s("lookType").equals("1") && owner > 0 && owner != u.id && u != SECRETARY) {
			rel("visit").removeIf(r -> r.a == owner && r.b == u.id);
			add("visit", owner, u.id);
		}
		return userJson(u, owner);
	}

	Object onlineList(Req q) {
		long owner = q.l("ownerid");
		int type = q.i("type");
		List<User> list = users.values().stream().filter(u -> u.id != owner && !blocked(owner, u.id)
				&& (type != 3 || u.sex == 0) && (type != 4 || u.sex == 1)).collect(Collectors.toList());
		return page(list, u -> u.active, q.l("sortKey"), q.i("pageNumber")).stream()
				.map(u -> with(userJson(u, owner), "sortkey", u.active)).collect(Collectors.toList());
	}

	Object todayList() {
		String today = now().substring(0, 10);
		return page(users.values().stream().filter(u -> !u.signvoice.isEmpty() && u.activetime.startsWith(today))
				.collect(Collectors.toList()), u -> u.active, 0, 20).stream().map(u -> userJson(u, 0)).collect(Collectors.toList());
	}

	/** type 0 女神 (women by charm), 1 男神 (men by charm), 2 恩爱 (by the intimacy of their closest pair); boardType 0 day, 1 week, else all */
	Object rankList(Req q) {
		int type = q.i("type"), board = q.i("boardType");
		long since = board == 0 ? System.currentTimeMillis() - 86400000L : board == 1 ? System.currentTimeMillis() - 7 * 86400000L : 0;
		Map<User, Long> value = new LinkedHashMap<>();
		for (User u : users.values()) {
			long v = type == 2 ? (long) partnerIntimacy(u.id, since)[1] : gifts(r -> r.b == u.id && r.at >= since);
			if (v > 0 && (type == 2 || u.sex == (type == 0 ? 1 : 0))) value.put(u, v);
		}
		List<User> ranked = value.keySet().stream().sorted(Comparator.comparingLong(value::get).reversed()).collect(Collectors.toList());
		List<Object> out = new ArrayList<>();
		int n = q.i("pageNumber") > 0 ? q.i("pageNumber") : 20;
		for (int i = (int) Math.max(0, q.l("sortKey")); i < ranked.size() && out.size() < n; i++) {
			Map<String, Object> m = userJson(ranked.get(i), 0);
			m.put("index", i + 1);
			m.put("sortkey", i + 1);
			m.put("value", value.get(ranked.get(i)));
			out.add(m);
		}
		return out;
	}

	/** User.Concern: type 0 follow, 1 unfollow; User.Block: type 0 block, 1 unblock (as the app calls them) */
	Object relation(Req q, String kind) {
		long owner = user(q.l("ownerid")).id, target = user(q.l("userid")).id;
		if (owner == target) throw new Fail(400, "不能对自己操作");
		rel(kind).removeIf(r -> r.a == owner && r.b == target);
		if (q.s("type").equals("0")) add(kind, owner, target);
		return "";
	}

	/** type 0 the users I follow, 1 my fans */
	Object followList(Req q) {
		long owner = q.l("ownerid");
		boolean fans = q.i("type") == 1;
		List<Rel> list = rel("follow").stream().filter(r -> (fans ? r.b : r.a) == owner).collect(Collectors.toList());
		return page(list, r -> r.seq, q.l("sortKey"), q.i("pageNumber")).stream()
				.map(r -> with(userJson(users.get(fans ? r.a : r.b), owner), "sortkey", r.seq)).collect(Collectors.toList());
	}

	Object blockList(Req q) {
		long owner = q.l("ownerid");
		return page(rel("block").stream().filter(r -> r.a == owner).collect(Collectors.toList()), r -> r.seq, q.l("sortKey"), q.i("pageNumber"))
				.stream().map(r -> Map.of("addtime", r.time, "blockid", r.seq, "ownerid", owner, "sortkey", r.seq, "userid", r.b,
						"usernickname", users.get(r.b).nickname, "userthumb", users.get(r.b).face)).collect(Collectors.toList());
	}

	/** type 0 who visited me (marks them seen), 1 whom I visited */
	Object visitList(Req q) {
		User me = user(q.l("userID"));
		boolean mine = q.i("type") == 1;
		List<Rel> list = rel("visit").stream().filter(r -> (mine ? r.a : r.b) == me.id).collect(Collectors.toList());
		if (!mine) me.visitSeen = seq;
		return page(list, r -> r.seq, q.l("sortKey"), q.i("pageNumber")).stream().map(r -> {
			Map<String, Object> m = userJson(users.get(mine ? r.b : r.a), me.id);
			m.put("addtime", r.time);
			return with(m, "sortkey", r.seq);
		}).collect(Collectors.toList());
	}

	Object visitCount(Req q) {
		User me = user(q.l("userID"));
		return String.valueOf(rel("visit").stream().filter(r -> r.b == me.id && r.seq > me.visitSeen).count());
	}

	Object goldList(Req q) {
		long owner = q.l("ownerid");
		Map<String, List<Object>> days = new LinkedHashMap<>();
		for (Rel r : page(rel("gold").stream().filter(r -> r.a == owner).collect(Collectors.toList()), r -> r.seq, q.l("sortKey"), q.i("pageNumber"))) {
			days.computeIfAbsent(r.time.substring(0, 10), d -> new ArrayList<>()).add(Map.of("addtime", r.time, "id", r.seq,
					"sortkey", r.seq, "title", r.s, "type", r.x, "userid", owner, "value", r.v));
		}
		return days.entrySet().stream().map(e -> Map.of("date", e.getKey(), "list", e.getValue())).collect(Collectors.toList());
	}

	/** the client's form call (userID, signText, homeTown, accept) or its signed upload (id, signtext, hometown, yuehui, file) */
	Object modifyInfo(Req q) throws IOException {
		User u = user(q.l("id", "userID"));
		u.nickname = q.text("nickname");
		u.birthday = q.s("birthday");
		u.signtext = q.text("signtext", "signText");
		u.hometown = q.text("hometown", "homeTown");
		u.job = q.s("job");
		u.hobbies = q.text("hobbies");
		u.yuehui = q.text("yuehui", "accept");
		String face = q.save("file");
		if (!face.isEmpty()) u.face = face;
		u.changetime = now();
		return with(own(u), "acceptType", u.yuehui);
	}

	/** verification request: it waits for a moderator's review (review 1 = pending) */
	Object auth(Req q) throws IOException {
		q.save("file");
		user(q.l("id")).review = 1;
		return "";
	}

	Object feedBack(Req q) {
		Rel r = add("feedback", user(q.l("userID")).id, 0);
		r.s = q.text("contact") + " / " + q.text("desc");
		System.out.println("[api] feedback from " + r.a + ": " + r.s);
		return "";
	}

	/** the form call (ownerid, userid, imageid, content, reportType) or the signed upload (id, userID, fid, Base64 content, type, file) */
	Object report(Req q) throws IOException {
		Rel r = add("report", user(q.l("ownerid", "id")).id, user(q.l("userid", "userID")).id);
		r.v = q.l("imageid", "fid");
		r.x = q.i("reportType", "type");
		r.s = (q.multipart ? q.text("content") : q.s("content")) + " " + q.save("file");
		System.out.println("[api] report " + r.a + " -> " + r.b + " (" + r.v + "): " + r.s);
		return "";
	}

	// ---------- coins, gifts, likes ----------

	Object present(Req q) {
		User from = user(q.l("ownerid")), to = user(q.l("userID"));
		if (from == to) throw new Fail(400, "不能送给自己");
		Map<String, Object> gift = gifts.stream().filter(g -> g.get("id").equals((int) q.l("giftID"))).findFirst()
				.orElseThrow(() -> new Fail(404, "礼物不存在"));
		int count = Math.max(1, q.i("giftCount"));
		long value = (int) gift.get("price") * (long) count;
		gold(from, -value, 2, "送给" + to.nickname + " " + gift.get("name") + "×" + count);
		gold(to, value, 3, "收到" + from.nickname + " " + gift.get("name") + "×" + count);
		Rel r = add("gift", from.id, to.id);
		r.x = (int) gift.get("id");
		r.n = count;
		r.v = value;
		return Map.of("goldcoin", from.goldcoin, "intimacy", value / 10.0);
	}

	/** type 0 a user's voice signature (targetid = user id), 1 a photo (targetid = image id) */
	Object like(Req q) {
		long owner = user(q.l("ownerid")).id, target = q.l("targetid");
		String kind = "like" + q.i("type");
		if (find(kind, owner, target) != null) throw new Fail(603, "已经赞过了");
		add(kind, owner, target);
		return "";
	}

	Object share(Req q) {
		User u = user(q.l("userId"));
		Rel r = find("share", u.id, q.i("type"));
		if (r != null && r.time.startsWith(now().substring(0, 10))) throw new Fail(603, "今天已经分享过");
		rel("share").remove(r);
		add("share", u.id, q.i("type"));
		gold(u, q.i("type") == 0 ? 10 : 5, 4, "分享奖励"); // what ThirdSharedActivity shows: 微信朋友圈 +10, the others +5
		return u.goldcoin;
	}

	Object ppCoins(Req q) {
		User u = user(q.l("id"));
		if (u.ppCoins) throw new Fail(603, "已经领取过");
		u.ppCoins = true;
		gold(u, 100, 6, "PP币");
		return u.goldcoin;
	}

	Object exchange(Req q) {
		User u = user(q.l("userID"));
		Integer amount = exchangeCodes.remove(q.s("code").trim().toUpperCase());
		if (amount == null) throw new Fail(601, "兑换码无效");
		gold(u, amount, 5, "兑换码");
		return Map.of("redirectUrl", "");
	}

	void gold(User u, long value, int type, String title) {
		if (u.goldcoin + value < 0) throw new Fail(602, "金币不足");
		u.goldcoin += value;
		Rel r = add("gold", u.id, 0);
		r.x = type;
		r.v = value;
		r.s = title;
	}

	// ---------- images, voice, bottles ----------

	Object uploadImage(Req q) throws IOException {
		User u = user(q.l("id"));
		Image i = new Image();
		i.id = ++seq;
		i.userid = u.id;
		i.lock = q.i("lock");
		i.image = q.save("file");
		i.addtime = now();
		if (i.image.isEmpty()) throw new Fail(400, "没有图片");
		u.gallery.add(i);
		return imageJson(i);
	}

	Object deleteImage(Req q) {
		User u = user(q.l("userID"));
		u.gallery.remove(image(u, q.l("fid")));
		return "";
	}

	Object gallerySort(Req q) {
		User u = user(q.l("ownerid"));
		List<String> order = Arrays.asList(q.s("gidstring").split(","));
		u.gallery.sort(Comparator.comparingInt(i -> order.contains("" + i.id) ? order.indexOf("" + i.id) : order.size()));
		return "";
	}

	Object imageView(Req q) {
		long owner = user(q.l("ownerid")).id, id = q.l("imageID");
		users.values().stream().flatMap(u -> u.gallery.stream()).filter(i -> i.id == id).findFirst().orElseThrow(() -> new Fail(404, "照片不存在"));
		if (find("unlock", owner, id) == null) add("unlock", owner, id);
		return "";
	}

	Object setHead(Req q) {
		User u = user(q.l("id"));
		u.face = image(u, q.l("imgFile")).image;
		return u.face;
	}

	Object signVoice(Req q) throws IOException {
		User u = user(q.l("id"));
		u.signvoice = needFile(q);
		u.signvoicelength = q.i("length");
		return u.signvoice;
	}

	Object upload(Req q) throws IOException {
		user(q.l("id"));
		return needFile(q);
	}

	Object throwBottle(Req q) throws IOException {
		Rel r = add("bottle", user(q.l("id")).id, 0);
		r.s = needFile(q);
		r.n = q.i("length");
		ImServer im = ImServer.at(imPort);
		if (im != null) { // it drifts to someone online, who then has it; outside this lock, which the IM server's log-in check takes
			new Thread(() -> {
				String to = im.drift(String.valueOf(r.a), r.s, r.n);
				if (to != null) {
					synchronized (this) {
						r.b = Long.parseLong(to);
					}
				}
			}, "ApiServer-drift").start();
		}
		return r.s;
	}

	/** a bottle someone else threw that nobody picked up yet; id is its sender */
	Object pickBottle(Req q) {
		long me = user(q.l("userIdStr")).id;
		List<Rel> left = rel("bottle").stream().filter(r -> r.b == 0 && r.a != me).collect(Collectors.toList());
		if (left.isEmpty()) throw new Fail(404, "暂时没有漂流瓶");
		Rel r = left.get(random.nextInt(left.size()));
		r.b = me;
		User from = users.get(r.a);
		return Map.of("id", from.id, "nickname", from.nickname, "thumb", from.face, "voice", r.s, "length", r.n, "addtime", r.time);
	}

	Object imagination(Req q) {
		User u = user(q.l("userId"));
		user(q.l("ownerid"));
		u.imaginations = u.imaginations.isEmpty() ? q.text("descStr") : u.imaginations + "," + q.text("descStr");
		return "";
	}

	String needFile(Req q) throws IOException {
		String url = q.save("file");
		if (url.isEmpty()) throw new Fail(400, "没有文件");
		return url;
	}

	// ---------- the user JSON (one superset of the client's user beans) ----------

	Map<String, Object> own(User u) {
		Map<String, Object> m = userJson(u, u.id);
		m.put("state", 1);
		return m;
	}

	Map<String, Object> userJson(User u, long viewer) {
		Map<String, Object> m = new LinkedHashMap<>();
		long charm = gifts(r -> r.b == u.id), rich = gifts(r -> r.a == u.id);
		m.put("id", u.id);
		m.put("nickname", u.nickname);
		m.put("sex", u.sex);
		m.put("birthday", u.birthday);
		m.put("face", u.face);
		m.put("thumb", u.face);
		m.put("signtext", u.signtext);
		m.put("signvoice", u.signvoice);
		m.put("signvoicelength", u.signvoicelength);
		m.put("signvoicelike", rel("like0").stream().filter(r -> r.b == u.id).count());
		m.put("signvoiceislike", find("like0", viewer, u.id) != null ? 1 : 0);
		m.put("hometown", u.hometown);
		m.put("job", u.job);
		m.put("hobbies", u.hobbies);
		m.put("yuehui", u.yuehui);
		Map<String, Integer> tags = new LinkedHashMap<>(); // the call impressions left, as "tag:times,…" (the profile's call tags)
		for (String t : u.imaginations.split(",")) {
			if (!t.isEmpty()) tags.merge(t, 1, Integer::sum);
		}
		m.put("imaginations", tags.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(",")));
		m.put("auth", u.auth);
		m.put("review", u.review);
		m.put("vip", u.vip);
		m.put("callprice", u.callprice);
		m.put("dndst", u.dndst);
		m.put("charm", charm);
		m.put("rich", rich);
		m.put("charmlevel", charm / 100);
		m.put("richlevel", rich / 100);
		m.put("concern", rel("follow").stream().filter(r -> r.a == u.id).count());
		m.put("concerned", rel("follow").stream().filter(r -> r.b == u.id).count());
		m.put("isconcern", find("follow", viewer, u.id) != null ? 1 : 0);
		m.put("isblock", find("block", viewer, u.id) != null ? 1 : 0);
		m.put("intimacy", intimacy(viewer, u.id, 0));
		m.put("partner", partner(u));
		m.put("addtime", u.addtime);
		m.put("changetime", u.changetime);
		m.put("activetime", u.activetime);
		m.put("lasttime", u.activetime);
		m.put("medals", medals.stream().filter(md -> (int) md.get("charm") <= charm).map(md -> md.get("id")).collect(Collectors.toList()));
		Map<Integer, Integer> received = new LinkedHashMap<>();
		rel("gift").stream().filter(r -> r.b == u.id).forEach(r -> received.merge(r.x, r.n, Integer::sum));
		m.put("gifts", received.entrySet().stream().map(e -> Map.of("id", e.getKey(), "count", e.getValue())).collect(Collectors.toList()));
		m.put("gallery", u.gallery.stream().map(this::imageJson).collect(Collectors.toList()));
		m.put("galleryunlock", u.gallery.stream().filter(i -> i.lock == 0 || viewer == u.id || find("unlock", viewer, i.id) != null)
				.map(i -> i.id).collect(Collectors.toList()));
		m.put("gallerylike", u.gallery.stream().filter(i -> find("like1", viewer, i.id) != null).map(i -> i.id).collect(Collectors.toList()));
		if (viewer == u.id) {
			m.put("mobile", u.mobile);
			m.put("goldcoin", u.goldcoin);
		}
		return m;
	}

	Map<String, Object> imageJson(Image i) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", i.id);
		m.put("userid", i.userid);
		m.put("image", i.image);
		m.put("thumb", i.image);
		m.put("addtime", i.addtime);
		m.put("like", rel("like1").stream().filter(r -> r.b == i.id).count());
		m.put("lock", i.lock);
		m.put("status", 1);
		return m;
	}

	/** "UID#|#intimacy#|#nickname#|#thumb#|#age" of the user closest by gifts, or "" */
	String partner(User u) {
		double[] p = partnerIntimacy(u.id, 0);
		User o = users.get((long) p[0]);
		if (o == null) return "";
		int age = o.birthday.length() >= 4 ? Integer.parseInt(now().substring(0, 4)) - Integer.parseInt(o.birthday.substring(0, 4)) : 0;
		return o.id + "#|#" + p[1] + "#|#" + o.nickname + "#|#" + o.face + "#|#" + age;
	}

	/** {partner id, intimacy} of the closest gift partner since the time, or {0, 0} */
	double[] partnerIntimacy(long id, long since) {
		double[] best = {0, 0};
		for (User o : users.values()) {
			double v = intimacy(id, o.id, since);
			if (o.id != id && v > best[1]) best = new double[] {o.id, v};
		}
		return best;
	}

	double intimacy(long a, long b, long since) {
		return gifts(r -> r.at >= since && (r.a == a && r.b == b || r.a == b && r.b == a)) / 10.0;
	}

	long gifts(Predicate<Rel> which) {
		return rel("gift").stream().filter(which).mapToLong(r -> r.v).sum();
	}

	// ---------- helpers ----------

	User user(long id) {
		User u = users.get(id);
		if (u == null) throw new Fail(404, "用户不存在");
		return u;
	}

	User byMobile(String mobile) {
		return mobile.isEmpty() ? null : users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
	}

	User byOpenId(String openId, int type) {
		return users.values().stream().filter(u -> !openId.isEmpty() && u.openId.equals(openId) && u.thirdType == type).findFirst().orElse(null);
	}

	Image image(User u, long id) {
		return u.gallery.stream().filter(i -> i.id == id).findFirst().orElseThrow(() -> new Fail(404, "照片不存在"));
	}

	boolean blocked(long a, long b) {
		return find("block", a, b) != null || find("block", b, a) != null;
	}

	void touch(User u) {
		u.active = ++seq;
		u.activetime = now();
	}

	/** keeps the newest version seen, part by part as numbers: 1.10 is newer than 1.9 */
	void seenVersion(String v) {
		String[] a = v.isEmpty() ? new String[0] : v.split("\\."), b = latestVersion.isEmpty() ? new String[0] : latestVersion.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length ? Long.parseLong(a[i]) : 0, y = i < b.length ? Long.parseLong(b[i]) : 0;
			if (x != y) {
				if (x > y) latestVersion = v;
				return;
			}
		}
	}

	List<Rel> rel(String kind) {
		return rels.computeIfAbsent(kind, k -> new ArrayList<>());
	}

	Rel find(String kind, long a, long b) {
		return rel(kind).stream().filter(r -> r.a == a && r.b == b).findFirst().orElse(null);
	}

	Rel add(String kind, long a, long b) {
		Rel r = new Rel();
		r.seq = ++seq;
		r.a = a;
		r.b = b;
		rel(kind).add(r);
		return r;
	}

	/** newest first by key; sortKey > 0 continues after the item with that key; pageNumber items (20 if none) */
	static <T> List<T> page(List<T> items, ToLongFunction<T> key, long sortKey, int pageNumber) {
		return items.stream().filter(t -> sortKey <= 0 || key.applyAsLong(t) < sortKey).sorted(Comparator.comparingLong(key).reversed())
				.limit(pageNumber > 0 ? pageNumber : 20).collect(Collectors.toList());
	}

	static Map<String, Object> with(Map<String, Object> m, String key, Object value) {
		m.put(key, value);
		return m;
	}

	Map<String, Object> dict(int id, String name, String image) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", id);
		m.put("name", name);
		m.put("image", image);
		m.put("addtime", now());
		m.put("sortkey", id);
		return m;
	}

	String png(String name, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64 * 64; i++) {
			img.setRGB(i % 64, i / 64, rgb);
		}
		File f = new File(dir, name);
		ImageIO.write(img, "png", f);
		return base + "files/" + name;
	}

	String store(String name, byte[] data) throws IOException {
		Files.write(new File(dir, name).toPath(), data);
		return base + "files/" + name;
	}

	String sign(Req q, String[] fields) {
		StringBuilder b = new StringBuilder(q.s("timestamp") + "|" + q.s("nonce") + "|");
		for (String f : fields) {
			b.append(q.s(f)).append('|');
		}
		return md5(b.append(SIGN_KEY).toString());
	}

	static String md5(String s) {
		return md5(s.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
				hex.append(String.format("%02x", x));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static void form(String text, Req q) {
		if (text == null || text.isEmpty()) return;
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	static void multipart(byte[] body, String boundary, Req q) {
		byte[] sep = ("--" + boundary.replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, sep, 0);
		while (pos >= 0 && pos + sep.length + 2 <= body.length && body[pos + sep.length] != '-') {
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			int next = head < 0 ? -1 : indexOf(body, sep, head);
			if (next < 0) break;
			String headers = new String(body, pos, head - pos, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, head + 4, next - 2);
			String name = attr(headers, "name"), file = attr(headers, "filename");
			if (file == null) q.p.put(name, new String(content, StandardCharsets.UTF_8));
			else q.files.put(name, new Object[] {file, content});
			pos = next;
		}
	}

	static String attr(String headers, String key) {
		Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++) {
				if (data[i + j] != what[j]) continue outer;
			}
			return i;
		}
		return -1;
	}
}

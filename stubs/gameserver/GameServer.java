/*
 * Stand-in for the game platform server that the game SDK (com.zaltatro.game.sdk) talks to: the
 * command endpoint (index.php?r=main, one {cmd, code, message, prompt, data} answer per command,
 * in request order), the avatar upload host, the red-point tips, the stats host and the game
 * centre's report host. A JDK HttpServer on 127.0.0.1: the SDK reaches it through the JVM proxy
 * setting (http.proxyHost=127.0.0.1, http.proxyPort=port()), so requests arrive with the absolute
 * URLs the code names and are routed by host and path. Accounts, orders, gifts and messages live
 * in memory and every answer is worked out from the request; orders stay unpaid until a test
 * calls payOrder. The sign and the secrets are checked with the SDK's own encodings.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zaltatro.game.sdk.utils.CodecUtils;
import com.zaltatro.game.sdk.utils.CryptoUtil;
import com.zaltatro.game.sdk.utils.StringCryptoUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer implements HttpHandler {

	public static class Account {
		public String name, nick, pwd, openId, kgUserId, kgToken, verifyToken;
		public String mobile = "", email = "", loginEmail = "", trueName = "", idCard = "", answer, payPwd, pic = "";
		public int questionId, kubi, payErrors;
		public boolean pwdSet;
		public final List<JSONObject> mails = new ArrayList<JSONObject>();
		public final Map<Long, String> gifts = new LinkedHashMap<Long, String>();
		public final List<JSONObject> records = new ArrayList<JSONObject>();
		public byte[] photo;
	}

	public static class Order {
		public String id, outId, user;
		public int money, chargeType, direct;
		public boolean paid;
	}

	public static class Gift {
		public long id;
		public String name, content;
		public int total;
		public final List<String> codes = new ArrayList<String>();
	}

	/** One request as it arrived: its query and form parameters, and the commands it carried. */
	public static class Received {
		public final String method, host;
		public final Map<String, String> params;
		public final JSONArray cmds;

		Received(String method, String host, Map<String, String> params, JSONArray cmds) {
			this.method = method;
			this.host = host;
			this.params = params;
			this.cmds = cmds;
		}
	}

	private static final List<String> HOSTS = Arrays.asList("sdk2.games-sdk.example", "sdk2.sy.example", "gad.example",
			"stats.example", "portal.example");
	private static final String KEY = "YOUR_KEY";

	public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	public final List<Gift> gifts = new ArrayList<Gift>();
	public final List<JSONObject> faqs = new ArrayList<JSONObject>();
	public final List<JSONObject> pushes = new ArrayList<JSONObject>();
	public final Map<String, JSONObject> ads = new HashMap<String, JSONObject>();
	public final Map<String, Integer> latest = new HashMap<String, Integer>();
	public int coinRatio = 100;
	public String coinName = "元宝";
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, String> mailCodes = new HashMap<String, String>();
	private final Map<String, String> flows = new HashMap<String, String>();
	private final Map<String, JSONObject> ranks = new LinkedHashMap<String, JSONObject>();
	private final Random random = new Random();
	private final String appKey;
	private HttpServer http;
	private HttpHandler other;
	private int mailSeq;

	/** appKey: the key of the app the requests are signed for. */
	public GameServer(String appKey) {
		this.appKey = appKey;
		addGift("新手礼包", "金币x1000，体力药水x5", 5);
		addGift("每日礼包", "钻石x20", 3);
		faqs.add(o("id", 1, "title", "忘记密码怎么办？", "content", "在登录页点击“忘记密码”，可用绑定的手机、安全邮箱或密保问题找回。", "inserttime", 1500000000));
		faqs.add(o("id", 2, "title", "充值未到账怎么办？", "content", "请在充值记录中查看订单状态，未到账请联系客服。", "inserttime", 1500000100));
		JSONObject ad = o("adid", 1, "adname", "新服开启", "imgurl", "http://portal.example/ad/1.png", "adurl",
				"http://portal.example/m/", "timespan", 5, "extend1", "");
		ads.put("0", o("ad1", new JSONArray().put(ad), "ad2", new JSONArray()));
	}

	public GameServer start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this);
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Requests for hosts this server does not stand for go to other (another stand-in on the same proxy port). */
	public void pass(HttpHandler other) {
		this.other = other;
	}

	public Account account(String name) {
		Account a = accounts.get(name);
		for (Account b : accounts.values()) {
			if (a == null && name != null && name.length() > 0 && name.equals(b.mobile)) {
				a = b;
			}
		}
		return a;
	}

	/** An account as if registered by name with this password. */
	public synchronized Account addAccount(String name, String password) {
		Account a = create(name, password);
		a.pwdSet = true;
		return a;
	}

	public synchronized Gift addGift(String name, String content, int total) {
		Gift g = new Gift();
		g.id = gifts.size() + 1;
		g.name = name;
		g.content = content;
		g.total = total;
		gifts.add(g);
		return g;
	}

	/** Sends the account an unread message. */
	public synchronized JSONObject message(String name, String title, String content) {
		JSONObject m = o("messageid", ++mailSeq, "classid", 1, "title", title, "content", content, "isread", 0,
				"inserttime", now("yyyy-MM-dd HH:mm"));
		account(name).mails.add(0, m);
		return m;
	}

	/** The last SMS code sent to this mobile, as the player would read it. */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** The last code mailed to this address. */
	public synchronized String mailCode(String email) {
		return mailCodes.get(email);
	}

	/** Pays an order (by the server's or the game's order id); a coin top-up credits the balance. */
	public synchronized boolean payOrder(String orderId) {
		Order o = order(orderId);
		if (o == null || o.paid) {
			return false;
		}
		o.paid = true;
		Account a = accounts.get(o.user);
		if (o.direct == 0) {
			a.kubi += o.money * coinRatio / 100;
		}
		record(a, chargeName(o.chargeType), o.money, o.direct == 1 ? "游戏充值" : "游币充值");
		return true;
	}

	@Override
	public synchronized void handle(HttpExchange x) throws IOException {
		URI u = x.getRequestURI();
		String host = u.getHost() != null ? u.getHost() : String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
		if (!HOSTS.contains(host) && other != null) {
			other.handle(x);
			return;
		}
		byte[] body = x.getRequestBody().readAllBytes();
		String type = x.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> q = form(u.getRawQuery());
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			q.putAll(form(new String(body, StandardCharsets.UTF_8)));
		}
		String path = u.getPath();
		JSONArray cmds = null;
		Object answer = null;
		try {
			if (host.startsWith("sdk2.") && "/index.php".equals(path) && "main".equals(q.get("r"))) {
				cmds = new JSONArray(q.get("jsonparam"));
				boolean signed = false;
				try {
					signed = CodecUtils.getSign(Integer.parseInt(q.get("merchantid")), Long.parseLong(q.get("appid")), appKey)
							.equals(q.get("sign"));
				} catch (RuntimeException e) {
				}
				JSONArray replies = new JSONArray();
				for (int i = 0; i < cmds.length(); i++) {
					JSONObject p = cmds.getJSONObject(i);
					String cmd = p.optString("cmd");
					JSONObject r = signed ? run(cmd, p, q, part(body, type, "photo")) : fail(0, "签名错误");
					replies.put(r.put("cmd", cmd));
				}
				answer = replies;
			} else if ("sdk2.sy.example".equals(host) && path.startsWith("/photo/")) {
				for (Account a : accounts.values()) {
					if (path.equals("/photo/" + a.openId + ".jpg")) {
						answer = a.photo;
					}
				}
			} else if ("gad.example".equals(host) && "/sdk/tips.html".equals(path)) {
				Account a = null;
				for (Account b : accounts.values()) {
					a = b.kgUserId.equals(q.get("uid")) ? b : a;
				}
				answer = o("uid", q.get("uid"), "mail", a == null ? 0 : unread(a), "gift", a == null ? 0 : canGet(a));
			} else if (("stats.example".equals(host) || "portal.example".equals(host)) && "/index.php".equals(path)) {
				answer = o("code", 1, "r", q.get("r"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		received.add(new Received(x.getRequestMethod(), host, q, cmds));
		byte[] out = answer instanceof byte[] ? (byte[]) answer : answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
		if (out != null) {
			x.getResponseBody().write(out);
		}
		x.close();
	}

	private JSONObject run(String cmd, JSONObject p, Map<String, String> q, byte[] photo) throws Exception {
		if ("User/UpdateBindMobile".equals(cmd)) {
			p.put("username", URLDecoder.decode(p.optString("username"), "UTF-8"));
		}
		Account a = account(p.has("username") ? p.optString("username") : q.get("username"));
		String mobile = p.optString("mobile");
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		switch (cmd) {
		case "User/AutoRegist":
			int n = 10001 + accounts.size();
			while (account("g" + n) != null) {
				n++;
			}
			Account g = create("g" + n, digits(6));
			return ok(user(g).put("password", base64(g.pwd.getBytes(StandardCharsets.UTF_8))));
		case "User/RegByName": {
			String name = p.optString("username").trim();
			if (name.length() == 0) {
				return fail(0, "请输入账号");
			}
			if (account(name) != null) {
				JSONArray names = new JSONArray();
				for (int i = 1; names.length() < 3; i++) {
					if (account(name + i) == null) {
						names.put(name + i);
					}
				}
				return fail(19, "该账号已被注册").put("data", o("recommendusernames", names));
			}
			Account b = create(name, secret(p, "password"));
			b.pwdSet = true;
			return ok(user(b));
		}
		case "User/RegByMobile": {
			if (account(mobile) != null) {
				return fail(0, "该手机号已注册");
			}
			if (!code(smsCodes, mobile, p.optString("checkcode"))) {
				return fail(0, "验证码错误");
			}
			Account b = create(mobile, digits(6));
			b.mobile = mobile;
			return ok(user(b).put("password", base64(b.pwd.getBytes(StandardCharsets.UTF_8))));
		}
		case "Sms/SendMobileCode": {
			if (!mobile.matches("1\\d{10}")) {
				return fail(0, "手机号码格式不正确");
			}
			Account owner = account(mobile);
			int smstype = p.optInt("smstype");
			if (smstype == 3 && owner == null) {
				return fail(0, "该手机号未绑定账号");
			} else if (smstype == 2 && owner != null && owner != a) {
				return fail(0, "该手机号已被其他账号绑定");
			} else if (smstype != 2 && smstype != 3 && owner != null) {
				return fail(0, "该手机号已注册");
			}
			smsCodes.put(mobile, digits(6));
			return ok(o("unixtime", time, "verifytoken", flow("m:" + mobile)));
		}
		case "User/ResetPwd": {
			Account b = account(mobile);
			if (b == null || !("m:" + mobile).equals(flows.get(p.optString("flowtoken")))) {
				return fail(0, "请重新获取验证码");
			}
			if (!code(smsCodes, mobile, p.optString("checkcode"))) {
				return fail(0, "验证码错误");
			}
			setPwd(b, secret(p, "password"));
			return ok(o("kopenid", b.openId, "kgtoken", b.kgToken));
		}
		case "Ad/SingleAdList":
			return ok(ads.containsKey(p.optString("type")) ? ads.get(p.optString("type")) : new JSONObject());
		case "Currency/PayExchange": {
			JSONArray one = new JSONArray().put(o("min", 0, "max", -1, "percent", 1.0));
			JSONObject d = o("charge_28", one, "charge_29", one, "charge_34", one, "charge_43", one, "charge_48", one,
					"charge_0", one, "charge_999", one, "charge_44", new JSONArray().put(o("min", 0, "max", -1, "percent", 0.8)),
					"coinratio", coinRatio, "describe", "1元=" + coinRatio + "游币");
			d.put("charge_discount", o("discount_title", "游币", "discount_sub_title", "1元=" + coinRatio + "游币", "discount_detail",
					"单笔满100元赠送5%", "lefttime", 3600, "discount_rule",
					o("type", 2, "arraylist", new JSONArray().put(o("min", 100, "max", -1, "percent", 0.05)))));
			return ok(d);
		}
		case "Currency/GameExchange":
			return ok(o("exchangeratio", new JSONArray().put(o("min", 0, "max", -1, "percent", 10)), "coinname", coinName));
		case "Message/PushMessageList": {
			int from = Math.max(0, p.optInt("mesversionid"));
			JSONArray list = new JSONArray();
			for (int i = from; i < pushes.size(); i++) {
				list.put(pushes.get(i));
			}
			return ok(o("mesversionid", String.valueOf(pushes.size()), "list", list.length() == 0 ? JSONObject.NULL : list));
		}
		case "Common/QaList": {
			JSONArray list = new JSONArray();
			for (JSONObject f : faqs) {
				list.put(o("id", f.get("id"), "title", f.get("title"), "inserttime", f.get("inserttime")));
			}
			return ok(list);
		}
		case "Common/QaDetail":
			for (JSONObject f : faqs) {
				if (f.getInt("id") == p.optInt("id")) {
					return ok(f);
				}
			}
			return fail(0, "问题不存在");
		case "Game/ForceUpdate": {
			String pkg = p.optString("packagename");
			int current = parseInt(q.get("appversioncode"));
			int version = latest.containsKey(pkg) ? latest.get(pkg) : current;
			String url = "http://portal.example/apk/" + pkg + "_" + version + ".apk";
			return ok(o("versioncode", version, "isupdate", version > current, "packageaddress", url, "updatecontent",
					version > current ? "发现新版本 " + version : "已是最新版本", "bannertitle", "版本更新", "bannerurl", "", "appname", pkg,
					"packagename", pkg, "filesize", 0L, "linkurl", url));
		}
		case "Game/ForumLink":
			return ok(o("bbsurlonmobile", "http://portal.example/bbs/?gameid=" + q.get("gameid")));
		case "Lbs/Index": {
			String key = p.optString("username") + "/" + p.optString("role");
			ranks.put(key, o("username", p.optString("username"), "role", p.optString("role"), "score", p.optInt("score"), "city",
					p.optString("city")));
			List<JSONObject> list = new ArrayList<JSONObject>(ranks.values());
			Collections.sort(list, (l, r) -> r.optInt("score") - l.optInt("score"));
			return ok(o("list", new JSONArray(list), "rank", list.indexOf(ranks.get(key)) + 1));
		}
		}
		if (a == null) {
			return fail(0, "账号不存在");
		}
		if (p.has("kgtoken") && !a.kgToken.equals(p.optString("kgtoken"))) {
			return fail(0, "登录已失效，请重新登录");
		}
		switch (cmd) {
		case "User/Login":
			if (!a.pwd.equals(secret(p, "password"))) {
				return fail(0, "密码错误");
			}
			return ok(user(a).put("tempaccount", 0).put("bindedphone", a.mobile).put("pic", a.pic).put("truename", a.trueName)
					.put("security_email", a.email).put("login_email", a.loginEmail).put("issetpwd", a.pwdSet ? 1 : 0));
		case "User/ModifyPwd":
			if (!a.pwd.equals(secret(p, "password"))) {
				return fail(0, "原密码错误");
			}
			setPwd(a, secret(p, "newpassword"));
			return ok(o("kgtoken", a.kgToken));
		case "User/FirstSetPwd":
			if (a.pwdSet) {
				return fail(0, "已设置过密码");
			}
			setPwd(a, secret(p, "newpassword"));
			return ok(o("unreadmails", unread(a)));
		case "User/UpdatePhoto":
			if (photo == null || photo.length == 0) {
				return fail(0, "请选择头像");
			}
			a.photo = photo;
			a.pic = "http://sdk2.sy.example/photo/" + a.openId + ".jpg";
			return ok(o("pic", a.pic));
		case "UserSecurity/GetSecretInfo":
			return ok(security(a));
		case "UserSecurity/GetResetPwdType":
			return ok(o("security_email", hide(a.email), "login_mobile", hide(a.mobile), "question_id",
					a.answer == null ? "" : hide("" + a.questionId)));
		case "UserSecurity/CheckSecurityQuestion":
			if (a.answer == null || a.questionId != p.optInt("questionid") || !a.answer.equals(secret(p, "answer"))) {
				return fail(0, "密保答案错误");
			}
			return ok(o("flowtoken", flow("u:" + a.name), "unixtime", time));
		case "UserSecurity/ResetPwdByq":
			if (!("u:" + a.name).equals(flows.get(p.optString("flowtoken")))) {
				return fail(0, "请重新验证密保问题");
			}
			setPwd(a, secret(p, "password"));
			return ok(o("kopenid", a.openId, "kgtoken", a.kgToken));
		case "UserSecurity/SetQuestion":
			if (!a.pwd.equals(secret(p, "password"))) {
				return fail(0, "密码错误");
			}
			a.questionId = p.optInt("questionid");
			a.answer = secret(p, "answer");
			return ok(security(a));
		case "UserSecurity/SendMailCode":
			if (a.email.length() == 0 || !a.email.equals(p.optString("email"))) {
				return fail(0, "邮箱与账号绑定的安全邮箱不一致");
			}
			mailCodes.put(a.email, digits(6));
			return ok(new JSONObject());
		case "UserSecurity/SendScrtEmailCode": {
			String email = p.optString("email");
			if (p.optInt("code_type") == 2 ? !email.equals(a.email) : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return fail(0, "邮箱不正确");
			}
			mailCodes.put(email, digits(6));
			return ok(new JSONObject());
		}
		case "UserSecurity/SetSecurityEmail":
		case "UserSecurity/UpSecurityEmail":
			if (p.has("password") && !a.pwd.equals(secret(p, "password"))) {
				return fail(0, "密码错误");
			}
			// a change is confirmed with the code sent to the address in use, a first binding with the new one's
			if (!code(mailCodes, p.has("password") ? p.optString("email") : a.email, p.optString("checkcode"))) {
				return fail(0, "验证码错误");
			}
			a.email = p.optString("email");
			return ok(security(a));
		case "UserSecurity/UpdateIdCard":
			if (!a.pwd.equals(secret(p, "password"))) {
				return fail(0, "密码错误");
			}
			a.idCard = secret(p, "id_card");
			a.trueName = p.optString("truename");
			return ok(new JSONObject());
		case "UserSecurity/SetPayPwd":
			if (!a.pwd.equals(secret(p, "password"))) {
				return fail(0, "登录密码错误");
			}
			a.payPwd = secret(p, "paypwd");
			a.payErrors = 0;
			return ok(security(a));
		case "UserSecurity/UpdatePayPwd":
			if (a.payPwd == null || !a.payPwd.equals(secret(p, "paypwd"))) {
				return fail(0, "原支付密码错误");
			}
			a.payPwd = secret(p, "newpaypwd");
			return ok(new JSONObject());
		case "UserSecurity/ResetPayPwd":
			if (!code(smsCodes, a.mobile, p.optString("checkcode"))) {
				return fail(0, "验证码错误");
			}
			a.payPwd = secret(p, "newpaypwd");
			a.payErrors = 0;
			return ok(new JSONObject());
		case "Sms/SendPaypwdCode":
			if (a.mobile.length() == 0 || !a.mobile.equals(mobile)) {
				return fail(0, "请输入账号绑定的手机号");
			}
			smsCodes.put(mobile, digits(6));
			return ok(new JSONObject());
		case "Currency/IsSetPayPwd":
			return ok(o("is_setpaypwd", a.payPwd != null ? 1 : 0, "is_freeze", a.payErrors >= 5 ? 1 : 0));
		case "User/CheckBindedMobile":
			if (!mobile.equals(a.mobile) || !code(smsCodes, mobile, p.optString("checkcode"))) {
				return fail(0, "验证码错误");
			}
			return ok(o("unixtime", time, "flowtoken", flow("u:" + a.name)));
		case "User/BindMobile":
		case "User/UpdateBindMobile": {
			Account owner = account(mobile);
			if (owner != null && owner != a) {
				return fail(0, "该手机号已被其他账号绑定");
			}
			if (p.has("password") ? !a.pwd.equals(secret(p, "password")) : !("u:" + a.name).equals(flows.get(p.optString("flowtoken")))) {
				return fail(0, p.has("password") ? "密码错误" : "请先验证原手机");
			}
			if (!code(smsCodes, mobile, p.optString("checkcode"))) {
				return fail(0, "验证码错误");
			}
			a.mobile = mobile;
			return ok(o("safety_score", security(a).get("safety_score"), "nickname", a.nick));
		}
		case "Currency/Querykb":
			return ok(o("kbleft", a.kubi));
		case "Currency/Recharge": {
			int type = p.optInt("chargetype");
			int money = p.optInt("money");
			String card = type == 28 ? "phonecard" : "card";
			if (!Arrays.asList(28, 29, 43, 44, 48).contains(type)) {
				return fail(0, "不支持的充值方式");
			}
			if (money <= 0) {
				return fail(0, "充值金额不正确");
			}
			if ((type == 28 || type == 43) && (p.optString(card + "id").length() == 0 || p.optString(card + "pwd").length() == 0)) {
				return fail(0, "请输入卡号和密码");
			}
			Order o = new Order();
			o.id = String.valueOf(100001 + orders.size());
			o.outId = p.optString("outorderid");
			o.user = a.name;
			o.money = money;
			o.chargeType = type;
			o.direct = p.optInt("directcharge");
			orders.put(o.id, o);
			String yuan = String.format(Locale.US, "%.2f", money / 100.0);
			String subject = o.direct == 1 ? "游戏充值" : "游币充值";
			JSONObject d = o("code", "0", "msg", "下单成功", "orderid", o.id);
			if (type == 29) {
				d.put("msg", "out_trade_no=\"" + o.id + "\"&subject=\"" + subject + "\"&total_fee=\"" + yuan + "\"");
			} else if (type == 44) {
				d.put("url", "http://sdk2.games-sdk.example/smspay").put("param", "orderid=" + o.id + "&money=" + money).put("desc", subject);
			} else if (type == 48) {
				d.put("param", o("OrderId", o.id, "Amount", yuan, "Subject", subject).toString());
			}
			return ok(d);
		}
		case "Currency/RechargeStatus": {
			Order o = order(p.optString("orderid"));
			if (o == null || !o.user.equals(a.name)) {
				return fail(0, "订单不存在");
			}
			return ok(o("code", o.paid ? "1" : "0", "prompt", o.paid ? "支付成功" : "订单未支付"));
		}
		case "Currency/KbToCoin": {
			if (a.payPwd != null && a.payErrors >= 5) {
				return fail(0, "支付密码已锁定");
			}
			if (a.payPwd != null && secret(p, "paypwd").length() > 0 && !a.payPwd.equals(secret(p, "paypwd"))) {
				a.payErrors++;
				return fail(0, "支付密码错误");
			}
			a.payErrors = 0;
			int n = p.optInt("kubinum");
			if (n <= 0 || n > a.kubi) {
				return fail(0, "游币余额不足");
			}
			a.kubi -= n;
			record(a, "游币", n * 100 / coinRatio, "游戏充值");
			return ok(o("code", "1", "message", "支付成功", "kbleft", String.valueOf(a.kubi)));
		}
		case "Currency/ConsumeRecords":
			return ok(new JSONArray(a.records));
		case "Gift/CheckGameGift":
			return ok(o("hasgift", a.gifts.size(), "cangetgift", canGet(a)));
		case "Gift/GiftsList":
		case "Gift/UserGiftsList": {
			JSONArray list = new JSONArray();
			for (Gift g : gifts) {
				String code = a.gifts.get(g.id);
				if (cmd.equals("Gift/GiftsList") || code != null) {
					list.put(o("id", g.id, "giftname", g.name, "giftcontent", g.content, "totalnumber", g.total, "leftnumber",
							g.total - g.codes.size(), "extstatus", code == null ? 0 : 1, "img85x85", "http://portal.example/gift/" + g.id
									+ ".png", "existscardnumber", code == null ? JSONObject.NULL : code));
				}
			}
			return ok(page(list, p));
		}
		case "Gift/GiftsReceive":
		case "Gift/TaoHao": {
			Gift g = null;
			for (Gift h : gifts) {
				g = h.id == p.optLong("giftid") ? h : g;
			}
			if (g == null) {
				return fail(0, "礼包不存在");
			}
			if (cmd.equals("Gift/TaoHao")) {
				if (g.codes.isEmpty()) {
					return fail(0, "暂时没有可淘的号");
				}
				return ok(o("gift_state", 2, "cardnum", g.codes.get(random.nextInt(g.codes.size())), "status", 1));
			}
			if (a.gifts.containsKey(g.id)) {
				return ok(o("gift_state", 1, "cardnum", a.gifts.get(g.id), "status", 2));
			}
			if (g.codes.size() >= g.total) {
				return fail(0, "礼包已领完");
			}
			String code = "G" + g.id + "-" + digits(8);
			g.codes.add(code);
			a.gifts.put(g.id, code);
			return ok(o("gift_state", 1, "cardnum", code, "status", 1));
		}
		case "Message/MessagesList": {
			JSONArray list = new JSONArray();
			for (JSONObject m : a.mails) {
				list.put(mail(m, p));
			}
			return ok(page(list, p));
		}
		case "Message/MessageInfo":
			for (JSONObject m : a.mails) {
				if (m.getInt("messageid") == p.optInt("messageid")) {
					m.put("isread", 1);
					return ok(mail(m, p));
				}
			}
			return fail(0, "消息不存在");
		case "Message/MessageAction":
			if (!"delmessage".equals(p.optString("action"))) {
				return fail(0, "不支持的操作");
			}
			List<String> ids = Arrays.asList(p.optString("messageids").split(","));
			for (JSONObject m : new ArrayList<JSONObject>(a.mails)) {
				if (ids.contains(m.getString("messageid"))) {
					a.mails.remove(m);
				}
			}
			return ok(o("unreadmails", unread(a)));
		}
		return fail(0, "未知命令 " + cmd);
	}

	private Account create(String name, String password) {
		Account a = new Account();
		a.name = a.nick = name;
		a.pwd = password;
		a.kgUserId = String.valueOf(10001 + accounts.size());
		a.openId = "o" + a.kgUserId + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		a.kgToken = Long.toHexString(random.nextLong());
		a.verifyToken = Long.toHexString(random.nextLong());
		accounts.put(name, a);
		return a;
	}

	private JSONObject user(Account a) throws Exception {
		return o("kopenid", a.openId, "username", a.name, "nickname", a.nick, "unixtime", String.valueOf(System.currentTimeMillis() / 1000),
				"verifytoken", a.verifyToken, "kgtoken", a.kgToken, "kg_userid", a.kgUserId, "kubinum", a.kubi, "unreadmails", unread(a));
	}

	private JSONObject security(Account a) throws Exception {
		int score = 40 + (a.mobile.length() > 0 ? 15 : 0) + (a.email.length() > 0 ? 15 : 0) + (a.answer != null ? 15 : 0)
				+ (a.payPwd != null ? 15 : 0);
		return o("safety_score", score, "login_email", a.loginEmail, "security_email", a.email, "question_id", a.answer == null ? 255 : a.questionId,
				"is_setidcard", a.idCard.length() > 0 ? 1 : 0, "is_setpaypwd", a.payPwd != null ? 1 : 0);
	}

	private JSONObject mail(JSONObject m, JSONObject p) throws Exception {
		boolean enc = p.optInt("encrypt") == 1;
		byte[] content = m.getString("content").getBytes(StandardCharsets.UTF_8);
		if (enc) {
			CodecUtils.encrypt(content);
		}
		return new JSONObject(m.toString()).put("is_encrypted", enc ? 1 : 0).put("content", enc ? base64(content) : m.getString("content"));
	}

	private void setPwd(Account a, String password) {
		a.pwd = password;
		a.pwdSet = true;
	}

	private void record(Account a, String payType, int fen, String option) {
		a.records.add(0, o("PayType", payType, "Money", String.format(Locale.US, "%.2f", fen / 100.0), "PayOption", option, "PayTime",
				now("yyyy-MM-dd HH:mm:ss")));
	}

	private Order order(String id) {
		Order o = orders.get(id);
		for (Order b : orders.values()) {
			o = o == null && b.outId.equals(id) ? b : o;
		}
		return o;
	}

	private int canGet(Account a) {
		int n = 0;
		for (Gift g : gifts) {
			n += !a.gifts.containsKey(g.id) && g.codes.size() < g.total ? 1 : 0;
		}
		return n;
	}

	private static int unread(Account a) {
		int n = 0;
		for (JSONObject m : a.mails) {
			n += m.optInt("isread") == 0 ? 1 : 0;
		}
		return n;
	}

	private static JSONArray page(JSONArray list, JSONObject p) {
		int size = p.optInt("pagesize", 20) > 0 ? p.optInt("pagesize", 20) : 20;
		JSONArray out = new JSONArray();
		for (int i = (Math.max(1, p.optInt("page", 1)) - 1) * size; i < list.length() && out.length() < size; i++) {
			out.put(list.opt(i));
		}
		return out;
	}

	private static String chargeName(int type) {
		switch (type) {
		case 28:
			return "手机充值卡";
		case 29:
			return "支付宝";
		case 43:
			return "游戏点卡";
		case 44:
			return "短信支付";
		default:
			return "银联支付";
		}
	}

	/** A secret the client sent as CryptoUtil.encrypt(url-encoded text), back as plain text. */
	private static String secret(JSONObject p, String key) throws Exception {
		return URLDecoder.decode(StringCryptoUtil.decrypt(p.optString(key), KEY), "UTF-8");
	}

	/** A field the client reads with StringCryptoUtil.decrypt(v, KEY); "" stays "". */
	private static String hide(String value) {
		return value.length() == 0 ? "" : CryptoUtil.encrypt(value);
	}

	private static boolean code(Map<String, String> codes, String key, String code) {
		boolean same = code.length() > 0 && code.equals(codes.get(key));
		if (same) {
			codes.remove(key);
		}
		return same;
	}

	private String flow(String key) {
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		flows.put(token, key);
		return token;
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		while (sb.length() < n) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	private static String base64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	private static String now(String format) {
		return new SimpleDateFormat(format, Locale.US).format(new Date());
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static JSONObject ok(Object data) {
		return o("code", 1, "message", "success", "prompt", "", "data", data);
	}

	private static JSONObject fail(int code, String text) {
		return o("code", code, "message", text, "prompt", text, "data", JSONObject.NULL);
	}

	private static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (Exception e) {
			}
			if (k.length() > 0) {
				map.put(k, v);
			}
		}
		return map;
	}

	/** The bytes of one part of a multipart/form-data body, null when there is none. */
	private static byte[] part(byte[] body, String type, String name) {
		if (type == null || !type.startsWith("multipart/") || !type.contains("boundary=")) {
			return null;
		}
		String boundary = "\r\n--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int at = s.indexOf("name=\"" + name + "\"");
		int start = s.indexOf("\r\n\r\n", at) + 4;
		int end = s.indexOf(boundary, start);
		return at < 0 || start < 4 || end < 0 ? null : s.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
	}
}

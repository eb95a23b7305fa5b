/*
 * Stand-in for the game platform's account service (part of PlatformServer): in-memory accounts,
 * tourists, tokens, SMS codes and captchas, serving the account and start-up paths that the SDK's
 * SdkApiClient calls. Answers {"code":0,"data":{...}} or {"code":N,"message":"..."}; N is one of
 * the codes the SDK has texts for (1201 wrong password, 1203 name taken, 1208 wrong code, ...),
 * -101 for an unknown or expired token and -105 when a captcha is asked for.
 */
package standin;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class AccountPaths {
	public static class Account {
		public int uid;
		public String username, password, tel, nickname, channel, realName;
		public boolean tourist;
	}

	public static class Token {
		public int uid;
		public long expireAt, refreshUntil;
	}

	public final Map<Integer, Account> accounts = new ConcurrentHashMap<Integer, Account>();
	/** user name, phone number or channel identity → uid */
	public final Map<String, Integer> names = new ConcurrentHashMap<String, Integer>();
	public final Map<String, Token> tokens = new ConcurrentHashMap<String, Token>();
	/** phone number → the SMS code last sent to it */
	public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
	/** token → the code sent for its verification step */
	public final Map<String, String> verifyCodes = new ConcurrentHashMap<String, String>();
	/** device (android_id) → the captcha text last shown to it */
	public final Map<String, String> captchas = new ConcurrentHashMap<String, String>();
	/** devices that must pass a captcha next (set after a failed attempt, or by a test) */
	public final Set<String> captchaDevices = ConcurrentHashMap.newKeySet();
	/** accounts whose next login must pass the verification step */
	public final Set<Integer> verifyUids = ConcurrentHashMap.newKeySet();
	public final List<Map<String, String>> submitted = new ArrayList<Map<String, String>>();
	/** login screen switches sent by /sdk/config */
	public int quickLogin = 1, register = 1, authSubmit = 0;

	private static final long TOKEN_SECONDS = 7200, REFRESH_SECONDS = 30 * 86400;
	private final AtomicInteger nextUid = new AtomicInteger(10001);
	private final SecureRandom random = new SecureRandom();

	/** An answer other than success. */
	static class Refusal extends Exception {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	interface Handler {
		JSONObject handle(Map<String, String> p) throws Exception;
	}

	void register(PlatformServer server) {
		route(server, "/sdk/config", p -> new JSONObject().put("quick_login", quickLogin).put("register", register)
				.put("auth_submit", authSubmit).put("reset_pw_state", "0").put("reset_pw_url", ""));
		route(server, "/sdk/session", p -> new JSONObject());
		route(server, "/sdk/device", p -> new JSONObject());
		route(server, "/account/captcha", p -> {
			String text = digits(4);
			captchas.put(device(p), text);
			return new JSONObject().put("image", Base64.getEncoder().encodeToString(image(text)));
		});
		route(server, "/account/login", p -> {
			Integer uid = names.get(p.getOrDefault("username", ""));
			Account account = uid == null ? null : accounts.get(uid);
			if (account == null || account.tourist || !account.password.equals(p.get("pwd"))) {
				throw new Refusal(1201, "wrong user name or password");
			}
			return issue(account);
		});
		route(server, "/account/login_token", p -> issue(accounts.get(token(p.get("access_token"), false).uid),
				p.get("access_token")));
		route(server, "/account/refresh", p -> {
			Token old = token(p.get("access_token"), true);
			tokens.remove(p.get("access_token"));
			return issue(accounts.get(old.uid));
		});
		route(server, "/account/verify", p -> {
			String token = p.get("access_token");
			Token record = token(token, false);
			String code = verifyCodes.get(token);
			if (code != null && !code.equals(p.get("code"))) {
				throw new Refusal(1208, "wrong code");
			}
			verifyCodes.remove(token);
			verifyUids.remove(record.uid);
			return auth(accounts.get(record.uid), token, record);
		});
		route(server, "/account/verify_auth", p -> {
			Token record = token(p.get("access_token"), false);
			if (!String.valueOf(record.uid).equals(p.get("uid"))) {
				throw new Refusal(-101, "token does not belong to this user");
			}
			return auth(accounts.get(record.uid), p.get("access_token"), record);
		});
		route(server, "/account/tourist", p -> {
			captcha(p);
			Account tourist = create(null, null, null);
			tourist.tourist = true;
			tourist.nickname = "遊客" + tourist.uid;
			return issue(tourist);
		});
		route(server, "/account/register", p -> {
			String name = p.getOrDefault("username", "");
			captcha(p);
			try {
				if (!name.matches("[A-Za-z][A-Za-z0-9_]{3,19}")) {
					throw new Refusal(1204, "bad user name");
				}
				if (names.containsKey(name)) {
					throw new Refusal(1203, "name taken");
				}
				password(p.get("password"));
			} catch (Refusal e) {
				captchaDevices.add(device(p));
				throw e;
			}
			return new JSONObject().put("uid", String.valueOf(create(name, name, p.get("password")).uid));
		});
		route(server, "/account/send_code", p -> {
			String tel = p.getOrDefault("tel", "");
			captcha(p);
			try {
				phone(tel, !"1".equals(p.get("reset_pwd")));
				if ("1".equals(p.get("reset_pwd")) && !names.containsKey(tel)) {
					throw new Refusal(1202, "no such account");
				}
			} catch (Refusal e) {
				captchaDevices.add(device(p));
				throw e;
			}
			// The code is only stored in smsCodes and never sent by SMS, unlike a real account
			// service, so whoever registers must read it from that map.
			smsCodes.put(tel, digits(6));
			return new JSONObject();
		});
		route(server, "/account/register_phone", p -> {
			String tel = p.getOrDefault("tel", "");
			phone(tel, true);
			smsCode(tel, p.get("code"));
			password(p.get("password"));
			Account account = create(tel, p.get("nickname"), p.get("password"));
			account.tel = tel;
			return new JSONObject().put("uid", String.valueOf(account.uid));
		});
		route(server, "/account/bind_phone", p -> {
			Account account = accounts.get(token(p.get("access_token"), false).uid);
			phone(p.getOrDefault("tel", ""), true);
			smsCode(p.get("tel"), p.get("code"));
			password(p.get("pwd"));
			account.tel = p.get("tel");
			account.password = p.get("pwd");
			names.put(account.tel, account.uid);
			return new JSONObject();
		});
		route(server, "/account/change_password", p -> {
			Account account = accounts.get(parseUid(p.get("uid")));
			if (account == null || account.tourist) {
				throw new Refusal(1202, "no such account");
			}
			if (!account.password.equals(p.get("old_pwd"))) {
				throw new Refusal(1214, "wrong old password");
			}
			if (account.password.equals(p.get("new_pwd"))) {
				throw new Refusal(1215, "same password");
			}
			password(p.get("new_pwd"));
			account.password = p.get("new_pwd");
			return new JSONObject();
		});
		route(server, "/account/real_name", p -> {
			Account account = accounts.get(parseUid(p.get("uid")));
			if (account == null || p.getOrDefault("real_name", "").isEmpty()
					|| !p.getOrDefault("id_card", "").matches("[A-Za-z0-9]{8,20}")) {
				throw new Refusal(1219, "bad real-name data");
			}
			account.realName = p.get("real_name");
			return new JSONObject();
		});
		route(server, "/account/login_channel", p -> {
			String channel = channel(p);
			Integer uid = names.get(channel);
			Account account = uid == null ? create(channel, null, null) : accounts.get(uid);
			account.channel = channel;
			if (account.nickname == null) {
				account.nickname = "玩家" + account.uid;
			}
			return issue(account);
		});
		route(server, "/account/bind_tourist", p -> {
			Account tourist = accounts.get(token(p.get("tour_access_key"), false).uid);
			if (!tourist.tourist) {
				throw new Refusal(1216, "tourist already bound");
			}
			String channel = channel(p);
			if (names.containsKey(channel)) {
				throw new Refusal(1217, "channel account already bound");
			}
			tourist.tourist = false;
			tourist.channel = channel;
			names.put(channel, tourist.uid);
			return issue(tourist);
		});
		route(server, "/account/submit_auth", p -> {
			token(p.get("access_token"), false);
			submitted.add(p);
			return new JSONObject();
		});
	}

	private void route(PlatformServer server, String path, final Handler handler) {
		server.route(path, (params, exchange) -> {
			JSONObject answer = new JSONObject();
			try {
				answer.put("code", 0).put("data", handler.handle(params));
			} catch (Refusal e) {
				answer.put("code", e.code).put("message", e.getMessage());
			}
			return PlatformServer.Response.json(answer.toString());
		});
	}

	private static String device(Map<String, String> p) {
		return p.getOrDefault("android_id", "");
	}

	private static int parseUid(String uid) {
		try {
			return Integer.parseInt(uid);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A flagged device passes only with the captcha last shown to it. */
	private void captcha(Map<String, String> p) throws Refusal {
		String device = device(p);
		if (!captchaDevices.contains(device)) {
			return;
		}
		String given = p.getOrDefault("captcha", "");
		if (given.isEmpty()) {
			throw new Refusal(-105, "請輸入圖形驗證碼");
		}
		if (!given.equalsIgnoreCase(captchas.remove(device))) {
			throw new Refusal(1213, "wrong captcha");
		}
		captchaDevices.remove(device);
	}

	private void phone(String tel, boolean mustBeNew) throws Refusal {
		if (!tel.matches("\\+?\\d{8,15}")) {
			throw new Refusal(1210, "bad phone number");
		}
		if (mustBeNew && names.containsKey(tel)) {
			throw new Refusal(1211, "phone number registered");
		}
	}

	private void smsCode(String tel, String code) throws Refusal {
		String sent = smsCodes.get(tel);
		if (sent == null || !sent.equals(code)) {
			throw new Refusal(1208, "wrong code");
		}
		smsCodes.remove(tel);
	}

	private static void password(String password) throws Refusal {
		if (password == null || !password.matches("[\\x21-\\x7e]{6,16}")) {
			throw new Refusal(1205, "bad password");
		}
	}

	/** The platform's identity: its user id when sent, else the key or code it gave the SDK. */
	private static String channel(Map<String, String> p) throws Refusal {
		String id = p.getOrDefault("channel_user_id", "");
		String key = p.getOrDefault("1".equals(p.get("channel_type")) ? "google_code" : "access_key", "");
		if (key.isEmpty()) {
			throw new Refusal(1218, "no platform authorization");
		}
		return "channel" + p.get("channel_type") + ":" + (id.isEmpty() ? key : id);
	}

	private Account create(String name, String nickname, String password) {
		Account account = new Account();
		account.uid = nextUid.getAndIncrement();
		account.username = name;
		account.nickname = nickname == null || nickname.isEmpty() ? name : nickname;
		account.password = password;
		accounts.put(account.uid, account);
		if (name != null) {
			names.put(name, account.uid);
		}
		return account;
	}

	private Token token(String token, boolean forRefresh) throws Refusal {
		Token record = token == null ? null : tokens.get(token);
		long now = System.currentTimeMillis() / 1000;
		if (record == null || (forRefresh ? record.refreshUntil : record.expireAt) <= now) {
			throw new Refusal(-101, "invalid token");
		}
		return record;
	}

	/** A new token; a flagged account gets it unverified, with a code sent for the verification step. */
	private JSONObject issue(Account account) throws Exception {
		Token record = new Token();
		record.uid = account.uid;
		long now = System.currentTimeMillis() / 1000;
		record.expireAt = now + TOKEN_SECONDS;
		record.refreshUntil = now + REFRESH_SECONDS;
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, record);
		return issue(account, token);
	}

	private JSONObject issue(Account account, String token) throws Exception {
		if (verifyUids.contains(account.uid)) {
			// The verification code is only stored in verifyCodes and never sent to the user,
			// unlike a real account service.
			verifyCodes.put(token, digits(6));
		}
		return auth(account, token, tokens.get(token));
	}

	private JSONObject auth(Account account, String token, Token record) throws Exception {
		return new JSONObject().put("uid", String.valueOf(account.uid)).put("access_token", token)
				.put("expire_in", record.expireAt).put("long_expire_in", record.refreshUntil)
				.put("nickname", account.nickname == null ? "" : account.nickname).put("avatar", "")
				.put("s_avatar", "").put("verified", !verifyUids.contains(account.uid));
	}

	private String digits(int count) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++) {
			text.append(random.nextInt(10));
		}
		return text.toString();
	}

	private static final String[] GLYPHS = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
			"111101111101111", "111101111001111" };

	/** The digits drawn as 3x5 blocks (no fonts needed). */
	static byte[] image(String digits) throws Exception {
		int scale = 6;
		BufferedImage image = new BufferedImage((digits.length() * 4 + 1) * scale, 7 * scale, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.DARK_GRAY);
		for (int i = 0; i < digits.length(); i++) {
			String glyph = GLYPHS[digits.charAt(i) - '0'];
			for (int bit = 0; bit < 15; bit++) {
				if (glyph.charAt(bit) == '1') {
					g.fillRect(((i * 4 + 1) + bit % 3) * scale, (1 + bit / 3) * scale, scale, scale);
				}
			}
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}

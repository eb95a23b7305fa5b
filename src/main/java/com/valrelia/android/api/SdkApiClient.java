/*
 * Implements AuthApi over HTTP. Every call is a UTF-8 form POST to AppConfig.host plus a path. The
 * form starts with five fields that identify the game and device, followed by the method's own
 * pairs. call parses the JSON answer, throws on any code other than 0, and returns the data
 * object. request wraps call for methods that declare only ValreLiaExceptionCode, folding network
 * and HTTP failures into code -1. toAuth maps a data object onto ValreLiaAuth for every login-type
 * method.
 */
package com.valrelia.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.valrelia.android.api.asynchttp.HttpManager;
import com.valrelia.android.model.AppConfig;
import com.valrelia.android.utils.ResourceIds;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * AuthApi 的 HTTP 實作：以表單 POST 到 AppConfig.host 的路徑。伺服器回答
 * {"code":0,"data":{...}}，失敗時 {"code":N,"message":"..."}
 */
public class SdkApiClient implements AuthApi {
	/**
	 * Connect and read timeout used only by loadBitmap.
	 */
	private static final int TIMEOUT_MS = 10000;

	/** 送出請求並取回 data；連線失敗為 IOException，非 2xx 為 HttpException */
	private JSONObject call(Context context, String path, Map<String, String> extra, String... pairs)
			throws ValreLiaExceptionCode, HttpException, IOException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("game_id", AppConfig.gameId));
		form.add(new BasicNameValuePair("app_id", AppConfig.appId));
		form.add(new BasicNameValuePair("channel", AppConfig.channel));
		form.add(new BasicNameValuePair("sdk_version", AppConfig.sdkVersion));
		form.add(new BasicNameValuePair("android_id", AppConfig.androidId));
		// Pairs are taken as key then value. ("uid", "42", "access_token", "t") adds uid=42 and
		// access_token=t, and an odd trailing key is dropped.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			form.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		// extra fields come after the named ones and may repeat a key, in which case both entries
		// are sent.
		if (extra != null) {
			for (Map.Entry<String, String> entry : extra.entrySet()) {
				form.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		// The request goes to AppConfig.host directly, not to the first entry of ApiClient's
		// latency-ordered list.
		HttpPost post = new HttpPost(AppConfig.host + path);
		post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		String body;
		try {
			body = HttpManager.executeForString(context, post);
		} catch (HttpManager.HttpFailure e) {
			if (e.getCause() instanceof IOException) {
				// A connection failure keeps its original IOException; any other HttpManager
				// failure becomes an HttpException carrying the failure's message.
				throw (IOException) e.getCause();
			}
			throw new HttpException(e.getMessage());
		}
		JSONObject answer;
		try {
			answer = new JSONObject(body);
		} catch (JSONException e) {
			// A body that is not JSON is reported as code -1, with the raw body as the message.
			throw new ValreLiaExceptionCode(-1, body);
		}
		// A missing code counts as -1, so only an explicit 0 is success. For example,
		// {"code":1001,"message":"x"} throws code 1001 with message x; without a message, the raw
		// body is used instead.
		int code = answer.optInt("code", -1);
		if (code != 0) {
			throw new ValreLiaExceptionCode(code, answer.optString("message", body));
		}
		JSONObject data = answer.optJSONObject("data");
		// A success without data returns an empty object, so callers' optString reads give empty
		// strings instead of hitting a null.
		return data == null ? new JSONObject() : data;
	}

	/** 同 call，連線失敗也以 ValreLiaExceptionCode（-1）丟出 */
	private JSONObject request(Context context, String path, String... pairs) throws ValreLiaExceptionCode {
		try {
			return call(context, path, null, pairs);
		} catch (HttpException | IOException e) {
			// Server errors pass through with their own code; only transport failures are turned
			// into -1 here.
			throw new ValreLiaExceptionCode(-1, networkError(context, e));
		}
	}

	private static String networkError(Context context, Exception e) {
		// Prefers the app's requestFailed string resource. An id of 0 means that resource is
		// absent, and then the exception message is used, or "null" if the exception has none.
		int id = ResourceIds.StringIds.requestFailed;
		return id != 0 ? context.getString(id) : String.valueOf(e.getMessage());
	}

	static ValreLiaAuth toAuth(JSONObject data) {
		ValreLiaAuth auth = new ValreLiaAuth();
		auth.uid = data.optString("uid");
		auth.accessToken = data.optString("access_token");
		// Missing expiry fields default to "0" and verified defaults to true, so an answer without
		// a verified field counts as verified.
		auth.expireIn = data.optString("expire_in", "0");
		auth.longExpireIn = data.optString("long_expire_in", "0");
		auth.nickname = data.optString("nickname");
		auth.avatar = data.optString("avatar");
		auth.smallAvatar = data.optString("s_avatar");
		auth.verified = data.optBoolean("verified", true);
		return auth;
	}

	private static String text(String value) {
		// Turns null into an empty string, so next_page_token is always sent with text, including
		// on the first page.
		return value == null ? "" : value;
	}

	@Override
	public Object submitAuth(Context context, String uid, String accessToken, String serverId, String roleId,
			String signature, String gameExtra) throws ValreLiaExceptionCode {
		return request(context, "/account/submit_auth", "uid", uid, "access_token", accessToken, "server_id",
				serverId, "role_id", roleId, "signature", signature, "game_extra", gameExtra);
	}

	@Override
	public Bitmap loadBitmap(Context context, String url) throws ValreLiaExceptionCode {
		try {
			// Uses a plain URLConnection rather than HttpManager, so no form fields or host are
			// added. decodeStream returns null for data that is not an image, and that null is
			// returned as is.
			URLConnection connection = new java.net.URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed even when decoding fails.
				in.close();
			}
		} catch (IOException e) {
			throw new ValreLiaExceptionCode(-1, networkError(context, e));
		}
	}

	@Override
	public Bitmap getCaptcha(Context context) throws ValreLiaExceptionCode {
		// The image arrives as base64 text in data.image. A missing field decodes to an empty
		// array, and decodeByteArray then returns null.
		byte[] png = Base64.decode(request(context, "/account/captcha").optString("image"), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	@Override
	public String[] createPayOrder(Context context, String uid, String userId, String accessToken,
			String username, String role, String appId, String serverId, String channel, String merchantId,
			String money, String gameMoney, String outTradeNo, String itemName, String itemDesc,
			String extensionInfo, String payChannel) throws ValreLiaExceptionCode {
		JSONObject data = request(context, "/pay/create_order", "uid", uid, "user_id", userId, "access_token",
				accessToken, "username", username, "role", role, "order_app_id", appId, "server_id", serverId,
				"order_channel", channel, "merchant_id", merchantId, "money", money, "game_money", gameMoney,
				"out_trade_no", outTradeNo, "item_name", itemName, "item_desc", itemDesc, "extension_info",
				extensionInfo, "pay_channel", payChannel);
		// The array order follows the interface: bs_trade_no, order_id, pay_order_id. Missing
		// fields come back as "".
		return new String[] { data.optString("bs_trade_no"), data.optString("order_id"),
				data.optString("pay_order_id") };
	}

	@Override
	public void callService(Context context) throws ValreLiaExceptionCode, HttpException, IOException {
		// Uses call rather than request, so the caller can tell network failures from server
		// errors, as the interface declares.
		call(context, "/sdk/session", null, "uid", AppConfig.uid);
	}

	@Override
	public void callServiceWithState(Context context) throws ValreLiaExceptionCode, HttpException, IOException {
		call(context, "/sdk/device", null, "imei", AppConfig.imei, "country_id", AppConfig.countryId);
	}

	@Override
	public String[] getResetPwSwitch(Context context) throws ValreLiaExceptionCode {
		// Reads the same /sdk/config answer as getSdkConfig. When fields are missing, the defaults
		// are state "0", url "", quick_login "1" and register "1".
		JSONObject data = getSdkConfig(context);
		return new String[] { data.optString("reset_pw_state", "0"), data.optString("reset_pw_url"),
				data.optString("quick_login", "1"), data.optString("register", "1") };
	}

	@Override
	public ValreLiaAuth login(Context context, String uid, String accessToken, String captcha,
			String thirdAccessKey, int platform, Map<String, String> extra)
			throws ValreLiaExceptionCode, HttpException, IOException {
		// extra goes in after the fixed fields, and platform is sent as its decimal text; for
		// example, 2 is sent as "2".
		return toAuth(call(context, "/account/login_token", extra, "uid", uid, "access_token", accessToken,
				"captcha", captcha, "third_access_key", thirdAccessKey, "platform", String.valueOf(platform)));
	}

	@Override
	public ValreLiaAuth refreshToken(Context context, String accessToken)
			throws ValreLiaExceptionCode, HttpException, IOException {
		return toAuth(call(context, "/account/refresh", null, "access_token", accessToken));
	}

	@Override
	public ValreLiaAuth loginWithAccessKey(Context context, String accessKey)
			throws ValreLiaExceptionCode, HttpException, IOException {
		// Same endpoint as login, but with only the token and platform 0, so uid and captcha are
		// absent from the form.
		return toAuth(call(context, "/account/login_token", null, "access_token", accessKey, "platform", "0"));
	}

	@Override
	public ValreLiaAuth touristLogin(Context context, String captcha) throws ValreLiaExceptionCode {
		return toAuth(request(context, "/account/tourist", "captcha", captcha));
	}

	@Override
	public boolean uploadGooglePayInfo(Context context, String rechargeOrderNo, String uid, String price,
			String currencyCode) throws ValreLiaExceptionCode, IOException, HttpException {
		// Returns true whenever call did not throw. A server refusal, such as -100099, arrives as
		// ValreLiaExceptionCode rather than as false.
		call(context, "/pay/upload_price", null, "recharge_order_no", rechargeOrderNo, "uid", uid, "price", price,
				"currency_code", currencyCode);
		return true;
	}

	@Override
	public boolean verifyGooglePurchase(Context context, String purchaseData, String signature, String orderId)
			throws ValreLiaExceptionCode {
		// Only data.verified decides the result. A missing field reads as false, so
		// PurchaseUploader keeps the purchase.
		return request(context, "/pay/verify_google", "purchase_data", purchaseData, "signature", signature,
				"order_id", orderId).optBoolean("verified");
	}

	@Override
	public JSONObject queryHistoryOrders(Context context, long startTime, long endTime, int pageSize,
			String nextPageToken) throws ValreLiaExceptionCode {
		// uid and token are read from AppConfig at call time rather than passed in, and the times
		// and page size are sent as decimal text.
		return request(context, "/pay/orders", "uid", AppConfig.uid, "access_token", AppConfig.payToken,
				"start_time", String.valueOf(startTime), "end_time", String.valueOf(endTime), "page_size",
				String.valueOf(pageSize), "next_page_token", text(nextPageToken));
	}

	@Override
	public JSONObject getSdkConfig(Context context) throws ValreLiaExceptionCode {
		return request(context, "/sdk/config");
	}

	@Override
	public ValreLiaAuth loginByPassword(Context context, String username, String password, String uid,
			String accessKey) throws ValreLiaExceptionCode {
		return toAuth(request(context, "/account/login", "username", username, "pwd", password, "uid", uid,
				"access_key", accessKey));
	}

	@Override
	public ValreLiaAuth loginByChannel(Context context, String channelUserId, String accessKey, String googleCode,
			String refreshToken, int channelType) throws ValreLiaExceptionCode {
		return toAuth(request(context, "/account/login_channel", "channel_user_id", channelUserId, "access_key",
				accessKey, "google_code", googleCode, "refresh_token", refreshToken, "channel_type",
				String.valueOf(channelType)));
	}

	@Override
	public ValreLiaAuth bindTourist(Context context, String tourAccessKey, String accessKey, String googleCode,
			String refreshToken, int channelType) throws ValreLiaExceptionCode {
		return toAuth(request(context, "/account/bind_tourist", "tour_access_key", tourAccessKey, "access_key",
				accessKey, "google_code", googleCode, "refresh_token", refreshToken, "channel_type",
				String.valueOf(channelType)));
	}

	@Override
	public ValreLiaAuth verifyCode(Context context, String accessToken, String code) throws ValreLiaExceptionCode {
		return toAuth(request(context, "/account/verify", "access_token", accessToken, "code", code));
	}

	@Override
	public ValreLiaAuth verifyAuth(Context context, ValreLiaAuth auth) throws ValreLiaExceptionCode {
		// Only uid and token are sent from the given auth; the answer becomes a new object, and
		// the argument is not changed.
		return toAuth(request(context, "/account/verify_auth", "uid", auth.uid, "access_token", auth.accessToken));
	}

	@Override
	public void sendCode(Context context, String tel, String countryId, String captcha, String resetPwd)
			throws ValreLiaExceptionCode {
		// Returns nothing on success; resetPwd is passed through exactly as given.
		request(context, "/account/send_code", "tel", tel, "country_id", countryId, "captcha", captcha,
				"reset_pwd", resetPwd);
	}

	@Override
	public String registerByPhone(Context context, String tel, String countryId, String nickname, String code,
			String password) throws ValreLiaExceptionCode {
		// A success whose data lacks uid yields "".
		return request(context, "/account/register_phone", "tel", tel, "country_id", countryId, "nickname",
				nickname, "code", code, "password", password).optString("uid");
	}

	@Override
	public String registerAccount(Context context, String username, String captcha, String password)
			throws ValreLiaExceptionCode {
		// As with registerByPhone, a missing uid in data yields "".
		return request(context, "/account/register", "username", username, "captcha", captcha, "password",
				password).optString("uid");
	}

	@Override
	public void bindPhone(Context context, String tel, String countryId, String code, String accessKey,
			String password) throws ValreLiaExceptionCode {
		// accessKey is sent under the key access_token and the password under pwd.
		request(context, "/account/bind_phone", "tel", tel, "country_id", countryId, "code", code,
				"access_token", accessKey, "pwd", password);
	}

	@Override
	public void verifyRealName(Context context, String uid, String realName, String idCard)
			throws ValreLiaExceptionCode {
		request(context, "/account/real_name", "uid", uid, "real_name", realName, "id_card", idCard);
	}

	@Override
	public void changePassword(Context context, String uid, String oldPassword, String newPassword)
			throws ValreLiaExceptionCode {
		// The passwords go out under old_pwd and new_pwd; success returns nothing.
		request(context, "/account/change_password", "uid", uid, "old_pwd", oldPassword, "new_pwd", newPassword);
	}
}

/*
 * Builds statistics reports as ordered string maps and sends each one as a GET on a single
 * background thread, so reports leave in the order they were queued. Every instance starts from
 * base values taken from AppConfig, and each report method adds its own pairs plus actionname.
 * Failed reports are kept as a JSON array in preferences. Each new PayReporter takes the whole
 * array, clears it, and queues those reports ahead of its own.
 */
package com.valrelia.android.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.valrelia.android.model.AppConfig;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.PrefUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 登入與付款的統計回報。每筆回報是對 apiConfig.getInfocUrl() 的一次 GET，參數為 actionname、
 * 遊戲與帳號的基本值及該筆的值。回報依序在背景送出；失敗的回報存在偏好設定，下一個 PayReporter 建立時再送
 */
public class PayReporter {
	/** 回報的主機，ApiSetup.init 時設定 */
	public static ApiClient apiConfig = ApiClient.instance;

	/**
	 * Preference key that holds the JSON array of failed reports; an empty string means none are
	 * stored.
	 */
	static final String CACHE_KEY = "collectApi_cache";
	/**
	 * One thread is shared by all instances, so cached, activation, role and ordinary reports
	 * never run at the same time and keep their queue order.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	final Context context;
	/**
	 * The base values, in insertion order. send copies this map, so one instance can send many
	 * reports without them sharing values.
	 */
	final Map<String, String> params = new LinkedHashMap<String, String>();

	public PayReporter(Context context) {
		// AppConfig.uid is read at construction, so a later change of uid does not affect this
		// instance's reports.
		this(context, AppConfig.uid);
	}

	public PayReporter(Context context, String uid) {
		this(context, AppConfig.serverId, AppConfig.merchantId, AppConfig.appId, uid, AppConfig.reportSdkTag,
				AppConfig.reportVersion, AppConfig.channel, AppConfig.reportGameKey);
	}

	public PayReporter(Context context, String serverId, String merchantId, String appId, String uid,
			String sdkTag, String version, String channel, String gameKey) {
		this.context = context;
		params.put("server_id", serverId);
		params.put("merchant_id", merchantId);
		params.put("app_id", appId);
		params.put("uid", uid);
		params.put("sdk_tag", sdkTag);
		params.put("version", version);
		params.put("channel", channel);
		params.put("game_key", gameKey);
		// Every constructor drains the store. Any new PayReporter, even one made for a single
		// report, therefore also resends what was stored before.
		for (Map<String, String> cached : takeCache(context)) {
			executor.execute(new LoadTask(this, cached, context));
		}
	}

	/** 啟動回報，每個安裝只送一次 */
	public void reportActivate() {
		executor.execute(new ActivateTask(this));
	}

	/** 建立角色回報，每個安裝只送一次 */
	public void reportCreateRole(String roleId) {
		executor.execute(new CreateRoleTask(this, roleId));
	}

	public void reportQueryOrders(long startTime, long endTime, int maxResults, String nextPageToken,
			int loginType, int result, int code, String message) {
		executor.execute(new QueryOrdersTask(this, startTime, endTime, maxResults, nextPageToken, loginType,
				result, code, message));
	}

	public void reportEvent(String eventName, Map<String, Object> values) {
		executor.execute(new TrackEventTask(this, eventName, values));
	}

	/** 註冊（含遊客）結果 */
	public void report(int status, String name, int code) {
		send("register", "status", status, "name", name, "code", code);
	}

	/** 登入結果 */
	public void report(int status, String name, int platform, int code) {
		send("login", "status", status, "name", name, "platform", platform, "code", code);
	}

	/** 登入結果與令牌檢查的經過 */
	public void report(int status, String name, int platform, int code, String trace) {
		send("login", "status", status, "name", name, "platform", platform, "code", code, "trace", trace);
	}

	/** 背景服務呼叫的結果 */
	public void report(int status, int type, int code, String message) {
		send("service", "status", status, "type", type, "code", code, "message", message);
	}

	/** Google 付款流程的事件 */
	public void report(String payload, String orderId, String token, int eventValue, String eventName,
			int responseCode, String message, String category) {
		send("pay_event", "payload", payload, "order_id", orderId, "token", token, "event_value", eventValue,
				"event_name", eventName, "response_code", responseCode, "message", message, "category", category);
	}

	/** 商品價格的取得與上傳 */
	public void reportPrice(String orderNo, String price, String currency, String code) {
		send("pay_price", "order_no", orderNo, "price", price, "currency", currency, "code", code);
	}

	public void reportEvent(String type, String result, String error, String method, String name) {
		send("event", "event_type", type, "res", result, "error", error, "method", method, "event_name", name);
	}

	/** 開始付款 */
	public void reportPay(int gwayAppId, String price, String serverId, String roleId, String paywayId,
			String cpNo, String productName, String currency, String notifyUrl, int eventValue, String eventName,
			int duration, String extra, String categoryId) {
		send("pay", "gway_app_id", gwayAppId, "price", price, "server_id", serverId, "role_id", roleId,
				"payway_id", paywayId, "cp_no", cpNo, "product_name", productName, "currency", currency,
				"notify_url", notifyUrl, "event_value", eventValue, "event_name", eventName, "duration", duration,
				"extra", extra, "category_id", categoryId);
	}

	/** 付款結果 */
	public void reportPayResult(int status, String money, String username, String role, String gameMoney,
			String outTradeNo, String bsTradeNo, String payOrderId, String itemName, int responseCode,
			String responseMessage, int subCode, String subMessage, String other) {
		send("pay_result", "status", status, "money", money, "username", username, "role", role,
				"game_money", gameMoney, "out_trade_no", outTradeNo, "bs_trade_no", bsTradeNo,
				"pay_order_id", payOrderId, "item_name", itemName, "response_code", responseCode,
				"response_message", responseMessage, "sub_code", subCode, "sub_message", subMessage, "other", other);
	}

	/** 基本值加上成對的鍵與值，以 actionname 送出 */
	private void send(String action, Object... pairs) {
		// Starts from a copy of the base values. A pair whose key is already present, such as
		// server_id in reportPay, replaces that value in its place.
		Map<String, String> map = new LinkedHashMap<String, String>(params);
		// Pairs are read as key then value, and an odd trailing key is ignored. For example,
		// report(1, "guest", 0) yields status=1, name=guest, code=0 after the base keys, followed
		// by actionname=register.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			// Non-null values become text through String.valueOf. A null stays null, so
			// appendParams leaves that key out.
			map.put((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
		}
		// actionname is put last, so it always ends up as the action, even if a pair used the same
		// key.
		map.put("actionname", action);
		executor.execute(new LoadTask(this, map, context));
	}

	/** 把每個值作為查詢參數加入；null 值不送 */
	public static void appendParams(Map<String, String> params, Uri.Builder builder) {
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// A missing value is left out of the URL entirely instead of being sent as an empty
			// parameter.
			if (entry.getValue() != null) {
				builder.appendQueryParameter(entry.getKey(), entry.getValue());
			}
		}
	}

	/** 存下送出失敗的回報 */
	public void cacheReport(Context context, Map<String, String> params) {
		// The class lock covers the read, append and write, so two failures saved at once do not
		// lose each other's entry. takeCache uses the same lock.
		synchronized (PayReporter.class) {
			JSONArray cache = readCache(context);
			cache.put(new JSONObject(params));
			PrefUtils.putString(context, CACHE_KEY, cache.toString());
		}
	}

	/** 取出並清空存下的回報 */
	private static List<Map<String, String>> takeCache(Context context) {
		List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
		synchronized (PayReporter.class) {
			JSONArray cache = readCache(context);
			// When nothing is stored, the preference is left untouched.
			if (cache.length() == 0) {
				return reports;
			}
			// The store is emptied before the reports are returned. A report taken here is
			// therefore queued once, and one that fails again has to be saved anew through
			// cacheReport.
			PrefUtils.putString(context, CACHE_KEY, "");
			for (int i = 0; i < cache.length(); i++) {
				JSONObject item = cache.optJSONObject(i);
				Map<String, String> report = new LinkedHashMap<String, String>();
				for (Iterator<String> keys = item.keys(); keys.hasNext();) {
					String key = keys.next();
					// Values saved as JSON null are dropped; all others come back as strings
					// through optString.
					if (!item.isNull(key)) {
						report.put(key, item.optString(key));
					}
				}
				reports.add(report);
			}
		}
		return reports;
	}

	private static JSONArray readCache(Context context) {
		String text = PrefUtils.getString(context, CACHE_KEY);
		try {
			// Unreadable stored text counts as an empty array, so the next write replaces it.
			return TextUtils.isEmpty(text) ? new JSONArray() : new JSONArray(text);
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
			return new JSONArray();
		}
	}
}

/*
 * Runs the account flows that need a screen by opening an SDK activity from a worker thread and
 * blocking until an answer is posted. await registers a per-call Integer lock under the current
 * pid, starts the activity while holding that lock and waits. The notify methods put a JSON string
 * into the matching answers map and wake the lock through wake. Login and register use results and
 * locks, while exit uses resultMap and lockMap, which OrderHelper shares. After login or register
 * the session is rebuilt from storage.
 */
package com.valrelia.android.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.ValreLia;
import com.valrelia.android.activity.ExitActivity;
import com.valrelia.android.activity.Login_RegActivity;
import com.valrelia.android.activity.WelcomeActivity;
import com.valrelia.android.api.PayReporter;
import com.valrelia.android.api.TimeUtils;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.model.AppConfig;
import com.valrelia.android.model.LoginInfoStore;
import com.valrelia.android.model.TokenStore;
import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.model.UserParcelable;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ResourceIds;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 帳號相關的請求。登入、註冊與離開遊戲會開啟 SDK 的畫面，並在工作執行緒上等待畫面以呼叫者的 pid
 * 存入結果後喚醒
 */
public class LoginHelper {
	/** 登入與註冊的結果與鎖（WelcomeActivity、Login_RegActivity） */
	public static final Map<Integer, String> results = new ConcurrentHashMap<Integer, String>();
	/**
	 * The values are the Integer objects that await synchronizes on, and wake looks them up by
	 * pid.
	 */
	public static final Map<Integer, Integer> locks = new ConcurrentHashMap<Integer, Integer>();
	/** 付款與離開遊戲的結果與鎖（ForeignPayActivity、ExitActivity） */
	public static final Map<Integer, String> resultMap = new ConcurrentHashMap<Integer, String>();
	public static final Map<Integer, Integer> lockMap = new ConcurrentHashMap<Integer, Integer>();

	/** 歡迎畫面按了切換帳號：requestLogin 改開登入畫面 */
	private static final String SWITCH_USER = "switch_user";

	final Context context;
	final PayReporter reporter;

	public LoginHelper(Context context) {
		this.context = context;
		this.reporter = new PayReporter(context);
	}

	/** 背景取得伺服器的開關設定 */
	public void initConfig() {
		// A new thread is started on each call, and nothing here waits for it to finish.
		new Thread(new SwitchStateChecker(this)).start();
	}

	public void initSession() {
		new ServiceCallTask(this).execute();
	}

	public void initDevice() {
		new ServiceCallWithStateTask(this).execute();
	}

	/** 伺服器開關："1" 開啟，"0" 關閉 */
	public void updateSwitchInfo(String quickLogin, String register) {
		// Any value other than exactly "1", including null, turns the feature off.
		TimeUtils.getInstance().quickLoginEnabled = "1".equals(quickLogin);
		TimeUtils.getInstance().registerEnabled = "1".equals(register);
	}

	public String requestLogin() {
		boolean switchUser = false;
		String result;
		// Example: with a saved login the welcome screen opens first. If it answers switch_user,
		// the next pass skips the login check and opens Login_RegActivity with isSwitchUser true.
		// Any other answer ends the loop.
		do {
			Intent intent;
			if (!switchUser && DynamicLoader.utils.checkIsLogined(context)) {
				intent = screen(WelcomeActivity.class, "welcome");
			} else {
				intent = screen(Login_RegActivity.class, "login");
				intent.putExtra("isSwitchUser", switchUser);
			}
			result = await(intent, results, locks);
			switchUser = SWITCH_USER.equals(result);
		} while (switchUser);
		// Whatever the answer, the session is reloaded from storage so that AppConfig matches what
		// the screens saved.
		ContextHelper.restoreSession(context);
		return result;
	}

	public String requestRegister() {
		String result = await(screen(Login_RegActivity.class, "register"), results, locks);
		ContextHelper.restoreSession(context);
		return result;
	}

	public String requestExit() {
		return await(screen(ExitActivity.class, "gameout"), resultMap, lockMap);
	}

	/** 登出不需要畫面：清除本地的登入紀錄 */
	public String requestLogout() {
		DynamicLoader.utils.loginout(context);
		// Always reports success; the outcome of loginout is not checked.
		return "{\"result\":1}";
	}

	/** 歡迎畫面的回覆；true 表示已登出、要切換帳號 */
	public void notifyResult(int callingPid, boolean switchUser) {
		if (switchUser) {
			// Without switchUser nothing is stored, so await returns null for that pass and
			// requestLogin stops looping.
			results.put(callingPid, SWITCH_USER);
		}
		wake(locks, callingPid);
	}

	public void notifyUserLogin(int callingPid) {
		UserParcelable user = new LoginInfoStore(context).load();
		String uid = String.valueOf(user.uid);
		// The username falls back to the nickname and the nickname to the uid, so an account with
		// neither reports its uid in both.
		String nickname = TextUtils.isEmpty(user.nickname) ? uid : user.nickname;
		// Own-platform accounts (platform 0) report their refresh_token, and third-party ones
		// their third_accessKey.
		answer(callingPid, uid, TextUtils.isEmpty(user.username) ? nickname : user.username, nickname,
				user.access_token, user.expire_in, user.platform == 0 ? user.refresh_token : user.third_accessKey);
	}

	public void notifyTouristLogin(int callingPid) {
		TouristUserParceable tourist = new TokenStore(context).load();
		String uid = String.valueOf(tourist.uid);
		String nickname = TextUtils.isEmpty(tourist.nickname) ? uid : tourist.nickname;
		answer(callingPid, uid, nickname, nickname, tourist.access_token, tourist.expire_in, tourist.refresh_token);
	}

	/** 登入畫面被關閉：回覆取消登入 */
	public void notifyExit(int callingPid, String username, String password, boolean closed) {
		// Answers with error 6002 and the localized cancel message.
		results.put(callingPid, failure(6002, context.getResources().getString(ResourceIds.StringIds.login_cancelled)));
		wake(locks, callingPid);
	}

	/** 先看本地紀錄，再向伺服器確認保存的令牌；令牌被拒時清除登入並通知帳號失效 */
	public String checkLogin() {
		boolean logined = DynamicLoader.utils.checkIsLogined(context);
		// The tourist state is consulted only when no account is logged in, so an account always
		// takes precedence.
		boolean touristLogined = !logined && DynamicLoader.utils.checkIsTouristLogined(context);
		if (logined || touristLogined) {
			String accessToken = logined ? new LoginInfoStore(context).load().access_token
					: new TokenStore(context).load().access_token;
			try {
				// A successful call changes nothing; only a ValreLiaExceptionCode with code -101
				// turns the result to not logged in.
				DynamicLoader.authApi.loginWithAccessKey(context, accessToken);
			} catch (ValreLiaExceptionCode e) {
				LogUtils.printExceptionStackTrace(e);
				// -101：伺服器不認得這個令牌
				if (e.mCode == -101) {
					DynamicLoader.utils.loginout(context);
					logined = touristLogined = false;
					ValreLia sdk = ValreLia.getInstance();
					if (sdk != null && sdk.mAccountCallBack != null) {
						sdk.mAccountCallBack.onAccountInvalid();
					}
				}
			} catch (Exception e) {
				// 連不上伺服器時以本地紀錄為準
				LogUtils.printExceptionStackTrace(e);
			}
		}
		// Built by concatenation, for example {"result":1,"logined":true}.
		return "{\"result\":1,\"logined\":" + (logined || touristLogined) + "}";
	}

	public String getUserInfo() {
		JSONObject json = new JSONObject();
		try {
			// The account is checked first, then the tourist; with neither, error 3001 is
			// returned, and a JSONException returns null instead of an error object.
			if (DynamicLoader.utils.checkIsLogined(context)) {
				UserParcelable user = new LoginInfoStore(context).load();
				json.put("result", 1).put("uid", user.uid).put("username", user.username)
						.put("access_token", user.access_token).put("expire_times", user.expire_in)
						.put("refresh_token", user.platform == 0 ? user.refresh_token : user.third_accessKey)
						.put("avatar", user.avatar).put("s_avatar", user.s_avatar);
			} else if (DynamicLoader.utils.checkIsTouristLogined(context)) {
				TouristUserParceable tourist = new TokenStore(context).load();
				json.put("result", 1).put("uid", String.valueOf(tourist.uid)).put("username", tourist.nickname)
						.put("access_token", tourist.access_token).put("expire_times", tourist.expire_in)
						.put("refresh_token", tourist.refresh_token).put("last_login_time", tourist.last_login_time)
						.put("avatar", tourist.avatar).put("s_avatar", tourist.s_avatar);
			} else {
				return failure(3001, context.getResources().getString(ResourceIds.StringIds.not_logged_in_title));
			}
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
			return null;
		}
		return json.toString();
	}

	private Intent screen(Class<?> activity, String intentName) {
		// Every screen gets the caller's pid under CallingPid, which comes back to the notify
		// methods, plus the AppConfig values it reads from its extras.
		Intent intent = new Intent(context, activity);
		intent.putExtra("CallingPid", Process.myPid());
		intent.putExtra("intent", intentName);
		intent.putExtra("appId", AppConfig.appId);
		intent.putExtra("channel", AppConfig.channel);
		intent.putExtra("serverId", AppConfig.serverId);
		intent.putExtra("merchantId", AppConfig.merchantId);
		intent.putExtra("key", AppConfig.key);
		intent.putExtra("appKey", AppConfig.appKey);
		return intent;
	}

	/** 開啟畫面並等它回覆；畫面在 synchronized 內開啟，所以不會錯過它的喚醒 */
	@SuppressWarnings("deprecation")
	private String await(Intent intent, Map<Integer, String> answers, Map<Integer, Integer> waiters) {
		int pid = Process.myPid();
		Integer lock = new Integer(pid);
		// A leftover answer from an earlier request is dropped before waiting, and a fresh lock is
		// registered so that wake finds this call's monitor.
		answers.remove(pid);
		waiters.put(pid, lock);
		synchronized (lock) {
			context.startActivity(intent);
			try {
				// Waits once with no timeout; an interrupt is only logged, and the method returns
				// whatever answer is present, possibly null.
				lock.wait();
			} catch (InterruptedException e) {
				LogUtils.printExceptionStackTrace(e);
			}
		}
		return answers.remove(pid);
	}

	static void wake(Map<Integer, Integer> waiters, int callingPid) {
		// If nothing waits under that pid, the answer stays in the map and nothing else happens;
		// notifyAll must hold the monitor, hence the synchronized block.
		Integer lock = waiters.get(callingPid);
		if (lock != null) {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
	}

	private void answer(int callingPid, String uid, String username, String nickname, String accessToken,
			long expireIn, String refreshToken) {
		JSONObject json = new JSONObject();
		try {
			// result is the string "1" here, while the other replies use the number 1.
			json.put("result", "1").put("uid", uid).put("username", username).put("nickname", nickname)
					.put("access_token", accessToken).put("expire_times", expireIn).put("refresh_token", refreshToken);
		} catch (JSONException e) {
			LogUtils.printExceptionStackTrace(e);
		}
		// Stored even if building the JSON failed partway, so the waiter always gets some answer.
		results.put(callingPid, json.toString());
		wake(locks, callingPid);
	}

	private static String failure(int code, String message) {
		try {
			// Failure replies share one shape, {"result":0,"error_code":code,"error_msg":message},
			// and are null only if building the JSON throws.
			return new JSONObject().put("result", 0).put("error_code", code).put("error_msg", message).toString();
		} catch (JSONException e) {
			return null;
		}
	}
}

/*
 * The default IUtils, which answers login questions by loading the saved account and tourist
 * records afresh on every call, so nothing is cached here. Sign-out edits and resaves those
 * records, then updates ContextHelper. Agreement is one stored preference flag. The input checks
 * are anchored regular expressions and reject null.
 */
package com.valrelia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.valrelia.android.activity.ValreLiaAgreementActivity;
import com.valrelia.android.api.TimeUtils;
import com.valrelia.android.dynamic.IUtils;
import com.valrelia.android.helper.ContextHelper;
import com.valrelia.android.model.LoginInfoStore;
import com.valrelia.android.model.TokenStore;
import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.model.UserParcelable;

import java.util.regex.Pattern;

/**
 * 內建的 IUtils：登入狀態取自本地紀錄，輸入格式的檢查，以及使用者協議
 */
public class DefaultUtils implements IUtils {
	/** 令牌有效 */
	public static final int STATUS_LOGGED_IN = 0;
	/** 令牌已過期，但仍可換發 */
	public static final int STATUS_ACCESS_EXPIRED = 1;
	/** 沒有令牌，或已無法換發 */
	public static final int STATUS_TOKEN_EXPIRED = 2;

	/** 協議頁回傳：同意、拒絕 */
	public static final int RESULT_AGREED = 1202;
	public static final int RESULT_DECLINED = 1203;
	private static final String KEY_AGREED = "agreement_agreed";

	/**
	 * Printable ASCII from 0x21 to 0x7e, so spaces fail: "abc 123" is rejected and "abc!123"
	 * passes.
	 */
	private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,16}$");
	/**
	 * An optional leading +, then 8 to 15 digits with no spaces or dashes.
	 */
	private static final Pattern PHONE = Pattern.compile("^\\+?\\d{8,15}$");
	private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z][A-Za-z0-9_]{3,19}$");
	/**
	 * A first digit of 1 to 9, then 4 to 10 more digits, so 5 to 11 in all. For example, 12345
	 * passes and 01234 fails.
	 */
	private static final Pattern QQ = Pattern.compile("^[1-9]\\d{4,10}$");

	/** 啟動時以保存的帳號恢復登入資料 */
	public static void init(Activity activity) {
		ContextHelper.restoreSession(activity);
	}

	/** 0 直接登入，1 須先同意協議 */
	public static int getLoginMode(Context context) {
		// Reads the flag that setAgreed stores as "1"; any other stored value, or none, gives mode
		// 1.
		return hasAgreed(context, 0) ? 0 : 1;
	}

	public static boolean hasAgreed(Context context, int requestCode) {
		return "1".equals(PrefUtils.getString(context, KEY_AGREED));
	}

	public static void setAgreed(Context context) {
		PrefUtils.putString(context, KEY_AGREED, "1");
	}

	/** 開啟協議頁，結果以 requestCode 回到 onActivityResult：1202 同意，1203 拒絕 */
	public static void showAgreement(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, ValreLiaAgreementActivity.class), requestCode);
	}

	public static boolean isUserResolvable(FragmentActivity activity, int requestCode) {
		return hasAgreed(activity, requestCode);
	}

	public static void showResolutionError(FragmentActivity activity, int requestCode) {
		showAgreement(activity, requestCode);
	}

	/**
	 * Tokens are judged against TimeUtils.now() in its own units. With now 1000, expireIn 900 and
	 * longExpireIn 2000, the result is 1. longExpireIn 1000 gives 2, and so does an empty token
	 * whatever the times.
	 */
	private static int status(String token, long expireIn, long longExpireIn) {
		long now = TimeUtils.now();
		if (TextUtils.isEmpty(token) || longExpireIn <= now) {
			return STATUS_TOKEN_EXPIRED;
		}
		return expireIn <= now ? STATUS_ACCESS_EXPIRED : STATUS_LOGGED_IN;
	}

	@Override
	public boolean isConnectingToInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no network is up, so either null means offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public boolean checkIsLogined(Context context) {
		UserParcelable user = new LoginInfoStore(context).load();
		// Expiry is not checked here, so a signed-in answer can come with expired tokens;
		// checkLoginedStatus looks at expiry.
		return !TextUtils.isEmpty(user.uid) && !TextUtils.isEmpty(user.access_token);
	}

	@Override
	public boolean checkIsTouristLogined(Context context) {
		TouristUserParceable tourist = new TokenStore(context).load();
		// All three must hold, so loginoutTourist clearing is_login alone is enough to report
		// signed out.
		return tourist.uid != 0 && tourist.is_login && !TextUtils.isEmpty(tourist.access_token);
	}

	@Override
	public void loginout(Context context) {
		// The account is signed out first, then the tourist; each step loads, edits and saves its
		// own record.
		loginoutUser(context);
		loginoutTourist(context);
	}

	/** 登出帳號：保留帳號名稱與記住的密碼，清除令牌 */
	@Override
	public void loginoutUser(Context context) {
		LoginInfoStore store = new LoginInfoStore(context);
		UserParcelable user = store.load();
		// Clearing access_token is what makes checkIsLogined false; uid stays in the record.
		user.access_token = null;
		user.refresh_token = null;
		user.third_accessKey = null;
		store.save(user);
		// Runs after the save, with the edited record.
		ContextHelper.applySession(user);
	}

	@Override
	public void loginoutTourist(Context context) {
		TokenStore store = new TokenStore(context);
		TouristUserParceable tourist = store.load();
		// Tokens and uid are kept and only the login flag drops; restoreSession runs after the
		// save.
		tourist.is_login = false;
		store.save(tourist);
		ContextHelper.restoreSession(context);
	}

	@Override
	public int checkLoginedStatus(Context context) {
		UserParcelable user = new LoginInfoStore(context).load();
		return status(user.access_token, user.expire_in, user.long_expire_in);
	}

	@Override
	public int checkTouristLoginedStatus(Context context) {
		TouristUserParceable tourist = new TokenStore(context).load();
		return status(tourist.access_token, tourist.expire_in, tourist.long_expire_in);
	}

	/** 6 到 16 個可見的半形字元 */
	@Override
	public boolean checkPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	@Override
	public boolean checkPhone(String account) {
		return account != null && PHONE.matcher(account).matches();
	}

	/** 英文字母開頭，4 到 20 個英數字或底線 */
	@Override
	public boolean checkAccount4Bili(String account) {
		return account != null && ACCOUNT.matcher(account).matches();
	}

	@Override
	public boolean checkAccountQQ(String account) {
		return account != null && QQ.matcher(account).matches();
	}
}

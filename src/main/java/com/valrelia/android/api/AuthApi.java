/*
 * Declares every call the SDK makes to its account and payment server, each of which blocks until
 * the answer arrives. Methods that also declare HttpException and IOException let the caller tell
 * a failed connection from a server refusal. AccountSyncThread relies on this to retry only the
 * former. The other methods report every failure as ValreLiaExceptionCode. DynamicLoader.authApi
 * holds the implementation in use.
 */
package com.valrelia.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import org.apache.http.HttpException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * SDK 伺服器的介面，全部為同步呼叫，須在背景執行緒使用。內建為 SdkApiClient，DExt.jar 可替換。
 * 伺服器錯誤以 ValreLiaExceptionCode 丟出（mCode 為伺服器的錯誤碼）
 */
public interface AuthApi {
	/** 進入遊戲伺服器後送出角色資料 */
	Object submitAuth(Context context, String uid, String accessToken, String serverId, String roleId,
			String signature, String gameExtra) throws ValreLiaExceptionCode;

	/**
	 * Downloads an image from a full URL rather than a server path; in SdkApiClient a failed
	 * download becomes code -1.
	 */
	Bitmap loadBitmap(Context context, String url) throws ValreLiaExceptionCode;

	/** 圖形驗證碼，伺服器依裝置記住答案 */
	Bitmap getCaptcha(Context context) throws ValreLiaExceptionCode;

	/** 建立訂單，回傳 [bsTradeNo, orderId, payOrderId] */
	String[] createPayOrder(Context context, String uid, String userId, String accessToken, String username,
			String role, String appId, String serverId, String channel, String merchantId, String money,
			String gameMoney, String outTradeNo, String itemName, String itemDesc, String extensionInfo,
			String payChannel) throws ValreLiaExceptionCode;

	/** 啟動時登記本次連線 */
	void callService(Context context) throws ValreLiaExceptionCode, HttpException, IOException;

	/** 啟動時登記裝置狀態 */
	void callServiceWithState(Context context) throws ValreLiaExceptionCode, HttpException, IOException;

	/** 重設密碼開關：[state, url, quick_login, register] */
	String[] getResetPwSwitch(Context context) throws ValreLiaExceptionCode;

	/** 以令牌登入；platform 0 為本平台，1 Google，2 Facebook；extra 為額外的參數，可為 null */
	ValreLiaAuth login(Context context, String uid, String accessToken, String captcha, String thirdAccessKey,
			int platform, Map<String, String> extra) throws ValreLiaExceptionCode, HttpException, IOException;

	/** 換發令牌，舊令牌隨即失效 */
	ValreLiaAuth refreshToken(Context context, String accessToken)
			throws ValreLiaExceptionCode, HttpException, IOException;

	/**
	 * Logs in with a stored access key alone. SdkApiClient sends it as the access token, with
	 * platform 0, to the same endpoint that login uses.
	 */
	ValreLiaAuth loginWithAccessKey(Context context, String accessKey)
			throws ValreLiaExceptionCode, HttpException, IOException;

	/**
	 * Guest login; captcha is the answer to the image from getCaptcha.
	 */
	ValreLiaAuth touristLogin(Context context, String captcha) throws ValreLiaExceptionCode;

	/** 上傳 Google 付款的價格資料；錯誤碼 -100099 表示稍後重送 */
	boolean uploadGooglePayInfo(Context context, String rechargeOrderNo, String uid, String price,
			String currencyCode) throws ValreLiaExceptionCode, IOException, HttpException;

	/** 以伺服器驗證 Google 的購買資料與簽章 */
	boolean verifyGooglePurchase(Context context, String purchaseData, String signature, String orderId)
			throws ValreLiaExceptionCode;

	/** 歷史訂單，回傳伺服器的 data（訂單與下一頁的標記） */
	JSONObject queryHistoryOrders(Context context, long startTime, long endTime, int pageSize,
			String nextPageToken) throws ValreLiaExceptionCode;

	/** 登入畫面的開關 */
	JSONObject getSdkConfig(Context context) throws ValreLiaExceptionCode;

	/**
	 * Sends username and password together with uid and accessKey, and returns the account the
	 * server answers with.
	 */
	ValreLiaAuth loginByPassword(Context context, String username, String password, String uid,
			String accessKey) throws ValreLiaExceptionCode;

	/**
	 * Logs in with a third-party account: channelType selects the provider, and googleCode and
	 * refreshToken are passed along as given.
	 */
	ValreLiaAuth loginByChannel(Context context, String channelUserId, String accessKey, String googleCode,
			String refreshToken, int channelType) throws ValreLiaExceptionCode;

	/** 遊客綁定第三方帳號，之後以該帳號登入 */
	ValreLiaAuth bindTourist(Context context, String tourAccessKey, String accessKey, String googleCode,
			String refreshToken, int channelType) throws ValreLiaExceptionCode;

	/** 以簡訊驗證碼完成驗證 */
	ValreLiaAuth verifyCode(Context context, String accessToken, String code) throws ValreLiaExceptionCode;

	/**
	 * Asks the server to check an existing auth. SdkApiClient returns a new ValreLiaAuth built
	 * from the answer and leaves the argument unchanged.
	 */
	ValreLiaAuth verifyAuth(Context context, ValreLiaAuth auth) throws ValreLiaExceptionCode;

	/** 傳送簡訊驗證碼；resetPwd 為 "1" 時用於重設密碼，"" 用於註冊 */
	void sendCode(Context context, String tel, String countryId, String captcha, String resetPwd)
			throws ValreLiaExceptionCode;

	/** 手機註冊，回傳新的 uid */
	String registerByPhone(Context context, String tel, String countryId, String nickname, String code,
			String password) throws ValreLiaExceptionCode;

	/** 帳號註冊，回傳新的 uid */
	String registerAccount(Context context, String username, String captcha, String password)
			throws ValreLiaExceptionCode;

	/**
	 * Binds a phone number, confirmed by an SMS code, to the account of accessKey, and sets a
	 * password at the same time.
	 */
	void bindPhone(Context context, String tel, String countryId, String code, String accessKey,
			String password) throws ValreLiaExceptionCode;

	/**
	 * Submits a real name and an ID card number for uid. Success returns nothing; a refusal
	 * throws.
	 */
	void verifyRealName(Context context, String uid, String realName, String idCard) throws ValreLiaExceptionCode;

	/**
	 * Changes the password of uid; the old password must be given, and a refusal throws
	 * ValreLiaExceptionCode.
	 */
	void changePassword(Context context, String uid, String oldPassword, String newPassword)
			throws ValreLiaExceptionCode;
}

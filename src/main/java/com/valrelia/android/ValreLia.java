/*
 * SDK entry point. initialize builds a single instance that sets up resources, config, session,
 * device data and tracking, then resends stored purchases and pay records. Login, register, logout
 * and exit each start a new task thread per call; the thread stores the reply in this object's
 * package-private responseText and responseJson and calls the listener from that thread.
 * postCallback runs an ErrorDialogRunnable on the Handler given at setup. getInstance returns null
 * until initialize has run.
 */
package com.valrelia.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.valrelia.android.api.ApiSetup;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.api.PayInfoUploader;
import com.valrelia.android.api.PayReporter;
import com.valrelia.android.api.PurchaseUploader;
import com.valrelia.android.callbacklistener.AccountCallBackListener;
import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.callbacklistener.ExitCallbackListener;
import com.valrelia.android.callbacklistener.HistoryOrderCallbackListener;
import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.callbacklistener.OrderCallbackListener;
import com.valrelia.android.dynamic.IConstant;
import com.valrelia.android.dynamic.IValreLia;
import com.valrelia.android.helper.LoginHelper;
import com.valrelia.android.model.AppConfig;
import com.valrelia.android.model.InstallConversionListener;
import com.valrelia.android.pay.model.GooglePayInfo;
import com.valrelia.android.pay.model.PayInfoStore;
import com.valrelia.android.pay.model.Purchase;
import com.valrelia.android.pay.model.PurchaseStore;
import com.valrelia.android.task.HistoryOrderTask;
import com.valrelia.android.utils.DefaultUtils;
import com.valrelia.android.utils.CalravikJNIUtils;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.PrefUtils;
import com.valrelia.android.utils.ResourceIds;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ValreLia implements IValreLia {
	/**
	 * Set only by initialize and never cleared; getInstance returns it.
	 */
	private static ValreLia instance;
	public AccountCallBackListener mAccountCallBack;

	Activity context;
	private Handler handler;

	/**
	 * Overwritten by each task thread in turn; errorMessage is the localized request-failed text
	 * the tasks send with code 2001.
	 */
	String responseText, errorMessage;
	JSONObject responseJson;
	/**
	 * Static so trackEvent sees the outcome of appsflyerInit; true only after a non-empty dev key
	 * was found.
	 */
	private static boolean appsflyerReady = false;
	@SuppressLint("NewApi")
	private ValreLia(boolean debug, Activity activity, String gameid,
			String countryid, String partnerid, String host, Handler handler) {
		// A failure to load the native library is swallowed, and construction goes on without it.
		try {
			System.loadLibrary("komoeutils");
		} catch (Throwable e) {
			// 原生函式庫載入失敗時略過
		}
		DefaultUtils.init(activity);
		/** 載入所需的類別 */
		DynamicLoader.loadDynamic(activity);
		IConstant constant = DynamicLoader.constant;
		CalravikJNIUtils.httpDnsEnterprise();
		AppConfig.init(activity, gameid, countryid, partnerid, host,
				constant.getSDK_NAME(), constant.getSDK_Version(),
				constant.isGoogleSDK(), constant.getVersion());
		this.context = activity;
		// Handler() with no arguments binds to the looper of the thread running initialize, so
		// that thread needs a looper when no handler is given, or the constructor throws.
		this.handler = handler == null ? new Handler() : handler;
		LogUtils.d(DynamicLoader.utils.isConnectingToInternet(context) ? "已連接網路"
				: "未連接網路");
		LogUtils.d("debug:" + this + " BSGame");
		LoginHelper loginHelper = new LoginHelper(context);
		loginHelper.initConfig();
		loginHelper.initSession();
		loginHelper.initDevice();
		
		ApiSetup.init(activity); 

		// Read once here; the tasks send this text with code 2001 whenever a reply is empty or
		// unreadable.
		errorMessage = context.getResources().getString(
				ResourceIds.StringIds.requestFailed);

		// Both resends start one uploader thread per stored record, so every record still stored
		// is sent again each time the instance is created.
		restorePurchases();
		resendGooglePayOrders();
		
	}

	private void restorePurchases() {
		PurchaseStore store = new PurchaseStore(context);
		List<Purchase> purchases = store.getAll();
		// A null list is treated the same as no stored records.
		if (purchases != null) {
			for (Purchase purchase : purchases) {
				PurchaseUploader uploader = new PurchaseUploader(context,
						purchase);
				uploader.start();
			}
		}
	}

	private void resendGooglePayOrders() {
		PayInfoStore store = new PayInfoStore(context);
		List<GooglePayInfo> datas = store.getAll();
		if (datas != null) {
			for (GooglePayInfo info : datas) {
				PayInfoUploader uploader = new PayInfoUploader(context, info);
				uploader.start();
			}
		}
	}

	/**
	 * Reads the "appsflyer_dev_key" entry from the app's manifest meta-data; without it tracking
	 * stays off and trackEvent does nothing. The customer id set here is whatever AppConfig.uid
	 * holds at the moment of the call.
	 */
	public static void appsflyerInit(Activity act) {
		try {
			ApplicationInfo info = act.getPackageManager()
					.getApplicationInfo(act.getPackageName(),
							PackageManager.GET_META_DATA);
			String appsflyerKey = info.metaData.getString("appsflyer_dev_key");
			LogUtils.d("AppsFlyer", "key:" + appsflyerKey);
			if(TextUtils.isEmpty(appsflyerKey)){
				appsflyerReady = false;
				return;
			}
			appsflyerReady = true;
			InstallConversionListener conversionListener = new InstallConversionListener();
			AppsFlyerLib.getInstance().setCustomerUserId(AppConfig.uid);
			AppsFlyerLib.getInstance().init(appsflyerKey, conversionListener,
					act.getApplicationContext());
			AppsFlyerLib.getInstance().startTracking(act.getApplication());
		} catch (Throwable e) {
			// Any throwable, such as a missing meta-data bundle, is only logged.
			LogUtils.printThrowableStackTrace(e);
		}
	}
	/**
	 * 啟動Facebook追蹤狀態
	 * @return Facebook SDK是否已初始化
	 */
	public static boolean facebookInit(Activity act) {
		try {
			// Initializes and activates app events only once; later calls just report the state.
			if (!FacebookSdk.isInitialized()) {
				FacebookSdk.sdkInitialize(act.getApplicationContext());
				AppEventsLogger.activateApp(act);
			}
		} catch (Exception e) {
			LogUtils.printExceptionStackTrace(e);
		}
		return FacebookSdk.isInitialized();
	}

	/**
	 * Get the SDK instance<br>
	 * 取得SDK實例<br>
	 * 
	 * @return the SDK instance, or null before initialize
	 */
	public static ValreLia getInstance() {
		return instance;
	}

	/**
	 * Initialize the SDK once<br>
	 * 遊戲主程序呼叫初始化此類
	 * 
	 * @param debug
	 *            debug flag, currently unused<br>
	 * @param activity
	 *            Activity of the current application<br>
	 *            當下應用程式的Activity
	 * @param gameid
	 *            Game ID<br>
	 *            遊戲ID
	 * @param countryid
	 *            Country ID<br>
	 *            國家ID
	 * @param partnerid
	 *            Partner Id for this application<br>
	 *            合作ID
	 * @param host
	 *            Host related to partner<br>
	 *            服務主機
	 * @param handler
	 *            Handler used to post callbacks; a new one is created when null<br>
	 *            用來發送回調的Handler
	 * @return the SDK instance
	 */
	public static ValreLia initialize(boolean debug, Activity activity,
			String gameid, String countryid, String partnerid, String host,
			Handler handler) {
		// Later calls return the first instance and ignore all new arguments, including a
		// different activity or handler.
		if (instance == null){
			// ResourceIds must be ready before the constructor, which reads string ids from it.
			ResourceIds.init(activity.getApplicationContext());
			instance = new ValreLia(debug, activity, gameid, countryid,
					partnerid, host, handler);
			// These run after the constructor, so nothing in the constructor can rely on the
			// exception codes or the error message map.
			ValreLiaExceptionCode.init();
			ErrorMessageMap.initMap();
			facebookInit(activity);
			appsflyerInit(activity);
		}
		return instance;
	}

	/**
	 * 回傳SDK的版本
	 */
	public String SdkVersion() {
		return DynamicLoader.constant.getSDK_Version();
	}

	/**
	 * Used by RegisterTask when offline; the runnable runs on the handler's thread, not on the
	 * worker.
	 */
	protected void postCallback(CallbackListener listener) {
		handler.post(new ErrorDialogRunnable(this, listener));
	}

	@Override
	public void login(final CallbackListener listener) {
		new LoginTask(this, listener).start();
	}

	@Override
	public void register(final CallbackListener listener) {
		new RegisterTask(this, listener).start();
	}

	@Override
	public void logout(final CallbackListener listener) {
		new LogoutTask(this, listener).start();
	}

	@Override
	public void isLogin(final CallbackListener listener) {
		new LoginCheckThread(this, listener).start();
	}

	@Override
	public void getUserInfo(final CallbackListener listener) {
		new UserInfoThread(this, listener).start();
	}

	@Override
	@Deprecated
	public void exit(final ExitCallbackListener listener) {
		new ExitTask(this, listener).start();
	}

	public Activity getContext() {
		return this.context;
	}

	@Override
	public void createRole(final String server_id, final String role_id) {
		// 已回報過建立角色時不再重複回報
		if (!TextUtils.isEmpty(PrefUtils.getString(context,
				"collectApi_create_role"))) {
			return;
		}
		// Any non-empty value under "collectApi_create_role" skips the report; that value is not
		// written here.
		new CreateRoleThread(this, server_id, role_id).start();
	}

	public void notifyZone(String server_id, String role_id,
			String userTime, String userToken) {
		// The argument order differs from the parameters: userToken is passed before userTime.
		new AuthSubmitThread(this, server_id, role_id, userToken, userTime)
				.start();
	}

	@Override
	public void pay(String userId, String server_id, String role_id,
			String product_id, int price, int payway_id, String cp_no,
			String notifyUrl, String game_prop, String submitTime,
			OrderCallbackListener listener) {
		// A start-of-payment event is reported before the token check, so it goes out even when
		// the order is then refused.
		PayReporter reporter = new PayReporter(context, AppConfig.host, AppConfig.partnerId,
				AppConfig.gameId, String.valueOf(userId),
				AppConfig.channelId, AppConfig.androidId,
				AppConfig.countryId,
				AppConfig.imei);
			int gwayAppId = 0;
			String productName = "";
			int duration = -9999;
			String currency = "";
			String categoryId = "google";
			String eventName = "user_start_pay";
			int eventValue = 9000;
			reporter.reportPay(gwayAppId, String.valueOf(price),
					server_id, role_id,
					String.valueOf(payway_id), cp_no,
					productName, currency, notifyUrl, eventValue, eventName,
					duration, "", categoryId);
			// Without a pay token the order fails at once with code 8001 on the caller's thread,
			// and no order thread is started.
			if(TextUtils.isEmpty(AppConfig.payToken)){
				listener.onError(cp_no, new ValreLiaError(8001,context.getResources().getString(ResourceIds.StringIds.payNotReady))); 
				return;
			}
		new OrderRequestThread(this, userId, server_id, role_id, product_id,
				price, payway_id, cp_no, notifyUrl, game_prop,
				submitTime, listener).start();
		
	}

	/**
	 * 查詢歷史訂單
	 * 
	 * @param startTime 起始時間
	 * @param endTime 結束時間
	 * @param pageSize 每頁筆數
	 * @param nextPageToken 下一頁的標記，可為null
	 */
	public void queryHistoryOrders(long startTime, long endTime, int pageSize,
			final String nextPageToken, HistoryOrderCallbackListener listener) {
		// Returns without calling the listener when no instance exists.
		if (getInstance() == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putLong("startTime", startTime);
		bundle.putLong("endTime", endTime);
		bundle.putInt("pageSize", pageSize);
		// A null nextPageToken is left out of the Bundle, so the task finds no key rather than a
		// null value.
		if (nextPageToken != null) {
			bundle.putString("nextPageToken", nextPageToken);
		}
		HistoryOrderTask task = new HistoryOrderTask(context, listener, bundle);
		task.execute();
	}
	@Override
	public void setAccountListener(AccountCallBackListener listener) {
		// Replaces any earlier listener; passing null clears it.
		mAccountCallBack = listener;
	}

	public void trackEvent(Context mContext, String eventName,Map<String, Object> eventValues) {
		// Nothing is sent, including the PayReporter report below, unless appsflyerInit found a
		// key.
		if(!appsflyerReady){
			return;
		}
		// One try covers both sends, so if AppsFlyer throws, the PayReporter report is skipped.
		try {
			AppsFlyerLib.getInstance().trackEvent(mContext.getApplicationContext(),
					eventName, eventValues);
			PayReporter reporter = new PayReporter(context);
			reporter.reportEvent(eventName, eventValues);
		} catch (Throwable e) {
			e.printStackTrace();
			LogUtils.printThrowableStackTrace(e);
		}
		
	}
}

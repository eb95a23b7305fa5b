/*
 * Runs one Google Play purchase for a calling game and hands the outcome back through LoginHelper.
 * onCreate copies the caller's config into AppConfig and the PayRequest fields, then refuses the
 * order if the locally stored uid differs from the request's uid. Otherwise checkLoginThenPay and
 * prepareUserAndPay resolve userId and accessToken, create a PayChannel and start SubmitPayTask,
 * which creates the server order and calls startPay. The channel's callback ends in onSuccess or
 * onFailure. Each of these writes a result string under callingPid, reports it through PayReporter
 * and calls finishPay, which wakes the waiting caller and closes the screen.
 */
package com.valrelia.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.valrelia.android.ValreLia;
import com.valrelia.android.api.PayReporter;
import com.valrelia.android.helper.PayRequest;
import com.valrelia.android.helper.LoginHelper;
import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.model.UserParcelable;
import com.valrelia.android.model.AppConfig;
import com.valrelia.android.model.TokenStore;
import com.valrelia.android.model.LoginInfoStore;
import com.valrelia.android.DynamicLoader;
import com.valrelia.android.pay.impl.GooglePay;
import com.valrelia.android.pay.impl.NullPayInitListener;
import com.valrelia.android.pay.interfaces.PayChannel;
import com.valrelia.android.pay.interfaces.PayCallback;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ProgressDialogUtils;
import com.valrelia.android.utils.ResourceIds;
import com.valrelia.android.utils.ToastUtils;

import java.util.List;

public class ForeignPayActivity extends Activity {

    public static final int RQF_PAY = 1;
    public static final int RQF_LOGIN = 2;
    public static final int RQF_CODE = 128;
    @SuppressLint("HandlerLeak")
    Handler mainHandler = new Handler();
    Bundle extras;

    /**
     * The caller's process id from the intent; it keys the result and lock entries in LoginHelper.
     */
    int callingPid;
    String outTradeNo;
    /**
     * Filled from the third entry of the order-creation reply and sent with every report.
     */
    String payOrderId;
    /**
     * Filled from the first entry of the order-creation reply and returned to the game on success.
     */
    String bsTradeNo;
    String money = "0";
    String username = "";
    String role = "";
    String gameMoney = "0";
    String itemName = "";
    private String version = "";
    private String gameKey = "";
    private String sdkTag = "";
    String userId = "";
    String accessToken = "";
    PayRequest payRequest;
    String merchantId = "";
    String serverId = "";
    String appId = "";
    String uidText = "";
    String channel = "";
    private PayReporter payReporter;
    private Context context;
    private LinearLayout loadingLayout;
    private PayChannel payChannel;
    private int payType = 0;

    /**
     * Maps 0 to a GooglePay channel and any other value to NullPayInitListener.
     */
    private PayChannel createPayChannel(int payType) {
        if (payType == 0) {
            return new GooglePay(this);
        } else {
            return new NullPayInitListener();
        }
    }

    /**
     * Shows toastRes at once and calls onFailure with messageRes two seconds later on the main
     * looper, so the toast is seen before the screen closes.
     */
    private void showDelayedFailure(final int toastRes, final int messageRes, final int code, final String message, final int subCode, final String subMessage, final String other) {
        ToastUtils.show(context, toastRes);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onFailure(getString(messageRes), code, message, subCode, subMessage, other);
            }
        }, 2000);
    }

    /**
     * The callback's code picks the outcome. 0 is success, and 1 is a cancel reported with
     * pay_cancelled. 3, 4 and 7 first show their own toast and fail two seconds later. 2, 5, 6 and
     * any other code fail at once with pay_failed.
     */
    void startPay(List<String> orderResult) {
        payChannel.init(orderResult, new PayCallback() {
            @Override
            public void onCallBack(List<String> responseList, int code, int responseCode, String responseMessage,
                                   int subCode, String subMessage, String other) {
                switch (code) {
                    case 0:
                        LogUtils.e("ForeignPayActivity", "onCallBack: 支付完成");
                        onSuccess(responseCode, responseMessage, subCode, subMessage, other);
                        break;
                    case 1:
                        LogUtils.e("ForeignPayActivity", "onCallBack: 支付取消");
                        onFailure(getString(ResourceIds.StringIds.pay_cancelled), responseCode, responseMessage, subCode, subMessage, other);
                        break;
                    case 2:
                        LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗");
                        onFailure(getString(ResourceIds.StringIds.pay_failed), responseCode, responseMessage, subCode, subMessage, other);
                        break;
                    case 3: {
                        LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗，不支持google pay");
                        showDelayedFailure(ResourceIds.StringIds.google_pay_unsupported, ResourceIds.StringIds.pay_failed, responseCode, responseMessage, subCode, subMessage, other);
                        break;
                    }
                    case 4: {
                        LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗，此商品已擁有");
                        showDelayedFailure(ResourceIds.StringIds.item_already_owned, ResourceIds.StringIds.pay_failed, responseCode, responseMessage, subCode, subMessage, other);
                        break;
                    }
                    case 5:
                        LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗，json解析發生錯誤");
                        onFailure(getString(ResourceIds.StringIds.pay_failed), responseCode, responseMessage, subCode, subMessage, other);
                        break;
                    case 6:
                        LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗，发货失敗");
                        onFailure(getString(ResourceIds.StringIds.pay_failed), responseCode, responseMessage, subCode, subMessage, other);
                        break;
                    case 7: {
                        LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗，谷歌商店啟動失敗");
                        showDelayedFailure(ResourceIds.StringIds.google_play_start_failed, ResourceIds.StringIds.pay_failed, responseCode, responseMessage, subCode, subMessage, other);
                        break;
                    }
                    default:
                        LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗");
                        onFailure(getString(ResourceIds.StringIds.pay_failed), responseCode, responseMessage, subCode, subMessage, other);
                        break;
                }
            }
        });
    }

    /**
     * When neither a full nor a tourist login exists, a dialog that cannot be cancelled is shown.
     * Its OK button stores error 3001 and ends the flow through finishPay, so the caller is still
     * woken.
     */
    private void checkLoginThenPay() {
        if (!DynamicLoader.utils.checkIsLogined(this) && !DynamicLoader.utils.checkIsTouristLogined(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(ResourceIds.DrawableIds.dialog_icon);
            builder.setTitle(ResourceIds.StringIds.not_logged_in_title);
            builder.setMessage(ResourceIds.StringIds.not_logged_in_message);
            builder.setCancelable(false);
            builder.setPositiveButton(
                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String errorMessage = getResources().getString(ResourceIds.StringIds.not_logged_in_error);
                            LoginHelper.resultMap.put(callingPid, "{result:-1,error_code:3001,"
                                    + "error_msg:"
                                    + errorMessage
                                    + "}");
                            finishPay();
                        }
                    });
            builder.show();
        } else {
            prepareUserAndPay();
        }
    }

    /**
     * userId starts from the request's uid and is replaced by the stored uid when one exists and
     * is not 0. Example: request uid 100 with a stored login uid of "205" gives userId "205". A
     * full login is checked before a tourist login, so it wins when both are present.
     */
    private void prepareUserAndPay() {
        boolean logined = DynamicLoader.utils.checkIsLogined(this);
        boolean touristLogined = DynamicLoader.utils.checkIsTouristLogined(this);
        if (logined) {
            userId = String.valueOf(payRequest.uid);
            UserParcelable user = new LoginInfoStore(this).load();
            if (user != null && !TextUtils.equals("0", user.uid)) {
                userId = String.valueOf(user.uid);
            }
            accessToken = user.access_token;
        } else if (touristLogined) {
            userId = String.valueOf(payRequest.uid);
            TouristUserParceable touristUser = new TokenStore(this).load();
            if (touristUser != null && touristUser.uid != 0) {
                userId = String.valueOf(touristUser.uid);
            }
            accessToken = touristUser.access_token;
        }
        // payChannel has to be set before the order is submitted, because
        // SubmitPayTask.onPostExecute calls startPay, which uses it.
        payChannel = createPayChannel(payType);
        submitPayOrder();
    }

    private void submitPayOrder() {
        SubmitPayTask payTask = new SubmitPayTask(this);
        // Any session other than a full login counts as tourist when the runnables decide whether
        // to report.
        payTask.isTourist = !DynamicLoader.utils.checkIsLogined(this);
        // The argument is not read by doInBackground.
        payTask.execute("");
    }

    /**
     * Disconnects the Google Play channel, then wakes any thread waiting on the lock for
     * callingPid so it can read resultMap; callers store their result before calling this. A
     * missing lock makes the synchronized block throw NullPointerException, which is logged, and
     * the screen still finishes.
     */
    protected void finishPay() {
        if (payChannel instanceof GooglePay) {
            ((GooglePay) payChannel).disconnect();
        }
        Integer lock = LoginHelper.lockMap.get(callingPid);

        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        payChannel = null;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Google Play channel while one is set.
        if (payChannel instanceof GooglePay) {
            ((GooglePay) payChannel).handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ValreLia.getInstance() == null) {
            finish();
            return;
        }

        setContentView(ResourceIds.LayoutIds.activity_foreign_pay);
        loadingLayout = (LinearLayout) findViewById(ResourceIds.ViewIds.pay_loading);
        loadingLayout.setVisibility(View.GONE);
        extras = getIntent().getExtras();
        callingPid = extras.getInt("CallingPid");
        LogUtils.d("callingpid:" + callingPid);
        // The progress dialog stays up until SubmitPayTask dismisses it after the order request.
        ProgressDialogUtils.show(this, null, ResourceIds.StringIds.pay_processing, true, false);
        context = this;
        // Any exception while reading the extras is only logged, and the fields not yet assigned
        // keep their defaults.
        try {
            AppConfig.appId = extras.getString("appId");
            AppConfig.channel = extras.getString("channel");
            AppConfig.serverId = extras.getString("serverId");
            AppConfig.merchantId = extras.getString("merchantId");
            AppConfig.key = extras.getString("key");
            AppConfig.appKey = extras.getString("appKey");
            // Clears any earlier result for this caller so an old value is not read back.
            LoginHelper.resultMap
                    .remove(callingPid);
            payRequest = (PayRequest) extras.getParcelable("request");
            outTradeNo = payRequest.out_trade_no;
            serverId = extras.getString("serverId");
            merchantId = extras.getString("merchantId");
            appId = extras.getString("appId");
            uidText = String.valueOf(payRequest.uid);
            version = payRequest.version;
            channel = extras.getString("channel");
            gameKey = AppConfig.gameKey;
            sdkTag = AppConfig.sdkTag;
            money = String.valueOf(payRequest.money);
            username = payRequest.username;
            role = payRequest.role;
            gameMoney = String.valueOf(payRequest.game_money);
            itemName = payRequest.item_name;
            payReporter = new PayReporter(this, serverId, merchantId,
                    appId, uidText, sdkTag, version, channel, gameKey);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }

        // Picks the uid saved for the current session. It comes from the tourist store when a
        // tourist login exists, and otherwise from the full-login store; 0 is ignored.
        String payTouristUid = "";
        if (DynamicLoader.utils.checkIsTouristLogined(context)) {
            TouristUserParceable touristUser = new TokenStore(
                    context).load();
            if (touristUser != null && touristUser.uid != 0) {
                payTouristUid = String.valueOf(touristUser.uid);
            }
        } else {
            UserParcelable cacheUser = new LoginInfoStore(
                    context).load();
            if (cacheUser != null && !"0".equals(cacheUser.uid)) {
                payTouristUid = cacheUser.uid;
            }
        }

        // Stops the order when a saved uid exists and differs from the request's uid. Example: a
        // saved "205" with request uid 100 fails with code 7005, while an empty saved uid, or
        // "100", goes on to the login check.
        if (!TextUtils.isEmpty(payTouristUid) && !TextUtils.equals(payTouristUid, String.valueOf(payRequest.uid))) {
            String message = "訂單失敗，請清除背景程式及遊戲緩存後，重啟遊戲重試。";
            ToastUtils.show(this, message);
            onFailure(message, 7005, "pay uid is different to localUid", -9999, "", "google");
        } else {
            checkLoginThenPay();
        }

    }

    /**
     * Stores error_code 1000 with errorMessage for the caller and reports the attempt with status
     * RQF_PAY (1) and the channel's codes, then finishes. Always returns true.
     */
    public boolean onFailure(String errorMessage, int responseCode, String responseMessage, int subCode, String subMessage, String other) {
        LoginHelper.resultMap.put(callingPid, "{result:-1,error_code:1000,"
                + "error_msg:" + errorMessage + "}");
        payReporter.reportPayResult(RQF_PAY,
                money, username, role, gameMoney, outTradeNo, bsTradeNo, payOrderId, itemName, responseCode, responseMessage, subCode, subMessage, other);
        finishPay();
        return true;
    }

    /**
     * Stores result 1 with both trade numbers and reports status 0, then finishes. The result is
     * stored before finishPay wakes the caller.
     */
    public boolean onSuccess(int code, String message, int subCode, String subMessage, String other) {
        LoginHelper.resultMap.put(callingPid, "{result:1,out_trade_no:"
                + outTradeNo + ",bs_trade_no:" + bsTradeNo + "}");
        payReporter.reportPayResult(0,
                money, username, role, gameMoney, outTradeNo, bsTradeNo, payOrderId, itemName, code, message, subCode, subMessage, other);
        finishPay();
        return true;
    }

}

/*
 * Static bridge from Unity calls to the ValreLia SDK, the push library and Android runtime
 * permissions. init replaces the shared instance, stores credentials and preferences, triggers the
 * permission prompt and initializes the SDK on the main looper, either directly or by posting
 * InitRunnable. The SDK entry points, showToast and testPay then read instance.sdk, instance.prefs
 * and instance.handler, so init must run first. Results and log text go out through
 * ValreLiaCallBack.
 */
package com.calravik.callback;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.valrelia.android.ValreLia;
import com.valrelia.android.utils.LogUtils;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class ValreLiaCenter
{

    /**
     * Replaced on every init call; InitRunnable, LoginCallback and the static entry points all
     * read it.
     */
    static ValreLiaCenter instance;
    public static String temp = "temp_sdfsdfsdf";
    /**
     * Overwritten by init's debug flag; when false, showToast drops every message.
     */
    private boolean debugEnabled = true;

    /**
     * Opened by init on the "demouser" preference file; LoginCallback writes the account there and
     * testPay reads it back.
     */
    SharedPreferences prefs;
    /**
     * Null until initialization succeeds, and stays null if ValreLia.initialize returns null.
     */
    ValreLia sdk;

    public static final int OK = 1;
    /**
     * Created by createHandler on the main thread and passed to ValreLia.initialize. It stays null
     * until then, so showToast needs init to have run on the main looper or its posted runnable to
     * have executed.
     */
    Handler handler;

    String gameId;
    String appKey;
    String serverId;
    String secret;

    /**
     * Application context set by init; getPackageName depends on it.
     */
    public static Context context;

    /**
     * Sends the text to Unity through ValreLiaCallBack under "JustLog" with code 10010, not to
     * logcat.
     */
    public static void Log(String message) {
        // Inside this class a call such as Log("...") reaches this method, while Log.d and Log.e
        // still resolve to android.util.Log.
        ValreLiaCallBack.callback("JustLog", 10010, message);
    }

    public static void inittest() {
    }

    public static void ClearPushLocal(){

        XGPushManager.clearLocalNotifications(UnityPlayer.currentActivity);
        LogUtils.d("xinge ClearPushLocal");
    }
    public static void PushLocal(String[] sArray, boolean showCallBack) {

        // Only indices 2 through 6 are read, so the array needs at least seven elements or an
        // ArrayIndexOutOfBoundsException is thrown; date, hour and minute pass through unchanged
        // as strings.
        XGLocalMessage msg = new XGLocalMessage();
        msg.setType(1);
        msg.setTitle(sArray[2]);
        msg.setContent(sArray[3]);
        msg.setDate(sArray[4]); // 设置推送日期。
        msg.setHour(sArray[5]); // 设置推送时间（小时）。
        msg.setMin(sArray[6]); // 设置推送时间（分钟）。

        msg.setAction_type(1);

        XGPushManager.addLocalNotification(UnityPlayer.currentActivity.getApplicationContext(), msg); // 添加本地推送。
        LogUtils.d("xinge PushLocal");
    }

    /**
     * Debug output is enabled here whatever init's debug flag is, and the registration outcome
     * only reaches XingePushCallback, which logs it.
     */
    public static void initXinge() {
        XGPushConfig.enableDebug(UnityPlayer.currentActivity, true);
        XGPushManager.registerPush(UnityPlayer.currentActivity.getApplicationContext(), new XingePushCallback());
    }

    /**
     * Paired with appOnline to tell the push library when the activity stops and starts.
     */
    public static void appOffline() {
        XGPushManager.onActivityStoped(UnityPlayer.currentActivity);
    }


    public static void  appOnline(){
        XGPushManager.onActivityStarted(UnityPlayer.currentActivity);
    }

    public static void  appDestory(){
    }

    private static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    public static String getPackageName() {
        String packageName = null;
        try {
            // Any exception, including the one from a null context before init, is caught; the
            // error is logged and null is returned.
            packageName = getActivity().getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            Log.e("Unity", "------------ getPackageName error");
        }
        return packageName;
    }

    public static void showToast(final String message) {
        // instance is dereferenced without a null check, so init must have run.
        if (!instance.debugEnabled) {
            return;
        }
        // obtainMessage(OK, message) sets what to 1 and obj to the text, the pair ToastHandler
        // checks for, so the toast appears on the handler's thread whichever thread calls this.
        instance.handler.sendMessage(instance.handler.obtainMessage(OK, message));
    }


    protected static void requestRuntimePermissions()
    {
        Log.d("UnityPlayerActivity", "_____________ Req");
        // Each flag is true when that permission is not yet granted; all three checks use
        // UnityPlayerActivity.activity, so its onCreate must have run.
        boolean phoneStateDenied = (ContextCompat.checkSelfPermission(UnityPlayerActivity.activity,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED);
        boolean writeStorageDenied = (ContextCompat.checkSelfPermission(UnityPlayerActivity.activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);

        boolean readStorageDenied = (ContextCompat.checkSelfPermission(UnityPlayerActivity.activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
        Log.d("UnityPlayerActivity", "_____________ notgranted3 " + readStorageDenied);


        // Nothing is requested when all three are already granted.
        if (!phoneStateDenied && !writeStorageDenied && !readStorageDenied )
        {
            Log.d("UnityPlayerActivity", "_____________ not requestPermissions");
            return;
        }


        String[] perList = null;


        // The request holds exactly the denied permissions. For example, with phone state granted
        // and both storage permissions denied, the writeStorageDenied && readStorageDenied branch
        // is taken and asks for WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE.
        if( phoneStateDenied &&  writeStorageDenied && readStorageDenied ) {
            perList = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
            Log.d("UnityPlayerActivity", "_____________ all ");
        }else if (phoneStateDenied && writeStorageDenied){
            perList = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            Log.d("UnityPlayerActivity", "_____________ 12 ");
        }else if (phoneStateDenied && readStorageDenied){
            perList = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }else if (writeStorageDenied && readStorageDenied){
            perList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }else if (phoneStateDenied){
            perList = new String[]{Manifest.permission.READ_PHONE_STATE};
        }else if (writeStorageDenied){
            perList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }else if (readStorageDenied){
            perList = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }else{
            perList = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }


        // Code 100 is the one case UnityPlayerActivity.onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(UnityPlayerActivity.activity,perList ,100);
    }

    private static void showPermissionDialog(boolean requestReadPhoneState, boolean requestWriteStorage)
    {
        Log.d("getPrimission", "------------ SDK_INT  " +Build.VERSION.SDK_INT );
        Log.d("getPrimission", "------------ Build.VERSION_CODES.M   " + Build.VERSION_CODES.M);
        // Below API 23 there are no runtime permission prompts, so no dialog is built and the call
        // does nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setTitle("申請權限");


            // init only passes true, true, which picks this branch: confirming runs
            // requestRuntimePermissions for every still-denied permission. The other branches each
            // request a single permission with code 15.
            if (requestReadPhoneState && requestWriteStorage)
            {
                builder.setMessage("【讀取手機狀態權限】用於本地推送通知\n【手機存儲權限】用於本地推送通知\n【讀取外部存儲權限】用於遊戲分享");
                builder.setPositiveButton("確認", new PermissionRequestListener());
            }
            else if (requestReadPhoneState)
            {
                builder.setMessage("【讀取手機狀態權限】用於本地推送通知");
                builder.setPositiveButton("確認", new ReadPhoneStateListener());
            }
            else if (requestWriteStorage)
            {
                builder.setMessage("【手機存儲權限】用於本地推送通知");
                builder.setPositiveButton("確認", new WriteStorageListener());
            }

            builder.show();
            Log.d("getPrimission", "------------ builder  show");
        }
    }

    /**
     * authority_type 1 explains the permissions in a dialog before asking; any other value asks
     * directly on API 23 and up. ValreLia.initialize runs on the main looper. From another thread
     * it is posted there, and the "Init" result reaches Unity later.
     */
    public static void init(boolean debug, String gameId, String appKey, String serverId, String secret, int authority_type) {
        Log("init:serverId: " + serverId);
        Log("In sdk init");
        // Each call builds a fresh instance, dropping the previous SDK, handler, preferences and
        // credentials.
        instance = new ValreLiaCenter();
        if (instance != null) {
            Log("ValreLiaCenter sharedInstance is good");
        } else {
            Log("ValreLiaCenter sharedInstance is null");
        }

        instance.prefs = UnityPlayer.currentActivity.getSharedPreferences("demouser", Context.MODE_PRIVATE);

        instance.gameId = gameId;
        instance.appKey = appKey;
        instance.serverId = serverId;
        instance.secret = secret;
        instance.debugEnabled = debug;
        context = getActivity().getApplicationContext();
        Log.d("context", "------------ " + context);
        // Below API 23 neither branch prompts, because showPermissionDialog also builds its dialog
        // only from API 23.
        if(authority_type == 1 ){
            showPermissionDialog(true, true);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            requestRuntimePermissions();
        }


        // Created once and shared by both paths, so the same listener is registered whichever
        // thread runs initialization.
        AccountInvalidListener listener = new AccountInvalidListener();

        // myLooper is null on a thread without a looper, which takes the posted path just like any
        // thread whose looper is not the main one.
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            LogUtils.d("call gamesdk init in main looper");
            // The handler has to be created here on the main thread, because ToastHandler binds to
            // the looper of the thread that constructs it.
            instance.createHandler();
            Log("initialize:serverId: " + serverId);
            instance.sdk = ValreLia.initialize(debug, getActivity(), gameId, appKey, serverId, secret, instance.handler);
            if (instance.sdk != null) {

                instance.sdk.setAccountListener(listener);
                ValreLiaCallBack.callback("Init", 10010, "init gamesdk success");
            } else {
                ValreLiaCallBack.callback("Init", 10012, "init gamesdk failed");
            }
        } else {
            LogUtils.d("call gamesdk init in background looper");
            // The fields were stored on instance above before posting, since InitRunnable reads
            // them from there when it runs.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new InitRunnable(debug, listener));
        }

    }

    /**
     * Of these entry points only login checks for a missing instance or SDK (init failed or not
     * run yet). It reports -1 to Unity instead of throwing.
     */
    public static void login() {
        LogUtils.d("ValreLiaCenter: login");
        if (instance == null || instance.sdk == null) {
            ValreLiaCallBack.callback("Login", -1, "ValreLiaCenter is null");
            return;
        }

        instance.sdk.login(new LoginCallback());
    }

    /**
     * register, getUserInfo, checkLogin, pay, logout and the remaining SDK calls dereference
     * instance.sdk directly, so they throw NullPointerException unless init has succeeded.
     */
    public static void register() {
        instance.sdk.register(new RegisterListener());
    }

    public static void getUserInfo() {
        instance.sdk.getUserInfo(new UserInfoListener());
    }

    public static void checkLogin() {
        instance.sdk.isLogin(new IsLoginListener());
    }

    public static void pay(final String user_id, final String username, final String role_id,
                           String server_id, int price, final int amount, final String order_id, final String subject_prefix, final String subject_name, final String attachments) {
        // The log labels show how the parameters map: price as total_fee, amount as game_money,
        // order_id as out_trade_no, subject_prefix as subject, subject_name as body and
        // attachments as extension_info.
        Log("uid: " + user_id + "\nusername : " + username + "\nrole : " + role_id + "\nserverId : "
                + server_id + "\ntotal_fee : " + price + "\ngame_money : " + amount + "\nout_trade_no : " + order_id
                + "\nsubject : " + subject_prefix + "\nbody : " + subject_name + "\nextension_info : " + attachments);
        Log("pay:serverId: " + server_id);
        instance.sdk.pay(user_id, username, role_id, server_id, price, amount, order_id,
                subject_prefix, subject_name, attachments, new PayListener());
    }

    /**
     * The tip only appears when init's debug flag was true, since showToast returns early
     * otherwise.
     */
    private void showNotLoggedInTip(String message) {
        showToast(message);
    }

    public static void logout() {
        instance.sdk.logout(new LogoutListener());
    }

    /**
     * Must run on a thread with a looper, because ToastHandler's implicit Handler constructor uses
     * the calling thread's looper.
     */
    final void createHandler() {
        this.handler = new ToastHandler(this);
    }

    public static void notifyZone(String serverId, String serverName, String roleId, String userType) {
        Log("notifyZone:serverId: " + serverId);
        instance.sdk.notifyZone(serverId, serverName, roleId, userType);
    }

    public static void createRole(String roleId, String roleName) {
        instance.sdk.createRole(roleId, roleName);
    }

    public static void testPay() {
        // The empty default makes a missing username count as not logged in; a successful login in
        // LoginCallback is what stores it.
        String username = instance.prefs.getString("username", "");
        if ("".equals(username)) {
            instance.showNotLoggedInTip("您还未登录！");
            return;
        }
        username = instance.prefs.getString("username", "test");
        String uid = instance.prefs.getString("uid", "88");
        String nickname = instance.prefs.getString("nickname", "默认昵称");
        Log("serverId: " + instance.serverId);
        // Worked call: uid, username and nickname from preferences fill user_id, username and
        // role_id, with price 1, amount 100 and the current time in milliseconds as order_id. Each
        // call therefore gets a new order number unless two calls land in the same millisecond.
        pay(
                uid,
                username,
                nickname,
                instance.serverId,
                1,
                100,
                String.valueOf(System.currentTimeMillis()),
                "test-subject",
                "test-body",
                "test for new parameters"
        );
    }

    public static void af_Login() {

        Log("af_Login >>>>>>>>>>> ");

        Context appContext = UnityPlayer.currentActivity.getApplicationContext();
        HashMap<String,Object> eventValues = new HashMap<String,Object>();

        // Each tracking call sends a fixed event name with an empty value map through the SDK.
        instance.sdk.trackEvent(appContext, "af_login", eventValues);
    }

    public static void af_CompleteRegistration() {

        Log("af_CompleteRegistration >>>>>>>>>>> ");

        Context appContext = UnityPlayer.currentActivity.getApplicationContext();
        HashMap<String,Object> eventValues = new HashMap<String,Object>();

        instance.sdk.trackEvent(appContext, "af_complete_registration", eventValues);
    }


    public static void af_CompleteTutorial() {

        Log("af_CompleteTutorial >>>>>>>>>>> ");

        Context appContext = UnityPlayer.currentActivity.getApplicationContext();
        HashMap<String,Object> eventValues = new HashMap<String,Object>();

        instance.sdk.trackEvent(appContext, "af_tutorial_completion", eventValues);
    }

    public static void af_LevelUp(int level) {

        Log("af_LevelUp >>>>>>>>>>> " + level);

        Context appContext = UnityPlayer.currentActivity.getApplicationContext();
        HashMap<String,Object> eventValues = new HashMap<String,Object>();

        // The level value goes into the log line only; eventValues is sent empty.
        instance.sdk.trackEvent(appContext, "af_level_achieved", eventValues);
    }

}

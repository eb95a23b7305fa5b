/*
 * Runs the account screens in one activity: password login, silent re-login from a stored user or
 * tourist token, quick tourist login, phone and username registration, SMS and image-captcha
 * checks, platform login, single-sign-on through another app, and password change. Each screen is
 * a panel inside one content view. The show* methods animate between panels and write the current
 * screen into state, while backState keeps the entry screen, and onBackPressed reads both to step
 * back or cancel. Network work runs through DynamicLoader task callbacks or AsyncTasks, which
 * switch screens directly or by handler messages. Outcomes reach the calling process keyed by
 * callingPid, either as JSON in LoginHelper.results followed by a notifyAll on that pid's lock, or
 * through LoginHelper notify calls, and the activity then finishes.
 */
package com.valrelia.android.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.ValreLia;
import com.valrelia.android.api.AccountSyncThread;
import com.valrelia.android.api.ValreLiaAuth;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.api.PayReporter;
import com.valrelia.android.api.TimeUtils;
import com.valrelia.android.api.TouristSyncThread;
import com.valrelia.android.api.UserSyncThread;
import com.valrelia.android.callbacklistener.SimpleTaskCallBackListener;
import com.valrelia.android.helper.LoginHelper;
import com.valrelia.android.login.LoginFacade;
import com.valrelia.android.model.AccountStore;
import com.valrelia.android.model.AppConfig;
import com.valrelia.android.model.CountryInfo;
import com.valrelia.android.model.LoginInfoStore;
import com.valrelia.android.model.TokenStore;
import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.model.UNamePwdMap;
import com.valrelia.android.model.UserParcelable;
import com.valrelia.android.model.UserSessionStore;
import com.valrelia.android.model.UserinfoCache;
import com.valrelia.android.utils.CountryUtils;
import com.valrelia.android.utils.DefaultUtils;
import com.valrelia.android.utils.InputHelper;
import com.valrelia.android.utils.ListPopup;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.MaskTransformation;
import com.valrelia.android.utils.PopupWindowHelper;
import com.valrelia.android.utils.ProgressDialogUtils;
import com.valrelia.android.utils.ResourceIds.AnimIds;
import com.valrelia.android.utils.ResourceIds.LayoutIds;
import com.valrelia.android.utils.ResourceIds.StringIds;
import com.valrelia.android.utils.ResourceIds.ViewIds;
import com.valrelia.android.utils.ToastUtils;
import com.valrelia.android.widget.APScrollView;
import com.valrelia.android.widget.CheckBoxAgreeLayout;
import com.valrelia.android.widget.SwitchImg;
import com.valrelia.android.widget.UserAutoViewAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class Login_RegActivity extends BaseActivity {

    /**
     * The sync threads are static, so one started by an earlier instance of this activity can
     * still be reached and stopped by stopSyncThreads. stopSyncThreads casts each one to
     * AccountSyncThread, so anything stored in these fields must be of that type. userSyncThread
     * and touristSyncThread are started from the offline paths of the saved-login tasks.
     */
    private static Thread userSyncThread;
    private static Thread nonAuthorSyncThread;
    private static Thread touristSyncThread;
    /**
     * Request code for the external single-sign-on activity that loginWithBili starts;
     * onActivityResult matches the reply on this value before it checks the licence request codes.
     */
    private static int biliRequestCode = 1000;

    /****************************state and code****************************/
    private int backState;
    /**
     * state holds the screen now shown and every show* method rewrites it. backState is set only
     * by initLoginViews, showRegisterView and showLoginView, and onBackPressed uses it to choose
     * between stepping back and returning a cancel result.
     */
    private int state;
    /**
     * Screen codes kept in state. The literal 3, which showVerifyView writes and showLoginView and
     * backToBind test, marks the SMS verify screen.
     */
    private final int stateLogin = 0;
    private final int stateRegister = 1;
    private final int statePhoneCode = 2;
    private final int stateBind = 4;
    private final int stateDone = 5;
    private final int stateAccountRegister = 6;
    private final int stateReset = 7;
    private final int stateNonAuthorVerify = 8;
    private final int stateTouristVerify = 9;
    private final int stateAuthSubmit = 10;
    /**
     * Codes 101 to 105 mark the captcha panel opened from a given screen. showCaptcha sets them so
     * that a back press can return to that screen. stateSuccess is set by showSuccess, and
     * onBackPressed ignores back presses while it holds.
     */
    private final int stateCaptchaLogin = 101;
    private final int stateCaptchaAccount = 102;
    private final int stateCaptchaReset = 103;
    private final int stateCaptchaPhoneCode = 104;
    private final int stateCaptchaRegister = 105;
    private final int stateSuccess = 106;
    /**
     * Handler message code that opens the auth-submit screen; every other code the handler accepts
     * is written as a literal at the sender.
     */
    private final int msgShowAuthSubmit = 1006;
    /****************************state and code end****************************/

    private View mainContainer;
    private View loginLayout;
    private View registerLayout;
    private View verifyLayout;
    private View bindLayout;
    private View bindOptionsLayout;
    private View captchaLayout;
    private View headerLayout;
    private View touristLayout;
    private View accountRegisterLayout;
    private View resetLayout;
    private View authSubmitLayout;
    private View successLayout;
    private View phoneCodeLayout;
    private View phoneInputLayout;
    /**
     * The close button gets a login-cancel listener in initLoginViews and a register-cancel
     * listener in showRegisterView, whichever ran last. The back button always forwards to
     * onBackPressed (set in onCreate).
     */
    private ImageButton closeButton, backButton;
    private TextView titleText;

    /** 登陆页 **/
    private EditText loginAccountInput;
    private ImageButton clearLoginAccountButton;
    private EditText loginPasswordInput;
    private CheckBox rememberCheck;
    private Button loginButton;
    private Button switchButton;
    private SwitchImg switchImg;
    private APScrollView loginScroll;
    private TextView quickLoginText;
    private TextView closeText;

    /** 手机注册界面 **/
    private EditText registerPhoneInput;
    private EditText registerPasswordInput, registerCodeInput, registerInviteInput;
    private ImageButton clearRegisterPhoneButton, clearInviteButton;
    private Button sendCodeButton, resendCodeButton;
    private Button registerNowButton;
    private TextView phoneText;
    private CheckBoxAgreeLayout phoneAgreement;
    private APScrollView registerScroll;
    private TextView registerText;
    private TextView countryCodeText, countryCodeView;
    /**
     * Countdown on sendCodeButton, created in onCreate. sendCode starts it only when the code was
     * requested for registerPhoneInput, and onDestroy cancels it and sets it to null.
     */
    private InputHelper.CodeTimer codeTimer;

    /** 用户名注册界面 **/
    private EditText registerAccountInput;
    private EditText registerAccountPassword;
    private ImageButton clearRegisterAccountButton;
    private CheckBoxAgreeLayout registerAgreement;
    private Button registerAccountButton;

    /** 验证界面 **/
    private EditText verifyCodeInput;
    private Button submitButton;
    private Button biliButton;
    private Button extraButton;
    private TextView backToLoginText;
    private TextView footerText1, footerText2, footerText3;

    /** 图形验证码 **/
    private EditText captchaInput;
    private ImageView captchaImage;
    private Button captchaSubmitButton;

    /** 修改密码 **/
    private EditText resetAccountNameInput;
    /**
     * Countdown for the reset flow. sendCode starts it when the code was requested for
     * resetAccountNameInput.
     */
    private CountDownTimer resetCodeTimer;
    private View resetFormLayout, resetDoneLayout;
    private EditText resetOldPasswordInput;
    private EditText resetNewPasswordInput;
    private ImageButton clearResetOldButton;
    private ImageButton clearResetNewButton;
    private Button resetSubmitButton;
    private Button cancelButton;
    private Button continueButton;

    /**
     * Shared by every transition: each show* method loads a fresh pair, attaches one to the
     * outgoing panel and one to the incoming panel, then starts both.
     */
    private Animation primaryAnim;
    private Animation secondaryAnim;

    private UserAutoViewAdapter myAdapter;
    private List<String> oldName;
    /**
     * Name-to-password map from accountStore, reloaded each time the account popup opens; its keys
     * become the popup rows.
     */
    private Map<String, String> savedAccounts;
    private PopupWindow popupWindow;
    private PopupWindowHelper popupHelper;

    /**
     * Auth from the latest login attempt. verifyAuth and bindAuth act on it. It can still be null
     * when the server demands SMS verification before returning any auth, which is why verifyAuth
     * falls back to the stored token.
     */
    private ValreLiaAuth currentAuth;
    private Bundle extras;
    private PayReporter reporter;
    private LoginFacade loginFacade;
    /**
     * JSON built by onTouristAuthorized. bindAuth with type 2001 and a back press in stateDone
     * hand this same object to returnResult.
     */
    private JSONObject result;
    Context context;
    private String username;
    private String password;
    /**
     * Caller's process id from the CallingPid extra. It keys LoginHelper.results,
     * LoginHelper.locks and every LoginHelper notify call.
     */
    private int callingPid;
    /**
     * Region string sent with phone registration and code requests. It is derived from the dial
     * code in countryCodeView and stays empty until registerByPhone or sendCode computes it.
     */
    private String countryCode = "";

    private LoginInfoStore loginInfoStore;
    /**
     * The user record in use. onCreate starts with an empty one, and the login intent replaces it
     * with the stored record. Account and platform logins reload it after saving, and the login
     * flows write the typed credentials and new tokens into it.
     */
    private UserParcelable userParcel;
    /**
     * Stored tourist record, loaded by onCreate and loginTourist. loginSavedTourist and the 2003
     * verify path read and update it, and the saved-tourist failure report reads its nickname.
     */
    private TouristUserParceable touristParcel;
    private TokenStore tokenStore;
    private UserinfoCache userinfoCache;
    private UserSessionStore userSessionStore;
    private AccountStore accountStore;

    /**
     * Written by validateAccountRegister from the agreement box.
     */
    private boolean agreed = false;
    /**
     * Both flags come from TimeUtils in onCreate. They decide whether the register link and the
     * quick-login text are shown.
     */
    private boolean showRegister = true;
    private boolean showQuickLogin = true;
    /**
     * When true, continueButton opens the auth-submit screen instead of returning to login or to
     * the caller.
     */
    private boolean useAuthSubmit = false;
    /**
     * Set from the isSwitchUser extra. It clears the prefilled login fields and makes onCreate log
     * out the saved account through the facade.
     */
    private boolean switchUser = false;

    // 后台回调通过消息切换当前页面
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 3 opens the verify screen, 1001 the captcha, 1002 closes with the typed
            // account, 1004 opens the phone-code screen, 1005 the login form and msgShowAuthSubmit
            // the auth-submit screen; other codes are ignored. The target methods read state to
            // pick animations and bindings, so senders that need a given verify binding set state
            // before sending, as loginTourist does. onDestroy drops any message still queued.
            switch (msg.what) {
                case 3:
                    showVerifyView();
                    break;
                case 1001:
                    showCaptcha();
                    break;
                case 1002:
                    closeWithAccount();
                    break;
                case 1004:
                    showPhoneCodeView();
                    break;
                case 1005:
                    showLoginView();
                    break;
                case msgShowAuthSubmit:
                    showAuthSubmit();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every focus helper ends here. It always passes loginAccountInput as the target view with
     * SHOW_FORCED, whichever field took focus.
     */
    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(loginAccountInput, InputMethodManager.SHOW_FORCED);
    }

    private void focusAccountInput() {
        loginPasswordInput.clearFocus();
        loginAccountInput.requestFocus();
        showKeyboard();
    }

    private void focusPasswordInput() {
        loginAccountInput.clearFocus();
        loginPasswordInput.requestFocus();
        showKeyboard();
    }

    /**
     * Newlines are removed before trimming, so " ab\nc " becomes "abc". The results are stored in
     * username and password as a side effect. Checks run in this order: empty account, empty
     * password, DynamicLoader.utils.checkPassword. The first failure toasts, moves focus to that
     * field and returns false.
     */
    private boolean validateLogin() {
        username = loginAccountInput.getText().toString().replace("\n", "").trim();
        password = loginPasswordInput.getText().toString().replace("\n", "").trim();

        if (username.length() == 0) {
            ToastUtils.show(context, StringIds.account_empty);
            focusAccountInput();
            return false;
        }
        if (password.length() == 0) {
            ToastUtils.show(context, StringIds.password_empty);
            focusPasswordInput();
            return false;
        }
        if (!DynamicLoader.utils.checkPassword(password)) {
            ToastUtils.show(context, StringIds.password_invalid);
            focusPasswordInput();
            return false;
        }
        return true;
    }

    /**
     * Only an empty code is rejected here. verifyAuth sends the text as typed, without trimming.
     */
    private boolean validateAuthCode() {
        String code = verifyCodeInput.getText().toString();
        if (code.length() == 0) {
            ToastUtils.show(context, StringIds.verify_code_empty);
            verifyCodeInput.requestFocus();
            showKeyboard();
            return false;
        }
        return true;
    }

    private void focusRegisterAccount() {
        registerAccountPassword.clearFocus();
        registerAccountInput.requestFocus();
        showKeyboard();
    }

    private void focusRegisterPassword() {
        registerAccountInput.clearFocus();
        registerAccountPassword.requestFocus();
        showKeyboard();
    }

    private void focusPhoneInput() {
        registerPasswordInput.clearFocus();
        registerPhoneInput.requestFocus();
        showKeyboard();
    }

    /**
     * The uid comes from the stored login record, not from currentAuth. Every space is removed
     * from both passwords, so "a b" is sent as "ab"; login only trims the ends. Success clears
     * both fields and swaps to the done panel, and failure toasts the message from the bundle.
     */
    private void changePassword() {
        String uid = String.valueOf(new LoginInfoStore(context).load().uid);
        String oldPass = resetOldPasswordInput.getText().toString().replaceAll(" ", "");
        String newPass = resetNewPasswordInput.getText().toString().replaceAll(" ", "");
        DynamicLoader.taskLauncher.changePassword(uid, oldPass, newPass, new SimpleTaskCallBackListener(context) {

            @Override
            public void onFailed(Bundle bundle) {
                String msg = bundle.getString("message");
                ToastUtils.show(context, msg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                resetOldPasswordInput.setText("");
                resetNewPasswordInput.setText("");
                showPasswordChanged();
            }
        });
    }

    /**
     * Starts initialisation through taskLauncher.initSdk. All four callbacks are empty, so nothing
     * in this activity waits for the result or reacts to it.
     */
    private void preloadConfig() {
        DynamicLoader.taskLauncher.initSdk(new SimpleTaskCallBackListener(context) {
            @Override
            public void onFailed(Bundle bundle) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Bundle bundle) {
            }
        });
    }

    /**
     * The region comes from the dial code in countryCodeView: "+86" loses its plus, parses to 86
     * and goes through CountryUtils.getRegion. Without a country view the default code is used,
     * and empty view text keeps the previous countryCode. Text left after the plus must be digits,
     * or Integer.parseInt throws.
     */
    private void registerByPhone() {
        String phone = registerPhoneInput.getText().toString();
        String code = registerCodeInput.getText().toString();
        String invite = registerInviteInput.getText().toString();
        if (countryCodeView != null) {
            String prefix = countryCodeView.getText().toString().replace("+", "");
            if (!TextUtils.isEmpty(prefix)) {
                int prefixNumber = Integer.parseInt(prefix);
                countryCode = String.valueOf(CountryUtils.getRegion(prefixNumber));
            }
        } else {
            countryCode = String.valueOf(CountryUtils.getRegion(CountryUtils.defaultCode));
        }
        username = registerPhoneInput.getText().toString();
        password = registerPasswordInput.getText().toString();
        // The typed credentials go into userParcel before the request. The callbacks read the
        // username field, not the phone variable.
        userParcel.username = username;
        userParcel.password = password;
        DynamicLoader.taskLauncher.registerByPhone(phone, countryCode, invite, code, password,
                new SimpleTaskCallBackListener(context) {
                    @Override
                    public void onFailed(Bundle bundle) {
                        super.onFailed(bundle);
                        // super.onFailed runs first, then a type-1 report carries the error code
                        // from the bundle. Nothing here changes the screen.
                        int code = bundle.getInt("e_code");
                        reporter = new PayReporter(context, AppConfig.serverId, AppConfig.merchantId, AppConfig.appId, "", AppConfig.reportSdkTag, AppConfig.reportVersion, AppConfig.channel, AppConfig.reportGameKey);
                        reporter.report(1, username, code);
                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        // The new uid is read from the bundle's "request" entry. A fresh login
                        // record holding only that uid and the username is saved; no password is
                        // written into it here. The success panel follows the type-0 report.
                        String uid = bundle.getString("request");
                        UserParcelable userParcelable = new UserParcelable();
                        userParcelable.uid = uid;
                        userParcelable.username = username;
                        loginInfoStore.save(userParcelable);
                        reporter = new PayReporter(context, AppConfig.serverId, AppConfig.merchantId, AppConfig.appId, uid, AppConfig.reportSdkTag, AppConfig.reportVersion, AppConfig.channel, AppConfig.reportGameKey);
                        reporter.report(0, username, 0);
                        showSuccess();
                    }
                });
    }

    /**
     * bindType decides what follows a successful check: 2001 completes an account login and
     * records it, 2002 completes a new tourist login, and 2003 completes a stored tourist login
     * using touristParcel. A success bundle without an auth does nothing.
     */
    private void verifyAuth(final int bindType) {
        // 登录失败要求短信验证（500001）时没有 currentAuth，用账号保存的令牌
        String authToken = currentAuth != null ? currentAuth.accessToken : userParcel.access_token;
        // The typed SMS code travels as the binding key next to the token.
        String bindingKey = verifyCodeInput.getText().toString();
        DynamicLoader.taskLauncher.loginByToken(authToken, bindingKey, new SimpleTaskCallBackListener(context) {

            @Override
            public void onSuccess(Bundle bundle) {
                ValreLiaAuth auth = (ValreLiaAuth) bundle.getParcelable("auth");
                if (auth != null) {
                    LogUtils.d(auth.toString());
                    // With no earlier auth, the returned one is adopted whole. Otherwise only its
                    // verified flag is copied, and the existing auth keeps its tokens and
                    // nickname.
                    if (currentAuth == null) {
                        currentAuth = auth;
                    }
                    currentAuth.verified = auth.verified;
                    if (bindType == 2001) {
                        onAccountLogin(currentAuth, true);
                        DynamicLoader.contextHelper.recordLogin(userParcel, currentAuth);
                    } else if (bindType == 2002) {
                        onTouristAuthorized(currentAuth);
                    } else if (bindType == 2003) {
                        onTouristLogin(touristParcel, currentAuth);
                    }
                }
            }
        });
    }

    /**
     * Lists every entry of CountryUtils.countries as a "+code" string, anchors the popup at viewId
     * and passes the current text to the adapter. The chosen entry, such as "+86", is written back
     * into view, and registerByPhone and sendCode strip the plus later.
     */
    private void showCountryPicker(final TextView view, int viewId) {
        ListPopup popup = new ListPopup(this);
        List<String> codeList = new ArrayList<>();
        Iterator<CountryInfo> iterator = CountryUtils.countries.iterator();
        while (iterator.hasNext()) {
            codeList.add("+" + iterator.next().getCode());
        }
        popup.setAdapter(new TouristActivity.SimpleAdapter(codeList, this, view.getText().toString()), new ListPopup.ItemCallback() {
            @Override
            public void onCallBack(Object item, int position) {
                view.setText((String) item);
            }
        });
        popup.show(findViewById(viewId), null);
    }

    /**
     * Completes a tourist login from a fresh auth. It calls loginoutUser, stores the tourist
     * through saveTouristInfoWithAuth, toasts a welcome, reports and returns a JSON result.
     * nickname and name always resolve to the same value, the auth nickname or else the uid.
     */
    private void onTouristAuthorized(ValreLiaAuth auth) {
        DynamicLoader.utils.loginoutUser(context);
        LogUtils.d("----resultBiliAuth----", auth.toString());
        ProgressDialogUtils.dismiss();
        currentAuth = auth;
        JSONObject jsonObject = new JSONObject();
        saveTouristInfoWithAuth(currentAuth);
        String uid = currentAuth.uid;
        String access_token = currentAuth.accessToken;
        String expire_times = currentAuth.expireIn;
        String nickname = !TextUtils.isEmpty(auth.nickname) ? auth.nickname : uid;
        String name = !TextUtils.isEmpty(auth.nickname) ? auth.nickname : nickname;
        // The welcome uses currentAuth.nickname directly, without the uid fallback, so an empty
        // nickname shows only the prefix and suffix.
        String welcomeText = getResources().getString(StringIds.welcome_prefix) + currentAuth.nickname
                + getResources().getString(StringIds.welcome_suffix);
        ToastUtils.showLong(context, welcomeText);
        try {
            jsonObject.put("result", "1");
            jsonObject.put("uid", uid);
            jsonObject.put("username", name);
            jsonObject.put("nickname", nickname);
            jsonObject.put("access_token", access_token);
            jsonObject.put("expire_times", expire_times);
            jsonObject.put("refresh_token", access_token);
            // Kept in result so bindAuth and the stateDone back press can return this JSON later.
            // The access token is sent again as refresh_token.
            result = jsonObject;
        } catch (JSONException e) {
            LogUtils.printExceptionStackTrace(e);
        }
        reporter = new PayReporter(context, uid);
        reporter.report(0, name, 0, 0);
        returnResult(jsonObject);
    }

    /**
     * Handles a successful platform login reported by LoginFacade, and ignores a null auth.
     * contextHelper is cleared, then the auth is saved under bindType and reported. The JSON
     * fields are read back from LoginInfoStore afterwards, with third_accessKey as refresh_token.
     */
    private void onThirdPartyLogin(ValreLiaAuth auth, int bindType) {
        if (auth == null) {
            return;
        }
        currentAuth = auth;
        DynamicLoader.contextHelper.clear();
        DynamicLoader.contextHelper.saveThirdParty(auth, bindType);
        reporter = new PayReporter(context, currentAuth.uid);
        reporter.report(0, currentAuth.nickname, bindType, 0);
        JSONObject jsonObject = new JSONObject();
        userParcel = new LoginInfoStore(context).load();
        // The fallbacks chain: nickname falls back to uid, and name falls back to that nickname.
        // With an empty nickname and username and uid "42", both fields carry "42".
        String nickname = !TextUtils.isEmpty(userParcel.nickname) ? userParcel.nickname : userParcel.uid;
        String name = !TextUtils.isEmpty(userParcel.username) ? userParcel.username : nickname;
        String welcomeSuffix = getResources().getString(StringIds.welcome_suffix);
        ToastUtils.showLong(context, currentAuth.nickname + welcomeSuffix);
        try {
            jsonObject.put("result", "1");
            jsonObject.put("uid", userParcel.uid);
            jsonObject.put("username", name);
            jsonObject.put("nickname", nickname);
            jsonObject.put("access_token", userParcel.access_token);
            jsonObject.put("expire_times", userParcel.expire_in);
            jsonObject.put("refresh_token", userParcel.third_accessKey);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        returnResult(jsonObject);
    }

    /**
     * Completes a password login (isQuick true) or a single-sign-on login (isQuick false).
     * saveAccount stores auth with the current username and password. The remember map gains
     * username→password only when isQuick is true and rememberCheck is ticked, but it is saved
     * back either way.
     */
    private void onAccountLogin(ValreLiaAuth auth, boolean isQuick) {
        // The dialog closes before the null check, so even a null auth removes the spinner. The
        // activity stays open in that case.
        ProgressDialogUtils.dismiss();
        if (auth == null) {
            return;
        }
        currentAuth = auth;
        DynamicLoader.contextHelper.saveAccount(currentAuth, username, password);
        String uid = currentAuth.uid;
        // For the report, an empty typed username falls back to the auth nickname.
        String name = !TextUtils.isEmpty(username) ? username : currentAuth.nickname;
        reporter = new PayReporter(context, uid);
        reporter.report(0, name, 0, 0);
        UNamePwdMap uNamePwdMap = accountStore.load();
        // 记住账号密码
        if (isQuick && rememberCheck.isChecked()) {
            uNamePwdMap.mUNamepwdMap.put(username, password);
        }
        accountStore.save(uNamePwdMap);
        JSONObject jsonObject = new JSONObject();
        // The returned JSON comes from the login record as loaded after saveAccount, not from
        // auth, and refresh_token is taken from that record.
        userParcel = new LoginInfoStore(context).load();
        uid = String.valueOf(userParcel.uid);
        String nickname = !TextUtils.isEmpty(userParcel.nickname) ? userParcel.nickname : uid;
        name = !TextUtils.isEmpty(userParcel.username) ? userParcel.username : nickname;
        String welcomeSuffix = getResources().getString(StringIds.welcome_suffix);
        ToastUtils.showLong(context, currentAuth.nickname + welcomeSuffix);
        try {
            jsonObject.put("result", "1");
            jsonObject.put("uid", uid);
            jsonObject.put("username", name);
            jsonObject.put("nickname", nickname);
            jsonObject.put("access_token", userParcel.access_token);
            jsonObject.put("expire_times", userParcel.expire_in);
            jsonObject.put("refresh_token", userParcel.refresh_token);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
        returnResult(jsonObject);
    }

    /**
     * Completes a stored-tourist login. tourist's tokens and expiries are merged into the record
     * currently in tokenStore, keeping its other fields, stamped with the current time and marked
     * logged in. A null tourist returns after closing the dialog and leaves the activity open.
     */
    private void onTouristLogin(TouristUserParceable tourist, ValreLiaAuth auth) {
        DynamicLoader.utils.loginoutUser(context);
        ProgressDialogUtils.dismiss();
        if (tourist == null) {
            return;
        }
        // When auth is given, its nickname (the uid when empty), avatar and small avatar also go
        // into the merged record before it is saved.
        TouristUserParceable old = tokenStore.load();
        old.access_token = tourist.access_token;
        old.refresh_token = tourist.refresh_token;
        old.expire_in = tourist.expire_in;
        old.long_expire_in = tourist.long_expire_in;
        old.last_login_time = TimeUtils.now();
        old.is_login = true;
        if (auth != null) {
            old.nickname = TextUtils.isEmpty(auth.nickname) ? "" + tourist.uid : auth.nickname;
            old.avatar = auth.avatar;
            old.s_avatar = auth.smallAvatar;
        }
        tokenStore.save(old);
        reporter = new PayReporter(context, String.valueOf(tourist.uid));
        // The report uses the nickname of the tourist passed in, not the merged record, and
        // finishTouristLogin then notifies the caller.
        reporter.report(0, tourist.nickname, 0, 0);
        finishTouristLogin();
    }

    /**
     * Saves the user through contextHelper, reports with the user's platform and finishes. No JSON
     * result is sent, so loginSavedUser follows this call with updateUser and finishUserLogin.
     */
    private void onSavedUserLogin(UserParcelable user, ValreLiaAuth auth) {
        ProgressDialogUtils.dismiss();
        if (user == null) {
            return;
        }
        DynamicLoader.contextHelper.saveUser(user, auth);
        reporter = new PayReporter(context, String.valueOf(user.uid));
        reporter.report(0, user.nickname, user.platform, 0);
        finish();
    }

    /**
     * Registers a username through loginByCaptcha with the given captcha, which is empty on the
     * first try, and the typed password. Success saves a login record with the uid from the
     * bundle's "result" entry and shows the success panel.
     */
    private void registerAccount(String captcha) {
        username = registerAccountInput.getText().toString();
        password = registerAccountPassword.getText().toString();
        userParcel.username = username;
        userParcel.password = password;
        DynamicLoader.taskLauncher.loginByCaptcha(username, captcha, password, new SimpleTaskCallBackListener(context) {

            @Override
            public void onFailed(Bundle bundle) {
                // Every failure is reported first. Code -105 then opens the captcha panel, whose
                // submit calls back here with the upper-cased captcha; other codes toast the
                // message.
                int code = bundle.getInt("e_code");
                String msg = bundle.getString("message");
                reporter = new PayReporter(context, AppConfig.serverId, AppConfig.merchantId, AppConfig.appId, "", AppConfig.reportSdkTag, AppConfig.reportVersion, AppConfig.channel, AppConfig.reportGameKey);
                reporter.report(1, username, code);
                // 需要图形验证码
                if (code == -105) {
                    Message message = new Message();
                    message.what = 1001;
                    handler.sendMessage(message);
                    return;
                }
                ToastUtils.show(context, msg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                String uid = bundle.getString("result");
                UserParcelable userParcelable = new UserParcelable();
                userParcelable.uid = uid;
                userParcelable.username = username;
                loginInfoStore.save(userParcelable);
                reporter = new PayReporter(context, AppConfig.serverId, AppConfig.merchantId, AppConfig.appId, uid, AppConfig.reportSdkTag, AppConfig.reportVersion, AppConfig.channel, AppConfig.reportGameKey);
                reporter.report(0, username, 0);
                showSuccess();
            }
        });
    }

    /**
     * Confirms currentAuth through taskLauncher.verifyAuth. On success, type 2001 returns the
     * stored result JSON and 2002 notifies a tourist login; any other type does nothing.
     */
    private void bindAuth(final int bindType) {
        DynamicLoader.taskLauncher.verifyAuth(currentAuth, new SimpleTaskCallBackListener(context) {

            @Override
            public void onSuccess(Bundle bundle) {
                if (bindType == 2001) {
                    returnResult(result);
                } else if (bindType == 2002) {
                    finishTouristLogin();
                }
            }
        });
    }

    /**
     * Shows the logging-in dialog and calls loginoutUser, then reuses a stored tourist token
     * through loginSavedTourist when one exists. Otherwise it asks the server for a new tourist
     * login with captchaCode, which is empty unless the captcha panel supplied one.
     */
    private void loginTourist(String captchaCode) {
        ProgressDialogUtils.show(context, null, StringIds.logging_in, true, false);
        touristParcel = tokenStore.load();
        DynamicLoader.utils.loginoutUser(context);
        if (touristParcel != null && !TextUtils.isEmpty(touristParcel.access_token)
                && !TextUtils.isEmpty("" + touristParcel.uid)) {
            loginSavedTourist();
        } else {
            new AsyncTask<String, String, ValreLiaAuth>() {
                String captcha;

                @Override
                protected ValreLiaAuth doInBackground(String... params) {
                    captcha = params[0];
                    try {
                        // This runs on the worker thread. An unverified result sets state to
                        // stateNonAuthorVerify before message 3, so showVerifyView binds bindType
                        // 2002. It then returns null, and onPostExecute only closes the dialog.
                        ValreLiaAuth auth = DynamicLoader.authApi.touristLogin(context, captcha);
                        currentAuth = auth;
                        if (!auth.verified) {
                            state = stateNonAuthorVerify;
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessage(message);
                            return null;
                        }
                        return auth;
                    } catch (ValreLiaExceptionCode e) {
                        LogUtils.printExceptionStackTrace(e);
                        int code = e.mCode;
                        String message = e.getMessage();
                        // -105 opens the captcha panel. Its submit, bound while state is
                        // stateLogin, calls loginTourist again with the typed code.
                        if (code == -105) {
                            Message captchaMessage = new Message();
                            captchaMessage.what = 1001;
                            handler.sendMessage(captchaMessage);
                            return null;
                        }
                        // -1 keeps the exception's own message; any other code is looked up with
                        // getErrorMessage. The failure text reaches the toast through
                        // publishProgress, because onProgressUpdate runs on the main thread.
                        String errorText = code != -1 ? ValreLiaExceptionCode.getErrorMessage(code) : message;
                        reporter = new PayReporter(context, "");
                        reporter.report(1, "", code);
                        publishProgress(getResources().getString(StringIds.login_failed) + errorText);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(ValreLiaAuth auth) {
                    // The dialog is always closed. A non-null auth is reported and then finished
                    // through onTouristAuthorized.
                    ProgressDialogUtils.dismiss();
                    if (auth != null) {
                        reporter = new PayReporter(context, "");
                        reporter.report(0, "", 0);
                        currentAuth = auth;
                        onTouristAuthorized(currentAuth);
                    }
                }

                @Override
                protected void onProgressUpdate(String... values) {
                    if (values == null) {
                        return;
                    }
                    ToastUtils.showLong(context, values[0]);
                }
            }.execute(captchaCode);
        }
    }

    /**
     * Returns a bare success result that holds only result "1". cancelButton and continueButton
     * use it when login was not the entry screen.
     */
    private void returnSuccess() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        returnResult(jsonObject);
    }

    /**
     * Animates out whichever of the account-register, captcha or phone-code panels state names. It
     * then hides the account-register, register and captcha panels and sets stateSuccess, in which
     * back presses are ignored. Back becomes invisible rather than gone, and close is hidden.
     */
    private void showSuccess() {
        titleText.setText("");
        successLayout.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.GONE);

        primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_out);
        secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_in);
        if (state == stateAccountRegister) {
            accountRegisterLayout.setAnimation(primaryAnim);
        } else if (state == stateCaptchaAccount) {
            captchaLayout.setAnimation(primaryAnim);
        } else if (state == statePhoneCode) {
            phoneCodeLayout.setAnimation(primaryAnim);
        }
        successLayout.setAnimation(secondaryAnim);
        primaryAnim.start();
        secondaryAnim.start();
        accountRegisterLayout.setVisibility(View.GONE);
        registerLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.GONE);
        state = stateSuccess;
    }

    /**
     * Reads the typed credentials the same way validateLogin does and sends them to loginByUid
     * with the stored uid and access token. A 500001 failure opens the verify screen, where
     * verifyAuth falls back to userParcel.access_token. Other failures toast and report. On
     * success, a missing auth stops here, an unverified one opens the verify screen, and a
     * verified one goes through onAccountLogin and then recordLogin.
     */
    private void login() {
        username = loginAccountInput.getText().toString().replace("\n", "").trim();
        password = loginPasswordInput.getText().toString().replace("\n", "").trim();
        LogUtils.d("username=" + username + "checkBoxLogin=" + rememberCheck);
        String access_token = userParcel.access_token;
        String uid = String.valueOf(userParcel.uid);
        userParcel.username = username;
        userParcel.password = password;
        DynamicLoader.taskLauncher.loginByUid(username, password, uid, access_token, new SimpleTaskCallBackListener(context) {

            @Override
            public void onFailed(Bundle bundle) {
                int code = bundle.getInt("e_code", -1);
                String msg = bundle.getString("message");
                // 需要短信验证
                if (code == 500001) {
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                    return;
                }
                ToastUtils.show(context, msg);
                reporter = new PayReporter(context, AppConfig.serverId, AppConfig.merchantId, AppConfig.appId, "", AppConfig.reportSdkTag, AppConfig.reportVersion, AppConfig.channel, AppConfig.reportGameKey);
                reporter.report(1, username, 0, code);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                // currentAuth takes the result even when it is null, so a later verify step then
                // reads the stored token.
                ValreLiaAuth auth = (ValreLiaAuth) bundle.getParcelable("auth");
                currentAuth = auth;
                if (auth == null) {
                    return;
                }
                if (!auth.verified) {
                    currentAuth = auth;
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                    return;
                }
                onAccountLogin(auth, true);
                DynamicLoader.contextHelper.recordLogin(userParcel, auth);
            }
        });
    }

    /**
     * Starts another app's single-sign-on activity by explicit component and passes this package
     * name; the reply arrives in onActivityResult under biliRequestCode. When no such activity is
     * installed, the exception is caught and the login form is shown.
     */
    private void loginWithBili() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("tv.danmaku.bili", "tv.danmaku.bili.activities.login.SSOActivity"));
        intent.putExtra("package_name", getPackageName());
        intent.setAction("tv.danmaku.bili.action.AUTHORIZE");
        try {
            startActivityForResult(intent, biliRequestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.printExceptionStackTrace(e);
            showLoginView();
        }
    }

    /**
     * Logs in again from the stored user record without showing the form. Because of the third
     * condition, isRefreshToken is true whenever status differs from STATUS_LOGGED_IN. buffer
     * collects tag strings that are sent with the reports.
     */
    private void loginSavedUser() {
        // Tourist login state is cleared before the user login starts.
        DynamicLoader.utils.loginoutTourist(context);
        final int status = DynamicLoader.utils.checkLoginedStatus(context);
        final boolean isRefreshToken = status == DefaultUtils.STATUS_ACCESS_EXPIRED
                || status == DefaultUtils.STATUS_TOKEN_EXPIRED
                || status != DefaultUtils.STATUS_LOGGED_IN;
        final StringBuffer buffer = new StringBuffer();
        // Tags are gathered only for a platform 0 user that needs a refresh, the same case that
        // takes the refresh route below.
        if (isRefreshToken && userParcel.platform == 0) {
            buffer.append("expires");
            buffer.append("_91002");
            if (status == DefaultUtils.STATUS_TOKEN_EXPIRED) {
                buffer.append("");
            } else if (status == DefaultUtils.STATUS_ACCESS_EXPIRED) {
                buffer.append("");
            }
        }

        new AsyncTask<UserParcelable, String, ValreLiaAuth>() {
            String errorMessage;
            int errorCode;

            @Override
            protected ValreLiaAuth doInBackground(UserParcelable... users) {
                try {
                    UserParcelable user = users[0];
                    // There are three routes. Platform 0 needing a refresh exchanges the stored
                    // token with refreshToken, logs in with the new token and merges the results,
                    // keeping the login's verified flag. Platform 0 with a live token logs in with
                    // uid and token. Any other platform logs in with uid, token, third_accessKey
                    // and platform.
                    if (isRefreshToken && user.platform == 0) {// 免登
                        ValreLiaAuth refreshedAuth = DynamicLoader.authApi.refreshToken(context, user.access_token);
                        ValreLiaAuth loginAuth = DynamicLoader.authApi.login(context, "", refreshedAuth.accessToken, "", "", 0,
                                null);
                        refreshedAuth.merge(loginAuth);
                        refreshedAuth.verified = loginAuth.verified;
                        return refreshedAuth;
                    }
                    if (!isRefreshToken && user.platform == 0) {
                        return DynamicLoader.authApi.login(context, user.uid, user.access_token, "", "",
                                user.platform, null);
                    } else {
                        return DynamicLoader.authApi.login(context, user.uid, user.access_token, "",
                                user.third_accessKey, user.platform, null);
                    }
                } catch (ValreLiaExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    errorCode = e.mCode;
                    errorMessage = e.getMessage();
                    // On -101 the stored access token is erased, so the next onCreate finds no
                    // token and shows the form, and a failure report carries the tags. For a
                    // non-zero platform, 900000 erases both the access token and third_accessKey.
                    // Every code except -1 swaps the message for getErrorMessage.
                    if (errorCode == -101) {
                        UserParcelable tmpUserParcel = loginInfoStore.load();
                        tmpUserParcel.access_token = null;
                        loginInfoStore.save(tmpUserParcel);
                        buffer.append("_91005").append("_91008");
                        new PayReporter(context)
                                .report(1, userParcel.username, tmpUserParcel.platform, errorCode, buffer.toString());
                    } else if (userParcel.platform != 0 && errorCode == 900000) {
                        UserParcelable tmpUserParcel = loginInfoStore.load();
                        tmpUserParcel.access_token = null;
                        tmpUserParcel.third_accessKey = null;
                        loginInfoStore.save(tmpUserParcel);
                    }
                    if (e.mCode != -1) {
                        errorMessage = ValreLiaExceptionCode.getErrorMessage(errorCode);
                    }
                } catch (HttpException | IOException e) {
                    errorMessage = getResources().getString(StringIds.network_error);
                    // 网络不可用时先用本地信息登录，后台同步
                    if (!isRefreshToken || userParcel.platform != 0) {
                        // The offline fallback is skipped only for platform 0 needing a refresh.
                        // Otherwise the record is reloaded, any earlier sync thread is stopped, a
                        // new UserSyncThread is started, and ValreLiaAuth.fromUser builds the auth
                        // from the local record.
                        userParcel = loginInfoStore.load();
                        stopSyncThreads();
                        userSyncThread = new UserSyncThread(context, userParcel);
                        userSyncThread.start();
                        return ValreLiaAuth.fromUser(userParcel);
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                if (values == null) {
                    return;
                }
                ToastUtils.showLong(context, values[0]);
            }

            @Override
            protected void onPostExecute(ValreLiaAuth auth) {
                ProgressDialogUtils.dismiss();
                if (auth == null) { // 登录失败
                    String prefix = getResources().getString(StringIds.login_failed);
                    ToastUtils.show(context, prefix + errorMessage);
                    showLoginView();
                    reporter = new PayReporter(context, "");
                    reporter.report(1, username, userParcel.platform, errorCode);
                } else {
                    // Refreshed platform 0 login: the new token, expiries, nickname and avatars
                    // are copied into userParcel, and Long.valueOf needs numeric expiry strings.
                    // An unverified auth opens the verify screen with bindType 2001, since state
                    // is still stateLogin. A verified one is saved through onSavedUserLogin and
                    // updateUser.
                    if (isRefreshToken && userParcel.platform == 0) {
                        buffer.append("_91006");
                        new PayReporter(context).report(0, userParcel.username, 0, 0, buffer.toString());
                        userParcel.access_token = auth.accessToken;
                        userParcel.expire_in = Long.valueOf(auth.expireIn);
                        userParcel.long_expire_in = Long.valueOf(auth.longExpireIn);
                        userParcel.nickname = auth.nickname;
                        userParcel.avatar = auth.avatar;
                        userParcel.s_avatar = auth.smallAvatar;
                        currentAuth = auth;
                        if (!currentAuth.verified) {
                            LogUtils.e("onPostExecuteL: " + isRefreshToken);
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessage(message);
                            return;
                        }
                        onSavedUserLogin(userParcel, auth);
                        DynamicLoader.contextHelper.updateUser(userParcel, auth);
                    } else if (isRefreshToken || userParcel.platform != 0) {
                        if (userParcel.platform == 0) {
                            return;
                        }
                        DynamicLoader.contextHelper.saveThirdParty(auth, userParcel.platform);
                        reporter = new PayReporter(context, auth.uid);
                        reporter.report(0, auth.nickname, userParcel.platform, 0);
                        finish();
                    } else {
                        // Platform 0 with a live token takes only the nickname and avatars from
                        // auth. Before the verify screen opens, the stored expiry is copied into
                        // currentAuth.expireIn as a string.
                        userParcel.nickname = auth.nickname;
                        userParcel.avatar = auth.avatar;
                        userParcel.s_avatar = auth.smallAvatar;
                        currentAuth = auth;
                        if (!currentAuth.verified) {
                            Message message = new Message();
                            message.what = 3;
                            currentAuth.expireIn = String.valueOf(userParcel.expire_in);
                            handler.sendMessage(message);
                            return;
                        }
                        onSavedUserLogin(userParcel, auth);
                        DynamicLoader.contextHelper.updateUser(userParcel, auth);
                    }
                    // Every branch that does not return early ends here and notifies the caller
                    // process by pid.
                    finishUserLogin();
                }
            }
        }.execute(userParcel);
    }

    /**
     * Tourist counterpart of loginSavedUser for touristParcel, which the caller must have loaded.
     * It refreshes when status differs from STATUS_LOGGED_IN and otherwise logs in with the stored
     * token. There is no platform split here.
     */
    private void loginSavedTourist() {
        final int status = DynamicLoader.utils.checkTouristLoginedStatus(context);
        final boolean isRefreshToken = status == DefaultUtils.STATUS_ACCESS_EXPIRED
                || status == DefaultUtils.STATUS_TOKEN_EXPIRED
                || status != DefaultUtils.STATUS_LOGGED_IN;
        final StringBuffer buffer = new StringBuffer();
        if (isRefreshToken) {
            buffer.append("expires");
            buffer.append("_91002");
            if (status == DefaultUtils.STATUS_TOKEN_EXPIRED) {
                buffer.append("");
            } else if (status == DefaultUtils.STATUS_ACCESS_EXPIRED) {
                buffer.append("");
            }
        }

        new AsyncTask<TouristUserParceable, String, ValreLiaAuth>() {
            String errorMessage;
            int errorCode;

            @Override
            protected ValreLiaAuth doInBackground(TouristUserParceable... users) {
                try {
                    TouristUserParceable user = users[0];
                    if (isRefreshToken) {// 免登
                        ValreLiaAuth refreshedAuth = DynamicLoader.authApi.refreshToken(context, user.access_token);
                        ValreLiaAuth loginAuth = DynamicLoader.authApi.login(context, "", refreshedAuth.accessToken, "", "", 0, null);
                        refreshedAuth.merge(loginAuth);
                        refreshedAuth.verified = loginAuth.verified;
                        return refreshedAuth;
                    }
                    return DynamicLoader.authApi.login(context, "", user.access_token, "", "", 0, null);
                } catch (ValreLiaExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    errorCode = e.mCode;
                    errorMessage = e.getMessage();
                    if (e.mCode != -1) {
                        errorMessage = ValreLiaExceptionCode.getErrorMessage(errorCode);
                    }
                    // -101 adds its tags and sends a failure report with the tourist's nickname.
                    // The stored tourist token is kept.
                    if (errorCode == -101) {
                        buffer.append("_91005");
                        buffer.append("_91007");
                        new PayReporter(context).report(1, touristParcel.nickname, 0, errorCode, buffer.toString());
                    }
                } catch (HttpException | IOException e) {
                    // 网络不可用时先用本地信息登录，后台同步
                    if (!isRefreshToken) {
                        // Only a login that needed no refresh falls back to the local tourist
                        // record with a new TouristSyncThread. A refresh that fails on the network
                        // shows the network-error text.
                        touristParcel = tokenStore.load();
                        stopSyncThreads();
                        touristSyncThread = new TouristSyncThread(context, touristParcel);
                        touristSyncThread.start();
                        LogUtils.d(touristParcel.toString());
                        return ValreLiaAuth.fromTourist(touristParcel);
                    }
                    errorMessage = getResources().getString(StringIds.network_error);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                if (values == null) {
                    return;
                }
                ToastUtils.showLong(context, values[0]);
            }

            @Override
            protected void onPostExecute(ValreLiaAuth auth) {
                // On failure the dialog is closed here. On success onTouristLogin closes it, or
                // the unverified path closes it before the verify screen.
                if (auth == null) { // 登录失败
                    ProgressDialogUtils.dismiss();
                    String prefix = getResources().getString(StringIds.login_failed);
                    ToastUtils.show(context, prefix + errorMessage);
                    showLoginView();
                    reporter = new PayReporter(context, "");
                    reporter.report(1, touristParcel.nickname, 0, errorCode);
                } else {
                    // A refreshed login copies the new token and expiries into touristParcel. In
                    // both success branches an unverified auth sets stateTouristVerify before
                    // message 3, so the verify submit uses bindType 2003 and later calls
                    // onTouristLogin with touristParcel.
                    if (isRefreshToken) {
                        buffer.append("_91006");
                        new PayReporter(context).report(0, touristParcel.nickname, 0, 0, buffer.toString());
                        touristParcel.access_token = auth.accessToken;
                        touristParcel.expire_in = Long.valueOf(auth.expireIn);
                        touristParcel.long_expire_in = Long.valueOf(auth.longExpireIn);
                        touristParcel.nickname = auth.nickname;
                        touristParcel.avatar = auth.avatar;
                        touristParcel.s_avatar = auth.smallAvatar;
                        currentAuth = auth;
                        if (!currentAuth.verified) {
                            ProgressDialogUtils.dismiss();
                            state = stateTouristVerify;
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessage(message);
                            return;
                        }
                    } else {
                        touristParcel.nickname = auth.nickname;
                        touristParcel.avatar = auth.avatar;
                        touristParcel.s_avatar = auth.smallAvatar;
                        currentAuth = auth;
                        if (!currentAuth.verified) {
                            ProgressDialogUtils.dismiss();
                            state = stateTouristVerify;
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessage(message);
                            return;
                        }
                    }
                    onTouristLogin(touristParcel, auth);
                }
            }
        }.execute(touristParcel);
    }

    /**
     * Notifies the caller process of a user login through LoginHelper instead of returnResult,
     * then finishes.
     */
    private void finishUserLogin() {
        new LoginHelper((Activity) context).notifyUserLogin(callingPid);
        finish();
    }

    /**
     * Same as finishUserLogin for a tourist login. bindAuth, onTouristLogin and the 2002 flow
     * reach the caller through it.
     */
    private void finishTouristLogin() {
        new LoginHelper((Activity) context).notifyTouristLogin(callingPid);
        finish();
    }

    /**
     * Prefills the login form. Username and password extras win over the stored record, and the
     * stored original_password fills the password when no extra is given. Any exception, such as
     * missing extras, is logged and leaves the fields as filled so far.
     */
    private void restoreSavedInput() {
        if (loginInfoStore == null) {
            loginInfoStore = new LoginInfoStore(context);
        }
        try {
            UserParcelable userParcelable = loginInfoStore.load();
            String usernameText = extras.getString("username");
            username = TextUtils.isEmpty(usernameText) ? userParcelable.username : usernameText;
            if (!TextUtils.isEmpty(username)) {
                loginAccountInput.setText(username);
            }
            // This replaces the MaskTransformation that initLoginViews set just before, so the
            // password field ends up with the standard password mask.
            loginPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            String passwordText = extras.getString("password");
            if (!TextUtils.isEmpty(passwordText)) {
                password = passwordText;
            } else {
                password = userParcelable.original_password;
            }
            if (!TextUtils.isEmpty(password)) {
                loginPasswordInput.setText(password);
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    /**
     * Builds a fresh adapter from the remember map's names each time. Picking a row fills both
     * fields and reads the password from the store again. Dismissing sets switchImg back to HIDE,
     * so the next switch to SHOW opens the list again.
     */
    private void showAccountPopup() {
        final ListPopup popup = new ListPopup(this);
        myAdapter = new UserAutoViewAdapter(context);
        myAdapter.setDelOnClickListener(new UserAutoViewAdapter.DelOnClickListener() {

            @Override
            public void delOnClick(View v, int position) {
                // Deleting a row removes the name from the store and from the adapter list, then
                // closes the popup.
                String deleteText = myAdapter.mList.get(position);
                UNamePwdMap uNamePwdMap = accountStore.load();
                uNamePwdMap.mUNamepwdMap.remove(deleteText);
                accountStore.save(uNamePwdMap);
                myAdapter.mList.remove(deleteText);
                myAdapter.notifyDataSetChanged();
                popup.dismiss();
            }
        });
        oldName = new ArrayList<>();
        savedAccounts = accountStore.load().mUNamepwdMap;
        for (String key : savedAccounts.keySet()) {
            oldName.add(key);
        }
        myAdapter.mList.addAll(oldName);
        popup.setAdapter(myAdapter, new ListPopup.ItemCallback() {

            @Override
            public void onCallBack(Object item, int position) {
                String name = myAdapter.mList.get(position);
                loginAccountInput.setText("" + name);
                String pwd = accountStore.load().mUNamepwdMap.get(name);
                loginPasswordInput.setText("" + pwd);
            }
        });
        popup.showWithDismiss(findViewById(ViewIds.account_input_area), mainContainer, new ListPopup.DismissCallback() {

            @Override
            public void onDismiss() {
                switchImg.setStatus(SwitchImg.HIDE);
            }
        });
    }

    /**
     * Calls stopRunning on each sync thread still referenced. The references are kept after
     * stopping, and callers overwrite the one they restart.
     */
    private void stopSyncThreads() {
        if (userSyncThread != null) {
            ((AccountSyncThread) userSyncThread).stopRunning();
        }
        if (nonAuthorSyncThread != null) {
            ((AccountSyncThread) nonAuthorSyncThread).stopRunning();
        }
        if (touristSyncThread != null) {
            ((AccountSyncThread) touristSyncThread).stopRunning();
        }
    }

    /**
     * Binds the login form and resets state and backState to the login screen. It reads titleText
     * and closeButton, so onCreate must find them first. restoreSavedInput runs last and prefills
     * the fields.
     */
    private void initLoginViews() {
        backState = stateLogin;
        state = stateLogin;
        titleText.setText(StringIds.title_login);
        loginAccountInput = (EditText) findViewById(ViewIds.login_account_input);
        loginPasswordInput = (EditText) findViewById(ViewIds.login_password_input);
        rememberCheck = (CheckBox) findViewById(ViewIds.remember_check);
        loginButton = (Button) findViewById(ViewIds.login_button);
        switchButton = (Button) findViewById(ViewIds.register_button);
        clearLoginAccountButton = (ImageButton) findViewById(ViewIds.clear_login_account_button);
        loginScroll = (APScrollView) findViewById(ViewIds.login_scroll);
        quickLoginText = (TextView) findViewById(ViewIds.quick_login_text);
        closeText = (TextView) findViewById(ViewIds.close_text);
        switchImg = (SwitchImg) findViewById(ViewIds.account_switch);
        // Only SHOW opens the account popup; the popup's dismiss callback sets the switch back to
        // HIDE.
        switchImg.setOnStatusChangeListener(new SwitchImg.OnStatusChangeListener() {

            @Override
            public void OnStatusChange(View view, int status) {
                if (status == SwitchImg.SHOW) {
                    showAccountPopup();
                }
            }
        });

        loginAccountInput.addTextChangedListener(new InputHelper.ClearTextWatcher(clearLoginAccountButton));
        loginAccountInput.setOnTouchListener(new InputHelper.ClearTouchListener(loginAccountInput, clearLoginAccountButton));
        loginAccountInput.setOnFocusChangeListener(new InputHelper.ClearFocusListener(clearLoginAccountButton));
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // result -1 with error_code 6002 is the cancel sent by this close button;
                    // back-press cancels use 6001.
                    jsonObject.put("result", -1);
                    jsonObject.put("error_msg", getResources().getString(StringIds.login_cancelled));
                    jsonObject.put("error_code", 6002);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                returnResult(jsonObject);
            }
        });
        clearLoginAccountButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loginAccountInput.setText("");
            }
        });
        // A single MaskTransformation instance serves both fields, until restoreSavedInput
        // replaces it on the password field.
        MaskTransformation transformation = new MaskTransformation();
        loginAccountInput.setTransformationMethod(transformation);
        loginPasswordInput.setTransformationMethod(transformation);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateLogin()) {
                    login();
                }
            }
        });
        switchButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showRegisterPanel();
            }
        });
        // Quick login is offered only when TimeUtils enabled it in onCreate.
        if (showQuickLogin) {
            quickLoginText.setVisibility(View.VISIBLE);
            quickLoginText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onQuickLogin();
                }
            });
        } else {
            quickLoginText.setVisibility(View.GONE);
        }

        // The close text returns the typed account through notifyExit instead of a cancel result.
        closeText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeWithAccount();
            }
        });

        restoreSavedInput();
    }

    /**
     * Mode 0 starts a tourist login at once. Mode 1 first requires the licence under request code
     * 2211. Any other mode does nothing.
     */
    private void onQuickLogin() {
        int mode = DefaultUtils.getLoginMode(this);
        if (mode == 0) {
            loginTourist("");
        } else if (mode == 1) {
            checkTouristToAgreeLicense(2211);
        }
    }

    /**
     * Entry screen for the register intent. It sets backState to stateRegister, so a back press
     * here cancels with 6001 instead of returning to login, and it hides the back button.
     */
    private void showRegisterView() {
        registerLayout.setVisibility(View.VISIBLE);
        touristLayout.setVisibility(View.GONE);
        phoneInputLayout.setVisibility(View.VISIBLE);
        countryCodeText = (TextView) findViewById(ViewIds.country_code_text);
        countryCodeView = countryCodeText;
        findViewById(ViewIds.country_code_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showCountryPicker(countryCodeText, ViewIds.country_code_anchor);
            }
        });

        titleText.setText(StringIds.title_register);
        backButton.setVisibility(View.GONE);
        // Replaces the login-cancel listener with a registration cancel that carries error_code
        // 6001.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", -1);
                    jsonObject.put("error_msg", getResources().getString(StringIds.register_cancelled));
                    jsonObject.put("error_code", 6001);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                returnResult(jsonObject);
            }
        });

        state = stateRegister;
        backState = stateRegister;
    }

    /**
     * Returns to the login form. The animation pair is chosen by state: push for the bind screen,
     * pop for the others it lists. It hides the register, verify, bind, captcha, success, tourist,
     * account-register, reset and auth-submit panels, shows close, hides back and resets state and
     * backState. It also makes the main container visible, which silent re-login hides.
     */
    final void showLoginView() {
        mainContainer.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.VISIBLE);
        primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.pop_in);
        secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.pop_out);
        if (state == stateRegister) {
            loginLayout.setAnimation(primaryAnim);
            registerLayout.setAnimation(secondaryAnim);
        } else if (state == 3) {
            loginLayout.setAnimation(primaryAnim);
            verifyLayout.setAnimation(secondaryAnim);
        } else if (state == stateBind) {
            primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_out);
            secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_in);
            bindLayout.setAnimation(primaryAnim);
            loginLayout.setAnimation(secondaryAnim);
        } else if (state == stateReset) {
            loginLayout.setAnimation(primaryAnim);
            resetLayout.setAnimation(secondaryAnim);
        } else if (state == stateAuthSubmit) {
            authSubmitLayout.setAnimation(secondaryAnim);
            loginLayout.setAnimation(primaryAnim);
        } else if (state == stateSuccess) {
            successLayout.setAnimation(secondaryAnim);
            loginLayout.setAnimation(primaryAnim);
        } else if (state == stateAccountRegister) {
            accountRegisterLayout.setAnimation(secondaryAnim);
            loginLayout.setAnimation(primaryAnim);
        }
        primaryAnim.start();
        secondaryAnim.start();
        titleText.setText(StringIds.title_login);
        registerLayout.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.GONE);
        bindLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        touristLayout.setVisibility(View.GONE);
        accountRegisterLayout.setVisibility(View.GONE);
        resetLayout.setVisibility(View.GONE);
        authSubmitLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        backState = stateLogin;
        state = stateLogin;
    }

    /**
     * Acts only from the verify screen (state 3): it swaps back to the bind panel and sets
     * stateBind. onBackPressed calls it when backState is stateBind.
     */
    private void backToBind() {
        if (state != 3) {
            return;
        }
        bindLayout.setVisibility(View.VISIBLE);
        primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.pop_in);
        secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.pop_out);
        bindLayout.setAnimation(primaryAnim);
        verifyLayout.setAnimation(secondaryAnim);
        primaryAnim.start();
        secondaryAnim.start();
        titleText.setText(StringIds.title_login);
        registerLayout.setVisibility(View.GONE);
        verifyLayout.setVisibility(View.GONE);
        loginLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.GONE);
        touristLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        state = stateBind;
    }

    /**
     * Opens phone registration from login, the register link or a back step. The animation depends
     * on the screen being left: account register, login, register captcha or phone code. It binds
     * the country picker again each time and sets stateRegister.
     */
    private void showRegisterPanel() {
        registerLayout.setVisibility(View.VISIBLE);
        touristLayout.setVisibility(View.GONE);
        phoneInputLayout.setVisibility(View.VISIBLE);
        countryCodeText = (TextView) findViewById(ViewIds.country_code_text);
        countryCodeView = countryCodeText;
        findViewById(ViewIds.country_code_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showCountryPicker(countryCodeText, ViewIds.country_code_anchor);
            }
        });
        if (state == stateAccountRegister) {
            primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_out);
            secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_in);
            accountRegisterLayout.setAnimation(primaryAnim);
            registerLayout.setAnimation(secondaryAnim);
        } else if (state == stateLogin) {
            primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_out);
            secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_in);
            loginLayout.setAnimation(primaryAnim);
            registerLayout.setAnimation(secondaryAnim);
        } else if (state == stateCaptchaRegister) {
            primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.pop_in);
            secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.pop_out);
            registerLayout.setAnimation(primaryAnim);
            captchaLayout.setAnimation(secondaryAnim);
        } else if (state == statePhoneCode) {
            primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.pop_in);
            secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.pop_out);
            phoneInputLayout.setAnimation(primaryAnim);
            phoneCodeLayout.setAnimation(secondaryAnim);
        }
        primaryAnim.start();
        secondaryAnim.start();
        titleText.setText(StringIds.title_register);
        loginLayout.setVisibility(View.GONE);
        accountRegisterLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.GONE);
        phoneCodeLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        state = stateRegister;
        // The back button stays hidden when register was the entry screen, since a back press
        // there cancels.
        if (backState == stateRegister) {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shown after a registration code is sent (message 1004). It copies the phone number into
     * phoneText, animates from the phone input or the captcha panel, hides the phone input and
     * sets statePhoneCode.
     */
    private void showPhoneCodeView() {
        registerLayout.setVisibility(View.VISIBLE);
        phoneCodeLayout.setVisibility(View.VISIBLE);
        phoneText.setText(registerPhoneInput.getText().toString());
        if (state == stateRegister) {
            primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.pop_in);
            secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.pop_out);
            phoneInputLayout.setAnimation(primaryAnim);
            phoneCodeLayout.setAnimation(secondaryAnim);
        } else if (state == stateCaptchaPhoneCode) {
            primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.pop_in);
            secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.pop_out);
            captchaLayout.setAnimation(primaryAnim);
            registerLayout.setAnimation(secondaryAnim);
        }
        primaryAnim.start();
        secondaryAnim.start();
        titleText.setText(StringIds.title_register);
        loginLayout.setVisibility(View.GONE);
        accountRegisterLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.GONE);
        phoneInputLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        state = statePhoneCode;
        // The invite, code and password fields are cleared after the switch, so each code request
        // starts with an empty form.
        registerInviteInput.setText("");
        registerCodeInput.setText("");
        registerPasswordInput.setText("");
    }

    /**
     * Opens SMS verification and binds submit by the state left behind: login gives 2001,
     * stateNonAuthorVerify 2002, stateTouristVerify 2003, and anything else, such as the bind
     * screen, 2001. It unhides the main container, which silent re-login may have hidden, and
     * leaves state at 3.
     */
    private void showVerifyView() {
        if (mainContainer.getVisibility() == View.GONE) {
            mainContainer.setVisibility(View.VISIBLE);
        }
        verifyLayout.setVisibility(View.VISIBLE);
        primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_out);
        secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_in);
        if (state == stateLogin) {
            loginLayout.setAnimation(primaryAnim);
            submitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateAuthCode()) {
                        verifyAuth(2001);
                    }
                }
            });
        } else if (state == stateNonAuthorVerify) {
            loginLayout.setAnimation(primaryAnim);
            submitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateAuthCode()) {
                        verifyAuth(2002);
                    }
                }
            });
        } else if (state == stateTouristVerify) {
            loginLayout.setAnimation(primaryAnim);
            submitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateAuthCode()) {
                        verifyAuth(2003);
                    }
                }
            });
        } else {
            bindLayout.setAnimation(primaryAnim);
            submitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (validateAuthCode()) {
                        verifyAuth(2001);
                    }
                }
            });
        }
        verifyLayout.setAnimation(secondaryAnim);
        primaryAnim.start();
        secondaryAnim.start();
        titleText.setText(StringIds.title_verify);
        loginLayout.setVisibility(View.GONE);
        bindLayout.setVisibility(View.GONE);
        touristLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        state = 3;
    }

    /**
     * Swaps the reset form for its done panel and leaves state unchanged.
     */
    private void showPasswordChanged() {
        resetDoneLayout.setVisibility(View.VISIBLE);
        primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_out);
        secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_in);
        resetFormLayout.setAnimation(primaryAnim);
        resetDoneLayout.setAnimation(secondaryAnim);
        primaryAnim.start();
        secondaryAnim.start();
        resetFormLayout.setVisibility(View.GONE);
    }

    /**
     * Hands the typed account and password to the caller through notifyExit, then finishes with a
     * push transition. The close text, message 1002 and a back press from the reset captcha use
     * it.
     */
    protected void closeWithAccount() {
        new LoginHelper(this).notifyExit(callingPid, loginAccountInput.getText().toString(), loginPasswordInput.getText().toString(), true);
        finish();
        overridePendingTransition(AnimIds.push_in, AnimIds.push_out);
    }

    /**
     * Requests a verification code for the number in view through taskLauncher.resetPassword. It
     * passes the captcha (empty unless it came from the captcha panel), the region derived as in
     * registerByPhone, and type, which is "1" for the reset flow and empty for registration.
     */
    protected void sendCode(final TextView view, String captcha, String type) {
        String phone = view.getText().toString().trim();
        if (countryCodeView != null) {
            String prefix = countryCodeView.getText().toString().replace("+", "");
            if (!TextUtils.isEmpty(prefix)) {
                int prefixNumber = Integer.parseInt(prefix);
                countryCode = String.valueOf(CountryUtils.getRegion(prefixNumber));
            }
        } else {
            countryCode = String.valueOf(CountryUtils.getRegion(CountryUtils.defaultCode));
        }
        DynamicLoader.taskLauncher.resetPassword(phone, captcha, countryCode, type,
                new SimpleTaskCallBackListener(context) {
                    @Override
                    public void onFailed(Bundle bundle) {
                        int code = bundle.getInt("e_code");
                        String msg = bundle.getString("message");
                        // -105 opens the captcha panel, whose submit calls sendCode again with the
                        // typed captcha.
                        if (code == -105) {
                            Message message = new Message();
                            message.what = 1001;
                            handler.sendMessage(message);
                            return;
                        }
                        ToastUtils.show(context, msg);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                sendCodeButton.setClickable(true);
                                resendCodeButton.setClickable(true);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        ToastUtils.show(context, StringIds.code_sent);
                        // The reset captcha flow closes the activity through message 1002. The
                        // three registration states open the phone-code screen through 1004.
                        if (state == stateCaptchaReset) {
                            Message message = new Message();
                            message.what = 1002;
                            handler.sendMessage(message);
                        }
                        if (state == stateRegister || state == stateCaptchaPhoneCode || state == stateCaptchaRegister) {
                            Message message = new Message();
                            message.what = 1004;
                            handler.sendMessage(message);
                        }
                        // 按输入框选择对应的倒计时
                        CountDownTimer timer;
                        if (view == resetAccountNameInput) {
                            timer = resetCodeTimer;
                        } else {
                            // Views other than the two known inputs start no countdown.
                            if (view != registerPhoneInput) {
                                return;
                            }
                            timer = codeTimer;
                        }
                        timer.start();
                    }
                });
    }

    /**
     * Publishes jsonObject under callingPid in LoginHelper.results; a null object leaves the map
     * unchanged. It then wakes any thread waiting on that pid's lock. If no lock is registered,
     * synchronized on null throws NullPointerException, the catch absorbs it, and the activity
     * still finishes.
     */
    protected void returnResult(JSONObject jsonObject) {
        if (jsonObject != null) {
            LoginHelper.results.put(callingPid, jsonObject.toString());
        }
        // 唤醒等待登录结果的调用方
        Integer lock = LoginHelper.locks.get(callingPid);
        try {
            synchronized (lock) {
                lock.notifyAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Opens username registration. The animation is chosen by the screen being left: login, the
     * account captcha or phone registration. The password field is cleared. Back is shown when
     * login was the entry screen; otherwise close is shown.
     */
    protected void showAccountRegister() {
        loginLayout.setVisibility(View.GONE);
        accountRegisterLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.GONE);
        phoneCodeLayout.setVisibility(View.GONE);
        accountRegisterLayout.setVisibility(View.VISIBLE);
        if (state == stateLogin) {
            primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_out);
            secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_in);
            loginLayout.setAnimation(primaryAnim);
            accountRegisterLayout.setAnimation(secondaryAnim);
        } else if (state == stateCaptchaAccount) {
            primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.pop_in);
            secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.pop_out);
            captchaLayout.setAnimation(secondaryAnim);
            accountRegisterLayout.setAnimation(primaryAnim);
        } else if (state == stateRegister) {
            primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.pop_in);
            secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.pop_out);
            registerLayout.setAnimation(secondaryAnim);
            accountRegisterLayout.setAnimation(primaryAnim);
        }
        primaryAnim.start();
        secondaryAnim.start();
        titleText.setText(StringIds.title_account_register);
        registerLayout.setVisibility(View.GONE);
        touristLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        state = stateAccountRegister;
        registerAccountPassword.setText("");
        if (backState == stateLogin) {
            closeButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the captcha views on first use only. If the panel is already showing, for example
     * after a second -105, it just fetches a new image and returns. Otherwise it shows a white
     * placeholder, and performClick runs the image listener, which calls doGetCaptcha.
     */
    protected void showCaptcha() {
        if (captchaInput == null) {
            captchaInput = (EditText) findViewById(ViewIds.captcha_input);
            captchaImage = (ImageView) findViewById(ViewIds.captcha_image);
            captchaSubmitButton = (Button) findViewById(ViewIds.captcha_submit_button);
            captchaImage.setOnClickListener(new InputHelper.ClickCallback() {
                @Override
                public void click(View v) {
                    doGetCaptcha(captchaImage);
                }
            });
        }
        captchaInput.setText("");
        // From here on, submit is rebound by the screen being left, and state moves to the
        // matching captcha code so onBackPressed can return there. Each submit rejects an empty
        // captcha and upper-cases it with the default locale, so "ab3k" is sent as "AB3K".
        if (captchaLayout.getVisibility() == View.VISIBLE) {
            doGetCaptcha(captchaImage);
            return;
        }
        captchaImage.setImageDrawable(new ColorDrawable(Color.WHITE));
        captchaLayout.setVisibility(View.VISIBLE);
        captchaImage.performClick();
        captchaSubmitButton.setText(StringIds.captcha_submit);
        if (state == stateAccountRegister) {
            primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_out);
            secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_in);
            accountRegisterLayout.setAnimation(primaryAnim);
            captchaLayout.setAnimation(secondaryAnim);
            state = stateCaptchaAccount;
            captchaSubmitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String captcha = captchaInput.getText().toString();
                    if (TextUtils.isEmpty(captcha)) {
                        ToastUtils.show(context, StringIds.captcha_empty);
                    } else {
                        String code = captcha.toUpperCase(Locale.getDefault());
                        LogUtils.d("captcha", code);
                        registerAccount(code);
                    }
                }
            });
        } else if (state == stateReset) {
            // Reset flow: the code request uses resetAccountNameInput with type "1".
            primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_out);
            secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_in);
            resetLayout.setAnimation(primaryAnim);
            captchaLayout.setAnimation(secondaryAnim);
            state = stateCaptchaReset;
            captchaSubmitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String captcha = captchaInput.getText().toString();
                    if (TextUtils.isEmpty(captcha)) {
                        ToastUtils.show(context, StringIds.captcha_empty);
                    } else {
                        String code = captcha.toUpperCase(Locale.getDefault());
                        LogUtils.d("captcha", code);
                        sendCode(resetAccountNameInput, code, "1");
                    }
                }
            });
        } else if (state == statePhoneCode) {
            primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_out);
            secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_in);
            registerLayout.setAnimation(primaryAnim);
            captchaLayout.setAnimation(secondaryAnim);
            state = stateCaptchaPhoneCode;
            captchaSubmitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String captcha = captchaInput.getText().toString();
                    if (TextUtils.isEmpty(captcha)) {
                        ToastUtils.show(context, StringIds.captcha_empty);
                    } else {
                        String code = captcha.toUpperCase(Locale.getDefault());
                        LogUtils.d("captcha", code);
                        sendCode(registerPhoneInput, code, "");
                    }
                }
            });
        } else if (state == stateRegister) {
            primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_out);
            secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_in);
            registerLayout.setAnimation(primaryAnim);
            captchaLayout.setAnimation(secondaryAnim);
            state = stateCaptchaRegister;
            captchaSubmitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String captcha = captchaInput.getText().toString();
                    if (TextUtils.isEmpty(captcha)) {
                        ToastUtils.show(context, StringIds.captcha_empty);
                    } else {
                        String code = captcha.toUpperCase(Locale.getDefault());
                        LogUtils.d("captcha", code);
                        sendCode(registerPhoneInput, code, "");
                    }
                }
            });
        } else if (state == stateLogin) {
            primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_out);
            secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_in);
            loginLayout.setAnimation(primaryAnim);
            captchaLayout.setAnimation(secondaryAnim);
            state = stateCaptchaLogin;
            captchaSubmitButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String captcha = captchaInput.getText().toString();
                    if (TextUtils.isEmpty(captcha)) {
                        ToastUtils.show(context, StringIds.captcha_empty);
                    } else {
                        String code = captcha.toUpperCase(Locale.getDefault());
                        LogUtils.d("captcha", code);
                        loginTourist(code);
                    }
                }
            });
        }
        primaryAnim.start();
        secondaryAnim.start();
        titleText.setText(StringIds.title_captcha);
        loginLayout.setVisibility(View.GONE);
        touristLayout.setVisibility(View.GONE);
        resetLayout.setVisibility(View.GONE);
        accountRegisterLayout.setVisibility(View.GONE);
        registerLayout.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a tourist login at once when the licence for requestCode was accepted before;
     * otherwise it shows the agreement. onActivityResult starts the login for request 2211 on
     * result 1202.
     */
    public void checkTouristToAgreeLicense(int requestCode) {
        if (DefaultUtils.hasAgreed(this, requestCode)) {
            loginTourist("");
        } else {
            DefaultUtils.showAgreement(this, requestCode);
        }
    }

    /**
     * Validation order: empty account; checkAccount4Bili must pass; checkAccountQQ and checkPhone
     * must both fail; then empty password, checkPassword and the agreement box. Each failure
     * toasts and moves focus. A missing agreement moves focus to the phone-registration input.
     */
    protected boolean validateAccountRegister() {
        username = registerAccountInput.getText().toString().replace("\n", "").trim();
        password = registerAccountPassword.getText().toString().replace("\n", "").trim();

        if (username.length() == 0) {
            ToastUtils.show(context, StringIds.account_empty);
            focusRegisterAccount();
            return false;
        }
        if (!DynamicLoader.utils.checkAccount4Bili(username)) {
            ToastUtils.show(context, StringIds.account_invalid);
            focusRegisterAccount();
            return false;
        }

        if (DynamicLoader.utils.checkAccountQQ(username)) {
            ToastUtils.show(context, StringIds.account_is_qq);
            focusRegisterAccount();
            return false;
        }

        if (DynamicLoader.utils.checkPhone(username)) {
            ToastUtils.show(context, StringIds.account_is_phone);
            focusRegisterAccount();
            return false;
        }

        if (password.length() == 0) {
            ToastUtils.show(context, StringIds.password_empty);
            focusRegisterPassword();
            return false;
        }
        if (!DynamicLoader.utils.checkPassword(password)) {
            ToastUtils.show(context, StringIds.password_invalid);
            focusRegisterPassword();
            return false;
        }
        // The box state is stored in agreed before it is tested.
        agreed = registerAgreement.isChecked();
        if (!agreed) {
            ToastUtils.show(context, StringIds.agreement_unchecked);
            focusPhoneInput();
            return false;
        }
        return true;
    }

    /**
     * LoginFacade sees every result first, and handling stops when it consumes one. The
     * single-sign-on request and the two licence codes follow. Any other request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (loginFacade.onActivityResult(requestCode, resultCode, data, true)) {
            return;
        }
        // A non-cancelled reply with an access_key logs out the tourist and logs in with that key
        // on a worker thread. Any other outcome shows the login form with a failure toast.
        if (requestCode == biliRequestCode) {
            ProgressDialogUtils.show(context, null, StringIds.logging_in, true, false);
            if (resultCode != Activity.RESULT_CANCELED) {
                String access_key = data.getExtras().getString("access_key");
                if (access_key != null) {
                    DynamicLoader.utils.loginoutTourist(context);
                    userParcel.access_token = access_key;

                    new AsyncTask<UserParcelable, String, ValreLiaAuth>() {

                        @Override
                        protected ValreLiaAuth doInBackground(UserParcelable... users) {
                            try {
                                UserParcelable user = users[0];
                                ValreLiaAuth auth = DynamicLoader.authApi.loginWithAccessKey(context, user.access_token);
                                currentAuth = auth;
                                if (!auth.verified) {
                                    Message message = new Message();
                                    message.what = 3;
                                    handler.sendMessage(message);
                                    return null;
                                }
                                return auth;
                            } catch (ValreLiaExceptionCode e) {
                                LogUtils.printExceptionStackTrace(e);
                                String message = e.getMessage();
                                String errorText = e.mCode != -1 ? ValreLiaExceptionCode.getErrorMessage(e) : message;
                                publishProgress(getResources().getString(StringIds.bili_login_failed) + errorText);
                                reporter = new PayReporter(context, "");
                                reporter.report(1, "", 0, e.mCode);
                            } catch (HttpException | IOException e) {
                                publishProgress(getResources().getString(StringIds.login_failed)
                                        + getResources().getString(StringIds.network_error));
                                reporter = new PayReporter(context, "");
                                reporter.report(1, "", 0, -1);
                            }
                            return null;
                        }

                        @Override
                        protected void onProgressUpdate(String... values) {
                            if (values == null) {
                                return;
                            }
                            ToastUtils.showLong(context, values[0]);
                        }

                        @Override
                        protected void onPostExecute(ValreLiaAuth auth) {
                            ProgressDialogUtils.dismiss();
                            if (auth != null) {
                                // username and password are cleared before onAccountLogin, so
                                // saveAccount receives empty credentials and nothing is
                                // remembered, since isQuick is false. The empty username is then
                                // copied into userParcel for updateUser.
                                username = "";
                                password = "";
                                onAccountLogin(auth, false);
                                LogUtils.d("onActivityResult", userParcel.toString());
                                userParcel.username = username;
                                DynamicLoader.contextHelper.updateUser(userParcel, auth);
                            }
                        }

                    }.execute(userParcel);
                    return;
                }
            }
            showLoginView();
            ProgressDialogUtils.dismiss();
            ToastUtils.showLong(context, StringIds.bili_auth_failed);
            return;
        }
        // Request 2211 starts a tourist login on result 1202 and shows the decline toast on 1203;
        // other results do nothing. Request 2214 shows the decline toast for every result.
        if (requestCode == 2211) {
            if (resultCode == 1202) {
                loginTourist("");
                return;
            }
            if (resultCode != 1203) {
                return;
            }
        } else if (requestCode != 2214) {
            return;
        }
        ToastUtils.show(this, getString(StringIds.license_declined));
    }

    /**
     * Checks run in order. Auth-submit shows a tip and stays, success ignores the press, and
     * stateDone returns result. Captcha screens go back to their origin, except the reset captcha,
     * which closes with the typed account. Phone code goes back to phone input, and account or
     * phone registration returns to login or cancels when it was the entry screen. Anything left
     * falls to backState: from login, the login or bind screen cancels with 6001 and other screens
     * return to login; from bind, other screens go back to bind.
     */
    @Override
    public void onBackPressed() {
        // 绑定后提交
        if (state == stateAuthSubmit) {
            ToastUtils.show(context, StringIds.auth_submit_back_tip);
            return;
        }
        // 登录成功
        if (state == stateSuccess) {
            return;
        }
        if (state == stateDone) {
            returnResult(result);
            return;
        }
        if (state == stateAccountRegister) {
            if (backState == stateAccountRegister) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", -1);
                    jsonObject.put("error_msg", getResources().getString(StringIds.register_cancelled));
                    jsonObject.put("error_code", 6001);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                returnResult(jsonObject);
                return;
            }
            showLoginView();
            return;
        }
        if (state == stateCaptchaAccount) {
            showAccountRegister();
            return;
        }
        if (state == stateCaptchaLogin) {
            showLoginView();
            return;
        }
        if (state == stateCaptchaReset) {
            closeWithAccount();
            return;
        }
        if (state == stateReset) {
            showLoginView();
            return;
        }
        if (state == stateCaptchaRegister) {
            showRegisterPanel();
            return;
        }
        if (state == stateCaptchaPhoneCode) {
            showPhoneCodeView();
            return;
        }
        if (state == statePhoneCode) {
            showRegisterPanel();
            return;
        }
        if (state == stateRegister) {
            if (backState == stateRegister) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("result", -1);
                    jsonObject.put("error_msg", getResources().getString(StringIds.register_cancelled));
                    jsonObject.put("error_code", 6001);
                } catch (Exception e) {
                    LogUtils.printExceptionStackTrace(e);
                }
                returnResult(jsonObject);
                return;
            }
            showLoginView();
            return;
        }
        if (backState == stateLogin) {
            if (state != stateLogin && state != stateBind) {
                showLoginView();
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", -1);
                jsonObject.put("error_msg", getResources().getString(StringIds.login_cancelled));
                jsonObject.put("error_code", 6001);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            returnResult(jsonObject);
        } else if (backState == stateBind) {
            if (state != stateBind) {
                backToBind();
                return;
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", -1);
                jsonObject.put("error_msg", getResources().getString(StringIds.login_cancelled));
                jsonObject.put("error_code", 6001);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            returnResult(jsonObject);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result", -1);
                jsonObject.put("error_msg", getResources().getString(StringIds.register_cancelled));
                jsonObject.put("error_code", 6001);
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
            returnResult(jsonObject);
        }
    }

    /**
     * Finishes at once when ValreLia has no instance. Stores and header views come first; the
     * CallingPid and intent extras are required, and the intent picks the entry screen. AppConfig
     * and the remaining panels are set up afterwards. That still happens before any AsyncTask's
     * onPostExecute, which is posted to the main thread while onCreate is still running.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ValreLia.getInstance() == null) {
            finish();
            return;
        }
        setContentView(LayoutIds.activity_login_reg);
        showQuickLogin = TimeUtils.getInstance().isQuickLoginEnabled();
        showRegister = TimeUtils.getInstance().isRegisterEnabled();
        context = this;
        loginInfoStore = new LoginInfoStore(context);
        userParcel = new UserParcelable();
        tokenStore = new TokenStore(context);
        accountStore = new AccountStore(context);
        mainContainer = findViewById(ViewIds.main_container);
        loginLayout = findViewById(ViewIds.login_layout);
        registerLayout = findViewById(ViewIds.register_layout);
        verifyLayout = findViewById(ViewIds.verify_layout);
        bindLayout = findViewById(ViewIds.bind_layout);
        bindOptionsLayout = findViewById(ViewIds.bind_options_layout);
        captchaLayout = findViewById(ViewIds.captcha_layout);
        headerLayout = findViewById(ViewIds.header_layout);
        touristLayout = findViewById(ViewIds.tourist_layout);
        accountRegisterLayout = findViewById(ViewIds.account_register_layout);
        resetLayout = findViewById(ViewIds.reset_layout);
        authSubmitLayout = findViewById(ViewIds.auth_submit_layout);
        successLayout = findViewById(ViewIds.success_layout);
        phoneCodeLayout = findViewById(ViewIds.phone_code_layout);
        phoneInputLayout = findViewById(ViewIds.phone_input_layout);
        closeButton = (ImageButton) findViewById(ViewIds.close_button);
        backButton = (ImageButton) findViewById(ViewIds.back_button);
        titleText = (TextView) findViewById(ViewIds.title_text);
        closeButton.setVisibility(View.VISIBLE);
        useAuthSubmit = TimeUtils.getInstance().isAuthSubmitEnabled();
        extras = getIntent().getExtras();
        // Bundle.getInt returns 0 when CallingPid is absent, so every result would then be keyed
        // by 0.
        callingPid = extras.getInt("CallingPid");
        LogUtils.d("callingpid:" + callingPid);
        userSessionStore = new UserSessionStore(context);
        userinfoCache = userSessionStore.load();
        // The intent extra must be present, since equals is called on it. tourist_bind saves the
        // passed credentials and shows the form.
        if (extras.getString("intent").equals("tourist_bind")) {
            loginLayout.setVisibility(View.VISIBLE);
            try {
                username = extras.getString("username");
                password = extras.getString("password");
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
                username = "";
                password = "";
            }
            UserParcelable userParcelable = new UserParcelable();
            userParcelable.username = username;
            // The passed password is stored both as password and as original_password, which
            // restoreSavedInput can read back into the form.
            userParcelable.original_password = userParcelable.password = password;
            loginInfoStore.save(userParcelable);
            initLoginViews();
        }
        if (extras.getString("intent").equals("login")) {
            // For the login intent userParcel becomes the stored record; for the other intents it
            // stays the empty record created above.
            userParcel = new LoginInfoStore(context).load();
            touristParcel = new TokenStore(context).load();
            LogUtils.e(userParcel.toString());
            if (userParcel != null && !TextUtils.isEmpty(userParcel.access_token)) {
                ProgressDialogUtils.show(context, null, StringIds.logging_in, true, false);
                mainContainer.setVisibility(View.GONE);
                loginSavedUser();
            } else if (touristParcel != null && !TextUtils.isEmpty(touristParcel.access_token)
                    && !TextUtils.isEmpty("" + touristParcel.uid) && touristParcel.is_login) {
                // A stored tourist is reused only when is_login is set. The container stays hidden
                // during a silent login until showLoginView or showVerifyView brings it back.
                ProgressDialogUtils.show(context, null, StringIds.logging_in, true, false);
                mainContainer.setVisibility(View.GONE);
                loginSavedTourist();
            } else {
                loginLayout.setVisibility(View.VISIBLE);
            }
            // Runs after the silent login has started. Its result is handled later on the main
            // thread, so the login fields exist by then.
            initLoginViews();
            // Switching user clears the fields that restoreSavedInput just filled.
            switchUser = extras.getBoolean("isSwitchUser");
            if (switchUser) {
                loginAccountInput.setText("");
                loginPasswordInput.setText("");
            }
        } else if (extras.getString("intent").equals("register")) {
            showRegisterView();
        }
        // Registration and login failure reports read these AppConfig fields.
        AppConfig.appId = extras.getString("appId");
        AppConfig.channel = extras.getString("channel");
        AppConfig.serverId = extras.getString("serverId");
        AppConfig.merchantId = extras.getString("merchantId");
        AppConfig.key = extras.getString("key");
        AppConfig.appKey = extras.getString("appKey");
        // Drops any result left under this pid by an earlier session, so the caller sees only this
        // session's result.
        LoginHelper.results.remove(callingPid);
        registerCodeInput = (EditText) findViewById(ViewIds.register_code_input);
        resendCodeButton = (Button) findViewById(ViewIds.resend_code_button);
        phoneText = (TextView) findViewById(ViewIds.phone_text);
        // Initialisation runs without waiting; its callbacks are empty.
        preloadConfig();
        registerPasswordInput = (EditText) findViewById(ViewIds.register_password_input);
        registerPhoneInput = (EditText) findViewById(ViewIds.register_phone_input);
        registerInviteInput = (EditText) findViewById(ViewIds.register_invite_input);
        sendCodeButton = (Button) findViewById(ViewIds.send_code_button);
        // Shows whole seconds left, so 59500 ms is shown as "59", and keeps the button unclickable
        // on every tick. onFinish restores the get-code label and clickability.
        codeTimer = new InputHelper.CodeTimer() {
            @Override
            public void onFinish() {
                if (sendCodeButton != null) {
                    sendCodeButton.setClickable(true);
                    sendCodeButton.setText(StringIds.get_code);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (sendCodeButton != null) {
                    sendCodeButton.setText("" + millisUntilFinished / 1000L);
                    sendCodeButton.setClickable(false);
                }
            }
        };
        // Both buttons request a code for registerPhoneInput with no captcha and an empty type.
        // The first disables both buttons, the resend button only itself.
        sendCodeButton.setOnClickListener(new GetCodeClickListener(registerPhoneInput, "", "", codeTimer, sendCodeButton, resendCodeButton));
        resendCodeButton.setOnClickListener(new GetCodeClickListener(registerPhoneInput, "", "", codeTimer, resendCodeButton));
        registerNowButton = (Button) findViewById(ViewIds.register_submit_button);
        clearRegisterPhoneButton = (ImageButton) findViewById(ViewIds.clear_register_phone_button);
        clearInviteButton = (ImageButton) findViewById(ViewIds.clear_invite_button);
        registerScroll = (APScrollView) findViewById(ViewIds.register_scroll);
        phoneAgreement = (CheckBoxAgreeLayout) findViewById(ViewIds.phone_agreement);
        registerInviteInput.addTextChangedListener(new InputHelper.ClearTextWatcher(clearInviteButton));
        registerInviteInput.setOnFocusChangeListener(new InputHelper.ClearFocusListener(clearInviteButton));
        registerInviteInput.setOnTouchListener(new InputHelper.ClearTouchListener(registerInviteInput, clearInviteButton));
        registerPhoneInput.addTextChangedListener(new InputHelper.ClearTextWatcher(clearRegisterPhoneButton));
        registerPhoneInput.setOnTouchListener(new InputHelper.ClearTouchListener(registerPhoneInput, clearRegisterPhoneButton));
        registerPhoneInput.setOnFocusChangeListener(new InputHelper.ClearFocusListener(clearRegisterPhoneButton));
        registerPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    registerScroll.smoothScrollTo(0, 200);
                }
            }
        });
        phoneAgreement.setButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgreement();
            }
        });
        clearRegisterPhoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                registerPhoneInput.setText("");
            }
        });
        clearInviteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                registerInviteInput.setText("");
            }
        });
        MaskTransformation phoneTransformation = new MaskTransformation();
        registerPhoneInput.setTransformationMethod(phoneTransformation);
        registerPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // InputHelper.checkRegisterInput checks the code, invite, password and agreement flag
        // before registerByPhone runs.
        registerNowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InputHelper.checkRegisterInput(context, registerCodeInput, registerInviteInput,
                        registerPasswordInput, phoneAgreement.isChecked())) {
                    registerByPhone();
                }
            }
        });
        registerText = (TextView) findViewById(ViewIds.register_text);
        if (showRegister) {
            registerText.setVisibility(View.VISIBLE);
            registerText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRegisterPanel();
                }
            });
        } else {
            registerText.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        resetFormLayout = findViewById(ViewIds.password_form_layout);
        resetDoneLayout = findViewById(ViewIds.password_done_layout);
        resetOldPasswordInput = (EditText) findViewById(ViewIds.old_password_input);
        resetNewPasswordInput = (EditText) findViewById(ViewIds.new_password_input);
        resetSubmitButton = (Button) findViewById(ViewIds.password_submit_button);
        clearResetOldButton = (ImageButton) findViewById(ViewIds.clear_old_password_button);
        clearResetNewButton = (ImageButton) findViewById(ViewIds.clear_new_password_button);
        cancelButton = (Button) findViewById(ViewIds.password_cancel_button);
        resetOldPasswordInput.addTextChangedListener(new InputHelper.ClearTextWatcher(clearResetOldButton));
        resetOldPasswordInput.setOnTouchListener(new InputHelper.ClearTouchListener(resetOldPasswordInput, clearResetOldButton));
        resetOldPasswordInput.setOnFocusChangeListener(new InputHelper.ClearFocusListener(clearResetOldButton));
        resetNewPasswordInput.addTextChangedListener(new InputHelper.ClearTextWatcher(clearResetNewButton));
        resetNewPasswordInput.setOnTouchListener(new InputHelper.ClearTouchListener(resetNewPasswordInput, clearResetNewButton));
        resetNewPasswordInput.setOnFocusChangeListener(new InputHelper.ClearFocusListener(clearResetNewButton));
        clearResetOldButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetOldPasswordInput.setText("");
            }
        });
        clearResetNewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetNewPasswordInput.setText("");
            }
        });
        resetSubmitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InputHelper.checkPasswordInput(context, resetOldPasswordInput, resetNewPasswordInput)) {
                    changePassword();
                }
            }
        });
        // Cancel and continue both put username and password, the last values read by a validate
        // or registration step, back into the login form when login was the entry screen.
        // Otherwise the caller gets a bare success.
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backState == stateLogin) {
                    loginAccountInput.setText(username);
                    loginPasswordInput.setText(password);
                    showLoginView();
                } else {
                    returnSuccess();
                }
            }
        });
        continueButton = (Button) findViewById(ViewIds.continue_button);
        // With useAuthSubmit on, continue always opens the auth-submit screen, whatever the entry
        // screen.
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!useAuthSubmit) {
                    if (backState == stateLogin) {
                        loginAccountInput.setText(username);
                        loginPasswordInput.setText(password);
                        showLoginView();
                    } else {
                        returnSuccess();
                    }
                } else {
                    showAuthSubmit();
                }
            }
        });
        submitButton = (Button) findViewById(ViewIds.verify_submit_button);
        verifyCodeInput = (EditText) findViewById(ViewIds.verify_code_input);
        biliButton = (Button) findViewById(ViewIds.bili_login_button);
        biliButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithBili();
            }
        });
        backToLoginText = (TextView) findViewById(ViewIds.back_to_login_text);
        backToLoginText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bindLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
                showLoginView();
            }
        });
        // Platform buttons are handled by LoginFacade. A failure toasts, reports with the platform
        // and logs that platform out; a success goes to onThirdPartyLogin.
        loginFacade = new LoginFacade(this, new LoginFacade.LoginListener() {
            @Override
            public void doAfterLoginFail(Bundle bundle, int platform) {
                int code = bundle.getInt("e_code", -1);
                String msg = bundle.getString("message");
                ToastUtils.show(context, msg);
                reporter = new PayReporter(context, AppConfig.serverId, AppConfig.merchantId, AppConfig.appId, "", AppConfig.reportSdkTag, AppConfig.reportVersion, AppConfig.channel, AppConfig.reportGameKey);
                reporter.report(1, username, platform, code);
                loginFacade.logoutPlatform(platform);
            }

            @Override
            public void doAfterLoginSuccess(Bundle bundle, int platform) {
                ValreLiaAuth auth = (ValreLiaAuth) bundle.getParcelable("auth");
                onThirdPartyLogin(auth, platform);
            }

            @Override
            public void doBeforeLogin() {
            }
        });
        loginFacade.bindLoginButton(false, 1, findViewById(ViewIds.platform_login_primary));
        loginFacade.bindLoginButton(false, 0, findViewById(ViewIds.platform_login_secondary));
        // A saved record of a non-zero platform without a uid is logged out through the facade,
        // and a user switch always logs the saved account out.
        if (!switchUser) {
            if (userParcel.platform != 0 && TextUtils.isEmpty(userParcel.uid)) {
                loginFacade.logoutSavedAccount(this);
            }
        } else {
            loginFacade.logoutSavedAccount(this);
        }
        extraButton = (Button) findViewById(ViewIds.extra_button);
        footerText1 = (TextView) findViewById(ViewIds.footer_text_1);
        footerText2 = (TextView) findViewById(ViewIds.footer_text_2);
        footerText3 = (TextView) findViewById(ViewIds.footer_text_3);
        registerAccountInput = (EditText) findViewById(ViewIds.register_account_input);
        registerAccountPassword = (EditText) findViewById(ViewIds.register_account_password);
        clearRegisterAccountButton = (ImageButton) findViewById(ViewIds.clear_register_account_button);
        registerAgreement = (CheckBoxAgreeLayout) findViewById(ViewIds.register_agreement);
        registerAccountButton = (Button) findViewById(ViewIds.register_account_button);
        clearRegisterAccountButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                registerAccountInput.setText("");
            }
        });
        registerAccountInput.addTextChangedListener(new InputHelper.ClearTextWatcher(clearRegisterAccountButton));
        registerAccountInput.setOnTouchListener(new InputHelper.ClearTouchListener(registerAccountInput, clearRegisterAccountButton));
        registerAccountInput.setOnFocusChangeListener(new InputHelper.ClearFocusListener(clearRegisterAccountButton));
        registerAccountPassword.setOnFocusChangeListener(new InputHelper.ClearFocusListener(clearRegisterAccountButton));
        registerAgreement.setButtonOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAgreement();
            }
        });
        MaskTransformation accountTransformation = new MaskTransformation();
        registerAccountInput.setTransformationMethod(accountTransformation);
        registerAccountPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        registerAccountButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first attempt sends no captcha; a -105 reply brings up the captcha panel,
                // which calls registerAccount again with one.
                if (validateAccountRegister()) {
                    registerAccount("");
                }
            }
        });
    }

    /**
     * Closes the dialog and popups, drops queued handler messages so no screen switch runs after
     * destruction, and cancels both countdowns so their callbacks no longer touch the buttons.
     */
    @Override
    protected void onDestroy() {
        ProgressDialogUtils.dismiss();
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (popupHelper != null) {
            popupHelper.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        if (resetCodeTimer != null) {
            resetCodeTimer.cancel();
            resetCodeTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Saves a new tourist record to tokenStore from auth. uid, expireIn and longExpireIn are
     * parsed with Integer.valueOf and Long.valueOf, so non-numeric strings throw
     * NumberFormatException. The access token is also stored as refresh_token, and nickname keeps
     * the record's default when auth has none.
     */
    public void saveTouristInfoWithAuth(ValreLiaAuth auth) {
        TouristUserParceable tourist = new TouristUserParceable();
        tourist.uid = Integer.valueOf(auth.uid);
        if (auth.nickname != null) {
            tourist.nickname = auth.nickname;
        }
        tourist.refresh_token = tourist.access_token = auth.accessToken;
        tourist.expire_in = Long.valueOf(auth.expireIn);
        tourist.long_expire_in = Long.valueOf(auth.longExpireIn);
        tourist.avatar = auth.avatar;
        tourist.s_avatar = auth.smallAvatar;
        tourist.last_login_time = TimeUtils.now();
        tourist.is_login = true;
        tokenStore.save(tourist);
    }

    /**
     * Shows the auth-submit panel over whichever register, captcha or success panel state names,
     * and sets the password form back to its first panel. It then sets stateAuthSubmit, in which a
     * back press only shows a tip. Back becomes invisible and close gone, so the header offers no
     * way out.
     */
    public void showAuthSubmit() {
        mainContainer.setVisibility(View.VISIBLE);
        authSubmitLayout.setVisibility(View.VISIBLE);
        resetDoneLayout.setVisibility(View.GONE);
        resetFormLayout.setVisibility(View.VISIBLE);
        titleText.setText(StringIds.title_auth_submit);
        touristLayout.setVisibility(View.GONE);
        backButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.GONE);

        primaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_out);
        secondaryAnim = AnimationUtils.loadAnimation(this, AnimIds.push_in);
        if (state == stateRegister) {
            registerLayout.setAnimation(primaryAnim);
        } else if (state == stateAccountRegister) {
            accountRegisterLayout.setAnimation(primaryAnim);
        } else if (state == stateCaptchaAccount) {
            captchaLayout.setAnimation(primaryAnim);
        } else if (state == stateSuccess) {
            successLayout.setAnimation(primaryAnim);
        }
        authSubmitLayout.setAnimation(secondaryAnim);
        primaryAnim.start();
        secondaryAnim.start();
        registerLayout.setVisibility(View.GONE);
        accountRegisterLayout.setVisibility(View.GONE);
        captchaLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        state = stateAuthSubmit;
    }

    /**
     * A null intent is replaced by an empty one before delegating to the platform method.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent == null ? new Intent() : intent, requestCode);
    }

    /**
     * Click handler for the get-code buttons. It requests a code only when InputHelper.canSendCode
     * accepts the input, then disables every button it was given. sendCode's onFinish re-enables
     * both registration buttons. The timer passed in is stored, while the countdown that starts is
     * the one sendCode picks by input view.
     */
    class GetCodeClickListener implements OnClickListener {

        private TextView input;
        private String captcha;
        private String type;
        private CountDownTimer timer;
        private Button[] buttons;

        public GetCodeClickListener(TextView input, String captcha, String type, CountDownTimer timer,
                                                 Button... buttons) {
            this.input = input;
            this.captcha = captcha;
            this.type = type;
            this.timer = timer;
            this.buttons = buttons;
        }

        @Override
        public void onClick(View v) {
            // 判断手机号是否合法
            if (InputHelper.canSendCode(context, input)) {
                sendCode(input, captcha, type);
                for (Button button : buttons) {
                    button.setClickable(false); // 设置按钮为不可点击状态
                }
            }
        }
    }
}

/*
 * Drives Facebook sign-in for one activity. startLogin chooses, by the stored login mode, between
 * a DefaultUtils resolution check and requesting the read permissions directly. initSdk runs
 * lazily before login or logout and registers two CallbackManagers on the shared LoginManager.
 * onActivityResult picks the manager by isLoginMode, so a success reaches FacebookLoginCallback in
 * login mode and FacebookTokenCallback otherwise. The package's callbacks and listeners read the
 * activity and listener fields directly.
 */
package com.valrelia.android.login.loginImp;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.valrelia.android.login.LoginFacade;
import com.valrelia.android.utils.DefaultUtils;
import com.valrelia.android.utils.ResourceIds;
import com.valrelia.android.utils.ToastUtils;

import java.util.Arrays;

public class FacebookLogin {

    /**
     * Same number the Facebook listeners pass as the platform.
     */
    private final int loginType = 2;
    private CallbackManager accessCallbackManager;
    private CallbackManager tokenCallbackManager;
    private boolean initialized = false;
    FragmentActivity activity;
    LoginFacade.LoginListener listener;

    public FacebookLogin(FragmentActivity activity, LoginFacade.LoginListener listener) {
        this.listener = listener;
        this.activity = activity;
    }

    final void startLogin() {
        int mode = DefaultUtils.getLoginMode(activity);
        // Mode 1 goes through the resolution check with request code 2213, mode 0 logs in
        // directly, and any other mode does nothing.
        if (mode == 1) {
            handleResolution(2213);
        } else if (mode == 0) {
            loginWithPermissions();
        }
    }

    private void loginWithPermissions() {
        // The SDK and both callbacks are set up before the request so its result has a registered
        // callback to land in.
        initSdk(activity);
        listener.doBeforeLogin();
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    public void logout() {
        initSdk(activity);
        AccessToken mAccessToken = AccessToken.getCurrentAccessToken();
        // Logs out only when a current, unexpired token exists.
        if ((mAccessToken != null) && (!mAccessToken.isExpired())) {
            LoginManager.getInstance().logOut();
        }
    }

    public void handleResolution(int requestCode) {
        if (DefaultUtils.isUserResolvable(activity, requestCode)) {
            loginWithPermissions();
        } else {
            DefaultUtils.showResolutionError(activity, requestCode);
        }
    }

    public void initSdk(FragmentActivity aActivity) {
        // The guard makes setup run once per instance; the SDK itself is initialized only if it is
        // not already.
        if (!initialized) {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(aActivity.getApplicationContext());
            }
            accessCallbackManager = CallbackManager.Factory.create();
            tokenCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(accessCallbackManager, new FacebookLoginCallback(this));
            LoginManager.getInstance().registerCallback(tokenCallbackManager, new FacebookTokenCallback(this));
            initialized = true;
        }
    }

    public void bindLoginButton(boolean needConfirm, View mAccessView) {
        mAccessView.setOnClickListener(new FacebookClickListener(this, needConfirm));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data, boolean isLoginMode) {
        CallbackManager manager = null;
        // isLoginMode picks the manager. When a manager is picked, any result but the resolution's
        // (2213) goes to it and false is returned.
        if (accessCallbackManager != null && isLoginMode) {
            manager = accessCallbackManager;
        }
        if (tokenCallbackManager != null && !isLoginMode) {
            manager = tokenCallbackManager;
        }
        // Example: requestCode 2213 with resultCode 1202 skips forwarding, retries the permission
        // login and returns true; before initSdk has run both managers are null, so any other code
        // returns false untouched.
        if (manager != null && requestCode != 2213) {
            manager.onActivityResult(requestCode, resultCode, data);
            return false;
        }
        if (requestCode == 2213) {
            //This event is only for Facebook resolve result
            if (resultCode == 1202) {
                loginWithPermissions();
            } else if (resultCode == 1203) {
                ToastUtils.showToast(activity, activity.getString(ResourceIds.string.sdk_Alert_Login_AppFail_STR));
            }
            return true;
        }
        return false;
    }
}

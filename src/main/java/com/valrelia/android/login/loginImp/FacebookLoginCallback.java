/*
 * Login-mode callback for Facebook results. A success sends the Facebook user id and access token
 * to the app server through DynamicLoader.taskLauncher.loginByChannel with platform 2, and
 * FacebookServerListener reports the server's answer to the LoginListener. Cancel and error only
 * show toasts, and error also logs out of Facebook.
 */
package com.valrelia.android.login.loginImp;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.valrelia.android.DynamicLoader;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ResourceIds;
import com.valrelia.android.utils.ToastUtils;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {
    final FacebookLogin facebookLogin;

    FacebookLoginCallback(FacebookLogin facebookLogin) {
        this.facebookLogin = facebookLogin;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        handleLoginResult(loginResult);
    }

    @Override
    public void onCancel() {
        ToastUtils.showToast(facebookLogin.activity, facebookLogin.activity.getString(ResourceIds.string.sdk_list_correctly_error_callback_cancel));
    }

    @Override
    public void onError(FacebookException exception) {
        ToastUtils.showToast(facebookLogin.activity, facebookLogin.activity.getString(ResourceIds.string.sdk_Alert_Login_Error_STR));
        LogUtils.printExceptionStackTrace(exception);
        // Clears any still-valid Facebook token after the failure.
        facebookLogin.logout();
    }

    public void handleLoginResult(LoginResult loginResult)
    {
        if (loginResult != null)
        {
            // The token fills the second slot and the third and fourth stay empty, whereas the
            // Google path puts its server auth code in the third; 2 is the Facebook platform
            // number.
            DynamicLoader.taskLauncher.loginByChannel(
                    loginResult.getAccessToken().getUserId(),
                    loginResult.getAccessToken().getToken(),
                    "",
                    "",
                    2,
                    new FacebookServerListener(this, facebookLogin.activity)
            );
        } else {
            ToastUtils.showToast(facebookLogin.activity, facebookLogin.activity.getString(ResourceIds.string.sdk_Alert_Login_Error_STR));
        }
    }
}

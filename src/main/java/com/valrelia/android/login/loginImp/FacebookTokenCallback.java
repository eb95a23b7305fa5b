/*
 * Callback for Facebook results outside login mode. On success it reads access_token from
 * TokenStore and passes it with the Facebook access token and platform 2 to bindTourist, and
 * FacebookTokenListener forwards the server's reply. Cancel and error behave as in
 * FacebookLoginCallback: a toast, and on error also a logged stack trace and a Facebook logout.
 */
package com.valrelia.android.login.loginImp;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.valrelia.android.DynamicLoader;
import com.valrelia.android.model.TokenStore;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ResourceIds;
import com.valrelia.android.utils.ToastUtils;

class FacebookTokenCallback implements FacebookCallback<LoginResult> {
    final FacebookLogin facebookLogin;

    FacebookTokenCallback(FacebookLogin facebookLogin) {
        this.facebookLogin = facebookLogin;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        handleTokenResult(loginResult);
    }

    @Override
    public void onCancel() {
        ToastUtils.showToast(facebookLogin.activity, facebookLogin.activity.getString(ResourceIds.string.sdk_list_correctly_error_callback_cancel));
    }

    @Override
    public void onError(FacebookException exception) {
        ToastUtils.showToast(facebookLogin.activity, facebookLogin.activity.getString(ResourceIds.string.sdk_Alert_Login_Error_STR));
        LogUtils.printExceptionStackTrace(exception);
        facebookLogin.logout();
    }

    public void handleTokenResult(LoginResult loginResult)
    {
        if (loginResult != null)
        {
            // The stored token is read when the result arrives, not when the login started.
            TokenStore tokenStore = new TokenStore(facebookLogin.activity);
            String accessToken = tokenStore.load().access_token;
            // Unlike loginByChannel, the first slot carries the stored token rather than the
            // Facebook user id.
            DynamicLoader.taskLauncher.bindTourist(
                    accessToken,
                    loginResult.getAccessToken().getToken(),
                    "",
                    "",
                    2,
                    new FacebookTokenListener(this, facebookLogin.activity)
            );
        } else {
            ToastUtils.showToast(facebookLogin.activity, facebookLogin.activity.getString(ResourceIds.string.sdk_Alert_Login_Error_STR));
        }
    }
}

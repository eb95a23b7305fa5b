/*
 * Routes login work to a Facebook and a Google handler that share one activity and one
 * LoginListener. The constructor builds both handlers, and bindLoginButton attaches a handler to a
 * view. The host activity must pass every onActivityResult call through here so the handler that
 * started a sign-in receives its result. Logout picks a handler by platform number, either given
 * by the caller or read from the saved LoginInfoStore record. LoginListener is the single sink
 * both handlers report to, tagged 1 for Google and 2 for Facebook.
 */
package com.valrelia.android.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.valrelia.android.login.loginImp.FacebookLogin;
import com.valrelia.android.login.loginImp.GoogleLogin;
import com.valrelia.android.model.LoginInfoStore;

public class LoginFacade {
    private FacebookLogin facebookLogin;
    private GoogleLogin googleLogin;

    public LoginFacade(FragmentActivity activity, LoginListener listener) {
        facebookLogin = new FacebookLogin(activity, listener);
        googleLogin = new GoogleLogin(activity, listener);
    }

    /**
     * Platform numbers here follow the listener tags: 1 signs out of Google, 2 logs out of
     * Facebook, and any other value does nothing.
     */
    public void logoutPlatform(int platform) {
        if (platform == 1) {
            googleLogin.signOut();
        } else if (platform == 2) {
            facebookLogin.logout();
        }
    }

    public void logoutSavedAccount(FragmentActivity activity) {
        // Reads the platform from the stored login record, so it signs out whichever provider was
        // last saved, with the same 1/2 mapping as logoutPlatform.
        int platform = new LoginInfoStore(activity).load().platform;
        if (platform == 1) {
            googleLogin.signOut();
        } else if (platform == 2) {
            facebookLogin.logout();
        }
    }

    /**
     * Uses its own numbering: 0 binds Facebook, 1 binds Google, and other values leave the view
     * without a click listener.
     */
    public void bindLoginButton(boolean needConfirm, int platform, View mAccessView) {
        if (platform == 0) {
            facebookLogin.bindLoginButton(needConfirm, mAccessView);
        } else if (platform == 1) {
            googleLogin.bindLoginButton(needConfirm, mAccessView);
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data, boolean isLoginMode) {
        // Google is asked first; because || short-circuits, Facebook only sees a result when
        // Google returns false, that is for request codes other than 10086 and 2212.
        boolean isGoogle = googleLogin.onActivityResult(requestCode, resultCode, data, isLoginMode);
        return isGoogle || facebookLogin.onActivityResult(requestCode, resultCode, data, isLoginMode);
    }

    /**
     * Both handlers report here; doBeforeLogin fires right before a provider sign-in request is
     * launched.
     */
    public interface LoginListener {

        void doAfterLoginSuccess(Bundle data, int platform);

        void doAfterLoginFail(Bundle data, int platform);

        void doBeforeLogin();
    }
}

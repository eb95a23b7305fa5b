/*
 * Runnable that GoogleLogin.startSignIn posts to the UI thread; it shows the login-loading
 * progress dialog through ProgressDialogUtils with no title.
 */
package com.valrelia.android.login.loginImp;

import com.valrelia.android.utils.ProgressDialogUtils;
import com.valrelia.android.utils.ResourceIds;

class GoogleProgressRunnable implements Runnable {

    final GoogleLogin googleLogin;

    GoogleProgressRunnable(GoogleLogin gl) {
        googleLogin = gl;
    }

    @Override
    public void run() {
        ProgressDialogUtils.show(
                googleLogin.activity,
                null,
                ResourceIds.string.sdk_Alert_Login_Loading_STR,
                true,
                false
        );
    }
}

/*
 * Shows a toast with the Google error text followed by the ConnectionResult error code in
 * parentheses when a Google API connection fails; the GoogleLogin is held only to reach its
 * activity.
 */
package com.valrelia.android.login.loginImp;

import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.valrelia.android.utils.ResourceIds;
import com.valrelia.android.utils.ToastUtils;

class GoogleConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    final GoogleLogin googleLogin;

    GoogleConnectionFailedListener(GoogleLogin gl) {
        googleLogin = gl;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        ToastUtils.showToast(googleLogin.activity, (googleLogin.activity.getString(ResourceIds.string.sdk_google_error) + "（" + connectionResult.getErrorCode() + "）"));
    }
}

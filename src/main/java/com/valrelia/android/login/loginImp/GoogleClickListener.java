/*
 * Click handler bound to a Google login view: with needConfirm it shows a ConfirmDialog whose
 * GoogleConfirmListener starts the login on confirm, otherwise it calls GoogleLogin.startLogin
 * right away.
 */
package com.valrelia.android.login.loginImp;

import android.view.View;

import com.valrelia.android.utils.ResourceIds;
import com.valrelia.android.widget.ConfirmDialog;

class GoogleClickListener implements View.OnClickListener {
    final GoogleLogin googleLogin;
    final boolean needConfirm;

    GoogleClickListener(GoogleLogin gLogin, boolean confirm) {
        googleLogin = gLogin;
        needConfirm = confirm;
    }

    @Override
    public void onClick(View view) {
        // Cancelling the dialog starts nothing, because GoogleConfirmListener.onCancel is empty.
        if (needConfirm) {
            ConfirmDialog mConfirmDialog = new ConfirmDialog(googleLogin.activity, true);
            mConfirmDialog.setConfirmListener(new GoogleConfirmListener(this));
            mConfirmDialog.show();
            mConfirmDialog.setMessage(googleLogin.activity.getString(ResourceIds.string.sdk_Confirm_Login_STR));
        } else {
            googleLogin.startLogin();
        }
    }
}

/*
 * Click handler bound to a Facebook login view: when needConfirm is set it asks the user through a
 * ConfirmDialog and leaves the login to FacebookConfirmListener, otherwise it starts the Facebook
 * login at once.
 */
package com.valrelia.android.login.loginImp;

import android.view.View;

import com.valrelia.android.utils.ResourceIds;
import com.valrelia.android.widget.ConfirmDialog;

class FacebookClickListener implements View.OnClickListener {
    final FacebookLogin facebookLogin;
    final boolean needConfirm;

    FacebookClickListener(FacebookLogin facebookLogin, boolean needConfirm) {
        this.facebookLogin = facebookLogin;
        this.needConfirm = needConfirm;
    }

    @Override
    public void onClick(View view) {
        // The dialog is shown before its message is set; cancelling starts nothing, since the
        // confirm listener's onCancel is empty.
        if (needConfirm) {
            ConfirmDialog mConfirmDialog = new ConfirmDialog(facebookLogin.activity, true);
            mConfirmDialog.setConfirmListener(new FacebookConfirmListener(this));
            mConfirmDialog.show();
            mConfirmDialog.setMessage(facebookLogin.activity.getString(ResourceIds.string.sdk_Confirm_Login_STR));
        } else {
            facebookLogin.startLogin();
        }
    }
}

/*
 * Dialog callback that starts the Facebook login through the click listener's FacebookLogin when
 * the user confirms, and does nothing on cancel.
 */
package com.valrelia.android.login.loginImp;

import com.valrelia.android.widget.ConfirmDialog;

class FacebookConfirmListener implements ConfirmDialog.ConfirmListener {
    final FacebookClickListener clickListener;

    FacebookConfirmListener(FacebookClickListener facebookClickListener) {
        clickListener = facebookClickListener;
    }

    @Override
    public void onConfirm() {
        clickListener.facebookLogin.startLogin();
    }

    @Override
    public void onCancel() {

    }
}

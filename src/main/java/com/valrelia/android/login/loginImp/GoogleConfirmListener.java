/*
 * Confirm-dialog callback that starts the Google login through the click listener's GoogleLogin on
 * confirm; cancel does nothing.
 */
package com.valrelia.android.login.loginImp;

import com.valrelia.android.widget.ConfirmDialog;

class GoogleConfirmListener implements ConfirmDialog.ConfirmListener {

    final GoogleClickListener clickListener;

    GoogleConfirmListener(GoogleClickListener gcl) {
        clickListener = gcl;
    }

    @Override
    public void onConfirm() {
        clickListener.googleLogin.startLogin();
    }

    @Override
    public void onCancel() {

    }
}

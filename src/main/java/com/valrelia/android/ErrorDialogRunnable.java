/*
 * Builds and shows an alert dialog with the SDK's error title, message and confirm button.
 * Pressing the button or cancelling the dialog both report error 2002 to the listener, through
 * PositiveClickListener and CancelListener, which read sdk and listener back from this object.
 */
package com.valrelia.android;

import android.app.AlertDialog;

import com.valrelia.android.callbacklistener.CallbackListener;
import com.valrelia.android.utils.ResourceIds;

class ErrorDialogRunnable implements Runnable {
    final ValreLia sdk;
    final CallbackListener listener;
    ErrorDialogRunnable(ValreLia sdk, CallbackListener listener) { this.sdk = sdk; this.listener = listener; }
    @Override
    public void run() {
        AlertDialog.Builder errBuilder = new AlertDialog.Builder(sdk.context);
        errBuilder.setTitle(ResourceIds.StringIds.dialogTitle);
        errBuilder.setMessage(ResourceIds.StringIds.dialogMessage);
        errBuilder.setPositiveButton(ResourceIds.StringIds.dialogConfirm, new PositiveClickListener(this));
        errBuilder.setOnCancelListener(new CancelListener(this));
        errBuilder.show();
    }
}

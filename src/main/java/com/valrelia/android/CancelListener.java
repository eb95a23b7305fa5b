/*
 * When the error dialog is cancelled without its button being pressed, reports error 2002 with the
 * localized dismissed message to the owning ErrorDialogRunnable's listener.
 */
package com.valrelia.android;

import android.content.DialogInterface;

import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.utils.ResourceIds;

class CancelListener implements DialogInterface.OnCancelListener {
    final ErrorDialogRunnable owner;
    CancelListener(ErrorDialogRunnable owner) { this.owner = owner; }
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        owner.listener.onError(new ValreLiaError(2002, owner.sdk.context.getResources().getString(ResourceIds.StringIds.dialogDismissedMessage)));
    }
}

/*
 * When the dialog's confirm button is pressed, reports error 2002 with the localized dismissed
 * message to the owning ErrorDialogRunnable's listener, the same outcome as cancelling; the which
 * argument is ignored.
 */
package com.valrelia.android;

import android.content.DialogInterface;

import com.valrelia.android.callbacklistener.ValreLiaError;
import com.valrelia.android.utils.ResourceIds;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final ErrorDialogRunnable owner;
    PositiveClickListener(ErrorDialogRunnable owner) { this.owner = owner; }
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        owner.listener.onError(new ValreLiaError(2002, owner.sdk.context.getResources().getString(ResourceIds.StringIds.dialogDismissedMessage)));
    }
}

/*
 * Confirm button handler asking for whichever phone-state and storage permissions remain denied.
 */
package com.calravik.callback;

import android.content.DialogInterface;

final class PermissionRequestListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ValreLiaCenter.requestRuntimePermissions();
    }
}

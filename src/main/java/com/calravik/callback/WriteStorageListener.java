/*
 * Confirm button handler requesting WRITE_EXTERNAL_STORAGE under request code 15, which
 * onRequestPermissionsResult does not handle because it acts only on code 100.
 */
package com.calravik.callback;

import android.Manifest;
import android.content.DialogInterface;

final class WriteStorageListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which) {
        UnityPlayerActivity.activity.requestPermissions(
                new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                15
        );
    }
}

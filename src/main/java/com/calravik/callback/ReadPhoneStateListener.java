/*
 * Confirm button handler requesting READ_PHONE_STATE with request code 15, which
 * onRequestPermissionsResult leaves unmatched because it handles only 100.
 */
package com.calravik.callback;

import android.Manifest;
import android.content.DialogInterface;

final class ReadPhoneStateListener implements DialogInterface.OnClickListener
{
    @Override
    public void onClick(DialogInterface dialog, int which) {
        UnityPlayerActivity.activity.requestPermissions(
                new String[]{ Manifest.permission.READ_PHONE_STATE},
                15
        );
    }
}

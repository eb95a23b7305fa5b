package com.calravik.callback;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Handler given to ValreLia.initialize. A message whose what equals OK (1) shows msg.obj as a
 * toast.
 */
class ToastHandler extends Handler
{

    final ValreLiaCenter center;

    ToastHandler(ValreLiaCenter center)
    {
        this.center = center;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // msg.obj must be a String or the cast throws.
        if (msg.what == ValreLiaCenter.OK)
            Toast.makeText(UnityPlayer.currentActivity, (String)msg.obj, Toast.LENGTH_SHORT).show();
    }
}

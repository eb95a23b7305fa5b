package com.calravik.callback;

import com.valrelia.android.ValreLia;
import com.valrelia.android.callbacklistener.AccountCallBackListener;
import com.unity3d.player.UnityPlayer;

/**
 * init posts this to the main looper when it is called from another thread. All configuration is
 * read from ValreLiaCenter.instance when it runs. A later init before then changes what it uses.
 */
final class InitRunnable implements Runnable
{

    final boolean debug;
    final AccountCallBackListener listener;

    InitRunnable(boolean debug, AccountCallBackListener listener)
    {
        this.debug = debug;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        // Created here so the handler is bound to the main looper, the same as on the direct path.
        ValreLiaCenter.instance.createHandler();
        ValreLiaCenter.instance.sdk = ValreLia.initialize(debug, UnityPlayer.currentActivity, ValreLiaCenter.instance.gameId, ValreLiaCenter.instance.appKey, ValreLiaCenter.instance.serverId, ValreLiaCenter.instance.secret, ValreLiaCenter.instance.handler);
        if (ValreLiaCenter.instance.sdk != null)
        {
            ValreLiaCenter.instance.sdk.setAccountListener(listener);
            ValreLiaCallBack.callback("Init", 10010, "init gamesdk success");
        } else
        {
            ValreLiaCallBack.callback("Init", 10012, "init gamesdk failed");
        }
    }
}

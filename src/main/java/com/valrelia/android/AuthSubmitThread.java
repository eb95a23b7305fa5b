/*
 * Submits the player's chosen server, role, extra game data and signature to the authentication
 * API on a background thread, using whichever stored login is active. The four values are first
 * copied into AppConfig's static fields, which the rest of the SDK shares. They are then sent with
 * the uid and access token loaded from the matching store. The login checks and submitAuth are the
 * implementations DynamicLoader installed, so loadDynamic must have run before start().
 */
package com.valrelia.android;

import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.model.AppConfig;
import com.valrelia.android.model.LoginInfoStore;
import com.valrelia.android.model.TokenStore;
import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.model.UserParcelable;
import com.valrelia.android.utils.LogUtils;

class AuthSubmitThread extends Thread {
    final ValreLia sdk;
    final String serverId, roleId, gameExtra, signature;
    AuthSubmitThread(ValreLia sdk, String serverId, String roleId, String gameExtra, String signature) {
        super();this.sdk = sdk;this.serverId = serverId;this.roleId = roleId;this.gameExtra = gameExtra;this.signature = signature;
    }
    @Override
    public void run() {
        try {
            // This is read before the regular check but is only acted on when no regular login is
            // present.
            boolean isTouristLogined = DynamicLoader.utils.checkIsTouristLogined(sdk.context);
            // A regular login takes precedence over a tourist login; with neither, nothing is submitted
            if (DynamicLoader.utils.checkIsLogined(sdk.context)) {
                AppConfig.serverId = serverId;AppConfig.roleId = roleId;AppConfig.gameExtra = gameExtra;AppConfig.signature = signature;
                LoginInfoStore loginInfoStore = new LoginInfoStore(sdk.context);
                UserParcelable userParcelable = loginInfoStore.load();
                // The uid is sent as a string through String.valueOf, so a numeric uid of 42 goes
                // out as "42".
                DynamicLoader.authApi.submitAuth(sdk.context, String.valueOf(userParcelable.uid), userParcelable.access_token, serverId, roleId, signature, gameExtra);
            } else if (isTouristLogined) {
                AppConfig.serverId = serverId;AppConfig.roleId = roleId;AppConfig.gameExtra = gameExtra;AppConfig.signature = signature;
                // The tourist path reads its uid and token from TokenStore instead of
                // LoginInfoStore. The submit call is otherwise identical.
                TokenStore touristLoginInfoStore = new TokenStore(sdk.context);
                TouristUserParceable userParcelable = touristLoginInfoStore.load();
                DynamicLoader.authApi.submitAuth(sdk.context, String.valueOf(userParcelable.uid), userParcelable.access_token, serverId, roleId, signature, gameExtra);
            }
        } catch (ValreLiaExceptionCode valreLiaExceptionCode) {
            // Only ValreLiaExceptionCode is caught. It is logged, and no one is notified because
            // this thread has no listener.
            LogUtils.printExceptionStackTrace(valreLiaExceptionCode);
        }
    }
}

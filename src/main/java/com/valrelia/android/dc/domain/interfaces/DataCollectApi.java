/*
 * Every call takes the game's Activity; DataParamsModel supplies the uid and server id only at
 * dCInit, so later calls carry no account data.
 */
package com.valrelia.android.dc.domain.interfaces;

import android.app.Activity;

import com.valrelia.android.dc.domain.model.DataParamsModel;

/**
 * What a game calls: dCInit once, then appOnline / appOffline / appDestroy as it comes and goes.
 */
public interface DataCollectApi {

    void dCInit(Activity context, DataParamsModel param);

    void appOnline(Activity context);

    void appOffline(Activity context);

    void appDestroy(Activity context);
}

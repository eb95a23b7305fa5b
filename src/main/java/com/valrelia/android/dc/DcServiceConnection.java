package com.valrelia.android.dc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valrelia.android.dc.service.DcUpService;
import com.valrelia.android.dc.utils.DcLog;

/**
 * Receives the DcUpService binder and stores it on DataCollect.
 */
class DcServiceConnection implements ServiceConnection {

    final DataCollect outer;

    DcServiceConnection(DataCollect dataCollect) {
        this.outer = dataCollect;
    }

    /**
     * Call back after service started
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        DcLog.debug("onServiceConnected");
        // Stored before the model is sent, so appOnline treats the service as bound even if
        // cloning fails.
        outer.upService = ((DcUpService.UpServiceBinder) service);
        try {
            /**
             * Cache UpData
             */
            outer.upService.setUpModel(outer.upModel.clone());
        } catch (Exception e) {
            DcLog.printException(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared so the next appOnline binds again.
        outer.upService = null;
        DcLog.debug("onServiceDisconnected");
    }
}

/*
 * Links DataCollect to DcUpService's binder. On connect it publishes the binder in
 * DataCollect.upService and gives the service a clone of the current upModel. On disconnect it
 * clears upService, so the next appOnline binds again. Android calls both methods on the main
 * thread.
 */
package com.valrelia.android.dc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valrelia.android.dc.service.DcUpService;
import com.valrelia.android.dc.utils.DcLog;

class DcServiceConnection implements ServiceConnection {

    final DataCollect dataCollect;

    DcServiceConnection(DataCollect dataCollect) {
        this.dataCollect = dataCollect;
    }

    /**
     * Call back after service started
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        DcLog.debug("onServiceConnected");
        // The service is bound from the same app, so the IBinder is cast directly to
        // DcUpService.UpServiceBinder.
        dataCollect.upService = ((DcUpService.UpServiceBinder) service);
        try {
            /**
             * Cache UpData
             */
            dataCollect.upService.setUpModel(dataCollect.upModel.clone());
        } catch (Exception e) {
            // If cloning or handing over the model fails, it is only logged and upService stays
            // set.
            DcLog.printException(e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        dataCollect.upService = null;
        DcLog.debug("onServiceDisconnected");
    }
}

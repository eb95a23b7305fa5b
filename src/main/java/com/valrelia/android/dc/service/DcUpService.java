/*
 * The bound binder drives everything: setUpModel stores the model, asks for the config and starts
 * heartbeats; onAppOffline and onAppOnline pause and resume them; reset ends the session.
 * Heartbeats run as one self-reposting task on the main-thread handler, and the online flag
 * together with removeCallbacks keeps at most one loop scheduled.
 */
package com.valrelia.android.dc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.valrelia.android.dc.api.DataConfigApi;
import com.valrelia.android.dc.api.ResponseCallback;
import com.valrelia.android.dc.domain.model.DataUpModel;
import com.valrelia.android.dc.utils.DcLog;

import org.json.JSONObject;

/**
 * Holds the session's model. On a new model it requests the config (which applies the host
 * lists); while the app is online it sends a heartbeat every interval, each with the next client
 * count. The interval comes from the config's "android_heartbeat_interval" (ms).
 */
public class DcUpService extends Service {

    private static final long DEFAULT_INTERVAL = 60000L;

    private final UpServiceBinder binder = new UpServiceBinder();
    private Handler handler;
    private DataUpModel upModel;
    /**
     * False ends the loop: a queued heartbeat that sees it returns without reposting.
     */
    private boolean online;
    /**
     * Kept across setUpModel calls, so a new session starts with the last configured interval.
     */
    private long interval = DEFAULT_INTERVAL;

    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            if (!online || upModel == null) {
                return;
            }
            try {
                DataConfigApi.getInstance().sendHeartbeat(upModel);
            } catch (Exception e) {
                DcLog.printException(e);
            }
            // With the default interval, the sends carry counts 0, 1 and 2 at about 0, 60 and 120
            // seconds.
            upModel.setClient_count(upModel.getClient_count() + 1);
            handler.postDelayed(this, interval);
        }
    };

    private final ResponseCallback configCallback = new ResponseCallback() {
        @Override
        public void onFailure(Throwable throwable) {
            DcLog.error("Requesting config fail, due to " + throwable.getMessage());
        }

        @Override
        public void onSuccess(String response) {
            try {
                // optLong yields 0 when the key is missing or not a number, and the check below
                // ignores 0, keeping the current interval.
                long value = new JSONObject(response).optLong("android_heartbeat_interval");
                if (value > 0 && value != interval) {
                    interval = value;
                    // the next heartbeat follows the new interval
                    if (online) {
                        // For example, with 60000 pending and a new value of 30000, the next
                        // heartbeat comes 30 seconds from now rather than at the old time.
                        handler.removeCallbacks(heartbeat);
                        handler.postDelayed(heartbeat, interval);
                    }
                }
            } catch (Exception e) {
                DcLog.printException(e);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopHeartbeat();
        super.onDestroy();
    }

    private void startHeartbeat() {
        online = true;
        // Removing first keeps a second call from starting a parallel loop; the first heartbeat
        // goes out at once.
        handler.removeCallbacks(heartbeat);
        handler.post(heartbeat);
    }

    private void stopHeartbeat() {
        online = false;
        handler.removeCallbacks(heartbeat);
    }

    public class UpServiceBinder extends Binder {

        public DataUpModel getUpModel() {
            return upModel;
        }

        /**
         * Starts the session of this model: the config request, then the heartbeats.
         */
        public void setUpModel(DataUpModel model) {
            upModel = model;
            try {
                DataConfigApi.getInstance().requestConfig(DcUpService.this, model, configCallback);
            } catch (Exception e) {
                DcLog.printException(e);
            }
            // Heartbeats start even if the config request threw, since that error is only logged.
            startHeartbeat();
        }

        /**
         * Drops the session; the next setUpModel starts a new one.
         */
        public void reset() {
            stopHeartbeat();
            upModel = null;
        }

        public void onAppOnline() {
            if (upModel != null) {
                startHeartbeat();
            }
        }

        public void onAppOffline() {
            // The model stays, so onAppOnline resumes with the same login id and count.
            stopHeartbeat();
        }
    }
}

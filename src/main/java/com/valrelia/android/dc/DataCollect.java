/*
 * Singleton front end of the data-collection SDK. dCInit validates parameters, fills the shared
 * upModel with SDK, device and channel data, marks the collector started, refreshes remote config
 * and then calls appOnline. The first appOnline binds DcUpService; DcServiceConnection then stores
 * the binder in upService and gives the service a clone of upModel. Later appOnline calls either
 * notify the service, or reset it with a fresh clone when the uid or server id changed. appOnline
 * and appOffline do nothing until dCInit succeeds, and appDestroy unbinds and drops the instance.
 */
package com.valrelia.android.dc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;

import com.valrelia.android.dc.api.DataConfigApi;
import com.valrelia.android.dc.domain.interfaces.DataCollectApi;
import com.valrelia.android.dc.domain.model.DataParamsModel;
import com.valrelia.android.dc.domain.model.DataUpModel;
import com.valrelia.android.dc.domain.model.DeviceInfoModel;
import com.valrelia.android.dc.service.DcUpService;
import com.valrelia.android.dc.utils.DcDataUtils;
import com.valrelia.android.dc.utils.DcLog;

public class DataCollect implements DataCollectApi {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object.
     */
    private volatile static DataCollect instance;

    /**
     * DC UpService连接对象
     */
    DcUpService.UpServiceBinder upService = null;

    /**
     * Serializes dCInit and appOnline. dCInit calls appOnline while holding this lock, which works
     * because Java monitors are reentrant.
     */
    private final Object lock = new Object();
    /**
     * The same connection object is passed to bindService and unbindService; Android matches an
     * unbind to its bind by this object.
     */
    private ServiceConnection connection = new DcServiceConnection(this);

    DataUpModel upModel = new DataUpModel();

    /**
     * Set only by dCInit after its parameters pass checkParams. appOnline, appOffline and the
     * unbind in appDestroy all check it.
     */
    private boolean started;

    private synchronized void clearInstance() {
        instance = null;
    }

    public static DataCollect getInstance() {
        if (instance == null) {
            synchronized (DataCollect.class) {
                if (instance == null) {
                    instance = new DataCollect();
                }
            }
        }
        return instance;
    }

    @Override
    public void appDestroy(Activity context) {
        try {
            if (context != null && started) {
                context.unbindService(connection);
            }
            // After this, getInstance builds a fresh object with started false, so dCInit must run
            // again before collection resumes.
            clearInstance();
            upService = null;
            upModel = null;
        } catch (Exception e) {
            DcLog.printException(e);
        }
    }

    @Override
    public void appOffline(Activity context) {
        try {
            // Without a bound service there is nothing to notify, and the call is dropped.
            if (context != null && started && upService != null) {
                /**
                 * DC 数据采集
                 */
                upService.onAppOffline();
            }
        } catch (Exception e) {
            DcLog.printException(e);
        }
    }

    @Override
    public void appOnline(Activity context) {
        try {
            synchronized (lock) {
                if (context != null && started) {
                    if (upService == null) {
                        DcLog.debug("startService");
                        // Binding is asynchronous. upService stays null until
                        // DcServiceConnection.onServiceConnected runs, and this call does not wait
                        // for it.
                        context.bindService(new Intent(context, DcUpService.class), connection,
                                Context.BIND_AUTO_CREATE);
                    } else {
                        // 如果需要把登录时候作为新的用户，则在此处增加重置UID的逻辑
                        DataUpModel data = upService.getUpModel();
                        // TextUtils.equals treats two nulls as equal. For example, a uid "A" held
                        // by the service and a uid "B" here take the reset branch.
                        if (!TextUtils.equals(upModel.getUid(), data.getUid())
                                || !TextUtils.equals(upModel.getServer_id(), data.getServer_id())) {
                            upService.reset();
                            // The client count is zeroed before cloning, so the service starts
                            // counting again for the new user or server.
                            upModel.setClient_count(0L);
                            try {
                                upService.setUpModel(upModel.clone());
                            } catch (Exception e) {
                                DcLog.printException(e);
                            }
                        } else {
                            // Same uid and server id: the service is only told the app is online
                            // again.
                            upService.onAppOnline();
                        }
                    }
                }
            }
        } catch (Exception e) {
            DcLog.printException(e);
        }
    }

    @Override
    public void dCInit(Activity context, DataParamsModel param) {
        try {
            synchronized (lock) {
                // checkParams returns an error text; a null or empty text means the parameters are
                // valid.
                String errorMsg = DcDataUtils.getInstance().checkParams(param);
                if (TextUtils.isEmpty(errorMsg)) {
                    /**
                     * SDK必传数据
                     */
                    DcDataUtils.getInstance().fillParams(upModel, param);
                    /**
                     * Device Info
                     */
                    DeviceInfoModel device = new DeviceInfoModel();
                    device.handerDevice(context);
                    DcDataUtils.getInstance().fillDevice(upModel, device);
                    /**
                     * SDK随机数据
                     */
                    upModel.newLogin_uuid();
                    /**
                     * 渠道号
                     */
                    String channel = DcDataUtils.getInstance().readAssetText(context,"distributor.txt");
                    // If distributor.txt is missing or empty, channel "1" is used.
                    if (!TextUtils.isEmpty(channel)) {
                        upModel.setChannel_id(channel);
                    } else {
                        upModel.setChannel_id("1");
                    }
                    /**
                     * 日志类型
                     */
                    upModel.setSdk_log_type(1);
                    // Set before the config refresh and the appOnline call below, because
                    // appOnline does nothing while started is false. refreshConfig only queues its
                    // work, so config may arrive after the service is bound.
                    started = true;
                    /**
                     * 配置信息
                     */
                    DataConfigApi.getInstance().refreshConfig(context);
                    /**
                     * appOnline
                     */
                    appOnline(context);
                } else {
                    // On invalid parameters only the error is logged, and started keeps its
                    // earlier value.
                    DcLog.error(errorMsg);
                }
            }
        } catch (Exception e) {
            DcLog.printException(e);
        }
    }

}

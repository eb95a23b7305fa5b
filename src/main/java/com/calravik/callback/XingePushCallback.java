/*
 * Receives the push-registration result from initXinge and only logs it; neither failure nor
 * success reaches ValreLiaCallBack or changes any state.
 */
package com.calravik.callback;

import android.util.Log;

import com.valrelia.android.utils.LogUtils;
import com.tencent.android.tpush.XGIOperateCallback;

final class XingePushCallback implements XGIOperateCallback {
    @Override
    public void onFail(Object data, int errCode, String msg) {
        LogUtils.d("xinge onFail");
    }

    @Override
    public void onSuccess(Object data, int flag) {
        Log.d(">>>>>>>>>>>", "xinge onSuccess");
        LogUtils.d("xinge onSuccess");
    }
}

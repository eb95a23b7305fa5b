/*
 * Base task listener that shows a progress dialog on start, dismisses it on finish, and toasts the
 * failure message. Subclasses supply the remaining TaskCallBackListener methods.
 */
package com.valrelia.android.callbacklistener;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.utils.ProgressDialogUtils;
import com.valrelia.android.utils.ResourceIds;
import com.valrelia.android.utils.ToastUtils;

/**
 * 任务回调,失败时统一弹toast报错
 */
public abstract class SimpleTaskCallBackListener implements TaskCallBackListener
{

    private Context context;
    
    public SimpleTaskCallBackListener(Context context)
    {
        this.context=context;
    }


    @Override
    public void onFailed(Bundle bundle)
    {
        // bundle must not be null. getString returns null when "message" is absent, and that null
        // is passed on to ToastUtils.
        String message = bundle.getString("message");
        ToastUtils.show(context, message);
    }
    @Override
    public void onFinish()
    {
        ProgressDialogUtils.dismiss();
    }
    @Override
    public void onStart()
    {
        // Shows the dialog with no title and the shared progressMessage string resource.
        ProgressDialogUtils.show(context, null, ResourceIds.StringIds.progressMessage, true, false);
    }

}

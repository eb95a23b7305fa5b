/*
 * Runs one activation report on the calling thread by starting an ActivateRequest against the
 * info-collection URL with the tag "gameInfoc_activate". If the request fails, the owner's current
 * params are handed to cacheReport.
 */
package com.valrelia.android.api;

import com.valrelia.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

class ActivateTask
    implements Runnable
{
    final PayReporter owner;

    ActivateTask(PayReporter owner)
    {
        this.owner = owner;
    }

    public void run()
    {
        // A fresh request is built on each run; whether anything is sent depends on the preference
        // flag that ActivateRequest checks.
        ActivateRequest request = new ActivateRequest(this);
        try
        {
            request.start(0, PayReporter.apiConfig.getInfocUrl(), "gameInfoc_activate", 0);
            return;
        }
        catch (ValreLiaExceptionCode e)
        {
            LogUtils.printExceptionStackTrace(e);
            // Identical handling for ValreLiaExceptionCode, HttpException and IOException.
            owner.cacheReport(owner.context, owner.params);
            return;
        }
        catch (HttpException e)
        {
            LogUtils.printExceptionStackTrace(e);
            owner.cacheReport(owner.context, owner.params);
            return;
        }
        catch (IOException e)
        {
            LogUtils.printExceptionStackTrace(e);
            owner.cacheReport(owner.context, owner.params);
        }
    }
}

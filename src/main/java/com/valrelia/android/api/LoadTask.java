/*
 * Starts a LoadRequest for a params map and context supplied by the caller, with the tag
 * "gameInfoc_load". On failure it caches those same params rather than the owner's shared map, so
 * the cached report matches what was attempted.
 */
package com.valrelia.android.api;

import android.content.Context;

import com.valrelia.android.utils.LogUtils;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;

class LoadTask
  implements Runnable
{
  final Context context;
  final PayReporter owner;
  final Map<String, String> params;
  
  LoadTask(PayReporter owner, Map<String, String> params, Context context)
  {
    this.owner = owner;
    this.params = params;
    this.context = context;
  }
  
  public void run()
  {
    AsyncRequest request = new LoadRequest(this);
    try
    {
      request.start(0, PayReporter.apiConfig.getInfocUrl(), "gameInfoc_load", 0);
      return;
    }
    catch (ValreLiaExceptionCode e)
    {
      LogUtils.printExceptionStackTrace(e);
      // Uses this task's own context and params, unlike the other tasks, which pass owner.context
      // and owner.params.
      owner.cacheReport(context, params);
      return;
    }
    catch (HttpException e)
    {
      LogUtils.printExceptionStackTrace(e);
      owner.cacheReport(context, params);
      return;
    }
    catch (IOException e)
    {
      LogUtils.printExceptionStackTrace(e);
      owner.cacheReport(context, params);
    }
  }
}

/*
 * Holds an immutable snapshot of one order query, including its time range, page size, page token,
 * login type, result, code and message. It starts a QueryOrdersRequest with the tag
 * "gameInfoc_query_orders". On any of the three failures it caches owner.params, which may already
 * hold the query fields if send added them before the failure.
 */
package com.valrelia.android.api;

import com.valrelia.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

class QueryOrdersTask
  implements Runnable
{
  final int code;
  final long endTime;
  final String message;
  final int maxResults;
  final String nextPageToken;
  final PayReporter owner;
  final int result;
  final long startTime;
  final int loginType;

  
  /**
   * Field values are copied once here and read later by QueryOrdersRequest when it builds the
   * request.
   */
  QueryOrdersTask(PayReporter owner, long startTime, long endTime, int maxResults, String nextPageToken, int loginType, int result, int code, String message)
  {
    this.owner = owner;
    this.startTime = startTime;
    this.endTime = endTime;
    this.maxResults = maxResults;
    this.nextPageToken = nextPageToken;
    this.loginType = loginType;
    this.result = result;
    this.code = code;
    this.message = message;
  }
  
  public void run()
  {
    AsyncRequest request = new QueryOrdersRequest(this);
    try
    {
      request.start(0, PayReporter.apiConfig.getInfocUrl(), "gameInfoc_query_orders", 0);
      return;
    }
    catch (ValreLiaExceptionCode e)
    {
      LogUtils.printExceptionStackTrace(e);
      // Caches the shared map as it stands at this point, not a copy made when the task was
      // created.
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

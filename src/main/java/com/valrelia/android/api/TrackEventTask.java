/*
 * Carries an event type and its parameter map into a TrackEventRequest and starts it with the tag
 * "gameInfoc_track_event". If the request fails, the owner's params, which may already include the
 * event fields, are passed to cacheReport.
 */
package com.valrelia.android.api;

import com.valrelia.android.utils.LogUtils;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpException;

class TrackEventTask
  implements Runnable
{
  final String eventType;
  /**
   * Only its toString is used when sending.
   */
  final Map<String, Object> eventParams;
  final PayReporter owner;
  
  TrackEventTask(PayReporter owner, String eventType, Map<String, Object> params)
  {
    this.owner = owner;
    this.eventType = eventType;
    // The map is stored by reference, so changes the caller makes before the send appear in the
    // sent string.
    eventParams = params;
  }
  
  public void run()
  {
    AsyncRequest request = new TrackEventRequest(this);
    try
    {
      request.start(0, PayReporter.apiConfig.getInfocUrl(), "gameInfoc_track_event", 0);
      return;
    }
    catch (ValreLiaExceptionCode e)
    {
      LogUtils.printExceptionStackTrace(e);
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

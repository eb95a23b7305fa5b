/*
 * Sends one tracked event by putting its type and parameters into the owner's shared params and
 * issuing a GET request.
 */
package com.valrelia.android.api;

import android.net.Uri;

import com.valrelia.android.api.asynchttp.HttpDNSConfig;
import com.valrelia.android.api.asynchttp.HttpManager;
import com.valrelia.android.utils.LogUtils;

import org.apache.http.client.methods.HttpGet;

class TrackEventRequest
  extends AsyncRequest
{
  final TrackEventTask task;
  
  TrackEventRequest(TrackEventTask task)
  {
    this.task = task;
  }
  
  @Override
  public Object execute(String url)
  {
    return send(url);
  }
  
  public Void send(String url)
  {
    Uri.Builder builder = Uri.parse(url + "/").buildUpon();
    task.owner.params.put("event_type", task.eventType);
    // The map is flattened with toString; for a map holding level=3, the value sent is
    // "{level=3}".
    task.owner.params.put("event_params", task.eventParams.toString());
    task.owner.params.put("actionname", "track_event");
    LogUtils.d("params:" + task.owner.params.toString());
    PayReporter.appendParams(task.owner.params, builder);
    HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
    get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    HttpManager.executeForString(task.owner.context, get);
    return null;
  }
}

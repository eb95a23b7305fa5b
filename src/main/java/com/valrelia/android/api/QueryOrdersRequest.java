/*
 * Adds an order-query result to the owner's shared params and sends it as a GET request. Numbers
 * are stored as decimal strings; for example, a maxResults of 50 becomes "50".
 */
package com.valrelia.android.api;

import android.net.Uri;

import com.valrelia.android.api.asynchttp.HttpDNSConfig;
import com.valrelia.android.api.asynchttp.HttpManager;
import com.valrelia.android.utils.LogUtils;

import org.apache.http.client.methods.HttpGet;

class QueryOrdersRequest
  extends AsyncRequest
{
  final QueryOrdersTask task;
  
  QueryOrdersRequest(QueryOrdersTask task)
  {
    this.task = task;
  }
  
  @Override
  public Object execute(String url)
  {
    return send(url);
  }
  
  /**
   * No preference check is done here, so every run sends, and the added keys remain in the shared
   * map afterwards.
   */
  public Void send(String url)
  {
    Uri.Builder builder = Uri.parse(url + "/").buildUpon();
    task.owner.params.put("start_time", String.valueOf(task.startTime));
    task.owner.params.put("end_time", String.valueOf(task.endTime));
    task.owner.params.put("max_results", String.valueOf(task.maxResults));
    // Token and message are stored as given, without conversion, so they may be null.
    task.owner.params.put("next_page_token", task.nextPageToken);
    task.owner.params.put("login_type", String.valueOf(task.loginType));
    task.owner.params.put("res", String.valueOf(task.result));
    task.owner.params.put("code", String.valueOf(task.code));
    task.owner.params.put("message", task.message);
    task.owner.params.put("actionname", "query_orders");
    // Logs the full parameter map after "actionname" is set, just before the URL is built.
    LogUtils.d("params:" + task.owner.params.toString());
    PayReporter.appendParams(task.owner.params, builder);
    HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
    get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    HttpManager.executeForString(task.owner.context, get);
    return null;
  }
}

/*
 * Sends a single "create_role" event carrying the role id as a GET request, using the owner's
 * shared parameters, and records in preferences that it was sent.
 */
package com.valrelia.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.valrelia.android.api.asynchttp.HttpDNSConfig;
import com.valrelia.android.api.asynchttp.HttpManager;
import com.valrelia.android.utils.PrefUtils;

import org.apache.http.client.methods.HttpGet;

class CreateRoleRequest
    extends AsyncRequest
{
  final CreateRoleTask task;
  
  CreateRoleRequest(CreateRoleTask task)
  {
    this.task = task;
  }
  
  @Override
  public Object execute(String url)
  {
    return send(url);
  }
  
  /**
   * The flag is set only after executeForString returns, so a failed send is retried on a later
   * run.
   */
  public Void send(String url)
  {
    // The role creation is reported only once
    if (!TextUtils.isEmpty(PrefUtils.getString(task.owner.context, "collectApi_create_role"))) {
      return null;
    }
    Uri.Builder builder = Uri.parse(url + "/").buildUpon();
    task.owner.params.put("actionname", "create_role");
    // Adds role_id to the shared params map, where it stays for any later request built from the
    // same map.
    task.owner.params.put("role_id", task.roleId);
    PayReporter.appendParams(task.owner.params, builder);
    HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
    get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    HttpManager.executeForString(task.owner.context, get);
    PrefUtils.putString(task.owner.context, "collectApi_create_role", "create_role");
    return null;
  }
}

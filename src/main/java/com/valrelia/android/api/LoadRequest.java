/*
 * Sends a caller-supplied params map as a GET request, unlike the other requests, which use the
 * owner's shared map. Create_role and activate events share preference keys with CreateRoleRequest
 * and ActivateRequest, so an event sent through either path is not sent again through the other.
 */
package com.valrelia.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.valrelia.android.api.asynchttp.HttpDNSConfig;
import com.valrelia.android.api.asynchttp.HttpManager;
import com.valrelia.android.utils.PrefUtils;

import org.apache.http.client.methods.HttpGet;

class LoadRequest
  extends AsyncRequest
{
  final LoadTask task;
  
  LoadRequest(LoadTask task)
  {
    this.task = task;
  }
  
  @Override
  public Object execute(String url)
  {
    return send(url);
  }
  
  /**
   * The params map must contain an "actionname" entry, because it is compared four times here.
   */
  public Void send(String url)
  {
    // Role creation and activation are sent only once
    if (task.params.get("actionname").equals("create_role")) {
      if (!TextUtils.isEmpty(PrefUtils.getString(task.context, "collectApi_create_role"))) {
        return null;
      }
    }
    if (task.params.get("actionname").equals("activate")) {
      if (!TextUtils.isEmpty(PrefUtils.getString(task.context, "collectApi_activate"))) {
        return null;
      }
    }
    Uri.Builder builder = Uri.parse(url + "/").buildUpon();
    PayReporter.appendParams(task.params, builder);
    // The URL here gets no trailing "&", unlike the other requests.
    HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString());
    get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    HttpManager.executeForString(task.context, get);
    // The flag is written only after a send that did not throw, so a failed create_role or
    // activate event stays eligible for a later retry.
    if (task.params.get("actionname").equals("create_role")) {
      PrefUtils.putString(task.context, "collectApi_create_role", "create_role");
    }
    if (task.params.get("actionname").equals("activate")) {
      PrefUtils.putString(task.context, "collectApi_activate", "activate");
    }
    return null;
  }
}

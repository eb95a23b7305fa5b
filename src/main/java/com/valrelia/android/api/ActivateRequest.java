/*
 * Sends a single "activate" event as a GET request to the info-collection URL, using the shared
 * parameters of the owning PayReporter, and records in preferences that it was sent.
 */
package com.valrelia.android.api;

import android.net.Uri;
import android.text.TextUtils;

import com.valrelia.android.api.asynchttp.HttpDNSConfig;
import com.valrelia.android.api.asynchttp.HttpManager;
import com.valrelia.android.utils.PrefUtils;

import org.apache.http.client.methods.HttpGet;

class ActivateRequest
    extends AsyncRequest
{
    final ActivateTask task;

    ActivateRequest(ActivateTask task)
    {
        this.task = task;
    }

    @Override
    public Object execute(String url)
    {
        return send(url);
    }

    /**
     * The preference flag is written only after executeForString returns, so a failed send leaves
     * it empty and a later run sends again.
     */
    public Void send(String url)
    {
        // The activation is reported only once
        if (!TextUtils.isEmpty(PrefUtils.getString(task.owner.context, "collectApi_activate")))
            return null;
        Uri.Builder builder = Uri.parse(url + "/").buildUpon();
        // Writes into the owner's shared params map, so "actionname" stays "activate" there until
        // another request overwrites it.
        task.owner.params.put("actionname", "activate");
        PayReporter.appendParams(task.owner.params, builder);
        HttpGet get = HttpDNSConfig.queryCacheGet(builder.build().toString() + "&");
        get.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

        HttpManager.executeForString(task.owner.context, get);
        PrefUtils.putString(task.owner.context, "collectApi_activate", "activate");
        return null;
    }
}

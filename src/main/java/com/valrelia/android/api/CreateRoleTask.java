/*
 * Carries a role id into a CreateRoleRequest and starts it with the tag "gameInfoc_create_role".
 * Any of the three failures logs the error and caches the owner's params through cacheReport.
 */
package com.valrelia.android.api;

import com.valrelia.android.utils.LogUtils;

import java.io.IOException;

import org.apache.http.HttpException;

class CreateRoleTask
  implements Runnable
{
  final PayReporter owner;
  final String roleId;
  
  CreateRoleTask(PayReporter owner, String roleId)
  {
    this.owner = owner;
    this.roleId = roleId;
  }
  
  public void run()
  {
    AsyncRequest request = new CreateRoleRequest(this);
    try
    {
      // On success the role id has been sent once, and later runs are skipped by the preference
      // flag.
      request.start(0, PayReporter.apiConfig.getInfocUrl(), "gameInfoc_create_role", 0);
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

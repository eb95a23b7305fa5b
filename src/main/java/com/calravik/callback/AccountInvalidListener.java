/*
 * Reports the SDK's account-invalid notice through ValreLiaCallBack as "AccountInvalid" with code
 * 10010.
 */
package com.calravik.callback;

import com.valrelia.android.callbacklistener.AccountCallBackListener;

final class AccountInvalidListener implements AccountCallBackListener
{
    @Override
    public void onAccountInvalid()
    {
        ValreLiaCallBack.callback("AccountInvalid", 10010, "account is invalid");
    }
}

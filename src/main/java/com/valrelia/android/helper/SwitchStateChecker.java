/*
 * Fetches the reset-password switch settings from the auth API and forwards two of the values to
 * the owning LoginHelper. When the switch is open, it hands the state and URL to a
 * ResetPwSwitchHandler. A ValreLiaExceptionCode from the fetch is logged and swallowed.
 */
package com.valrelia.android.helper;

import android.text.TextUtils;

import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.model.ResetPwSwitchModel;
import com.valrelia.android.model.ResetPwSwitchHandler;
import com.valrelia.android.DynamicLoader;
import com.valrelia.android.utils.LogUtils;

class SwitchStateChecker implements Runnable {
	final LoginHelper owner;

	SwitchStateChecker(LoginHelper loginHelper) {
		owner = loginHelper;
	}

	public void run() {
		try {
			String[] switchValues = DynamicLoader.authApi.getResetPwSwitch(owner.context);
			// At least four values are needed: the state, the URL, and two for updateSwitchInfo.
			// Any extra entries are ignored.
			if (switchValues == null || switchValues.length < 4) {
				return;
			}
			ResetPwSwitchModel model = new ResetPwSwitchModel();
			model.state = switchValues[0];
			model.url = switchValues[1];
			// Runs before the state check, so the switch info is updated whether the switch is
			// open or closed.
			owner.updateSwitchInfo(switchValues[2], switchValues[3]);
			ResetPwSwitchHandler switchHandler = new ResetPwSwitchHandler(owner.context);

			// "0" means closed, "1" means open
			if (model.state.equals("0")) {

			} else if (model.state.equals("1")) {
				// An open switch with a null or empty URL does nothing.
				if (!TextUtils.isEmpty(model.url)) {
					switchHandler.handle(model);
				}
			}
		} catch (ValreLiaExceptionCode e) {
			LogUtils.printExceptionStackTrace(e);
		}
	}
}

/*
 * Turns SDK account actions (init, the login variants, registration, binding, password and
 * real-name operations) into background tasks. Callers fetch the single instance, give it a
 * Context through setContext, then call an action method. Each action method packs its arguments
 * into a fresh Bundle under fixed keys, builds the matching task with the shared context, the
 * caller's listener and that Bundle, and calls execute() without waiting. Every action method
 * returns void, so results go to the TaskCallBackListener handed to the task.
 */
package com.valrelia.android.helper;

import android.content.Context;
import android.os.Bundle;

import com.valrelia.android.api.ValreLiaAuth;
import com.valrelia.android.callbacklistener.TaskCallBackListener;
import com.valrelia.android.task.BindPhoneTask;
import com.valrelia.android.task.BindTouristTask;
import com.valrelia.android.task.ChangePasswordTask;
import com.valrelia.android.task.InitSdkTask;
import com.valrelia.android.task.LoginByCaptchaTask;
import com.valrelia.android.task.LoginByChannelTask;
import com.valrelia.android.task.LoginByPasswordTask;
import com.valrelia.android.task.LoginByTokenTask;
import com.valrelia.android.task.LoginByUidTask;
import com.valrelia.android.task.RegisterByPhoneTask;
import com.valrelia.android.task.ResetPasswordTask;
import com.valrelia.android.task.VerifyAuthTask;
import com.valrelia.android.task.VerifyRealNameTask;

public class SdkTaskLauncher {

	/**
	 * Created lazily in getInstance and never reassigned after that.
	 */
	private static SdkTaskLauncher instance;
	/**
	 * Shared by every task this launcher creates. Each task receives the value current when its
	 * action method runs, so a task built before setContext gets null.
	 */
	private Context context;

	private SdkTaskLauncher() {

	}

	/**
	 * Uses double-checked locking: the outer null test skips the lock on later calls, and the
	 * inner test stops two threads that both saw null from each creating an instance.
	 */
	public static SdkTaskLauncher getInstance() {
		if (instance == null) {
			synchronized (SdkTaskLauncher.class) {
				if (instance == null) {
					instance = new SdkTaskLauncher();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the singleton so calls can chain, as in
	 * getInstance().setContext(ctx).initSdk(listener). Replacing the context later only changes
	 * tasks created afterwards, because earlier tasks already hold their own reference.
	 */
	public SdkTaskLauncher setContext(Context context) {
		synchronized (SdkTaskLauncher.class) {
			this.context = context;
		}
		return instance;
	}

	/**
	 * Unlike the string-based actions, this puts the whole auth object into the Bundle as a
	 * Parcelable under the key "auth".
	 */
	public void verifyAuth(ValreLiaAuth auth, TaskCallBackListener listener) {
		Bundle params = new Bundle();
		params.putParcelable("auth", auth);
		VerifyAuthTask task = new VerifyAuthTask(context, listener, params);
		task.execute();
	}

	/**
	 * Sends an empty Bundle, so the task gets only the context and the listener.
	 */
	public void initSdk(TaskCallBackListener listener) {
		Bundle params = new Bundle();
		InitSdkTask task = new InitSdkTask(context, listener, params);
		task.execute();
	}

	public void loginByToken(String accessToken, String activation, TaskCallBackListener listener) {
		Bundle params = new Bundle();
		params.putString("access_token", accessToken);
		params.putString("activation", activation);
		LoginByTokenTask task = new LoginByTokenTask(context, listener, params);
		task.execute();
	}

	/**
	 * The password goes under "pwd" here, while registerByPhone and loginByCaptcha use "password".
	 * Each key must match what its task reads, so keep the keys unchanged when editing.
	 */
	public void loginByPassword(String username, String password, String accessKey, TaskCallBackListener listener) {
		Bundle params = new Bundle();
		params.putString("username", username);
		params.putString("pwd", password);
		params.putString("access_key", accessKey);
		LoginByPasswordTask task = new LoginByPasswordTask(context, listener, params);
		task.execute();
	}

	/**
	 * An int channel_type travels alongside the strings. Null string arguments are stored as null
	 * entries, not left out.
	 */
	public void loginByChannel(String channelUserId, String accessKey, String googleCode, String refreshToken,
			int channelType, TaskCallBackListener listener) {
		Bundle params = new Bundle();
		params.putString("channel_user_id", channelUserId);
		params.putString("access_key", accessKey);
		params.putString("google_code", googleCode);
		params.putInt("channel_type", channelType);
		params.putString("refresh_token", refreshToken);
		LoginByChannelTask task = new LoginByChannelTask(context, listener, params);
		task.execute();
	}

	public void loginByUid(String username, String password, String uid, String accessKey,
			TaskCallBackListener listener) {
		Bundle params = new Bundle();
		params.putString("username", username);
		params.putString("pwd", password);
		params.putString("uid", uid);
		params.putString("access_key", accessKey);
		LoginByUidTask task = new LoginByUidTask(context, listener, params);
		task.execute();
	}

	public void registerByPhone(String tel, String countryId, String nickname, String captcha, String password,
			TaskCallBackListener listener) {
		Bundle params = new Bundle();
		params.putString("tel", tel);
		params.putString("country_id", countryId);
		params.putString("nickname", nickname);
		params.putString("captcha", captcha);
		params.putString("password", password);
		RegisterByPhoneTask task = new RegisterByPhoneTask(context, listener, params);
		task.execute();
	}

	public void loginByCaptcha(String username, String captcha, String password, TaskCallBackListener listener) {
		Bundle params = new Bundle();
		params.putString("username", username);
		params.putString("captcha", captcha);
		params.putString("password", password);
		LoginByCaptchaTask task = new LoginByCaptchaTask(context, listener, params);
		task.execute();
	}

	/**
	 * Builds the same key set as loginByChannel, except that tour_access_key takes the place of
	 * channel_user_id.
	 */
	public void bindTourist(String tourAccessKey, String accessKey, String googleCode, String refreshToken,
			int channelType, TaskCallBackListener listener) {
		Bundle params = new Bundle();
		params.putString("access_key", accessKey);
		params.putString("tour_access_key", tourAccessKey);
		params.putString("google_code", googleCode);
		params.putInt("channel_type", channelType);
		params.putString("refresh_token", refreshToken);
		BindTouristTask task = new BindTouristTask(context, listener, params);
		task.execute();
	}

	/**
	 * The parameter order (tel, captcha, countryId, resetPwd) differs from the put order. Bundle
	 * entries are looked up by key, so the order of the puts has no effect.
	 */
	public void resetPassword(String tel, String captcha, String countryId, String resetPwd,
			TaskCallBackListener listener) {
		Bundle params = new Bundle();
		params.putString("tel", tel);
		params.putString("country_id", countryId);
		params.putString("reset_pwd", resetPwd);
		params.putString("captcha", captcha);

		ResetPasswordTask task = new ResetPasswordTask(context, listener, params);
		task.execute();
	}

	public void bindPhone(String tel, String countryId, String captcha, String accessKey, String password,
			TaskCallBackListener listener) {
		Bundle params = new Bundle();
		params.putString("tel", tel);
		params.putString("country_id", countryId);
		params.putString("captcha", captcha);
		params.putString("access_key", accessKey);
		params.putString("pwd", password);

		BindPhoneTask task = new BindPhoneTask(context, listener, params);
		task.execute();
	}

	public void verifyRealName(String uid, String realName, String idCard, TaskCallBackListener listener) {
		Bundle params = new Bundle();
		params.putString("uid", uid);
		params.putString("real_name", realName);
		params.putString("id_card", idCard);
		VerifyRealNameTask task = new VerifyRealNameTask(context, listener, params);
		task.execute();
	}

	/**
	 * The old and new passwords go under the separate keys old_pwd and new_pwd.
	 */
	public void changePassword(String uid, String oldPassword, String newPassword, TaskCallBackListener listener) {
		Bundle params = new Bundle();
		params.putString("uid", uid);
		params.putString("old_pwd", oldPassword);
		params.putString("new_pwd", newPassword);
		ChangePasswordTask task = new ChangePasswordTask(context, listener, params);
		task.execute();
	}

}

/*
 * Shows a welcome banner pinned to the top of the window with the stored user's nickname and
 * avatar, then reports the login outcome to the process identified by callingPid. onCreate copies
 * the app configuration from the launching extras into AppConfig and starts a FinishThread. After
 * three seconds that thread calls onBackPressed. If the user is logged in, onBackPressed builds a
 * JSON result and returnResult stores it in LoginHelper.results and wakes the lock for that pid.
 * If the user is not logged in, or the logout button is pressed, LoginHelper.notifyResult is used
 * instead, and the finished flag keeps a later call from reporting a second time.
 */
package com.valrelia.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.ValreLia;
import com.valrelia.android.helper.LoginHelper;
import com.valrelia.android.model.AppConfig;
import com.valrelia.android.model.LoginInfoStore;
import com.valrelia.android.model.UserParcelable;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ResourceIds;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Read twice: once in onCreate to fill the banner, and again in onBackPressed so the result
	 * reflects the login data stored at that moment.
	 */
	private LoginInfoStore userManager;

	private Context context = this;
	private Bundle extras;
	/**
	 * Key into LoginHelper.results and LoginHelper.locks, read from the "CallingPid" extra; stays
	 * 0 when there are no extras or the intent is not "welcome".
	 */
	private int callingPid;
	private UserParcelable user;
	private TextView loginButton;
	private TextView nicknameView;
	private ImageView avatarView;

	/**
	 * Set by each closing path, so the delayed back press from FinishThread does nothing once the
	 * result was already sent or the logout button was used.
	 */
	private boolean finished = false;

	/** Closes the welcome screen by simulating a back press after three seconds. */
	static class FinishThread extends Thread {

		private Activity activity;

		public FinishThread(Activity activity) {

			this.activity = activity;
		}

		public void run() {

			try {
				Thread.sleep(3000);
				if (activity != null) {
					activity.onBackPressed();
				}
			} catch (InterruptedException e) {
				LogUtils.printExceptionStackTrace(e);
			}
		}
	}

	/** Stores the result for the calling process and wakes up whoever waits on its lock. */
	protected void returnResult(JSONObject result) {

		// With a null result nothing is stored under callingPid, but the lock is still notified
		// and the activity still closes.
		if (result != null)
			LoginHelper.results.put(callingPid, result.toString());
		Integer lock = LoginHelper.locks.get(callingPid);
		try {
			// notifyAll must run while holding the monitor of the same object found in
			// LoginHelper.locks, or Java throws IllegalMonitorStateException; any exception here
			// is printed and the activity still finishes.
			synchronized (lock) {
				lock.notifyAll();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finished = true;
		finish();
	}

	@Override
	public void onBackPressed() {

		if (!finished) {
			boolean isLogined = DynamicLoader.utils.checkIsLogined(context);
			String uid;
			String nickname, username;
			JSONObject result = new JSONObject();
			// Only a logged-in user produces a result; otherwise the caller is sent to log in.
			if (isLogined) {
				user = userManager.load();
				uid = String.valueOf(user.uid);
				// Fallback chain: an empty nickname becomes the uid, and an empty username becomes
				// that nickname; for example, uid 42 with both names empty sends "42" for both.
				nickname = TextUtils.isEmpty(user.nickname) ? uid : user.nickname;
				username = TextUtils.isEmpty(user.username) ? nickname : user.username;
				try {
					result.put("result", "1");
					result.put("uid", uid);
					result.put("username", username);
					result.put("nickname", nickname);
					result.put("access_token", user.access_token);
					result.put("expire_times", user.expire_in);
					// Platform 0 sends its own refresh token; any other platform value sends
					// third_accessKey in the same field.
					result.put("refresh_token",
							user.platform == 0 ? user.refresh_token : user.third_accessKey);
					// returnResult sets finished and closes the screen; if a put throws first,
					// finished stays false and a later back press tries again.
					returnResult(result);
				} catch (Exception e) {
					LogUtils.printExceptionStackTrace(e);
				}

			} else {
				// Logged out meanwhile: the caller opens the login screen, as after the logout button.
				new LoginHelper(this).notifyResult(callingPid, true);
				finished = true;
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ValreLia sdk = ValreLia.getInstance();
		// Without an SDK instance the screen closes before any layout is set, and no FinishThread
		// is started.
		if (sdk == null) {
			this.finish();
			return;
		}
		setContentView(ResourceIds.layout.welcome);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Moves the window to the top of the screen rather than the default placement.
		params.gravity = Gravity.TOP;
		getWindow().setAttributes(params);

		userManager = new LoginInfoStore(context);
		extras = this.getIntent().getExtras();
		loginButton = (TextView) findViewById(ResourceIds.id.loginButton);
		nicknameView = (TextView) findViewById(ResourceIds.id.nickname);
		avatarView = (ImageView) findViewById(ResourceIds.id.avatar);
		if (extras != null) {
			String intent = extras.getString("intent");
			// Only the "welcome" intent copies the configuration and fills the nickname and
			// avatar; the logout listener below is attached whenever any extras exist.
			if (intent.equals("welcome")) {

				try {
					// AppConfig fields are static, so these values replace the configuration for
					// the whole process.
					AppConfig.appId = extras.getString("appId");
					AppConfig.channel = extras.getString("channel");
					AppConfig.serverId = extras.getString("serverId");
					AppConfig.merchantId = extras.getString("merchantId");
					AppConfig.key = extras.getString("key");
					AppConfig.appKey = extras.getString("appKey");

					callingPid = extras.getInt("CallingPid");

				} catch (Exception e) {
					LogUtils.printExceptionStackTrace(e);
				}
				// Banner text falls back from nickname to username to uid, which is a different
				// order from the one used for the returned result.
				UserParcelable storedUser = userManager.load();

				String nickname = storedUser.nickname;
				if (TextUtils.isEmpty(nickname)) {
					nickname = storedUser.username;
					if (TextUtils.isEmpty(nickname)) {
						String uid = storedUser.uid + "";
						nicknameView.setText(uid);

					} else
						nicknameView.setText(nickname);
				} else {
					nicknameView.setText(nickname);
				}

				user = userManager.load();

				loadImage(avatarView, user.avatar, ResourceIds.drawable.defaultAvatar);
			}

			loginButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					DynamicLoader.utils.loginout(context);
					new LoginHelper((Activity) context).notifyResult(callingPid,
							true);
					finished = true;
					finish();
				}
			});
		}
		// Started on every path past the SDK check, even without extras, so the screen always
		// tries to close itself after three seconds.
		new FinishThread(this).start();
	}
}

/*
 * Base for the login-screen tests. Before each test it starts the local PlatformServer, builds the
 * UnityPlayerActivity the SDK starts from, clears ValreLia's kept instance and calls
 * ValreLiaCenter.init against the server's host. The helpers run the main looper until a condition
 * holds, read Unity's messages in order through the seen cursor, build the activities the SDK
 * started, answer screens started for a result, and type into or click views by id.
 */
package com.valrelia.android.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calravik.callback.UnityPlayerActivity;
import com.calravik.callback.ValreLiaCenter;
import com.unity3d.player.UnityPlayer;
import com.valrelia.android.DynamicLoader;
import com.valrelia.android.ValreLia;
import com.valrelia.android.model.AppConfig;
import com.valrelia.android.utils.ResourceIds.ViewIds;

import org.json.JSONObject;

import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.AccountPaths;
import standin.PlatformServer;

/** The game as Unity starts it, the server stand-in, and a user's hands on the SDK's screens. */
public abstract class LoginScreens {
	PlatformServer server;
	AccountPaths accounts;
	Activity unity;
	/**
	 * Index into UnityPlayer.sent of the first message unity() has not read yet; start() sets it
	 * past the startup messages, and it only ever moves forward.
	 */
	private int seen;

	/**
	 * A condition polled by until; it may throw, so lambdas can call JSON and SDK methods
	 * directly.
	 */
	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * What a test does on a screen built by answer before that screen's result is handed back.
	 */
	interface Hands {
		void use(Activity screen);
	}

	@Before
	public void start() throws Exception {
		server = PlatformServer.create(0).start();
		accounts = server.accounts;
		unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		// ValreLia keeps the first start's activity and host for the process: each test starts the game anew
		Field instance = ValreLia.class.getDeclaredField("instance");
		// setAccessible lets the private static field be written, and null makes the init below
		// behave as a first start.
		instance.setAccessible(true);
		instance.set(null, null);
		ValreLiaCenter.init(true, "1", "app-key", "1", server.host(), 0);
		// Runs the work posted to the main looper, so the startup's result requests are recorded
		// before they are drained.
		idle();
		// Drains every result request the game activity made during startup; asked passes over
		// negative request codes.
		while (asked(unity) != null) {
			// the start's permission requests
		}
		// Messages sent during startup are skipped, so unity() sees only what the test triggers.
		seen = UnityPlayer.sent.size();
	}

	@After
	public void stop() {
		server.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper and then checks; 2000 rounds with a 5 ms sleep give about ten seconds,
	 * plus looper time, before failing.
	 */
	static void until(Check check) throws Exception {
		for (int i = 0; i < 2000; i++) {
			idle();
			if (check.ok()) {
				return;
			}
			Thread.sleep(5);
		}
		fail("timed out");
	}

	String device() {
		// androidId may be unset in tests, and an empty string is returned then.
		return AppConfig.androidId == null ? "" : AppConfig.androidId;
	}

	/** The next message the bridge sends Unity under this type: {type, code, message}. */
	JSONObject unity(final String type) throws Exception {
		final JSONObject[] found = new JSONObject[1];
		until(() -> {
			// Each unread message is read once and seen moves past messages of other types, so
			// those are dropped for good and a later call for another type will not find them.
			while (found[0] == null && seen < UnityPlayer.sent.size()) {
				// Element 2 of each sent entry holds the JSON message.
				JSONObject message = new JSONObject(UnityPlayer.sent.get(seen++)[2]);
				found[0] = type.equals(message.getString("type")) ? message : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The screen the SDK starts next, built from the intent it was started with. */
	<T extends Activity> T started(Class<T> type) throws Exception {
		final Intent[] intent = new Intent[1];
		// the list also holds what screens started for a result
		until(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& intent[0].getComponent() != null && type.getName().equals(intent[0].getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}

	Login_RegActivity login() throws Exception {
		ValreLiaCenter.login();
		return started(Login_RegActivity.class);
	}

	/** What the screen started for a result, if it did. */
	static ShadowActivity.IntentForResult asked(Activity screen) {
		ShadowActivity.IntentForResult asked;
		do {
			asked = shadowOf(screen).getNextStartedActivityForResult();
		} while (asked != null && asked.requestCode < 0);
		return asked;
	}

	/** Builds what the screen started for a result, lets the hands work it and hands its answer back. */
	static void answer(Activity screen, Hands hands) throws Exception {
		final ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
		until(() -> (asked[0] = asked(screen)) != null);
		// Loads the class named by the intent's component; asSubclass throws if it is not an
		// Activity.
		Class<? extends Activity> type = Class.forName(asked[0].intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity other = Robolectric.buildActivity(type, asked[0].intent).setup().get();
		if (hands != null) {
			hands.use(other);
		}
		// The built screen's result code and data go back to the asking screen as onActivityResult
		// would deliver them, and idle then runs whatever that posts.
		shadowOf(screen).receiveResult(asked[0].intent, shadowOf(other).getResultCode(),
				shadowOf(other).getResultIntent());
		idle();
	}

	static View view(Activity screen, int id) {
		return screen.findViewById(id);
	}

	static String text(Activity screen, int id) {
		return ((TextView) view(screen, id)).getText().toString();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) view(screen, id)).setText(text);
	}

	static void click(Activity screen, int id) {
		view(screen, id).performClick();
		// Idles so that work the click posted is finished before the test reads the screen.
		idle();
	}

	static boolean shown(Activity screen, int id) {
		return view(screen, id).isShown();
	}

	static void toast(final String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	String account(String name, String password) throws Exception {
		// Registers through the SDK's auth API with an empty middle argument; tests use the
		// returned value as the uid.
		return DynamicLoader.authApi.registerAccount(unity, name, "", password);
	}

	/** Logs in with the account on the login screen and returns what reached Unity. */
	JSONObject loginWith(Activity screen, String name, String password) throws Exception {
		type(screen, ViewIds.login_account_input, name);
		type(screen, ViewIds.login_password_input, password);
		click(screen, ViewIds.login_button);
		// Returns the next Login message Unity receives after the click.
		return unity("Login");
	}

	void logout() throws Exception {
		ValreLiaCenter.logout();
		// Waits until the SDK no longer reports a login for the game activity.
		until(() -> !DynamicLoader.utils.checkIsLogined(unity));
	}
}

/*
 * Base for tests that drive the SDK the way a Unity game would. Before each test it starts a fresh
 * PlatformServer, clears the messages recorded by UnityPlayer, resets the SDK singleton and
 * launches UnityPlayerActivity. Subclasses call init before using the SDK, logIn to get a
 * signed-in account, and received to wait for each callback, while idle runs the main looper in
 * between.
 */
package com.calravik.callback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.valrelia.android.DynamicLoader;
import com.valrelia.android.ValreLia;
import com.valrelia.android.api.ValreLiaAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import standin.PlatformServer;

/** The game as Unity runs it: UnityPlayerActivity started, the platform server up, the SDK reached through ValreLiaCenter. */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityGameTest {
	protected PlatformServer server;
	protected UnityPlayerActivity activity;

	@Before
	public void startGame() throws Exception {
		server = PlatformServer.create(0).start();
		UnityPlayer.sent.clear();
		// Clearing ValreLia.instance through reflection keeps state from an earlier test out of
		// this one.
		Field sdk = ValreLia.class.getDeclaredField("instance");
		sdk.setAccessible(true);
		sdk.set(null, null);
		activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected void init() throws Exception {
		ValreLiaCenter.init(true, "1", "app-key", "1", server.host(), 0);
		// The init result arrives asynchronously, so this waits for the Init message and expects
		// code 10010.
		assertEquals(10010, received("Init").getInt("code"));
	}

	/** An account logged in as the login screen leaves it: signed in at the server, saved by the session helper. */
	protected ValreLiaAuth logIn(String name) throws Exception {
		DynamicLoader.authApi.registerAccount(activity, name, "", "secret1");
		ValreLiaAuth auth = DynamicLoader.authApi.loginByPassword(activity, name, "secret1", "", "");
		DynamicLoader.contextHelper.saveAccount(auth, name, "secret1");
		return auth;
	}

	/** The next message of this type that reached Unity: {"type","code","message"}. */
	protected static JSONObject received(String type) throws Exception {
		// Each of up to 2000 rounds idles for at least 5 ms, so a message that never arrives fails
		// the test after roughly ten seconds or more.
		for (int i = 0; i < 2000; i++) {
			synchronized (UnityPlayer.sent) {
				for (String[] message : UnityPlayer.sent) {
					JSONObject json = new JSONObject(message[2]);
					if (type.equals(json.getString("type"))) {
						// The removal inside the for-each is followed at once by return, so the
						// iterator is never advanced after the change, and each message can be
						// matched only once.
						UnityPlayer.sent.remove(message);
						assertEquals("ValreLiaCenter.OnCallBack", message[0] + "." + message[1]);
						return json;
					}
				}
			}
			idle();
		}
		throw new AssertionError("nothing of type " + type + " reached Unity");
	}

	protected static void idle() throws InterruptedException {
		// Runs the tasks posted to the main looper, such as toasts and dialog closes, then sleeps
		// so background threads can post more.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(5);
	}
}

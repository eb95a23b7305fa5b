/*
 * Runs the SDK start the way a game would, inside a Robolectric test. A PlatformServer answers for
 * the game platform, and UnityPlayerActivity is created and set up. ValreLiaCenter.init is then
 * called with that server's host. The main looper is drained and background threads get a short
 * wait. The test passes only if at least one message was recorded in UnityPlayer.sent.
 */
package com.calravik.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calravik.callback.UnityPlayerActivity;
import com.calravik.callback.ValreLiaCenter;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/**
 * The start, doing Unity's part and no more: Android starts UnityPlayerActivity, the server
 * stand-in plays the game platform, and the game's script calls ValreLiaCenter.init with the
 * server's address as its host. The Unity stand-in prints what reaches UnitySendMessage.
 * Run: mvn -B -q test -Dtest=UnityStart
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {
	@Test
	public void start() throws Exception {
		// The server is started before the activity and init, so anything they send to
		// server.host() finds it already listening.
		PlatformServer server = PlatformServer.create(0).start();
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		ValreLiaCenter.init(true, "1", "app-key", "1", server.host(), 0);
		// Robolectric's main looper does not run posted work by itself, so idling it runs whatever
		// the setup and init posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		// Background threads are not driven by the looper, so the half-second wait gives them time
		// to reach UnitySendMessage before the server stops.
		Thread.sleep(500);
		server.stop();
		// This checks only that some message arrived, not what it says.
		if (UnityPlayer.sent.isEmpty()) {
			throw new AssertionError("nothing reached Unity");
		}
	}
}

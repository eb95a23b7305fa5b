/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer from the engine's classes.jar, which
 * no registry serves): the view that hosts the game, with the members the host activity and the
 * bridge call. UnitySendMessage records each message in `sent` and prints it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	/** The activity hosting the player, set by the constructor. */
	public static Activity currentActivity;
	/** Every message sent to the game: {gameObject, method, message}. */
	public static final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());

	private boolean running;
	private boolean focused;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		sent.add(new String[] { gameObject, method, message });
		System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
	}

	public void start() {
		running = true;
	}

	public void resume() {
		running = true;
	}

	public void pause() {
		running = false;
	}

	public void stop() {
		running = false;
	}

	public void destroy() {
		running = false;
		if (currentActivity == getContext()) {
			currentActivity = null;
		}
	}

	/**
	 * Does nothing here, unlike Unity, which passes the new configuration to the engine.
	 */
	public void configurationChanged(Configuration configuration) {
	}

	public void windowFocusChanged(boolean hasFocus) {
		focused = hasFocus;
	}

	/**
	 * Does nothing here, unlike Unity, which tells the engine memory is low.
	 */
	public void lowMemory() {
	}

	/** The game consumes input only while it runs. */
	public boolean injectEvent(InputEvent event) {
		return running && focused;
	}
}

/*
 * Turns each SDK result into one JSON string and delivers it to Unity through UnitySendMessage, on
 * the ValreLiaCenter GameObject with method OnCallBack. Both public overloads end in send. send is
 * synchronized on the class, so concurrent callers never interleave their messages.
 */
package com.calravik.callback;

import com.unity3d.player.UnityPlayer;
import com.valrelia.android.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands every result to Unity: the GameObject "ValreLiaCenter" gets "OnCallBack" with the JSON
 * text {"type":…,"code":…,"message":…}. Called from worker threads as well as the main thread, so
 * the messages go out one at a time.
 */
public class ValreLiaCallBack {
	private static final String GAME_OBJECT = "ValreLiaCenter";
	private static final String METHOD = "OnCallBack";

	public static void callback(String type, int code, String message) {
		// A null message becomes JSONObject.NULL because putting a Java null would remove the key.
		// Unity therefore always gets a message field: callback("Login", 1, null) sends
		// {"type":"Login","code":1,"message":null}.
		send(type, code, message == null ? JSONObject.NULL : message);
	}

	/** IsLogin answers with a JSON boolean as its message. */
	public static void callback(String type, int code, boolean value) {
		send(type, code, value);
	}

	private static synchronized void send(String type, int code, Object message) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("code", code);
			json.put("message", message);
		} catch (JSONException e) {
			// Even after a JSONException, the message below is still sent with whatever fields
			// were already added.
			LogUtils.printExceptionStackTrace(e);
		}
		UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, json.toString());
	}
}

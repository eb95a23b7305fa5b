/*
 * Drives the Unity bridge ValreLiaCenter the way game scripts call it, and reads each answer
 * through received(name), the JSON recorded for that callback name, where code 10010 means
 * success. Most tests begin with the inherited init() and logIn(). Work that the SDK does on
 * worker threads only lands after the main looper is drained, so tests call idle() in loops capped
 * at 2000 rounds until a side effect appears. The shared server object records what the SDK
 * posted, grouped as accounts, reports by action, and so on. Assertions therefore check both the
 * game-side answer and the server-side effect.
 */
package com.calravik.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import com.appsflyer.AppsFlyerLib;
import com.tencent.android.tpush.XGPushManager;
import com.valrelia.android.DynamicLoader;
import com.valrelia.android.ValreLia;
import com.valrelia.android.api.ValreLiaAuth;
import com.valrelia.android.model.AppConfig;
import com.valrelia.android.utils.PrefUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

/** Each call of the game's scripts, as Unity makes it. */
public class ValreLiaCenterTest extends UnityGameTest {

	@Test
	public void initExplainsThePermissionsBeforeAskingWhenAuthorityTypeIsOne() throws Exception {
		// With a last argument of 1, init answers at once but asks for no permission yet. It shows
		// a dialog first, and only the dialog's positive button leads to the request.
		ValreLiaCenter.init(true, "1", "app-key", "1", server.host(), 1);
		assertEquals(10010, received("Init").getInt("code"));
		assertNull(shadowOf(activity).getLastRequestedPermission());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle() lets the work posted by the click run, which makes the request with code 100.
		idle();
		assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(activity.getPackageName(), ValreLiaCenter.getPackageName());
		assertEquals("1.7.0", ValreLia.getInstance().SdkVersion());
	}

	@Test
	public void initFromAGameThreadAsksDirectlyAndAnswersFromTheMainThread() throws Exception {
		// Here init runs off the main thread with a last argument of 0. join() only waits for that
		// thread, so the init it posted to the main looper is still queued.
		Thread game = new Thread(() -> ValreLiaCenter.init(true, "1", "app-key", "1", server.host(), 0));
		game.start();
		game.join();
		// the posted init has not run yet
		ValreLiaCenter.login();
		// A login made before the queued init runs is answered -1. The Init answer read afterwards
		// shows the init still ran: it requested three permissions at once and set AppConfig.host.
		assertEquals(-1, received("Login").getInt("code"));
		assertEquals(10010, received("Init").getInt("code"));
		assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
		assertEquals(server.host(), AppConfig.host);
	}

	@Test
	public void checkLoginAnswersWhetherAnAccountIsSignedIn() throws Exception {
		init();
		ValreLiaCenter.checkLogin();
		// With no account signed in, the IsLogin message is false.
		assertFalse(received("IsLogin").getBoolean("message"));
		logIn("player1");
		ValreLiaCenter.checkLogin();
		JSONObject answer = received("IsLogin");
		assertEquals(10010, answer.getInt("code"));
		assertTrue(answer.getBoolean("message"));
	}

	@Test
	public void aTokenTheServerRejectsMakesTheAccountInvalid() throws Exception {
		init();
		logIn("player1");
		// Emptying the server's token set makes the stored token unknown. checkLogin then reports
		// AccountInvalid, answers false and drops the local login.
		server.accounts.tokens.clear();
		ValreLiaCenter.checkLogin();
		assertEquals(10010, received("AccountInvalid").getInt("code"));
		assertFalse(received("IsLogin").getBoolean("message"));
		assertFalse(DynamicLoader.utils.checkIsLogined(activity));
	}

	@Test
	public void checkLoginKeepsTheLocalAnswerWhenTheServerCannotBeReached() throws Exception {
		init();
		logIn("player1");
		// Nothing answers on loopback port 1, so the server check fails, and the login stored on
		// the device decides the answer.
		AppConfig.host = "http://127.0.0.1:1";
		ValreLiaCenter.checkLogin();
		assertTrue(received("IsLogin").getBoolean("message"));
		assertTrue(DynamicLoader.utils.checkIsLogined(activity));
	}

	@Test
	public void getUserInfoGivesTheSignedInAccount() throws Exception {
		init();
		ValreLiaCenter.getUserInfo();
		JSONObject none = received("GetUserInfo");
		// Without an account, the answer is code 3001 with the not-logged-in title. Once signed
		// in, the message is itself a JSON string holding the account.
		assertEquals(3001, none.getInt("code"));
		assertEquals(activity.getString(R.string.not_logged_in_title), none.getString("message"));
		ValreLiaAuth auth = logIn("player1");
		ValreLiaCenter.getUserInfo();
		JSONObject info = new JSONObject(received("GetUserInfo").getString("message"));
		assertEquals(auth.uid, info.getString("uid"));
		assertEquals("player1", info.getString("username"));
		assertEquals(auth.accessToken, info.getString("access_token"));
	}

	@Test
	public void logoutClearsTheStoredLogin() throws Exception {
		init();
		logIn("player1");
		ValreLiaCenter.logout();
		JSONObject answer = received("Logout");
		assertEquals(10010, answer.getInt("code"));
		assertEquals(activity.getString(R.string.logoutTips), answer.getString("message"));
		assertFalse(DynamicLoader.utils.checkIsLogined(activity));
		// Logout also clears AppConfig.payToken, besides the stored login.
		assertNull(AppConfig.payToken);
	}

	@Test
	public void notifyZoneSubmitsTheZoneForTheSignedInAccount() throws Exception {
		init();
		ValreLiaAuth auth = logIn("player1");
		ValreLiaCenter.notifyZone("s1", "server one", "r9", "vip");
		// The submit is posted in the background, so the loop waits for the first submission. It
		// must carry the account's uid and token, with the first argument as server_id.
		for (int i = 0; i < 2000 && server.accounts.submitted.isEmpty(); i++) {
			idle();
		}
		Map<String, String> submit = server.accounts.submitted.get(0);
		assertEquals(auth.uid, submit.get("uid"));
		assertEquals(auth.accessToken, submit.get("access_token"));
		assertEquals("s1", submit.get("server_id"));
	}

	@Test
	public void createRoleIsReportedOnce() throws Exception {
		init();
		ValreLiaCenter.createRole("r9", "hero");
		// The first report counts as finished once the collectApi_create_role preference is
		// non-empty. The second call for the same role must then send nothing, and the sleep gives
		// any stray request time to arrive before the count.
		for (int i = 0; i < 2000 && PrefUtils.getString(activity, "collectApi_create_role").isEmpty(); i++) {
			idle();
		}
		ValreLiaCenter.createRole("r9", "hero");
		Thread.sleep(300);
		assertEquals(1, server.reports.byAction("create_role").size());
	}

	@Test
	public void appsFlyerEventsAreTrackedAndReported() throws Exception {
		init();
		// Clearing the recorded events means only the four calls below are counted, in call order.
		AppsFlyerLib.getInstance().events.clear();
		ValreLiaCenter.af_Login();
		ValreLiaCenter.af_CompleteRegistration();
		ValreLiaCenter.af_CompleteTutorial();
		ValreLiaCenter.af_LevelUp(3);
		assertEquals(Arrays.asList("af_login", "af_complete_registration", "af_tutorial_completion", "af_level_achieved"),
				AppsFlyerLib.getInstance().events);
		// Each tracked event is also reported to the server as track_event, and the fourth report
		// is the level-up.
		for (int i = 0; i < 2000 && server.reports.byAction("track_event").size() < 4; i++) {
			idle();
		}
		assertEquals("af_level_achieved", server.reports.byAction("track_event").get(3).get("event_type"));
	}

	@Test
	public void pushRegistersAndKeepsLocalNotifications() throws Exception {
		ValreLiaCenter.initXinge();
		assertNotNull(XGPushManager.token);
		// Indices 4, 5 and 6 hold date, hour and minute, joined into the message time: "20270101"
		// + "09" + "30" gives "202701010930".
		ValreLiaCenter.PushLocal(new String[] { "", "", "活動", "開始了", "20270101", "09", "30" }, false);
		assertEquals("202701010930", XGPushManager.localMessages.get(0).getTime());
		ValreLiaCenter.ClearPushLocal();
		assertTrue(XGPushManager.localMessages.isEmpty());
		ValreLiaCenter.appOnline();
		// appOnline sets the push manager's foreground to this activity, and appOffline clears it
		// to null.
		assertSame(activity, XGPushManager.foreground);
		ValreLiaCenter.appOffline();
		assertNull(XGPushManager.foreground);
	}

	@Test
	public void registerOfflineShowsTheErrorDialogThenAnswers2002() throws Exception {
		init();
		// A null active network makes the device offline, so register shows an error dialog rather
		// than the screen. Only pressing its button sends Register code 2002 with the dismissed
		// message.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ValreLiaCenter.register();
		for (int i = 0; i < 2000 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			idle();
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		JSONObject answer = received("Register");
		assertEquals(2002, answer.getInt("code"));
		assertEquals(activity.getString(R.string.dialogDismissedMessage), answer.getString("message"));
	}
}

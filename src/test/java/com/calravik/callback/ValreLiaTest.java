/*
 * Covers SDK calls made through ValreLia.getInstance() and LoginHelper rather than the bridge:
 * exit, history orders, resending stored purchases at start, server switches, and the welcome and
 * login screens. The SDK starts those screens from a worker thread. opened() therefore polls the
 * started intents while draining the main looper, and the test builds the screen itself from the
 * returned intent with Robolectric. Outcomes are read from listeners passed to the SDK, from
 * received() on the Unity side, or from what the server recorded.
 */
package com.calravik.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import com.valrelia.android.ValreLia;
import com.valrelia.android.activity.ExitActivity;
import com.valrelia.android.activity.Login_RegActivity;
import com.valrelia.android.activity.WelcomeActivity;
import com.valrelia.android.api.TimeUtils;
import com.valrelia.android.api.ValreLiaAuth;
import com.valrelia.android.callbacklistener.HistoryOrderCallbackListener;
import com.valrelia.android.helper.LoginHelper;
import com.valrelia.android.pay.model.GooglePayInfo;
import com.valrelia.android.pay.model.PayInfoStore;
import com.valrelia.android.pay.model.Purchase;
import com.valrelia.android.pay.model.PurchaseStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.PayPaths;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK's own calls that the bridge does not expose, and the screens LoginHelper opens and waits for. */
public class ValreLiaTest extends UnityGameTest {

	/** The screen the SDK opened last, once a worker thread has started it. */
	Intent opened() throws Exception {
		// Each try takes one started intent. An intent without a component is consumed and
		// skipped, and each miss drains the main looper so posted work gets to start the screen.
		for (int i = 0; i < 2000; i++) {
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null) {
				return intent;
			}
			idle();
		}
		// After 2000 tries without a screen, the test fails.
		throw new AssertionError("no screen opened");
	}

	@Test
	public void exitAsksThenReportsTheExit() throws Exception {
		init();
		final AtomicBoolean exited = new AtomicBoolean();
		ValreLia.getInstance().exit(() -> exited.set(true));
		Intent intent = opened();
		// Exit opens ExitActivity with the extra "gameout". The callback given to exit runs only
		// after the confirm button is pressed.
		assertEquals("gameout", intent.getStringExtra("intent"));
		ExitActivity screen = Robolectric.buildActivity(ExitActivity.class, intent).setup().get();
		screen.findViewById(R.id.exit_confirm).performClick();
		for (int i = 0; i < 2000 && !exited.get(); i++) {
			idle();
		}
		assertTrue(exited.get());
	}

	@Test
	public void cancellingTheExitLetsTheGameGoOn() throws Exception {
		init();
		final AtomicBoolean exited = new AtomicBoolean();
		ValreLia.getInstance().exit(() -> exited.set(true));
		ExitActivity screen = Robolectric.buildActivity(ExitActivity.class, opened()).setup().get();
		// Cancelling finishes the screen. The loop then waits, for at most 200 rounds, until
		// LoginHelper.lockMap no longer holds this process's pid, and the exit callback must still
		// not have run.
		screen.findViewById(R.id.exit_cancel).performClick();
		assertTrue(screen.isFinishing());
		for (int i = 0; i < 200 && LoginHelper.lockMap.containsKey(Process.myPid()); i++) {
			idle();
		}
		assertFalse(exited.get());
	}

	@Test
	public void historyOrdersAreQueriedAndReported() throws Exception {
		init();
		logIn("player1");
		final AtomicReference<Object> answer = new AtomicReference<Object>();
		// Queries from time 0 to now in seconds. The listener stores the JSON result on success
		// and the Integer code on failure, so the instanceof check tells which one was called.
		ValreLia.getInstance().queryHistoryOrders(0, System.currentTimeMillis() / 1000, 10, null, new HistoryOrderCallbackListener() {
			public void onSuccess(JSONObject result) {
				answer.set(result);
			}

			public void onFailed(int code, String message) {
				answer.set(code);
			}
		});
		// The loop needs both the listener's answer and the query_orders report, whose res must be
		// "1".
		for (int i = 0; i < 2000 && (answer.get() == null || server.reports.byAction("query_orders").isEmpty()); i++) {
			idle();
		}
		assertTrue(answer.get() instanceof JSONObject);
		assertEquals("1", server.reports.byAction("query_orders").get(0).get("res"));
	}

	@Test
	public void storedPurchasesAndPayRecordsAreSentAgainAtStart() throws Exception {
		// Order P1 exists on the server, which checks purchase signatures against the public half
		// of a fresh RSA key pair.
		PayPaths.Order order = new PayPaths.Order();
		order.payOrderId = "P1";
		order.productId = "product_6";
		server.pay.orders.put("P1", order);
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		server.pay.playKey = keys.getPublic();
		String data = new JSONObject().put("orderId", "GPA.1").put("productId", "product_6").put("purchaseState", 0)
				.put("developerPayload", "P1").put("purchaseToken", "t1").toString();
		// The purchase JSON is signed with SHA1withRSA over its UTF-8 bytes and stored
		// Base64-encoded. Its developerPayload ties it to order P1.
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		new PurchaseStore(activity).save(new Purchase("6", "inapp", data, Base64.getEncoder().encodeToString(signer.sign())));
		// A pay record for the same order is stored too, carrying price and currency.
		GooglePayInfo info = new GooglePayInfo();
		info.setRechargeOrderNo("P1");
		info.setPrice("6");
		info.setPriceCurrencyCode("TWD");
		new PayInfoStore(activity).save(info);
		// Both stores are filled before init, so init finds them and resends them. The loop waits
		// until both are empty, and the server's order then holds the purchase token t1 and the
		// currency TWD.
		init();
		for (int i = 0; i < 2000 && !(new PurchaseStore(activity).getAll().isEmpty() && new PayInfoStore(activity).getAll().isEmpty()); i++) {
			idle();
		}
		assertEquals("t1", order.purchaseToken);
		assertEquals("TWD", order.currency);
		assertTrue(new PurchaseStore(activity).getAll().isEmpty() && new PayInfoStore(activity).getAll().isEmpty());
	}

	@Test
	public void theServersSwitchesReachTheLoginScreenAtStart() throws Exception {
		// With the server's quickLogin set to 0, init fetches the switches, and TimeUtils turns
		// quick login off while register stays on.
		server.accounts.quickLogin = 0;
		init();
		for (int i = 0; i < 2000 && TimeUtils.getInstance().isQuickLoginEnabled(); i++) {
			idle();
		}
		assertFalse(TimeUtils.getInstance().isQuickLoginEnabled());
		assertTrue(TimeUtils.getInstance().isRegisterEnabled());
	}

	@Test
	public void loginWithASavedAccountIsAnsweredByTheWelcomeScreen() throws Exception {
		init();
		ValreLiaAuth auth = logIn("player1");
		// With a saved account, login opens WelcomeActivity showing the nickname. Pressing back
		// answers Login with that account's token.
		ValreLiaCenter.login();
		WelcomeActivity screen = Robolectric.buildActivity(WelcomeActivity.class, opened()).setup().get();
		assertEquals("player1", ((TextView) screen.findViewById(R.id.nickname)).getText().toString());
		screen.onBackPressed();
		JSONObject answer = received("Login");
		assertEquals(10010, answer.getInt("code"));
		assertEquals(auth.accessToken, new JSONObject(answer.getString("message")).getString("access_token"));
	}

	@Test
	public void loginWelcomesTheSavedAccountAndSwitchingOpensTheLoginScreen() throws Exception {
		init();
		logIn("player1");
		ValreLiaCenter.login();
		Intent welcome = opened();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
		WelcomeActivity screen = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		// The welcome screen's loginButton switches user and opens Login_RegActivity with intent
		// "login" and isSwitchUser true.
		screen.findViewById(R.id.loginButton).performClick();
		Intent login = opened();
		assertEquals(Login_RegActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("login", login.getStringExtra("intent"));
		assertTrue(login.getBooleanExtra("isSwitchUser", false));
		// player2 is logged in directly. notifyUserLogin with the screen's CallingPid then lets
		// the waiting login answer with player2's uid.
		ValreLiaAuth auth = logIn("player2");
		new LoginHelper(activity).notifyUserLogin(login.getIntExtra("CallingPid", 0));
		JSONObject answer = received("Login");
		assertEquals(10010, answer.getInt("code"));
		assertEquals(auth.uid, new JSONObject(answer.getString("message")).getString("uid"));
	}

	@Test
	public void closingTheLoginScreenCancelsTheLogin() throws Exception {
		init();
		ValreLiaCenter.login();
		Intent login = opened();
		// A plain login (not a switch) carries isSwitchUser false.
		assertFalse(login.getBooleanExtra("isSwitchUser", true));
		// notifyExit with the calling pid ends the waiting login with code 6002.
		new LoginHelper(activity).notifyExit(login.getIntExtra("CallingPid", 0), "", "", true);
		assertEquals(6002, received("Login").getInt("code"));
	}
}

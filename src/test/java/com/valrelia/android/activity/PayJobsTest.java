/*
 * Runs the pay flow end to end through ValreLiaCenter. setUp binds InAppBillingService as the Play
 * billing service the SDK connects to, starts the local PlatformServer and starts the SDK against
 * it. A test logs in, calls pay, builds the ForeignPayActivity the SDK started, completes or loses
 * the Play purchase with buy, and checks the Pay answer and the order held in server.pay. Answers
 * are taken off UnityPlayer.sent as they are read, so each answer() call returns the next Pay
 * answer not yet seen.
 */
package com.valrelia.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;
import com.calravik.callback.UnityPlayerActivity;
import com.calravik.callback.ValreLiaCenter;
import com.unity3d.player.UnityPlayer;
import com.valrelia.android.DynamicLoader;
import com.valrelia.android.ValreLia;
import com.valrelia.android.api.ValreLiaAuth;
import com.valrelia.android.model.TokenStore;
import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.pay.model.PurchaseStore;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPairGenerator;
import java.util.concurrent.Callable;

import standin.PayPaths;
import standin.PlatformServer;

/** The pay jobs as a game runs them through ValreLiaCenter, against the billing and server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
	PlatformServer server;
	Activity game;
	InAppBillingService billing;
	/**
	 * The billing service's binder interface, used to check what Play still owns.
	 */
	IInAppBillingService play;
	/**
	 * Uid of the account that login() registers; it stays null in tests that never log in.
	 */
	String uid;

	@Before
	public void setUp() throws Exception {
		server = PlatformServer.create(0).start();
		game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		billing = Robolectric.setupService(InAppBillingService.class);
		// The bind intent is resolved to the billing service in the package manager and bound to
		// this service's binder, so the SDK's bindService reaches this very instance.
		Intent bind = new Intent(InAppBillingService.BIND).setPackage("com.android.vending");
		play = IInAppBillingService.Stub.asInterface(billing.onBind(bind));
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = InAppBillingService.class.getName();
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), play.asBinder());
		// As on a device: unbinding does not report a lost connection.
		shadowOf(game.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The game starts the SDK, as after a fresh start of the process. */
	void start() {
		// Clearing the kept instance makes init behave as on a fresh process, which is what the
		// resend-at-next-start test relies on.
		ReflectionHelpers.setStaticField(ValreLia.class, "instance", null);
		ValreLiaCenter.init(true, "1", "key", "1", server.host(), 0);
		// Drains the activities started during startup.
		while (shadowOf(game).getNextStartedActivity() != null) {
			// the permission request
		}
		// Clears Unity's messages so that later answers come only from the test's own calls.
		UnityPlayer.sent.clear();
	}

	/** An account logged in on the login screen. */
	void login() throws Exception {
		// Registers, logs in by password and saves the account as the login screen would, so the
		// SDK sees a logged-in user without any screen being driven.
		uid = DynamicLoader.authApi.registerAccount(game, "payer01", "", "secret1");
		ValreLiaAuth auth = DynamicLoader.authApi.loginByPassword(game, "payer01", "secret1", "", "");
		DynamicLoader.contextHelper.saveAccount(auth, "payer01", "secret1");
	}

	static <T> T until(Callable<T> found) throws Exception {
		for (int i = 0; i < 2000; i++) {
			T value = found.call();
			// Both null and Boolean.FALSE mean "not yet"; any other value is returned, so a
			// callable can return either a found object or a true check.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		throw new AssertionError("timed out");
	}

	/** The "Pay" answer Unity got: {type, code, message}. */
	static JSONObject answer() throws Exception {
		return until(() -> sent("Pay"));
	}

	/** The first message of this type Unity got (taken off the list), or null. */
	static JSONObject sent(String type) throws Exception {
		// Holds the list's lock while it scans; returning right after the removal keeps the
		// for-each loop from going on over the changed list.
		synchronized (UnityPlayer.sent) {
			for (String[] sent : UnityPlayer.sent) {
				JSONObject json = new JSONObject(sent[2]);
				if (type.equals(json.getString("type"))) {
					UnityPlayer.sent.remove(sent);
					return json;
				}
			}
		}
		return null;
	}

	static void assertAnswer(int code, String message, JSONObject answer) throws Exception {
		assertEquals(code, answer.getInt("code"));
		assertEquals(message, new JSONObject(answer.getString("message")).getString("message"));
	}

	/** The game pays; the pay screen opens from the intent the SDK started. */
	ForeignPayActivity pay(String user, int money, String outTradeNo) throws Exception {
		// Only user, money and outTradeNo vary between tests; the other arguments are fixed.
		ValreLiaCenter.pay(user, "payer01", "role1", "1", money, 100, outTradeNo, "coins", "100 coins", "ext");
		return screen();
	}

	ForeignPayActivity screen() throws Exception {
		// Takes the next activity the game started and requires it to be the pay screen.
		Intent started = until(() -> shadowOf(game).getNextStartedActivity());
		assertEquals(ForeignPayActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ForeignPayActivity.class, started).setup().get();
	}

	/** The Play purchase screen the pay screen opened; the game gets its result unless it is lost. */
	void buy(ForeignPayActivity screen, boolean lost) throws Exception {
		// Waits until the pay screen has launched the Play purchase through an IntentSender, and
		// keeps that request's code.
		ShadowActivity.IntentSenderRequest request = until(() -> shadowOf(screen).getLastIntentSenderRequest());
		// billing.buy handles the intent the game started and returns the result data; whether the
		// purchase is paid depends on what setPaid last set.
		Intent result = billing.buy(shadowOf(game).getNextStartedActivity());
		// A missing RESPONSE_CODE defaults to 6, so only an explicit 0 counts as success.
		boolean ok = result.getIntExtra("RESPONSE_CODE", 6) == 0;
		// A lost purchase reaches the pay screen as cancelled with no data, even though Play has
		// recorded it as owned.
		screen.onActivityResult(request.requestCode, ok && !lost ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				lost ? null : result);
	}

	/** A paid purchase whose result never reached the game: Play owns it, the order is unpaid. */
	PayPaths.Order lostPurchase(int money) throws Exception {
		// Paying is on for this one buy and switched off again afterwards, so the test's later
		// buys come back cancelled.
		billing.setPaid(true);
		buy(pay(uid, money, "lost" + money), true);
		// Although the purchase was paid, the game gets 1000, the same code the cancelled answer
		// carries.
		assertEquals(1000, answer().getInt("code"));
		billing.setPaid(false);
		// The prefix keeps each lost order apart, for example "lost10" and "lost11".
		return order("lost" + money);
	}

	PayPaths.Order order(String outTradeNo) {
		// Scans the server's orders in turn and returns null when no order has this outTradeNo.
		for (PayPaths.Order order : server.pay.orders.values()) {
			if (order.outTradeNo.equals(outTradeNo)) {
				return order;
			}
		}
		return null;
	}

	boolean playOwnsNothing() throws Exception {
		// Asks the billing binder for owned in-app purchases with API version 3 and no
		// continuation token; an empty list means everything was consumed.
		return play.getPurchases(3, game.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty();
	}

	@Test
	public void paidPurchaseIsVerifiedAndConsumed() throws Exception {
		login();
		billing.setPaid(true);
		buy(pay(uid, 30, "cp-1"), false);

		JSONObject answer = answer();
		assertEquals(10010, answer.getInt("code"));
		JSONObject message = new JSONObject(answer.getString("message"));
		// The answer carries the server's bs_trade_no for this order together with the game's
		// out_trade_no.
		assertEquals(order("cp-1").bsTradeNo, message.getString("bs_trade_no"));
		assertEquals("cp-1", message.getString("out_trade_no"));
		assertNotNull(order("cp-1").purchaseToken);
		// Nothing is left in the local pending-purchase store and Play ends up owning nothing, so
		// the purchase was consumed.
		assertTrue(new PurchaseStore(game).getAll().isEmpty());
		until(this::playOwnsNothing);
		// The price report arrives asynchronously; a money of 30 is stored as "30000000", a factor
		// of 1,000,000.
		until(() -> "30000000".equals(order("cp-1").price));
	}

	@Test
	public void cancelledBuyAnswersTheCancelText() throws Exception {
		login();
		// Paying was never switched on, so the buy comes back cancelled and the order gets no
		// purchase token.
		buy(pay(uid, 30, "cp-2"), false);
		assertAnswer(1000, "已取消付款", answer());
		assertNull(order("cp-2").purchaseToken);
	}

	@Test
	public void notLoggedInAnswersAtOnce() throws Exception {
		ValreLiaCenter.pay("1", "payer01", "role1", "1", 30, 100, "cp-3", "coins", "100 coins", "ext");
		// Without a login, the Pay answer is already in the list when pay returns, and no pay
		// screen is started.
		assertEquals(8001, sent("Pay").getInt("code"));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void offlineShowsTheErrorDialog() throws Exception {
		login();
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ValreLiaCenter.pay(uid, "payer01", "role1", "1", 30, 100, "cp-4", "coins", "100 coins", "ext");
		AlertDialog dialog = (AlertDialog) until(ShadowDialog::getLatestDialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Clicking the dialog's positive button produces the Pay answer, and no order ever reaches
		// the server.
		assertEquals(2002, answer().getInt("code"));
		assertTrue(server.pay.orders.isEmpty());
	}

	@Test
	public void payForAnotherUidIsRefused() throws Exception {
		login();
		// 99999 is not the uid of the logged-in account.
		ForeignPayActivity screen = pay("99999", 30, "cp-5");
		assertAnswer(1000, "訂單失敗，請清除背景程式及遊戲緩存後，重啟遊戲重試。", answer());
		assertTrue(screen.isFinishing());
		assertTrue(server.pay.orders.isEmpty());
		// The refusal is also reported as a pay_result with response_code 7005; reports are sent
		// asynchronously, so this is polled.
		until(() -> server.reports.byAction("pay_result").stream().anyMatch(r -> "7005".equals(r.get("response_code"))));
	}

	@Test
	public void refusedOrdersEndTheCall() throws Exception {
		login();
		// A money of 0 makes order creation fail.
		ForeignPayActivity screen = pay(uid, 0, "cp-6");
		assertAnswer(2001, "建立訂單失敗", answer());
		assertTrue(screen.isFinishing());

		// a tourist saved on the login screen pays after the next start
		ValreLiaAuth tourist = DynamicLoader.authApi.touristLogin(game, "");
		TouristUserParceable saved = new TouristUserParceable();
		saved.uid = Integer.valueOf(tourist.uid);
		saved.access_token = tourist.accessToken;
		saved.is_login = true;
		DynamicLoader.utils.loginoutUser(game);
		new TokenStore(game).save(saved);
		start();
		screen = pay(tourist.uid, 30, "cp-7");
		// The tourist's order is refused with -15 but shows the same text as above.
		assertAnswer(-15, "建立訂單失敗", answer());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void ownedPurchaseIsVerifiedAtConnectOrSentAgainAtNextStart() throws Exception {
		login();
		PayPaths.Order lost = lostPurchase(10);
		// Found when the next pay connects: verified, delivered and consumed; that buy is cancelled.
		buy(pay(uid, 20, "cp-8"), false);
		assertEquals(1000, answer().getInt("code"));
		// until returns once lost.purchaseToken is non-null, meaning the server has accepted the
		// owned purchase.
		until(() -> lost.purchaseToken);
		until(this::playOwnsNothing);
		until(() -> new PurchaseStore(game).getAll().isEmpty());

		// The server refuses it (not signed with the app's licence key): it is kept.
		PayPaths.Order refused = lostPurchase(11);
		// A freshly generated RSA key no longer matches the purchase signature, so the server
		// refuses it.
		server.pay.playKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic();
		buy(pay(uid, 20, "cp-9"), false);
		assertEquals(1000, answer().getInt("code"));
		until(this::playOwnsNothing);
		// Play now owns nothing, yet the refused purchase stays in PurchaseStore for a later
		// attempt.
		assertEquals(1, new PurchaseStore(game).getAll().size());
		assertNull(refused.purchaseToken);

		// The next start of the SDK sends it again.
		server.pay.playKey = InAppBillingService.PUBLIC_KEY;
		start();
		until(() -> refused.purchaseToken);
		until(() -> new PurchaseStore(game).getAll().isEmpty());
	}

	@Test
	public void testPayUsesTheLoggedInAccount() throws Exception {
		// Without a login, testPay only shows a toast: there is no Pay answer and no screen.
		ValreLiaCenter.testPay();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您还未登录！", ShadowToast.getTextOfLatestToast());
		assertNull(sent("Pay"));
		assertNull(shadowOf(game).getNextStartedActivity());

		login();
		// With an account saved, login goes to the welcome screen, and backing out of it sends the
		// Login answer.
		ValreLiaCenter.login();
		Intent welcome = until(() -> shadowOf(game).getNextStartedActivity());
		Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get().onBackPressed();
		assertEquals(10010, until(() -> sent("Login")).getInt("code"));

		ValreLiaCenter.testPay();
		// testPay opens the pay screen for the logged-in account without the test passing any
		// arguments.
		buy(screen(), false);
		assertAnswer(1000, "已取消付款", answer());
		PayPaths.Order order = server.pay.orders.values().iterator().next();
		assertEquals(uid, order.uid);
		// The order testPay created uses the logged-in uid and a money of "1".
		assertEquals("1", order.money);
	}
}

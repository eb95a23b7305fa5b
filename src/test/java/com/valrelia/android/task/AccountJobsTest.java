/*
 * Runs the account tasks end to end, as the login screens start them, through DynamicLoader's
 * taskLauncher and authApi. They run against a local PlatformServer, and tests read or change its
 * AccountPaths state: sms codes, captchas, flagged devices and uids, and verify codes. setUp
 * initialises resource ids, error tables, AppConfig pointed at the server, DefaultUtils and then
 * DynamicLoader, all before any task runs. Tasks report through an Outcome that await waits on
 * while idling the main looper. Direct authApi calls return a value or throw instead.
 */
package com.valrelia.android.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.ErrorMessageMap;
import com.valrelia.android.api.ValreLiaAuth;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.callbacklistener.TaskCallBackListener;
import com.valrelia.android.model.AppConfig;
import com.valrelia.android.model.LoginInfoStore;
import com.valrelia.android.utils.DefaultUtils;
import com.valrelia.android.utils.ResourceIds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AccountPaths;
import standin.PlatformServer;

/** The account jobs as the login screens start them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	PlatformServer server;
	AccountPaths accounts;
	Activity activity;
	String device;

	/** Records one task's callbacks. */
	static class Outcome implements TaskCallBackListener {
		/**
		 * Each field holds only the last bundle delivered.
		 */
		Bundle ok, failed;
		boolean started, finished;

		public void onStart() { started = true; }
		public void onFinish() { finished = true; }
		public void onSuccess(Bundle bundle) { ok = bundle; }
		public void onFailed(Bundle bundle) { failed = bundle; }

		/**
		 * Reads the ValreLiaAuth under "auth" from a success bundle. It throws a
		 * NullPointerException if the task failed.
		 */
		ValreLiaAuth auth() { return (ValreLiaAuth) ok.getParcelable("auth"); }
	}

	@Before
	public void setUp() throws Exception {
		server = PlatformServer.create(0).start();
		accounts = server.accounts;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ResourceIds.init(activity);
		ValreLiaExceptionCode.init();
		ErrorMessageMap.initMap();
		// Points every request at this test's server host.
		AppConfig.init(activity, "1", "key", "1", server.host(), "ValreLia", "1.0", true, "1");
		// The key the server files captchas under for this device. A null id becomes the empty
		// string.
		device = AppConfig.androidId == null ? "" : AppConfig.androidId;
		DefaultUtils.init(activity);
		DynamicLoader.loadDynamic(activity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static Outcome await(Outcome outcome) throws InterruptedException {
		// Up to 1000 rounds of idling plus a 5 ms sleep, stopping as soon as either bundle is set.
		for (int i = 0; i < 1000 && outcome.ok == null && outcome.failed == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// onStart and onFinish must both have run, whether the task succeeded or failed. A timeout
		// fails here too.
		assertTrue(outcome.started && outcome.finished);
		return outcome;
	}

	Outcome loginByUid(String name, String password) throws InterruptedException {
		Outcome outcome = new Outcome();
		DynamicLoader.taskLauncher.loginByUid(name, password, "null", null, outcome);
		return await(outcome);
	}

	Outcome register(String name, String captcha, String password) throws InterruptedException {
		Outcome outcome = new Outcome();
		// Registration goes through loginByCaptcha, and an empty captcha means none is given.
		DynamicLoader.taskLauncher.loginByCaptcha(name, captcha, password, outcome);
		return await(outcome);
	}

	static void assertFailed(Outcome outcome, int code) {
		assertNotNull("expected failure " + code, outcome.failed);
		assertEquals(code, outcome.failed.getInt("e_code"));
		// The message must equal the error table's text for that code.
		assertEquals(ValreLiaExceptionCode.getErrorMessage(code), outcome.failed.getString("message"));
	}

	@Test
	public void loginWithAccountAndPassword() throws Exception {
		// register's success bundle carries the new uid under "result".
		String uid = register("alice01", "", "secret1").ok.getString("result");
		ValreLiaAuth auth = loginByUid("alice01", "secret1").auth();
		assertEquals(uid, auth.uid);
		assertTrue(auth.verified);
		DynamicLoader.contextHelper.saveAccount(auth, "alice01", "secret1");
		// saveAccount copies the access token into AppConfig.payToken.
		assertEquals(auth.accessToken, AppConfig.payToken);
		assertTrue(DynamicLoader.utils.checkIsLogined(activity));

		// A wrong password gives 1201.
		assertFailed(loginByUid("alice01", "secret2"), 1201);
		// An unknown account is checked by its literal message text rather than by code.
		assertEquals("帳號或密碼錯誤", loginByUid("nobody", "secret1").failed.getString("message"));
	}

	@Test
	public void phoneRegistrationWithSmsCode() throws Exception {
		Outcome sent = new Outcome();
		// The server records the sms code it sends in smsCodes, keyed by phone number.
		DynamicLoader.taskLauncher.resetPassword("0912345678", "", "886", "", sent);
		assertNotNull(await(sent).ok);
		String code = accounts.smsCodes.get("0912345678");

		Outcome wrong = new Outcome();
		// The right code with an extra digit is rejected with 1208.
		DynamicLoader.taskLauncher.registerByPhone("0912345678", "886", "", code + "1", "secret1", wrong);
		assertFailed(await(wrong), 1208);
		Outcome registered = new Outcome();
		DynamicLoader.taskLauncher.registerByPhone("0912345678", "886", "", code, "secret1", registered);
		// registerByPhone puts the uid under "request", unlike register's "result".
		assertEquals(await(registered).ok.getString("request"), loginByUid("0912345678", "secret1").auth().uid);

		Outcome again = new Outcome();
		DynamicLoader.taskLauncher.resetPassword("0912345678", "", "886", "", again);
		// Once the phone is registered, the same request fails with 1211.
		assertFailed(await(again), 1211);
	}

	@Test
	public void accountRegistrationAsksForCaptchaAfterAFailure() throws Exception {
		assertNotNull(register("bob_01", "", "secret1").ok);
		// Registering the same name again gives 1203.
		assertFailed(register("bob_01", "", "secret1"), 1203);
		// After that failure, the next registration without a captcha is refused with -105.
		assertEquals(-105, register("bob_02", "", "secret1").failed.getInt("e_code"));

		// getCaptcha makes the server store a captcha for this device key.
		assertNotNull(DynamicLoader.authApi.getCaptcha(activity));
		String captcha = accounts.captchas.get(device);
		assertNotNull(register("bob_02", captcha, "secret1").ok.getString("result"));
	}

	@Test
	public void touristLoginWithCaptchaWhenFlagged() throws Exception {
		ValreLiaAuth tourist = DynamicLoader.authApi.touristLogin(activity, "");
		assertTrue(tourist.verified);
		assertTrue(Integer.parseInt(tourist.uid) > 0);

		// Flagging this device makes the next tourist login demand a captcha.
		accounts.captchaDevices.add(device);
		try {
			DynamicLoader.authApi.touristLogin(activity, "");
			fail();
		} catch (ValreLiaExceptionCode e) {
			assertEquals(-105, e.mCode);
		}
		DynamicLoader.authApi.getCaptcha(activity);
		// With the captcha the login succeeds and gives a different uid.
		String second = DynamicLoader.authApi.touristLogin(activity, accounts.captchas.get(device)).uid;
		assertNotEquals(tourist.uid, second);
	}

	@Test
	public void refreshAndReloginWithSavedToken() throws Exception {
		register("carol01", "", "secret1");
		ValreLiaAuth first = loginByUid("carol01", "secret1").auth();

		ValreLiaAuth refreshed = DynamicLoader.authApi.refreshToken(activity, first.accessToken);
		// An empty uid plus the refreshed token resolves to the same user and keeps the token.
		ValreLiaAuth again = DynamicLoader.authApi.login(activity, "", refreshed.accessToken, "", "", 0, null);
		assertEquals(first.uid, again.uid);
		assertEquals(refreshed.accessToken, again.accessToken);
		// Both the replaced token and an unknown one are rejected with -101.
		for (String token : new String[] { first.accessToken, "made-up" }) {
			try {
				DynamicLoader.authApi.login(activity, first.uid, token, "", "", 0, null);
				fail();
			} catch (ValreLiaExceptionCode e) {
				assertEquals(-101, e.mCode);
			}
		}
	}

	@Test
	public void verificationCodeCompletesAFlaggedLogin() throws Exception {
		String uid = register("dave01", "", "secret1").ok.getString("result");
		// A flagged uid can still log in, but the result has verified set to false until the code
		// is entered.
		accounts.verifyUids.add(Integer.valueOf(uid));
		ValreLiaAuth auth = loginByUid("dave01", "secret1").auth();
		assertFalse(auth.verified);

		Outcome wrong = new Outcome();
		DynamicLoader.taskLauncher.loginByToken(auth.accessToken, "000000x", wrong);
		assertFailed(await(wrong), 1208);
		Outcome verified = new Outcome();
		// The server keys the right code by the access token.
		DynamicLoader.taskLauncher.loginByToken(auth.accessToken, accounts.verifyCodes.get(auth.accessToken), verified);
		assertTrue(await(verified).auth().verified);
		// Later logins stay verified.
		assertTrue(loginByUid("dave01", "secret1").auth().verified);
	}

	@Test
	public void changePassword() throws Exception {
		String uid = register("erin01", "", "secret1").ok.getString("result");
		Outcome wrong = new Outcome();
		DynamicLoader.taskLauncher.changePassword(uid, "secret9", "secret2", wrong);
		// A wrong old password gives 1214 and leaves the password unchanged.
		assertFailed(await(wrong), 1214);

		Outcome changed = new Outcome();
		DynamicLoader.taskLauncher.changePassword(uid, "secret1", "secret2", changed);
		assertNotNull(await(changed).ok);
		// After the change the old password fails with 1201.
		assertFailed(loginByUid("erin01", "secret1"), 1201);
		assertEquals(uid, loginByUid("erin01", "secret2").auth().uid);
	}

	@Test
	public void googleAndFacebookLoginAndTouristBinding() throws Exception {
		Outcome google = new Outcome();
		// Platform 1 takes the id in the first argument, and a later login with a different auth
		// code maps to the same uid.
		DynamicLoader.taskLauncher.loginByChannel("g-100", "", "auth-code-1", "", 1, google);
		String googleUid = await(google).auth().uid;
		Outcome googleAgain = new Outcome();
		DynamicLoader.taskLauncher.loginByChannel("g-100", "", "auth-code-2", "", 1, googleAgain);
		assertEquals(googleUid, await(googleAgain).auth().uid);
		// saveThirdParty stores platform 1 and sets payToken.
		DynamicLoader.contextHelper.saveThirdParty(googleAgain.auth(), 1);
		assertEquals(1, new LoginInfoStore(activity).load().platform);
		assertEquals(googleAgain.auth().accessToken, AppConfig.payToken);

		ValreLiaAuth tourist = DynamicLoader.authApi.touristLogin(activity, "");
		Outcome bound = new Outcome();
		// Binding a tourist to a platform 2 token keeps the tourist's uid.
		DynamicLoader.taskLauncher.bindTourist(tourist.accessToken, "fb-token-7", "", "", 2, bound);
		assertEquals(tourist.uid, await(bound).auth().uid);

		Outcome facebook = new Outcome();
		// A later login with that token returns the tourist's uid.
		DynamicLoader.taskLauncher.loginByChannel("", "fb-token-7", "", "", 2, facebook);
		assertEquals(tourist.uid, await(facebook).auth().uid);
		Outcome twice = new Outcome();
		String other = DynamicLoader.authApi.touristLogin(activity, "").accessToken;
		DynamicLoader.taskLauncher.bindTourist(other, "fb-token-7", "", "", 2, twice);
		// A token already bound to one tourist cannot be bound to another, which gives 1217.
		assertFailed(await(twice), 1217);
		Outcome noKey = new Outcome();
		// Platform 2 with an id but no token gives 1218.
		DynamicLoader.taskLauncher.loginByChannel("fb-1", "", "", "", 2, noKey);
		assertFailed(await(noKey), 1218);
	}
}

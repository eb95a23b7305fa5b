/*
 * Checks the rules the account tasks rest on, mostly without a running server: the IUtils input
 * checks, login states taken from stored expiry times, what saving and clearing a session does to
 * the stores and AppConfig, the agreement screen, and how server and network failures become
 * exceptions. setUp loads DynamicLoader after the resource ids and error codes. State lives in the
 * stores and in AppConfig statics, so each test sets up what it reads.
 */
package com.valrelia.android.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.activity.ValreLiaAgreementActivity;
import com.valrelia.android.api.TimeUtils;
import com.valrelia.android.api.ValreLiaAuth;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.dynamic.IUtils;
import com.valrelia.android.model.AppConfig;
import com.valrelia.android.model.LoginInfoStore;
import com.valrelia.android.model.TokenStore;
import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.model.UserParcelable;
import com.valrelia.android.utils.DefaultUtils;
import com.valrelia.android.utils.ResourceIds;

import org.apache.http.HttpException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import standin.PlatformServer;

/** The rules the account jobs rest on: input checks, login states, saved sessions, error mapping. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
	Activity activity;
	IUtils utils;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ResourceIds.init(activity);
		ValreLiaExceptionCode.init();
		DynamicLoader.loadDynamic(activity);
		utils = DynamicLoader.utils;
	}

	/**
	 * Builds an auth with access expiry 100 and long expiry 1000 after TimeUtils.now(), both as
	 * strings. The nickname "n" plus the uid is what the updateUser checks compare against.
	 */
	static ValreLiaAuth auth(String uid, String token) {
		ValreLiaAuth auth = new ValreLiaAuth();
		auth.uid = uid;
		auth.accessToken = token;
		auth.expireIn = String.valueOf(TimeUtils.now() + 100);
		auth.longExpireIn = String.valueOf(TimeUtils.now() + 1000);
		auth.nickname = "n" + uid;
		return auth;
	}

	@Test
	public void inputChecks() {
		assertTrue(utils.checkPassword("abc123"));
		// Five characters is too short, and a space is rejected.
		assertFalse(utils.checkPassword("abc12"));
		assertFalse(utils.checkPassword("abc 123"));
		assertTrue(utils.checkPhone("0912345678"));
		assertFalse(utils.checkPhone("alice01"));
		assertTrue(utils.checkAccount4Bili("alice_01"));
		// An account may not start with a digit, and two characters is too short.
		assertFalse(utils.checkAccount4Bili("1alice"));
		assertFalse(utils.checkAccount4Bili("al"));
		assertTrue(utils.checkAccountQQ("123456789"));
		// A leading zero is rejected.
		assertFalse(utils.checkAccountQQ("0123456"));
	}

	@Test
	public void loginStatesFollowTheStoredExpiry() {
		// With no session stored, the state reads as token expired.
		assertEquals(DefaultUtils.STATUS_TOKEN_EXPIRED, utils.checkLoginedStatus(activity));
		DynamicLoader.contextHelper.saveAccount(auth("7", "t7"), "alice01", "secret1");
		assertEquals(DefaultUtils.STATUS_LOGGED_IN, utils.checkLoginedStatus(activity));

		LoginInfoStore store = new LoginInfoStore(activity);
		UserParcelable user = store.load();
		user.expire_in = TimeUtils.now() - 1;
		store.save(user);
		// The access expiry has passed but the long expiry is still ahead. With both past, the
		// next check reads token expired.
		assertEquals(DefaultUtils.STATUS_ACCESS_EXPIRED, utils.checkLoginedStatus(activity));
		user.long_expire_in = TimeUtils.now() - 1;
		store.save(user);
		assertEquals(DefaultUtils.STATUS_TOKEN_EXPIRED, utils.checkLoginedStatus(activity));

		TokenStore tokens = new TokenStore(activity);
		TouristUserParceable tourist = new TouristUserParceable();
		tourist.uid = 9;
		tourist.access_token = "tt";
		// The tourist session lives in TokenStore, apart from LoginInfoStore.
		tourist.expire_in = tourist.long_expire_in = TimeUtils.now() + 50;
		tourist.is_login = true;
		tokens.save(tourist);
		assertTrue(utils.checkIsTouristLogined(activity));
		assertEquals(DefaultUtils.STATUS_LOGGED_IN, utils.checkTouristLoginedStatus(activity));
		// loginout ends both sessions and clears payToken, but keeps the saved username.
		utils.loginout(activity);
		assertFalse(utils.checkIsTouristLogined(activity));
		assertFalse(utils.checkIsLogined(activity));
		assertEquals("alice01", store.load().username);
		assertNull(AppConfig.payToken);
	}

	@Test
	public void sessionSetsAndClearsThePayToken() {
		DynamicLoader.contextHelper.saveAccount(auth("7", "t7"), "alice01", "secret1");
		assertEquals("t7", AppConfig.payToken);
		assertEquals("7", AppConfig.uid);
		AppConfig.payToken = null;
		// DefaultUtils.init reloads payToken from the saved session.
		DefaultUtils.init(activity);
		assertEquals("t7", AppConfig.payToken);

		ValreLiaAuth other = auth("8", "t8");
		other.nickname = "other";
		// A different uid leaves the stored user untouched.
		DynamicLoader.contextHelper.updateUser(null, other);
		assertEquals("n7", new LoginInfoStore(activity).load().nickname);
		ValreLiaAuth renamed = auth("7", "t7");
		renamed.nickname = "renamed";
		// The same uid updates the stored nickname.
		DynamicLoader.contextHelper.updateUser(null, renamed);
		assertEquals("renamed", new LoginInfoStore(activity).load().nickname);

		TouristUserParceable tourist = new TouristUserParceable();
		tourist.is_login = true;
		new TokenStore(activity).save(tourist);
		// clear ends the tourist session, drops the user's uid and clears payToken.
		DynamicLoader.contextHelper.clear();
		assertFalse(new TokenStore(activity).load().is_login);
		assertNull(new LoginInfoStore(activity).load().uid);
		assertNull(AppConfig.payToken);

		// Stores platform 2 and keeps the token both as third_accessKey and as payToken.
		DynamicLoader.contextHelper.saveThirdParty(auth("9", "t9"), 2);
		UserParcelable user = new LoginInfoStore(activity).load();
		assertEquals(2, user.platform);
		assertEquals("t9", user.third_accessKey);
		assertEquals("t9", AppConfig.payToken);
	}

	@Test
	public void agreementIsAskedOnceAndRemembered() {
		// Login mode is 1 before the agreement is accepted and 0 after.
		assertEquals(1, DefaultUtils.getLoginMode(activity));
		// Declines first, then accepts, running the whole screen flow for each answer.
		for (int answer : new int[] { 1203, 1202 }) {
			DefaultUtils.showAgreement(activity, 2211);
			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(2211, started.requestCode);
			assertEquals(ValreLiaAgreementActivity.class.getName(), started.intent.getComponent().getClassName());
			ActivityController<ValreLiaAgreementActivity> controller = Robolectric
					.buildActivity(ValreLiaAgreementActivity.class, new Intent(started.intent)).setup();
			controller.get().findViewById(answer == 1202 ? ResourceIds.ViewIds.agreement_agree
					: ResourceIds.ViewIds.agreement_decline).performClick();
			// The screen returns the answer itself as its result code.
			assertEquals(answer, shadowOf(controller.get()).getResultCode());
			// Only accepting is remembered.
			assertEquals(answer == 1202, DefaultUtils.hasAgreed(activity, 2211));
		}
		assertEquals(0, DefaultUtils.getLoginMode(activity));
	}

	@Test
	public void serverAndNetworkErrorsMapToTheDeclaredExceptions() throws Exception {
		// A server with only three routes, each giving one kind of failure.
		PlatformServer server = new PlatformServer(0);
		// JSON with a nonzero code becomes an exception that carries that code and message.
		server.route("/account/tourist", (p, e) -> PlatformServer.Response.json("{\"code\":1206,\"message\":\"disabled\"}"));
		server.route("/account/register", (p, e) -> new PlatformServer.Response(200, "text/plain",
				"維護中".getBytes(StandardCharsets.UTF_8)));
		// An HTTP 500 surfaces as HttpException.
		server.route("/account/refresh", (p, e) -> new PlatformServer.Response(500, "text/plain", new byte[0]));
		server.start();
		AppConfig.host = server.host();
		try {
			DynamicLoader.authApi.touristLogin(activity, "");
			fail();
		} catch (ValreLiaExceptionCode e) {
			assertEquals(1206, e.mCode);
			assertEquals("disabled", e.getMessage());
		}
		try {
			DynamicLoader.authApi.registerAccount(activity, "a", "", "b");
			fail();
		} catch (ValreLiaExceptionCode e) {
			assertEquals(-1, e.mCode);
			assertEquals("維護中", ValreLiaExceptionCode.getErrorMessage(e));
		}
		try {
			DynamicLoader.authApi.refreshToken(activity, "t");
			fail();
		} catch (HttpException e) {
			// declared by refreshToken
		}
		// After stop, connections are refused.
		server.stop();
		try {
			// login lets the IOException through.
			DynamicLoader.authApi.login(activity, "", "t", "", "", 0, null);
			fail();
		} catch (IOException e) {
			// connection refused
		}
		try {
			// touristLogin wraps the same failure as code -1 with the requestFailed string.
			DynamicLoader.authApi.touristLogin(activity, "");
			fail();
		} catch (ValreLiaExceptionCode e) {
			assertEquals(-1, e.mCode);
			assertEquals(activity.getString(ResourceIds.StringIds.requestFailed), e.getMessage());
		}
	}
}

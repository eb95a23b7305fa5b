/*
 * Runs the login and registration screens end to end against the server's account records, using
 * the inherited LoginScreens helpers. user() turns a successful Unity answer into the account
 * JSON, and popup() returns the latest popup window, where the dropdown lists appear. AGREE and
 * DECLINE are Hands passed to answer() to press a button of the agreement dialog whenever a step
 * shows it. Each test reads side effects both from unity() answers and from accounts, where the
 * server keeps passwords, tokens, SMS codes, captchas and names.
 */
package com.valrelia.android.activity;

import static com.valrelia.android.utils.ResourceIds.ViewIds.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.calravik.callback.ValreLiaCenter;
import com.facebook.FacebookActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.valrelia.android.DynamicLoader;
import com.valrelia.android.model.AccountStore;
import com.valrelia.android.model.LoginInfoStore;
import com.valrelia.android.model.UserParcelable;
import com.valrelia.android.utils.ResourceIds;
import com.valrelia.android.widget.SwitchImg;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login and register jobs as a game starts them through ValreLiaCenter. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends LoginScreens {
	static final Hands AGREE = screen -> screen.findViewById(ResourceIds.ViewIds.agreement_agree).performClick();
	static final Hands DECLINE = screen -> screen.findViewById(ResourceIds.ViewIds.agreement_decline).performClick();

	static JSONObject user(JSONObject message) throws Exception {
		// The whole message is the assertion text, so a failing code shows the full answer.
		assertEquals(message.toString(), 10010, message.getInt("code"));
		return new JSONObject(message.getString("message"));
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void accountAndPassword() throws Exception {
		String uid = account("alice01", "secret1");
		Login_RegActivity screen = login();
		// An empty account, then an empty password, each stop at their own toast. A wrong password
		// keeps the screen open, and closing it answers Login 6002.
		click(screen, login_button);
		assertEquals("請輸入帳號", ShadowToast.getTextOfLatestToast());
		type(screen, login_account_input, "alice01");
		click(screen, login_button);
		assertEquals("請輸入密碼", ShadowToast.getTextOfLatestToast());
		type(screen, login_password_input, "secret9");
		click(screen, login_button);
		toast("帳號或密碼錯誤");
		assertFalse(screen.isFinishing());
		click(screen, close_button);
		assertEquals(6002, unity("Login").getInt("code"));

		Login_RegActivity unticked = login();
		((CheckBox) view(unticked, remember_check)).setChecked(false);
		JSONObject user = user(loginWith(unticked, "alice01", "secret1"));
		assertEquals(uid, user.getString("uid"));
		assertEquals("alice01", user.getString("username"));
		assertTrue(new AccountStore(unity).load().mUNamepwdMap.isEmpty());
	}

	@Test
	public void savedAccountDropdown() throws Exception {
		// The first login, with remember on, stores the pair. After logout, the switch arrow lists
		// it, picking the row fills both fields, and the arrow returns to HIDE.
		account("bob0001", "secret2");
		user(loginWith(login(), "bob0001", "secret2"));
		logout();
		Login_RegActivity screen = login();
		type(screen, login_account_input, "");
		type(screen, login_password_input, "");
		click(screen, account_switch);
		ListView list = (ListView) popup().getContentView();
		assertEquals("bob0001", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		assertEquals("bob0001", text(screen, login_account_input));
		assertEquals("secret2", text(screen, login_password_input));
		assertEquals(SwitchImg.HIDE, ((SwitchImg) view(screen, account_switch)).getStatus());

		click(screen, account_switch);
		list = (ListView) popup().getContentView();
		((android.view.ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick();
		assertTrue(new AccountStore(screen).load().mUNamepwdMap.isEmpty());
		assertFalse(popup().isShowing());
	}

	/** Sends the SMS code to the phone and submits the form with the code given (null: the one sent). */
	void registerPhone(Login_RegActivity screen, String phone, String code, String password) throws Exception {
		type(screen, register_phone_input, phone);
		click(screen, send_code_button);
		// The code layout appears only after the send request returns.
		until(() -> shown(screen, phone_code_layout));
		assertEquals("驗證碼已發送", ShadowToast.getTextOfLatestToast());
		type(screen, register_code_input, code != null ? code : accounts.smsCodes.get(phone));
		type(screen, register_password_input, password);
		((CheckBox) ((android.view.ViewGroup) view(screen, phone_agreement)).getChildAt(0)).setChecked(true);
		click(screen, register_submit_button);
	}

	@Test
	public void phoneRegistration() throws Exception {
		accounts.authSubmit = 1;
		ValreLiaCenter.register();
		Login_RegActivity screen = started(Login_RegActivity.class);
		click(screen, country_code_layout);
		ListView list = (ListView) popup().getContentView();
		// Item 1 of the country list sets the code to +852.
		list.performItemClick(null, 1, 1);
		assertEquals("+852", text(screen, country_code_text));
		// A code that does not match the SMS code sent gives an error toast and leaves the form in
		// place.
		registerPhone(screen, "0912345678", "1234567", "secret3");
		toast("驗證碼錯誤");
		// the resend from the code page asks for a captcha first
		accounts.captchaDevices.add(device());
		click(screen, resend_code_button);
		// Waits both for the captcha view and for the server to have issued a captcha for this
		// device.
		until(() -> shown(screen, captcha_layout) && accounts.captchas.containsKey(device()));
		type(screen, captcha_input, accounts.captchas.get(device()));
		click(screen, captcha_submit_button);
		until(() -> !shown(screen, captcha_layout));
		// The resend after the captcha issues a fresh SMS code, read back from the server.
		type(screen, register_code_input, accounts.smsCodes.get("0912345678"));
		type(screen, register_password_input, "secret3");
		click(screen, register_submit_button);
		until(() -> shown(screen, success_layout));
		click(screen, continue_button);
		assertEquals(10010, unity("Register").getInt("code"));

		// the server switches on the change of password after registering
		ValreLiaCenter.register();
		Login_RegActivity next = started(Login_RegActivity.class);
		registerPhone(next, "0922333444", null, "secret4");
		until(() -> shown(next, success_layout));
		click(next, continue_button);
		assertTrue(shown(next, password_form_layout));
		type(next, old_password_input, "secret4");
		type(next, new_password_input, "secret5");
		click(next, password_submit_button);
		until(() -> shown(next, password_done_layout));
		click(next, password_cancel_button);
		assertEquals(10010, unity("Register").getInt("code"));
		// The new password is stored on the server, under the account found through its phone
		// name.
		assertEquals("secret5", accounts.accounts.get(accounts.names.get("0922333444")).password);
	}

	@Test
	public void touristLoginWithAgreementAndCaptcha() throws Exception {
		Login_RegActivity screen = login();
		click(screen, quick_login_text);
		// Declining the agreement only toasts, and no login is started.
		answer(screen, DECLINE);
		assertEquals("須同意授權協議才能繼續", ShadowToast.getTextOfLatestToast());

		accounts.captchaDevices.add(device());
		click(screen, quick_login_text);
		// After agreeing, this device is in captchaDevices, so the captcha must be answered first.
		// The resulting account is marked tourist.
		answer(screen, AGREE);
		until(() -> shown(screen, captcha_layout) && accounts.captchas.containsKey(device()));
		type(screen, captcha_input, accounts.captchas.get(device()));
		click(screen, captcha_submit_button);
		String uid = user(unity("Login")).getString("uid");
		assertTrue(accounts.accounts.get(Integer.valueOf(uid)).tourist);
	}

	@Test
	public void verificationCodeStep() throws Exception {
		// An account in verifyUids must pass a verification code after its password, and the only
		// code the server has issued is typed in.
		accounts.verifyUids.add(Integer.valueOf(account("carol01", "secret5")));
		Login_RegActivity screen = login();
		type(screen, login_account_input, "carol01");
		type(screen, login_password_input, "secret5");
		click(screen, login_button);
		until(() -> shown(screen, verify_layout));
		type(screen, verify_code_input, accounts.verifyCodes.values().iterator().next());
		click(screen, verify_submit_button);
		assertEquals("carol01", user(unity("Login")).getString("username"));
	}

	@Test
	public void savedAccountIsWelcomedBack() throws Exception {
		account("dave001", "secret6");
		String uid = user(loginWith(login(), "dave001", "secret6")).getString("uid");
		ValreLiaCenter.login();
		// The saved login is welcomed and answered with the same uid.
		started(WelcomeActivity.class);
		assertEquals(uid, user(unity("Login")).getString("uid"));

		// logged out before the welcome closes: the login screen follows
		ValreLiaCenter.login();
		WelcomeActivity expired = started(WelcomeActivity.class);
		// Logging out while the welcome screen is open makes its back press lead to the login
		// screen instead of answering.
		DynamicLoader.utils.loginout(unity);
		expired.onBackPressed();
		user(loginWith(started(Login_RegActivity.class), "dave001", "secret6"));

		ValreLiaCenter.login();
		WelcomeActivity welcome = started(WelcomeActivity.class);
		// The welcome screen's loginButton drops the stored login and opens an empty login form;
		// closing it answers 6002.
		click(welcome, ResourceIds.id.loginButton);
		Login_RegActivity screen = started(Login_RegActivity.class);
		assertFalse(DynamicLoader.utils.checkIsLogined(unity));
		assertTrue(shown(screen, login_layout));
		assertEquals("", text(screen, login_account_input));
		click(screen, close_button);
		assertEquals(6002, unity("Login").getInt("code"));
	}

	@Test
	public void savedTouristTokenIsCheckedWithTheServer() throws Exception {
		// Agreeing beforehand skips the dialog, so one click makes a tourist login. The next login
		// reuses the saved tourist token, giving the same uid.
		com.valrelia.android.utils.DefaultUtils.setAgreed(unity);
		click(login(), quick_login_text);
		String uid = user(unity("Login")).getString("uid");
		ValreLiaCenter.login();
		started(Login_RegActivity.class);
		assertEquals(uid, user(unity("Login")).getString("uid"));

		// With the server's tokens cleared, the saved tourist token fails its check, and the
		// screen falls back to the login layout with a failure toast.
		accounts.tokens.clear();
		Login_RegActivity screen = login();
		until(() -> shown(screen, login_layout));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登入失敗："));
	}

	@Test
	public void googleAndFacebook() throws Exception {
		Login_RegActivity screen = login();
		// Signing in as null makes the Google step fail after the agreement. The second attempt
		// needs no agreement and logs in.
		SignInHubActivity.signInAs(null);
		click(screen, platform_login_primary);
		answer(screen, AGREE);
		answer(screen, null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登入失敗（"));
		SignInHubActivity.signInAs("google-7");
		click(screen, platform_login_primary);
		answer(screen, null);
		String google = user(unity("Login")).getString("uid");

		logout();
		Login_RegActivity next = login();
		FacebookActivity.signInAs("fb-8");
		click(next, platform_login_secondary);
		answer(next, null);
		String facebook = user(unity("Login")).getString("uid");
		assertFalse(google.equals(facebook));
		// Facebook accounts are named on the server as channel2 plus the Facebook id.
		assertTrue(accounts.names.containsKey("channel2:fb-8"));
	}

	@Test
	public void facebookAfterTheAgreementOnceLoggedOutOfIt() throws Exception {
		// A saved login record with only platform 2 set still makes the Facebook button ask for
		// the agreement before logging in.
		UserParcelable saved = new UserParcelable();
		saved.platform = 2;
		new LoginInfoStore(unity).save(saved);
		Login_RegActivity screen = login();
		FacebookActivity.signInAs("fb-9");
		click(screen, platform_login_secondary);
		answer(screen, AGREE);
		answer(screen, null);
		user(unity("Login"));
		assertTrue(accounts.names.containsKey("channel2:fb-9"));
	}

	@Test
	public void partnerApp() throws Exception {
		account("erin001", "secret7");
		// A valid token is fetched directly, to be returned later as the partner app's access_key.
		String key = DynamicLoader.authApi.loginByPassword(unity, "erin001", "secret7", "", "").accessToken;
		Login_RegActivity screen = login();
		// With activity checks on, the partner app cannot be started, so nothing is asked and the
		// login layout stays.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(screen, bili_login_button);
		assertNull(asked(screen));
		assertTrue(shown(screen, login_layout));

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		click(screen, bili_login_button);
		Intent asked = asked(screen).intent;
		// An expired key produces a login report with an empty name. The valid key then logs in as
		// erin001.
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("access_key", "expired-key"));
		until(() -> !server.reports.byAction("login").isEmpty());
		assertEquals("", server.reports.byAction("login").get(0).get("name"));
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("access_key", key));
		assertEquals(accounts.names.get("erin001").toString(), user(unity("Login")).getString("uid"));
	}
}

/*
 * Exercises the login SDK's smaller rules, each test starting from the game activity that
 * LoginScreens prepares: InputHelper's field checks and their toasts, MaskTransformation's text
 * handling, the welcome screen's fallbacks for a saved user, the account-register panel, and the
 * sync threads against the local PlatformServer. Toast assertions read only the latest toast, so
 * each check has to be followed straight away by its assertion.
 */
package com.valrelia.android.activity;

import static com.valrelia.android.utils.ResourceIds.ViewIds.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Process;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valrelia.android.api.AccountSyncThread;
import com.valrelia.android.api.UserSyncThread;
import com.valrelia.android.helper.LoginHelper;
import com.valrelia.android.model.LoginInfoStore;
import com.valrelia.android.model.UserParcelable;
import com.valrelia.android.utils.InputHelper;
import com.valrelia.android.utils.MaskTransformation;
import com.valrelia.android.utils.ResourceIds;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the login screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest extends LoginScreens {

	/**
	 * Builds a detached EditText on the game activity holding the given text, so InputHelper can
	 * be called without any screen being built.
	 */
	EditText input(String text) {
		EditText input = new EditText(unity);
		input.setText(text);
		return input;
	}

	/**
	 * Asserts that a check returned false and that the latest toast is the expected text;
	 * ShadowToast keeps only the last toast shown, so this must run right after the check.
	 */
	void refused(boolean passed, String toast) {
		assertFalse(passed);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inputChecks() {
		// A code that is only a space is refused as missing, so the check trims it before testing;
		// the password and the agreement are valid here, which leaves the code rule as the only
		// one that can fire.
		refused(InputHelper.checkRegisterInput(unity, input(" "), input(""), input("secret1"), true), "請輸入驗證碼");
		// A five-character password falls below the six-to-sixteen range that the toast names.
		refused(InputHelper.checkRegisterInput(unity, input("123456"), input(""), input("12345"), true),
				"密碼格式錯誤，請輸入 6 至 16 位英數字或符號");
		// With every field valid and the agreement flag false, the agreement is the only rule left
		// to refuse.
		refused(InputHelper.checkRegisterInput(unity, input("123456"), input(""), input("secret1"), false),
				"請閱讀並同意用戶協議");
		assertTrue(InputHelper.checkRegisterInput(unity, input("123456"), input(""), input("secret1"), true));

		// An empty old password or an empty new password is refused with the same toast.
		refused(InputHelper.checkPasswordInput(unity, input(""), input("secret2")), "請輸入密碼");
		refused(InputHelper.checkPasswordInput(unity, input("secret1"), input("")), "請輸入密碼");
		// Identical old and new passwords are refused even though both are well formed.
		refused(InputHelper.checkPasswordInput(unity, input("secret1"), input("secret1")), "新密碼不可與舊密碼相同");
		assertTrue(InputHelper.checkPasswordInput(unity, input("secret1"), input("secret2")));

		// Five digits are refused as a phone number; the ten-digit number below passes despite its
		// surrounding spaces, so they are trimmed first.
		refused(InputHelper.canSendCode(unity, input("12345")), "手機號碼格式錯誤");
		assertTrue(InputHelper.canSendCode(unity, input(" 0912345678 ")));
	}

	@Test
	public void maskKeepsTextReadable() {
		TextView view = new TextView(unity);
		MaskTransformation mask = new MaskTransformation();
		// Plain text, spaces and CJK characters come through unchanged.
		assertEquals("玩家 01", mask.getTransformation("玩家 01", view).toString());
		// Each newline and each carriage return becomes one space, so "ab\ncd\r" (6 characters)
		// gives "ab cd " with the same length.
		assertEquals("ab cd ", mask.getTransformation("ab\ncd\r", view).toString());
	}

	/** The welcome screen for the saved user: the shown name and the answer it gives by itself. */
	JSONObject welcome(UserParcelable user, String shown) throws Exception {
		// The user is saved before the screen is built, because the name checked below must come
		// from this saved user.
		new LoginInfoStore(unity).save(user);
		// The pid is registered in LoginHelper.locks, and the intent carries it as CallingPid; the
		// screen's answer is later read from LoginHelper.results under the same pid.
		LoginHelper.locks.put(Process.myPid(), Process.myPid());
		Intent intent = new Intent(unity, WelcomeActivity.class).putExtra("intent", "welcome")
				.putExtra("CallingPid", Process.myPid());
		WelcomeActivity screen = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		assertEquals(shown, text(screen, ResourceIds.id.nickname));
		// Backing out makes the screen give its answer by itself, which puts a JSON string in
		// LoginHelper.results.
		screen.onBackPressed();
		// remove takes the answer out, so the next welcome call in the same test finds no answer
		// left over.
		return new JSONObject(LoginHelper.results.remove(Process.myPid()));
	}

	@Test
	public void welcomeFallbacks() throws Exception {
		UserParcelable user = new UserParcelable();
		user.uid = "42";
		user.access_token = "token";
		user.refresh_token = "refresh";
		// With only the uid and tokens set, the uid is shown and used for both nickname and
		// username, and refresh_token comes from the user's refresh_token.
		JSONObject answer = welcome(user, "42");
		assertEquals("42", answer.getString("nickname"));
		assertEquals("42", answer.getString("username"));
		assertEquals("refresh", answer.getString("refresh_token"));

		// Once a username, platform 2 and third_accessKey are set, the username is shown and the
		// answer's refresh_token is third_accessKey instead of refresh_token.
		user.username = "amy0001";
		user.platform = 2;
		user.third_accessKey = "fb-key";
		answer = welcome(user, "amy0001");
		assertEquals("amy0001", answer.getString("username"));
		assertEquals("fb-key", answer.getString("refresh_token"));
		// A nickname, once set, wins over the username, both on screen and in the answer.
		user.nickname = "艾咪";
		assertEquals("艾咪", welcome(user, "艾咪").getString("nickname"));
	}

	@Test
	public void accountRegisterPanel() throws Exception {
		Login_RegActivity screen = login();
		type(screen, register_phone_input, "0912345678");
		// The phone number is typed before switching forms, so the end of the test can check that
		// clearing the account field leaves the phone field alone.
		screen.showAccountRegister();
		assertTrue(shown(screen, account_register_layout));
		type(screen, register_account_input, "frank01");
		((CheckBox) ((android.view.ViewGroup) view(screen, register_agreement)).getChildAt(0)).setChecked(true);
		click(screen, register_account_button);
		assertEquals("請輸入密碼", ShadowToast.getTextOfLatestToast());

		// The touch gives the account field focus before the clear button is clicked, and the
		// clear then empties only that field.
		view(screen, register_account_input).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		click(screen, clear_register_account_button);
		assertEquals("", text(screen, register_account_input));
		assertEquals("0912345678", text(screen, register_phone_input));
	}

	@Test
	public void syncThreads() throws Exception {
		UserParcelable user = new UserParcelable();
		// account() registers on the server and returns the uid, but the access token set below
		// was never issued by the server.
		user.uid = account("gina001", "secret8");
		user.username = "gina001";
		user.access_token = "not-issued";
		new LoginInfoStore(unity).save(user);
		// run() executes on the calling thread: the server rejects the token, so the stored token
		// is cleared and Unity gets an AccountInvalid message.
		new UserSyncThread(unity, user).run();
		assertNull(new LoginInfoStore(unity).load().access_token);
		assertEquals(10010, unity("AccountInvalid").getInt("code"));

		// without the server the token stays and the thread retries until it is stopped
		new LoginInfoStore(unity).save(user);
		// With the server stopped no request can succeed, and a retryMillis of 20 makes the thread
		// retry many times within the 300 ms sleep.
		server.stop();
		AccountSyncThread.retryMillis = 20;
		AccountSyncThread thread = new UserSyncThread(unity, user);
		thread.start();
		Thread.sleep(300);
		assertTrue(thread.isAlive());
		// stopRunning ends the retry loop; join waits at most two seconds, and the thread must
		// have ended by then.
		thread.stopRunning();
		thread.join(2000);
		assertFalse(thread.isAlive());
		// The token is kept because no answer ever rejected it.
		assertEquals("not-issued", new LoginInfoStore(unity).load().access_token);
	}
}

/*
 * Shared pieces for the SDK's input forms: listeners that show, hide and rebind a clear button, a
 * guard against repeated clicks, a 60-second code countdown, and checks run before submitting.
 * Each check stops at the first bad field, shows its message through ToastUtils, moves focus to
 * that field and returns false, so a caller goes on only when it gets true. Phone and password
 * rules come from DynamicLoader.utils, and the message ids come from StringIds, which hold real
 * ids only after ResourceIds.init.
 */
package com.valrelia.android.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.utils.ResourceIds.StringIds;

/**
 * 輸入框的共用元件：清除鈕、驗證碼倒數、防連點，以及送出前的檢查（不通過時自行提示）
 */
public class InputHelper {

	/** 簡訊驗證碼的倒數：60 秒，每秒一次 */
	public static abstract class CodeTimer extends CountDownTimer {
		public CodeTimer() {
			// Counts down 60000 ms and ticks every 1000 ms; a subclass supplies onTick and
			// onFinish, and nothing runs until start is called.
			super(60000L, 1000L);
		}
	}

	/** 有文字時顯示清除鈕 */
	public static class ClearTextWatcher implements TextWatcher {
		private final ImageButton clearButton;

		public ClearTextWatcher(ImageButton clearButton) {
			this.clearButton = clearButton;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, so the button follows the text even when it is changed from
			// code; INVISIBLE keeps the button's space in the layout.
			clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/** 點選輸入框時，清除鈕改為清除這個輸入框，有文字時顯示 */
	public static class ClearTouchListener implements View.OnTouchListener {
		private final EditText input;
		private final ImageButton clearButton;

		public ClearTouchListener(EditText input, ImageButton clearButton) {
			this.input = input;
			this.clearButton = clearButton;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// One clear button can serve several inputs, because each press on an input points the
			// button at that input before the button is used.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				clearButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						input.setText("");
					}
				});
				clearButton.setVisibility(input.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
			// Returning false leaves the touch unconsumed, so the input still takes focus and
			// places its cursor as usual.
			return false;
		}
	}

	/** 失去焦點時隱藏清除鈕，取得焦點且有文字時顯示 */
	public static class ClearFocusListener implements View.OnFocusChangeListener {
		private final ImageButton clearButton;

		public ClearFocusListener(ImageButton clearButton) {
			this.clearButton = clearButton;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// A view that is not a TextView counts as empty, so the button stays hidden for it.
			boolean hasText = v instanceof TextView && ((TextView) v).length() > 0;
			clearButton.setVisibility(hasFocus && hasText ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/** 防連點：0.5 秒內的再次點擊不處理 */
	public static abstract class ClickCallback implements View.OnClickListener {
		private long lastClick;

		@Override
		public final void onClick(View v) {
			long now = SystemClock.elapsedRealtime();
			// A lastClick of 0 means no click has been handled yet, so the first click always
			// passes. Dropped clicks do not move lastClick: after a click handled at 10000 ms, one
			// at 10300 is dropped (300 < 500) and one at 10500 is handled.
			if (lastClick != 0 && now - lastClick < 500) {
				return;
			}
			lastClick = now;
			click(v);
		}

		public abstract void click(View v);
	}

	/** 手機註冊：簡訊驗證碼、密碼與協議（邀請碼可不填） */
	public static boolean checkRegisterInput(Context context, EditText smsCode, EditText invite, EditText password,
			boolean agreementChecked) {
		// Fields are checked in form order (code, then password, then agreement), and only the
		// first failure is reported.
		if (TextUtils.isEmpty(smsCode.getText().toString().trim())) {
			return fail(context, smsCode, StringIds.verify_code_empty);
		}
		if (!checkPassword(context, password)) {
			return false;
		}
		if (!agreementChecked) {
			// The agreement box has no input to focus, so the message is shown without going
			// through fail.
			ToastUtils.show(context, StringIds.agreement_unchecked);
			return false;
		}
		return true;
	}

	/** 修改密碼：舊密碼不可空白，新密碼須合格式且與舊密碼不同 */
	public static boolean checkPasswordInput(Context context, EditText oldPassword, EditText newPassword) {
		if (TextUtils.isEmpty(oldPassword.getText().toString().trim())) {
			return fail(context, oldPassword, StringIds.password_empty);
		}
		if (!checkPassword(context, newPassword)) {
			return false;
		}
		// Both values are trimmed before comparing, so passwords that differ only in outer spaces
		// count as the same.
		if (oldPassword.getText().toString().trim().equals(newPassword.getText().toString().trim())) {
			return fail(context, newPassword, StringIds.error1215);
		}
		return true;
	}

	/** 送簡訊驗證碼前檢查手機號碼 */
	public static boolean canSendCode(Context context, TextView phoneInput) {
		if (!DynamicLoader.utils.checkPhone(phoneInput.getText().toString().trim())) {
			return fail(context, phoneInput, StringIds.error1210);
		}
		return true;
	}

	private static boolean checkPassword(Context context, EditText input) {
		String password = input.getText().toString().trim();
		if (password.length() == 0) {
			return fail(context, input, StringIds.password_empty);
		}
		if (!DynamicLoader.utils.checkPassword(password)) {
			return fail(context, input, StringIds.password_invalid);
		}
		return true;
	}

	/**
	 * Always returns false, so a caller can return its result directly.
	 */
	private static boolean fail(Context context, TextView input, int message) {
		ToastUtils.show(context, message);
		input.requestFocus();
		return false;
	}
}

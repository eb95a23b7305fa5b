/*
 * Builds a dialog without a title in code: a message above a row holding cancel and OK buttons of
 * equal width. Either button closes the dialog and then calls the matching listener method.
 * Closing the dialog any other way, such as with back when it is cancelable, calls neither method.
 */
package com.valrelia.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 確認對話框：訊息與確定、取消兩鈕，按下後關閉並通知
 */
public class ConfirmDialog extends Dialog {

	public interface ConfirmListener {
		void onConfirm();

		void onCancel();
	}

	private final TextView messageView;
	private ConfirmListener confirmListener;

	public ConfirmDialog(Context context, boolean cancelable) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// These padding values are raw pixels, not dp.
		content.setPadding(32, 32, 32, 16);
		messageView = new TextView(context);
		messageView.setTextSize(16);
		content.addView(messageView);
		LinearLayout buttons = new LinearLayout(context);
		// Weight 1 with width 0 splits the row evenly, and cancel is added first, so it sits to
		// the left of OK.
		buttons.addView(button(context, android.R.string.cancel, false),
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(button(context, android.R.string.ok, true),
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		content.addView(buttons);
		setContentView(content);
	}

	private Button button(Context context, int text, final boolean confirm) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss runs first, so a listener that opens another dialog does so after this
				// one has closed; with no listener, the button only closes the dialog.
				dismiss();
				if (confirmListener == null) {
					return;
				}
				if (confirm) {
					confirmListener.onConfirm();
				} else {
					confirmListener.onCancel();
				}
			}
		});
		return button;
	}

	public void setConfirmListener(ConfirmListener listener) {
		confirmListener = listener;
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}
}

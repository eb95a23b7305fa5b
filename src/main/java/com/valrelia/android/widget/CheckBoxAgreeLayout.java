/*
 * Finds its check box and its clickable text among its direct children once inflation finishes,
 * then exposes the checked state and the text's click handler. Both methods need those children to
 * exist in the layout.
 */
package com.valrelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 同意協議的一列：版面內的勾選框，以及開啟協議的文字按鈕（勾選框之後的第一個文字）
 */
public class CheckBoxAgreeLayout extends LinearLayout {
	private CheckBox checkBox;
	private TextView button;

	public CheckBoxAgreeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A CheckBox is itself a TextView, so it must be tested first or the text slot would
			// take it. A later CheckBox replaces an earlier one, while the text slot keeps its
			// first match.
			if (child instanceof CheckBox) {
				checkBox = (CheckBox) child;
			} else if (child instanceof TextView && button == null) {
				button = (TextView) child;
			}
		}
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public void setButtonOnClickListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
	}
}

/*
 * An arrow image that flips between HIDE (down arrow) and SHOW (up arrow) on each click and then
 * tells the listener the new status. Calling setStatus changes the state and the icon without
 * notifying anyone.
 */
package com.valrelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 下拉箭頭：點一下在收起與展開間切換並通知；setStatus 只換圖示
 */
public class SwitchImg extends ImageView {
	public static int HIDE = 0;
	public static int SHOW = 1;

	public interface OnStatusChangeListener {
		void OnStatusChange(View view, int status);
	}

	private int status = HIDE;
	private OnStatusChangeListener listener;

	public SwitchImg(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStatus(HIDE);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state flips before the listener runs, so the listener receives the status
				// that is now shown.
				setStatus(status == SHOW ? HIDE : SHOW);
				if (listener != null) {
					listener.OnStatusChange(v, status);
				}
			}
		});
	}

	public void setOnStatusChangeListener(OnStatusChangeListener listener) {
		this.listener = listener;
	}

	public void setStatus(int status) {
		this.status = status;
		setImageResource(status == SHOW ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
	}

	public int getStatus() {
		return status;
	}
}

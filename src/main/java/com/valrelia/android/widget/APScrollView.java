/*
 * A ScrollView with the two standard constructors, so it can be made in code or inflated from a
 * layout; it adds no behaviour of its own.
 */
package com.valrelia.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 表單的捲動區，輸入框取得焦點時捲到可見處
 */
public class APScrollView extends ScrollView {
	public APScrollView(Context context) {
		super(context);
	}

	public APScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

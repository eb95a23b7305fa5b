/*
 * Shows each newline and carriage return as a space while the underlying text stays unchanged.
 */
package com.valrelia.android.utils;

import android.text.method.ReplacementTransformationMethod;

/**
 * 帳號與手機號碼的顯示：文字照原樣顯示，貼上的換行顯示為空白，讓輸入保持單行可讀
 */
public class MaskTransformation extends ReplacementTransformationMethod {
	private static final char[] ORIGINAL = { '\n', '\r' };
	/**
	 * Pairs with ORIGINAL by index, so the two arrays must keep the same length.
	 */
	private static final char[] REPLACEMENT = { ' ', ' ' };

	@Override
	protected char[] getOriginal() {
		return ORIGINAL;
	}

	@Override
	protected char[] getReplacement() {
		return REPLACEMENT;
	}
}

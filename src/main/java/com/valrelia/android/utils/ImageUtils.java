/*
 * Sets a bitmap on an image view and does nothing when the view itself is null.
 */
package com.valrelia.android.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 圖片工具
 */
public class ImageUtils {
	/** bitmap 為 null 時清空圖片 */
	public static void setBitmap(ImageView imageView, Bitmap bitmap) {
		if (imageView == null) {
			return;
		}
		imageView.setImageBitmap(bitmap);
	}
}

/*
 * Draws the view's normal content into an offscreen bitmap, keeps only the pixels inside the
 * largest circle centred in the view, and then draws the result. With no drawable, or before the
 * view has a size, it draws normally.
 */
package com.valrelia.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圓形頭像：圖片以 Xfermode 裁成內切圓
 */
public class RoundImageViewByXfermode extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageViewByXfermode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (getDrawable() == null || width == 0 || height == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas layer = new Canvas(bitmap);
		super.onDraw(layer);
		Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The circle's diameter is the shorter side: a 200 × 100 view gets a circle centred at
		// (100, 50) with radius 50.
		new Canvas(mask).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
		// DST_IN keeps the image only where the mask is opaque. The mode is cleared afterwards so
		// that the next frame's circle is drawn plainly.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		layer.drawBitmap(mask, 0, 0, paint);
		paint.setXfermode(null);
		canvas.drawBitmap(bitmap, 0, 0, null);
		mask.recycle();
		bitmap.recycle();
	}
}

/*
 * Base screen for the SDK's activities. It keeps mContext pointing at itself for use inside
 * background tasks, loads bitmaps off the UI thread with AsyncTask and applies them to an
 * ImageView on the UI thread, and swallows touches that land outside the window. Both image
 * loaders read the target view from the execute argument in doInBackground and only touch it again
 * in onPostExecute, which runs on the UI thread.
 */
package com.valrelia.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.valrelia.android.DynamicLoader;
import com.valrelia.android.api.ValreLiaExceptionCode;
import com.valrelia.android.utils.ImageUtils;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ResourceIds;
import com.valrelia.android.utils.ToastUtils;

public class BaseActivity extends FragmentActivity {
    /**
     * Set during construction, so it refers to this activity; the anonymous tasks below use it as
     * the Context for network calls and toasts.
     */
    public Context mContext = this;
    public final String STATUS_RESET_PWD = "1";
    public final String STATUS_NO_RESET_PWD = "";

    public Animation anim_to_left;
    public Animation anim_from_right;

    /**
     * Reports whether a touch lies beyond the decor view enlarged by the window touch slop on
     * every side. Example: with slop 8 and a 600-pixel-wide decor view, x = -10 and x = 609 count
     * as outside, while x = -5 and x = 605 do not.
     */
    private boolean isTouchOutside(Activity ctx, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(ctx).getScaledWindowTouchSlop();
        View decorView = ctx.getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    protected void loadImage(ImageView imageView, String imageUrl,
                             final int res) {
        new AsyncTask<View, String, Bitmap>() {
            // This field hides the method parameter; it is filled from params[0] in doInBackground
            // and read in onPostExecute, which AsyncTask runs after doInBackground returns.
            private ImageView imageView;

            @Override
            protected Bitmap doInBackground(View... params) {
                imageView = (ImageView) params[0];
                Bitmap bitmap = null;
                try {
                    // Runs on the background thread; any ValreLiaExceptionCode is logged and
                    // leaves bitmap null, so onPostExecute takes the fallback path.
                    bitmap = DynamicLoader.authApi.loadBitmap(mContext, imageUrl);
                } catch (ValreLiaExceptionCode e) {
                    int errorCode = e.mCode;
                    String message = e.getMessage();
                    if (e.mCode != -1) {
                        message = ValreLiaExceptionCode.getErrorMessage(errorCode);
                    }
                    LogUtils.printExceptionStackTrace(e);
                }

                return bitmap;
            }

            @Override
            protected void onProgressUpdate(String... content) {
                if (content == null) {// 没有响应
                    return;
                }
                ToastUtils.showError(mContext, content[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A loaded bitmap wins; otherwise res is used as a drawable fallback, and a res of
                // 0 leaves the view as it was.
                if (bitmap != null) {
                    ImageUtils.setBitmap(imageView, bitmap);
                } else if (res != 0) {
                    imageView.setImageResource(res);
                }
            }
        }.execute(imageView);
    }

    /**
     * Fetches a captcha image in the background and places it in imageView; on failure it shows an
     * error toast built from captcha_failed plus the error text.
     */
    public void doGetCaptcha(final ImageView imageView) {
        new AsyncTask<View, String, Bitmap>() {
            private ImageView imageView;

            @Override
            protected Bitmap doInBackground(View... params) {
                imageView = (ImageView) params[0];
                Bitmap bitmap = null;
                try {
                    bitmap = DynamicLoader.authApi.getCaptcha(mContext);
                } catch (ValreLiaExceptionCode e) {
                    LogUtils.printExceptionStackTrace(e);
                    int errorCode = e.mCode;
                    String message = e.getMessage();
                    // A code of -1 keeps the exception's own message; any other code is looked up
                    // through getErrorMessage.
                    if (e.mCode != -1) {
                        message = ValreLiaExceptionCode.getErrorMessage(errorCode);
                    }
                    // publishProgress hands the text to onProgressUpdate on the UI thread, because
                    // the toast has to be shown there rather than from doInBackground.
                    publishProgress(getString(ResourceIds.StringIds.captcha_failed) + message);
                }
                return bitmap;
            }

            @Override
            protected void onProgressUpdate(String... content) {
                if (content == null) {
                    return;
                }
                ToastUtils.showError(mContext, content[0]);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Called even when bitmap is null, so ImageUtils.setBitmap receives whatever the
                // background call produced.
                ImageUtils.setBitmap(imageView, bitmap);
            }
        }.execute(imageView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming ACTION_DOWN outside the window keeps it from reaching Activity.onTouchEvent,
        // which can finish the activity when the window is set to close on outside touch. Every
        // other event goes to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutside(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void showAgreement() {
        startActivity(new Intent(mContext, ValreLiaAgreementActivity.class));
    }

}

/*
 * Checks that the progress dialog and toast helpers can be called from a background thread. Each
 * test starts a worker thread, joins it, and then drains the main looper so anything the helper
 * posted to the UI thread runs before the assertion. The second test also shows that a null
 * message produces no toast.
 */
package com.valrelia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.valrelia.android.api.ValreLiaExceptionCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

	@Test
	public void progressDialogDismissesFromAWorkerThread() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// ResourceIds is initialised from the activity before its StringIds value is used as the
		// dialog's message.
		ResourceIds.init(activity);
		ProgressDialogUtils.show(activity, null, ResourceIds.StringIds.requestFailed, true, false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				ProgressDialogUtils.dismiss();
			}
		});
		worker.start();
		worker.join();
		// The main looper has to be drained here. Otherwise a dismiss handed to the UI thread
		// would still be pending, and the assertion below would see the dialog still showing.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void toastFromAWorkerThreadShowsAndNullShowsNothing() throws Exception {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ToastUtils.show(activity, (String) null);
		assertNull(ShadowToast.getLatestToast());

		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showLong(activity, "done");
			}
		});
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("done", ShadowToast.getTextOfLatestToast());
	}
}

package com.example.saveimagelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;

import com.calravik.callback.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveImageActivityTest {
	/** The game saves a screenshot: without the storage permissions it is asked for them and nothing is written. */
	@Test
	public void savesScreenshotOnceStorageIsGranted() throws Exception {
		// The save writes to external storage, which must report mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		File shot = new File(activity.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		String[] declared = info.requestedPermissions;
		// Emptying the package's declared permissions makes the first SaveImage ask instead of
		// write. The saved array is restored before the second call.
		info.requestedPermissions = new String[0];
		File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/ScreenShots/a.jpg");

		SaveImageActivity.SaveImage(shot.getPath(), "a.jpg", "ok", "fail");
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		assertEquals(15, asked.requestCode);
		assertFalse(saved.exists());

		info.requestedPermissions = declared;
		SaveImageActivity.SaveImage(shot.getPath(), "a.jpg", "ok", "fail");
		assertTrue(saved.length() > 0);
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals("file://" + saved.getPath(), broadcasts.get(broadcasts.size() - 1).getDataString());

		// The broadcast count taken before scanFile lets the assertions find exactly the one new
		// intent.
		int sent = broadcasts.size();
		SaveImageActivity.scanFile(saved.getPath());
		assertEquals(sent + 1, broadcasts.size());
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(sent).getAction());
		assertEquals(activity.getPackageName(), SaveImageActivity.getPackageName());
	}
}

package com.valrelia.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValreLiaAuthTest {

	@Test
	public void survivesABundleParcel() {
		ValreLiaAuth auth = new ValreLiaAuth();
		auth.uid = "42";
		auth.accessToken = "token";
		auth.expireIn = "3600";
		auth.longExpireIn = "86400";
		auth.nickname = "暱稱";
		auth.smallAvatar = "s.png";
		auth.verified = true;
		Bundle bundle = new Bundle();
		bundle.putParcelable("auth", auth);
		Parcel parcel = Parcel.obtain();
		bundle.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle read = parcel.readBundle(ValreLiaAuth.class.getClassLoader());

		ValreLiaAuth copy = read.getParcelable("auth");
		assertEquals("42", copy.uid);
		assertEquals("86400", copy.longExpireIn);
		assertEquals("暱稱", copy.nickname);
		assertEquals("s.png", copy.smallAvatar);
		assertTrue(copy.verified);
	}

	@Test
	public void mergeTakesOnlyNonEmptyValues() {
		ValreLiaAuth refreshed = new ValreLiaAuth();
		refreshed.uid = "42";
		refreshed.accessToken = "new";
		refreshed.nickname = "old name";
		ValreLiaAuth login = new ValreLiaAuth();
		login.nickname = "new name";
		login.accessToken = "";

		refreshed.merge(login);
		assertEquals("42", refreshed.uid);
		assertEquals("new", refreshed.accessToken);
		assertEquals("new name", refreshed.nickname);
	}
}

/*
 * Checks that merge copies fields from the other ValreLiaAuth only where they hold a value: null
 * and empty strings leave this object's values, so uid and accessToken survive while nickname is
 * replaced.
 */
package com.valrelia.android.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValreLiaAuthTest {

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

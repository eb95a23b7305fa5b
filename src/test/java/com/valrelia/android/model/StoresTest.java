/*
 * Checks that AccountStore saves a UNamePwdMap and that a new store instance reads it back in
 * insertion order.
 */
package com.valrelia.android.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void savedAccountsKeepTheirOrder() {
		UNamePwdMap accounts = new UNamePwdMap();
		// zed is put before amy, so a map that sorted its keys would fail the order check.
		accounts.mUNamepwdMap.put("zed", "1");
		accounts.mUNamepwdMap.put("amy", "2");
		new AccountStore(context).save(accounts);

		// A fresh instance, so the values come from storage and not from the first store object.
		UNamePwdMap read = new AccountStore(context).load();
		assertEquals(Arrays.asList("zed", "amy"), new ArrayList<String>(read.mUNamepwdMap.keySet()));
		assertEquals("2", read.mUNamepwdMap.get("amy"));
	}
}

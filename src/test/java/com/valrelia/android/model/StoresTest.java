package com.valrelia.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
	public void emptyStoresHandBackEmptyRecords() {
		UserParcelable user = new LoginInfoStore(context).load();
		assertNotNull(user);
		assertNull(user.uid);
		assertEquals(0, new TokenStore(context).load().uid);
		assertTrue(new AccountStore(context).load().mUNamepwdMap.isEmpty());
	}

	@Test
	public void recordsKeepEveryFieldType() {
		TouristUserParceable tourist = new TouristUserParceable();
		tourist.uid = 7;
		tourist.access_token = "t";
		tourist.expire_in = 1700000000123L;
		tourist.is_login = true;
		new TokenStore(context).save(tourist);

		TouristUserParceable read = new TokenStore(context).load();
		assertEquals(7, read.uid);
		assertEquals("t", read.access_token);
		assertEquals(1700000000123L, read.expire_in);
		assertTrue(read.is_login);
		assertNull(read.nickname);
	}

	@Test
	public void savedAccountsKeepTheirOrder() {
		UNamePwdMap accounts = new UNamePwdMap();
		accounts.mUNamepwdMap.put("zed", "1");
		accounts.mUNamepwdMap.put("amy", "2");
		new AccountStore(context).save(accounts);

		UNamePwdMap read = new AccountStore(context).load();
		assertEquals(Arrays.asList("zed", "amy"), new ArrayList<String>(read.mUNamepwdMap.keySet()));
		assertEquals("2", read.mUNamepwdMap.get("amy"));
	}
}

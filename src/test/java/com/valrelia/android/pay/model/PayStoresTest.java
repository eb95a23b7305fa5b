/*
 * Checks PurchaseStore and PayInfoStore. Saving the same item again replaces it instead of adding
 * a copy, remove deletes it, and a new store instance reads what an earlier one wrote.
 */
package com.valrelia.android.pay.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayStoresTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void purchasesAreKeptByTokenUntilRemoved() throws Exception {
		PurchaseStore store = new PurchaseStore(context);
		Purchase first = new Purchase("100", "inapp", "{\"developerPayload\":\"P1\",\"purchaseToken\":\"a\"}", "s1");
		store.save(first);
		// A second save with token a still leaves one entry for it.
		store.save(first);
		// An empty order id with token b is a separate entry, so the purchase token, not the order
		// id, tells entries apart.
		store.save(new Purchase("", "inapp", "{\"developerPayload\":\"P2\",\"purchaseToken\":\"b\"}", "s2"));
		assertEquals(2, store.getAll().size());

		store.remove(first);
		// A new instance, read back from storage.
		List<Purchase> left = new PurchaseStore(context).getAll();
		assertEquals(1, left.size());
		assertEquals("P2", left.get(0).getDeveloperPayload());
		assertEquals("s2", left.get(0).getSignature());
		// The original JSON round-trips unchanged.
		assertEquals("{\"developerPayload\":\"P2\",\"purchaseToken\":\"b\"}", left.get(0).getOriginalJson());
	}

	@Test
	public void payInfosAreKeptByOrderUntilRemoved() {
		PayInfoStore store = new PayInfoStore(context);
		GooglePayInfo info = new GooglePayInfo();
		info.setRechargeOrderNo("R1");
		info.setUid("7");
		info.setPrice("1000000");
		store.save(info);
		info.setPriceCurrencyCode("TWD");
		// The same order number R1, so this save overwrites the first one and adds the currency.
		store.save(info);

		List<GooglePayInfo> all = new PayInfoStore(context).getAll();
		assertEquals(1, all.size());
		assertEquals("R1", all.get(0).getRechargeOrderNo());
		assertEquals("7", all.get(0).getUid());
		assertEquals("TWD", all.get(0).getPriceCurrencyCode());
		// Removed using the instance that was read back, which is matched by its order number.
		store.remove(all.get(0));
		assertTrue(store.getAll().isEmpty());
	}
}

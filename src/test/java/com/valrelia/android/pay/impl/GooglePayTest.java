/*
 * Drives GooglePay's handling of the purchase screen's result and checks the pay code reported
 * through the PayCallback given to init. result() calls handleActivityResult with request code
 * 1001 and takes the latest recorded code. response() builds a result intent whose RESPONSE_CODE
 * is an Integer, a Long, a String or absent.
 */
package com.valrelia.android.pay.impl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.valrelia.android.pay.interfaces.PayCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {
	private final List<Integer> codes = new ArrayList<Integer>();
	private final GooglePay pay = new GooglePay(Robolectric.buildActivity(Activity.class).setup().get());

	private int result(int resultCode, Intent data) {
		pay.handleActivityResult(1001, resultCode, data);
		// Removing the code means each call sees only its own code. An empty list here throws,
		// which means handleActivityResult reported nothing.
		return codes.remove(codes.size() - 1);
	}

	private static Intent response(Object code) {
		// The signature extra is always present, as an empty string.
		Intent intent = new Intent().putExtra("INAPP_DATA_SIGNATURE", "");
		if (code instanceof Integer) {
			intent.putExtra("RESPONSE_CODE", (Integer) code);
		} else if (code instanceof Long) {
			intent.putExtra("RESPONSE_CODE", (Long) code);
		} else if (code != null) {
			intent.putExtra("RESPONSE_CODE", code.toString());
		}
		return intent;
	}

	@Test
	public void buyScreenResultsMapToPayCodes() {
		// Without a Play Store billing service nothing is bound: code 3.
		pay.init(Arrays.asList("P1", "product_1", "7", "1"), new PayCallback() {
			@Override
			public void onCallBack(List<String> list, int code, int responseCode, String message, int subCode,
					String subMessage, String other) {
				codes.add(code);
			}
		});
		// init reported exactly one code.
		assertEquals(Arrays.asList(3), codes);
		// Cleared so that result() reads only the codes from the cases below.
		codes.clear();

		// A cancel brings no purchase data.
		assertEquals(1, result(Activity.RESULT_CANCELED, response(1)));
		// A Long code is read as an int: 7 is an item already owned.
		assertEquals(4, result(Activity.RESULT_CANCELED, response(7L)));
		// A missing code reads as 0, but without RESULT_OK it is no payment.
		assertEquals(2, result(Activity.RESULT_CANCELED, response(null)));
		// A code of another type, or no result intent at all.
		assertEquals(6, result(Activity.RESULT_OK, response("0")));
		// A null intent gives 6, the same as the wrong-type code.
		assertEquals(6, result(Activity.RESULT_OK, null));
		// A paid result whose purchase data is not JSON.
		Intent broken = response(0);
		broken.putExtra("INAPP_PURCHASE_DATA", "{");
		// Code 0 and RESULT_OK pass, but the purchase data "{" fails to parse, which gives 5.
		assertEquals(5, result(Activity.RESULT_OK, broken));
	}
}

/*
 * Checks how ValreLiaExceptionCode picks a message for a code, once ResourceIds, the code table
 * and ErrorMessageMap are set up. For a known code the SDK's own text beats the server text it was
 * created with; a code without SDK text keeps the server text; an unknown code gets the generic
 * request-failed text with the code in brackets.
 */
package com.valrelia.android.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.valrelia.android.ErrorMessageMap;
import com.valrelia.android.utils.ResourceIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValreLiaExceptionCodeTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		ResourceIds.init(context);
		ValreLiaExceptionCode.init();
		ErrorMessageMap.initMap();
	}

	@Test
	public void sdkTextWinsThenServerTextThenGenericText() {
		new ValreLiaExceptionCode(1201, "wrong password");
		assertEquals("帳號或密碼錯誤", ValreLiaExceptionCode.getErrorMessage(1201));

		new ValreLiaExceptionCode(-105, "captcha needed");
		assertEquals("captcha needed", ValreLiaExceptionCode.getErrorMessage(-105));

		assertEquals(context.getString(ResourceIds.StringIds.requestFailed) + "(4242)",
				ValreLiaExceptionCode.getErrorMessage(4242));

		// -1 shows its own message as is
		ValreLiaExceptionCode raw = new ValreLiaExceptionCode(-1, "timeout");
		// For -1 the exception's own message is returned; any other code is looked up in the same
		// table as when the number alone is given.
		assertEquals("timeout", ValreLiaExceptionCode.getErrorMessage(raw));
		assertEquals("帳號或密碼錯誤", ValreLiaExceptionCode.getErrorMessage(new ValreLiaExceptionCode(1201, "x")));
	}
}

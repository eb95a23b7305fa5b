/*
 * Shows the agreement layout and ends with one of two results. Agree stores the consent through
 * DefaultUtils and returns RESULT_AGREED. Decline and the back key both return RESULT_DECLINED.
 */
package com.valrelia.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.valrelia.android.utils.DefaultUtils;
import com.valrelia.android.utils.ResourceIds;

/**
 * 使用者協議頁：同意時記住並回傳 1202，拒絕或返回時回傳 1203
 */
public class ValreLiaAgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutIds.activity_agreement);
		findViewById(ResourceIds.ViewIds.agreement_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The consent is stored before finishing, so it is already saved when the calling
				// activity receives the result.
				DefaultUtils.setAgreed(ValreLiaAgreementActivity.this);
				setResult(DefaultUtils.RESULT_AGREED);
				finish();
			}
		});
		findViewById(ResourceIds.ViewIds.agreement_decline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decline goes through onBackPressed so that both ways out set the same result.
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		setResult(DefaultUtils.RESULT_DECLINED);
		finish();
	}
}

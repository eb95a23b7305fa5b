package com.valrelia.android.helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a PayRequest from a Parcel for Android.
 */
final class PayRequestCreator implements Parcelable.Creator<PayRequest> {
	@Override
	public PayRequest createFromParcel(Parcel source) {
		return new PayRequest(source);
	}

	@Override
	public PayRequest[] newArray(int size) {
		return new PayRequest[size];
	}
}

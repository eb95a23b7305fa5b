package com.valrelia.android.helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Android calls only createFromParcel and newArray, which delegate to the two helpers.
 */
final class PayRequestCreator implements Parcelable.Creator<PayRequest> {
	public PayRequest parseRequest(Parcel source) {
		return new PayRequest(source);
	}

	public PayRequest[] newRequestArray(int size) {
		return new PayRequest[size];
	}

	@Override
	public PayRequest createFromParcel(Parcel source) {
		return parseRequest(source);
	}

	@Override
	public PayRequest[] newArray(int size) {
		return newRequestArray(size);
	}
}

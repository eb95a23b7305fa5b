/*
 * Carries a login result between the network layer, local storage and screens: it can be filled
 * from a stored account or tourist, updated by merging a newer result, and sent through a Parcel.
 */
package com.valrelia.android.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.valrelia.android.model.TouristUserParceable;
import com.valrelia.android.model.UserParcelable;

/**
 * 伺服器授權結果：帳號、令牌與有效期（秒，字串）
 */
public class ValreLiaAuth implements Parcelable {
	public String uid;
	public String accessToken;
	public String expireIn;
	public String longExpireIn;
	public String nickname;
	public String avatar;
	public String smallAvatar;
	/** 伺服器已確認此授權；為 false 時需要再驗證 */
	public boolean verified;

	public ValreLiaAuth() {
	}

	/** 以 other 中非空的值覆蓋本物件 */
	public ValreLiaAuth merge(ValreLiaAuth other) {
		// A null other leaves this unchanged and still returns this, so calls can be chained.
		if (other == null) {
			return this;
		}
		// Null or empty strings in other never erase a value: nickname "A" merged with
		// other.nickname "" stays "A". verified is not merged and keeps this object's value.
		uid = pick(other.uid, uid);
		accessToken = pick(other.accessToken, accessToken);
		expireIn = pick(other.expireIn, expireIn);
		longExpireIn = pick(other.longExpireIn, longExpireIn);
		nickname = pick(other.nickname, nickname);
		avatar = pick(other.avatar, avatar);
		smallAvatar = pick(other.smallAvatar, smallAvatar);
		return this;
	}

	private static String pick(String value, String fallback) {
		return TextUtils.isEmpty(value) ? fallback : value;
	}

	/** 離線時以本地的帳號資料登入 */
	public static ValreLiaAuth fromUser(UserParcelable user) {
		ValreLiaAuth auth = new ValreLiaAuth();
		auth.uid = user.uid;
		auth.accessToken = user.access_token;
		// Expiry numbers become decimal strings, so a stored expire_in of 7200 reads as "7200".
		auth.expireIn = String.valueOf(user.expire_in);
		auth.longExpireIn = String.valueOf(user.long_expire_in);
		auth.nickname = user.nickname;
		auth.avatar = user.avatar;
		auth.smallAvatar = user.s_avatar;
		// Marked verified although this method makes no server call; the local data is taken as
		// already confirmed.
		auth.verified = true;
		return auth;
	}

	/** 離線時以本地的遊客資料登入 */
	public static ValreLiaAuth fromTourist(TouristUserParceable tourist) {
		ValreLiaAuth auth = new ValreLiaAuth();
		auth.uid = String.valueOf(tourist.uid);
		auth.accessToken = tourist.access_token;
		auth.expireIn = String.valueOf(tourist.expire_in);
		auth.longExpireIn = String.valueOf(tourist.long_expire_in);
		auth.nickname = tourist.nickname;
		auth.avatar = tourist.avatar;
		auth.smallAvatar = tourist.s_avatar;
		auth.verified = true;
		return auth;
	}

	protected ValreLiaAuth(Parcel in) {
		// Reads in exactly the order writeToParcel writes, seven strings then the verified int;
		// changing one side without the other shifts every field.
		uid = in.readString();
		accessToken = in.readString();
		expireIn = in.readString();
		longExpireIn = in.readString();
		nickname = in.readString();
		avatar = in.readString();
		smallAvatar = in.readString();
		verified = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(accessToken);
		dest.writeString(expireIn);
		dest.writeString(longExpireIn);
		dest.writeString(nickname);
		dest.writeString(avatar);
		dest.writeString(smallAvatar);
		dest.writeInt(verified ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ValreLiaAuth> CREATOR = new Creator<ValreLiaAuth>() {
		@Override
		public ValreLiaAuth createFromParcel(Parcel in) {
			return new ValreLiaAuth(in);
		}

		@Override
		public ValreLiaAuth[] newArray(int size) {
			return new ValreLiaAuth[size];
		}
	};

	@Override
	public String toString() {
		// Leaves out accessToken and the avatars, so logging this object does not print the token.
		return "ValreLiaAuth{uid=" + uid + ", nickname=" + nickname + ", expireIn=" + expireIn
				+ ", verified=" + verified + "}";
	}
}

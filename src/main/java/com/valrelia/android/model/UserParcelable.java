/*
 * Plain holder for the signed-in account that LoginInfoStore keeps. DefaultUtils treats it as
 * signed in when uid and access_token are both non-empty.
 */
package com.valrelia.android.model;

/**
 * 已登入的帳號紀錄。platform 0 為本平台帳號，1 為 Google，2 為 Facebook
 */
public class UserParcelable {
	public String uid;
	public String username;
	public String password;
	/** 記住的密碼，用於預填登入欄 */
	public String original_password;
	public String nickname;
	public String access_token;
	public String refresh_token;
	/** 第三方平台的令牌 */
	public String third_accessKey;
	public long expire_in;
	public long long_expire_in;
	public String avatar;
	public String s_avatar;
	public int platform;

	/**
	 * Prints only identity, platform and expiry, leaving out the passwords and tokens.
	 */
	@Override
	public String toString() {
		return "UserParcelable{uid=" + uid + ", username=" + username + ", nickname=" + nickname
				+ ", platform=" + platform + ", expire_in=" + expire_in + "}";
	}
}

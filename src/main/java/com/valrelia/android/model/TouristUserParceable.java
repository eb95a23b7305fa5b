/*
 * Plain holder for the tourist record that TokenStore keeps. toString prints only uid, nickname,
 * is_login and expire_in, and leaves the tokens and avatars out.
 */
package com.valrelia.android.model;

/**
 * 遊客帳號紀錄，uid 為 0 表示沒有遊客帳號
 */
public class TouristUserParceable {
	public int uid;
	public String nickname;
	public String access_token;
	public String refresh_token;
	public long expire_in;
	public long long_expire_in;
	/** 最近登入時間（秒） */
	public long last_login_time;
	public boolean is_login;
	public String avatar;
	public String s_avatar;

	@Override
	public String toString() {
		return "TouristUserParceable{uid=" + uid + ", nickname=" + nickname + ", is_login=" + is_login
				+ ", expire_in=" + expire_in + "}";
	}
}

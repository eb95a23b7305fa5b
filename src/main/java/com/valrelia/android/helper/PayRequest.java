/*
 * Carries one payment order's user, trade, channel, amount, item and signature fields across
 * Android component or process boundaries as a Parcelable. writeToParcel flattens the fields in a
 * fixed order. CREATOR, through PayRequestCreator, rebuilds an instance by calling the
 * package-private Parcel constructor, which reads the fields back in that same order.
 */
package com.valrelia.android.helper;

import android.os.Parcel;
import android.os.Parcelable;

public class PayRequest implements Parcelable {

	// 用户id
	public String uid;
	// 用户名
	public String username;
	// 游戏角色名
	public String role;
	// 用户业务ID
	public String out_trade_no;
	// 游戏渠道ID
	public String channel_id;
	// 游戏商户ID
	public String merchant_id;
	// 版本号
	public String version;
	// 金额
	public int money;
	// 游戏币数量
	public int game_money;
	// 账号凭证
	public String token;
	// 游戏ID
	public String game_id;
	// 区服ID
	public String zone_id;
	// 时间戳
	public long timestemp;
	// 商品名
	public String item_name;
	// 商品描述
	public String item_desc;
	// 扩展信息
	public String extension_info;
	// 签名
	public String sign;

	public PayRequest() {
	}

	PayRequest(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Reads must follow exactly the order and types used in writeToParcel. Parcel values carry no
	 * field names, so adding or moving a field on only one side shifts every later value.
	 */
	private void readFromParcel(Parcel in) {
		uid = in.readString();
		username = in.readString();
		role = in.readString();
		out_trade_no = in.readString();
		channel_id = in.readString();
		merchant_id = in.readString();
		version = in.readString();
		money = in.readInt();
		game_money = in.readInt();
		token = in.readString();
		game_id = in.readString();
		zone_id = in.readString();
		timestemp = in.readLong();
		item_name = in.readString();
		item_desc = in.readString();
		extension_info = in.readString();
		sign = in.readString();
	}

	/**
	 * Returns zero because no field holds a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uid);
		dest.writeString(username);
		dest.writeString(role);
		dest.writeString(out_trade_no);
		dest.writeString(channel_id);
		dest.writeString(merchant_id);
		dest.writeString(version);
		dest.writeInt(money);
		dest.writeInt(game_money);
		dest.writeString(token);
		dest.writeString(game_id);
		dest.writeString(zone_id);
		dest.writeLong(timestemp);
		dest.writeString(item_name);
		dest.writeString(item_desc);
		dest.writeString(extension_info);
		dest.writeString(sign);
	}

	/**
	 * Android finds this static field by name when it unmarshals the class.
	 */
	public static final Parcelable.Creator<PayRequest> CREATOR = new PayRequestCreator();

}

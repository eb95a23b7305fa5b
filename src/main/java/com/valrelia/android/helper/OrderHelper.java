/*
 * Turns a game payment call into a PayRequest filled from the arguments and AppConfig, hands it to
 * ForeignPayActivity in the launch intent, and blocks the calling thread until an answer for this
 * process id appears in LoginHelper.resultMap. It reuses LoginHelper's lockMap and wake, so
 * whoever answers (the payment screen, or handleSubmitError when the order cannot be created) must
 * put the result before waking the lock.
 */
package com.valrelia.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrelia.android.activity.ForeignPayActivity;
import com.valrelia.android.api.TimeUtils;
import com.valrelia.android.model.AppConfig;
import com.valrelia.android.utils.LogUtils;
import com.valrelia.android.utils.ResourceIds;

/**
 * 付款請求：開啟付款畫面並等待它在 LoginHelper.resultMap 留下結果
 */
public class OrderHelper {
	private final Context context;

	public OrderHelper(Context context) {
		this.context = context;
	}

	/**
	 * 在背景執行緒呼叫；阻塞到付款畫面結束，回傳結果 JSON 文字（沒有結果時為 null）
	 */
	@SuppressWarnings("deprecation")
	public String createOrder(String uid, String username, String role, String serverId, int money,
			int gameMoney, String outTradeNo, String itemName, String itemDesc, String extensionInfo) {
		PayRequest request = new PayRequest();
		request.uid = uid;
		request.username = username;
		request.role = role;
		request.zone_id = serverId;
		request.money = money;
		request.game_money = gameMoney;
		request.out_trade_no = outTradeNo;
		request.item_name = itemName;
		request.item_desc = itemDesc;
		request.extension_info = extensionInfo;
		request.version = AppConfig.version;
		request.channel_id = AppConfig.channelId;
		request.merchant_id = AppConfig.merchantId;
		// AppConfig.payToken is set by ContextHelper.applySession and is null when no account is
		// logged in.
		request.token = AppConfig.payToken;
		request.game_id = AppConfig.gameId;
		request.timestemp = TimeUtils.now();

		int pid = android.os.Process.myPid();
		Intent intent = new Intent(context, ForeignPayActivity.class);
		intent.putExtra("CallingPid", pid);
		intent.putExtra("request", request);
		intent.putExtra("appId", AppConfig.appId);
		intent.putExtra("channel", AppConfig.channel);
		intent.putExtra("serverId", AppConfig.serverId);
		intent.putExtra("merchantId", AppConfig.merchantId);
		intent.putExtra("key", AppConfig.key);
		intent.putExtra("appKey", AppConfig.appKey);

		// 每次請求一個新的鎖物件；在 synchronized 內開啟畫面，畫面的 notifyAll 不會早於 wait
		Integer lock = new Integer(pid);
		LoginHelper.lockMap.put(pid, lock);
		LoginHelper.resultMap.remove(pid);
		synchronized (lock) {
			context.startActivity(intent);
			try {
				// A wake that left no result just leads to another wait, so only an actual answer
				// or an interrupt ends it.
				while (!LoginHelper.resultMap.containsKey(pid)) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				LogUtils.printExceptionStackTrace(e);
			}
		}
		return LoginHelper.resultMap.remove(pid);
	}

	/**
	 * 建立訂單回傳錯誤 -15 時：留下失敗結果並喚醒等待中的付款請求
	 */
	public static void handleSubmitError(Activity activity, Bundle extras) {
		// The pid comes from the CallingPid extra that createOrder put in the intent, which routes
		// the failure to the right waiter.
		int pid = extras.getInt("CallingPid");
		LoginHelper.resultMap.put(pid, "{result:-1,error_code:-15,error_msg:"
				+ activity.getString(ResourceIds.StringIds.order_failed) + "}");
		LoginHelper.wake(LoginHelper.lockMap, pid);
	}
}

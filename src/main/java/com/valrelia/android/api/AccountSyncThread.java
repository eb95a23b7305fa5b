/*
 * Base for a background thread that keeps calling sync until the server answers. On success it
 * calls onSynced; when the token is refused it calls onRejected and the account callback.
 * Subclasses supply the three steps. stopRunning clears the flag and interrupts the thread, which
 * ends a retry wait at once.
 */
package com.valrelia.android.api;

import android.content.Context;

import com.valrelia.android.ValreLia;
import com.valrelia.android.utils.LogUtils;

import org.apache.http.HttpException;

import java.io.IOException;

/**
 * 離線時先以本地資料登入，之後在背景向伺服器確認保存的令牌：連不上時每隔一段時間重試，直到確認或
 * stopRunning。伺服器拒絕令牌時清除它，並通知遊戲帳號失效
 */
public abstract class AccountSyncThread extends Thread {
	/** 連不上伺服器時的重試間隔（毫秒） */
	public static long retryMillis = 30000;

	protected final Context context;
	/**
	 * volatile because stopRunning is called from another thread while run polls the flag.
	 */
	private volatile boolean running = true;

	protected AccountSyncThread(Context context) {
		this.context = context;
	}

	public void stopRunning() {
		running = false;
		interrupt();
	}

	/** 以保存的令牌向伺服器登入 */
	protected abstract ValreLiaAuth sync() throws ValreLiaExceptionCode, HttpException, IOException;

	/** 伺服器確認後更新本地紀錄 */
	protected abstract void onSynced(ValreLiaAuth auth);

	/** 伺服器拒絕令牌：清除本地的令牌 */
	protected abstract void onRejected();

	@Override
	public void run() {
		while (running) {
			try {
				ValreLiaAuth auth = sync();
				// If stopRunning arrived while sync was in flight, the result is dropped instead
				// of being stored.
				if (running) {
					onSynced(auth);
				}
				return;
			} catch (ValreLiaExceptionCode e) {
				LogUtils.printExceptionStackTrace(e);
				// -101 令牌無效，900000 第三方令牌無效
				if (running && (e.mCode == -101 || e.mCode == 900000)) {
					onRejected();
					ValreLia sdk = ValreLia.getInstance();
					if (sdk != null && sdk.mAccountCallBack != null) {
						sdk.mAccountCallBack.onAccountInvalid();
					}
				}
				// Any server error ends the thread here; only the network and HTTP failures below
				// lead to another attempt.
				return;
			} catch (HttpException | IOException e) {
				try {
					// A full retryMillis passes before every new attempt. The static value is read
					// on each wait, so a change applies to the next sleep.
					Thread.sleep(retryMillis);
				} catch (InterruptedException stopped) {
					// An interrupt, which stopRunning sends, ends the thread instead of trying
					// again.
					return;
				}
			}
		}
	}
}

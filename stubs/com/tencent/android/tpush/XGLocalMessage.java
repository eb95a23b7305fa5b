/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush, not in any registry): a local
 * notification to show at a given date (yyyyMMdd), hour and minute.
 */
package com.tencent.android.tpush;

public class XGLocalMessage {
	private int type;
	private int actionType;
	private String title;
	private String content;
	private String date;
	private String hour;
	private String min;

	public void setType(int type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public void setMin(String min) {
		this.min = min;
	}

	public void setAction_type(int actionType) {
		this.actionType = actionType;
	}

	/** When it is due: yyyyMMddHHmm. */
	public String getTime() {
		return date + hour + min;
	}
}

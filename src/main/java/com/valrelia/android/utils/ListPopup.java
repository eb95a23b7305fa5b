/*
 * Shows an adapter's rows in a focusable popup under an anchor view. Tapping a row hands the item
 * and its position to the callback and then closes the popup. setAdapter must be called before
 * show, and the same instance can be shown again after it closes.
 */
package com.valrelia.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 輸入框下方的下拉清單，選取一列後收起
 */
public class ListPopup {

	public interface ItemCallback {
		void onCallBack(Object item, int position);
	}

	public interface DismissCallback {
		void onDismiss();
	}

	private final ListView listView;
	private final PopupWindow window;

	public ListPopup(Context context) {
		listView = new ListView(context);
		// Being focusable lets the list take touches and keys while it is open, and allowing
		// outside touches lets a tap elsewhere close it.
		window = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
	}

	public void setAdapter(final ListAdapter adapter, final ItemCallback callback) {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The callback runs before dismiss, so a listener set by showWithDismiss fires
				// only after the item has been handled.
				callback.onCallBack(adapter.getItem(position), position);
				dismiss();
			}
		});
	}

	/** 顯示在 anchor 下方，與 anchor 同寬；有 parent 時高度不超過它的一半 */
	public void show(View anchor, View parent) {
		// Before layout the anchor width is 0 and the previous width is kept, since the width and
		// height persist between calls. With a parent 1200 px tall, the height is set to 600.
		if (anchor.getWidth() > 0) {
			window.setWidth(anchor.getWidth());
		}
		if (parent != null && parent.getHeight() > 0) {
			window.setHeight(parent.getHeight() / 2);
		}
		window.showAsDropDown(anchor);
	}

	public void showWithDismiss(View anchor, View parent, final DismissCallback callback) {
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				callback.onDismiss();
			}
		});
		show(anchor, parent);
	}

	public void dismiss() {
		if (window.isShowing()) {
			window.dismiss();
		}
	}
}

/*
 * Holds SimpleAdapter, a BaseAdapter that shows a list of strings as TextViews and marks the one
 * equal to the selected value in bold blue.
 */
package com.valrelia.android.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 遊客登入的共用元件；登入畫面的選單使用其中的 SimpleAdapter
 */
public class TouristActivity {

	/** 文字清單，目前選取的一項以粗體藍字標出 */
	public static class SimpleAdapter extends BaseAdapter {
		private final List<String> items;
		private final Context context;
		private final String selected;

		public SimpleAdapter(List<String> items, Context context, String selected) {
			this.items = items;
			this.context = context;
			this.selected = selected;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only when it is a TextView; otherwise a new one is created
			// from the stored context.
			TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			String item = items.get(position);
			// Matching uses equals on the item, so a null selected highlights nothing, and every
			// item equal to selected is highlighted.
			boolean current = item.equals(selected);
			view.setText(item);
			view.setPadding(32, 16, 32, 16);
			// Both color and typeface are set on every call, because a recycled view may still
			// carry the highlight of the row it showed before.
			view.setTextColor(current ? Color.rgb(0x1e, 0x6f, 0xd9) : Color.BLACK);
			view.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
			return view;
		}
	}
}

/*
 * Adapter over the public mList of saved account names. Each row shows a name and a delete button
 * that reports its row position to the listener. Callers change mList directly and must then call
 * notifyDataSetChanged so the list redraws.
 */
package com.valrelia.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 記住的帳號清單：每列為帳號名稱與刪除鈕
 */
public class UserAutoViewAdapter extends BaseAdapter {

	public interface DelOnClickListener {
		void delOnClick(View v, int position);
	}

	public List<String> mList = new ArrayList<String>();
	private final Context context;
	private DelOnClickListener delOnClickListener;

	public UserAutoViewAdapter(Context context) {
		this.context = context;
	}

	public void setDelOnClickListener(DelOnClickListener listener) {
		delOnClickListener = listener;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when an earlier name is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Builds a new row on every call rather than reusing convertView.
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		TextView name = new TextView(context);
		name.setText(mList.get(position));
		name.setTextColor(Color.BLACK);
		name.setPadding(24, 16, 24, 16);
		row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		ImageButton delete = new ImageButton(context);
		delete.setImageResource(android.R.drawable.ic_delete);
		delete.setBackgroundColor(Color.TRANSPARENT);
		// A focusable child would stop the ListView from handling row clicks, so the button is
		// made non-focusable and tapping the name still selects the row.
		delete.setFocusable(false);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delOnClickListener != null) {
					// position is the value captured when this row was built.
					delOnClickListener.delOnClick(v, position);
				}
			}
		});
		row.addView(delete);
		return row;
	}
}

/*
 * Shows an array of strings as rows that set only a text label. Alongside the items it keeps a
 * boolean array of checked states, one per item. getView never reads this array, so callers keep
 * it through the getters and setters.
 */
package com.renbetia.cherripik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbetia.cherripik.R;

public class LoginSetupAdapter extends ArrayAdapter<String> {
	private int mLayoutId;
	private Context mContext;
	private String[] items;
	private boolean[] checkedStates;

	public LoginSetupAdapter(Context context, int layoutId, int textViewResourceId, String[] items) {
		super(context, textViewResourceId, items);
		mContext = context;
		mLayoutId = layoutId;
		this.items = items;
		// One flag per item, all false at first.
		checkedStates = new boolean[this.items.length];
	}

	@Override
	public int getCount() {
		return items.length;
	}

	public String[] getItems() {
		return items;
	}

	/**
	 * Replacing the items also replaces the checked states, so the two arrays stay the same length
	 * and earlier checks are dropped.
	 */
	public void setItems(String[] items) {
		this.items = items;
		checkedStates = new boolean[this.items.length];
	}

	@Override
	public String getItem(int position) {
		return items[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(mLayoutId, null);
		}

		View itemView = v;
		final String locationItem = getItem(position);
		// The null check allows layouts without an item_name view, which then show nothing.
		TextView title = (TextView) itemView.findViewById(R.id.item_name);

		if (title != null) {
			title.setText(locationItem);
		}
		return itemView;
	}

	public boolean[] getCheckedStates() {
		return checkedStates;
	}

	/**
	 * The array is stored as given, with no check that its length matches the items.
	 */
	public void setCheckedStates(boolean[] checkedStates) {
		this.checkedStates = checkedStates;
	}
}

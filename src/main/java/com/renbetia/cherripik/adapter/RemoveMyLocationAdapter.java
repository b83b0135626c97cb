/*
 * Lists saved locations by name with a checkbox per row and the icon hidden. The list is held both
 * by ArrayAdapter and in items, which getCount and getItem read. checkedStates is sized from it
 * once, so entry i describes the location at position i as long as the list keeps its length.
 */
package com.renbetia.cherripik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.wrapper.SearchLocation;

import java.util.ArrayList;

/**
 * Saved locations with a checkbox per row. The activity flips checkedStates, indexed by row
 * position, on row taps and deletes the checked ones; the checkbox only shows it.
 */
public class RemoveMyLocationAdapter extends ArrayAdapter<SearchLocation> {
	private int mLayoutId;
	private Context mContext;
	private ArrayList<SearchLocation> items;
	private boolean[] checkedStates;

	public RemoveMyLocationAdapter(Context context, int layoutId, int textViewResourceId, ArrayList<SearchLocation> items) {
		super(context, textViewResourceId, items);
		mContext = context;
		mLayoutId = layoutId;
		this.items = items;
		// One flag per location at construction, all unchecked.
		checkedStates = new boolean[this.items.size()];
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SearchLocation getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(mLayoutId, parent, false);
		}

		SearchLocation locationItem = getItem(position);

		ImageView pictureImage = (ImageView) v.findViewById(R.id.cat_icon);
		pictureImage.setVisibility(View.GONE);
		TextView title = (TextView) v.findViewById(R.id.cat_name);
		CheckBox rightImg = (CheckBox) v.findViewById(R.id.cb_new_brand);

		if (title != null) {
			title.setText(locationItem.getName());
		}

		rightImg.setVisibility(View.VISIBLE);
		rightImg.setButtonDrawable(R.drawable.change_home_checkbox_btn);
		// Set on every bind, since a recycled row still holds the previous row's tick.
		rightImg.setChecked(checkedStates[position]);
		// Display only; taps go to the row.
		rightImg.setClickable(false);
		rightImg.setFocusable(false);
		return v;
	}

	/**
	 * The live array: the activity's changes show on the next bind.
	 */
	public boolean[] getCheckedStates() {
		return checkedStates;
	}
}

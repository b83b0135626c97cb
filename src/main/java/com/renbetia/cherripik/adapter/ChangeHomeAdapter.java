/*
 * Lists saved locations by name, with a checkbox marking which one is the home location. The list
 * is sorted when the adapter is built. Rows hide the category icon from the shared layout and show
 * only a title and the home checkbox, which is for display only.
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
import java.util.Collections;

public class ChangeHomeAdapter extends ArrayAdapter<SearchLocation> {
	private int mLayoutId;
	private Context mContext;
	private ArrayList<SearchLocation> items;

	public ChangeHomeAdapter(Context context, int layoutId, int textViewResourceId, ArrayList<SearchLocation> items) {
		super(context, textViewResourceId, items);
		mContext = context;
		mLayoutId = layoutId;
		// Sorted in place by SearchLocation's natural ordering. setItems stores a new list without
		// sorting it.
		Collections.sort(items);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public ArrayList<SearchLocation> getItems() {
		return items;
	}

	public void setItems(ArrayList<SearchLocation> items) {
		this.items = items;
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
			v = vi.inflate(mLayoutId, null);
		}

		final SearchLocation locationItem = getItem(position);

		ImageView pictureImage = (ImageView) v.findViewById(R.id.cat_icon);
		pictureImage.setVisibility(View.GONE);
		TextView title = (TextView) v.findViewById(R.id.cat_name);
		final CheckBox rightImg = (CheckBox) v.findViewById(R.id.cb_new_brand);

		if (title != null) {
			title.setText(locationItem.getName());
		}

		rightImg.setButtonDrawable(R.drawable.change_home_checkbox_btn);
		
		// Sets both states because a recycled row may hold a previous location's check. Any
		// exception leaves the box as it was.
		try {
			if(locationItem.isHomeLocation()){
				rightImg.setChecked(true);
			}else{
				rightImg.setChecked(false);
			}
		} catch (Exception e) {
		}

		// Not clickable, so the box only mirrors the home flag and taps are left to the row
		// itself.
		rightImg.setClickable(false);
		return v;
	}
}

package com.renbetia.cherripik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.renbetia.cherripik.R;
import com.renbetia.cherripik.wrapper.SearchLocation;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Saved locations in their stored order for the drag-and-drop list. The list given here is the
 * one ArrayAdapter's remove and insert change, so getItems returns the new order.
 */
public class ArrangeMyLocationsAdapter extends ArrayAdapter<SearchLocation> {
	private int mLayoutId;
	private Context mContext;
	private ArrayList<SearchLocation> items;
	private boolean enableDragging = false;

	public ArrangeMyLocationsAdapter(Context context, int layoutId, int textViewResourceId, ArrayList<SearchLocation> items) {
		super(context, textViewResourceId, items);
		mContext = context;
		mLayoutId = layoutId;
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

	@Override
	public SearchLocation getItem(int position) {
		return items.get(position);
	}

	public void setEnableDragging(boolean enableDragging) {
		this.enableDragging = enableDragging;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(mLayoutId, parent, false);
		}

		// The list asks for its rows, so this is where it learns whether rows may be dragged.
		if (parent instanceof DragSortListView && ((DragSortListView) parent).isDragEnabled() != enableDragging) {
			((DragSortListView) parent).setDragEnabled(enableDragging);
		}

		SearchLocation locationItem = getItem(position);

		ImageView pictureImage = (ImageView) v.findViewById(R.id.cat_icon);
		pictureImage.setVisibility(View.GONE);
		CheckBox rightImg = (CheckBox) v.findViewById(R.id.cb_new_brand);
		rightImg.setVisibility(View.GONE);

		TextView title = (TextView) v.findViewById(R.id.cat_name);
		if (title != null) {
			title.setText(locationItem.getName());
		}
		return v;
	}
}

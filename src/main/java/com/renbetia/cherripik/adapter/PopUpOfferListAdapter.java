/*
 * Fills each popup row with the name of one offer from the list ArrayAdapter holds, reusing a
 * recycled row when the list supplies one.
 */
package com.renbetia.cherripik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.wrapper.BrandLocationOfferWrapper;

import java.util.ArrayList;

/**
 * The offers of one location in the business popup, by name.
 */
public class PopUpOfferListAdapter extends ArrayAdapter<BrandLocationOfferWrapper> {
	private int mLayoutId;
	private Context mContext;

	/**
	 * The list goes to ArrayAdapter, so getItem and the row count follow that list.
	 */
	public PopUpOfferListAdapter(Context context, int layoutId, int textViewResourceId, ArrayList<BrandLocationOfferWrapper> items) {
		super(context, textViewResourceId, items);
		mContext = context;
		mLayoutId = layoutId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(mLayoutId, parent, false);
		}

		BrandLocationOfferWrapper offerItem = getItem(position);

		TextView title = (TextView) v.findViewById(R.id.popup_offer_item_name);
		// If the layout has no name view, the row is returned without a name set.
		if (title != null) {
			title.setText(offerItem.getName());
		}
		return v;
	}
}

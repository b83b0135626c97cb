package com.renbetia.cherripik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.wrapper.BrandLocation;

import java.util.ArrayList;

/**
 * Locations of one brand: street, city and state, and the distance the activity already
 * converted to the chosen unit. The list given here backs ArrayAdapter, so its sort orders the
 * rows shown.
 */
public class PickALocationAdapter extends ArrayAdapter<BrandLocation> {
	private int mLayoutId;
	private Context mContext;

	public PickALocationAdapter(Context context, int layoutId, int textViewResourceId, ArrayList<BrandLocation> items) {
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

		BrandLocation locationItem = getItem(position);

		TextView title = (TextView) v.findViewById(R.id.brand_item_name);

		// One line each: street, "city, state", and the distance, which is only set while there is
		// a here-now location.
		String street = locationItem.getAddress1() != null ? locationItem.getAddress1().trim() : "";
		if (locationItem.getAddress2() != null && locationItem.getAddress2().trim().length() > 0) {
			street = street + (street.length() > 0 ? ", " : "") + locationItem.getAddress2().trim();
		}
		StringBuilder text = new StringBuilder(street);
		if (locationItem.getCity() != null && locationItem.getState() != null) {
			text.append(text.length() > 0 ? "\n" : "").append(locationItem.getCity()).append(", ").append(locationItem.getState());
		}
		if (locationItem.getDist() != null) {
			text.append(text.length() > 0 ? "\n" : "").append(locationItem.getDist()).append(" ")
					.append(DataUtils.getDistancePos() == 0 ? mContext.getString(R.string.miles_text)
							: mContext.getString(R.string.kilometers_text));
		}
		title.setText(text.toString());
		return v;
	}
}

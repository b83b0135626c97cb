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
		TextView address = (TextView) v.findViewById(R.id.biz_address2);
		TextView distance = (TextView) v.findViewById(R.id.biz_distance);

		String street = locationItem.getAddress1() != null ? locationItem.getAddress1().trim() : "";
		if (locationItem.getAddress2() != null && locationItem.getAddress2().trim().length() > 0) {
			street = street + (street.length() > 0 ? ", " : "") + locationItem.getAddress2().trim();
		}
		title.setText(street);

		if (locationItem.getCity() != null && locationItem.getState() != null) {
			address.setVisibility(View.VISIBLE);
			address.setText(locationItem.getCity() + ", " + locationItem.getState());
		} else {
			address.setVisibility(View.GONE);
		}

		// The distance is only set while there is a here-now location.
		if (locationItem.getDist() != null) {
			distance.setVisibility(View.VISIBLE);
			distance.setText(locationItem.getDist() + " " + (DataUtils.getDistancePos() == 0 ? mContext.getString(R.string.miles_text)
					: mContext.getString(R.string.kilometers_text)));
		} else {
			distance.setVisibility(View.GONE);
		}
		return v;
	}
}

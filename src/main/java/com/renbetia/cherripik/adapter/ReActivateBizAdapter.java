/*
 * Binds brand rows with an icon, a title and a checkbox whose tick comes from a boolean array
 * running parallel to the brand list. The array is created once from the list size and
 * getCheckedStates returns it without copying, so the activity changes its entries in place and
 * getView copies entry position into the box on each bind.
 */
package com.renbetia.cherripik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.BrandWrapper;

import java.util.LinkedList;

/**
 * Brands with a checkbox per row. The activity flips checkedStates, indexed by row position,
 * on row taps and reads it back; the checkbox only shows it. The list given here backs
 * ArrayAdapter, so its sort orders the rows shown.
 */
public class ReActivateBizAdapter extends ArrayAdapter<BrandWrapper> {
	private static String TAG = ReActivateBizAdapter.class.getSimpleName();
	private int mLayoutId;
	private Context mContext;
	private boolean[] checkedStates;

	public ReActivateBizAdapter(Context context, int layoutId, int textViewResourceId, LinkedList<BrandWrapper> items) {
		super(context, textViewResourceId, items);
		mContext = context;
		mLayoutId = layoutId;
		// One flag per brand at construction, all false. Sorting reorders the brands but not this
		// array, so each flag belongs to a position, not to a brand.
		checkedStates = new boolean[items.size()];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(mLayoutId, parent, false);
		}

		BrandWrapper brandWrapper = getItem(position);

		ImageView pictureImage = (ImageView) v.findViewById(R.id.brand_icon);
		TextView title = (TextView) v.findViewById(R.id.brand_item_name);
		((ImageView) v.findViewById(R.id.add_to_fav)).setVisibility(View.GONE);
		((LinearLayout) v.findViewById(R.id.right_arrow_parent)).setVisibility(View.GONE);
		CheckBox rightImg = (CheckBox) v.findViewById(R.id.cb_new_brand);

		if (title != null) {
			title.setText(brandWrapper.getTitle());
		}
		if (pictureImage != null) {
			try {
				// -1 means no drawable for this brand id; a transparent one clears the icon a
				// recycled row may still show.
				int resourceId = DataUtils.getBrandResourcePopupId(brandWrapper.getBrandId());
				if (resourceId != -1) {
					pictureImage.setImageDrawable(mContext.getResources().getDrawable(resourceId));
				} else {
					pictureImage.setImageDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
				}
			} catch (Exception e) {
				MyLog.e(TAG, e.getMessage(), e);
			}
		}

		rightImg.setVisibility(View.VISIBLE);
		rightImg.setButtonDrawable(R.drawable.change_home_checkbox_btn);
		// Set on every bind so a recycled row does not show the previous row's tick.
		rightImg.setChecked(checkedStates[position]);
		// Display only; taps go to the row.
		rightImg.setClickable(false);
		rightImg.setFocusable(false);
		return v;
	}

	/**
	 * The live array, not a copy: changes the caller writes show on the next bind.
	 */
	public boolean[] getCheckedStates() {
		return checkedStates;
	}
}

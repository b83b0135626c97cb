package com.renbetia.cherripik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.wrapper.SearchLocation;

import java.util.ArrayList;

/**
 * Saved locations, each name in its own edit field. Each position keeps its own row, so the
 * text typed into a row stays with that location; getTitles holds the fields by position (null
 * for rows not yet shown) for the activity to read the edited names back.
 */
public class RenameListAdapter extends ArrayAdapter<SearchLocation> {
	private int mLayoutId;
	private int mTextViewResourceId;
	private Context mContext;
	private ArrayList<SearchLocation> items;
	private EditText[] titles;
	private View[] rows;
	private int locationId;

	public RenameListAdapter(Context context, int layoutId, int textViewResourceId, ArrayList<SearchLocation> items, int locationId) {
		super(context, textViewResourceId, items);
		mContext = context;
		mLayoutId = layoutId;
		mTextViewResourceId = textViewResourceId;
		this.items = items;
		this.locationId = locationId;
		titles = new EditText[this.items.size()];
		rows = new View[this.items.size()];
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

	public EditText[] getTitles() {
		return titles;
	}

	/**
	 * Returns the position of the location with this id, or -1 when it is not in the list.
	 */
	public int getPositionByLocationId(int locationId) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getId() == locationId) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row would carry another location's typing, so convertView is not reused.
		if (rows[position] != null) {
			return rows[position];
		}
		LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(mLayoutId, parent, false);

		SearchLocation locationItem = getItem(position);
		final EditText title = (EditText) v.findViewById(mTextViewResourceId);
		title.setText(locationItem.getName());
		// The location the caller named gets the focus, ready for typing, once its row is shown.
		if (locationId != -1 && locationItem.getId() == locationId) {
			title.post(new Runnable() {
				@Override
				public void run() {
					title.requestFocus();
					title.setSelection(title.getText().length());
				}
			});
		}

		rows[position] = v;
		titles[position] = title;
		return v;
	}
}

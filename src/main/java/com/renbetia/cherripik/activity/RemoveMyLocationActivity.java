/*
 * Lists the user's stored locations with checkboxes and deletes the ticked ones through the user
 * manager and database helper. Row taps flip the adapter's per-position checked flags, and
 * saveSelections reads them and deletes each flagged location. The remove button saves and then
 * re-reads the locations into a fresh adapter. The title back button saves before finishing.
 */
package com.renbetia.cherripik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.RemoveMyLocationAdapter;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.SearchLocation;

import java.util.ArrayList;

public class RemoveMyLocationActivity extends BaseActivity {
	private static String TAG = RemoveMyLocationActivity.class.getSimpleName();

	private ListView myLocationsListView;
	private RemoveMyLocationAdapter myLocationsListViewAdapter;
	private ImageView removeBtn;
	/**
	 * Backing list for the adapter, replaced each time locations are re-read from the database.
	 */
	private ArrayList<SearchLocation> myLocationWrappers = new ArrayList<SearchLocation>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remove_my_location);
		initiliazeView();
		setScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume");
		updateItems();
	}

	private void initiliazeView() {
		TextView t = (TextView) this.findViewById(R.id.title);
		t.setText(this.getTitle().toString());
		myLocationsListView = (ListView) this.findViewById(R.id.list_view);
		myLocationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				MyLog.i(TAG, "OnItemClick");
				// Toggle the checked state of the tapped row
				CheckBox cb = (CheckBox) v.findViewById(R.id.cb_new_brand);
				// The adapter flag becomes the opposite of the checkbox's current state and is
				// then written back to the checkbox, keeping the view and the flag in step.
				if (cb.isChecked()) {
					myLocationsListViewAdapter.getCheckedStates()[index] = false;
				} else {
					myLocationsListViewAdapter.getCheckedStates()[index] = true;
				}
				cb = (CheckBox) v.findViewById(R.id.cb_new_brand);
				cb.setChecked(myLocationsListViewAdapter.getCheckedStates()[index]);
			}
		});
		removeBtn = (ImageView) findViewById(R.id.remove_btn);
		removeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				try {

					// Deletion has to happen before the adapter is rebuilt, because the flags are
					// held by the current adapter.
					saveSelections();
					myLocationWrappers = getUserManager().getMyLocations(getDatabaseHelper());

					myLocationsListViewAdapter = new RemoveMyLocationAdapter(RemoveMyLocationActivity.this, R.layout.cat_list_item, R.id.cat_name,
							myLocationWrappers);
					myLocationsListView.setAdapter(myLocationsListViewAdapter);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onTitleBackClick(View v) {
		MyLog.i(TAG, "onTitleBackClick");
		saveSelections();
		finish();
		this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}

	private void saveSelections() {
		try {
			// One shared try wraps the loop, so an exception on one location stops deletion of
			// every flagged location after it.
			for (int i = 0; i < myLocationsListViewAdapter.getCount(); i++) {
				if (myLocationsListViewAdapter.getCheckedStates()[i]) {
					// A flagged location that is the home location is also passed to
					// removeHomeLocation before removeMyLocation, so both records are cleared.
					if (myLocationsListViewAdapter.getItem(i).isHomeLocation()) {
						getUserManager().removeHomeLocation(getDatabaseHelper(), myLocationsListViewAdapter.getItem(i));
					}
					getUserManager().removeMyLocation(getDatabaseHelper(), myLocationsListViewAdapter.getItem(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setScreen() {
		try {
			// On failure the list stays empty, so an empty adapter is still attached.
			myLocationWrappers = getUserManager().getMyLocations(getDatabaseHelper());
		} catch (Exception e) {
			MyLog.e(this.getClass().getSimpleName(), e.getMessage(), e);

		}
		myLocationsListViewAdapter = new RemoveMyLocationAdapter(this, R.layout.cat_list_item, R.id.cat_name, myLocationWrappers);
		myLocationsListView.setAdapter(myLocationsListViewAdapter);
	}

	/**
	 * Has no body, so onResume only logs.
	 */
	private void updateItems() {
	}

}

/*
 * Lists the user's saved locations and lets a tap mark or unmark one as home. A tap on the current
 * home clears it through the user manager. A tap on any other item saves it as home by id and
 * clears the home flag on every other in-memory item, so at most one row shows as home. Changes
 * are written on each tap, so the save button only closes the screen with a slide-back animation.
 */
package com.renbetia.cherripik.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.ChangeHomeAdapter;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.SearchLocation;

import java.util.ArrayList;

public class ChangeHomeLocationActivity extends BaseActivity {

	private static String TAG = ChangeHomeLocationActivity.class.getSimpleName();
	private ListView myLocationsListView;
	/**
	 * Starts empty so the adapter still gets a list if loading the locations fails.
	 */
	private ArrayList<SearchLocation> myLocationWrappers = new ArrayList<SearchLocation>();
	private ChangeHomeAdapter myLocationsListViewAdapter;
	private ImageView saveBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_home);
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
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getTitle().toString());
		myLocationsListView = (ListView) findViewById(R.id.list_view);
		saveBtn = (ImageView) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The exit animation is set right after finish() so it applies to this
					// screen's closing transition.
					finish();
					overridePendingTransition(R.anim.slide_in_from_left,
							R.anim.slide_out_to_right);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setScreen() {
		myLocationsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						MyLog.i(getClass().getSimpleName(),
								"Listview selected Item=="
										+ myLocationsListViewAdapter.getItem(
												position).getName());
						try {
							// Tapping the row that is already home clears the home location, in
							// storage and in the list.
							if (myLocationsListViewAdapter.getItem(position)
									.isHomeLocation()) {
								getUserManager().removeHomeLocation(getDatabaseHelper(), myLocationsListViewAdapter.getItem(position));
								myLocationsListViewAdapter.getItem(position)
										.setHomeLocation(false);
							} else {
								getUserManager().saveHomeLocationById(getDatabaseHelper(), myLocationsListViewAdapter.getItem(position).getId());
								myLocationsListViewAdapter
								.getItem(position).setHomeLocation(
										true);
								// Clears the flag on every other row, e.g. tapping row 2 of 4
								// unflags rows 0, 1 and 3.
								for (int i = 0; i < myLocationsListViewAdapter
										.getItems().size(); i++) {
									if (position != i) {
										myLocationsListViewAdapter.getItems()
												.get(i)
												.setHomeLocation(false);
									}
								}
							}
							
							// Redraws the rows so the changed home flags show.
							myLocationsListViewAdapter
									.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		// If loading fails, the error is logged and the list stays empty.
		try {
			myLocationWrappers = getUserManager().getMyLocations(getDatabaseHelper());
		} catch (Exception e) {
			MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
		}
		myLocationsListViewAdapter = new ChangeHomeAdapter(this,
				R.layout.cat_list_item, R.id.cat_name, myLocationWrappers);
		myLocationsListView.setAdapter(myLocationsListViewAdapter);
	}

	private void updateItems() {

	}
}

/*
 * Lets the user rename saved locations in a list whose rows expose text fields through the
 * adapter's getTitles, and writes every non-blank name back when the screen is left. onCreate
 * reads fromScreen and, only when it names ChangeLocationActivity, a locationId. That id is passed
 * to the adapter and used to scroll to that location. Both the system back and title back paths go
 * through updateView, which saves the names, broadcasts RENAME_MY_LOC for ChangeLocationActivity,
 * hides the keyboard and finishes. The keyboard is also hidden when the list is touched and in
 * onDestroy.
 */
package com.renbetia.cherripik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.RenameListAdapter;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.SearchLocation;

import java.util.ArrayList;

public class RenameLocationActivity extends BaseActivity {
	private static String TAG = RenameLocationActivity.class.getSimpleName();

	private ListView myLocationsListView;
	private RenameListAdapter myLocationsListViewAdapter;
	

	private ArrayList<SearchLocation> myLocationWrappers = new ArrayList<SearchLocation>();
	/**
	 * Holds the simple class name of the calling screen, or "" when no extras were passed.
	 */
	private String fromChangeLocationActiviy = "";

	/**
	 * -1 means no target location. It stays -1 unless the caller is ChangeLocationActivity and
	 * supplies an id.
	 */
	private int locationId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rename_location);
		DataUtils.setParentToucable(this, findViewById(R.id.rename_location_root_layout));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			fromChangeLocationActiviy = extras.getString("fromScreen", "");
			if (fromChangeLocationActiviy.equalsIgnoreCase(ChangeLocationActivity.class.getSimpleName())) {
				locationId = extras.getInt("locationId", -1);
			}
		}
		 // Pan mode is set only when there is no target location. With a target, the window's
		 // existing soft input mode is kept.
		 if (locationId ==-1){
             this.getWindow().setSoftInputMode(
                 WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		 }
		initiliazeView();
		setScreen();
	}

	@Override
	public void onBackPressed() {
		updateView();
	}

	@Override
	public void onDestroy() {
		// The keyboard is hidden before the window goes away, using the token of whichever view
		// still holds focus.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		super.onDestroy();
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
		// Lets focusable children in the rows, such as the name fields, take focus instead of the
		// whole row.
		myLocationsListView.setItemsCanFocus(true);

	}

	@Override
	public void onTitleBackClick(View v) {
		updateView();
	}

	// Saves non-empty edited names, notifies the caller screen and closes
	private void updateView() {
		try {
			for (int i = 0; i < myLocationsListViewAdapter.getItems().size(); i++) {
				// Null slots and blank or whitespace-only text are skipped, so the old name is
				// kept. For example, "  " trims to "" and is ignored, while " Home " is stored
				// untrimmed.
				if (myLocationsListViewAdapter.getTitles()[i] != null && !myLocationsListViewAdapter.getTitles()[i].getText().toString().trim().equalsIgnoreCase("")) {
					myLocationsListViewAdapter.getItems().get(i).setName(myLocationsListViewAdapter.getTitles()[i].getText().toString());
					getUserManager().updateMyLocation(getDatabaseHelper(), myLocationsListViewAdapter.getItems().get(i));
				}
			}
			
		}catch(Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		// A separate try means the broadcast and finish still run if saving failed partway.
		try {

			if (fromChangeLocationActiviy.equalsIgnoreCase(ChangeLocationActivity.class.getSimpleName())) {
				Intent intent = new Intent("com.renbetia.cherripik.RENAME_MY_LOC");
				// The id is added only when one was supplied, so receivers may get the intent
				// without it.
				if (locationId != -1) {
					intent.putExtra("locationId", locationId);
				}
				sendBroadcast(intent);
			}
			try {
				View view = this.getCurrentFocus();
				if (view != null) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} catch (Exception e) {
				MyLog.e(TAG, e.getMessage(), e);
			}
			finish();
			this.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	private void setScreen() {
		myLocationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Only logs the tapped location's name. Editing happens in the row's own field.
				MyLog.i(this.getClass().getSimpleName(), "Listview selected Item==" + myLocationsListViewAdapter.getItem(index).getName());

			}
		});

		try {
			myLocationWrappers = getUserManager().getMyLocations(getDatabaseHelper());
			myLocationsListViewAdapter = new RenameListAdapter(this, R.layout.rename_list_item, R.id.rename_item_name, myLocationWrappers, locationId);
			myLocationsListView.setAdapter(myLocationsListViewAdapter);
			myLocationsListView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					View view = RenameLocationActivity.this.getCurrentFocus();
					if (view != null) {
						InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					// Returning false leaves the touch unconsumed, so the list still scrolls
					// normally.
					return false;
				}
			});

			if (locationId != -1) {
				// The list first jumps to the last row and then smooth-scrolls to the target. A
				// position of -1 means the id was not found, and then no scroll is made.
				myLocationsListView.setSelection(myLocationsListViewAdapter.getItems().size() - 1);
				int position = myLocationsListViewAdapter.getPositionByLocationId(locationId);
				if (position != -1) {
					myLocationsListView.smoothScrollToPosition(position);

				}

			}
		} catch (Exception e) {
			MyLog.e(this.getClass().getSimpleName(), e.getMessage(), e);
		}
	}

	/**
	 * Has no body, so onResume only logs.
	 */
	private void updateItems() {
	}

}

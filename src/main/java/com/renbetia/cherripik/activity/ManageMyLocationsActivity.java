/*
 * Lists location management options from a string array and opens one of four screens for the
 * tapped row: 0 arrange locations, 1 remove a location, 2 change the home location, 3 rename a
 * location. Each launch uses the same slide-in-from-right transition. Positions past 3 only log
 * the tapped item.
 */
package com.renbetia.cherripik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.StringListAdapter;
import com.renbetia.cherripik.common.util.MyLog;

public class ManageMyLocationsActivity extends BaseActivity {
	private static String TAG = ManageMyLocationsActivity.class.getSimpleName();
	private ListView myLocationsListView;
	private String[] items = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_my_locations);
		items = getResources().getStringArray(R.array.manage_my_location_items_array);
		initiliazeView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume");
	}

	private void initiliazeView() {
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());
		myLocationsListView = (ListView) findViewById(R.id.list_view);
		// The if-chain maps positions to screens by index only. Adding, removing or reordering
		// entries in manage_my_location_items_array shifts which screen each row opens.
		myLocationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The item is read back through the ListView's own adapter, since no adapter field
				// is kept.
				MyLog.i(getClass().getSimpleName(), "Listview selected Item==" + myLocationsListView.getAdapter().getItem(position));
				if(position==0){
					Intent intent = new Intent(v.getContext(), ArrangeMyLocationsActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}else if(position==1){
					Intent intent = new Intent(v.getContext(), RemoveMyLocationActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}else if(position==2){
					Intent intent = new Intent(v.getContext(), ChangeHomeLocationActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}else if(position==3){
					Intent intent = new Intent(v.getContext(), RenameLocationActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
			}
		});

		// The adapter is set after the listener. The rows use cat_list_item, with each string
		// placed in its cat_name view.
		myLocationsListView.setAdapter(new StringListAdapter(this, R.layout.cat_list_item, R.id.cat_name, items));

	}

}

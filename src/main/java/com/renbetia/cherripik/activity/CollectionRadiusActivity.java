/*
 * Shows the collection-radius options from a string array. Tapping a row stores its position
 * through DataUtils.preserveCollectionRadiusPos, then redraws the list so the adapter can show the
 * new choice.
 */
package com.renbetia.cherripik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.SetDistancesAdapter;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;

public class CollectionRadiusActivity extends BaseActivity {

	private static String TAG = CollectionRadiusActivity.class.getSimpleName();
	private ListView itemsListView;
	private SetDistancesAdapter itemsListViewAdapter;
	private String[] items = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_radius);
		// Loaded before setScreen, which builds the adapter from this array.
		items = getResources().getStringArray(
				R.array.collection_radius_items_array);
		initiliazeView();
		setScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume");
	}

	private void initiliazeView() {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getTitle().toString());
		itemsListView = (ListView) findViewById(R.id.list_view);
	}

	private void setScreen() {
		itemsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						MyLog.i(getClass().getSimpleName(),
								"Listview selected Item=="
										+ itemsListViewAdapter
												.getItem(position));
						// The stored value is the row index, e.g. tapping the third option stores
						// 2.
						DataUtils.preserveCollectionRadiusPos(position);
						// Redraws every row so the adapter can mark the newly stored position.
						itemsListViewAdapter.notifyDataSetChanged();
					}
				});
		itemsListViewAdapter = new SetDistancesAdapter(this,
				R.layout.cat_list_item, R.id.cat_name, items);
		itemsListView.setAdapter(itemsListViewAdapter);
	}
}

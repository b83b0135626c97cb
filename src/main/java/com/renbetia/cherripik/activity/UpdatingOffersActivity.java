/*
 * Lists the choices from a string array resource and stores the tapped position through DataUtils.
 * The list redraws after each tap so that SetDistancesAdapter can reflect the new choice.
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

public class UpdatingOffersActivity extends BaseActivity {
	private static String TAG = UpdatingOffersActivity.class.getSimpleName();
	private String[] items = null;
	private SetDistancesAdapter itemsListViewAdapter;
	private ListView itemsListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updating_offers);
		// Loaded before setScreen, because the adapter is built from this array.
		items = getResources().getStringArray(R.array.updatingoffers_items_array);
		initiliazeView();
		setScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume");
	}

	/**
	 * Used to initialize view attribute of activity
	 */
	private void initiliazeView() {
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());
		itemsListView = (ListView) findViewById(R.id.list_view);
	}

	private void setScreen() {
		// The listener reads itemsListViewAdapter, which is assigned just below. Clicks
		// cannot arrive before setAdapter runs.
		itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyLog.i(this.getClass().getSimpleName(),
						"Listview selected Item=="
								+ itemsListViewAdapter.getItem(position));
				// Only the position is stored, not the item text, so it depends on the array
				// keeping its order.
				DataUtils.preserveUpdatingOffersPos(position);
				// Redraws the rows after the stored position changes.
				itemsListViewAdapter.notifyDataSetChanged();
			}
		});
		itemsListViewAdapter = new SetDistancesAdapter(this,
				R.layout.cat_list_item, R.id.cat_name, items);
		itemsListView.setAdapter(itemsListViewAdapter);
	}
}

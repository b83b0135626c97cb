/*
 * Shows a fixed list of choices read from a string-array resource and stores the tapped row's
 * position through DataUtils. It then calls notifyDataSetChanged so the list redraws. onCreate
 * loads the items before initiliazeView and setScreen, because setScreen builds the adapter from
 * them.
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

public class EmptyTrashActivity extends BaseActivity {
	private static String TAG = EmptyTrashActivity.class.getSimpleName();
	private ListView itemsListView;
	private SetDistancesAdapter itemsListViewAdapter;
	private String[] items = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty_trash);
		items = getResources().getStringArray(R.array.empty_trash_items_array);
		initiliazeView();
		setScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume");
	}

	private void initiliazeView() {
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());
		itemsListView = (ListView) findViewById(R.id.list_view);
	}

	private void setScreen() {
		itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter field is assigned in setScreen before setAdapter, so it is already
				// set when any click arrives.
				MyLog.i(getClass().getSimpleName(), "Listview selected Item==" + itemsListViewAdapter.getItem(position));
				// The stored value is the zero-based row index. For example, tapping the third row
				// stores 2.
				DataUtils.preserveEmptyTrashPos(position);
				itemsListViewAdapter.notifyDataSetChanged();
			}
		});
		// The click listener is attached before the adapter exists. Clicks can only arrive after
		// setAdapter below.
		itemsListViewAdapter = new SetDistancesAdapter(this, R.layout.cat_list_item, R.id.cat_name, items);
		itemsListView.setAdapter(itemsListViewAdapter);
	}
	
	

}

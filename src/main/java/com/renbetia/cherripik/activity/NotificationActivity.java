/*
 * Shows a fixed list of notification display choices, loaded from a string array resource, and
 * records the tapped row's position through DataUtils. onCreate inflates the layout, loads the
 * array and then wires the list. The click listener reads the adapter field that setScreen assigns
 * afterwards. This works because no row can be tapped before setAdapter runs.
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

public class NotificationActivity extends BaseActivity {

	private static String TAG = NotificationActivity.class.getSimpleName();
	private ListView itemsListView;
	private SetDistancesAdapter itemsListViewAdapter;

	private String[] items = null;

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_manage_notification);
		items = getResources().getStringArray(R.array.displaynotification_items_array);
		initiliazeView();
		setScreen();
	}

	private void initiliazeView() {
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());
		itemsListView = (ListView) findViewById(R.id.list_view);
	}

	private void setScreen() {
		itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyLog.i(getClass().getSimpleName(), "Listview selected Item==" + itemsListViewAdapter.getItem(position));
				// The row index itself is stored, so its meaning depends on the order of the items
				// in the resource array.
				DataUtils.preserveNotificationDisplay(position);
				// Redraws the rows so the adapter can reflect the choice that was just stored.
				itemsListViewAdapter.notifyDataSetChanged();
			}

		});

		itemsListViewAdapter = new SetDistancesAdapter(this, R.layout.cat_list_item, R.id.cat_name, items);
		itemsListView.setAdapter(itemsListViewAdapter);
	}

}

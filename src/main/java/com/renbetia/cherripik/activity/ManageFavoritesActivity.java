/*
 * Lists favorite management options from a string array and opens a screen for the tapped row. Row
 * 0 opens BrandListActivity, passing this class's simple name under the fromScreen key. Row 1
 * opens RemoveBizFromFavActivity. Both use the same slide transition, and any further row only
 * logs its item.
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

public class ManageFavoritesActivity extends BaseActivity {
	private static String TAG = ManageFavoritesActivity.class.getSimpleName();
	private ListView itemsListView;
	private String[] items = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_favorites);
		items = getResources().getStringArray(R.array.manage_favorites_items_array);
		initiliazeView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume");
	}

	private void initiliazeView() {
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());
		itemsListView = (ListView) findViewById(R.id.list_view);
		// Positions follow the order of manage_favorites_items_array, so that order decides which
		// screen each row opens.
		itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				MyLog.i(getClass().getSimpleName(), "Listview selected Item==" + itemsListView.getAdapter().getItem(position));
				if(position==0){
					Intent intent = new Intent(v.getContext(), BrandListActivity.class);
					intent.putExtra("fromScreen", TAG);
					intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					// setFlags replaces the whole flag set, so this call leaves
					// FLAG_ACTIVITY_CLEAR_TOP as the only flag. If a BrandListActivity is already
					// in the task, the activities above it are cleared instead of stacking a new
					// copy on top.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}else if(position==1){
					Intent intent = new Intent(v.getContext(), RemoveBizFromFavActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
			}
		});

		// Unlike the other option lists, these rows use the manage_fav_item layout, with the text
		// in its cat_name view.
		itemsListView.setAdapter(new StringListAdapter(this, R.layout.manage_fav_item, R.id.cat_name, items));

	}

}

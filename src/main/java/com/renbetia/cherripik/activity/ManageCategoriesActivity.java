/*
 * Lists category management options from a string array and opens a screen for the tapped row. Row
 * 0 opens ArrangeCategoriesActivity and row 1 opens OnOffCategoryActivity, each with a slide
 * transition. Any further row only logs its item.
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

public class ManageCategoriesActivity extends BaseActivity {
	private static String TAG = ManageCategoriesActivity.class.getSimpleName();
	private ListView itemsListView;
	private String[] items = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_categories);
		items = getResources().getStringArray(R.array.manage_categories_items_array);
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
		// Row positions follow the order of manage_categories_items_array. Reordering that array
		// changes which screen each row opens.
		itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				MyLog.i(getClass().getSimpleName(), "Listview selected Item==" + itemsListView.getAdapter().getItem(position));
				if(position==0){
					Intent intent = new Intent(v.getContext(), ArrangeCategoriesActivity.class);
					startActivity(intent);
					// Called right after startActivity, so the new screen slides in from the right
					// while this one slides out to the left.
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}else if(position==1){
					Intent intent = new Intent(v.getContext(), OnOffCategoryActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				}
			}
		});

		// The rows use cat_list_item, with each string placed in its cat_name view.
		itemsListView.setAdapter(new StringListAdapter(this, R.layout.cat_list_item, R.id.cat_name, items));

	}

}

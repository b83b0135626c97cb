/*
 * Lets the user choose a distance unit from a string array. Tapping a row stores its position
 * through DataUtils and redraws the list so the adapter can show the new choice. SettingsActivity
 * reads the stored position back, treating 0 as miles and any other value as kilometers.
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

public class SetDistanceActivity extends BaseActivity {

    private static String TAG = SetDistanceActivity.class.getSimpleName();
    private ListView itemsListView;
    private SetDistancesAdapter itemsListViewAdapter;
    private String[] items = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_distance);
        items = getResources().getStringArray(R.array.set_distances_items_array);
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

                MyLog.i(getClass().getSimpleName(),
                        "Listview selected Item==" + itemsListViewAdapter.getItem(position));
                // The array index is stored, not the label, so reordering
                // set_distances_items_array changes what each saved value means.
                DataUtils.preserveDistancePos(position);
                // Redraws the rows so the adapter can mark the newly stored position.
                itemsListViewAdapter.notifyDataSetChanged();
            }
        });
        itemsListViewAdapter = new SetDistancesAdapter(this, R.layout.cat_list_item, R.id.cat_name, items);
        itemsListView.setAdapter(itemsListViewAdapter);
    }
}

/*
 * Lists the brands the user has hidden, each with a checkbox. A row tap toggles the adapter's
 * checked-state array. Done, the title back button and the back key all run saveSelections. It
 * removes each checked brand from the hidden-brand preference and broadcasts DATA_CHANGE_ACTION
 * with type HIDE_BIZ_ACTION. Done then reloads the hidden brands into a new adapter, while the
 * back paths finish the activity.
 */
package com.renbetia.cherripik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.ReActivateBizAdapter;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.BrandWrapper;

import java.util.LinkedList;

public class ReActivateBizActivity extends BaseActivity {

    private static String TAG = ReActivateBizActivity.class.getSimpleName();
    private ReActivateBizAdapter brandsListViewAdapter;
    private ListView brandsListView;
    /**
     * Starts empty, so if loading throws in setScreen, the adapter is built over an empty list,
     * not null.
     */
    private LinkedList<BrandWrapper> brandWrappers = new LinkedList<BrandWrapper>();
    private TextView reactivateBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reactivate_biz);
        initiliazeView();
        // Runs after initiliazeView because it sets the adapter on brandsListView, which
        // initiliazeView looks up.
        setScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.i(TAG, "onResume");
        updateItems();
    }

    private void initiliazeView() {
        ((TextView) findViewById(R.id.title)).setText(getTitle().toString());
        brandsListView = (ListView) findViewById(R.id.list_view);
        reactivateBtn = (TextView) findViewById(R.id.right_title);
        reactivateBtn.setText(getString(R.string.right_title_done_text));

        brandsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyLog.i(TAG, "OnItemClick");

                // Flips the adapter's array entry from the checkbox's current state, then mirrors
                // it onto the box. The array is what saveSelections reads, so the box alone would
                // not be saved.
                if (((CheckBox) (view.findViewById(R.id.cb_new_brand))).isChecked()) {
                    brandsListViewAdapter.getCheckedStates()[position] = false;
                } else {
                    brandsListViewAdapter.getCheckedStates()[position] = true;
                }
                ((CheckBox) (view.findViewById(R.id.cb_new_brand))).setChecked(brandsListViewAdapter.getCheckedStates()[position]);

            }
        });

        /***************
         * Button's click listenrs
         ***************/
        reactivateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                saveSelections();
                try {
                    brandWrappers = DataUtils.retrieveHideBizString();
                    // A new adapter is built over the reloaded list, so the rows shown match the
                    // stored hidden set after the removals.
                    brandsListViewAdapter = new ReActivateBizAdapter(ReActivateBizActivity.this, R.layout.brand_list_item,
                            R.id.brand_item_name, brandWrappers);
                    brandsListView.setAdapter(brandsListViewAdapter);

                    // This broadcast repeats the one saveSelections has already sent.
                    Intent intnet = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
                    intnet.putExtra("broadcastType", "HIDE_BIZ_ACTION");
                    sendBroadcast(intnet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onTitleBackClick(View v) {
        MyLog.i(TAG, "onTitleBackClick");

        saveSelections();
        finish();

        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key saves and finishes through onTitleBackClick, and the event is still
            // passed on to super.
            onTitleBackClick(null);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveSelections() {

        try {
            // Loops to the adapter's count and indexes the checked-state array by position, so the
            // array must be at least that long; any throw is caught and printed.
            for (int count = 0; count < brandsListViewAdapter.getCount(); count++) {
                if (brandsListViewAdapter.getCheckedStates()[count]) {
                    DataUtils.removeBrandToHidePrefernce(brandsListViewAdapter.getItem(count));
                }
            }

            Intent intnet = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
            intnet.putExtra("broadcastType", "HIDE_BIZ_ACTION");
            sendBroadcast(intnet);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setScreen() {
        try {
            brandWrappers = DataUtils.retrieveHideBizString();
        } catch (Exception e) {
            MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
        }
        brandsListViewAdapter = new ReActivateBizAdapter(ReActivateBizActivity.this, R.layout.brand_list_item, R.id.brand_item_name,
                brandWrappers);
        brandsListView.setAdapter(brandsListViewAdapter);
    }

    private void updateItems() {
    }

}

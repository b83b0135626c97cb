/*
 * Shows the offers held in a trash preference and lets the user tick the ones to restore. A row
 * tap flips the adapter's checked-state entry for that position and then sets the checkbox to
 * match, so the adapter array holds the selection. saveSelections removes each ticked offer from
 * the trash preference. It runs on the Done title button, which then reloads the list, and on the
 * back button just before the screen closes.
 */
package com.renbetia.cherripik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.RestoreOfferAdapter;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.OfferWrapper;

import java.util.LinkedList;

public class RestoreOfferActivity extends BaseActivity {

    private static String TAG = RestoreOfferActivity.class.getSimpleName();
    private ListView offersListView;
    private RestoreOfferAdapter offersListViewAdapter;
    private TextView restoreOfferBtn;
    /**
     * Starts as an empty list, so if the first load in setScreen throws, the adapter is built over
     * this empty list.
     */
    private LinkedList<OfferWrapper> offerWrappers = new LinkedList<OfferWrapper>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_offer);
        initiliazeView();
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
        offersListView = (ListView) findViewById(R.id.list_view);
        offersListView.setFastScrollEnabled(true);
        offersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MyLog.i(TAG, "OnItemClick");
                if (((CheckBox) view.findViewById(R.id.cb_new_brand)).isChecked()) {
                    // The row's current tick decides the new state: a ticked row becomes false and
                    // an unticked row becomes true.
                    offersListViewAdapter.getCheckedStates()[position] = false;
                } else {
                    offersListViewAdapter.getCheckedStates()[position] = true;
                }
                ((CheckBox) view.findViewById(R.id.cb_new_brand))
                        .setChecked(offersListViewAdapter.getCheckedStates()[position]);
            }
        });

        restoreOfferBtn = (TextView) findViewById(R.id.right_title);

        restoreOfferBtn.setText(getString(R.string.right_title_done_text));
        restoreOfferBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                 // Saves first so that the list reloaded below is read after the removals.
                 saveSelections();
                
                try {
                    // If this throws, the old adapter and its ticks stay on screen and the error
                    // is only printed.
                    offerWrappers = DataUtils.retrieveTrashOfferForRestoreOfferString();
                    offersListViewAdapter = new RestoreOfferAdapter(RestoreOfferActivity.this,
                            R.layout.restore_offer_list_item, R.id.offer_item_name, offerWrappers);
                    offersListView.setAdapter(offersListViewAdapter);
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onTitleBackClick(View v) {
        MyLog.i(TAG, "onTitleBackClick");
        // Selections are saved on the way out as well, so ticking rows and pressing back also
        // restores them.
        saveSelections();
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);

    }

    /**
     * Walks the adapter by index and removes each checked offer from the trash preference. An
     * exception stops the walk, and removals already made stay in effect.
     */
    private void saveSelections() {
        try {
            for (int i = 0; i < offersListViewAdapter.getCount(); i++) {
                if (offersListViewAdapter.getCheckedStates()[i]) {
                    DataUtils.removeOfferToTrashPrefernce(offersListViewAdapter.getItem(i));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setScreen() {
        try {
            // Loads the trashed offers. On failure the previous contents of offerWrappers are
            // used.
            offerWrappers = DataUtils.retrieveTrashOfferForRestoreOfferString();
        } catch (Exception e) {
            MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
        }

        offersListViewAdapter = new RestoreOfferAdapter(this, R.layout.restore_offer_list_item,
                R.id.offer_item_name, offerWrappers);
        offersListView.setAdapter(offersListViewAdapter);
    }

    private void updateItems() {
    }
}

/*
 * Lets the user reorder and delete saved locations in a drag-sort list. onCreate runs
 * initiliazeView and then setScreen, which needs the list view found by the first. setScreen loads
 * the locations through the user manager and database helper and wraps them in an adapter. That
 * adapter is the working copy: drops move items inside it and removals take them out. On leaving,
 * its items are handed back to the user manager as the new order.
 */
package com.renbetia.cherripik.activity;

import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.ArrangeMyLocationsAdapter;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.SearchLocation;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * Screen for reordering and removing the user's saved locations. A row flung away is deleted at
 * once; the order is written through updateMyLocationOrder when the user leaves by back or the
 * title back button.
 */
public class ArrangeMyLocationsActivity extends BaseActivity {

    private static String TAG = ArrangeMyLocationsActivity.class.getSimpleName();
    private DragSortListView myLocationsListView;
    private TextView rightTitleTv;
    /**
     * Starts empty, so if getMyLocations throws in setScreen the adapter is still built over a
     * list and the screen shows no rows. It is replaced by the result of updateMyLocationOrder on
     * leaving.
     */
    private ArrayList<SearchLocation> myLocationWrappers = new ArrayList<SearchLocation>();
    /**
     * Holds the order the user sees; its items, not myLocationWrappers, are what get saved on
     * leaving.
     */
    private ArrangeMyLocationsAdapter myLocationsListViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange_my_locations);
        // Must come before setScreen, which sets the adapter and listeners on myLocationsListView.
        initiliazeView();
        setScreen();
    }

    @Override
    public void onBackPressed() {
        finish();
        try {
            // Persist the new order before leaving; a failure here is only logged
            try {
                // The adapter's items already reflect every drop and fling made on this screen.
                myLocationWrappers = getUserManager().updateMyLocationOrder(getDatabaseHelper(), myLocationsListViewAdapter.getItems());
            } catch (Exception e) {
                MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
            }
            finish();
            // Called after finish so the closing uses these slide animations instead of the
            // default.
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onTitleBackClick(View v) {
        try {
            // Persist the new order before leaving; a failure here is only logged
            try {
                myLocationWrappers = getUserManager().updateMyLocationOrder(getDatabaseHelper(), myLocationsListViewAdapter.getItems());
            } catch (Exception e) {
                MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
            }
            finish();
            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
        }

    }

    private void initiliazeView() {
        ((TextView) findViewById(R.id.title)).setText(getTitle().toString());
        myLocationsListView = (DragSortListView) findViewById(R.id.cat_list);
        NinePatchDrawable d = (NinePatchDrawable) getResources().getDrawable(R.drawable.item_bg_full);

        RelativeLayout.LayoutParams myParams = (RelativeLayout.LayoutParams) myLocationsListView.getLayoutParams();

        rightTitleTv = (TextView) findViewById(R.id.right_title);
        rightTitleTv.setVisibility(View.GONE);

    }

    private void setScreen() {
        myLocationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only logs the row's name; it does not open or change anything.
                MyLog.i(getClass().getSimpleName(), "Listview selected Item==" + myLocationsListViewAdapter.getItem
                        (position).getName());
            }
        });
        try {
            myLocationWrappers = getUserManager().getMyLocations(getDatabaseHelper());
        } catch (Exception e) {
            MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
        }

        // The adapter is created here, before the drop and remove listeners are attached, because
        // both listeners read from myLocationsListViewAdapter.
        myLocationsListViewAdapter = new ArrangeMyLocationsAdapter(this, R.layout.cat_list_item, R.id.cat_name, myLocationWrappers);
        myLocationsListViewAdapter.setEnableDragging(true);
        myLocationsListView.setAdapter(myLocationsListViewAdapter);
        myLocationsListView.setDropListener(onDrop);
        myLocationsListView.setRemoveListener(onRemove);

    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Dropping a row where it started changes nothing, so it is skipped. For [A,B,C],
            // drop(2,0) removes C and inserts it at 0, giving [C,A,B]. drop(0,2) removes A,
            // leaving [B,C], then inserts it at 2, giving [B,C,A]. So 'to' is an index in the list
            // after the removal.
            if (from != to) {
                SearchLocation item = myLocationsListViewAdapter.getItem(from);
                myLocationsListViewAdapter.remove(item);
                myLocationsListViewAdapter.insert(item, to);
            }
        }
    };

    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // The row leaves the adapter and the stored locations at once; a home location stops
            // being home first, as on the remove screen.
            SearchLocation removed = myLocationsListViewAdapter.getItem(which);
            // The row leaves the adapter before storage is touched. If a storage call throws, the
            // error is only logged and the row stays off the screen.
            myLocationsListViewAdapter.remove(removed);
            try {
                if (removed.isHomeLocation()) {
                    getUserManager().removeHomeLocation(getDatabaseHelper(), removed);
                }
                getUserManager().removeMyLocation(getDatabaseHelper(), removed);
            } catch (Exception e) {
                MyLog.e(TAG, e.getMessage(), e);
            }
        }
    };
}

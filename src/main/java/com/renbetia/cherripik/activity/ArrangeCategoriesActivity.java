/*
 * Loads the categories into a drag-sort list, moves one category to its new index in the adapter's
 * list on each drop, and on leaving hands that same list to updateCategoriesOrder before finishing
 * with a slide-out animation. The adapter's list is the shared state: drops change it in place and
 * the save reads it, so whatever order it holds when the user leaves is the order that gets
 * written.
 */
package com.renbetia.cherripik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.CategoriesListItemAdapter;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.CategoryWrapper;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

/**
 * Screen for reordering the categories by dragging. The new order is written through
 * updateCategoriesOrder when the user leaves by back or the title back button.
 */
public class ArrangeCategoriesActivity extends BaseActivity {

    private static String TAG = ArrangeCategoriesActivity.class.getSimpleName();
    private DragSortListView categoriesListView;
    private CategoriesListItemAdapter categoriesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrange_my_locations);
        ((TextView) findViewById(R.id.title)).setText(getTitle().toString());
        findViewById(R.id.right_title).setVisibility(View.GONE);
        categoriesListView = (DragSortListView) findViewById(R.id.cat_list);

        // If loading throws, categories stays this empty list and the screen builds with no rows.
        ArrayList<CategoryWrapper> categories = new ArrayList<CategoryWrapper>();
        try {
            categories = getUserManager().getCategories(getDatabaseHelper());
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
        categoriesAdapter = new CategoriesListItemAdapter(this, R.layout.cat_list_item, R.id.cat_name, categories, false);
        categoriesListView.setAdapter(categoriesAdapter);
        categoriesListView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // A drop on its own index changes nothing. Otherwise remove then insert shifts the
                // items between: for [a, b, c, d, e], from 1 to 3 takes b out, leaving [a, c, d,
                // e], and puts it back at index 3, giving [a, c, d, b, e].
                if (from != to) {
                    CategoryWrapper item = categoriesAdapter.getItems().remove(from);
                    categoriesAdapter.getItems().add(to, item);
                    categoriesAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the title button, so the order is saved either way.
        onTitleBackClick(null);
    }

    @Override
    public void onTitleBackClick(View v) {
        try {
            // A failed save is only logged; the screen closes anyway.
            getUserManager().updateCategoriesOrder(getDatabaseHelper(), categoriesAdapter.getItems());
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}

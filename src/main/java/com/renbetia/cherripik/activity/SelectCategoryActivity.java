/*
 * Lets the user pick one category from the database and hands the choice back by broadcast. The
 * current id comes from the "catId" extra, or 101 when none is given, and is passed to the
 * adapter. The list drops the first category returned and is sorted by title. A tap records the
 * new id, broadcasts the chosen CategoryWrapper and closes the screen.
 */
package com.renbetia.cherripik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.SelectCategoryListItemAdapter;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.CategoryWrapper;

import java.util.ArrayList;
import java.util.Comparator;

public class SelectCategoryActivity extends BaseActivity {

    private static String TAG = SelectCategoryActivity.class.getSimpleName();
    private ListView categoriesListView;
    private SelectCategoryListItemAdapter categoriesListViewAdapter;
    private ArrayList<CategoryWrapper> categoryWrappers = new ArrayList<CategoryWrapper>();
    /**
     * Used as is when the intent has no extras, and also as the fallback when the extras lack
     * "catId".
     */
    private int selectedCatId = 101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);
        initiliazeView();
        setScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.i(TAG, "onResume");
    }

    /**
     * Initializes views
     */
    private void initiliazeView() {
        ((TextView) findViewById(R.id.title)).setText(getTitle().toString());

        categoriesListView = (ListView) findViewById(R.id.list_view);

        if (getIntent().getExtras() != null) {
            selectedCatId = getIntent().getIntExtra("catId", 101);
        }

    }

    /**
     * Sets the values to the screen views
     */
    private void setScreen() {
        try {
            categoryWrappers = getUserManager().getCategories(getDatabaseHelper());
            // The first category returned is not offered. On an empty list, remove(0) throws, and
            // the catch below leaves the list with no adapter and no click listener.
            categoryWrappers.remove(0);
            categoriesListViewAdapter = new SelectCategoryListItemAdapter(this, R.layout.select_cat_list_item,
                    R.id.cat_name, categoryWrappers, selectedCatId);
            categoriesListView.setAdapter(categoriesListViewAdapter);
            // String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
            categoriesListViewAdapter.sort(new Comparator<CategoryWrapper>() {

                @Override
                public int compare(CategoryWrapper lhs, CategoryWrapper rhs) {
                    return lhs.getTitle().compareTo(rhs.getTitle());
                }
            });

            categoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The position refers to the sorted adapter order, so the item is read from
                    // the adapter and not from categoryWrappers.
                    MyLog.i(getClass().getSimpleName(),
                            "Listview selected Item==" + categoriesListViewAdapter.getItem(position).getTitle());
                    try {
                        selectedCatId = categoriesListViewAdapter.getItem(position).getCatId();
                        categoriesListViewAdapter.setSelectedCatId(selectedCatId);
                        Intent intnet = new Intent("com.renbetia.cherripik.SELECT_CAT_ACTION");
                        // The CategoryWrapper is sent as an extra, so it must be Parcelable or
                        // Serializable.
                        intnet.putExtra("selectedCategory", categoriesListViewAdapter.getItem(position));
                        sendBroadcast(intnet);
                        categoriesListViewAdapter.notifyDataSetChanged();
                        // The screen closes without setResult, so the broadcast is the only way
                        // the choice leaves it.
                        finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

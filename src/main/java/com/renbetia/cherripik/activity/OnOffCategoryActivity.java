/*
 * Lists the categories returned by the user manager, minus the first one, in a list adapter sorted
 * by title. All loading happens once in setScreen. Any exception there is printed and leaves the
 * list without an adapter.
 */
package com.renbetia.cherripik.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.CategoriesListItemAdapter;
import com.renbetia.cherripik.wrapper.CategoryWrapper;

import java.util.ArrayList;
import java.util.Comparator;

public class OnOffCategoryActivity extends BaseActivity {

	private ListView categoriesListView;
	private CategoriesListItemAdapter categoriesListViewAdapter;
	private ArrayList<CategoryWrapper> categoryWrappers = new ArrayList<CategoryWrapper>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_on_off_category);

		initiliazeView();
		setScreen();
	}

	private void initiliazeView() {
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());
		categoriesListView = (ListView) findViewById(R.id.cat_list);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.title_on_off_category));
	}

	private void setScreen() {
		try {
			categoryWrappers = getUserManager().getCategories(getDatabaseHelper());
			// Drops the entry at index 0 before display. An empty result makes remove throw, and
			// the catch below absorbs it.
			categoryWrappers.remove(0);
			categoriesListViewAdapter = new CategoriesListItemAdapter(this, R.layout.cat_list_item, R.id.cat_name, categoryWrappers, true);
			categoriesListView.setAdapter(categoriesListViewAdapter);
			categoriesListViewAdapter.sort(new Comparator<CategoryWrapper>() {

				@Override
				public int compare(CategoryWrapper lhs, CategoryWrapper rhs) {
					// String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
					return lhs.getTitle().compareTo(rhs.getTitle());

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

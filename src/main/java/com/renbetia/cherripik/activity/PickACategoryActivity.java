/*
 * Lets the user pick a category from an expandable list of groups and their children, then
 * announces the pick by broadcast and closes. Group and child clicks compare the tapped category's
 * id with the current one. A new id is stored through DataUtils, and onItemClick caches the
 * category in the shared data container and posts a message. myHandler then sends the broadcast,
 * sets the container's data-updated flag and finishes. onResume reloads the list from the
 * database, or closes at once when that flag is already set.
 */
package com.renbetia.cherripik.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.CategoriesExpandableAdapter;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.CategoryWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PickACategoryActivity extends BaseActivity {

	private ExpandableListView categoriesListView;
	private CategoriesExpandableAdapter categoriesListViewAdapter;
	private static String TAG = PickACategoryActivity.class.getSimpleName();
	private ArrayList<CategoryWrapper> categoryWrappers = new ArrayList<CategoryWrapper>();

	/**
	 * Message what 0 carries the tapped position in obj and the parent group in arg1. An arg1 of
	 * -1 means the tap was on a group itself, so the title is read from getGroup instead of
	 * getChild.
	 */
	final Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intnet = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
				intnet.putExtra("broadcastType", "PICK_A_CATEGORY_ACTION");
				int clickPosition = (Integer) msg.obj;
				int parentPosition = msg.arg1;
				if (parentPosition != -1)
					intnet.putExtra("catTitle", "" + categoriesListViewAdapter.getChild(parentPosition, clickPosition).getTitle());
				else
					intnet.putExtra("catTitle", "" + categoriesListViewAdapter.getGroup(clickPosition).getTitle());
				sendBroadcast(intnet);
				// Setting this shared flag makes screens that check it in onResume close when they
				// return to the front. This includes this screen and the location list.
				getDataContainer().setDataUpdatedOnMap(true);
				finish();
				break;
			default:
				break;
			}
		}

	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DataUtils.setContentView(this, R.layout.activity_pick_a_category);

		initializeView();
		setScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (getDataContainer().isDataUpdatedOnMap()) {
			finish();
		} else {
			MyLog.i(TAG, "onResume");
			updateItems();
		}

	}

	private void initializeView() {
		findViewById(R.id.footer_nav_category_btn).setSelected(true);
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());
		findViewById(R.id.back_img).setVisibility(View.GONE);
		categoriesListView = (ExpandableListView) findViewById(R.id.cat_list);
		categoriesListView.setFooterDividersEnabled(false);

	}

	private void onItemClick(int clickedPosition, int parentPosition) {
		try {
			// Reads the category by the id the click listener stored just before calling here, so
			// the preserve call must come first.
			getDataContainer().setCurreCategoryWrapper(getUserManager().getCategoryById(getDatabaseHelper(), DataUtils.getSelecetedCatId()));
			final Message message = new Message();
			message.what = 0;
			message.obj = clickedPosition;
			message.arg1 = parentPosition;
			myHandler.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setScreen() {

		categoriesListViewAdapter = new CategoriesExpandableAdapter(this, categoryWrappers);

		categoriesListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
				try {

					// Group 1 is treated as the favorites group. When the favorites list is null
					// or empty, it opens a dialog instead of selecting.
					if (groupPosition == 1 && (DataUtils.retrieveFavBizString() == null || DataUtils.retrieveFavBizString().size() <= 0)) {
						showNoFavoritesDialog();
					} else if (getCurreCategoryWrapper().getCatId() != categoriesListViewAdapter.getGroup(groupPosition).getCatId()) {
						DataUtils.preserveSelecetedCatId(categoriesListViewAdapter.getGroup(groupPosition).getCatId());
						onItemClick(groupPosition, -1);
					} else {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning true marks the group click as handled, so the list does not expand or
				// collapse the group on its own.
				return true;
			}
		});
		categoriesListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
				try {

					// Tapping the category that is already current just closes the screen without
					// broadcasting.
					if (getCurreCategoryWrapper().getCatId() != categoriesListViewAdapter.getChild(groupPosition, childPosition).getCatId()) {
						DataUtils.preserveSelecetedCatId(categoriesListViewAdapter.getChild(groupPosition, childPosition).getCatId());
						onItemClick(childPosition, groupPosition);
					} else {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return false;
			}
		});

		categoriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}

		});

		categoriesListView.setAdapter(categoriesListViewAdapter);
		Collections.sort(categoryWrappers, new Comparator<CategoryWrapper>() {

			@Override
			public int compare(CategoryWrapper lhs, CategoryWrapper rhs) {
				return lhs.getTitle().compareTo(rhs.getTitle());
			}
		});
		updateItems();

	}

	private void updateItems() {
		// Starts from an empty list so that, if the database read throws, the adapter is given an
		// empty list rather than keeping the old one.
		categoryWrappers = new ArrayList<CategoryWrapper>();
		try {
			categoryWrappers = getUserManager().getCategoriesExpandable(getDatabaseHelper());
		} catch (Exception e) {
			e.printStackTrace();
		}
		categoriesListViewAdapter.setGroups(categoryWrappers);
		categoriesListViewAdapter.notifyDataSetChanged();

		if (DataUtils.retrieveFavBizString() != null && DataUtils.retrieveFavBizString().size() <= 0) {
		}

		// A selected child index other than -1 means the current category sits under a group. In
		// that case the group is expanded before the child is selected; otherwise the group itself
		// is selected.
		if (categoriesListViewAdapter.getSelectedChild() != -1) {
			categoriesListView.expandGroup(categoriesListViewAdapter.getSelectedGroup());
			categoriesListView.setSelectedChild(categoriesListViewAdapter.getSelectedGroup(), categoriesListViewAdapter.getSelectedChild(), true);
		} else {
			categoriesListView.setSelectedGroup(categoriesListViewAdapter.getSelectedGroup());
		}

	}

	private void showNoFavoritesDialog() {

		final Dialog pDialog = new Dialog(PickACategoryActivity.this, R.style.Dialog);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_favorites, null);

		((Button) layout.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), BrandListActivity.class);
				startActivity(intent);
				pDialog.dismiss();
			}
		});

		((Button) layout.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pDialog.dismiss();
			}
		});
		// Width is 300 density-independent pixels converted to pixels, for example 600 on a screen
		// with density 2.0. Height wraps the content.
		pDialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT));
		pDialog.getWindow().setGravity(Gravity.CENTER);

		// Not cancelable, so the back key does not dismiss it and only the two buttons close it.
		pDialog.setCancelable(false);
		pDialog.show();
	}
}

/*
 * Shows the stored favourite brands as a checkable list sorted by title and removes the ticked
 * ones from the favourites preference. Row taps flip the adapter's per-position checked flags, and
 * saveSelections walks those flags and removes each flagged brand through DataUtils. The remove
 * button saves and then reloads the stored list into a fresh adapter. The title back button and
 * the system back button also save before finishing. On each of these three paths, when the
 * current category id equals FAVORITE_CAT_ID, a DATA_CHANGE_ACTION broadcast tagged
 * FAV_CHANGE_ACTION is sent.
 */
package com.renbetia.cherripik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.ReActivateBizAdapter;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.BrandWrapper;

import java.util.Comparator;
import java.util.LinkedList;

public class RemoveBizFromFavActivity extends BaseActivity {
	private static String TAG = RemoveBizFromFavActivity.class.getSimpleName();
	private ListView brandsListView;
	private ReActivateBizAdapter brandsListViewAdapter;
	private ImageView removeBtn;
	/**
	 * List handed to the adapter; it is replaced by each load from DataUtils.
	 */
	private LinkedList<BrandWrapper> brandWrappers = new LinkedList<BrandWrapper>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remove_from_fav);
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
		TextView titleView = (TextView) this.findViewById(R.id.title);
		titleView.setText(this.getTitle().toString());
		brandsListView = (ListView) this.findViewById(R.id.list_view);
		brandsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
				MyLog.i(TAG, "OnItemClick");
				// Toggle the checked state of the tapped row
				CheckBox cb = (CheckBox) v.findViewById(R.id.cb_new_brand);
				// The flag is set to the opposite of what the row's checkbox shows and then pushed
				// back to the checkbox, so the view and the adapter flag end up equal.
				if (cb.isChecked()) {
					brandsListViewAdapter.getCheckedStates()[index] = false;
				} else {
					brandsListViewAdapter.getCheckedStates()[index] = true;
				}
				cb.setChecked(brandsListViewAdapter.getCheckedStates()[index]);
			}
		});
		removeBtn = (ImageView) findViewById(R.id.remove_btn);
		removeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Selections must be saved before the adapter is replaced, because the checked
				// flags live in the old adapter.
				saveSelections();
				try {
					
					brandWrappers = DataUtils.retrieveFavBizString();

					// Unlike setScreen, this reload does not sort, so rows appear in the stored
					// order.
					brandsListViewAdapter = new ReActivateBizAdapter(
							RemoveBizFromFavActivity.this,
							R.layout.brand_list_item, R.id.brand_item_name,
							brandWrappers);
					brandsListView.setAdapter(brandsListViewAdapter);
					// Listeners are told only while the favourites category is current. Despite
					// its key, the catTitle extra carries the category id.
					if (getDataContainer().getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID) {
						Intent intnet = new Intent(
								"com.renbetia.cherripik.DATA_CHANGE_ACTION");
						intnet.putExtra(
								"broadcastType",
								"FAV_CHANGE_ACTION");
						intnet.putExtra(
								"catTitle",
								getCurreCategoryWrapper().getCatId());
						sendBroadcast(intnet);
					}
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
		if (getDataContainer().getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID) {
			Intent intnet = new Intent(
					"com.renbetia.cherripik.DATA_CHANGE_ACTION");
			intnet.putExtra("broadcastType",
					"FAV_CHANGE_ACTION");
			intnet.putExtra("catTitle",
					getCurreCategoryWrapper().getCatId());
			sendBroadcast(intnet);
		}
		// The slide animations are applied right after finish so the exit uses them.
		finish();
		this.overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slide_out_to_right);
	}

	@Override
	public void onBackPressed() {
		try {
			saveSelections();
			if (getDataContainer().getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID) {
				Intent intnet = new Intent(
						"com.renbetia.cherripik.DATA_CHANGE_ACTION");
				intnet.putExtra(
						"broadcastType",
						"FAV_CHANGE_ACTION");
				intnet.putExtra("catTitle",
						getCurreCategoryWrapper().getCatId());
				sendBroadcast(intnet);
			}
			finish();
			this.overridePendingTransition(R.anim.slide_in_from_left,
					R.anim.slide_out_to_right);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	private void saveSelections() {
		try {
			// Each position whose flag is true is removed. For example, with flags [true, false,
			// true], items 0 and 2 are removed. Any exception ends the loop, leaving later flagged
			// items in place.
			for (int i = 0; i < brandsListViewAdapter.getCount(); i++) {
				if (brandsListViewAdapter.getCheckedStates()[i]) {
					DataUtils.removeBrandToFavPrefernce(brandsListViewAdapter.getItem(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setScreen() {
		try {
			// If loading throws, brandWrappers keeps its empty initial list, so the screen shows
			// an empty list.
			brandWrappers = DataUtils.retrieveFavBizString();
		}catch(Exception e){
			MyLog.e(this.getClass().getSimpleName(), e.getMessage(),e );
		
		}
		brandsListViewAdapter = new ReActivateBizAdapter(this,
				R.layout.brand_list_item, R.id.brand_item_name, brandWrappers);
		brandsListView.setAdapter(brandsListViewAdapter);
		brandsListViewAdapter.sort(new Comparator<BrandWrapper>() {

			@Override
			public int compare(BrandWrapper lhs, BrandWrapper rhs) {
				// compareTo orders titles by character code, so "Zeta" sorts before "alpha".
				return lhs.getTitle().compareTo(rhs.getTitle());

			}
		});
	}

	/**
	 * Has no body, so onResume only logs.
	 */
	private void updateItems() {
	}

}

/*
 * Shows the settings screen for one brand, read from the "selectedBrand" intent extra. The screen
 * has its name and logo, hide and favorite toggles, and rows that open the map, offers,
 * pick-a-location and new-location screens. The hide toggle goes through a confirmation dialog.
 * Confirming it writes the hide preference, broadcasts a DATA_CHANGE_ACTION intent, sets the data
 * container's updated-on-map flag and finishes. onResume checks that shared flag and closes the
 * screen when it is set. onResume also fetches the favorite brand locations, which onPause hands
 * to DataUtils.sendFavIfChangesHappen.
 */
package com.renbetia.cherripik.activity;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.component.DynamicImageView;
import com.renbetia.cherripik.wrapper.BrandWrapper;

import java.util.LinkedList;

public class BizSettingActivity extends BaseActivity {

	/**
	 * Used as the log tag and also sent as the "fromScreen" extra in the intents this screen
	 * starts or broadcasts.
	 */
	private static String TAG = BizSettingActivity.class.getSimpleName();
	/**
	 * Brand whose settings are shown. setScreen and every click handler dereference it, so the
	 * launching intent must carry it under "selectedBrand".
	 */
	private BrandWrapper selectedBrandWrapper;
	/**
	 * Filled on each resume from DataUtils.getFavBrandLocations and passed on in onPause.
	 */
	private LinkedList<BrandWrapper> favBrandLocationsOnScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataUtils.setContentView(this, R.layout.activity_biz_settings);
		Bundle bundle = getIntent().getExtras();
		// With no extras at all the brand field stays null.
		if (bundle != null) {
			selectedBrandWrapper = (BrandWrapper) getIntent()
					.getSerializableExtra("selectedBrand");
		}
		// Views are looked up by id, so both calls must follow the content view being set.
		initializeView();
		setScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume : " + getDataContainer().isDataUpdatedOnMap());
		// The hide dialog's confirm handler sets this flag to true. When it is set, this screen
		// closes instead of refreshing.
		if (getDataContainer().isDataUpdatedOnMap()) {
			finish();
		} else {
			updateItems();
		}
		// Runs even when finish() was just called, so onPause always has the list from the latest
		// resume.
		favBrandLocationsOnScreen = DataUtils.getFavBrandLocations();
	}

	@Override
	protected void onPause() {
		super.onPause();
		DataUtils.sendFavIfChangesHappen(favBrandLocationsOnScreen);
	}

	private void initializeView() {
		findViewById(R.id.footer_nav_list_btn).setSelected(true);
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getTitle().toString());
	}

	private void setScreen() {
		// The offers row stays visible only when the selected brand has an offer. The empty
		// listener set here is replaced by the one attached further down in this method.
		if (getDataContainer().isSelectedBrandOffer()) {
			RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.check_out_offers_parent);
			relLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else {
			RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.check_out_offers_parent);
			relLayout.setVisibility(View.GONE);
		}
		TextView textView = (TextView) findViewById(R.id.biz_name);
		textView.setText(selectedBrandWrapper.getTitle());
		// A result of -1 means no popup drawable exists for this brand, and the logo view keeps
		// its layout default.
		int resourceId = DataUtils.getBrandResourcePopupId(selectedBrandWrapper
				.getBrandId());
		if (resourceId != -1) {
			DynamicImageView logoView = (DynamicImageView) findViewById(R.id.pullup_banner);
			logoView.setImageDrawable(getResources().getDrawable(resourceId));
		}
		CheckBox checkBox = (CheckBox) findViewById(R.id.hide_biz_onoff_state);
		// The box starts from the stored hide preference. Clicks do not save anything directly;
		// the dialog's buttons decide.
		checkBox.setChecked(DataUtils.isBrandExistInHide(selectedBrandWrapper
				.getBrandId()));
		checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChecked is read after the click has already toggled the box, so it is the
				// state the user is asking for.
				showHideBizDialog(selectedBrandWrapper, ((CheckBox) findViewById(R.id.hide_biz_onoff_state)).isChecked());
			}
		});
		checkBox = (CheckBox) findViewById(R.id.add_to_fav_onoff_state);
		checkBox.setChecked(DataUtils.isBrandExistInFav(selectedBrandWrapper
				.getBrandId()));
		checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inside the favorites category, the change goes through the inherited
				// remove-favorites dialog. In any other category the preference is written at
				// once.
				if (getDataContainer().getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID) {
					showRemoveFavoritesDialog(
							BizSettingActivity.this,
							null,
							((CheckBox) findViewById(R.id.add_to_fav_onoff_state)),
							selectedBrandWrapper);
				} else {
					if (((CheckBox) findViewById(R.id.add_to_fav_onoff_state))
							.isChecked()) {
						DataUtils.addBrandToFavPrefernce(selectedBrandWrapper);
					} else {
						DataUtils
								.removeBrandToFavPrefernce(selectedBrandWrapper);
					}
				}
			}
		});
		RelativeLayout relLayout = (RelativeLayout) findViewById(R.id.show_on_map_parent);
		relLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tells listeners to show this brand on the map, then closes this screen and
				// returns to the home screen.
				Intent intnet = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
				intnet.putExtra("fromScreen", TAG);
				intnet.putExtra("selectedBrandWrapper", selectedBrandWrapper);
				intnet.putExtra("broadcastType",
						"SHOW_ON_MAP_ACTION");
				sendBroadcast(intnet);
				finish();
				showHomeActivityAndRemoveAllTop();
			}
		});
		relLayout = (RelativeLayout) findViewById(R.id.check_out_offers_parent);
		relLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intnet = new Intent(BizSettingActivity.this, CheckOutOffersActivity.class);
				// The offers screen gets the brand id and the sender's tag.
				intnet.putExtra("fromTeaserBrandId", selectedBrandWrapper.getBrandId());
				intnet.putExtra("fromScreen", TAG);
				startActivity(intnet);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
			}
		});
		relLayout = (RelativeLayout) findViewById(R.id.pick_a_location_detail_parent);
		relLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intnet = new Intent(BizSettingActivity.this, PickALocationActivity.class);
				intnet.putExtra("selectedBrandWrapper", selectedBrandWrapper);
				startActivity(intnet);
				overridePendingTransition(R.anim.slide_in_from_right,
						R.anim.slide_out_to_left);
			}
		});
		relLayout = (RelativeLayout) findViewById(R.id.found_new_location_parent);
		relLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The new-location screen receives the brand's name and id as separate extras, not
				// the whole wrapper.
				Intent intent = new Intent(view.getContext(),NewLocationActivity.class);
					intent.putExtra("fromScreen",TAG);
					intent.putExtra("brandName",selectedBrandWrapper.getTitle());
					intent.putExtra("selectedBrandId",selectedBrandWrapper.getBrandId());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
			}
		});
	}

	/**
	 * Shows hide brands confirmation message dialog
	 * 
	 * @param brandWrapper
	 */
	private void showHideBizDialog(final BrandWrapper brandWrapper, final boolean isChecked) {
		MyLog.i(TAG, "***************brandWrapper" + brandWrapper);
		final Dialog pDialog = new Dialog(this, R.style.Dialog);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_hide_biz, null);
		Button dialogYesBtn = (Button) layout.findViewById(R.id.positiveButton);
		Button dialogCancelBtn = (Button) layout
				.findViewById(R.id.negativeButton);
		dialogYesBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyLog.i(TAG, "*****************Yes Btn Clicked");
				try {
					// Hiding a brand also drops it from favorites. Unhiding leaves favorites as
					// they are.
					if(isChecked) {
						DataUtils.addBrandToHidePrefernce(brandWrapper);	
						DataUtils.removeBrandToFavPrefernce(brandWrapper);	
					}else {
						DataUtils.removeBrandToHidePrefernce(brandWrapper);
					}
					// In the favorites category the broadcast is FAV_CHANGE_ACTION, with the
					// category id under "catTitle". Otherwise it is HIDE_BIZ_ACTION. Both paths
					// set the shared flag and finish.
					if (getDataContainer().getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID) {
						Intent intnet = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
						intnet.putExtra("broadcastType",
								"FAV_CHANGE_ACTION");
						intnet.putExtra("catTitle", getCurreCategoryWrapper()
								.getCatId());
						sendBroadcast(intnet);
						getDataContainer().setDataUpdatedOnMap(true);
						finish();
					} else {
						Intent intnet = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
						intnet.putExtra("broadcastType",
								"HIDE_BIZ_ACTION");
						sendBroadcast(intnet);
						getDataContainer().setDataUpdatedOnMap(true);
						finish();
					}
				} catch (Exception e) {
					// Any failure is only logged, and the dialog is still dismissed below.
					MyLog.e(TAG, e.getMessage(), e);
				}
				pDialog.dismiss();
			}

		});
		dialogCancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((CheckBox) findViewById(R.id.hide_biz_onoff_state))
				.setChecked(DataUtils.isBrandExistInHide(brandWrapper
						.getBrandId()));
				pDialog.dismiss();
			}
		});

		// 300 dp is converted to pixels for the dialog width; on a density of 2.0 that gives 600
		// px.
		pDialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT));
		pDialog.getWindow().setGravity(Gravity.CENTER);
		pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Not cancelable, so only the two buttons close the dialog.
		pDialog.setCancelable(false);
		pDialog.show();
	}

	/**
	 * Shows add to favorites confirmation message dialog
	 * 
	 * @param brandWrapper
	 */
	private void showFavBizDialog(final BrandWrapper brandWrapper, final boolean isChecked) {
		MyLog.i(TAG, "***************brandWrapper" + brandWrapper);
		final Dialog pDialog = new Dialog(this, R.style.Dialog);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_add_to_fav_biz, null);
		Button dialogYesBtn = (Button) layout.findViewById(R.id.positiveButton);
		Button dialogCancelBtn = (Button) layout
				.findViewById(R.id.negativeButton);
		dialogYesBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyLog.i(TAG, "*****************Yes Btn Clicked");
				try {
					// isChecked is the box state at click time: checked adds the brand to
					// favorites, unchecked removes it.
					if(isChecked) {
						DataUtils.addBrandToFavPrefernce(brandWrapper);	
					}else {
						DataUtils.removeBrandToFavPrefernce(brandWrapper);
					}
					// Only in the favorites category does confirming broadcast and close the
					// screen. Elsewhere the preference is saved and the screen stays open.
					if (getDataContainer().getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID) {
						Intent intnet = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
						intnet.putExtra("broadcastType",
								"FAV_CHANGE_ACTION");
						intnet.putExtra("catTitle", getCurreCategoryWrapper()
								.getCatId());
						sendBroadcast(intnet);
						getDataContainer().setDataUpdatedOnMap(true);
						finish();
					}
				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage(), e);
				}
				pDialog.dismiss();
			}

		});
		dialogCancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((CheckBox) findViewById(R.id.add_to_fav_onoff_state))
				.setChecked(DataUtils.isBrandExistInFav(brandWrapper
						.getBrandId()));
				pDialog.dismiss();
			}
		});

		pDialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT));
		pDialog.getWindow().setGravity(Gravity.CENTER);
		pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		pDialog.setCancelable(false);
		pDialog.show();
	}
	
	private void updateItems() {

	}
}

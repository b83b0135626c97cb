/*
 * The settings screen opened from the footer navigation. onCreate clears the data container's
 * map-updated flag. onResume closes the screen if that flag has been set since then, and otherwise
 * refreshes the distance unit label. onSettingClick maps each of thirteen row ids to an activity
 * and opens it with a right-to-left slide.
 */
package com.renbetia.cherripik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;

public class SettingsActivity extends BaseActivity {
	private static String TAG = SettingsActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set through DataUtils rather than directly, before any view lookups run.
		DataUtils.setContentView(this, R.layout.activity_settings);
		initializeView();
		// Clearing the flag here means only updates made after this screen opened cause onResume
		// to close it.
		getDataContainer().setDataUpdatedOnMap(false);
		ScrollView sv = (ScrollView) findViewById(R.id.settings_scrollview);
		sv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false leaves the touch unconsumed, so the ScrollView still scrolls as
				// usual.
				return false;
			}
		});
	};

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume");
		// Finishes the screen when map data has changed while it was in the background.
		if (getDataContainer().isDataUpdatedOnMap()) {
			finish();
		} else {
			((TextView) findViewById(R.id.manage_offers_item1_right_text))
					.setText("In "
							+ (DataUtils.getDistancePos() == 0 ? this
									.getString(R.string.miles_text).toString()
									: this.getString(R.string.kilometers_text)
											.toString()));
		}
	}

	private void initializeView() {
		// The footer's settings button is shown as selected, and the back arrow is hidden on this
		// screen.
		findViewById(R.id.footer_nav_settings_btn).setSelected(true);
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());
		findViewById(R.id.back_img).setVisibility(View.GONE);
	}

	/**
	 * Click on setting list item
	 */
	public void onSettingClick(View v) {
		MyLog.i(TAG, "onSettingClick");
		if (v.getId() == R.id.setmanagelocations) {
			Intent intent = new Intent(v.getContext(),
					ManageMyLocationsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} else if (v.getId() == R.id.setsetdistances) {
			Intent intent = new Intent(v.getContext(),
					SetDistanceActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} else if (v.getId() == R.id.setrestoreoffers) {
			Intent intent = new Intent(v.getContext(),
					RestoreOfferActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} else if (v.getId() == R.id.settipsntricks) {
			Intent intent = new Intent(v.getContext(),
					TipsAndTricksActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} else if (v.getId() == R.id.setmanagefavorites) {
			Intent intent = new Intent(v.getContext(),
					ManageFavoritesActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} else if (v.getId() == R.id.setgivefeedback) {
			Intent intent = new Intent(v.getContext(), FeedbackActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} else if (v.getId() == R.id.setprivacynterms) {
			Intent intent = new Intent(v.getContext(), PrivacyActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} else if (v.getId() == R.id.setaboutcherripik) {
			Intent intent = new Intent(v.getContext(), AboutActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} else if (v.getId() == R.id.setmanageoffers) {
			Intent intent = new Intent(v.getContext(),
					ManageOffersActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} else if (v.getId() == R.id.setreactiviatebiz) {
			Intent intent = new Intent(v.getContext(),
					ReActivateBizActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} else if (v.getId() == R.id.setreset) {
			// Opens the reset screen, where the user picks the data to keep before wiping.
			Intent intent = new Intent(v.getContext(), ResetActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} else if (v.getId() == R.id.setupdateprofile) {
			Intent intent = new Intent(v.getContext(),
					UpdateProfileActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} else if (v.getId() == R.id.newlocation) {
			Intent intent = new Intent(v.getContext(),
					NewLocationActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		}
	}

}

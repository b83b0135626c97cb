package com.renbetia.cherripik.activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.aync.GetBrandLocationDetailsAsyncTask;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.listener.BrandLocationResponseListener;
import com.renbetia.cherripik.common.listener.MacroHttpListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationWrapper;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import java.text.DecimalFormat;

/**
 * Activity that shows the detail popup for the location at selectedBrandLocationPos and fills it
 * in from a background location-details request.
 */
public class HomeActivity extends BaseActivity implements MacroHttpListener,
		OnMapReadyCallback {

	private static String TAG = HomeActivity.class.getSimpleName();
	private ImageButton btnherenow;
	private CategoryLocationWrapper categoryLocationDn = new CategoryLocationWrapper();
	/**
	 * -1 means no location is selected. setBizDetailPopupData must only run after this holds a
	 * valid index, otherwise get(-1) throws and the whole setup is only logged at the outer catch.
	 */
	private int selectedBrandLocationPos = -1;
	private LatLng myLocation;
	/**
	 * When true, distances are measured from the data container's here-now location instead of
	 * myLocation.
	 */
	private boolean isMyLocSelectedFromLocationChooser = false;

	private void setBizDetailPopupData() {

		// Built once and reused by both click handlers below, so repeated taps reuse one toast
		// instance.
		final Toast loadingLocationDataToast = Toast.makeText(this,
				"Loading location data. Please wait...", Toast.LENGTH_SHORT);

		try {
			final RelativeLayout bizLayoutParent = (RelativeLayout) findViewById(R.id.details_parent);
			final ProgressBar locationDetailProgressDialog = (ProgressBar) bizLayoutParent
					.findViewById(R.id.location_detail_progress_bar);
			updateOfferDetailLayout();
			// Fills in the brand wrapper lazily from DataUtils by brand id. Later code reads it
			// from the list entry, not from the lookup.
			if (categoryLocationDn
					.getCategoryLocationDetailWrappers()
					.get(selectedBrandLocationPos).getBrandWrapper() == null) {
				categoryLocationDn
						.getCategoryLocationDetailWrappers()
						.get(selectedBrandLocationPos)
						.setBrandWrapper(
								DataUtils.extractBrandFromHashMapById(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getBrandId()));
			}

			// Captured at popup build time. The click handlers use this brand, but they read the
			// location fields by selectedBrandLocationPos at click time.
			final BrandWrapper selectedBrandWrapper = categoryLocationDn
					.getCategoryLocationDetailWrappers()
					.get(selectedBrandLocationPos).getBrandWrapper();
			CheckBox cb = (CheckBox) bizLayoutParent
					.findViewById(R.id.hide_biz_onoff_state);

			cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// By the time onClick runs, the checkbox has already toggled, so isChecked is
					// the new state.
					showHideBizDialog(selectedBrandWrapper,
							((CheckBox) bizLayoutParent
									.findViewById(R.id.hide_biz_onoff_state))
									.isChecked());

				}
			});

			// The checked state is set on the first matching view in the whole activity. The
			// listener below is attached to the one inside details_parent.
			CheckBox cbFav = (CheckBox) findViewById(R.id.add_to_fav_onoff_state);

			cbFav.setChecked(DataUtils.isBrandExistInFav(selectedBrandWrapper
					.getBrandId()));

			cbFav = (CheckBox) bizLayoutParent
					.findViewById(R.id.add_to_fav_onoff_state);
			cbFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In the favourites category the change goes through a confirmation dialog
					// instead of changing the stored favourites directly.
					if (getDataContainer().getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID) {
						showRemoveFavoritesDialog(
								HomeActivity.this,
								null,
								(CheckBox) findViewById(R.id.add_to_fav_onoff_state),
								selectedBrandWrapper);
					} else {
						updateOfferDetailLayout();
						if (((CheckBox) bizLayoutParent
								.findViewById(R.id.add_to_fav_onoff_state))
								.isChecked()) {
							DataUtils
									.addBrandToFavPrefernce(selectedBrandWrapper);
						} else {
							DataUtils
									.removeBrandToFavPrefernce(selectedBrandWrapper);
						}
					}
				}
			});

			RelativeLayout rlShowOnMap = (RelativeLayout) bizLayoutParent
					.findViewById(R.id.show_on_map_parent);
			rlShowOnMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					makeFilterOnForTeaser(selectedBrandLocationPos);
				}
			});

			RelativeLayout rlShareItemDetails = (RelativeLayout) bizLayoutParent
					.findViewById(R.id.share_item_detail_parent);
			rlShareItemDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			RelativeLayout rlRateThisLocation = (RelativeLayout) bizLayoutParent
					.findViewById(R.id.corrections_icon_map_parent);
			rlRateThisLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While the details request is still running, the wrapper's location fields
					// may not be filled yet, so the click only shows the toast.
					if (locationDetailProgressDialog != null
							&& locationDetailProgressDialog.getVisibility() == View.VISIBLE)
						loadingLocationDataToast.show();
					else {
						// Cleared before leaving for the other screen.
						getDataContainer().setDataUpdatedOnMap(false);
						Intent myIntent = new Intent(HomeActivity.this,
								ReportCorrectionsActivity.class);
						BrandLocation selecetdBrandLocation = new BrandLocation();
						selecetdBrandLocation
								.setId(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getLocationId());
						selecetdBrandLocation
								.setLat(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos).getLat());
						selecetdBrandLocation
								.setLon(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos).getLon());
						selecetdBrandLocation
								.setCity(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos).getCity());
						selecetdBrandLocation
								.setState(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getState());
						selecetdBrandLocation
								.setPhone(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getPhone());
						// The float distance is turned into a string by concatenation.
						selecetdBrandLocation
								.setDist(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getDistance()
										+ "");
						selecetdBrandLocation
								.setAddress1(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getAddress1());
						selecetdBrandLocation
								.setAddress2(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getAddress2());
						selecetdBrandLocation
								.setOfferCount(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getOfferCount());
						selecetdBrandLocation
								.setHoursOpen(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getHoursOpen());
						// This extra key is spelled differently from the one at 275. Each
						// receiving activity must read its own key exactly.
						myIntent.putExtra("selecetdBrandLocation",
								selecetdBrandLocation);
						myIntent.putExtra("selectedBrandWrapper",
								selectedBrandWrapper);
						startActivity(myIntent);
						overridePendingTransition(R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);
					}
				}
			});

			RelativeLayout rlReportCorrection = (RelativeLayout) bizLayoutParent
					.findViewById(R.id.rate_this_location_map_parent);
			rlReportCorrection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (locationDetailProgressDialog != null
							&& locationDetailProgressDialog.getVisibility() == View.VISIBLE)
						loadingLocationDataToast.show();
					else {
						getDataContainer().setDataUpdatedOnMap(false);
						Intent myIntent = new Intent(HomeActivity.this,
								RateLocationActivity.class);
						BrandLocation selectedBrandLocation = new BrandLocation();
						selectedBrandLocation
								.setId(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getLocationId());
						selectedBrandLocation
								.setLat(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos).getLat());
						selectedBrandLocation
								.setLon(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos).getLon());
						selectedBrandLocation
								.setCity(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos).getCity());
						selectedBrandLocation
								.setState(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getState());
						selectedBrandLocation
								.setPhone(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getPhone());
						selectedBrandLocation
								.setDist(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getDistance()
										+ "");
						selectedBrandLocation
								.setAddress1(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getAddress1());
						selectedBrandLocation
								.setAddress2(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getAddress2());
						selectedBrandLocation
								.setOfferCount(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getOfferCount());
						selectedBrandLocation
								.setHoursOpen(categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getHoursOpen());
						myIntent.putExtra("selectedBrandLocation",
								selectedBrandLocation);
						myIntent.putExtra("selectedBrandWrapper",
								selectedBrandWrapper);
						startActivity(myIntent);
						overridePendingTransition(R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);
					}
				}
			});

			GetBrandLocationDetailsAsyncTask gs = new GetBrandLocationDetailsAsyncTask(
					getBaseContext());
			gs.setResponseResultListener(new BrandLocationResponseListener() {
				@Override
				public void gotResponse(final BrandLocation brandLocation) {

					try {

						MyLog.i(TAG,
								"************************GetBrandLocationDetailsAsyncTask Response reveive");
						// The spinner is hidden and the detail layout shown even when the response
						// is null. Only the field updates depend on a non-null result.
						locationDetailProgressDialog.setVisibility(View.GONE);
						((LinearLayout) bizLayoutParent
								.findViewById(R.id.location_detail_layout))
								.setVisibility(View.VISIBLE);
						if (brandLocation != null) {
							// Distance is shown only when here-now is on or a location was picked
							// in the chooser. In the else branch with the flag false, myLocation
							// must be non-null.
							if (!btnherenow.isSelected()
									&& isMyLocSelectedFromLocationChooser == false) {
								((TextView) bizLayoutParent
										.findViewById(R.id.biz_distance))
										.setVisibility(View.GONE);
							} else {
								((LinearLayout) bizLayoutParent
										.findViewById(R.id.distane_hour_parent))
										.setVisibility(View.VISIBLE);
								((TextView) bizLayoutParent
										.findViewById(R.id.biz_distance))
										.setVisibility(View.VISIBLE);

								if (brandLocation.getLat() != null
										&& brandLocation.getLon() != null) {
									float dist[] = new float[1];
									if (isMyLocSelectedFromLocationChooser) {
										Location
												.distanceBetween(
														getDataContainer()
																.getHereNowLocation()
																.getLat(),
														getDataContainer()
																.getHereNowLocation()
																.getLon(),
														brandLocation.getLat(),
														brandLocation.getLon(),
														dist);
									} else {
										Location.distanceBetween(
												myLocation.latitude,
												myLocation.longitude,
												brandLocation.getLat(),
												brandLocation.getLon(), dist);
									}
									String calcDistance;
									DecimalFormat formatter = new DecimalFormat(
											"#.##");
									MyLog.i(TAG, "DISTANCE  : " + dist[0]);
									// metres converted to miles (position 0) or kilometres
									if (DataUtils.getDistancePos() == 0) {
										// Example: 1609.34 m * 0.00062137 is about 1.0, shown as
										// "1 miles". "#.##" keeps at most two decimals, and the
										// formatted text is parsed back so the stored distance
										// equals the shown one.
										calcDistance = formatter
												.format((float) (dist[0] * 0.00062137));
										categoryLocationDn
												.getCategoryLocationDetailWrappers()
												.get(selectedBrandLocationPos)
												.setDistance(
														Float.parseFloat(calcDistance));
										((TextView) bizLayoutParent
												.findViewById(R.id.biz_distance))
												.setText(calcDistance
														+ " miles");
									} else {
										// Example: 1534 m * 0.001 = 1.534, formatted as "1.53" and
										// shown as "1.53 Kilometers".
										calcDistance = formatter
												.format((float) (dist[0] * 0.001));
										categoryLocationDn
												.getCategoryLocationDetailWrappers()
												.get(selectedBrandLocationPos)
												.setDistance(
														Float.parseFloat(calcDistance));
										((TextView) bizLayoutParent
												.findViewById(R.id.biz_distance))
												.setText(calcDistance
														+ " Kilometers");
									}
								}
							}

							if (brandLocation.getPhone() != null) {
								try {
									// Expects at least 6 characters. Example: "1234567890" becomes
									// "(123) 456-7890". A shorter value throws inside substring,
									// and the catch shows the raw number instead.
									String phoneText = "("
											+ brandLocation.getPhone()
													.substring(0, 3)
											+ ") "
											+ brandLocation.getPhone()
													.substring(3, 6)
											+ "-"
											+ brandLocation.getPhone()
													.substring(6,
															brandLocation
																	.getPhone()
																	.length());
									((TextView) bizLayoutParent
											.findViewById(R.id.biz_phone))
											.setText(phoneText);
								} catch (Exception e) {
									MyLog.e(TAG, e.getMessage(), e);
									((TextView) bizLayoutParent
											.findViewById(R.id.biz_phone))
											.setText(brandLocation.getPhone());
								}
								// The raw number is stored whether or not formatting succeeded.
								categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.setPhone(brandLocation.getPhone());
							}

							// Blank or whitespace-only text hides the line. The wrapper keeps its
							// earlier value.
							if (brandLocation.getAddress1() != null
									&& brandLocation.getAddress1().trim()
											.length() > 0) {
								((TextView) bizLayoutParent
										.findViewById(R.id.biz_address1))
										.setVisibility(View.VISIBLE);
								((TextView) bizLayoutParent
										.findViewById(R.id.biz_address1))
										.setText(brandLocation.getAddress1());
								categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.setAddress1(brandLocation.getAddress1());
							} else
								((TextView) bizLayoutParent
										.findViewById(R.id.biz_address1))
										.setVisibility(View.GONE);

							if (brandLocation.getAddress2() != null
									&& brandLocation.getAddress2().trim()
											.length() > 0) {
								((TextView) bizLayoutParent
										.findViewById(R.id.biz_address1a))
										.setVisibility(View.VISIBLE);
								((TextView) bizLayoutParent
										.findViewById(R.id.biz_address1a))
										.setText(brandLocation.getAddress2());
								categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.setAddress2(brandLocation.getAddress2());
							} else
								((TextView) bizLayoutParent
										.findViewById(R.id.biz_address1a))
										.setVisibility(View.GONE);

							if (brandLocation.getHoursOpen() != null) {
								((TextView) bizLayoutParent
										.findViewById(R.id.biz_distance_in_hours))
										.setVisibility(View.VISIBLE);
								((TextView) bizLayoutParent
										.findViewById(R.id.biz_hours_open))
										.setVisibility(View.VISIBLE);
								((TextView) bizLayoutParent
										.findViewById(R.id.biz_hours_open))
										.setText(brandLocation.getHoursOpen()
												.toUpperCase());
								categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.setHoursOpen(
												brandLocation.getHoursOpen());
							} else {
								((TextView) bizLayoutParent
										.findViewById(R.id.biz_hours_open))
										.setVisibility(View.GONE);
								((TextView) bizLayoutParent
										.findViewById(R.id.biz_distance_in_hours))
										.setVisibility(View.GONE);
								// The shared distance/hours row is hidden only when both of its
								// fields are gone.
								if (((TextView) bizLayoutParent
										.findViewById(R.id.biz_distance))
										.getVisibility() == View.GONE
										&& ((TextView) bizLayoutParent
												.findViewById(R.id.biz_hours_open))
												.getVisibility() == View.GONE) {
									((LinearLayout) bizLayoutParent
											.findViewById(R.id.distane_hour_parent))
											.setVisibility(View.GONE);
								}
							}

							// City and state are rendered through Html.fromHtml, so any markup in
							// them is interpreted. If either is null, the previous text stays on
							// screen.
							if (brandLocation.getCity() != null
									&& brandLocation.getState() != null) {
								((TextView) bizLayoutParent
										.findViewById(R.id.biz_address2))
										.setText(Html.fromHtml(brandLocation
												.getCity()
												+ ", "
												+ brandLocation.getState()));
								categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.setCity(brandLocation.getCity());
								categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.setState(brandLocation.getState());
							}

							((ImageView) bizLayoutParent
									.findViewById(R.id.callnow))
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(
												View arg0) {
											// Dials the phone from this response, not the value
											// stored in the wrapper.
											showCallDialog(brandLocation
													.getPhone());
										}
									});
						}

					} catch (Exception e) {
						// Any failure leaves the popup partly updated. The spinner is already
						// hidden, and fields set before the error keep their new values.
						MyLog.e(TAG, e.getMessage(), e);
					}
				}
			});

			// The only task parameter is the selected location's id.
			Integer[] params = new Integer[1];
			params[0] = categoryLocationDn
					.getCategoryLocationDetailWrappers()
					.get(selectedBrandLocationPos).getLocationId();
			// From Honeycomb on, plain execute() runs tasks one at a time on a single background
			// thread. The pool executor lets this request run alongside other AsyncTasks instead
			// of queuing behind them.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				gs.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				gs.execute(params);
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Failures while hiding are logged rather than thrown to the caller.
	 */
	protected void manuallyHideBizDetailPopup() {
		try {
			hideBizDetailPopup();
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

}

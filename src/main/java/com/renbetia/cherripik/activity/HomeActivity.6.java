package com.renbetia.cherripik.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.renbetia.cherripik.wrapper.SearchLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Shows brand locations as custom map markers and offers call, directions and hide dialogs for
 * them.
 */
public class HomeActivity extends BaseActivity implements MacroHttpListener,
		OnMapReadyCallback {

	private GoogleMap map;
	
	private ImageButton btnherenow;
	
	private static String TAG = HomeActivity.class.getSimpleName();

	private boolean manuallyZooming;
	
	private CategoryLocationWrapper categoryLocationDo = new CategoryLocationWrapper();
	private CategoryLocationWrapper categoryLocationDn = new CategoryLocationWrapper();


	private SearchLocation pullDataPoint = new SearchLocation(
			-75.086562, 40.653989);


	private boolean magicBoxEnable = false;
	/**
	 * -1 means no location is selected. It must be a valid index into categoryLocationDn when the
	 * call dialog has to fetch the number.
	 */
	private int selectedBrandLocationPos = -1;

	private boolean isMyLocSelectedFromLocationChooser = false;
	
	private LatLng myLocation;
	
	

	private void updateMap() {
		try {
			MyLog.i(TAG, "UpdateMap Start");
			MyLog.i(TAG,
					"**************categoryLocationDn.getCategoryLocationDetailWrappers().size() : "
							+ categoryLocationDn
									.getCategoryLocationDetailWrappers().size());

			// Sorting comes first because every marker snippet stores its location's index in this
			// list, and the magic box takes the first items. Sorting after markers exist would
			// break both.
			Collections.sort(categoryLocationDn
					.getCategoryLocationDetailWrappers());

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			CategoryLocationDetailWrapper categoryLocation;
			LatLng markerPosition;
			MyLog.i(TAG, "");
			if (categoryLocationDo == null
					|| categoryLocationDo.getCategoryLocationDetailWrappers() == null
					|| categoryLocationDo.getCategoryLocationDetailWrappers()
							.size() <= 0) {
				// No markers on the map yet: create one for every location
				categoryLocationDo = categoryLocationDn;
				View viewCustomMarker = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.custom_marker_layout, null);
				ArrayList<CategoryLocationDetailWrapper> currentBrandIds = new ArrayList<CategoryLocationDetailWrapper>();
				for (int i = 0; i < categoryLocationDn
						.getCategoryLocationDetailWrappers().size(); i++) {
					try {
						categoryLocation = categoryLocationDn
								.getCategoryLocationDetailWrappers().get(i);
						markerPosition = new LatLng(categoryLocation.getLat(),
								categoryLocation.getLon());

						try {
							// One inflated view serves every marker. Both badge visibilities are
							// set on each pass so the previous location's badges are not carried
							// into this icon.
							viewCustomMarker.invalidate();
							((ImageView) viewCustomMarker
									.findViewById(R.id.custom_marker_icon))
									.setImageDrawable(getResources()
											.getDrawable(
													categoryLocation
															.getBrandResourceId()));
							if (categoryLocation.getOfferCount() > 0) {
								MyLog.i(TAG, "**************Offer Count : "
										+ categoryLocation.getOfferCount());
								((ImageView) viewCustomMarker
										.findViewById(R.id.custom_marker_offer_icon))
										.setVisibility(View.VISIBLE);
							} else {
								((ImageView) viewCustomMarker
										.findViewById(R.id.custom_marker_offer_icon))
										.setVisibility(View.GONE);
							}
							if (categoryLocation.isVerified()) {
								((ImageView) viewCustomMarker
										.findViewById(R.id.custom_marker_verified_icon))
										.setVisibility(View.VISIBLE);
							} else {
								((ImageView) viewCustomMarker
										.findViewById(R.id.custom_marker_verified_icon))
										.setVisibility(View.GONE);
							}

							categoryLocation.setMarker(
									map.addMarker(
											new MarkerOptions()
													.icon(DataUtils
															.createDrawableFromView(
																	this,
																	viewCustomMarker,
																	metrics))
													.position(markerPosition)
													.snippet(
															new StringBuilder()
																	.append("")
																	.append(i)
																	.toString())),
									DataUtils.getCustomLayoutWidth(),
									DataUtils.getCustomLayoutHeight());

							MyLog.i(TAG,
									"Brand : "
											+ DataUtils
													.extractBrandFromHashMapById(
															categoryLocation
																	.getBrandId())
													.getTitle());

							MyLog.i(TAG,
									"Marker Width : "
											+ categoryLocation.getMarkerWidth());

							// Hidden brands still get a marker but it stays invisible. Filtered
							// pins show but are left out of the current brand list.
							if (DataUtils
									.isBrandExistInHide(categoryLocation.getBrandId())) {
								categoryLocation.getMarker().setVisible(false);
							} else {
								if (!categoryLocation.isFilteredPin()) {
									currentBrandIds.add(categoryLocation);
								}
								categoryLocation.getMarker().setVisible(true);
							}
						} catch (Exception e) {
							MyLog.e(TAG, e.getMessage(), e);
						}
					} catch (Exception e) {
						MyLog.e(TAG, e.getMessage(), e);
					}

				}
				setCurrentBrandIds(currentBrandIds);
			} else {
				// Starts at the new list size so leftover markers that are kept get snippets
				// continuing after the new ones. With 5 new locations, the first kept marker gets
				// "5" and the next "6", matching the positions they are appended at.
				int j = categoryLocationDn.getCategoryLocationDetailWrappers()
						.size();
				View viewCustomMarker = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.custom_marker_layout, null);
				ArrayList<CategoryLocationDetailWrapper> currentBrandIds = new ArrayList<CategoryLocationDetailWrapper>();
				for (int i = 0; i < categoryLocationDn
						.getCategoryLocationDetailWrappers().size(); i++) {
					categoryLocation = categoryLocationDn
							.getCategoryLocationDetailWrappers().get(i);
					markerPosition = new LatLng(categoryLocation.getLat(),
							categoryLocation.getLon());
					int foundIndex = isAlreadyExist(categoryLocation
							.getLocationId());
					if (foundIndex != -1) {
						// Reuse the marker that is already on the map for this location
						categoryLocation.setMarker(
								categoryLocationDo
										.getCategoryLocationDetailWrappers()
										.get(foundIndex).getMarker(),
								categoryLocationDo
										.getCategoryLocationDetailWrappers()
										.get(foundIndex).getMarkerWidth(),
								categoryLocationDo
										.getCategoryLocationDetailWrappers()
										.get(foundIndex).getMarkerHeight());
						// A reused marker still carries its old index, so the snippet is rewritten
						// to its position in the new list.
						categoryLocation.getMarker().setSnippet(
								new StringBuilder().append("").append(i)
										.toString());
						// Dropping the matched entry leaves in categoryLocationDo only locations
						// missing from the new data, so the loop after this one sees nothing but
						// those leftovers.
						categoryLocationDo
								.getCategoryLocationDetailWrappers().remove(
										foundIndex);
					} else {
						categoryLocation = categoryLocationDn
								.getCategoryLocationDetailWrappers().get(i);
						markerPosition = new LatLng(categoryLocation.getLat(),
								categoryLocation.getLon());
						try {
							viewCustomMarker.invalidate();
							((ImageView) viewCustomMarker
									.findViewById(R.id.custom_marker_icon))
									.setImageDrawable(getResources()
											.getDrawable(
													categoryLocation
															.getBrandResourceId()));
							if (categoryLocation.getOfferCount() != null
									&& categoryLocation.getOfferCount() > 0) {
								MyLog.i(TAG, "**************Offer Count : "
										+ categoryLocation.getOfferCount());
								((ImageView) viewCustomMarker
										.findViewById(R.id.custom_marker_offer_icon))
										.setVisibility(View.VISIBLE);
							} else {
								((ImageView) viewCustomMarker
										.findViewById(R.id.custom_marker_offer_icon))
										.setVisibility(View.GONE);
							}
							if (categoryLocation.isVerified()) {
								((ImageView) viewCustomMarker
										.findViewById(R.id.custom_marker_verified_icon))
										.setVisibility(View.VISIBLE);
							} else {
								((ImageView) viewCustomMarker
										.findViewById(R.id.custom_marker_verified_icon))
										.setVisibility(View.GONE);
							}
							categoryLocation           
									.setMarker(
											map.addMarker(new MarkerOptions()
													.icon(DataUtils
															.createDrawableFromView(
																	this,
																	viewCustomMarker,
																	metrics))
													.position(markerPosition)
													.snippet(
															new StringBuilder()
																	.append("")
																	.append(i)
																	.toString())),
											DataUtils.getCustomLayoutWidth(),
											DataUtils.getCustomLayoutHeight());
						} catch (Exception e) {
							MyLog.e(TAG, e.getMessage(), e);
						}
					}
					if (DataUtils
							.isBrandExistInHide(categoryLocation.getBrandId())) {
						categoryLocation.getMarker().setVisible(false);
					} else {
						currentBrandIds.add(categoryLocation);
						categoryLocation.getMarker().setVisible(true);
					}
				}
				// Keep old markers that are still visible in the same category, remove the rest
				for (CategoryLocationDetailWrapper oldGetegoryLocation : categoryLocationDo
						.getCategoryLocationDetailWrappers()) {
					markerPosition = oldGetegoryLocation.getMarker()
							.getPosition();
					// An old marker survives only if it is inside the visible region, the category
					// is unchanged, the new list has fewer than 200 entries and the current
					// category is not favorites. Otherwise it is taken off the map.
					if (map.getProjection().getVisibleRegion().latLngBounds
							.contains(markerPosition)
							&& categoryLocationDn.getCatId() == categoryLocationDo
									.getCatId()
							&& categoryLocationDn
									.getCategoryLocationDetailWrappers().size() < 200
							&&
							getCurreCategoryWrapper().getCatId() != ProjectConstants.FAVORITE_CAT_ID) {
						try {
							oldGetegoryLocation.getMarker().setSnippet(
									new StringBuilder().append("").append(j)
											.toString());
							// Appending keeps a kept marker reachable by the index in its snippet.
							categoryLocationDn
									.getCategoryLocationDetailWrappers().add(
											oldGetegoryLocation);
							j++;
							if (DataUtils
									.isBrandExistInHide(oldGetegoryLocation.getBrandId())) {
								oldGetegoryLocation.getMarker()
										.setVisible(false);
							} else {
								if (!oldGetegoryLocation.isFilteredPin()) {
									currentBrandIds.add(oldGetegoryLocation);
								}
								oldGetegoryLocation.getMarker()
										.setVisible(true);
							}
						} catch (Exception e) {
							MyLog.e(TAG, e.getMessage(), e);
						}
					} else {
						oldGetegoryLocation.getMarker().remove();
					}

				}
				setCurrentBrandIds(currentBrandIds);
			}
			sendUpdateMapDataBroadCast();
			ArrayList<LatLng> langPoints = new ArrayList<LatLng>();
			if (magicBoxEnable) {
				MyLog.i(TAG, "magic Box enable : " + magicBoxEnable);
				// Takes min(list size, magic box count). With 30 locations and a count of 10, the
				// first 10 sorted locations are fitted around the pull point.
				int length = (categoryLocationDn
						.getCategoryLocationDetailWrappers().size() > ProjectConstants
						.getMagicBoxItemCount()) ? ProjectConstants
						.getMagicBoxItemCount() : categoryLocationDn
						.getCategoryLocationDetailWrappers().size();
				for (int i = 0; i < length; i++) {
					langPoints.add(categoryLocationDn
							.getCategoryLocationDetailWrappers().get(i)
							.getMarker().getPosition());
				}
				setBoundAndCenter(new LatLng(pullDataPoint.getLat(),
						pullDataPoint.getLon()), langPoints);
			}
			hideCustomRotatingImage();
			new Random();
			calculateQuadrantOfOlderPullDataPoint();
			MyLog.i(TAG,
					"**************categoryLocationDn.getCategoryLocationDetailWrappers().size() : "
							+ categoryLocationDn
									.getCategoryLocationDetailWrappers().size());
			MyLog.i(TAG, "UpdateMap End");
		} catch (Exception e1) {
			// Failure at any step still hides the spinner.
			hideCustomRotatingImage();
			MyLog.e(getClass().getSimpleName(), e1.getMessage(), e1);
		}
	}

	/**
	 * Returns meters from the camera target to the left screen edge at mid height, about half the
	 * visible map width along that row.
	 */
	private float getHorizontalEdgeDistance() {
		float horizontalEdgeDistance = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		int x = (int) (0);
		int y = (int) (height / 2);
		LatLng leftPoint = map.getProjection().fromScreenLocation(
				new Point(x, y));

		float[] distance = new float[1];
		Location.distanceBetween(map.getCameraPosition().target.latitude,
				map.getCameraPosition().target.longitude,
				leftPoint.latitude, leftPoint.longitude, distance);
		MyLog.i(TAG, "height : " + height + "  width : " + width + "  x : " + x
				+ "  y : " + y);
		MyLog.i(TAG, "Left Center Point : " + leftPoint);
		MyLog.i(TAG, "getHorizontalEdgeDistance : " + distance[0]);
		horizontalEdgeDistance = distance[0];
		return horizontalEdgeDistance;
	}

	/**
	 * Meters between the last pull point and the current camera target.
	 */
	private float getDistanceBetweenOldAndNewCentres() {
		float[] distance = new float[1];
		Location.distanceBetween(pullDataPoint.getLat(),
				pullDataPoint.getLon(),
				map.getCameraPosition().target.latitude,
				map.getCameraPosition().target.longitude, distance);
		MyLog.i(TAG, "getDistanceBetweenOldAndNewCentres : " + distance[0]);
		return distance[0];
	}

	/**
	 * The flag is raised before the camera moves. A null zoom builds the position from the target
	 * alone.
	 */
	private void manuallyChangingCamera(Float zoom) {
		manuallyZooming = true;
		if (zoom == null) {
			map.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition.Builder().target(
							new LatLng(pullDataPoint.getLat(), pullDataPoint
									.getLon())).build()));
		} else {
			map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
							.target(
									new LatLng(pullDataPoint.getLat(),
											pullDataPoint.getLon())).zoom(zoom)
							.build()));
		}

	}
	
	/**
	 * With a null number the phone is fetched by the selected location's id, and Yes stays
	 * disabled until a usable number arrives.
	 */
	private void showCallDialog(final String number) {
		try {
			MyLog.i(TAG, "***************number" + number);
			final Dialog pDialog = new Dialog(this, R.style.Dialog);
			View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.dialog_call, null);

			final TextView callTv = (TextView) layout.findViewById(R.id.call_number);
			final ProgressBar progressDialog = (ProgressBar) layout.findViewById(R.id.progress_bar);
			final Button dialogYesBtn = (Button) layout.findViewById(R.id.positiveButton);
			Button dialogCancelBtn = (Button) layout.findViewById(R.id.negativeButton);
			dialogYesBtn.setEnabled(false);
			dialogYesBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
						// The tag holds the raw digits and the text shows the formatted form.
						// ACTION_DIAL opens the dialer without placing the call.
						callIntent.setData(Uri.parse("tel:" + callTv.getTag()));
						startActivity(callIntent);
					} catch (Exception ex) {
						MyLog.e(TAG, ex.getMessage(), ex);
					}
					pDialog.dismiss();
				}
			});
			dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pDialog.dismiss();
				}
			});
			// Width is 300dp converted to pixels for this screen.
			pDialog.addContentView(layout, new ViewGroup.LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
									300, getResources().getDisplayMetrics()),
							ViewGroup.LayoutParams.WRAP_CONTENT));
			pDialog.getWindow().setGravity(Gravity.CENTER);
			// The map behind the dialog stays undimmed.
			pDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			// Not cancelable, so only the two buttons close the dialog.
			pDialog.setCancelable(false);
			pDialog.show();
			if (number == null) {
				GetBrandLocationDetailsAsyncTask task = new GetBrandLocationDetailsAsyncTask(
						getBaseContext());
				task.setResponseResultListener(new BrandLocationResponseListener() {

					@Override
					public void gotResponse(BrandLocation brandLocResponse) {
						progressDialog.setVisibility(View.GONE);
						if (brandLocResponse != null
								&& brandLocResponse.getPhone() != null
								&& brandLocResponse.getPhone().trim()
										.length() > 0) {
							// Formats digits as "(AAA) BBB-rest", e.g. "2155550123" gives "(215)
							// 555-0123". It needs at least 6 characters.
							String phoneText = "("
									+ brandLocResponse.getPhone().substring(0, 3)
									+ ") "
									+ brandLocResponse.getPhone().substring(3, 6)
									+ "-"
									+ brandLocResponse.getPhone().substring(6,
											brandLocResponse.getPhone().length());
							callTv.setTag(brandLocResponse.getPhone());
							callTv.setText(phoneText);
							dialogYesBtn.setEnabled(true);
						} else {

							callTv.setText(getString(R.string.phone_not_found).toString());
						}
						callTv.setVisibility(View.VISIBLE);
					}

				});
				Integer[] params = { categoryLocationDn
						.getCategoryLocationDetailWrappers()
						.get(selectedBrandLocationPos).getLocationId() };
				// From Honeycomb on this runs on the thread pool rather than the default serial
				// executor.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							params);
				else
					task.execute(params);
			} else {
				progressDialog.setVisibility(View.GONE);
				String phoneText = "("
						+ number.substring(0, 3) + ") "
						+ number.substring(3, 6) + "-"
						+ number.substring(6, number.length());
				callTv.setTag(number);
				callTv.setText(phoneText);
				dialogYesBtn.setEnabled(true);
				callTv.setVisibility(View.VISIBLE);
			}
		} catch (Exception e1) {
			MyLog.e(TAG, e1.getMessage(), e1);
		}

	}
	
	/**
	 * A checked state hides the brand and drops it from favorites. Unchecked takes it off the hide
	 * list.
	 */
	private void showHideBizDialog(final BrandWrapper selectedBrandWrapper,final boolean isChecked) {
		
		MyLog.i(TAG, "***************brandWrapper" + selectedBrandWrapper);
		final Dialog pDialog = new Dialog(this, R.style.Dialog);
		View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.dialog_hide_biz, null);
		Button dialogYesBtn = (Button) layout
				.findViewById(R.id.positiveButton);
		Button dialogCancelBtn = (Button) layout
				.findViewById(R.id.negativeButton);
		dialogYesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.i(TAG,"*****************Yes Btn Clicked");
				try {
					if (isChecked) {
						DataUtils.addBrandToHidePrefernce(selectedBrandWrapper);
						DataUtils.removeBrandToFavPrefernce(selectedBrandWrapper);
					} else {
						DataUtils.removeBrandToHidePrefernce(selectedBrandWrapper);
					}
					// After the preference changes, the panel, detail popup and pins are refreshed
					// so the hidden state shows at once.
					onButtonClick(findViewById(R.id.pullarrow));
					manuallyHideBizDetailPopup();
					resetBizPinsMarkers();
				} catch (Exception ex) {
					MyLog.e(TAG, ex.getMessage(), ex);
				}
				pDialog.dismiss();
			}
		});
		dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling reverts the hide checkbox so it does not show a change that was never
				// saved.
				CheckBox hideCB=(CheckBox)findViewById(R.id.hide_biz_onoff_state);
				hideCB.setChecked(false);
				pDialog.dismiss();
			}
		});
		pDialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
						getResources().getDisplayMetrics()),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		pDialog.getWindow().setGravity(Gravity.CENTER);
		pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		pDialog.setCancelable(false);
		pDialog.show();
	
	}

	/**
	 * The label names the start point: the current location, home, or the chosen here-now
	 * location.
	 */
	private void showDirectionsDialog(
			final CategoryLocationDetailWrapper brandLocation,
			final String brandTitle) {
		MyLog.i(TAG, "***************number " + brandLocation);
		final Dialog pDialog = new Dialog(this, R.style.Dialog);
		View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.dialog_directions, null);
		final TextView addressTv = (TextView) layout
				.findViewById(R.id.address);
		ProgressBar progressDialog = (ProgressBar) layout.findViewById(R.id.progress_bar);
		progressDialog.setVisibility(View.GONE);
		addressTv.setVisibility(View.VISIBLE);
		
		Button dialogYesBtn = (Button) layout
				.findViewById(R.id.positiveButton);
		Button dialogCancelBtn = (Button) layout
				.findViewById(R.id.negativeButton);
		if(btnherenow.isSelected())
		{
			addressTv.setText(getString(R.string.from_current_loc_to_text).toString()+brandTitle);
		}else{
			try {
				// Home is recognised by comparing location ids. If the lookup throws, the address
				// text is left as it is.
				if(getDataContainer().getHereNowLocation().getId() == getUserManager()
										.getHomeLocation(getDatabaseHelper()).getId())
				{
					addressTv.setText("From "+getString(R.string.home_text).toString()+"\n"+"to "+brandTitle);
				}else{
					addressTv.setText("From "+ getDataContainer()
										.getHereNowLocation().getName() + "\n"+"to "+brandTitle);
				}
			} catch (Exception e1) {
			
			}
		}
		
		dialogYesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The source stays 0,0 when the here-now button is on but no device location
					// is known, or when neither source applies.
					double destLon, destLat, srcLat = 0, srcLon = 0;
					destLon = brandLocation.getLon();
					destLat = brandLocation.getLat();
					if( btnherenow.isSelected() )  {
						if( myLocation !=null){
							srcLat = myLocation.latitude;
							srcLon = myLocation.longitude;
						}
					} else 	if (isMyLocSelectedFromLocationChooser) {
						srcLat = getDataContainer().getHereNowLocation().getLat();
						srcLon = getDataContainer().getHereNowLocation().getLon();
					}
					MyLog.i(TAG,
							"getDataContainer().getHereNowLocation().getName() : "
									+ getDataContainer().getHereNowLocation()
											.getName());
					Intent mapDir = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?saddr="
									+ srcLat
									+ ","
									+ srcLon
									+ " ("
									+ getDataContainer().getHereNowLocation().getName()
									+ ")&daddr="
									+ destLat
									+ ","
									+ destLon
									+ " ("
									+ brandTitle + ")"));
					// Forces the Google Maps app. If it is not installed, startActivity throws,
					// the error is logged and the dialog still closes.
					mapDir.setComponent(new ComponentName(
							"com.google.android.apps.maps",
							"com.google.android.maps.MapsActivity"));
					startActivity(mapDir);
				} catch (Exception ex) {
					MyLog.e(TAG, ex.getMessage(), ex);
				}
				pDialog.dismiss();
			}
		});
		dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pDialog.dismiss();

			}
		});
		pDialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300,
						getResources().getDisplayMetrics()),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		pDialog.getWindow().setGravity(Gravity.CENTER);
		pDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		pDialog.setCancelable(false);
		pDialog.show();

	}

	

}

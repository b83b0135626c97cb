package com.renbetia.cherripik.activity;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.aync.WebServiceCallASyncTask;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.listener.MacroHttpListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.GeneralEnums;
import com.renbetia.cherripik.common.util.HttpClient;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationWrapper;
import com.renbetia.cherripik.wrapper.SearchLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseActivity implements MacroHttpListener, OnMapReadyCallback {
	private static String TAG = HomeActivity.class.getSimpleName();

	private GoogleMap map;
	private LatLng myLocation;

	private WebServiceCallASyncTask task;
	private CategoryLocationWrapper categoryLocationDo = new CategoryLocationWrapper();
	private CategoryLocationWrapper categoryLocationDn = new CategoryLocationWrapper();

	private ImageButton btnherenow;

	private Marker visitedLocationMarker;

	private TextView zoomLevelTv;

	private GoogleMap magicBoxMap;

	/**
	 * Default search point, longitude first. The first location fix replaces it.
	 */
	private SearchLocation pullDataPoint = new SearchLocation(-75.086562,
			40.653989);

	private Timer timer = null;
	private boolean isTimerRunning = false;
	private int runTime = 0;
	private boolean magicBoxEnable = false;
	private boolean manuallyZooming;

	private int selectedFilteredBrandId;
	private int selectedFilteredOfferId;

	/**
	 * -1 means no brand location is selected.
	 */
	private int selectedBrandLocationPos = -1;
	private boolean firstlaod = true;

	/**
	 * Countdown for the reload after a camera move. It ticks every 500 ms starting from runValue,
	 * and on the tick where runValue reaches 3 it sends message 3 and stops. Starting from 0, that
	 * is the fourth tick, about 1.5 s after the move.
	 */
	class DelayTimerClass extends TimerTask {
		int runValue;

		/**
		 * The running flag is set when the task is built, not when it first runs.
		 */
		DelayTimerClass(int runVal) {
			this.runValue = runVal;
			isTimerRunning = true;
		}

		@Override
		public void run() {
			MyLog.i(TAG, "runTime===" + runValue);
			if (runValue == 3) {
				isTimerRunning = false;
				runTime = 0;
				handler.sendEmptyMessage(3);
				// This cancels the field timer, the one most recently scheduled from a camera
				// move.
				timer.cancel();
			}

			runValue++;
		}

		@Override
		public boolean cancel() {
			return super.cancel();
		}

	}

	private void getMapReference() {
		try {

			if (map == null) {
				/**
				 * Magic Box map
				 */
				magicBoxMap = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.test_map)).getMap();
				
				((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.test_map)).getView().setVisibility(View.GONE);

				/**
				 * Main map
				 */
				map = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.main_map)).getMap();
				map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {
						try {
							// Titled markers toggle visitedLocationMarker's info window. Untitled
							// markers carry their list position in the snippet.
							if (marker.getTitle() != null) {

								if (marker.isInfoWindowShown()) {
									visitedLocationMarker.hideInfoWindow();
								} else {
									visitedLocationMarker.showInfoWindow();
								}
							} else {
								MyLog.i(TAG,
										"Marker Click ---- latitude: "
												+ marker.getPosition().latitude
												+ "  ---- longitude: "
												+ marker.getPosition().longitude);
								closeStackedPinLayout();
								
								boolean isStackedPin = showStackedPins(marker);
								
								if(!isStackedPin) {
									// Integer.parseInt throws on a missing or non-numeric snippet;
									// the catch below logs it.
									OnBizMarkerClick(Integer.parseInt(marker
											.getSnippet()));
									
									mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
								} else {
									manuallyHideMenu();
									manuallyHideBizDetailPopup();
								}
							}
						} catch (Exception e) {
							MyLog.e(TAG, e.getMessage(), e);
						}
						// Returning true consumes the tap, so the map does not run its default
						// marker behaviour.
						return true;
					}
				});

				zoomLevelTv.setText(DataUtils.getZoomLevel() + "");
				manuallyChangingCamera(DataUtils.getZoomLevel());

				// Restart the delayed reload whenever the camera moves
				map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

					// Each camera move cancels any pending countdown, so only the last move in a
					// quick series can trigger a reload.
					@Override
					public void onCameraChange(CameraPosition cameraPosition) {
						MyLog.i(TAG, "Camera TARGET : "
								+ cameraPosition.toString());

						DecimalFormat df = new DecimalFormat("#.##");
						zoomLevelTv.setText(df.format(map.getCameraPosition().zoom)
								+ "");

						// Save the current position of the current camera
						getDataContainer().setCurrentCameraPosition(
								cameraPosition);

						if (timer != null) {
							timer.cancel();
							isTimerRunning = false;
						}

						// No countdown starts in filter mode, while a request is still running, or
						// for the one camera move flagged by manuallyZooming. The else branch
						// clears that flag, so it skips exactly one move.
						if (!filterMode && !manuallyZooming
								&& (null == task || !task.getStatus().equals(AsyncTask.Status.RUNNING))) {
							runTime = 0;
							timer = new Timer();
							timer.schedule(new DelayTimerClass(runTime), 0, 500);
						} else {
							manuallyZooming = false;

						}
					}
				});

				// Tapping the map closes the menu, the detail popup and the stacked pins
				map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

					@Override
					public void onMapClick(LatLng camera) {
						manuallyHideMenu();
						hideBizDetailPopup();
						closeStackedPinLayout();
					}

				});

				map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

					@Override
					public void onMyLocationChange(Location mypos1) {
						LatLng mypos = new LatLng(mypos1.getLatitude(),
								mypos1.getLongitude());

						// Only the first location fix recenters the map and seeds the search
						// point; later fixes just update myLocation.
						if (myLocation == null && firstlaod) {

							pullDataPoint.setLat(mypos.latitude);
							pullDataPoint.setLon(mypos.longitude);

							firstlaod = false;
							magicBoxEnable = true;
							// Suppresses the reload countdown for the camera move that the next
							// line causes.
							manuallyZooming = true;
							// Keeps the current zoom, so only the map centre moves to the device.
							map.moveCamera(CameraUpdateFactory
									.newLatLngZoom(new LatLng(pullDataPoint
											.getLat(), pullDataPoint.getLon()),
											map.getCameraPosition().zoom));

							btnherenow
									.setBackgroundResource(R.drawable.bottommenuherenowon);
							btnherenow.setSelected(true);
							// SearchLocation takes longitude before latitude, as the pullDataPoint
							// default also does.
							getDataContainer().setHereNowLocation(
									new SearchLocation(mypos.longitude,
											mypos.latitude,
											GeneralEnums.ShowOnMapLocationType.HERE_NOW
													.toString(),
											"Current Location", true));

							checkLocalDbForLocationChooser();
							addMyLocationMarker();

						}

						myLocation = mypos;

						// The here-now point follows the device only while its type is still
						// HERE_NOW.
						if (getDataContainer().getHereNowLocation() != null
								&& getDataContainer()
										.getHereNowLocation()
										.getLocationTypeForShowOnMap()
										.equalsIgnoreCase(
												GeneralEnums.ShowOnMapLocationType.HERE_NOW
														.toString())) {
							getDataContainer().getHereNowLocation().setLat(
									myLocation.latitude);
							getDataContainer().getHereNowLocation().setLon(
									myLocation.longitude);
						}
					}
				});

				map.getUiSettings().setZoomControlsEnabled(false);
				map.getUiSettings().setMyLocationButtonEnabled(false);

				try {
					// Throws SecurityException without location permission. Then no location
					// callbacks arrive and the first-fix setup above never runs.
					map.setMyLocationEnabled(true);
				} catch (SecurityException e) {
					Log.e("PERMISSION_EXCEPTION", "PERMISSION_NOT_GRANTED");
				}

				map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
					@Override
					public void onMapLoaded() {
						MyLog.i(TAG, "***************Map Loaded");
					}
				});
			}

			// Sent on every call, even when the map was already set up.
			handler.sendEmptyMessage(5);

			// Sends message 6 to the handler after five one-second ticks
			Timer waitTimer = new Timer();
			// The local runTime shadows the field, so this countdown leaves the reload countdown
			// alone. Ticks fall at 0 to 5 s, and message 6 goes out on the sixth.
			waitTimer.schedule(new TimerTask() {
				private int runTime = 0;

				@Override
				public void run() {
					MyLog.i(TAG, "runTime===" + runTime);
					if (runTime == 5) {
						handler.sendEmptyMessage(6);
						cancel();
					}

					runTime++;
				}
			}, 0, 1000);

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	private void OnBizMarkerClick(int pos) {
		try {
			MyLog.i(TAG, "mSlidingUpPanel.getPanelState(): "
					+ mSlidingUpPanel.getPanelState());

			MyLog.i(TAG, "mSlidingUpPanel.getPanelState(): "
					+ mSlidingUpPanel.getPanelState());

			manuallyHideMenu();
			clearPopupDetailData();

			/**
			 * Show the details of a newly tapped marker, or hide the panel
			 * when the selected marker is tapped again
			 */
			if (mSlidingUpPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)
					|| mSlidingUpPanel.getPanelState().equals(
							SlidingUpPanelLayout.PanelState.COLLAPSED)) {
				// A second tap on the selected marker hides the panel and resets that marker; a
				// tap on a different marker shows its details.
				if (selectedBrandLocationPos != pos) {
					mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

					// Load the Animation

					Animation slideDownAnim = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.slideinfrombottom);

					mSlidingUpPanel.findViewById(R.id.details_parent)
							.startAnimation(slideDownAnim);

					showBizDetailPopup(pos);
				} else {
					mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
					/**
					 * Reset the markers
					 */
					if (selectedBrandLocationPos != -1
							&& categoryLocationDn
									.getCategoryLocationDetailWrappers().get(
											selectedBrandLocationPos) != null)
						setMarkerState(
								categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.getBrandId(), selectedBrandLocationPos,
								false);
				}
			} else {
				mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

				Animation slideDownAnim = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.slideinfrombottom);

				mSlidingUpPanel.findViewById(R.id.details_parent)
						.startAnimation(slideDownAnim);

				showBizDetailPopup(pos);
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	private void getCategoryLocations() {
		try {
			HttpClient.getMyHttpClient().setMacroHttpListener(HomeActivity.this);
			if (DataUtils.isOnline(this)) {
				task = new WebServiceCallASyncTask(HomeActivity.this);
				closeStackedPinLayout();
				showCustomRotatingImage();

				task.setDisableUIDialogWindow(false);

				String[] params;

				// Favorite and category requests share code "200", so both responses are handled
				// the same way.
				if (getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID) {

					params = new String[3];
					params[0] = "200";
					params[1] = "getFavoriteLocations";
					params[2] = "lon=" + pullDataPoint.getLon() + "&lat="
							+ pullDataPoint.getLat() + "&favoritesList="
							+ (DataUtils.getFavBizCommaSepString().equalsIgnoreCase("") ? " " :
								DataUtils.getFavBizCommaSepString()) + 
							"&numOfLocations="+ProjectConstants.getBizLocationsSearchCount();

				} else {
					
					params = new String[3];
					params[0] = "200";
					params[1] = "getCategoryLocations";
					params[2] = "lon=" + pullDataPoint.getLon() + "&lat="
							+ pullDataPoint.getLat() + "&category="
							+ getCurreCategoryWrapper().getCatId() + "&numOfLocations="+ProjectConstants.getBizLocationsSearchCount();
				}

				// From API 11, plain execute() runs tasks one at a time. The thread pool lets this
				// request run alongside other tasks.
				if (Build.VERSION.SDK_INT >= 11) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							params);
				} else {
					task.execute(params);
				}
			} else {
				DataUtils.showSimpleAlertDialog(HomeActivity.this, getString(
						R.string.error_dialog_header).toString(), 
						getString(R.string.network_not_available).toString());
			}
		} catch (Exception ex) {
			// The spinner may already be showing when the failure happens, so it is hidden here.
			MyLog.e(TAG, ex.getMessage(), ex);
			hideCustomRotatingImage();
		}
	}

	private void getBrandLocations() {
		try {
			HttpClient.getMyHttpClient().setMacroHttpListener(HomeActivity.this);
			if (DataUtils.isOnline(this)) {

				Double lat, lon;
				// The camera target is the default search point; a set here-now location overrides
				// it. A null camera position throws and is caught below.
				lat = getDataContainer().getCurrentCameraPosition().target.latitude;
				lon = getDataContainer().getCurrentCameraPosition().target.longitude;

				if (getDataContainer().getHereNowLocation() != null) {
					lat = getDataContainer().getHereNowLocation().getLat();
					lon = getDataContainer().getHereNowLocation().getLon();
				}

				task = new WebServiceCallASyncTask(HomeActivity.this);

				showCustomRotatingImage();

				task.setDisableUIDialogWindow(false);

				String[] params = {
						"100",
						"getBrandLocations",
						"brandId=" + selectedFilteredBrandId + "&lat=" + lat
								+ "&lon=" + lon + "&dayOfWeek="
								+ Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
								+ "&rowCount="
								+ ProjectConstants.BRAND_LOCATIONS_SEARCH_COUNT };

				if (Build.VERSION.SDK_INT >= 11) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							params);
				} else {
					task.execute(params);
				}

			} else {

				DataUtils.showSimpleAlertDialog(HomeActivity.this, getString(
						R.string.error_dialog_header).toString(), 
						getString(R.string.network_not_available).toString());
			}
		} catch (Exception ex) {
			MyLog.e(TAG, ex.getMessage(), ex);
			hideCustomRotatingImage();
		}
	}

	private void getOfferLocations() {
		try {
			HttpClient.getMyHttpClient().setMacroHttpListener(HomeActivity.this);
			if (DataUtils.isOnline(this)) {
				task = new WebServiceCallASyncTask(HomeActivity.this);

				showCustomRotatingImage();

				task.setDisableUIDialogWindow(false);

				Double lat, lon;
				lat = getDataContainer().getCurrentCameraPosition().target.latitude;
				lon = getDataContainer().getCurrentCameraPosition().target.longitude;

				if (getDataContainer().getHereNowLocation() != null) {
					lat = getDataContainer().getHereNowLocation().getLat();
					lon = getDataContainer().getHereNowLocation().getLon();
				}

				String[] params = { "700",
						"getOfferLocations",
						"offerid=" + selectedFilteredOfferId + "&lat=" + lat
								+ "&lon=" + lon + "&numLocations="
								+ ProjectConstants.OFFER_LOCATIONS_SEARCH_COUNT };

				if (Build.VERSION.SDK_INT >= 11) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							params);
				} else {
					task.execute(params);
				}

			} else {

				DataUtils.showSimpleAlertDialog(HomeActivity.this, getString(
						R.string.error_dialog_header).toString(), 
						getString(R.string.network_not_available).toString());
			}
		} catch (Exception ex) {
			MyLog.e(TAG, ex.getMessage(), ex);
			hideCustomRotatingImage();
		}
	}

	/**
	 * Linear search of categoryLocationDo by location id. Returns the index of the first match, or
	 * -1 when absent or the list is empty.
	 */
	private int isAlreadyExist(int locId) {
		for(int i=0 ; i<categoryLocationDo.getCategoryLocationDetailWrappers().size() ; i++) {
			CategoryLocationDetailWrapper wrapper = categoryLocationDo.getCategoryLocationDetailWrappers().get(i);
			
			if(wrapper.getLocationId() == locId){
				return i;
			}
		}
		
		return -1;
	}

}

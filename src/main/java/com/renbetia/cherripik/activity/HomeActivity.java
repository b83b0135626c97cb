package com.renbetia.cherripik.activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.aync.WebServiceCallASyncTask;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.listener.MacroHttpListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.GeneralEnums;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.BrandLocationOfferWrapper;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationWrapper;
import com.renbetia.cherripik.wrapper.LocationsWithOfferWrapper;
import com.renbetia.cherripik.wrapper.SearchLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;

public class HomeActivity extends BaseActivity implements MacroHttpListener, OnMapReadyCallback {

	private final static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
	private static String TAG = HomeActivity.class.getSimpleName();
	public static boolean mMapIsTouched = false;
	private GoogleMap map;
	private boolean manuallyZooming;
	private CategoryLocationWrapper categoryLocationDo = new CategoryLocationWrapper();
	private CategoryLocationWrapper categoryLocationDn = new CategoryLocationWrapper();
	private Point eightCardinalpoints[];

	private TextView resultTv, rd, rm, rOmega, zoomLevelTv;
	private SearchLocation pullDataPoint = new SearchLocation(-75.086562, 40.653989);
	private SearchLocation oldPullDataPoint = new SearchLocation(-75.086562, 40.653989);
	private int pullkey = 0;

	private Double furthestDistance = 0d;

	private Timer timer = null;
	private boolean isTimerRunning = false;
	private int runTime = 0;
	private WebServiceCallASyncTask task;
	private boolean magicBoxEnable = false;
	private int selectedBrandLocationPos = -1;

	private ArrayList<Circle> circles = new ArrayList<Circle>();
	private ImageButton btnherenow;
	private boolean firstlaod = true;

	private boolean isMyLocSelectedFromLocationChooser = false;

	private LatLng myLocation;
	private LinearLayout magicBox;
	private int magicBoxWidth;
	private int magicBoxHeight;
	private GoogleMap magicBoxMap;
	private float magicBoxZoomLevel = 16;
	private float magicBoxZoomLevelMinusFactor = .25f;
	private int selectedFilteredBrandId;
	private int selectedFilteredOfferId;
	private boolean allFoundComesInView = false;
	private boolean allPaddingFoundComesInView = false;
	private float horizontalEdgeDistane;
	private float distanceBetweenOldAndNewCentres;
	private boolean loopstart = false;
	private Marker visitedLocationMarker;
    ArrayList<BrandLocation> brandLocationWrappers = new ArrayList<BrandLocation>();
    ArrayList<LocationsWithOfferWrapper> locationsWithOfferWrappers = new ArrayList<LocationsWithOfferWrapper>();
    ArrayList<BrandLocationOfferWrapper> brandLocationOffers = new ArrayList<BrandLocationOfferWrapper>();
    ArrayList<Polyline> stackedPolyLines = new ArrayList<Polyline>();
    private LinkedList<BrandWrapper> favBrandLocationsOnScreen;
    Polyline line;
    Polyline line1;
    public CategoryReceiver pickACategoryReciever;
    int x;
    int y;


    @Override
	public void onMapReady(final GoogleMap googleMap) {
	}

	/**
	 * Messages are handled on the main thread, where the activity is built, so the map and views
	 * can be touched here directly.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// No data found for the last request.
			case 0:
				task.cancel(true);
				Toast.makeText(HomeActivity.this, "No data found.", Toast.LENGTH_LONG).show();
				hideCustomRotatingImage();
				// Outside filter mode, the old Dn set becomes Do, its markers are removed, and an
				// empty Dn is started at the current pull point.
				if (!filterMode) {
					categoryLocationDo = categoryLocationDn;
					for (CategoryLocationDetailWrapper categoryLocationDetailWrapper : categoryLocationDo
							.getCategoryLocationDetailWrappers()) {
						categoryLocationDetailWrapper.getMarker().remove();
					}
					categoryLocationDn = new CategoryLocationWrapper(getDataContainer().getCurreCategoryWrapper().getCatId(), pullDataPoint.getLat(), pullDataPoint.getLon(), 0d);
					// map.clear() drops every marker, so the user's own location marker has to be
					// added again after the redraw.
					map.clear();
					updateMap();
					addMyLocationMarker();
				} else {
					try {
						// In filter mode, arg1 says which result list to empty before message 11
						// redraws the filtered pins.
						int requestCode = msg.arg1;
						MyLog.i(TAG, "Request Code : " + requestCode);
						if (requestCode == 700) {
						        locationsWithOfferWrappers = new ArrayList<LocationsWithOfferWrapper>();
						} else if (requestCode == 100) {
						        brandLocationWrappers = new ArrayList<BrandLocation>();
						}
					} catch (Exception ignored) {
						// do nothing.
					}

					handler.sendEmptyMessage(11);
				}
				break;
			case 1:
				updateMap();
				break;
			case 2:
				getCategoryLocations();
				break;
			
			case 3:
				calculateEquationsAndGetData();
				break;
			case 4:
				checkLocalDbForLocationChooser();
				break;
			case 5: {
				Toast.makeText(getApplicationContext(), getString(R.string.loading_location_wait_task), Toast.LENGTH_LONG).show();
				break;
			}
			case 6: {
				// Only the first message 6 recenters the map, keeping the current zoom; after that
				// it only updates the favourite button.
				if (firstlaod) {
					Toast.makeText(getApplicationContext(), getString(R.string.loading_device_location_not_found), Toast.LENGTH_LONG).show();
					magicBoxEnable = true;
					manuallyZooming = true;
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pullDataPoint.getLat(), pullDataPoint.getLon()), map.getCameraPosition().zoom));
					handler.sendEmptyMessage(4);
					firstlaod = false;
				}
				if (getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID) {
                    findViewById(R.id.favourite_btn).setBackgroundResource(R.drawable.bottommenufavon);
                } else {
                    findViewById(R.id.favourite_btn).setBackgroundResource(R.drawable.bottommenufavoff);
                }
				break;
			}
			case 7: {
				// Message 8 is posted 1 ms later instead of run inline, so it runs on a later pass
				// of the message loop, after this one returns.
				this.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(8);
					}
				}, 1);

				break;
			}
			case 8: {
				// The favourite category with no saved favourites falls back to category 101.
				if (getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID
                        && (DataUtils.retrieveFavBizString() == null || DataUtils.retrieveFavBizString().size() <= 0)) {
					try {
						setCurreCategoryWrapper(getUserManager().getCategoryById(getDatabaseHelper(), 101));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				MyLog.i(TAG, "Current Cat : " + getCurreCategoryWrapper().getTitle());
				// Both flags are set before the camera is moved.
				magicBoxEnable = true;
				manuallyZooming = true;
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pullDataPoint.getLat(), pullDataPoint.getLon()), 17));
				checkLocalDbForLocationChooser();
				if (getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID) {
                    findViewById(R.id.favourite_btn).setBackgroundResource(R.drawable.bottommenufavon);
                } else {
                    findViewById(R.id.favourite_btn).setBackgroundResource(R.drawable.bottommenufavoff);
                }
				break;
			}
			case 9: {
				try {
					magicBoxEnable = true;
					manuallyZooming = true;
					CameraPosition cp = new CameraPosition.Builder().target(new LatLng(pullDataPoint.getLat(), pullDataPoint.getLon())).zoom(17.0f).build();
					// The camera position is stored before the move, and the location chooser
					// check is posted for a later pass.
					getDataContainer().setCurrentCameraPosition(cp);
					map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
					this.postDelayed(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessage(4);
						}
					}, 1);
				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage(), e);
				}
				break;
			}
			case 10:
				if (visitedLocationMarker != null) {
					visitedLocationMarker.hideInfoWindow();
				}
				break;
			case 11: {
				// The icon ids are looked up once, so every pin in one batch shares the selected
				// brand's icons.
				final int res_id = DataUtils.getBrandResourceId(selectedFilteredBrandId);
				final int pop_up_res_id = DataUtils.getBrandResourcePopupId(selectedFilteredBrandId);
				for (int i = 0; i < brandLocationWrappers.size(); i++) {
					BrandLocation selectedBrandLocation = brandLocationWrappers.get(i);
					CategoryLocationDetailWrapper categoryLocation = new CategoryLocationDetailWrapper(selectedBrandLocation.getId(),
																									   selectedBrandLocation.getId(),
																									   selectedBrandLocation.getBrand(),
																									   selectedBrandLocation.getLat(),
																									   selectedBrandLocation.getLon(),
																									   0d,
																									   selectedBrandLocation.getOfferCount(),
																									   selectedBrandLocation.isVerified(),
																									   selectedBrandLocation.isNophone(),
																									   null);

					categoryLocation.setIsFilteredPin(true);
					categoryLocation.setBrandResourceId(res_id);
					categoryLocation.setBrandresourcePopupId(pop_up_res_id);

					LatLng markerPosition = new LatLng(categoryLocation.getLat(), categoryLocation.getLon());
					// The label is the list size before the add, so it equals the pin's index.
					// With 3 entries, the new pin gets "3" and lands at index 3.
					categoryLocation = createFilteredItemMarker(categoryLocation, markerPosition, "" + categoryLocationDn.getCategoryLocationDetailWrappers().size());
					// The wrapper returned by createFilteredItemMarker is the one stored, not the
					// one built above.
					categoryLocationDn.getCategoryLocationDetailWrappers().add(categoryLocation);
				}
				makeFilterOn();
				break;
			}
			case 12: {
				final int res_id = DataUtils.getBrandResourceId(selectedFilteredBrandId);
				final int pop_up_res_id = DataUtils.getBrandResourcePopupId(selectedFilteredBrandId);

				for (int i = 0; i < locationsWithOfferWrappers.size(); i++) {
					LocationsWithOfferWrapper selectedBrandLocation = locationsWithOfferWrappers.get(i);
					// The biz location id fills both id arguments, and the offer count is fixed at
					// 1.
					CategoryLocationDetailWrapper categoryLocation = new CategoryLocationDetailWrapper(selectedBrandLocation.getBizlocation(),
																									   selectedBrandLocation.getBizlocation(),
																									   selectedBrandLocation.getBrand(),
																									   selectedBrandLocation.getLat(),
																									   selectedBrandLocation.getLon(),
																									   0d,
																									   1d,
																									   selectedBrandLocation.isVerified(),
																									   selectedBrandLocation.isNophone(),
																									   null);

					categoryLocation.setIsFilteredPin(true);
					categoryLocation.setBrandResourceId(res_id);
					categoryLocation.setBrandresourcePopupId(pop_up_res_id);

					LatLng markerPosition = new LatLng(categoryLocation.getLat(), categoryLocation.getLon());
					categoryLocation = createFilteredItemMarker(categoryLocation, markerPosition, "" + categoryLocationDn.getCategoryLocationDetailWrappers().size());
					categoryLocationDn.getCategoryLocationDetailWrappers().add(categoryLocation);
				}
				makeFilterOn();
				break;
			}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.i(TAG, "OnCreate");
		try {
			DataUtils.setDoublePanelContentView(this, R.layout.activity_home);
			initializeView();
			// Check for existence of Google Play Services APK
			if (checkPlayServices()) {
				getMapReference();
				registerReceivers();
				mSlidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
					@Override
					public void onPanelSlide(View panel, float slideOffset) {
						MyLog.i(TAG, "onPanelSlide");
					}

					@Override
					public void onPanelHidden(View panel) {
						MyLog.i(TAG, "onPanelHidden End...");
						try {
							// pullkey is 1 only after the panel has expanded, so this cleanup runs
							// once per expansion.
							if (pullkey == 1) {
								clearPopupDetailData();
								// -1 means no pin is selected. An index outside the list throws,
								// and the catch below logs it.
								if (selectedBrandLocationPos != -1 && categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos) != null) {
									setMarkerState(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos).getBrandId(), selectedBrandLocationPos, false);
								}
								pullkey = 0;
							}
							((ImageView) findViewById(R.id.pullarrow)).setImageResource(R.drawable.pullup);
						} catch (Exception e) {
							MyLog.e(TAG, e.getMessage(), e);
						}
					}

					@Override
					public void onPanelExpanded(View panel) {
						MyLog.i(TAG, "onPanelExpanded");
						((ImageView) findViewById(R.id.pullarrow)).setImageResource(R.drawable.pulldown);
						MyLog.i(TAG, "onPanelExpanded End...");

						setBizDetailPopupData();
						pullkey = 1;
					}

					@Override
					public void onPanelCollapsed(View panel) {
						MyLog.i(TAG, "onPanelCollapsed End..." + mSlidingUpPanel.getPanelState() + "    pullKey : " + pullkey);
						if (pullkey == 1) {
							// Closing is posted instead of run inside the collapse callback.
							myHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									closeSlidingUpParentLayout();
									((ImageView) findViewById(R.id.pullarrow)).setImageResource(R.drawable.pullup);
								}
							}, 0);
						}
					}

					@Override
					public void onPanelAnchored(View panel) {
						MyLog.i(TAG, "onPanelAnchored End...");
					}
				});
			}
			// Google Play Services are not available.
			else {
				MyLog.i(TAG, "No valid Google Play Services APK found.");
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume");
		// If the Here Now button is on but both the GPS and network providers are off, the button
		// and the my-location layer are turned off.
		if (btnherenow.isSelected()) {
			LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				btnherenow.setBackgroundResource(R.drawable.bottommenuherenowoff);
				map.setMyLocationEnabled(false);
				btnherenow.setSelected(false);
				// Only a stored location of the HERE_NOW type is dropped, so a location picked
				// another way is kept.
				if (getDataContainer().getHereNowLocation() != null && getDataContainer().getHereNowLocation().getLocationTypeForShowOnMap().equalsIgnoreCase(GeneralEnums.ShowOnMapLocationType.HERE_NOW.toString())) {
					getDataContainer().setHereNowLocation(null);
				}
			}
		}
		// This flag is cleared on every resume.
		getDataContainer().setDataUpdatedOnMap(false);
		checkCacheItems();
        // It is re-read on each resume and sent back in onPause, so each visible period starts
        // from the saved favourites.
        favBrandLocationsOnScreen = DataUtils.getFavBrandLocations();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UnRegisterReceivers();
		// The map is null when the Play Services check failed, so the zoom is saved only if a map
		// was obtained.
		if (map != null) {
			// Preserve latest zoom level
			DataUtils.preserveZoomLevel(map.getCameraPosition().zoom);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A cancelled java.util.Timer cannot be scheduled again, so the next run needs a new
		// Timer. The flag stops cancel() from being called on a timer that never started.
		if (isTimerRunning) {
			timer.cancel();
			isTimerRunning = false;
		}
		MyLog.i(TAG, "onPause");
        DataUtils.sendFavIfChangesHappen(favBrandLocationsOnScreen);
     }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens the home screen, and the key is still passed to super below, so the
			// default back handling also runs.
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		MyLog.i(TAG, "onActivityResult called...");
		if (requestCode == REQUEST_CODE_RECOVER_PLAY_SERVICES) {
			// Only a cancelled Play Services recovery closes the activity. Other results are
			// ignored.
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}

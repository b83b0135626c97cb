/*
 * Drives the home map screen from a single Handler: timer tasks, the SOAP response callback, panel
 * events and the broadcast receiver trigger loading and drawing by sending it numbered messages,
 * so most map calls run on the main thread that created it. Locations are looked up first in the
 * local database around the pull point and fetched from the web service as request 200 only when
 * none are stored, while favorites always come from the service; either way updateMap draws them
 * and keeps the markers of locations already shown. Each camera move restarts a 500 ms timer, and
 * about 1.5 s after the last move calculateEquationsAndGetData decides whether the view has
 * drifted far enough to move the pull point and reload. Requests 100 and 700 place brand or offer
 * pins in filter mode, which stops those reloads until filter mode is turned off. Selecting a pin
 * sets selectedBrandLocationPos, and expanding the sliding panel then fills its details from that
 * index.
 */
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

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.renbetia.cherripik.adapter.BrandListAdapter;
import com.renbetia.cherripik.adapter.PopUpOfferListAdapter;
import com.renbetia.cherripik.aync.GetBrandLocationDetailsAsyncTask;
import com.renbetia.cherripik.aync.GetBrandLocationOfferDetailsAsyncTask;
import com.renbetia.cherripik.common.listener.BrandLocationOfferResponseListener;
import com.renbetia.cherripik.common.listener.BrandLocationResponseListener;
import com.renbetia.cherripik.common.util.HttpClient;
import com.renbetia.cherripik.component.DynamicImageView;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.OfferWrapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import org.ksoap2.serialization.SoapObject;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.TimerTask;

/**
 * Home map screen. Loads category locations around a pull point, reloads when the view drifts past
 * the loaded radius, and fits results into the magic box by zooming a second map.
 * Shows brand locations as custom map markers and offers call, directions and hide dialogs for
 * them.
 * Places category location pins, groups pins that overlap on screen into a stacked
 * list, and switches between filtered and unfiltered pin sets. Each pin's snippet holds its index
 * in categoryLocationDn's detail list, and several methods parse it back.
 * Shows the detail popup for the location at selectedBrandLocationPos and fills it
 * in from a background location-details request.
 * Also receives map-ready and HTTP callbacks through the two interfaces it implements.
 */
@SuppressWarnings("ResourceType")
public class HomeActivity extends BaseActivity implements MacroHttpListener, OnMapReadyCallback {

	/**
	 * Request code for the Play services error dialog; onActivityResult ends the activity when
	 * that dialog comes back with RESULT_CANCELED.
	 */
	private final static int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;
	private static String TAG = HomeActivity.class.getSimpleName();
	public static boolean mMapIsTouched = false;
	/**
	 * Main map, taken synchronously from the main_map fragment in getMapReference. It stays null
	 * when Play services are not available, because onCreate then skips getMapReference.
	 */
	private GoogleMap map;
	/**
	 * Raised just before a camera move made by code. The next onCameraChange sees it, schedules no
	 * reload timer and lowers it again, so the move it precedes does not start a reload check.
	 */
	private boolean manuallyZooming;
	/**
	 * Previous location set. updateMap takes markers from here for locations that are still
	 * present, then carries the leftovers into the new set or removes them. Several paths assign
	 * categoryLocationDn to it just before replacing categoryLocationDn.
	 */
	private CategoryLocationWrapper categoryLocationDo = new CategoryLocationWrapper();
	/**
	 * Current location set. Snippet indexes, selectedBrandLocationPos and the stacked list all
	 * refer to positions in its detail list, so it must not be reordered or shortened while those
	 * indexes are in use; updateMap sorts it before any snippet is assigned.
	 */
	private CategoryLocationWrapper categoryLocationDn = new CategoryLocationWrapper();
	/**
	 * Eight screen points around the magic box, indexed clockwise from the left middle point (0)
	 * to the lower left diagonal (7). They are filled after layout by
	 * calculateCardinalAllEightPoints and are null before that.
	 */
	private Point[] 	eightCardinalpoints;

	/**
	 * Diagnostic labels for the reload inputs: loaded radius, edge distance, drift, zoom and the
	 * reload decision.
	 */
	private TextView resultTv, rd, rm, rOmega, zoomLevelTv;
	/**
	 * Point around which locations were last requested. The two-argument SearchLocation
	 * constructor takes longitude first, as the here-now locations built in this class show, so
	 * this starts at latitude 40.653989, longitude -75.086562.
	 */
	private SearchLocation pullDataPoint = new SearchLocation(-75.086562, 40.653989);
	/**
	 * Pull point before the last move; calculateSelectedCardinalLatLngPoints compares its screen
	 * position with the new pull point to find the direction of travel.
	 */
	private SearchLocation oldPullDataPoint = new SearchLocation(-75.086562, 40.653989);
	/**
	 * 1 while the detail panel has been expanded for a pin. onPanelHidden clears the popup and
	 * unselects the pin only when it is 1, and onPanelCollapsed only then takes the panel on to
	 * hidden.
	 */
	private int pullkey = 0;

	/**
	 * Metres from the pull point to the furthest location of the current set. This is the loaded
	 * radius that calculateEquationsAndGetData compares with how far the view reaches.
	 */
	private Double furthestDistance = 0.0;

	/**
	 * Reload timer, replaced by each camera change and cancelled by the next one or by onPause.
	 */
	private Timer timer = null;
	/**
	 * True from the creation of a reload task until its fourth run or a cancel; onPause cancels
	 * the timer only when it is set.
	 */
	private boolean isTimerRunning = false;
	/**
	 * Starting value for each new reload task, reset to 0 before every use.
	 */
	private int runTime = 0;
	/**
	 * Last web service task. A running task keeps camera changes from scheduling a reload check,
	 * and message 0 cancels it.
	 */
	private WebServiceCallASyncTask task;
	/**
	 * When true, the next updateMap or filter call fits the first results into the magic box;
	 * setZoomToTarget lowers it once the fit is applied.
	 */
	private boolean magicBoxEnable = false;
	/**
	 * Index into categoryLocationDn's detail list of the location whose popup is open; -1 means
	 * none is selected. setBizDetailPopupData must only run after this holds a valid index,
	 * otherwise get(-1) throws and the whole setup is only logged at the outer catch. It must also
	 * be a valid index when the call dialog has to fetch the number.
	 */
	private int selectedBrandLocationPos = -1;

	private ArrayList<Circle> circles = new ArrayList<Circle>();
	/**
	 * Here-now button. Its selected state is the here-now mode flag read throughout the class.
	 */
	private ImageButton btnherenow;
	/**
	 * True until the first device location arrives or message 6 stops waiting, whichever comes
	 * first; each of them starts the first load only while it is still true.
	 */
	private boolean firstlaod = true;

	/**
	 * Set by LOCATION_CHOOSER_ACTION. Together with the here-now button it decides whether the
	 * popup offers directions and shows a distance.
	 */
	private boolean isMyLocSelectedFromLocationChooser = false;

	/**
	 * Latest device position from the map's my-location listener; null until the first location
	 * arrives.
	 */
	private LatLng myLocation;
	/**
	 * Square overlay whose width and height both equal the screen width in pixels; results are
	 * fitted inside its on-screen rectangle.
	 */
	private LinearLayout magicBox;
	private int magicBoxWidth;
	private int magicBoxHeight;
	/**
	 * Second map from the test_map fragment, normally hidden. setBoundAndCenter zooms it to find a
	 * level at which the points fit, and setZoomToTarget hides it again.
	 */
	private GoogleMap magicBoxMap;
	/**
	 * Zoom being tried on magicBoxMap and the amount taken off per step; setBoundAndCenter resets
	 * them to 16 and 0.25 for every fit.
	 */
	private float magicBoxZoomLevel = 16f;
	private float magicBoxZoomLevelMinusFactor = 0.25f;
	/**
	 * Brand and offer used for the filtered pins of requests 100 and 700; the response parsers tag
	 * each result with the brand id.
	 */
	private int selectedFilteredBrandId;
	private int selectedFilteredOfferId;
	/**
	 * Fitting loop state: the first flag ends the loop, the second records that the extra left
	 * padding point has already been added.
	 */
	private boolean allFoundComesInView = false;
	private boolean allPaddingFoundComesInView = false;
	private float horizontalEdgeDistane;
	private float distanceBetweenOldAndNewCentres;
	/**
	 * Lets the fitting loop run only on magicBoxMap's first camera change after setBoundAndCenter,
	 * since the loop itself moves that camera again.
	 */
	private boolean loopstart = false;
	/**
	 * Marker for a chosen location that is not the device position. It is the only marker added
	 * with a title, which is how the marker click handler tells it apart from business pins.
	 */
	private Marker visitedLocationMarker;
    /**
     * Results of request 100, rebuilt on each response and turned into filtered pins by message
     * 11.
     */
    ArrayList<BrandLocation> brandLocationWrappers = new ArrayList<BrandLocation>();
    /**
     * Results of request 700, turned into filtered pins by message 12.
     */
    ArrayList<LocationsWithOfferWrapper> locationsWithOfferWrappers = new ArrayList<LocationsWithOfferWrapper>();
    /**
     * Offers of the selected location from the last offer-details response; onViewOffersClick
     * passes them to the offers screen.
     */
    ArrayList<BrandLocationOfferWrapper> brandLocationOffers = new ArrayList<BrandLocationOfferWrapper>();
    ArrayList<Polyline> stackedPolyLines = new ArrayList<Polyline>();
    /**
     * Favorite brand locations read in onResume and passed back to DataUtils in onPause.
     */
    private LinkedList<BrandWrapper> favBrandLocationsOnScreen;
    Polyline line;
    Polyline line1;
    /**
     * Receiver for DATA_CHANGE_ACTION broadcasts, registered in onCreate and unregistered in
     * onDestroy.
     */
    public CategoryReceiver pickACategoryReciever;
    /**
     * Last touch position recorded by CatchTouchView; RectangleView draws a dot there.
     */
    int x;
    int y;


    /**
     * Both maps are taken directly in getMapReference, so nothing here waits for this callback.
     */
    @Override
	public void onMapReady(final GoogleMap googleMap) {
	}

	/**
	 * Message hub for map work. It is created with the activity on the main thread, so timer tasks
	 * and response callbacks send it messages and the map calls in the cases below run on that
	 * thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 failed request, 1 draw, 2 fetch, 3 reload check, 4 database load, 5 and 6
			// the wait for a first device location, 7 and 8 reload after a category change, 9
			// reload at a chosen location, 10 close the location label, 11 and 12 place brand and
			// offer pins.
			switch (msg.what) {
			// No data found for the last request.
			case 0:
				// Stops the task that reported the failure before anything else reacts to it.
				task.cancel(true);
				Toast.makeText(HomeActivity.this, "No data found.", Toast.LENGTH_LONG).show();
				hideCustomRotatingImage();
				// Outside filter mode the map is emptied: every current marker is removed, the set
				// is replaced by an empty one at the pull point and updateMap runs on it. The
				// chosen-location marker is then added back, since clear() removes every marker.
				if (!filterMode) {
					categoryLocationDo = categoryLocationDn;
					for (CategoryLocationDetailWrapper categoryLocationDetailWrapper : categoryLocationDo
							.getCategoryLocationDetailWrappers()) {
						categoryLocationDetailWrapper.getMarker().remove();
					}
					categoryLocationDn = new CategoryLocationWrapper(getDataContainer().getCurreCategoryWrapper().getCatId(), pullDataPoint.getLat(), pullDataPoint.getLon(), 0d);
					map.clear();
					updateMap();
					addMyLocationMarker();
				} else {
					// In filter mode the list of the failed request is emptied, request 700 or 100
					// deciding which. Message 11 then reruns brand-pin placement over
					// brandLocationWrappers and calls makeFilterOn.
					try {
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
				// Sent about five seconds after getMapReference. If no device location has arrived
				// by then, the first load happens at the pull point's starting coordinates with
				// the current zoom, through message 4.
				if (firstlaod) {
					Toast.makeText(getApplicationContext(), getString(R.string.loading_device_location_not_found), Toast.LENGTH_LONG).show();
					magicBoxEnable = true;
					manuallyZooming = true;
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(pullDataPoint.getLat(), pullDataPoint.getLon()), map.getCameraPosition().zoom));
					handler.sendEmptyMessage(4);
					firstlaod = false;
				}
				// The favorites button shows as on only while the favorites category is current.
				if (getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID) {
                    findViewById(R.id.favourite_btn).setBackgroundResource(R.drawable.bottommenufavon);
                } else {
                    findViewById(R.id.favourite_btn).setBackgroundResource(R.drawable.bottommenufavoff);
                }
				break;
			}
			case 7: {
				// Defers message 8 by 1 ms so it runs on a later pass of the message loop, after
				// the broadcast that caused it has returned.
				this.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(8);
					}
				}, 1);

				break;
			}
			case 8: {
				// Favorites cannot be shown without stored favorites, so category 101 is used
				// instead; a lookup failure is printed and the current category kept.
				if (getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID
                        && (DataUtils.retrieveFavBizString() == null || DataUtils.retrieveFavBizString().size() <= 0)) {
					try {
						setCurreCategoryWrapper(getUserManager().getCategoryById(getDatabaseHelper(), 101));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				MyLog.i(TAG, "Current Cat : " + getCurreCategoryWrapper().getTitle());
				magicBoxEnable = true;
				manuallyZooming = true;
				// A category reload always recentres on the pull point at zoom 17. The two flags
				// make the resulting camera change skip the reload timer and make the drawn
				// results fit into the magic box.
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
				// Sent after a location is chosen. The camera goes to the new pull point at zoom
				// 17, the position is also saved in the data container, and the database load
				// follows 1 ms later on a later pass of the message loop.
				try {
					magicBoxEnable = true;
					manuallyZooming = true;
					CameraPosition cp = new CameraPosition.Builder().target(new LatLng(pullDataPoint.getLat(), pullDataPoint.getLon())).zoom(17.0f).build();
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
				// Sent two seconds after the chosen-location marker is added, from a Timer thread
				// that must not touch the map itself.
				if (visitedLocationMarker != null) {
					visitedLocationMarker.hideInfoWindow();
				}
				break;
			case 11: {
				// Builds one filtered pin per brand location. Each snippet is the list size before
				// the add, which is the index the pin then gets, so snippets stay equal to
				// positions.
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
					categoryLocation = createFilteredItemMarker(categoryLocation, markerPosition, "" + categoryLocationDn.getCategoryLocationDetailWrappers().size());
					categoryLocationDn.getCategoryLocationDetailWrappers().add(categoryLocation);
				}
				makeFilterOn();
				break;
			}
			case 12: {
				// Same as message 11 for offer locations. The offer count is fixed at 1 so every
				// pin shows the offer badge, and the location id serves as both ids.
				final int res_id = DataUtils.getBrandResourceId(selectedFilteredBrandId);
				final int pop_up_res_id = DataUtils.getBrandResourcePopupId(selectedFilteredBrandId);

				for (int i = 0; i < locationsWithOfferWrappers.size(); i++) {
					LocationsWithOfferWrapper selectedBrandLocation = locationsWithOfferWrappers.get(i);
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
			// The layout must be set before initializeView looks up views. Map setup, the receiver
			// and the panel listener follow only when Play services are present.
			DataUtils.setDoublePanelContentView(this, R.layout.activity_home);
			initializeView();
			// Check for existence of Google Play Services APK
			if (checkPlayServices()) {
				getMapReference();
				registerReceivers();
				// The panel listener keeps pullkey in step with the panel: expanding fills the
				// details for selectedBrandLocationPos, and hiding clears them and unselects the
				// pin.
				mSlidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
					@Override
					public void onPanelSlide(View panel, float slideOffset) {
						MyLog.i(TAG, "onPanelSlide");
					}

					@Override
					public void onPanelHidden(View panel) {
						MyLog.i(TAG, "onPanelHidden End...");
						// Only a panel that was expanded for a pin has data to clear; the arrow
						// icon is reset in either case, and failures are only logged.
						try {
							if (pullkey == 1) {
								clearPopupDetailData();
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

						// Detail loading starts only when the panel is fully expanded, so
						// selectedBrandLocationPos must be set before anything expands the panel.
						setBizDetailPopupData();
						pullkey = 1;
					}

					@Override
					public void onPanelCollapsed(View panel) {
						MyLog.i(TAG, "onPanelCollapsed End..." + mSlidingUpPanel.getPanelState() + "    pullKey : " + pullkey);
						if (pullkey == 1) {
							// When the panel collapses after having been expanded it is taken on
							// to hidden; posting runs that after this listener has returned.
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
		// If here-now is on but both the GPS and network providers have been turned off meanwhile,
		// here-now is switched off and a stored here-now location dropped; a chosen location of
		// another type is kept.
		if (btnherenow.isSelected()) {
			LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				btnherenow.setBackgroundResource(R.drawable.bottommenuherenowoff);
				map.setMyLocationEnabled(false);
				btnherenow.setSelected(false);
				if (getDataContainer().getHereNowLocation() != null && getDataContainer().getHereNowLocation().getLocationTypeForShowOnMap().equalsIgnoreCase(GeneralEnums.ShowOnMapLocationType.HERE_NOW.toString())) {
					getDataContainer().setHereNowLocation(null);
				}
			}
		}
		// Marks the map data as not yet updated, then prunes expired caches and takes the favorite
		// snapshot that onPause hands back.
		getDataContainer().setDataUpdatedOnMap(false);
		checkCacheItems();
        favBrandLocationsOnScreen = DataUtils.getFavBrandLocations();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UnRegisterReceivers();
		// The zoom saved here is what getMapReference restores on the next start.
		if (map != null) {
			// Preserve latest zoom level
			DataUtils.preserveZoomLevel(map.getCameraPosition().zoom);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A pending reload check must not fire while the activity is paused.
		if (isTimerRunning) {
			timer.cancel();
			isTimerRunning = false;
		}
		MyLog.i(TAG, "onPause");
        DataUtils.sendFavIfChangesHappen(favBrandLocationsOnScreen);
     }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the home screen; the key event still goes to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			startActivity(home);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		MyLog.i(TAG, "onActivityResult called...");
		// Only the Play services recovery dialog is handled here: cancelling it ends the activity.
		if (requestCode == REQUEST_CODE_RECOVER_PLAY_SERVICES) {
			if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

    @Override
    public void responseReceived(int requestCode, SoapObject data, int returnCode) {
        // A return code of -1 marks a failed request; message 0 carries the request code in arg1
        // so the filter branch knows which list to empty.
        if (returnCode == -1) {
            try {
                MyLog.i(getClass().getSimpleName(), "request code=-1 task will be cancel");
                Message msg = new Message();
                msg.what = 0;
                msg.arg1 = requestCode;
                handler.sendMessage(msg);
            } catch (Exception e) {
                MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
            }

        } else if (requestCode == 100) {
                // A null body sends no message at all, while an empty body still sends message 11
                // with an empty list. A malformed entry is logged and skipped.
                if (data != null) {
                    brandLocationWrappers = new ArrayList<>();
                    if (data != null && data.getPropertyCount() > 0) {
                        for (int i = 0; i < data.getPropertyCount(); i++) {
                            try {
                                BrandLocation brandLocation = new BrandLocation();
                                brandLocation.parseFromSoapObject((SoapObject) data.getProperty(i));
                                brandLocation.setBrand(selectedFilteredBrandId);
                                brandLocationWrappers.add(brandLocation);
                            } catch (Exception e) {
                                MyLog.e(TAG, e.getMessage(), e);
                            }
                        }
                    } else {
                        MyLog.i(TAG, "Response  bodyObject: " + null);
                    }
                    handler.sendEmptyMessage(11);
                }
            } else if (requestCode == 700) {
                    // Same handling as request 100, ending in message 12.
                    if (data != null) {
                        locationsWithOfferWrappers = new ArrayList<>();
                        if (data != null && data.getPropertyCount() > 0) {
                            MyLog.i(TAG, "Response  bodyObject: " + data.toString());
                            for (int i = 0; i < data.getPropertyCount(); i++) {
                                try {
                                    LocationsWithOfferWrapper locationsWithOffer = new LocationsWithOfferWrapper();
                                    locationsWithOffer.parseFromSoapObject((SoapObject) data.getProperty(i));
                                    locationsWithOffer.setBrand(selectedFilteredBrandId);
                                    locationsWithOfferWrappers.add(locationsWithOffer);
                                } catch (Exception e) {
                                    MyLog.e(TAG, e.getMessage(), e);
                                }
                            }
                        } else {
                            MyLog.i(TAG, "Response  bodyObject: " + null);
                        }
                        handler.sendEmptyMessage(12);
                    }
                }  else if(requestCode == 200) {
                        // Request 200 rebuilds the current set at the pull point. For each parsed
                        // entry the straight-line distance from the pull point in metres becomes
                        // its search radius, and furthestDistance ends as the largest radius among
                        // kept entries, e.g. kept entries at 300, 1200 and 800 m give 1200 m.
                        if (data != null) {
                            try {
                                MyLog.i(TAG, "**************categoryLocationDn.getCategoryLocationDetailWrappers().size() Before Pull Dta point: " + pullDataPoint.getLat());
                                categoryLocationDn = new CategoryLocationWrapper(getDataContainer().getCurreCategoryWrapper().getCatId(), pullDataPoint.getLat(),pullDataPoint.getLon(),0.0);
                                if(data != null && data.getPropertyCount() > 0) {
                                    ArrayList<CategoryLocationDetailWrapper> categoryLocationDetailWrappers = new ArrayList<>();
                                    furthestDistance = 0.0;
                                    for(int i=0; i<data.getPropertyCount(); i++) {
                                        CategoryLocationDetailWrapper categoryLocation = new CategoryLocationDetailWrapper();
                                        float[] distance = new float[1];
                                        // A malformed entry (not an object, or without a position)
                                        // is logged and skipped while the rest are still parsed.
                                        try {
                                            categoryLocation.parseFromSoapObject((SoapObject) data.getProperty(i));
                                            Location.distanceBetween(pullDataPoint.getLat(), pullDataPoint.getLon(), categoryLocation.getLat(), categoryLocation.getLon(), distance);
                                        } catch (Exception e) {
                                            MyLog.e(TAG, e.getMessage(), e);
                                            continue;
                                        }
                                        categoryLocation.setRadiusOfSearch((double)distance[0]);
                                        try {
                                            categoryLocation.setBrandResourceId(DataUtils.getBrandResourceId(categoryLocation.getBrandId()));
                                            categoryLocation.setBrandresourcePopupId(DataUtils.getBrandResourcePopupId(categoryLocation.getBrandId()));
                                        } catch(Exception e) {}
                                        // Entries whose brand has no marker icon, a resource id
                                        // that is not positive, are dropped and do not count
                                        // towards furthestDistance.
                                        if(categoryLocation.getBrandResourceId() > 0) {
                                            if (categoryLocation.getRadiusOfSearch() > furthestDistance) {
                                                furthestDistance = categoryLocation.getRadiusOfSearch();
                                            }
                                            MyLog.i(TAG, "**************categoryLocationDn.getCategoryLocationDetailWrappers().size() add: " + categoryLocationDetailWrappers.size());
                                            categoryLocationDetailWrappers.add(categoryLocation);
                                        }
                                    }
                                    categoryLocationDn.setRadiusOfSearch(furthestDistance);
                                    MyLog.i(TAG, "**************categoryLocationDn.getCategoryLocationDetailWrappers().size() Before categoryLocationDetailWrappers.size(): " + categoryLocationDetailWrappers.size());
                                    categoryLocationDn.setCategoryLocationDetailWrappers(categoryLocationDetailWrappers);
                                    // Only non-favorite results are saved to the database, and the
                                    // set is replaced by what the save returns; favorites are kept
                                    // in memory only.
                                    if (getCurreCategoryWrapper().getCatId() != ProjectConstants.FAVORITE_CAT_ID) {
                                        categoryLocationDn = getUserManager().saveCategoryLocations(getDatabaseHelper(), categoryLocationDn);
                                    }
                                } else {
                                    MyLog.i(TAG, "Response  bodyObject: " + null);
                                }
                                MyLog.i(TAG, "**************categoryLocationDn.getCategoryLocationDetailWrappers().size() Before Handler: " + categoryLocationDn.getCategoryLocationDetailWrappers().size());
                                // Sent even for an empty body, so updateMap still runs and hides
                                // the spinner.
                                handler.sendEmptyMessage(1);
                            } catch (Exception e) {
                                Log.e(getClass().getSimpleName(), e.getMessage(), e);
                            }
                        }
            }

    }

    private void registerReceivers() {
        // One receiver handles every DATA_CHANGE_ACTION broadcast and branches on its
        // broadcastType extra.
        pickACategoryReciever = new CategoryReceiver();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                pickACategoryReciever.goAsync();
            }
        } catch (Exception e) {
        }
        registerReceiver(pickACategoryReciever, new IntentFilter("com.renbetia.cherripik.DATA_CHANGE_ACTION"));

    }

    private void UnRegisterReceivers() {
        // Guarded because the receiver is created only when Play services were found in onCreate.
        if (pickACategoryReciever != null)
            unregisterReceiver(pickACategoryReciever);

    }

    private void resetBizPinsMarkers() {
        // Reapplies the hidden-brands preference to every pin after a brand is hidden or shown
        // again. Visible non-filtered pins become the current brand locations, and an update
        // broadcast follows.
        MyLog.i(TAG, "resetBizPinsMarkers start");
        ArrayList<CategoryLocationDetailWrapper> currentBrandLocations = new ArrayList<>();
        for(int i=0; i<categoryLocationDn.getCategoryLocationDetailWrappers().size(); i++) {
            if(DataUtils.isBrandExistInHide(categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getBrandId())) {
                categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarker().setVisible(false);
            } else {
                categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarker().setVisible(true);
                if (!categoryLocationDn.getCategoryLocationDetailWrappers().get(i).isFilteredPin()) {
                    currentBrandLocations.add(categoryLocationDn.getCategoryLocationDetailWrappers().get(i));
                }
            }
        }
        MyLog.i(TAG, "resetBizPinsMarkers end");
        setCurrentBrandLocations(currentBrandLocations);
        sendUpdateMapDataBroadCast();
    }

    private void sendUpdateMapDataBroadCast() {
        try {
            // The UPDATE_MAP_DATA broadcast goes out half a second later; a failure to post it is
            // ignored.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intnet = new Intent("com.renbetia.cherripik.UPDATE_MAP_DATA");
                    sendBroadcast(intnet);
                }
            }, 500);
        } catch(Exception e) {}
    }

    private void resetBizPinsMarkersOfSelectedBrand(BrandWrapper selectedBrandWrapper) {
        // Collects every loaded location of the given brand, with id, position and offer count, as
        // the data container's show-on-map list.
        ArrayList<BrandLocation> selectedBrandWrapperArrLst = new ArrayList<>();
        for(int i=0; i<categoryLocationDn.getCategoryLocationDetailWrappers().size(); i++) {
            if(categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getBrandId() == selectedBrandWrapper.getBrandId()) {
                BrandLocation selecetdBrandLocation = new BrandLocation();
                selecetdBrandLocation.setId(categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getLocationId());
                selecetdBrandLocation.setLat(categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getLat());
                selecetdBrandLocation.setLon(categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getLon());
                selecetdBrandLocation.setOfferCount(categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getOfferCount());
                selectedBrandWrapperArrLst.add(selecetdBrandLocation);
            }
        }
        getDataContainer().setSelectedBrandLocationsForShowOnMap(selectedBrandWrapperArrLst);
    }

    private boolean checkPlayServices() {
        // Returns false both when a recoverable error dialog is shown and when the device is
        // unsupported, so onCreate skips all map setup; the dialog's result comes back through
        // onActivityResult with REQUEST_CODE_RECOVER_PLAY_SERVICES.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if(status != ConnectionResult.SUCCESS) {
            if(GooglePlayServicesUtil.isUserRecoverableError(status)) {
                showErrorDialog(status);
            } else {
                Toast.makeText(this, "This device is not supported.", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    private boolean checkLocationServices() {
        // Returns false right after showing the dialog without waiting for the user, so the caller
        // stops and the user has to tap again after turning location on.
        boolean enabled = true;
        final LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // If neither provider is enabled, offer to open the location settings
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            final Dialog pDialog = new Dialog(this, R.style.Dialog);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_location_services, null);

            Button btnYes = (Button) layout.findViewById(R.id.positiveButton);
            btnYes.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } catch (Exception e) {
                        MyLog.e(TAG, e.getMessage(), e);
                    }
                    pDialog.dismiss();
                }
            });

            Button btnNo = (Button) layout.findViewById(R.id.negativeButton);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pDialog.dismiss();
                }
            });

            // The dialog width: 300 dp in pixels, so 900 px at density 3.0.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            pDialog.addContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

            pDialog.getWindow().setGravity(Gravity.CENTER);
            // Clearing the dim flag keeps the map undimmed behind the dialog, and
            // setCancelable(false) leaves the two buttons as the only way to close it.
            pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            pDialog.setCancelable(false);
            pDialog.show();
            enabled = false;
        }

        return enabled;
    }

    private void showErrorDialog(int errorCode) {
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, REQUEST_CODE_RECOVER_PLAY_SERVICES);
        dialog.show();
    }

    private void setBottomBarAboveView() {
        // Let the fragment extend below the bottom bar
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.fragment_parent).getLayoutParams();
        // Rule anchor 0 removes the ABOVE constraint.
        params.addRule(RelativeLayout.ABOVE, 0);
        (findViewById(R.id.fragment_parent)).setLayoutParams(params);
        // Once the bottom bar has a height, the here-now button's bottom margin grows by it. The
        // listener removes itself because every later layout pass would add the height again; the
        // removal method was renamed in Jelly Bean, hence the version check.
        findViewById(R.id.bottom_bar).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.btnherenow).getLayoutParams();
                params.bottomMargin = params.bottomMargin + findViewById(R.id.bottom_bar).getHeight();
                findViewById(R.id.btnherenow).setLayoutParams(params);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById(R.id.bottom_bar).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    findViewById(R.id.bottom_bar).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private void initializeView() {
        findViewById(R.id.footer_nav_map_btn).setSelected(true);
        // Diagnostic values written by calculateEquationsAndGetData.
        this.rd = (TextView) findViewById(R.id.r_d_value);
        this.rm = (TextView) findViewById(R.id.r_m_value);
        this.rOmega = (TextView) findViewById(R.id.r_o_value);
        this.zoomLevelTv = (TextView) findViewById(R.id.zoomLevel_value);
        this.resultTv = (TextView) findViewById(R.id.result_value);

        btnherenow = (ImageButton)findViewById(R.id.btnherenow);
        magicBox = (LinearLayout) findViewById(R.id.magic_box);
        // Sizing the magic box also schedules the eight cardinal points for after layout.
        setHeightOfMagicBox();
        // After this, CatchTouchView is added as the last child of home_parent, so it lies over
        // the other children and sees each touch first.
        setBottomBarAboveView();
        ((RelativeLayout) findViewById(R.id.home_parent)).addView(new CatchTouchView(this));
    }

    private void setHeightOfMagicBox() {
        // Makes the magic box square with side equal to the screen width, e.g. 1080 x 1080 px on a
        // 1080 px wide screen.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)magicBox.getLayoutParams();
        layoutParams.height = metrics.widthPixels;
        magicBox.setLayoutParams(layoutParams);
        // magicBox.getTop() is only known after layout, so the cardinal points are computed in a
        // one-shot layout listener that removes itself.
        magicBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                calculateCardinalAllEightPoints();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    magicBox.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    magicBox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        magicBoxHeight = metrics.widthPixels;
        magicBoxWidth = metrics.widthPixels;
        MyLog.i(TAG, "magicBoxHeight : " + magicBoxHeight);
        MyLog.i(TAG, "magicBoxWidth : " + magicBoxWidth);
        MyLog.i(TAG, "widthPixels : " + metrics.widthPixels);
        MyLog.i(TAG, "heightPixels : " + metrics.heightPixels);
    }

    private void showBizDetailPopup(int markerPos) {
        // Moves the selection to markerPos: the old pin's icon is redrawn unselected, the new one
        // selected, and the brand title, banner and button visibility are set from the new
        // location. An out-of-range markerPos throws on the first log line and is only logged,
        // leaving the old selection in place.
        try {
            MyLog.i(TAG, "BrandId :" + categoryLocationDn.getCategoryLocationDetailWrappers().get(markerPos).getBrandId()
                    + "    Loc Id: " + categoryLocationDn.getCategoryLocationDetailWrappers().get(markerPos).getLocationId());
            if (selectedBrandLocationPos != -1) {
                try {
                    setMarkerState(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos).getBrandId(), selectedBrandLocationPos, false);
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage(), e);
                }
            }
            MyLog.i(TAG, "markerPos : " + markerPos);
            selectedBrandLocationPos = markerPos;
            MyLog.i(TAG, "selectedBrandLocationPos : " + selectedBrandLocationPos);
            MyLog.i(TAG, "Marker : " + categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos).getMarker());
            setMarkerState(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos).getBrandId(), selectedBrandLocationPos, true);
            // The brand is resolved once through DataUtils' brand lookup and cached on the
            // wrapper.
            if(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos).getBrandWrapper() == null) {
                categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos).setBrandWrapper(DataUtils.extractBrandFromHashMapById(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos).getBrandId()));
            }
            final BrandWrapper selectedBrandWrapper = categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos).getBrandWrapper();
            RelativeLayout rootView = (RelativeLayout) findViewById(R.id.biz_detail_popup);
            ((TextView)rootView.findViewById(R.id.biz_name)).setText(selectedBrandWrapper.getTitle());
            ((DynamicImageView)rootView.findViewById(R.id.pullup_banner)).setImageDrawable(getResources().getDrawable(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos).getBrandresourcePopupId()));

            ((ImageView)findViewById(R.id.callnow)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null number makes the dialog fetch the phone of the selected location
                    // itself.
                    showCallDialog(null);
                }
            });

            // Directions need a start point, so they are offered only with here-now on or a
            // location from the chooser.
            if(btnherenow.isSelected() || isMyLocSelectedFromLocationChooser) {
                ((ImageView)findViewById(R.id.getdirections)).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.getdirections)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDirectionsDialog(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos), selectedBrandWrapper.getTitle());
                    }
                });
            } else {
                ((ImageView)findViewById(R.id.getdirections)).setVisibility(View.INVISIBLE);
            }

            // Locations flagged as having no phone hide the call button.
            if(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos).isNophone()) {
                ((ImageView)findViewById(R.id.callnow)).setVisibility(View.INVISIBLE);
            } else {
                ((ImageView)findViewById(R.id.callnow)).setVisibility(View.VISIBLE);
            }

        } catch(Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
    }

    private void closeSlidingUpParentLayout() {
        // Only a panel that is expanded or collapsed is hidden; a panel in any other state, such
        // as anchored, is left as it is.
        if(mSlidingUpPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)
                || mSlidingUpPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    /**
     * Redraws the pin at selectedPos with its brand icon, the offer badge when its offer count is
     * above zero, the verified badge, and the icon's selected state set to state. The pin is found
     * by selectedPos, and an invalid position throws to the caller.
     */
    private void setMarkerState(int brandId, int selectedPos, boolean state){
        DisplayMetrics displaymetrics;
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View marker = inflater.inflate(R.layout.custom_marker_layout, null);
        displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        ((ImageView)marker.findViewById(R.id.custom_marker_icon)).setImageDrawable(getResources().getDrawable(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedPos).getBrandResourceId()));

        if(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedPos).getOfferCount() != null && categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedPos).getOfferCount() > 0.0){
            ((ImageView)marker.findViewById(R.id.custom_marker_offer_icon)).setVisibility(View.VISIBLE);
        }else{
            ((ImageView)marker.findViewById(R.id.custom_marker_offer_icon)).setVisibility(View.GONE);
        }
        if(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedPos).isVerified()){
            ((ImageView)marker.findViewById(R.id.custom_marker_verified_icon)).setVisibility(View.VISIBLE);
        }else{
            ((ImageView)marker.findViewById(R.id.custom_marker_verified_icon)).setVisibility(View.GONE);
        }

        ((ImageView)marker.findViewById(R.id.custom_marker_icon)).setSelected(state);
        // The inflated view is rendered into the marker's icon and is not kept.
        categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedPos).getMarker().setIcon(DataUtils.createDrawableFromView(this, marker, displaymetrics));
    }

    /**
     * Does nothing when the panel is already hidden. selectedBrandLocationPos keeps its value
     * afterwards, so a later hide or tap still refers to the last pin.
     */
    public void hideBizDetailPopup(){
        MyLog.i(TAG, "hideBizDetailPopup  mSlidingUpPanel.getPanelState() : "+mSlidingUpPanel.getPanelState());
        if(!mSlidingUpPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.HIDDEN)){
            closeSlidingUpParentLayout();
            clearPopupDetailData();
            if(selectedBrandLocationPos!=-1) {
                if(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos)!=null)
                    setMarkerState(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos).getBrandId(), selectedBrandLocationPos, false);
            }
        }
    }

    /**
     * Click handler for the screen's buttons, chosen by view id.
     */
    public void onButtonClick(View v) {
        if (v.getId() == R.id.pullarrow) {
            // nothing to do for the pull arrow
        } else if (v.getId() == R.id.btnlocationchooser) {
            // Opening the location chooser or the category picker also closes the detail panel and
            // the menu.
            Intent settingsActivityActivityIntent = new Intent(v.getContext(),
                    ChangeLocationActivity.class);
            startActivity(settingsActivityActivityIntent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

            hideBizDetailPopup();
            manuallyHideMenu();
        } else if (v.getId() == R.id.managecategories) {
            Intent settingsActivityActivityIntent = new Intent(v.getContext(),
                    PickACategoryActivity.class);
            startActivity(settingsActivityActivityIntent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            hideBizDetailPopup();
            manuallyHideMenu();
        } else if (v.getId() == R.id.searchbrand) {
            // Brand search reuses the menu item of the business list button.
            View viewLocal = findViewById(R.id.seebizlistbtn);
            onMenuItemClick(viewLocal);

            hideBizDetailPopup();
            manuallyHideMenu();
        } else if (v.getId() == R.id.favourite_btn) {
            // Switching to favorites happens only from another category and only with stored
            // favorites; the change reaches the map through this activity's own receiver as
            // PICK_A_CATEGORY_ACTION, which reloads. Without favorites a dialog offers the brand
            // list instead.
            if (getDataContainer().getCurreCategoryWrapper()
                    .getCatId() != ProjectConstants.FAVORITE_CAT_ID) {
                if(DataUtils.retrieveFavBizString()!=null && DataUtils.retrieveFavBizString().size()>0){
                    DataUtils.preserveSelecetedCatId(ProjectConstants.FAVORITE_CAT_ID);
                    try {
                        getDataContainer().setCurreCategoryWrapper(getUserManager().getCategoryById(
                                getDatabaseHelper(), ProjectConstants.FAVORITE_CAT_ID));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intnet = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
                    intnet.putExtra("broadcastType",
                            "PICK_A_CATEGORY_ACTION");
                    intnet.putExtra("catTitle", "Favorites");
                    sendBroadcast(intnet);
                    getDataContainer().setDataUpdatedOnMap(true);
                }else{
                    showNoFavoritesDialog();
                }
            }
        } else if (v.getId() == R.id.btnherenow) {
            // With location services off this does nothing more, the settings dialog being shown
            // instead.
            if(checkLocationServices()){
                // Turning here-now on leaves filter mode and asks for a magic box fit; turning it
                // off clears the fit flag, which sends the code below to its switch-off branch.
                if (!btnherenow.isSelected()) {
                    if (filterMode) {
                        makeFilterOff(false);
                    }
                    magicBoxEnable = true;
                } else {
                    magicBoxEnable = false;
                }
                if (map != null) {
                    // The map's listener sets myLocation on this thread, from the last known fix
                    // as the layer comes on; a later fix can't arrive while this click runs.
                    map.setMyLocationEnabled(true);
                    MyLog.i(TAG, "myLocation: " + myLocation);
                    // Turning on with a fix moves the camera to it and keeps the current zoom.
                    if (myLocation != null && magicBoxEnable) {
                        map.moveCamera(CameraUpdateFactory
                                .newCameraPosition(new CameraPosition.Builder().target(myLocation)
                                        .zoom(map.getCameraPosition().zoom).build()));
                        getDataContainer().setHereNowLocation(
                                new SearchLocation(myLocation.longitude, myLocation.latitude,
                                        GeneralEnums.ShowOnMapLocationType.HERE_NOW.toString(), "Current Location", true));
                        btnherenow.setBackgroundResource(R.drawable.bottommenuherenowon);
                        btnherenow.setSelected(true);
                        addMyLocationMarker();
                    } else {
                        // Switched off, or no fix: the button goes back to off, the my-location
                        // layer is turned off, and a stored here-now location is dropped with its
                        // marker. A stored location of any other type is kept.
                        btnherenow.setBackgroundResource(R.drawable.bottommenuherenowoff);
                        map.setMyLocationEnabled(false);
                        btnherenow.setSelected(false);
                        if (getDataContainer().getHereNowLocation() != null && getDataContainer()
                                .getHereNowLocation().getLocationTypeForShowOnMap()
                                .equalsIgnoreCase(GeneralEnums.ShowOnMapLocationType.HERE_NOW.toString())) {
                            getDataContainer().setHereNowLocation(null);
                            if (visitedLocationMarker != null)
                                visitedLocationMarker.remove();
                        }
                        // magicBoxEnable is still true here only when here-now was being turned
                        // on, so the toast reports that no device position is known rather than a
                        // switch-off.
                        if (magicBoxEnable)
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.loading_device_location_not_found),
                                    Toast.LENGTH_LONG).show();
                        map.setMyLocationEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Puts the detail panel back into its loading state: sections hidden, spinners shown,
     * checkboxes unchecked, texts emptied. The details response later hides the spinner, and the
     * correction and rating actions refuse to run while it is visible.
     */
    private void clearPopupDetailData(){
        LinearLayout moView = (LinearLayout) findViewById(R.id.more_detail);
        ((LinearLayout)moView.findViewById(R.id.location_detail_layout)).setVisibility(View.GONE);
        ((LinearLayout)moView.findViewById(R.id.offer_detail_layout)).setVisibility(View.GONE);
        ((CheckBox)moView.findViewById(R.id.hide_biz_onoff_state)).setChecked(false);
        ((CheckBox)moView.findViewById(R.id.add_to_fav_onoff_state)).setChecked(false);
        ((ProgressBar)moView.findViewById(R.id.location_detail_progress_bar)).setVisibility(View.VISIBLE);
        ((ProgressBar)moView.findViewById(R.id.offers_detail_progress_bar)).setVisibility(View.VISIBLE);
        ((TextView)moView.findViewById(R.id.biz_distance)).setText("");
        ((TextView)moView.findViewById(R.id.biz_address1)).setText("");
        ((TextView)moView.findViewById(R.id.biz_address1a)).setText("");
        ((TextView)moView.findViewById(R.id.biz_address2)).setText("");
        ((TextView)moView.findViewById(R.id.biz_phone)).setText("");
        ((TextView)moView.findViewById(R.id.biz_hours_open)).setText("");
    }

    private void updateOfferDetailLayout(){
        // Shows the offers section only when the selected location has a positive offer count,
        // then loads its offers in the background. The response stores them in brandLocationOffers
        // and lists them, or hides the section when none come back.
        try{

            final RelativeLayout bizLayoutParent = (RelativeLayout)findViewById(R.id.details_parent);
            if(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos).getOfferCount() != null && categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos).getOfferCount()>0.0) {
                LinearLayout moView = (LinearLayout) findViewById(R.id.more_detail);
                ((LinearLayout)moView.findViewById(R.id.offer_detail_layout)).setVisibility(View.GONE);
                ((ProgressBar)moView.findViewById(R.id.offers_detail_progress_bar)).setVisibility(View.VISIBLE);
                ((RelativeLayout)findViewById(R.id.offer_detail_parent_layout)).setVisibility(View.VISIBLE);
                ((LinearLayout)findViewById(R.id.offer_detail_layout)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onViewOffersClick();
                    }
                });
                final ProgressBar offerProgressDialog = (ProgressBar)bizLayoutParent.findViewById(R.id.offers_detail_progress_bar);
                GetBrandLocationOfferDetailsAsyncTask offersTask = new GetBrandLocationOfferDetailsAsyncTask(getBaseContext());
                offersTask.setResponseResultListener(new BrandLocationOfferResponseListener() {
                    @Override
                    public void gotResponse(ArrayList<BrandLocationOfferWrapper> brandLocationOffersResponse) {
                        // The response replaces the list that onViewOffersClick reads.
                        brandLocationOffers = brandLocationOffersResponse;
                        MyLog.i(TAG, "************************GetBrandLocationOfferDetailsAsyncTask Response reveive");
                        offerProgressDialog.setVisibility(View.GONE);
                        ((LinearLayout)bizLayoutParent.findViewById(R.id.offer_detail_layout)).setVisibility(View.VISIBLE);
                        // A null or empty result hides the whole offers section.
                        if(brandLocationOffers!=null && brandLocationOffers.size()>0){
                            ListView bizPopupOffersList = (ListView) bizLayoutParent.findViewById(R.id.biz_popup_offers_list);
                            bizPopupOffersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                    onViewOffersClick();
                                }
                            });
                            bizPopupOffersList.setAdapter(
                                    new PopUpOfferListAdapter(HomeActivity.this, R.layout.popup_offer_list_item,
                                            R.id.popup_offer_item_name, brandLocationOffers));
                            DataUtils.setListViewHeightBasedOnChildren(bizPopupOffersList);
                        }else{
                            ((RelativeLayout)findViewById(R.id.offer_detail_parent_layout)).setVisibility(View.GONE);
                        }
                    }
                });

                // Parameter order is location id, then brand id.
                Integer[] params = {categoryLocationDn.getCategoryLocationDetailWrappers()
                        .get(selectedBrandLocationPos).getLocationId(),categoryLocationDn.getCategoryLocationDetailWrappers()
                        .get(selectedBrandLocationPos).getBrandId()};
                // The thread pool lets this request run alongside the location-details request;
                // from Honeycomb on, plain execute runs tasks one at a time.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    offersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                } else {
                    offersTask.execute(params);
                }
            }else{
                ((RelativeLayout)findViewById(R.id.offer_detail_parent_layout)).setVisibility(View.GONE);


            }
        }catch (Exception ex){
            MyLog.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Opens the offers screen for the selected location's brand, with the offers last loaded for
     * the popup copied into OfferWrapper objects and a filtered-pin copy of the location. Any
     * failure is swallowed and nothing opens.
     */
    private void onViewOffersClick(){
        try{
            Intent intent = new Intent(HomeActivity.this, CheckOutOffersActivity.class);
            intent.putExtra("fromTeaserBrandId", categoryLocationDn.getCategoryLocationDetailWrappers()
                    .get(selectedBrandLocationPos).getBrandId());
            ArrayList<OfferWrapper> offerWrappersfromTeaser = new ArrayList<OfferWrapper>();
            // Iterates the offers last stored by the offer-details response; before any response
            // this is the empty list created with the activity.
            for(int i=0;i<brandLocationOffers.size();i++){
                OfferWrapper offerWrapper = new OfferWrapper();
                offerWrapper.setExpirationDate(brandLocationOffers.get(i).getExpirationDate());
                offerWrapper.setOfferId(brandLocationOffers.get(i).getId());
                offerWrapper.setImage(brandLocationOffers.get(i).getImage());
                offerWrapper.setVideo(brandLocationOffers.get(i).getVideo());
                offerWrapper.setBrandId(brandLocationOffers.get(i).getBrandId());
                offerWrapper.setName(brandLocationOffers.get(i).getName());
                offerWrapper.setOfferType(brandLocationOffers.get(i).getOfferType());
                offerWrappersfromTeaser.add(offerWrapper);
                MyLog.i(TAG, "OFFER CLICK : "+i + " --  "+String.valueOf(offerWrappersfromTeaser.get(i)));

            }
            intent.putExtra("offerWrappersfromTeaser", offerWrappersfromTeaser);
            intent.putExtra("fromScreen", TAG);
            CategoryLocationDetailWrapper selecetdBrandLocation = categoryLocationDn.getCategoryLocationDetailWrappers()
                    .get(selectedBrandLocationPos);
            // The copy gets a search radius of 0 and no brand wrapper, and is marked as a filtered
            // pin.
            CategoryLocationDetailWrapper categoryLocation = new CategoryLocationDetailWrapper(selecetdBrandLocation.getId(), selecetdBrandLocation.getLocationId(), selecetdBrandLocation.getBrandId(), selecetdBrandLocation.getLat(), selecetdBrandLocation.getLon(), 0.0, selecetdBrandLocation.getOfferCount(), selecetdBrandLocation.isVerified(), selecetdBrandLocation.isNophone(),  null);
            categoryLocation.setIsFilteredPin(true);
            categoryLocation.setBrandresourcePopupId(selecetdBrandLocation.getBrandresourcePopupId());
            intent.putExtra("categoryLocation", categoryLocation);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }catch(Exception ex){

        }
    }


	/**
	 * Binds the expanded panel to the location at selectedBrandLocationPos and starts the offer
	 * and detail requests. The brand wrapper is captured once, while most click handlers read
	 * selectedBrandLocationPos only when they are clicked.
	 */
	private void setBizDetailPopupData() {

		// Toast shown when correction or rating is tapped before the details have arrived.
		final Toast loadingLocationDataToast = Toast.makeText(this,
				"Loading location data. Please wait...", Toast.LENGTH_SHORT);

		try {
			final RelativeLayout bizLayoutParent = (RelativeLayout) findViewById(R.id.details_parent);
			final ProgressBar locationDetailProgressDialog = (ProgressBar) bizLayoutParent
					.findViewById(R.id.location_detail_progress_bar);
			// Offers are requested first; the detail request is started at the end of this method.
			updateOfferDetailLayout();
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

			// Captured once; the hide, favorite, share, correction and rating handlers keep this
			// brand even if the selection changes later.
			final BrandWrapper selectedBrandWrapper = categoryLocationDn
					.getCategoryLocationDetailWrappers()
					.get(selectedBrandLocationPos).getBrandWrapper();
			CheckBox cb = (CheckBox) bizLayoutParent
					.findViewById(R.id.hide_biz_onoff_state);

			// The hide checkbox's new checked state goes to the confirmation dialog, which hides
			// or shows the brand, or puts the box back if cancelled.
			cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showHideBizDialog(selectedBrandWrapper,
							((CheckBox) bizLayoutParent
									.findViewById(R.id.hide_biz_onoff_state))
									.isChecked());

				}
			});

			// The favorite box is set from the stored favorites before its listener is attached,
			// so the initial state does not trigger any change.
			CheckBox cbFav = (CheckBox) findViewById(R.id.add_to_fav_onoff_state);

			cbFav.setChecked(DataUtils.isBrandExistInFav(selectedBrandWrapper
					.getBrandId()));

			cbFav = (CheckBox) bizLayoutParent
					.findViewById(R.id.add_to_fav_onoff_state);
			cbFav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In the favorites category unchecking goes through a removal dialog;
					// elsewhere the offers are reloaded and the brand added to or removed from
					// favorites by the box's new state.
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
			// Show on map keeps only the selected pin visible and, with a stored here-now
			// location, fits it into view.
			rlShowOnMap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					makeFilterOnForTeaser(selectedBrandLocationPos);
				}
			});

			RelativeLayout rlShareItemDetails = (RelativeLayout) bizLayoutParent
					.findViewById(R.id.share_item_detail_parent);
			// Sharing sends the brand and a BrandLocation built from the selected location's
			// current fields, read at click time, with no id and the distance as text.
			rlShareItemDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CategoryLocationDetailWrapper location = categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos);
					Intent shareIntent = new Intent(HomeActivity.this, ShareBizLocationActivity.class);
					shareIntent.putExtra("shareLocation", true);
					shareIntent.putExtra("selectedBrandWrapper", selectedBrandWrapper);
					shareIntent.putExtra("selecetdBrandLocation", new BrandLocation(null, location.getLon(), location.getLat(), location.getAddress1(), location.getAddress2(), location.getCity(), location.getState(),
							location.getPhone(), location.getDistance() + "", location.getHoursOpen(), location.getOfferCount(), location.isVerified(), location.isNophone(), location.getBrandId(), location.getLocationId()));
					startActivity(shareIntent);
				}
			});

			RelativeLayout rlReportCorrection = (RelativeLayout) bizLayoutParent
					.findViewById(R.id.corrections_icon_map_parent);
			rlReportCorrection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While the detail spinner is visible the address, phone and hours may not yet
					// have been copied onto the location, so the action is refused with a toast.
					if (locationDetailProgressDialog != null
							&& locationDetailProgressDialog.getVisibility() == View.VISIBLE)
						loadingLocationDataToast.show();
					else {
						// The correction screen gets a BrandLocation copied field by field from
						// the selected location.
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
						// This extra key is spelled differently from the rate screen's below.
						// Each receiving activity must read its own key exactly.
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

			RelativeLayout rlRateThisLocation = (RelativeLayout) bizLayoutParent
					.findViewById(R.id.rate_this_location_map_parent);
			rlRateThisLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same guard and field copy as the correction action, sent to the rating
					// screen under its own extra key.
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

			// The detail request fills the panel and also copies phone, address, hours, city,
			// state and distance onto the selected location, which the share, correction and
			// rating actions read later.
			GetBrandLocationDetailsAsyncTask detailsTask = new GetBrandLocationDetailsAsyncTask(
					getBaseContext());
			detailsTask.setResponseResultListener(new BrandLocationResponseListener() {
				@Override
				public void gotResponse(final BrandLocation brandLocation) {

					try {

						MyLog.i(TAG,
								"************************GetBrandLocationDetailsAsyncTask Response reveive");
						// The spinner is hidden and the section shown even when the response is
						// null.
						locationDetailProgressDialog.setVisibility(View.GONE);
						((LinearLayout) bizLayoutParent
								.findViewById(R.id.location_detail_layout))
								.setVisibility(View.VISIBLE);
						if (brandLocation != null) {
							// Distance is shown only when there is a start point: the device
							// position in here-now mode or the chosen location.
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
									// A chooser location is measured from the stored here-now
									// location, otherwise from the device position.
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
										// With the two-decimal format, 2500 m gives 1.55 miles;
										// the rounded text is parsed back so the stored distance
										// matches what is shown.
										calcDistance = formatter
												.format((float) (dist[0] * 0.00062137));
										categoryLocationDn
												.getCategoryLocationDetailWrappers()
												.get(selectedBrandLocationPos)
												.setDistance(
														formatter.parse(calcDistance).floatValue());
										((TextView) bizLayoutParent
												.findViewById(R.id.biz_distance))
												.setText(calcDistance
														+ " miles");
									} else {
										// Here 2500 m gives 2.5 Kilometers.
										calcDistance = formatter
												.format((float) (dist[0] * 0.001));
										categoryLocationDn
												.getCategoryLocationDetailWrappers()
												.get(selectedBrandLocationPos)
												.setDistance(
														formatter.parse(calcDistance).floatValue());
										((TextView) bizLayoutParent
												.findViewById(R.id.biz_distance))
												.setText(calcDistance
														+ " Kilometers");
									}
								}
							}

							// Phone digits are shown as (AAA) BBB-rest; a number shorter than 6
							// characters makes substring throw and is shown unformatted instead.
							if (brandLocation.getPhone() != null) {
								try {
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
								categoryLocationDn
										.getCategoryLocationDetailWrappers()
										.get(selectedBrandLocationPos)
										.setPhone(brandLocation.getPhone());
							}

							// Each address line is shown only when it is not blank, and is then
							// stored on the location.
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

							// Hours are shown upper-cased; without hours and with the distance
							// hidden, the whole distance and hours row is hidden.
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

							// City and state are shown only when both are present, joined as
							// "City, State".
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
												View v) {
											// With the phone already known, the call dialog
											// formats it directly instead of fetching it again.
											showCallDialog(brandLocation
													.getPhone());
										}
									});
						}

					} catch (Exception e) {
						MyLog.e(TAG, e.getMessage(), e);
					}
				}
			});

			// The detail request takes only the location id.
			Integer[] params = new Integer[1];
			params[0] = categoryLocationDn
					.getCategoryLocationDetailWrappers()
					.get(selectedBrandLocationPos).getLocationId();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				detailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				detailsTask.execute(params);
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Wraps hideBizDetailPopup so callers in click handlers and broadcasts are not interrupted by
	 * its exceptions.
	 */
	protected void manuallyHideBizDetailPopup() {
		try {
			hideBizDetailPopup();
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Reload check scheduled by onCameraChange at a 500 ms period, starting from runValue 0. Its
	 * runs see 0, 1, 2 and 3, so message 3 is sent on the fourth run, about 1.5 s after the camera
	 * last moved, unless a newer camera change cancels the timer first.
	 */
	class DelayTimerClass extends TimerTask {
		int runValue;
		// The Timer this task runs on; the timer field may already hold a newer one.
		Timer ownTimer = timer;

		/**
		 * Marks the timer as running as soon as the task exists, so onPause knows to cancel it.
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
				// This cancels the whole Timer this task was scheduled on, not just this task, so
				// nothing else scheduled on it runs afterwards. A newer Timer that a later camera
				// move put in the timer field is left alone.
				ownTimer.cancel();
			}

			runValue++;
		}

		@Override
		public boolean cancel() {
			return super.cancel();
		}

	}

	/**
	 * Sets up both maps once, attaches the main map's listeners, restores the saved zoom at the
	 * pull point, and starts the five-second wait for a first device location. It touches the maps
	 * directly, so it must run on the main thread.
	 */
	private void getMapReference() {
		try {

			// The listeners are attached only while the main map has not been taken yet.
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
				// Returning true keeps the map from centring on the marker and opening its default
				// info window. The titled chosen-location marker only toggles its label; a
				// business pin first closes any stacked list, then opens the stacked list for
				// overlapping pins or the detail panel for its snippet index.
				map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {
						try {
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
									OnBizMarkerClick(Integer.parseInt(marker
											.getSnippet()));
									
									// Expanding the panel makes onPanelExpanded load the details
									// for the position OnBizMarkerClick has just selected.
									mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
								} else {
									manuallyHideMenu();
									manuallyHideBizDetailPopup();
								}
							}
						} catch (Exception e) {
							MyLog.e(TAG, e.getMessage(), e);
						}
						return true;
					}
				});

				// The zoom saved in onDestroy is restored at the pull point;
				// manuallyChangingCamera flags the move so it triggers no reload check.
				zoomLevelTv.setText(DataUtils.getZoomLevel() + "");
				manuallyChangingCamera(DataUtils.getZoomLevel());

				// Restart the delayed reload whenever the camera moves
				map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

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

						// Every camera change cancels the pending check, so only the last change
						// of a drag or fling leads to a reload check.
						if (timer != null) {
							timer.cancel();
							isTimerRunning = false;
						}

						// No check is scheduled in filter mode, after a move made by code, or
						// while a request is running; the else branch also consumes the
						// manual-move flag.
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
					public void onMapClick(LatLng point) {
						manuallyHideMenu();
						hideBizDetailPopup();
						closeStackedPinLayout();
					}

				});

				// The first device position, while the first load is still pending, becomes the
				// pull point: the camera moves there, here-now turns on with a stored here-now
				// location, and the database load starts. Every later position updates myLocation
				// and, in here-now mode, the stored location's coordinates.
				map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

					@Override
					public void onMyLocationChange(Location location) {
						LatLng mypos = new LatLng(location.getLatitude(),
								location.getLongitude());

						if (myLocation == null && firstlaod) {

							pullDataPoint.setLat(mypos.latitude);
							pullDataPoint.setLon(mypos.longitude);

							firstlaod = false;
							magicBoxEnable = true;
							manuallyZooming = true;
							map.moveCamera(CameraUpdateFactory
									.newLatLngZoom(new LatLng(pullDataPoint
											.getLat(), pullDataPoint.getLon()),
											map.getCameraPosition().zoom));

							btnherenow
									.setBackgroundResource(R.drawable.bottommenuherenowon);
							btnherenow.setSelected(true);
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

				// Without the location permission this throws a SecurityException, which is
				// logged, and the map runs without the device position.
				try {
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

			// Message 5 shows the waiting toast; the timer below ends the wait.
			handler.sendEmptyMessage(5);

			// Sends message 6 to the handler after five one-second ticks
			Timer waitTimer = new Timer();
			waitTimer.schedule(new TimerTask() {
				private int runTime = 0;

				@Override
				public void run() {
					MyLog.i(TAG, "runTime===" + runTime);
					// cancel() stops this task only; message 6 then decides in the handler whether
					// the first load is still needed.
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

	/**
	 * Opens or toggles the detail panel for the pin at pos. With the panel showing, another pin
	 * collapses it, replays the slide-in animation and selects the new pin, while the same pin
	 * hides the panel and unselects it. With the panel hidden, the pin is selected and the panel
	 * collapsed. The details themselves load only when the panel expands.
	 */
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
				// pos is compared with the current selection, which stays set after the panel
				// hides.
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

	/**
	 * Requests locations around the pull point from the web service as request 200. The shared
	 * HTTP client is pointed at this activity first so the response arrives in responseReceived;
	 * offline, an alert is shown and nothing is sent.
	 */
	private void getCategoryLocations() {
		try {
			HttpClient.getMyHttpClient().setMacroHttpListener(HomeActivity.this);
			if (DataUtils.isOnline(this)) {
				task = new WebServiceCallASyncTask(HomeActivity.this);
				closeStackedPinLayout();
				showCustomRotatingImage();

				task.setShowDialogWindow(false);

				String[] params;

				if (getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID) {

					// Favorites are requested by the comma separated favorite list; an empty list
					// is sent as a single space.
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

				// The thread pool keeps this request from waiting behind other AsyncTasks on
				// Honeycomb and later.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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
	 * Requests locations of selectedFilteredBrandId as request 100 with rowCount
	 * BRAND_LOCATIONS_SEARCH_COUNT. The centre is the stored here-now location when there is one,
	 * otherwise the last saved camera target, and the day of week is Calendar's value, 1 for
	 * Sunday through 7 for Saturday.
	 */
	private void getBrandLocations() {
		try {
			HttpClient.getMyHttpClient().setMacroHttpListener(HomeActivity.this);
			if (DataUtils.isOnline(this)) {

				Double lat, lon;
				lat = getDataContainer().getCurrentCameraPosition().target.latitude;
				lon = getDataContainer().getCurrentCameraPosition().target.longitude;

				if (getDataContainer().getHereNowLocation() != null) {
					lat = getDataContainer().getHereNowLocation().getLat();
					lon = getDataContainer().getHereNowLocation().getLon();
				}

				task = new WebServiceCallASyncTask(HomeActivity.this);

				showCustomRotatingImage();

				task.setShowDialogWindow(false);

				String[] params = {
						"100",
						"getBrandLocations",
						"brandId=" + selectedFilteredBrandId + "&lat=" + lat
								+ "&lon=" + lon + "&dayOfWeek="
								+ Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
								+ "&rowCount="
								+ ProjectConstants.BRAND_LOCATIONS_SEARCH_COUNT };

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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
	 * Requests the locations of selectedFilteredOfferId as request 700, centred the same way as
	 * getBrandLocations.
	 */
	private void getOfferLocations() {
		try {
			HttpClient.getMyHttpClient().setMacroHttpListener(HomeActivity.this);
			if (DataUtils.isOnline(this)) {
				task = new WebServiceCallASyncTask(HomeActivity.this);

				showCustomRotatingImage();

				task.setShowDialogWindow(false);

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

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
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
	 * Linear search of the previous set by location id, returning the index or -1. updateMap calls
	 * it once per new location, so a redraw costs old size times new size comparisons.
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

	/**
	 * Draws categoryLocationDn. With no previous set every location gets a new marker; otherwise
	 * markers are reused by location id and old leftovers are carried into the new set or removed.
	 * Hidden brands stay invisible, visible non-filtered pins become the current brand locations,
	 * and with magicBoxEnable the first results are fitted into the magic box.
	 */
	private void updateMap() {
		try {
			MyLog.i(TAG, "UpdateMap Start");
			MyLog.i(TAG,
					"**************categoryLocationDn.getCategoryLocationDetailWrappers().size() : "
							+ categoryLocationDn
									.getCategoryLocationDetailWrappers().size());

			// Sorting uses the wrappers' natural ordering and must come before markers are made or
			// renumbered, since every snippet is a position in this list.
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
				// One inflated view serves every icon: its images are reset and it is rendered
				// again for each marker.
				View viewCustomMarker = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.custom_marker_layout, null);
				ArrayList<CategoryLocationDetailWrapper> currentBrandLocations = new ArrayList<CategoryLocationDetailWrapper>();
				for (int i = 0; i < categoryLocationDn
						.getCategoryLocationDetailWrappers().size(); i++) {
					try {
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

							// The marker size stored here is the shared custom layout size, which
							// showStackedPins uses for its overlap test.
							categoryLocation.setMarker(
									map.addMarker(
											new MarkerOptions()
													.icon(DataUtils
															.createDrawableFromView(
																	this,
																	viewCustomMarker,
																	metrics))
													.position(markerPosition)
													.snippet("" + i)),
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

							// Hidden brands keep a marker but stay invisible, so
							// resetBizPinsMarkers can show them again without a redraw.
							if (DataUtils
									.isBrandExistInHide(categoryLocation.getBrandId())) {
								categoryLocation.getMarker().setVisible(false);
							} else {
								if (!categoryLocation.isFilteredPin()) {
									currentBrandLocations.add(categoryLocation);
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
				setCurrentBrandLocations(currentBrandLocations);
			} else {
				// j starts after the new locations, so carried-over markers get snippets
				// continuing the list, e.g. 50 new locations and 10 carried over take snippets 50
				// to 59.
				int j = categoryLocationDn.getCategoryLocationDetailWrappers()
						.size();
				View viewCustomMarker = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.custom_marker_layout, null);
				ArrayList<CategoryLocationDetailWrapper> currentBrandLocations = new ArrayList<CategoryLocationDetailWrapper>();
				for (int i = 0; i < categoryLocationDn
						.getCategoryLocationDetailWrappers().size(); i++) {
					categoryLocation = categoryLocationDn
							.getCategoryLocationDetailWrappers().get(i);
					markerPosition = new LatLng(categoryLocation.getLat(),
							categoryLocation.getLon());
					int foundIndex = isAlreadyExist(categoryLocation
							.getLocationId());
					// A reused marker is renumbered to its new position and taken out of the
					// previous set, so only markers without a new counterpart remain there.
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
						categoryLocation.getMarker().setSnippet("" + i);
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
													.snippet("" + i)),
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
						if (!categoryLocation.isFilteredPin()) {
							currentBrandLocations.add(categoryLocation);
						}
						categoryLocation.getMarker().setVisible(true);
					}
				}
				// Keep old markers that are still visible in the same category, remove the rest
				for (CategoryLocationDetailWrapper oldCategoryLocation : categoryLocationDo
						.getCategoryLocationDetailWrappers()) {
					markerPosition = oldCategoryLocation.getMarker()
							.getPosition();
					// An old marker is kept only when it is on screen, the category is unchanged,
					// the list still holds fewer than 200 entries and favorites are not shown; the
					// size test is made again for each marker, so carrying stops at 200.
					if (map.getProjection().getVisibleRegion().latLngBounds
							.contains(markerPosition)
							&& categoryLocationDn.getCatId() == categoryLocationDo
									.getCatId()
							&& categoryLocationDn
									.getCategoryLocationDetailWrappers().size() < 200
							&&
							getCurreCategoryWrapper().getCatId() != ProjectConstants.FAVORITE_CAT_ID) {
						try {
							// A carried marker keeps its icon and gets the next free snippet.
							oldCategoryLocation.getMarker().setSnippet("" + j);
							categoryLocationDn
									.getCategoryLocationDetailWrappers().add(
											oldCategoryLocation);
							j++;
							if (DataUtils
									.isBrandExistInHide(oldCategoryLocation.getBrandId())) {
								oldCategoryLocation.getMarker()
										.setVisible(false);
							} else {
								if (!oldCategoryLocation.isFilteredPin()) {
									currentBrandLocations.add(oldCategoryLocation);
								}
								oldCategoryLocation.getMarker()
										.setVisible(true);
							}
						} catch (Exception e) {
							MyLog.e(TAG, e.getMessage(), e);
						}
					} else {
						// Every other leftover marker leaves the map here.
						oldCategoryLocation.getMarker().remove();
					}

				}
				setCurrentBrandLocations(currentBrandLocations);
			}
			// Listeners of UPDATE_MAP_DATA hear of the new pins half a second later.
			sendUpdateMapDataBroadCast();
			ArrayList<LatLng> langPoints = new ArrayList<LatLng>();
			if (magicBoxEnable) {
				MyLog.i(TAG, "magic Box enable : " + magicBoxEnable);
				// Only the first getMagicBoxItemCount() entries after sorting are fitted, centred
				// on the pull point; with a count of 5 and 40 locations, 5 positions go to the
				// fit.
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
			// This only logs the direction of the last move.
			calculateQuadrantOfOlderPullDataPoint();
			MyLog.i(TAG,
					"**************categoryLocationDn.getCategoryLocationDetailWrappers().size() : "
							+ categoryLocationDn
									.getCategoryLocationDetailWrappers().size());
			MyLog.i(TAG, "UpdateMap End");
		} catch (Exception e1) {
			hideCustomRotatingImage();
			MyLog.e(getClass().getSimpleName(), e1.getMessage(), e1);
		}
	}

	/**
	 * Returns the metres from the camera target to the screen point at the left edge, halfway down
	 * the screen, which is how far the view reaches sideways.
	 */
	private float getHorizontalEdgeDistance() {
		float horizontalEdgeDistance = 0;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		int x = 0;
		int y = height / 2;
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
	 * Returns the metres the camera target has drifted from the pull point.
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
	 * The flag is raised before the camera moves. A null zoom moves only the target and keeps the
	 * current zoom.
	 */
	private void manuallyChangingCamera(Float zoom) {
		manuallyZooming = true;
		if (zoom == null) {
			map.moveCamera(CameraUpdateFactory
					.newCameraPosition(new CameraPosition.Builder().target(
							new LatLng(pullDataPoint.getLat(), pullDataPoint
									.getLon())).zoom(map.getCameraPosition().zoom).build()));
		} else {
			map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
							.target(
									new LatLng(pullDataPoint.getLat(),
											pullDataPoint.getLon())).zoom(zoom)
							.build()));
		}

	}
	
	/**
	 * Shows a call confirmation whose call button stays disabled until a number is known. A null
	 * number triggers a details request for the selected location; a given number is formatted at
	 * once. The dial intent opens the dialer with the number kept in the text view's tag.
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
			// The button is enabled only after the tag holds a number, so it never dials an empty
			// tel: URI.
			dialogYesBtn.setEnabled(false);
			dialogYesBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent callIntent = new Intent(Intent.ACTION_DIAL);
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
			pDialog.addContentView(layout, new ViewGroup.LayoutParams(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
									300, getResources().getDisplayMetrics()),
							ViewGroup.LayoutParams.WRAP_CONTENT));
			pDialog.getWindow().setGravity(Gravity.CENTER);
			pDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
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
							// 555-0123". A number of fewer than 6 characters is shown as it is.
							String phoneText = brandLocResponse.getPhone().length() < 6 ? brandLocResponse.getPhone() : "("
									+ brandLocResponse.getPhone().substring(0, 3)
									+ ") "
									+ brandLocResponse.getPhone().substring(3, 6)
									+ "-"
									+ brandLocResponse.getPhone().substring(6,
											brandLocResponse.getPhone().length());
							// The raw number goes into the tag for dialing, while the text view
							// shows the formatted form.
							callTv.setTag(brandLocResponse.getPhone());
							callTv.setText(phoneText);
							dialogYesBtn.setEnabled(true);
						} else {

							// Without a usable number the call button stays disabled.
							callTv.setText(getString(R.string.phone_not_found).toString());
						}
						callTv.setVisibility(View.VISIBLE);
					}

				});
				// selectedBrandLocationPos is read when the dialog opens.
				Integer[] params = { categoryLocationDn
						.getCategoryLocationDetailWrappers()
						.get(selectedBrandLocationPos).getLocationId() };
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							params);
				else
					task.execute(params);
			} else {
				progressDialog.setVisibility(View.GONE);
				// A number passed in is formatted directly as (AAA) BBB-rest.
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
	 * Confirms hiding or unhiding a brand. isChecked is the checkbox's new state: true hides the
	 * brand and removes it from favorites, false unhides it. Yes then closes the panel and
	 * reapplies visibility to every pin; cancel puts the checkbox back.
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
				CheckBox hideCB=(CheckBox)findViewById(R.id.hide_biz_onoff_state);
				hideCB.setChecked(!isChecked);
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
	 * Asks before opening directions in the maps app from the start point to brandLocation. In
	 * here-now mode the label names the current location; otherwise it names home when the stored
	 * location has the home location's id, or else the stored location's name.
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
			// Any failure while naming the start leaves the label as the layout set it.
			try {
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
					// is known. Otherwise it is the stored location the label names.
					double destLon, destLat, srcLat = 0, srcLon = 0;
					destLon = brandLocation.getLon();
					destLat = brandLocation.getLat();
					if( btnherenow.isSelected() )  {
						if( myLocation !=null){
							srcLat = myLocation.latitude;
							srcLon = myLocation.longitude;
						}
					} else {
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
					// The maps activity is addressed by component, so without that app
					// startActivity fails and is only logged; the dialog closes either way.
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

	

	/**
	 * Loads the current category's stored locations for exactly this pull point, passing the
	 * search count, and draws them; when none are stored, or in favorites, message 2 fetches from
	 * the service instead. The previous set becomes categoryLocationDo first so updateMap can
	 * reuse its markers.
	 */
	private void checkLocalDbForLocationChooser(){
		try{		
			categoryLocationDo 	= categoryLocationDn;
			if(getCurreCategoryWrapper().getCatId() != ProjectConstants.FAVORITE_CAT_ID){
				categoryLocationDn 	= getUserManager().getCategoryLocationsByExactBasePoint(
						getDatabaseHelper(),
						new CategoryLocationWrapper(getDataContainer().getCurreCategoryWrapper().getCatId(), pullDataPoint.getLat(), pullDataPoint.getLon(), 0.0),
						ProjectConstants.getBizLocationsSearchCount()
						);
			}else{
				categoryLocationDn 	= new CategoryLocationWrapper();
			}

			if( categoryLocationDn != null && categoryLocationDn.getCategoryLocationDetailWrappers().size() > 0 ){
				showCustomRotatingImage();
				furthestDistance = 0.0;
				// furthestDistance is rebuilt from the stored search radii, and the icon resources
				// are looked up again for each row.
				for (CategoryLocationDetailWrapper categoryLocationDetailWrapper : categoryLocationDn.getCategoryLocationDetailWrappers()) {
					float[] results = new float[1];
					Location.distanceBetween(pullDataPoint.getLat(),pullDataPoint.getLon(), categoryLocationDetailWrapper.getLat(), categoryLocationDetailWrapper.getLon(), results);

					if(categoryLocationDetailWrapper.getRadiusOfSearch() > furthestDistance ){
						furthestDistance = categoryLocationDetailWrapper.getRadiusOfSearch();
					}
					try{
						categoryLocationDetailWrapper.setBrandResourceId(DataUtils.getBrandResourceId(categoryLocationDetailWrapper.getBrandId()));
						categoryLocationDetailWrapper.setBrandresourcePopupId(DataUtils.getBrandResourcePopupId(categoryLocationDetailWrapper.getBrandId()));
					}catch(Exception e){
						//ignore
					}
					categoryLocationDn.setRadiusOfSearch(furthestDistance);
				}
				this.updateMap();
			}else{
				handler.sendEmptyMessage(2);
			}
		}catch(Exception e){
			MyLog.e(TAG, e.getMessage(), e);
		}
	}
	/**
	 * Decides, about 1.5 s after the camera settles, whether to reload: the zoom must be above 8
	 * and the loaded radius smaller than edge distance plus drift, e.g. 2000 m < 1500 m + 600 m
	 * reloads. The pull point then moves to the camera target and the database is queried with
	 * five cardinal points chosen by the direction of travel, or the service if none are stored.
	 */
	private void calculateEquationsAndGetData() {
		boolean equatioMeets = true;
		try {
			DecimalFormat df = new DecimalFormat("#.##");
			// The rounded text is read back with the same format, as the device locale may write a
			// decimal comma.
			zoomLevelTv.setText("" + df.parse(df.format(map.getCameraPosition().zoom)).doubleValue());
			MyLog.i(TAG, " CameraPosition : " +  map.getCameraPosition().target);
			// Both distances are in metres: how far the view reaches sideways and how far it has
			// drifted from the pull point.
			horizontalEdgeDistane = getHorizontalEdgeDistance();
			distanceBetweenOldAndNewCentres = getDistanceBetweenOldAndNewCentres();
			// Labels show kilometres rounded to two decimals, e.g. 2345.6 m as 2.35 km.
			rd.setText(df.parse(df.format(furthestDistance / 1000.0)).doubleValue() + " km");
			rm.setText(""+df.parse(df.format(horizontalEdgeDistane / 1000.0f)).doubleValue());
			rOmega.setText(""+df.parse(df.format(distanceBetweenOldAndNewCentres / 1000.0f)).doubleValue());
			zoomLevelTv.setText(""+df.format(map.getCameraPosition().zoom));

			// A loaded radius equal to edge distance plus drift still counts as covering the view.
			if(furthestDistance < (horizontalEdgeDistane + distanceBetweenOldAndNewCentres)){
				equatioMeets = true;
			}else{
				equatioMeets = false;
			}
			resultTv.setText(""+equatioMeets);
			MyLog.i(TAG, "1.5 seconds complete : zoom "+map.getCameraPosition().zoom);
			// At zoom 8 or less nothing is ever reloaded.
			if(map.getCameraPosition().zoom <= 8.0f || !equatioMeets ){
				MyLog.i(TAG, "Not pull Data");
			}else{
				this.hideCustomRotatingImage();
				this.manuallyHideBizDetailPopup();
				// The old pull point is kept so the move direction can pick the cardinal points.
				oldPullDataPoint.setLat(pullDataPoint.getLat());
				oldPullDataPoint.setLon(pullDataPoint.getLon());
				pullDataPoint.setLat(map.getCameraPosition().target.latitude);
				pullDataPoint.setLon(map.getCameraPosition().target.longitude);
				// The current set becomes the previous one so updateMap can reuse its markers.
				categoryLocationDo = categoryLocationDn;
				if(getCurreCategoryWrapper().getCatId() != ProjectConstants.FAVORITE_CAT_ID){
					// The cardinal points are taken with the camera already at the new target,
					// which puts the new pull point at the screen centre.
					categoryLocationDn = getUserManager().getCategoryLocationsByCardinalPoints(
							getDatabaseHelper(),
							new CategoryLocationWrapper(getDataContainer().getCurreCategoryWrapper().getCatId(), pullDataPoint.getLat(), pullDataPoint.getLon(), 0.0),
							calculateSelectedCardinalLatLngPoints(),
							ProjectConstants.getBizLocationsSearchCount()
							);
				}else{
					categoryLocationDn = new CategoryLocationWrapper();
				}

				if( categoryLocationDn != null && categoryLocationDn.getCategoryLocationDetailWrappers().size() > 0 ){
					this.showCustomRotatingImage();
					furthestDistance = 0.0;
					for (CategoryLocationDetailWrapper categoryLocationDetailWrapper : categoryLocationDn.getCategoryLocationDetailWrappers()) {
						float[] results = new float[1];
						Location.distanceBetween(
								pullDataPoint.getLat(),
								pullDataPoint.getLon(), 
								categoryLocationDetailWrapper.getLat(),
								categoryLocationDetailWrapper.getLon(), 
								results
								);

						if(categoryLocationDetailWrapper.getRadiusOfSearch() > furthestDistance ){
							furthestDistance = categoryLocationDetailWrapper.getRadiusOfSearch();
						}
						categoryLocationDetailWrapper.setBrandResourceId(DataUtils.getBrandResourceId(categoryLocationDetailWrapper.getBrandId()));
						categoryLocationDetailWrapper.setBrandresourcePopupId(DataUtils.getBrandResourcePopupId(categoryLocationDetailWrapper.getBrandId()));
						categoryLocationDn.setRadiusOfSearch(furthestDistance);
					}
					this.updateMap();
				}else{
					// An empty database result sends the request to the service instead.
					handler.sendEmptyMessage(2);
					manuallyHideMenu();
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Logs the screen angle from the new pull point to the old one, on the same clockwise scale as
	 * calculateSelectedCardinalLatLngPoints; the result is only logged.
	 */
	@SuppressWarnings("unused")
	private void calculateQuadrantOfOlderPullDataPoint() {

		try {
			Point pullDataPointScreenPoint 	= map.getProjection().toScreenLocation(new LatLng(pullDataPoint.getLat(), pullDataPoint.getLon()));
			MyLog.i(TAG, "pullDataPointScreenPoint : "+pullDataPointScreenPoint);
			Point oldDataScreenPoint 		= map.getProjection().toScreenLocation(new LatLng(oldPullDataPoint.getLat(), oldPullDataPoint.getLon()));
			MyLog.i(TAG, "oldDataScreenPoint : "+oldDataScreenPoint);
			DisplayMetrics 	displaymetrics 	= new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			double 	xVal = oldDataScreenPoint.x-pullDataPointScreenPoint.x; 
			double 	yVal = -(oldDataScreenPoint.y-pullDataPointScreenPoint.y);         
			double 	inRads = Math.atan2(yVal,xVal);
			if (inRads < 0){
				inRads = Math.abs(inRads);
			}else {
				inRads = 2*Math.PI - inRads;
			}   
			double degSelectedQuadrant = Math.toDegrees(inRads);
			MyLog.i(TAG, "Angle Of Pull Data Point: "+degSelectedQuadrant);

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Picks five of the eight cardinal points, chosen by the direction the pull data
	 * point moved on screen. The angle is measured clockwise from the screen's right
	 * axis: 0-90 right/down, 90-180 down/left, 180-270 left/up, 270-360 up/right.
	 */
	private ArrayList<LatLng> calculateSelectedCardinalLatLngPoints() {
		ArrayList<LatLng> selecetedCardinalPoints = new ArrayList<LatLng>();

		try {
			Point pullDataPointScreenPoint 	= map.getProjection().toScreenLocation(new LatLng(pullDataPoint.getLat(), pullDataPoint.getLon()));
			MyLog.i(TAG, "pullDataPointScreenPoint : "+ pullDataPointScreenPoint );
			Point oldDataScreenPoint 		= map.getProjection().toScreenLocation(new LatLng(oldPullDataPoint.getLat(), oldPullDataPoint.getLon()));
			MyLog.i(TAG, "oldDataScreenPoint : "+ oldDataScreenPoint );
			// Vector from the old to the new pull point on screen, with y flipped so that up is
			// positive.
			double xVal = pullDataPointScreenPoint.x- oldDataScreenPoint.x ; 
			double yVal = -(pullDataPointScreenPoint.y- oldDataScreenPoint.y);         
			double 	inRads 				= 	Math.atan2(yVal,xVal);
			// atan2 gives -180 to 180 degrees counter-clockwise; negative values become their
			// absolute value and others 360 minus themselves. Straight down gives 90, left 180, up
			// 270, and straight right gives 360, never 0; equal points also give 360.
			if (inRads < 0){
				inRads 					= Math.abs(inRads);
			}else{
				inRads 					= 2*Math.PI - inRads;
			}   
			double degSelectedQuadrant 	= Math.toDegrees(inRads);
			MyLog.i(TAG, "Angle Degree: " + degSelectedQuadrant);
			// A move down and to the right, 0 to 90, picks the right and lower points 3 to 7.
			if(degSelectedQuadrant >= 0 && degSelectedQuadrant <= 90 ){

				//Q1.. point 3,4,5,6,7
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[3]));
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[4]));
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[5]));
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[6]));
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[7]));

			}else if(degSelectedQuadrant > 90 && degSelectedQuadrant <=180){
				//Q2.. point 0,1,5,6,7
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[0]));
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[1]));
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[5]));
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[6]));
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[7]));
			}else if(degSelectedQuadrant > 180 && degSelectedQuadrant <=270){
				//Q3.. point 0,1,2,3,7
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[0]));
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[1]));
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[2]));
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[3]));
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[7]));

			}else if(degSelectedQuadrant > 270 && degSelectedQuadrant <=360){
				//Q4.. point 1,2,3,4,5
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[1]));
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[2]));
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[3]));
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[4]));
				selecetedCardinalPoints.add( map.getProjection().fromScreenLocation(eightCardinalpoints[5]));

			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
		// If eightCardinalpoints is still null the first access throws before any point is added,
		// and the list comes back empty.
		return selecetedCardinalPoints;
	}


	/**
	 * Places eight points on the circle inscribed in the magic box: four edge midpoints and four
	 * diagonals. For a 1080 px box with top T, the radius is 540 and the 45 degree offsets are 381
	 * and 382 after truncation, so the upper left diagonal is at (158, T + 159).
	 */
	private void calculateCardinalAllEightPoints() {
		try {
			Point 			leftCenter 	= new Point(0				, 				magicBox.getTop()+magicBoxHeight/2					   );
			Point 			rightCenter = new Point(magicBoxWidth	, 				magicBox.getTop()+magicBoxHeight/2    				   );
			Point 			topCenter 	= new Point(magicBoxWidth/2 , 				magicBox.getTop()								  	    );
			Point 			bottomCenter= new Point(magicBoxWidth/2 , 				magicBox.getTop()+magicBoxHeight 						    );

			Point[] points = new Point[8];				
			points[0] = leftCenter;
			points[2] = topCenter;
			points[4] = rightCenter; 
			points[6] = bottomCenter;

			int 			radiusOfMagicBox = magicBoxWidth / 2;
			int 			findValueX = (int) (radiusOfMagicBox * Math.sin(Math.toRadians(45)));
			// The second offset is derived from the first by Pythagoras, so after truncation the
			// two can differ by one pixel.
			int 			findActualValueY = (int) Math.sqrt(Math.pow(radiusOfMagicBox, 2) - Math.pow(findValueX, 2));
			MyLog.i(TAG, "radiusOfMagicBox : "+radiusOfMagicBox);
			MyLog.i(TAG, "findValues : "+findValueX);
			MyLog.i(TAG, "findActualValue : "+findActualValueY);

			Point 			leftTopCord  		= new Point( topCenter.x - findActualValueY, 		leftCenter.y - findValueX 	  );
			Point 			rightTopCord  		= new Point(topCenter.x+findActualValueY, 			rightCenter.y - findValueX    );
			Point 			leftBottomCord 		= new Point( topCenter.x - findActualValueY,		leftCenter.y + findValueX	  );
			Point 			rightBottomCord 	= new Point(topCenter.x+findActualValueY, 			leftCenter.y + findValueX     );


			MyLog.i(TAG, "leftCenter : "+leftCenter);
			MyLog.i(TAG, "leftTopCord : "+leftTopCord);
			MyLog.i(TAG, "topCenter : "+topCenter);
			MyLog.i(TAG, "rightTopCord : "+rightTopCord);
			MyLog.i(TAG, "rightCenter : "+rightCenter);
			MyLog.i(TAG, "rightBottomCord : "+rightBottomCord);
			MyLog.i(TAG, "bottomCenter : "+bottomCenter);
			MyLog.i(TAG, "leftBottomCord : "+leftBottomCord);

			eightCardinalpoints= new Point[]{
					    leftCenter, //0
					    leftTopCord,//1
			            topCenter,  //2
			            rightTopCord,//3
			            rightCenter, //4
			            rightBottomCord, //5
			            bottomCenter, //6
   			            leftBottomCord //7
						};

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Sets the data container's offer flag to whether any loaded location of the brand has a
	 * positive offer count, stopping at the first match.
	 */
	private void setSelectedBrandHasOffer(int selectedBrandId){
		for(int i=0; i< categoryLocationDn.getCategoryLocationDetailWrappers().size(); i++){
			if(categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getBrandId() == selectedBrandId
					&& categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getOfferCount() != null
					&& categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getOfferCount() > 0){
				getDataContainer().setSelectedBrandOffer(true);
				return ;
			}
		}
		getDataContainer().setSelectedBrandOffer(false);
	}

	/**
	 * Applies the zoom found on magicBoxMap to the main map, animated and centred on center; the
	 * flag keeps the resulting camera change from starting a reload check. The test map is hidden
	 * and magicBoxEnable lowered, so the next redraw does not fit again.
	 */
	private void setZoomToTarget(float zoomLevel, LatLng center) {
		MyLog.i(TAG, ""+pullDataPoint);
		MyLog.i(TAG, "setZoomToTarget Start");
		manuallyZooming 		= true;
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng( center.latitude, center.longitude ), magicBoxZoomLevel));
		((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.test_map)).getView().setVisibility(View.GONE);
		magicBoxEnable = false;
		MyLog.i(TAG, "setZoomToTarget end");
	}

	/**
	 * Finds a zoom at which all points fit in the magic box. The hidden map is shown, centred on
	 * center at zoom 16, and its first camera change runs a loop lowering the zoom by 0.25 until
	 * every point lies inside the box; then a point left of the box is appended to points and the
	 * loop continues in 0.09 steps until it fits too, or the zoom would reach 2.
	 */
	private void setBoundAndCenter(final LatLng center ,  final ArrayList<LatLng> points){
		MyLog.i(TAG, "setBoundAndCenter Start");
		magicBoxZoomLevel = 16f;
		magicBoxZoomLevelMinusFactor = 0.25f;
		allFoundComesInView = false;
		allPaddingFoundComesInView = false;
		((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.test_map)).getView().setVisibility(View.VISIBLE);
		// The hidden map restarts from zoom 16 for every fit, and manuallyZooming is raised for
		// the main map's next camera change as well.
		magicBoxMap.moveCamera(CameraUpdateFactory.newLatLngZoom( center, magicBoxZoomLevel));
		manuallyZooming = true;

		MyLog.i(getClass().getSimpleName(), "center : "+center);
		loopstart = false;
		// Setting the listener replaces any earlier one, so only the latest fit request is acted
		// on.
		magicBoxMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				if(!loopstart){
					// Zoom out step by step until every point lies inside the magic box
					while(!allFoundComesInView){
						loopstart = true;
						int allCount = points.size() ;
						int pointInView = 0;
						// GET MAP LAT LNG WINDOW POINTS..
						LatLngBounds bounds = magicBoxMap.getProjection().getVisibleRegion().latLngBounds;
						for(LatLng point : points ){
							Point pst = magicBoxMap.getProjection().toScreenLocation(point);

							// The box's top comes from getTop() before Honeycomb and from getY()
							// after, which also includes any translation. Bounds are strict, so a
							// point exactly on an edge counts as outside.
							float yPadding = magicBox.getTop();
							if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								yPadding = magicBox.getY();
							}

							if(( pst.y > yPadding) && ( pst.y < yPadding+magicBoxHeight)
									&& ( pst.x > 0 ) && ( pst.x < magicBoxWidth)){
								Random rnd = new Random();
								Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
								pointInView++;
								if(pointInView == allCount ){
									break;
								}
							}
						}

						// On the first fit the padding point, a screen point left of the box at
						// its middle height, is added and the search continues more finely; on the
						// second fit the zoom is applied.
						if(pointInView >= allCount){
							if(!allPaddingFoundComesInView ){
								allPaddingFoundComesInView = true;
								DisplayMetrics 	displaymetrics 	= new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
								Point leftCenter 	= new Point(Math.round(DataUtils.convertPixelsToDp(-123,HomeActivity.this))	, 				magicBox.getTop()+magicBoxHeight/2					   );
								points.add(magicBoxMap.getProjection().fromScreenLocation(leftCenter));
								magicBoxZoomLevelMinusFactor = 0.09f;
							}else{
								allFoundComesInView = true;
								HomeActivity.this.setZoomToTarget(magicBoxZoomLevel, center);
							}
						}else{
							// Each miss lowers the zoom by the current step; from 16 in 0.25 steps
							// the 56th miss reaches 2.0, where the search stops and uses that
							// zoom.
							magicBoxZoomLevel = magicBoxZoomLevel - magicBoxZoomLevelMinusFactor; 
							if(magicBoxZoomLevel  >  2){
								magicBoxMap.moveCamera(CameraUpdateFactory.zoomTo(magicBoxZoomLevel ));
							}else{
								allFoundComesInView = true;
								HomeActivity.this.setZoomToTarget(magicBoxZoomLevel, center);
							}
						}
					}
				}
			}
		});
		MyLog.i(TAG, "setBoundAndCenter End");
	}


	/**
	 * Tests two rectangles given as corner arrays, [0] top left, [1] top right and [2] bottom
	 * left, for overlap with strict comparisons, so rectangles that only share an edge do not
	 * intersect, e.g. x ranges 100 to 144 and 144 to 190.
	 */
	public boolean isViewIntersecting(Point neighbour1Points [], 
									  Point neighbour2Points []){
	
		int leftA = neighbour1Points[0].x + 0 ;  //getLeft() = 0;
		int topA = neighbour1Points[0].y + 0 ;   //getTop() = 0 ;
		int rightA = leftA + neighbour1Points[1].x - neighbour1Points[0].x; //leftA + getRight
		int bottomA = topA + neighbour1Points[2].y - neighbour1Points[0].y ; //topA + getBottom
		
		int leftB = neighbour2Points[0].x + 0 ;  //getLeft() = 0;
		int topB = neighbour2Points[0].y + 0 ;   //getTop() = 0 ;
		int rightB = leftB + neighbour2Points[1].x - neighbour2Points[0].x ; //leftB + getRight
		int bottomB = topB + neighbour2Points[2].y - neighbour2Points[0].y ; //topB + getBottom

		return ((leftA < rightB) && (leftB < rightA) &&
				 (topA < bottomB) && (topB < bottomA));
	}
	/**
	 * Returns whether point2CurrPoint lies in the rectangle spanned by neighbourPoint[0], [1] and
	 * [3], edges included.
	 */
	private boolean isViewColliding (
				final Point [] neighbourPoint,
				final 	Point 			point2CurrPoint,
				final	Point []		neighbour2Point
				){
		boolean 	isViewColliding = true;
		if( (point2CurrPoint.x >=  neighbourPoint[0].x && point2CurrPoint.x <= neighbourPoint[1].x) 
				&& (point2CurrPoint.y >=  neighbourPoint[0].y  ) && (point2CurrPoint.y <= neighbourPoint[3].y  ) ){
			Log.i(getClass().getSimpleName(), "Base Point ["+neighbourPoint[1]+","+neighbourPoint[3]+"]   point2regionCurrPoint: "+point2CurrPoint+"       point2   colliding with marker...");
		}else{
			isViewColliding = false;
		}
		return isViewColliding;
	} 

    /**
     * Collects the tapped pin and every other visible pin whose icon rectangle overlaps a 44 dp
     * square around the tapped marker, and opens them as a stacked list when there are at least
     * two. Returns whether the list was opened; the marker click handler opens the detail panel
     * only when it was not.
     */
    private boolean showStackedPins(Marker m){

        boolean stackedMarkerVisible = false;


        ArrayList<HashMap<String,Integer>> brands = new ArrayList<>();
        HashMap<String,Integer> tappedPin = new HashMap();
        tappedPin.put("brandId", Integer.valueOf(categoryLocationDn.getCategoryLocationDetailWrappers().get(Integer.parseInt(m.getSnippet())).getBrandId()));
        tappedPin.put("pos", Integer.parseInt(m.getSnippet()));
        Double offerCount = categoryLocationDn.getCategoryLocationDetailWrappers().get(Integer.parseInt(m.getSnippet())).getOfferCount();
        tappedPin.put("offerCount", offerCount == null ? 0 : offerCount.intValue());
        brands.add(tappedPin);
        LatLng circleCenter = m.getPosition();

        Point markerPoint = this.map.getProjection().toScreenLocation(circleCenter);
        MyLog.i(TAG, "Clicked Marker Point : " + markerPoint);
        MyLog.i(TAG, "Clicked Touch Point : " + markerPoint);

        // 44 dp is 132 px at density 3, so the tap square spans 66 px each way.
        float size = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());

        int customWidth = (int)size;

        MyLog.i(TAG, "********************Rectangle customWidth:" + customWidth);

        Point[] myRegionPoint = new Point[4];

        // Corner order is top left, top right, bottom left, bottom right, matching what
        // isViewIntersecting reads from [0] to [2].
        myRegionPoint[0] = new Point(markerPoint.x - customWidth /2, markerPoint.y - customWidth /2);
        myRegionPoint[1] = new Point(markerPoint.x + customWidth /2, markerPoint.y - customWidth /2);
        myRegionPoint[2] = new Point(markerPoint.x - customWidth /2, markerPoint.y + customWidth /2);
        myRegionPoint[3] = new Point(markerPoint.x + customWidth /2, markerPoint.y + customWidth /2);

        MyLog.i(TAG, "Marker : " + markerPoint);
        MyLog.i(TAG, "Point 1 : " + myRegionPoint[0]);
        MyLog.i(TAG, "Point 2 : " + myRegionPoint[1]);
        MyLog.i(TAG, "Point 3 : " + myRegionPoint[2]);
        MyLog.i(TAG, "Point 4 : " + myRegionPoint[3]);

        for(int i = 0; i < categoryLocationDn.getCategoryLocationDetailWrappers().size(); i++)
        {
            Marker neighbourMarker = categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarker();

            float[] distance = new float[1];

            // Pins are compared by snippet, so the tapped pin itself is skipped, and pins of
            // hidden brands never join the list.
            if(!neighbourMarker.getSnippet().equalsIgnoreCase(m.getSnippet()) && !DataUtils.isBrandExistInHide(categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getBrandId())) {

                Location.distanceBetween(
                        m.getPosition().latitude,
                        m.getPosition().longitude,
                        neighbourMarker.getPosition().latitude,
                        neighbourMarker.getPosition().longitude,
                        distance);

                Point neighbourPoint = this.map.getProjection().toScreenLocation(neighbourMarker.getPosition());
                int xPadding = (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

                // A neighbour's rectangle sits above its position, since the icon hangs above the
                // map point: it is narrowed by 4 dp on each side and reaches the full marker
                // height plus 11 dp upward.
                int halfWidth = (categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarkerWidth()/2) - xPadding;

                int yPadding = (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics());

                int halfHeight = categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarkerHeight() + yPadding;


                Point[] neighbourRegionPoint = new Point[4];
                neighbourRegionPoint[0] = new Point(neighbourPoint.x - halfWidth , neighbourPoint.y - halfHeight);
                neighbourRegionPoint[1] = new Point(neighbourPoint.x + halfWidth, neighbourPoint.y - halfHeight);
                neighbourRegionPoint[2] = new Point(neighbourPoint.x - halfWidth, neighbourPoint.y);
                neighbourRegionPoint[3] = new Point(neighbourPoint.x + halfWidth, neighbourPoint.y);


                boolean isPinVisible = true;

                // In filter mode only filtered pins count as neighbours.
                if(filterMode)
                {
                    isPinVisible = categoryLocationDn.getCategoryLocationDetailWrappers().get(i).isFilteredPin();
                }

                if(isPinVisible && isViewIntersecting(myRegionPoint, neighbourRegionPoint))
                {
                    HashMap<String,Integer> neighbourPin = new HashMap();
                    neighbourPin.put("brandId", Integer.valueOf(categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getBrandId()));
                    neighbourPin.put("pos", i);
                    Double neighbourOfferCount = categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getOfferCount();
                    neighbourPin.put("offerCount", neighbourOfferCount == null ? 0 : neighbourOfferCount.intValue());
                    brands.add(neighbourPin);
                }
            }else{
                MyLog.i(getClass().getSimpleName(), "touched point : " + i);
            }
        }
        // The list gets the brand, position and offer count of each pin; a row click opens the
        // details at the row's index from the adapter and expands the panel.
        if(brands.size() > 1)
        {
            final LinearLayout stackedParent = ((LinearLayout)findViewById(R.id.biz_detail_stacked_popup_parent));
            stackedParent.setVisibility(View.VISIBLE);
            stackedParent.findViewById(R.id.pullarrow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeStackedPinLayout();
                }
            });
            ListView listView = (ListView)stackedParent.findViewById(R.id.stacked_biz_list);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideinfrombottom);
            final BrandListAdapter brandListAdapter = new BrandListAdapter(this, R.layout.brand_list_item, R.id.brand_item_name, DataUtils.extractAllBrandsFromHashMapByIds(brands));
            listView.setAdapter(brandListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, android.view.View view, final int position, long id) {
                    OnBizMarkerClick(brandListAdapter.getItems().get(position).getRowInd());
                    // close stacked layout
                    stackedParent.setVisibility(View.GONE);

                    mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            });
            DataUtils.setListViewParentHeightBasedOnChildren((RelativeLayout)findViewById(R.id.details_parent),listView);
            stackedParent.startAnimation(animation);
            stackedMarkerVisible = true;
        }
        return stackedMarkerVisible;
    }

    /**
     * Closes the stacked list if it is showing and sends favorites to the server. In the favorites
     * category, when no favorite brand locations remain, FAV_CHANGE_ACTION is posted 200 ms later,
     * so the receiver falls back to category 101 when the stored favorites are empty, or otherwise
     * refetches.
     */
    public void closeStackedPinLayout()
    {
        if(((LinearLayout)findViewById(R.id.biz_detail_stacked_popup_parent)).getVisibility() == View.VISIBLE) {

            MyLog.i(TAG , "   stacked layout open : ");

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideouttobottom);
            ((LinearLayout)findViewById(R.id.biz_detail_stacked_popup_parent)).startAnimation(animation);
            ((LinearLayout)findViewById(R.id.biz_detail_stacked_popup_parent)).setVisibility(View.GONE);
            DataUtils.sendUpdateFavoritesToServer();
            // Favorite category

            if(CherriPikDataContainer.getDataContainer().getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID){

                DataUtils.getFavBrandLocations();
                if(DataUtils.getFavBrandLocations().size()<=0)
                {
                    myHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intnet = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
                            intnet.putExtra("broadcastType","FAV_CHANGE_ACTION");
                            intnet.putExtra("catTitle",HomeActivity.this.getCurreCategoryWrapper().getTitle());
                            sendBroadcast(intnet);
                        }
                    }, 200L);
                }
            }
        }
    }


    /**
     * Clears cached search locations once the saved cache time is more than a day old, and deletes
     * the files in the private imageDir once the image cache time is more than two days old; each
     * clearing stores the current time. E.g. saved yesterday at 09:00 and checked today at 10:00:
     * one day back is yesterday 10:00, which is later, so the cache is cleared.
     */
    private void checkCacheItems(){

        MyLog.i(TAG, "checkCacheItems");

        MyLog.i(TAG, "Cache Current Date : " + new SimpleDateFormat("hh:mm a, dd MMM").format(new Date(DataUtils.dayStartTime(Calendar.getInstance().getTimeInMillis()))));
        MyLog.i(TAG, "Cache Saved Date : "+new SimpleDateFormat("hh:mm a, dd MMM").format(new Date(DataUtils.getCacheTime())));
        try{
            // For showon Cache
            Calendar c = Calendar.getInstance();
            // One day back from now; a saved time earlier than that is expired.
            c.add(Calendar.DATE, -1);
            long currentTime = c.getTimeInMillis();
            long currentCacheTime = DataUtils.getCacheTime();

            MyLog.i(TAG , "//////////////////////////////After minus 1 days currentTime : "+new SimpleDateFormat("hh:mm a, dd MMM").format(new Date(currentTime)));

            if(currentTime > currentCacheTime){
                MyLog.i(TAG , "//////////////////////////////Cache Items TRUE...........");
                getUserManager().clearSearchLocations(getDatabaseHelper());
                // Adding the day back gives the current time to store.
                c.add(Calendar.DATE, 1);
                DataUtils.preserveCacheTime(c.getTimeInMillis());
            }else{
                MyLog.i(TAG , "//////////////////////////////Cache Items FALSE or Cache Done For Today...........");
            }

            c = Calendar.getInstance();
            // Same rule for images with a two-day limit.
            c.add(Calendar.DATE, -2);
            currentTime = c.getTimeInMillis();
            currentCacheTime = DataUtils.getImageCacheTime();

            MyLog.i(TAG , "//////////////////////////////After minus 2 days currentTime : "+new SimpleDateFormat("hh:mm a, dd MMM").format(new Date(currentTime)));

            MyLog.i(TAG , "//////////////////////////////currentTime : "+new SimpleDateFormat("hh:mm a, dd MMM").format(new Date(currentTime)));
            MyLog.i(TAG , "//////////////////////////////currentCacheTime : "+new SimpleDateFormat("hh:mm a, dd MMM").format(new Date(currentCacheTime)));
            if(currentTime > currentCacheTime){
                MyLog.i(TAG , "//////////////////////////////Cache Image Items TRUE...........");
                ContextWrapper cw = new ContextWrapper(HomeActivity.this);
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                // Only files directly in the directory are deleted.
                if (directory.isDirectory())
                {
                    String[] children = directory.list();
                    for (int i = 0; i < children.length; i++)
                    {
                        new File(directory, children[i]).delete();
                    }
                }
                c.add(Calendar.DATE, 2);
                DataUtils.preserveImageCacheTime(c.getTimeInMillis());
            }else{
                MyLog.i(TAG , "//////////////////////////////Cache Image Items FALSE or Cache Done For Today...........");
            }
        }catch(Exception e){

            MyLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Replaces the chosen-location marker: any old one is removed, and a new one is added only for
     * a stored location whose type is not HERE_NOW, the device position being shown by the map's
     * own location layer. Its label opens at once and message 10 closes it two seconds later.
     */
    public void addMyLocationMarker(){
        try{
            // Add show-on-map location marker unless it is the here-now location
            if (getDataContainer().getHereNowLocation()!=null && getDataContainer().getHereNowLocation().getLat() != null && getDataContainer().getHereNowLocation().getLon() != null) {
                LatLng point = new LatLng(getDataContainer().getHereNowLocation().getLat(), getDataContainer().getHereNowLocation().getLon());
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View marker = inflater.inflate(R.layout.custom_showon_marker_layout, null);
                if(getDataContainer().getHereNowLocation().getName() != null){
                }
                DisplayMetrics displaymetrics = new DisplayMetrics();
                if(visitedLocationMarker != null)
                    visitedLocationMarker.remove();

                if(!getDataContainer().getHereNowLocation().getLocationTypeForShowOnMap().equalsIgnoreCase(GeneralEnums.ShowOnMapLocationType.HERE_NOW.toString())){
                    // The title, empty when the location has no name, is what the marker click
                    // handler uses to tell this marker apart.
                    visitedLocationMarker = map.addMarker(new MarkerOptions().icon(DataUtils.createDrawableFromView(HomeActivity.this, marker, displaymetrics)).position(point).title(getDataContainer().getHereNowLocation().getName()!=null?getDataContainer().getHereNowLocation().getName():""));
                    visitedLocationMarker.showInfoWindow();
                    // The Timer thread cannot touch the map, so it sends message 10 to close the
                    // label on the main thread.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(10);
                            // Its only task is done, so the Timer's thread ends.
                            timer.cancel();
                        }
                    }, 2000);
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Adds a marker for a filtered pin with the given snippet and stores it on the wrapper with
     * the shared layout size. On any exception the wrapper is returned without a new marker.
     */
    private CategoryLocationDetailWrapper createFilteredItemMarker(CategoryLocationDetailWrapper categoryLocationDetailWrapper,LatLng position,String snippet){
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View marker = inflater.inflate(R.layout.custom_marker_layout, null);
            ((ImageView) marker.findViewById(R.id.custom_marker_icon)).setImageDrawable(getResources().getDrawable(categoryLocationDetailWrapper.getBrandResourceId()));
            if (categoryLocationDetailWrapper.getOfferCount() != null && categoryLocationDetailWrapper.getOfferCount() > 0) {
                MyLog.i(TAG, "**************Offer Count : " + categoryLocationDetailWrapper.getOfferCount());
                ((ImageView) marker.findViewById(R.id.custom_marker_offer_icon)).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) marker.findViewById(R.id.custom_marker_offer_icon)).setVisibility(View.GONE);
            }
            if (categoryLocationDetailWrapper.isVerified()) {
                ((ImageView) marker.findViewById(R.id.custom_marker_verified_icon)).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) marker.findViewById(R.id.custom_marker_verified_icon)).setVisibility(View.GONE);
            }
            Marker placeMarker = map.addMarker(new MarkerOptions().icon(DataUtils.createDrawableFromView(HomeActivity.this, marker, displaymetrics)).position(position).snippet(snippet));
            categoryLocationDetailWrapper.setMarker(placeMarker, DataUtils.getCustomLayoutWidth(), DataUtils.getCustomLayoutHeight());

        }catch (Exception e){

            return categoryLocationDetailWrapper;
        }
        return categoryLocationDetailWrapper;
    }

    /**
     * Enters filter mode: filtered pins are shown and all others hidden, and the magic box fits
     * the stored here-now location, if any, plus the first filtered pins. Filter mode also keeps
     * camera moves from scheduling reload checks.
     */
    public void makeFilterOn(){
        try {
            hideCustomRotatingImage();
            ArrayList<LatLng> langPoints = new ArrayList();
            int pointsAdded = 0;
            filterMode = true;
            // Without a here-now location two pins are fitted; with one, it and up to three pins,
            // four points in all.
            int pointsAddedCount = 2;

            if (getDataContainer().getHereNowLocation() != null) {
                langPoints.add(new LatLng(getDataContainer().getHereNowLocation().getLat(), getDataContainer().getHereNowLocation().getLon()));
                pointsAddedCount = 3;
            }

            for (int i = 0; i < categoryLocationDn.getCategoryLocationDetailWrappers().size(); i++) {

                if (categoryLocationDn.getCategoryLocationDetailWrappers().get(i).isFilteredPin()) {
                    categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarker().setVisible(true);
                    if (pointsAdded < pointsAddedCount) {
                        langPoints.add(categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarker().getPosition());
                        ++pointsAdded;
                    }
                } else {
                    categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarker().setVisible(false);
                }
            }


            MyLog.i(TAG, "points Added : " + pointsAdded);
            magicBoxEnable = true;

            // Center on the here-now location if there is one, else on the current camera target
            if (getDataContainer().getHereNowLocation() != null) {
                setBoundAndCenter(new LatLng((getDataContainer().getHereNowLocation().getLat()), getDataContainer().getHereNowLocation().getLon()), langPoints);
            } else {
                setBoundAndCenter(new LatLng(getDataContainer().getCurrentCameraPosition().target.latitude,getDataContainer().getCurrentCameraPosition().target.longitude), langPoints);
            }
        }catch(Exception e){
            MyLog.e(TAG,e.getLocalizedMessage(),e);
        }

    }


    /**
     * Shows only the pin at selectedPosition and closes the panel. The fit runs only with a stored
     * here-now location; the pin is not marked filtered, so makeFilterOff just shows the others
     * again.
     */
    private void makeFilterOnForTeaser(int selectedPosition) {
        filterMode = true;
        ArrayList<LatLng> langPoints = new ArrayList();

        for (int i = 0; i < categoryLocationDn.getCategoryLocationDetailWrappers().size(); i++) {
            if (i == selectedPosition) {
                categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarker().setVisible(true);
                langPoints.add(categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarker().getPosition());
            } else {
                categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarker().setVisible(false);
            }
        }
        magicBoxEnable = true;

        if (getDataContainer().getHereNowLocation() != null) {
            setBoundAndCenter(new LatLng((getDataContainer().getHereNowLocation().getLat()), getDataContainer().getHereNowLocation().getLon()),langPoints);
        }

        closeSlidingUpParentLayout();

    }


    /**
     * Leaves filter mode: filtered pins lose their markers and list entries, and every other pin
     * is made visible. With isMagicZoom and a stored here-now location, the first remaining pins
     * are fitted around it.
     */
    private void makeFilterOff(boolean isMagicZoom) {
        MyLog.i(TAG, "MakeFilter Off Called...");
        filterMode = false;

        // Positions are collected first and removed in a second pass, because removing during the
        // first loop would shift the indexes it is walking.
        ArrayList<Integer> filteredPinsPositions = new ArrayList<>();

        for(int i= 0 ;i<categoryLocationDn.getCategoryLocationDetailWrappers().size();i++){

            // A filtered pin's marker is removed from the map and its flag cleared before its
            // entry is dropped below.
            if(categoryLocationDn.getCategoryLocationDetailWrappers().get(i).isFilteredPin())
            {
                filteredPinsPositions.add(i);
                categoryLocationDn.getCategoryLocationDetailWrappers().get(i).setIsFilteredPin(false);
                categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarker().remove();

            }
            else
            {
                categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarker().setVisible(true);
            }
        }

        // Drop the filtered pins by their original positions
        int k = 0;
        // Messages 11 and 12 and SHOW_ON_MAP_ACTION add filtered pins at the end of the list, so
        // removing them there leaves the earlier pins at their positions and snippets.
        Iterator<CategoryLocationDetailWrapper> iterator = categoryLocationDn.getCategoryLocationDetailWrappers().iterator();
        while (iterator.hasNext()) {
            iterator.next();
            if(filteredPinsPositions.contains(k))
            {
                iterator.remove();
            }
            k++;
        }




        // Magic box check
        if (isMagicZoom && getDataContainer().getHereNowLocation() != null) {


            ArrayList<LatLng> langPoints = new ArrayList();

            int size = 0;

            // At most getMagicBoxItemCount() of the remaining pins are fitted, taken from the
            // start of the list.
            if(categoryLocationDn.getCategoryLocationDetailWrappers().size() > ProjectConstants.getMagicBoxItemCount() ){

                size = ProjectConstants.getMagicBoxItemCount();

            }else{

                size = categoryLocationDn.getCategoryLocationDetailWrappers().size();
            }


            for (int i = 0; i < size; i++) {

                langPoints.add(categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarker().getPosition());

            }
            setBoundAndCenter(new LatLng((getDataContainer().getHereNowLocation().getLat()), getDataContainer().getHereNowLocation().getLon()),langPoints);

        }
    }

    /**
     * Offers to open the brand list when favorites are chosen but none are stored. Unlike the
     * other dialogs here it keeps the dim behind it.
     */
    private void showNoFavoritesDialog() {
        final Dialog pDialog = new Dialog(this, R.style.Dialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_favorites, null);
        Button positiveButton = (Button) layout.findViewById(R.id.positiveButton);
        Button negativeButton = (Button) layout.findViewById(R.id.negativeButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), BrandListActivity.class);
                startActivity(intent);
                pDialog.dismiss();
            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog.dismiss();
            }
        });

        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,300,getResources().getDisplayMetrics());


        pDialog.addContentView(layout, new ViewGroup.LayoutParams(width,ViewGroup.LayoutParams.WRAP_CONTENT));


        pDialog.getWindow().setGravity(Gravity.CENTER);
        pDialog.setCancelable(false);
        pDialog.show();
    }

	/**
	 * Transparent view added on top of home_parent that records each touch position and closes the
	 * stacked list and the detail panel. It returns false, so the touch goes on to the views
	 * beneath; having declined the down event, it gets no later events of that gesture.
	 */
	public class CatchTouchView extends View{
		Context context;

		public CatchTouchView(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			x = (int)event.getX();
			y = (int)event.getY();
			try {
				// The stacked list closes while it shows, and an expanded or collapsed panel is
				// hidden; exceptions are ignored so the touch still passes on.
				LinearLayout ly = (LinearLayout) ((HomeActivity)context).findViewById(R.id.biz_detail_stacked_popup_parent);
				if(ly != null){
					if(ly.getVisibility() == View.VISIBLE){
						MyLog.i("CatchTouchView", "*********ly visible: true");
						closeStackedPinLayout();
						
					}
				}
				if((mSlidingUpPanel.getPanelState()).equals(SlidingUpPanelLayout.PanelState.EXPANDED) || (mSlidingUpPanel.getPanelState()).equals(SlidingUpPanelLayout.PanelState.COLLAPSED)){
					mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
				}
			} catch (Exception e) {
			}
			return false;
		}

		public CatchTouchView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public CatchTouchView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

	}

	/**
	 * View that draws a 5 px magenta circle outline at the last recorded touch position; the
	 * rectangles it stores are not drawn.
	 */
	public class RectangleView extends View{
		Paint mPaint;
		RectF rect1;
		RectF intersectRectF;
		boolean viewDraws;
		private Point[] points;
		private Point[] intersectionPoints;
		Context context;
		public Point[] getPoints() {
			return points;
		}
		public Point[] getIntersectionPoints() {
			return intersectionPoints;
		}
		/**
		 * Setting intersection points redraws the view, while setting points does not.
		 */
		public void setIntersectionPoints(Point[] intersectionPoints) {
			this.intersectionPoints = intersectionPoints;
			invalidate();
		}
		public void setPoints(Point[] points) {
			this.points = points;
		}

		public RectangleView(Context context,Point points[],Point intersectionPoints[]) {
			super(context);
			this.points = points;
			this.intersectionPoints = intersectionPoints;
			initializeView(context);
		}

		public RectangleView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			initializeView(context);
		}

		public RectangleView(Context context, AttributeSet attrs) {
			super(context, attrs);
			initializeView(context);
		}

		private void initializeView(Context context) {
			this.context=context;
			mPaint = new Paint();
			mPaint.setColor(Color.BLUE);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(5.0f);

		}
		@Override
		protected void onDraw(Canvas canvas) {
			MyLog.i(TAG, "********************Rectangle...onDraw.");
			mPaint.setColor(Color.MAGENTA);
			canvas.drawCircle(x, y, 5, mPaint);

		}


	}

	/**
	 * Handles DATA_CHANGE_ACTION broadcasts, including those this activity sends itself, by their
	 * broadcastType extra. onReceive runs on the main thread, so the branches call the map
	 * directly.
	 */
	public class CategoryReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {

			String broadCastType = intent.getStringExtra("broadcastType");

			// A category change leaves filter mode and reloads around the current camera target
			// through messages 7 and 8; without a title nothing happens.
			if(broadCastType.equalsIgnoreCase("PICK_A_CATEGORY_ACTION")){
				filterMode = false;
				String value = intent.getStringExtra("catTitle");
				MyLog.i(TAG,"Broadcast Recieved................"+value);
				if(value!=null){

					oldPullDataPoint.setLat(pullDataPoint.getLat());
					oldPullDataPoint.setLon(pullDataPoint.getLon());
					// The new pull point is the current camera target, and the previous one is
					// kept for the move direction.
					pullDataPoint.setLat(map.getCameraPosition().target.latitude);
					pullDataPoint.setLon(map.getCameraPosition().target.longitude);

					handler.sendEmptyMessage(7);
				}
			}else if(broadCastType.equalsIgnoreCase("RESET_ACTION")){
				// Reset removes every pin, empties the set, falls back to category 101, saves the
				// categories read from JSON, and reloads through message 7.
				try {
					categoryLocationDo = categoryLocationDn;
					for(CategoryLocationDetailWrapper categoryLocation: categoryLocationDo.getCategoryLocationDetailWrappers()){
						categoryLocation.getMarker().remove();
					}

					// The empty set keeps the current category and pull point with radius 0.
					categoryLocationDn = new CategoryLocationWrapper(getDataContainer().getCurreCategoryWrapper().getCatId(),pullDataPoint.getLat(),pullDataPoint.getLon(),0.0);
					map.clear();

					try {
						setCurreCategoryWrapper(getUserManager().getCategoryById(getDatabaseHelper(),101));
					} catch (Exception e) {
						e.printStackTrace();
					}
					CherriPikDataContainer.getDataContainer().getUserManager().saveCategories(CherriPikDataContainer.getDataContainer().getDatabaseHelper(context), DataUtils.extractCategoriesFromJson());

					handler.sendEmptyMessage(7);
				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage(),e);
				}
			} else if(broadCastType.equalsIgnoreCase("FAV_CHANGE_ACTION")){

				// Favorites emptied while shown fall back to category 101, which is remembered;
				// otherwise the favorite list changed and the current set is refetched from the
				// service.
				if((getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID) &&
						((DataUtils.retrieveFavBizString() == null) || 
								(DataUtils.retrieveFavBizString().size()<=0))){

					DataUtils.preserveSelecetedCatId(101);
					try {
						setCurreCategoryWrapper(getUserManager().getCategoryById(getDatabaseHelper(),101));
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(7);
				} else{
					categoryLocationDo = categoryLocationDn;
					handler.sendEmptyMessage(2);
				}

			}else if(broadCastType.equalsIgnoreCase("HIDE_BIZ_ACTION")){
				MyLog.i(TAG,"BizHideReceiver Broadcast Recieved................");
				resetBizPinsMarkers();
			}else if(broadCastType.equalsIgnoreCase("BIZ_CHANGE_ACTION")){
				// A brand change stores the loaded locations of that brand for show-on-map.
				BrandWrapper selectedBrand = (BrandWrapper) intent.getSerializableExtra("selectedBrandWrapper");
				MyLog.i(TAG,"BizChangeReceiver Broadcast Recieved................selectedBrandId : "+selectedBrand.getBrandId());
				resetBizPinsMarkersOfSelectedBrand(selectedBrand);
			}else if(broadCastType.equalsIgnoreCase("LOCATION_CHOOSER_ACTION")){
				filterMode = false;
				if(intent.getSerializableExtra("chooseLocation") != null){
					// The chosen location from the extra becomes the pull point object itself, and
					// a copy with its id and coordinates becomes the stored here-now location; the
					// here-now button and the map's location layer go off, the chosen-location
					// marker is drawn, and message 9 reloads there.
					pullDataPoint = (SearchLocation) intent.getSerializableExtra("chooseLocation");
					isMyLocSelectedFromLocationChooser = intent.getBooleanExtra("isMyLocSelected", false);
					SearchLocation locationForContainerHereNow = new SearchLocation(pullDataPoint.getId(), pullDataPoint.getLon(),pullDataPoint.getLat());
					if(isMyLocSelectedFromLocationChooser == true){
						locationForContainerHereNow.setLocationTypeForShowOnMap(GeneralEnums.ShowOnMapLocationType.LOCATION_CHOOSER_MY.toString());
						locationForContainerHereNow.setName(pullDataPoint.getName());
					}else{
						locationForContainerHereNow.setLocationTypeForShowOnMap(GeneralEnums.ShowOnMapLocationType.LOCATION_CHOOSER.toString());
						locationForContainerHereNow.setName(pullDataPoint.getName());
					}
					// The "isMyLocSelected" extra only selects the location type set above. From
					// here on the flag is true.
					isMyLocSelectedFromLocationChooser = true;
					btnherenow.setBackgroundResource(R.drawable.bottommenuherenowoff);
					map.setMyLocationEnabled(false);
					btnherenow.setSelected(false);
					if(isMyLocSelectedFromLocationChooser == true){
						getDataContainer().setHereNowLocation(locationForContainerHereNow);
						addMyLocationMarker();
					}else{
						getDataContainer().setHereNowLocation(null);
						visitedLocationMarker.remove();
					}

					handler.sendEmptyMessage(9);
					MyLog.i(TAG,"LocationChooserReceiver Broadcast Received................pullDataPoint : "+pullDataPoint.toString());
				}

			}else if(broadCastType.equalsIgnoreCase("OFFER_COUNT_ACTION")){
				// Sets the offer flag for the brand from the loaded locations; a missing brand id
				// reads as 0.
				int brandId = intent.getIntExtra("brandId", 0);
				setSelectedBrandHasOffer(brandId);
				MyLog.i(TAG,"OfferCountReceiver Broadcast Recieved................");
			}else if(broadCastType.equalsIgnoreCase("LOCATION_CHOOSER_ACTION_HERE_NOW")){
				// Choosing here-now turns it on, so the click must not take it for a switch-off.
				btnherenow.setSelected(false);
				onButtonClick(btnherenow);
				// With a known device position the saved camera position moves there and message 3
				// runs the reload check at once.
				if(myLocation!=null){

					getDataContainer().setCurrentCameraPosition((new CameraPosition.Builder().target(myLocation).zoom(map.getCameraPosition().zoom).build()));
					handler.sendEmptyMessage(3);
				}

				MyLog.i(TAG,"btnherenow.performClick Broadcast Received................");

			} else if(broadCastType.equalsIgnoreCase("FILTERED_MODE_OFF_ACTION")){
				// Only an active filter is turned off, and then with a magic box fit.
				if(filterMode)makeFilterOff(true);
				MyLog.i(TAG,"FILTERED_MODE_OFF_ACTION Broadcast Received................");

			} else if(broadCastType.equalsIgnoreCase("SHOW_ON_MAP_ACTION")){

				// Any earlier filter is removed, then filter mode is set at once so the camera
				// move below starts no reload check while the new pins load.
				manuallyHideBizDetailPopup();
				makeFilterOff(false);
				filterMode = true;
				if(getDataContainer().getHereNowLocation() != null){
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getDataContainer().getHereNowLocation().getLat(), getDataContainer().getHereNowLocation().getLon()), 17));
				}

				MyLog.i(TAG,"SHOW_ON_MAP_ACTION Broadcast Received................");
				BrandWrapper selectedBrandWrapper = (BrandWrapper) intent.getSerializableExtra("selectedBrandWrapper");
				String comesOnOfferScreenFrom=intent.getStringExtra("comesOnOfferScreenFrom");
				String fromScreen = intent.getStringExtra("fromScreen");
				MyLog.i(TAG,"SHOW_ON_MAP_ACTION comesOnOfferScreenFrom................"+comesOnOfferScreenFrom);
				// fromScreen selects the source: the brand settings screen loads all the brand's
				// locations, the location detail screen adds the one location from the extra, and
				// the offers screen loads the offer's locations.
				if(fromScreen.equalsIgnoreCase(BizSettingActivity.class.getSimpleName())){
					selectedFilteredBrandId = selectedBrandWrapper.getBrandId();
					MyLog.i(TAG,"SHOW_ON_MAP_ACTION ************** Load Brand Locations");
					getBrandLocations();
				}else if(fromScreen.equalsIgnoreCase(PickALocationDetailActivity.class.getSimpleName())){
					MyLog.i(TAG,"SHOW_ON_MAP_ACTION ************** Biz Location Only");
					CategoryLocationDetailWrapper categoryLocation = (CategoryLocationDetailWrapper) intent.getSerializableExtra("categoryLocation");			
					categoryLocation.setBrandResourceId(DataUtils.getBrandResourceId(categoryLocation.getBrandId()));
					LatLng markerPosition = new LatLng(categoryLocation.getLat(),categoryLocation.getLon());
					try {
						// The pin is appended with its list index as snippet, and makeFilterOn
						// then fits it.
						categoryLocation =	createFilteredItemMarker(categoryLocation, markerPosition,  categoryLocationDn.getCategoryLocationDetailWrappers().size() +"");
						categoryLocationDn.getCategoryLocationDetailWrappers().add(categoryLocation);

						makeFilterOn();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(fromScreen.equalsIgnoreCase(CheckOutOffersActivity.class.getSimpleName())){
					MyLog.i(TAG,"SHOW_ON_MAP_ACTION ************** Load Offer Locations");
					selectedFilteredBrandId = selectedBrandWrapper.getBrandId();
					selectedFilteredOfferId = intent.getIntExtra("offerId", 0);
					MyLog.i(TAG,"SHOW_ON_MAP_ACTION ************** selectedFilteredBrandId : "+selectedFilteredBrandId );
					getOfferLocations();
				}
			}
		}
	}

}

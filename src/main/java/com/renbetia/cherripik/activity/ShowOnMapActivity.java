/*
 * Shows one or more brand locations as custom markers on a Google Map and frames the camera around
 * them and the user's here-now location. onCreate runs initiliazeView, which reads the locations
 * from the intent or the shared data container, or starts a background fetch when the screen is
 * opened from the offer or business-settings screens. It then runs setScreen, which prepares the
 * visible map and a hidden test map. updateMapData draws the markers on map load, or, for the two
 * fetching screens, when the fetch answers. It then frames the view through setBoundAndCenter or a
 * bounds camera update and ends with addMyLocationMarker. setBoundAndCenter uses the hidden test
 * map to search for a zoom at which all framing points land inside the square magic box.
 */
package com.renbetia.cherripik.activity;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.aync.GetBrandLocationsAsyncTask;
import com.renbetia.cherripik.aync.GetOfferLocationsAsyncTask;
import com.renbetia.cherripik.common.listener.BrandLocationsResponseListener;
import com.renbetia.cherripik.common.listener.OfferLocationsResponseListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.GeneralEnums;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.LocationsWithOfferWrapper;
import com.renbetia.cherripik.wrapper.OfferWrapper;
import com.renbetia.cherripik.wrapper.SearchLocation;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ShowOnMapActivity extends BaseActivity {

    private static String TAG = ShowOnMapActivity.class.getSimpleName();
    private GoogleMap myMap;
    /**
     * Second map kept hidden except while setBoundAndCenter probes zoom levels on it, so the
     * search never moves the visible camera step by step.
     */
    private GoogleMap testMap;
    private BrandWrapper selectedBrandWrapper;
    private OfferWrapper selectedOfferWrapper;

    /**
     * Locations drawn as markers; it starts empty and is filled or replaced by initiliazeView or
     * by a fetch response before updateMapData reads it.
     */
    private ArrayList<BrandLocation> selecetdBrandLocations = new ArrayList<BrandLocation>();
    /**
     * Camera target used by setScreen when the data container holds no saved camera position.
     */
    private SearchLocation defaultDataPoint = new SearchLocation(-75.086562, 40.653989);

    /**
     * Square area of the layout that framing aims to fit all points into; its pixel size is kept
     * in magicBoxHeight and magicBoxWidth.
     */
    private LinearLayout magicBox;
    private SearchLocation hereNowLocation;
    private boolean showMultiples;

    private Marker visitedLocationMarker;

    private int magicBoxHeight, magicBoxWidth;
    /**
     * Zoom search state for setBoundAndCenter: the current trial zoom and the amount taken off per
     * failed pass, both reset at the start of every search.
     */
    private float magicBoxZoomLevel = 16.0f, magicBoxZoomLevelMinusFactor = 0.25f;
    /**
     * allFoundComesInView ends the search loop, allPaddingFoundComesInView marks that the left
     * padding point has been added, and loopstart keeps later test-map camera changes from
     * starting a second search.
     */
    private boolean allFoundComesInView = false, allPaddingFoundComesInView = false, loopstart = false;
    private String fromScreen;

    /**
     * Created on the main thread, so handleMessage runs there; the Timer in addMyLocationMarker
     * posts message 0 here because marker calls belong on the main thread, not the Timer's thread.
     */
    final Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (visitedLocationMarker != null) {
                        visitedLocationMarker.hideInfoWindow();
                    }
                    break;
            }
        }
    };


    /**
     * Any exception from setup is logged and swallowed, leaving the activity open with whatever
     * part of the map was prepared.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataUtils.setContentView(this, R.layout.activity_show_on_map);
        try {
            initiliazeView();
            setScreen();
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MyLog.i(TAG, "onResume  getDataContainer().isDataUpdatedOnMap():  " + getDataContainer().isDataUpdatedOnMap());
        // Closes this screen whenever the data container reports the map data as updated; the
        // check runs on every resume, including the first.
        if (getDataContainer().isDataUpdatedOnMap()) {
            finish();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the location list shared through the data container, which initiliazeView reads
        // when showMultiples is set.
        getDataContainer().setSelectedBrandLocationsForShowOnMap(null);
    }

    /**
     * Fills selecetdBrandLocations from the intent or starts a fetch, sizes the magic box and
     * reads the here-now location. With no extras fromScreen stays null, so the list stays empty
     * and no fetch runs.
     */
    private void initiliazeView() {
        ((TextView) findViewById(R.id.title)).setText(getTitle().toString());
        magicBox = ((LinearLayout) findViewById(R.id.show_on_map_magic_box));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With showMultiples the list comes from the data container; otherwise the single
            // serialized location is appended to the empty default list.
            showMultiples = getIntent().getBooleanExtra("showMultiples", false);
            fromScreen = getIntent().getStringExtra("fromScreen");

            if (showMultiples) {
                selecetdBrandLocations = getDataContainer().getSelectedBrandLocationsForShowOnMap();

            } else {
                BrandLocation selecetdBrandLocation = (BrandLocation) getIntent().getSerializableExtra("selecetdBrandLocation");
                selecetdBrandLocations.add(selecetdBrandLocation);

            }
            selectedBrandWrapper = (BrandWrapper) getIntent().getSerializableExtra("selectedBrandWrapper");
        }

        setHeightOfMagicBox();
        hereNowLocation = getDataContainer().getHereNowLocation();

        // Opened from the offer check-out screen: the offer's locations are fetched and turned
        // into BrandLocation entries that carry only latitude and longitude.
        if (fromScreen != null && fromScreen.equalsIgnoreCase(CheckOutOffersActivity.class.getSimpleName())) {
            selectedOfferWrapper = (OfferWrapper) getIntent().getSerializableExtra("selectedOfferWrapper");
            
            selecetdBrandLocations.clear();
            selecetdBrandLocations = new ArrayList<BrandLocation>();
            GetOfferLocationsAsyncTask offerLocationsTask = new GetOfferLocationsAsyncTask(getBaseContext());
            offerLocationsTask.setResponseResultListener(new OfferLocationsResponseListener() {
                @Override
                public void gotResponse(ArrayList<LocationsWithOfferWrapper> locationsWithOfferWrappers) {
                    // A null or empty response draws nothing; the map keeps the camera set in
                    // setScreen, because onMapLoaded skips updateMapData for this screen.
                    boolean flag = locationsWithOfferWrappers != null && locationsWithOfferWrappers.size() > 0 ;
                    if (flag) {
                        for (int i=0; i<locationsWithOfferWrappers.size(); i++)
                        {
                            BrandLocation brandLocation = new BrandLocation();
                            brandLocation.setLon(locationsWithOfferWrappers.get(i).getLon());
                            brandLocation.setLat(locationsWithOfferWrappers.get(i).getLat());
                            selecetdBrandLocations.add(brandLocation);
                        }
                        updateMapData();
                    }
                }

            });

            // Parameters go as strings in the order offer id, longitude, latitude, then the fixed
            // value 20; hereNowLocation and selectedOfferWrapper must not be null here.
            String[] param = {(selectedOfferWrapper.getOfferId()) + "", (hereNowLocation.getLon ()) + "",
                    (hereNowLocation.getLat() + ""), "20"};

            // From Honeycomb on, plain execute runs tasks one at a time on a single shared thread;
            // the thread pool lets this fetch run alongside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                offerLocationsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
            } else {
                offerLocationsTask.execute(param);
            }
        } else if (fromScreen != null && fromScreen.equalsIgnoreCase(BizSettingActivity.class.getSimpleName())) {
            // Opened from business settings: the brand's locations are fetched and a non-empty
            // returned list replaces selecetdBrandLocations outright.
            selecetdBrandLocations.clear();
            selecetdBrandLocations = new ArrayList<BrandLocation>();
            GetBrandLocationsAsyncTask brandLocationsTask = new GetBrandLocationsAsyncTask(getBaseContext());
            brandLocationsTask.setResponseResultListener(new BrandLocationsResponseListener() {

                @Override
                public void gotResponse(ArrayList<BrandLocation> brandLocations) {
                    boolean flag = brandLocations != null && brandLocations.size() > 0 ;
                    if (flag) {
                        selecetdBrandLocations = brandLocations;
                        updateMapData();
                    }
                }
            });

            // Same order as the offer fetch with the current day of week before the 20; Calendar
            // numbers days 1 for Sunday through 7 for Saturday.
            String[] param = {(selectedBrandWrapper.getBrandId()) + "", (hereNowLocation.getLon ()) + "",
                    (hereNowLocation.getLat() + ""), (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) + "", "20"};

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                brandLocationsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
            } else {
                brandLocationsTask.execute(param);
            }
        }
    }


    /**
     * Runs its body only while myMap is null: it wires both map fragments and sets the starting
     * camera, and drawing waits for onMapLoaded or the fetch.
     */
    private void setScreen() {
        try {

            if (myMap == null) {
                myMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.main_show_on_map)).getMap();

                // The test map is fetched and hidden at once; setBoundAndCenter shows it during
                // its search and setZoomToTarget hides it again.
                testMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.test_map)).getMap();

                ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.test_map)).getView().setVisibility(View.GONE);

                myMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {

                    }
                });

                // A tap on the map hides the menu through the inherited manuallyHideMenu.
                myMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        manuallyHideMenu();
                    }
                });

                myMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
                    @Override
                    public void onMyLocationChange(Location location) {

                    }
                });

                // Zoom buttons and the my-location button are turned off; the camera is moved only
                // from code.
                myMap.getUiSettings().setZoomControlsEnabled(false);
                myMap.getUiSettings().setMyLocationButtonEnabled(false);
                // Reopens at the camera saved in the data container, or else at defaultDataPoint
                // with DataUtils' zoom level.
                if (getDataContainer().getCurrentCameraPosition() != null) {
                    myMap.moveCamera(CameraUpdateFactory.newCameraPosition
                            (getDataContainer().getCurrentCameraPosition()));


                } else {
                    myMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(
                            new LatLng(defaultDataPoint.getLat(), defaultDataPoint.getLon())).zoom(DataUtils.getZoomLevel()).build()));
                }

                // For the offer and business-settings screens the fetch response calls
                // updateMapData instead, so markers come from the fetched list rather than the
                // still-empty one.
                myMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if (fromScreen != null && (fromScreen.equalsIgnoreCase(CheckOutOffersActivity.class.getSimpleName()) ||
                                fromScreen.equalsIgnoreCase(BizSettingActivity.class.getSimpleName()))) {
                            //Call from data Loaded
                        }
                        else
                            updateMapData();
                    }
                });

            }
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
    }


    /**
     * Adds one marker per location, gathers the points that frame the camera, then chooses between
     * the magic-box zoom search and a plain bounds update; any failure is logged by the catch.
     */
    private void updateMapData() {
        try {
            MyLog.i(TAG, "***************Map Loaded");

            LayoutInflater inflater = (LayoutInflater) getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // One marker layout is inflated once and reconfigured for each location just before
            // its icon is built from it.
            View markerLayout = inflater.inflate(R.layout.custom_marker_layout, null);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            ArrayList<LatLng> langPoints = new ArrayList<LatLng>();
            int bizViewcount = 0;
            for (int i = 0; i < this.selecetdBrandLocations.size(); i++) {

                BrandLocation selecetdBrandLocation = this.selecetdBrandLocations.get(i);

                ImageView brandMarker_icon = (ImageView) markerLayout.findViewById(R.id.custom_marker_icon);
                // Every marker uses the selected brand's icon, so selectedBrandWrapper must be set
                // from the intent even when the locations come from the offer fetch.
                brandMarker_icon.setImageDrawable(getResources().getDrawable(DataUtils.getBrandResourceId(selectedBrandWrapper.getBrandId())));

                // The offer badge shows only for a positive offer count; a null count counts as
                // none.
                if (selecetdBrandLocation.getOfferCount() != null && selecetdBrandLocation.getOfferCount() > 0) {
                    MyLog.i(TAG, "**************Offer Count : " + selecetdBrandLocation.getOfferCount());
                    ImageView offer_icon = (ImageView) markerLayout.findViewById(R.id.custom_marker_offer_icon);
                    offer_icon.setVisibility(View.VISIBLE);
                } else {
                    ImageView offer_icon = (ImageView) markerLayout.findViewById(R.id.custom_marker_offer_icon);
                    offer_icon.setVisibility(View.GONE);

                }

                if (selecetdBrandLocation.isVerified()) {
                    ImageView verified_icon = (ImageView) markerLayout.findViewById(R.id.custom_marker_verified_icon);
                    verified_icon.setVisibility(View.VISIBLE);
                } else {
                    ImageView verified_icon = (ImageView) markerLayout.findViewById(R.id.custom_marker_verified_icon);
                    verified_icon.setVisibility(View.GONE);

                }

                LatLng markPoint = new LatLng(selecetdBrandLocation.getLat(), selecetdBrandLocation.getLon());
                myMap.addMarker(new MarkerOptions()
                        .icon(DataUtils.createDrawableFromView(this, markerLayout, displaymetrics))
                                .position(markPoint)
                );

                // Only the first three locations, or five from business settings, take part in
                // framing; the rest still get markers. For example, eight locations from business
                // settings give eight markers but five framing points, six with here-now.
                int bizCountToShow = 3;//Default Biz count show

                if (fromScreen != null && (fromScreen.equalsIgnoreCase(BizSettingActivity.class.getSimpleName()))) {
                    bizCountToShow = 5;//5 count when its from BizSetting Screen
                }

                if(bizViewcount < bizCountToShow) {
                    MyLog.i(TAG, "BIZ INCLUDE COUNT:" + bizViewcount);
                    builder.include(markPoint);
                    langPoints.add(markPoint);
                }
                bizViewcount++;
            }

            MyLog.i(TAG, "BIZ COUNT:" + bizViewcount);
            MyLog.i(TAG, "HERE NOW LOC:::::::::::" + hereNowLocation + "-----------------LocationTypeForShowOnMap" + ((hereNowLocation != null) ? hereNowLocation.getLocationTypeForShowOnMap() : "null"));
            // When present, the here-now point always joins the framing points, so the camera
            // keeps that location in view.
            if (hereNowLocation != null) {
                builder.include(new LatLng(hereNowLocation.getLat(), hereNowLocation.getLon()));
                langPoints.add(new LatLng(hereNowLocation.getLat(), hereNowLocation.getLon()));
            }


            // For the two chooser types and HERE_NOW the view is centred on here-now by the zoom
            // search; HERE_NOW also turns on the map's own location layer, which is why
            // addMyLocationMarker skips that type.
            if (hereNowLocation != null && (hereNowLocation.getLocationTypeForShowOnMap().equalsIgnoreCase(GeneralEnums.ShowOnMapLocationType.LOCATION_CHOOSER.toString())
                    || hereNowLocation.getLocationTypeForShowOnMap().equalsIgnoreCase(GeneralEnums.ShowOnMapLocationType.LOCATION_CHOOSER_MY.toString())
                    || hereNowLocation.getLocationTypeForShowOnMap().equalsIgnoreCase(GeneralEnums.ShowOnMapLocationType.HERE_NOW.toString()))) {

                if (hereNowLocation.getLocationTypeForShowOnMap().equalsIgnoreCase(GeneralEnums.ShowOnMapLocationType.HERE_NOW.toString()))
                    myMap.setMyLocationEnabled(true);

                setBoundAndCenter(new LatLng(hereNowLocation.getLat(), hereNowLocation.getLon()), langPoints);

            } else {
                CameraUpdate cu;
                // A bounds built from a single point has no extent, so the camera instead centres
                // on that point and reuses the saved zoom, or DataUtils' zoom level when none is saved.
                if (langPoints.size() == 1) {
                    cu = CameraUpdateFactory.newLatLngZoom(new LatLng(selecetdBrandLocations
                                    .get(0).getLat(), selecetdBrandLocations
                                    .get(0).getLon()),
                            getDataContainer().getCurrentCameraPosition() != null
                                    ? getDataContainer().getCurrentCameraPosition().zoom : DataUtils.getZoomLevel());
                } else {
                    // With no points at all, build() throws IllegalStateException and the catch
                    // logs it; otherwise the bounds are fitted into a magicBoxWidth by
                    // magicBoxHeight pixel area with no padding.
                    LatLngBounds bounds = builder.build();
                    cu = CameraUpdateFactory.newLatLngBounds(bounds, magicBoxWidth, magicBoxHeight, 0);
                }
                myMap.animateCamera(cu);
            }
            // Runs after whichever camera update was chosen, so the here-now marker is added in
            // both branches.
            addMyLocationMarker();
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
    }



    /**
     * Only for types other than HERE_NOW: adds a titled here-now marker, shows its info window,
     * and a Timer asks myHandler to hide the window 2000 ms later.
     */
    public void addMyLocationMarker() {

        try {

            if (hereNowLocation != null && !hereNowLocation.getLocationTypeForShowOnMap().equalsIgnoreCase(GeneralEnums.ShowOnMapLocationType.HERE_NOW.toString())) {
                LatLng myLatLng = new LatLng(hereNowLocation.getLat(), hereNowLocation.getLon());

                LayoutInflater inflater = (LayoutInflater) getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                View markerLayout = inflater.inflate(R.layout.custom_showon_marker_layout, null);

                DisplayMetrics displaymetrics = new DisplayMetrics();

                // Kept in a field so myHandler can hide its info window later; a later call
                // replaces the reference.
                visitedLocationMarker = myMap.addMarker(new MarkerOptions()
                        .icon(DataUtils.createDrawableFromView(this, markerLayout, displaymetrics))
                                .position(myLatLng)
                                .title(hereNowLocation.getName())
                );

                visitedLocationMarker.showInfoWindow();

                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        myHandler.sendEmptyMessage(0);

                    }
                }, 2000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Makes the magic box a square whose side is the screen width in pixels, and stores that width
     * as both magicBoxHeight and magicBoxWidth for the hit test and the bounds fit. For example, a
     * 1080-pixel-wide screen gives a 1080 by 1080 box.
     */
    private void setHeightOfMagicBox() {

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) magicBox.getLayoutParams();
        layoutParams.height = metrics.widthPixels;
        magicBox.setLayoutParams(layoutParams);
        // Ensure you call it only once :
        magicBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeGlobalOnLayoutListener is the name used before API 16 (JELLY_BEAN);
                // removeOnGlobalLayoutListener replaces it from then on.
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


    /**
     * Ends a zoom search: animates the visible map onto here-now at the zoom held in
     * magicBoxZoomLevel and hides the test map again; hereNowLocation must be non-null.
     */
    private void setZoomToTarget(float zoomLevel) {
        MyLog.i(TAG, "setZoomToTarget " + hereNowLocation + "  magicBoxZoomLevel: " + magicBoxZoomLevel);

        myMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(hereNowLocation.getLat(), hereNowLocation.getLon()), magicBoxZoomLevel));
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.test_map)).getView().setVisibility(View.GONE);

    }


    /**
     * Starts the zoom search: it resets the search state, shows the test map and puts both maps on
     * the centre at zoom 16, then lets the test map's camera-change callback run the loop. The
     * list passed in gains the padding point during the search.
     */
    private void setBoundAndCenter(final LatLng center, final ArrayList<LatLng> points) {

        magicBoxZoomLevel = 16.0f; magicBoxZoomLevelMinusFactor = 0.25f; allFoundComesInView = false; allPaddingFoundComesInView=false;
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.test_map)).getView().setVisibility(View.VISIBLE);
        // The visible map jumps to the centre first, so the final animation in setZoomToTarget
        // only changes the zoom.
        myMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, magicBoxZoomLevel));
        testMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, magicBoxZoomLevel));
        MyLog.i(getClass().getSimpleName(), "center : " + center);
        // Cleared so the next test-map camera change starts exactly one search.
        loopstart = false;
        // Zoom the hidden test map out step by step until all points fall inside the magic box
        testMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

                // loopstart is set on the first pass, so camera changes that the loop itself
                // causes with moveCamera do not start it again.
                if (!loopstart) {
                    // Each pass counts how many points fall inside the square box at the test
                    // map's current zoom, then either zooms out a step or stops: a quarter step,
                    // then 0.09 once the padding point is added (after one extra pass at the same
                    // zoom). Starting at 16 and stopping at 2 keeps the passes finite.
                    while (!allFoundComesInView) {
                        loopstart = true;

                        int allCount = points.size();
                        int pointInView = 0;
                        LatLngBounds latLngBounds = testMap.getProjection().getVisibleRegion().latLngBounds;
                        for (LatLng point : points) {
                            Point screenPoint = testMap.getProjection().toScreenLocation(point);


                            // A point counts only when strictly inside the box: y between the
                            // box's top and top plus magicBoxHeight, and x between 0 and
                            // magicBoxWidth; a point on an edge counts as outside.
                            if (((screenPoint.y > magicBox.getY() && screenPoint.y < magicBox.getY() + magicBoxHeight) && (screenPoint.x > 0 && screenPoint.x < magicBoxWidth))){

                                pointInView++;

                                if (pointInView == allCount) {
                                    break;
                                }
                            }
                        }

                        if (pointInView >= allCount) {
                            MyLog.i(getClass().getSimpleName(), "SUCCESS All Point exist In View");
                            // On the first full fit a padding point is added at the box's vertical
                            // middle, with x taken from convertPixelsToDp(-123). The same zoom is
                            // then checked again, and from there the search also needs that point
                            // inside the box.
                            if (!allPaddingFoundComesInView) {
                                allPaddingFoundComesInView = true;
                                DisplayMetrics metrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                Point position = new Point(Math.round(DataUtils.convertPixelsToDp(-123, ShowOnMapActivity.this)), magicBox.getTop()+ magicBoxHeight/2);
                                MyLog.i(getClass().getSimpleName(), "SUCCESS All LEFT CENTER : " + position);
                                // The screen position is turned into a LatLng at the current zoom,
                                // so it stays fixed on the map while later passes zoom out around
                                // the centre.
                                points.add(testMap.getProjection().fromScreenLocation(position));
                                magicBoxZoomLevelMinusFactor = 0.09f;
                                continue;
                            }
                            allFoundComesInView = true;
                            setZoomToTarget(magicBoxZoomLevel);

                            break;

                        } else {
                            // Worked example: points that first fit at 15.0 take four quarter
                            // steps from 16; after the padding point is added, each miss takes
                            // 0.09 more, giving 14.91, 14.82 and so on.
                            magicBoxZoomLevel = magicBoxZoomLevel - magicBoxZoomLevelMinusFactor;
                            // At zoom 2 or below the search gives up and settles there, even if
                            // some points are still outside the box.
                            if (magicBoxZoomLevel <= 2) {
                                allFoundComesInView = true;
                                setZoomToTarget(magicBoxZoomLevel);

                                break;
                            }
                            // zoomTo keeps the test map's centre, so each pass widens the view
                            // around here-now.
                            testMap.moveCamera(CameraUpdateFactory.zoomTo(magicBoxZoomLevel));
                        }
                    }
                }

            }
        });
    }
}

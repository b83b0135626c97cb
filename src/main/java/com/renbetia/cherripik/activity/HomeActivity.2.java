package com.renbetia.cherripik.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.listener.MacroHttpListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.component.DynamicImageView;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationWrapper;
import com.renbetia.cherripik.wrapper.LocationsWithOfferWrapper;
import com.renbetia.cherripik.wrapper.SearchLocation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

public class HomeActivity extends BaseActivity implements MacroHttpListener, OnMapReadyCallback {

    private static String TAG = HomeActivity.class.getSimpleName();

    private TextView rd,rm,rOmega,zoomLevelTv,resultTv;

    private int magicBoxHeight;
    private int magicBoxWidth;

    private ImageButton btnherenow;
    private LinearLayout magicBox;
    private SearchLocation pullDataPoint = new SearchLocation(-75.086562,40.653989); // hardcoded default pull data point
    private CategoryLocationWrapper categoryLocationDn = new CategoryLocationWrapper();
    private Double furthestDistance = 0.0;
    private int selectedBrandLocationPos = -1;
    private int selectedFilteredBrandId;

    private boolean isMyLocSelectedFromLocationChooser = false;

    public CategoryReceiver pickACategoryReciever;

    ArrayList<BrandLocation> brandLocationWrappers = new ArrayList<>();
    ArrayList<LocationsWithOfferWrapper> locationsWithOfferWrappers = new ArrayList<>();

    @Override
    public void responseReceived(int requestCode, SoapObject data, int returnCode) {
        // A return code of -1 skips parsing entirely. It only passes the request code to the
        // handler as message 0 in arg1, so the handler can tell which request ended.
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
                // A null response keeps the previous list and sends no message 11. A non-null but
                // empty response replaces the list with an empty one and still sends 11.
                if (data != null) {
                    brandLocationWrappers = new ArrayList<>();
                    if (data != null && data.getPropertyCount() > 0) {
                        for (int i = 0; i < data.getPropertyCount(); i++) {
                            try {
                                BrandLocation brandLocation = new BrandLocation();
                                // A malformed entry is logged and skipped while the rest are still
                                // parsed. The brand id applied is the one selected when the
                                // response arrives.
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
                    // Same rules as request 100: null keeps the old list with no message, and
                    // empty clears the list and sends 12.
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
                        // A null response leaves categoryLocationDn untouched and sends no message
                        // 1.
                        if (data != null) {
                            try {
                                MyLog.i(TAG, "**************categoryLocationDn.getCategoryLocationDetailWrappers().size() Before Pull Dta point: " + pullDataPoint.getLat());
                                // The old wrapper is replaced before parsing, so even an empty
                                // response ends with a fresh wrapper at the pull point with radius
                                // 0.0, and the earlier pins are dropped.
                                categoryLocationDn = new CategoryLocationWrapper(getDataContainer().getCurreCategoryWrapper().getCatId(), pullDataPoint.getLat(),pullDataPoint.getLon(),0.0);
                                if(data != null && data.getPropertyCount() > 0) {
                                    ArrayList<CategoryLocationDetailWrapper> categoryLocationDetailWrappers = new ArrayList<>();
                                    // Reset so the radius reflects only this response's locations.
                                    furthestDistance = 0.0;
                                    for(int i=0; i<data.getPropertyCount(); i++) {
                                        CategoryLocationDetailWrapper categoryLocation = new CategoryLocationDetailWrapper();
                                        categoryLocation.parseFromSoapObject((SoapObject) data.getProperty(i));
                                        float[] distance = new float[1];
                                        // Location.distanceBetween writes metres into distance[0],
                                        // so each location's radius of search is its straight-line
                                        // distance from the pull point. A location 1.5 km away
                                        // stores 1500.0.
                                        Location.distanceBetween(pullDataPoint.getLat(), pullDataPoint.getLon(), categoryLocation.getLat(), categoryLocation.getLon(), distance);
                                        categoryLocation.setRadiusOfSearch((double)distance[0]);
                                        // If a lookup throws, the id keeps whatever value it
                                        // already had, and the check below decides whether the
                                        // location is kept.
                                        try {
                                            categoryLocation.setBrandResourceId(DataUtils.getBrandResourceId(categoryLocation.getBrandId()));
                                            categoryLocation.setBrandresourcePopupId(DataUtils.getBrandResourcePopupId(categoryLocation.getBrandId()));
                                        } catch(Exception e) {}
                                        // Only locations with a positive brand resource id are
                                        // kept and counted toward the radius. For example, kept
                                        // pins at 800 m and 2400 m plus a dropped one at 5000 m
                                        // give a radius of 2400.0.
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
                                    // The favourites category is never saved. For other
                                    // categories, the wrapper returned by saveCategoryLocations
                                    // replaces the local one, so later code sees the saved
                                    // version.
                                    if (getCurreCategoryWrapper().getCatId() != ProjectConstants.FAVORITE_CAT_ID) {
                                        categoryLocationDn = getUserManager().saveCategoryLocations(getDatabaseHelper(), categoryLocationDn);
                                    }
                                } else {
                                    MyLog.i(TAG, "Response  bodyObject: " + null);
                                }
                                MyLog.i(TAG, "**************categoryLocationDn.getCategoryLocationDetailWrappers().size() Before Handler: " + categoryLocationDn.getCategoryLocationDetailWrappers().size());
                                handler.sendEmptyMessage(1);
                            } catch (Exception e) {
                                Log.e(getClass().getSimpleName(), e.getMessage(), e);
                            }
                        }
            }

    }

    private void registerReceivers() {
        pickACategoryReciever = new CategoryReceiver();
        try {
            if (Build.VERSION.SDK_INT >= 11) {
                pickACategoryReciever.goAsync();
            }
        } catch (Exception e) {
        }
        // Each call creates a new receiver and overwrites the field, so UnRegisterReceivers can
        // only remove the most recent one.
        registerReceiver(pickACategoryReciever, new IntentFilter("com.renbetia.cherripik.DATA_CHANGE_ACTION"));

    }

    private void UnRegisterReceivers() {
        if (pickACategoryReciever != null)
            unregisterReceiver(pickACategoryReciever);

    }

    /**
     * Expects every detail wrapper to already have a marker. Hidden brands get invisible markers.
     * Filtered pins stay visible but are left out of the current brand list.
     */
    private void resetBizPinsMarkers() {
        MyLog.i(TAG, "resetBizPinsMarkers start");
        ArrayList<CategoryLocationDetailWrapper> currentBrandIds = new ArrayList<>();
        for(int i=0; i<categoryLocationDn.getCategoryLocationDetailWrappers().size(); i++) {
            if(DataUtils.isBrandExistInHide(categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getBrandId())) {
                categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarker().setVisible(false);
            } else {
                categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarker().setVisible(true);
                if (!categoryLocationDn.getCategoryLocationDetailWrappers().get(i).isFilteredPin()) {
                    currentBrandIds.add(categoryLocationDn.getCategoryLocationDetailWrappers().get(i));
                }
            }
        }
        MyLog.i(TAG, "resetBizPinsMarkers end");
        setCurrentBrandIds(currentBrandIds);
        sendUpdateMapDataBroadCast();
    }

    private void sendUpdateMapDataBroadCast() {
        try {
            // The update broadcast goes out 500 ms later, and errors while posting it are ignored.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intnet = new Intent("com.renbetia.cherripik.UPDATE_MAP_DATA");
                    sendBroadcast(intnet);
                }
            }, 500);
        } catch(Exception e) {}
    }

    /**
     * Copies only id, lat, lon and offer count for the matching brand. If nothing matches, an
     * empty list is still stored.
     */
    private void resetBizPinsMarkersOfSelectedBrand(BrandWrapper selectedBrandWrapper) {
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

    /**
     * Returns false whenever Play services are unavailable. A recoverable error shows the system
     * dialog with request code 1001; otherwise the activity finishes.
     */
    private boolean checkPlayServices() {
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

    /**
     * Returns false only when both GPS and network providers are off. It returns at once without
     * waiting for the user's choice.
     */
    private boolean checkLocationServices() {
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

            // Despite its name, this is the dialog width: 300 dp in pixels, so 900 px at density
            // 3.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
            pDialog.addContentView(layout, new ViewGroup.LayoutParams(padding, ViewGroup.LayoutParams.WRAP_CONTENT));

            pDialog.getWindow().setGravity(Gravity.CENTER);
            // Leaves the screen behind the dialog undimmed.
            pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // The dialog can only be closed through its two buttons.
            pDialog.setCancelable(false);
            pDialog.show();
            enabled = false;
        }

        return enabled;
    }

    private void showErrorDialog(int errorCode) {
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, 1001);
        dialog.show();
    }

    private void setBottomBarAboveView() {
        // Let the fragment extend below the bottom bar
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.fragment_parent).getLayoutParams();
        // A rule value of 0 clears the ABOVE anchor, letting the fragment extend under the bottom
        // bar.
        params.addRule(RelativeLayout.ABOVE, 0);
        (findViewById(R.id.fragment_parent)).setLayoutParams(params);
        // The bottom bar's height is only known after layout. The listener adds it to the button's
        // bottom margin once and then removes itself; left attached, it would add the height again
        // on every layout pass.
        findViewById(R.id.bottom_bar).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.btnherenow).getLayoutParams();
                params.bottomMargin = params.bottomMargin + findViewById(R.id.bottom_bar).getHeight();
                findViewById(R.id.btnherenow).setLayoutParams(params);
                // removeOnGlobalLayoutListener only exists from API 16, so older versions use the
                // deprecated name.
                if (Build.VERSION.SDK_INT < 16) {
                    findViewById(R.id.bottom_bar).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    findViewById(R.id.bottom_bar).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    private void initializeView() {
        findViewById(R.id.footer_nav_map_btn).setSelected(true);
        this.rd = (TextView) findViewById(R.id.r_d_value);
        this.rm = (TextView) findViewById(R.id.r_m_value);
        this.rOmega = (TextView) findViewById(R.id.r_o_value);
        this.zoomLevelTv = (TextView) findViewById(R.id.zoomLevel_value);
        this.resultTv = (TextView) findViewById(R.id.result_value);

        btnherenow = (ImageButton)findViewById(R.id.btnherenow);
        magicBox = (LinearLayout) findViewById(R.id.magic_box);
        // CatchTouchView is added last, so it is drawn above the other children of home_parent.
        setHeightOfMagicBox();
        setBottomBarAboveView();
        ((RelativeLayout) findViewById(R.id.home_parent)).addView(new CatchTouchView(this));
    }

    private void setHeightOfMagicBox() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)magicBox.getLayoutParams();
        // The box is made square from the screen width. A 1080 px wide screen gives 1080 by 1080.
        layoutParams.height = metrics.widthPixels;
        magicBox.setLayoutParams(layoutParams);
        magicBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after layout so the box has its real size, then detaches so it runs only
                // once.
                calculateCardinalAllEightPoints();
                if (Build.VERSION.SDK_INT < 16) {
                    magicBox.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    magicBox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // Stored from the display metrics, not from the measured view.
        magicBoxHeight = metrics.widthPixels;
        magicBoxWidth = metrics.widthPixels;
        MyLog.i(TAG, "magicBoxHeight : " + magicBoxHeight);
        MyLog.i(TAG, "magicBoxWidth : " + magicBoxWidth);
        MyLog.i(TAG, "widthPixels : " + metrics.widthPixels);
        MyLog.i(TAG, "heightPixels : " + metrics.heightPixels);
    }

    /**
     * markerPos indexes the detail wrappers. An out-of-range value throws at the first log line,
     * before any state changes, and is only logged.
     */
    private void showBizDetailPopup(int markerPos) {
        try {
            MyLog.i(TAG, "BrandId :" + categoryLocationDn.getCategoryLocationDetailWrappers().get(markerPos).getBrandId()
                    + "    Loc Id: " + categoryLocationDn.getCategoryLocationDetailWrappers().get(markerPos).getLocationId());
            // The previously selected marker is reset first. If that fails it is logged and the
            // new selection still proceeds.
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
            // The brand is looked up once and cached on the detail wrapper for later popups.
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
                    showCallDialog(null);
                }
            });

            // Directions are offered only when the here-now button is selected or the user's
            // location was picked in the chooser.
            if(btnherenow.isSelected() || isMyLocSelectedFromLocationChooser) {
                ((ImageView)findViewById(R.id.getdirections)).setVisibility(View.VISIBLE);
                ((ImageView)findViewById(R.id.getdirections)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads selectedBrandLocationPos at click time, so it follows the current
                        // selection.
                        showDirectionsDialog(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos), selectedBrandWrapper.getTitle());
                    }
                });
            } else {
                ((ImageView)findViewById(R.id.getdirections)).setVisibility(View.INVISIBLE);
            }

            // The call button stays in the layout but is hidden for locations without a phone.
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
        // Hides the panel only from the expanded or collapsed states. Any other state is left as
        // it is.
        if(mSlidingUpPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)
                || mSlidingUpPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }
}

package com.renbetia.cherripik.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.BrandListAdapter;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.listener.MacroHttpListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.GeneralEnums;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationWrapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Map screen that places category location pins, groups pins that overlap on screen into a stacked
 * list, and switches between filtered and unfiltered pin sets. Each pin's snippet holds its index
 * in categoryLocationDn's detail list, and several methods parse it back.
 */
public class HomeActivity extends BaseActivity implements MacroHttpListener, OnMapReadyCallback {

    private static String TAG = HomeActivity.class.getSimpleName();
    private GoogleMap map;

    private Marker visitedLocationMarker;
    int x;
    int y;
    private CategoryLocationWrapper categoryLocationDn = new CategoryLocationWrapper();
    private Timer timer = null;
    private boolean magicBoxEnable = false;

    /**
     * Collects the tapped pin and every other visible pin whose on-screen box overlaps it. If at
     * least one neighbour overlaps, it opens the stacked list and returns true. If only the tapped
     * pin is found, it returns false and changes no views. The snippet must parse as a valid index
     * into the detail list, or this throws.
     */
    private boolean showStackedPins(Marker m){

        boolean stackedMarkerVisible = false;


        ArrayList<HashMap<String,Integer>> brands = new ArrayList<>();
        HashMap<String,Integer> map = new HashMap();
        map.put("brandId", Integer.valueOf(categoryLocationDn.getCategoryLocationDetailWrappers().get(Integer.parseInt(m.getSnippet())).getBrandId()));
        map.put("pos", Integer.parseInt(m.getSnippet()));
        map.put("offerCount", categoryLocationDn.getCategoryLocationDetailWrappers().get(Integer.parseInt(m.getSnippet())).getOfferCount().intValue());
        brands.add(map);
        LatLng circleCenter = m.getPosition();

        // The overlap test is done in screen pixels, so the result depends on the current zoom.
        // Pins far apart in distance can still stack when zoomed out.
        Point markerPoint = this.map.getProjection().toScreenLocation(circleCenter);
        android.graphics.Point pt = markerPoint;
        MyLog.i(TAG, "Clicked Marker Point : " + markerPoint);
        MyLog.i(TAG, "Clicked Touch Point : " + pt);

        // The tapped pin's region is a 44dp square centred on its anchor point. At density 2.0
        // this is 88px, so the square reaches 44px either side of the point.
        float size = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());

        int customWidth = (int)size;

        MyLog.i(TAG, "********************Rectangle customWidth:" + customWidth);

        Point[] myRegionPoint = new Point[4];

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

            // Skips the tapped pin itself, matched by snippet, and pins whose brand is hidden.
            // Neither can be added twice to the list.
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

                // The neighbour box is narrowed by 4dp on each side of the stored marker width.
                // With a 100px marker at density 2.0, halfWidth is 50 - 8 = 42px.
                int halfWidth = (categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarkerWidth()/2) - xPadding;

                int yPadding = (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 11, getResources().getDisplayMetrics());

                // This is the full marker height plus 11dp, not half of it. The box runs from that
                // far above the anchor down to the anchor, because the pin image sits above its
                // point.
                int halfHeight = categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getMarkerHeight() + yPadding;


                Point[] neighbourRegionPoint = new Point[4];
                neighbourRegionPoint[0] = new Point(neighbourPoint.x - halfWidth , neighbourPoint.y - halfHeight);
                neighbourRegionPoint[1] = new Point(neighbourPoint.x + halfWidth, neighbourPoint.y - halfHeight);
                neighbourRegionPoint[2] = new Point(neighbourPoint.x - halfWidth, neighbourPoint.y);
                neighbourRegionPoint[3] = new Point(neighbourPoint.x + halfWidth, neighbourPoint.y);


                boolean isPinVisible = true;

                // In filter mode, pins hidden by the filter must not join a stack.
                if(filterMode)
                {
                    isPinVisible = categoryLocationDn.getCategoryLocationDetailWrappers().get(i).isFilteredPin();
                }

                if(isPinVisible && isViewIntersecting(myRegionPoint, neighbourRegionPoint))
                {
                    HashMap<String,Integer> map1 = new HashMap();
                    map1.put("brandId", Integer.valueOf(categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getBrandId()));
                    map1.put("pos", i);
                    map1.put("offerCount", categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getOfferCount().intValue());
                    brands.add(map1);
                }
            }else{
                MyLog.i(getClass().getSimpleName(), "touched point : " + i);
            }
        }
        // brands always holds the tapped pin, so more than one entry means a real overlap.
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
                    // The adapter's row index points back into the detail list, so selecting a row
                    // acts like tapping that pin directly.
                    OnBizMarkerClick(brandListAdapter.getItems().get(position).getRowInd());
                    // close stacked layout
                    stackedParent.setVisibility(View.GONE);

                    mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            });
            // Sizes the list to its rows inside details_parent before the slide-in starts.
            DataUtils.setListViewParentHeightBasedOnChildren((RelativeLayout)findViewById(R.id.details_parent),listView);
            stackedParent.startAnimation(animation);
            stackedMarkerVisible = true;
        }
        return stackedMarkerVisible;
    }

    /**
     * Does nothing unless the stacked list is showing. Each close pushes favourites to the server,
     * even when nothing changed.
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
     * Expires two caches by age. Saved search locations expire after one day, and files in the
     * private imageDir expire after two days. After each clear, the saved time is reset to now.
     * Any exception is logged and skips the rest of the checks.
     */
    private void checkCacheItems(){

        MyLog.i(TAG, "checkCacheItems");

        MyLog.i(TAG, "Cache Current Date : " + new SimpleDateFormat("hh:mm a, dd MMM").format(new Date(DataUtils.dayStartTime(Calendar.getInstance().getTimeInMillis()))));
        MyLog.i(TAG, "Cache Saved Date : "+new SimpleDateFormat("hh:mm a, dd MMM").format(new Date(DataUtils.getCacheTime())));
        try{
            // For showon Cache
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -1);
            long currentTime = c.getTimeInMillis();
            long currentCacheTime = DataUtils.getCacheTime();

            MyLog.i(TAG , "//////////////////////////////After minus 1 days currentTime : "+new SimpleDateFormat("hh:mm a, dd MMM").format(new Date(currentTime)));

            // Clears when the saved time is more than a day ago. Example: saved Monday 09:00, now
            // Tuesday 10:00. Now minus one day is Monday 10:00, which is later than 09:00, so the
            // cache is cleared.
            if(currentTime > currentCacheTime){
                MyLog.i(TAG , "//////////////////////////////Cache Items TRUE...........");
                getUserManager().clearSearchLocations(getDatabaseHelper());
                // Adding the day back returns c to the current moment, so the next expiry counts
                // from now.
                c.add(Calendar.DATE, 1);
                DataUtils.preserveCacheTime(c.getTimeInMillis());
            }else{
                MyLog.i(TAG , "//////////////////////////////Cache Items FALSE or Cache Done For Today...........");
            }

            c = Calendar.getInstance();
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
                // Deletes only the files directly inside imageDir, not the directory itself.
                if (directory.isDirectory())
                {
                    String[] children = directory.list();
                    for (int i = 0; i < children.length; i++)
                    {
                        new File(directory, children[i]).delete();
                    }
                }
                // As above, adding the two days back stores the current moment as the new image
                // cache time.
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
     * Needs a here-now location with both latitude and longitude. Any earlier visited marker is
     * removed first, so at most one is on the map.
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

                // No marker is drawn when the location type is HERE_NOW. Otherwise the info window
                // opens and, 2 s later, message 10 goes to handler.
                if(!getDataContainer().getHereNowLocation().getLocationTypeForShowOnMap().equalsIgnoreCase(GeneralEnums.ShowOnMapLocationType.HERE_NOW.toString())){
                    visitedLocationMarker = map.addMarker(new MarkerOptions().icon(DataUtils.createDrawableFromView(HomeActivity.this, marker, displaymetrics)).position(point).title(getDataContainer().getHereNowLocation().getName()!=null?getDataContainer().getHereNowLocation().getName():""));
                    visitedLocationMarker.showInfoWindow();
                    // This local Timer is separate from the timer field.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(10);
                        }
                    }, 2000);
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Draws one location pin and stores it with the layout size on the wrapper. That size is the
     * one showStackedPins uses for overlap boxes. The snippet passed in should be the wrapper's
     * list index. On any exception the wrapper is returned as it was, possibly without a marker.
     */
    private CategoryLocationDetailWrapper createFilteredItemMarker(CategoryLocationDetailWrapper categoryLocationDetailWrapper,LatLng position,String snippet){
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View marker = inflater.inflate(R.layout.custom_marker_layout, null);
            ((ImageView) marker.findViewById(R.id.custom_marker_icon)).setImageDrawable(getResources().getDrawable(categoryLocationDetailWrapper.getBrandResourceId()));
            // The offer badge needs a non-null count above zero.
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
     * Shows only the filtered pins and hides the rest. With a here-now location, the camera bounds
     * cover it plus the first 3 filtered pins in list order. Without one, the bounds cover the
     * first 2 filtered pins and centre on the current camera target.
     */
    public void makeFilterOn(){
        try {
            hideCustomRotatingImage();
            ArrayList<LatLng> langPoints = new ArrayList();
            int pointsAdded = 0;
            filterMode = true;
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
     * Shows only the pin at selectedPosition. If the index is out of range, every pin is hidden.
     * The camera moves only when a here-now location exists, but the sliding panel is always
     * closed.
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
     * Leaving filter mode discards the filtered pins from both the map and the list, and shows
     * every other pin again.
     */
    private void makeFilterOff(boolean isMagicZoom) {
        MyLog.i(TAG, "MakeFilter Off Called...");
        filterMode = false;

        // Indices are collected first and removed in a second pass. Removing inside the index loop
        // would shift later entries and skip some.
        ArrayList<Integer> filteredPinsPositions = new ArrayList<>();

        for(int i= 0 ;i<categoryLocationDn.getCategoryLocationDetailWrappers().size();i++){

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
        Iterator<CategoryLocationDetailWrapper> iterator = categoryLocationDn.getCategoryLocationDetailWrappers().iterator();
        while (iterator.hasNext()) {
            iterator.next();
            // k counts positions in the original list. contains gets a boxed Integer, so it
            // matches by value.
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
     * The dialog cannot be cancelled by back or an outside tap, so only its two buttons close it.
     * Its width is fixed at 300dp.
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
                // Opens the brand list before dismissing, so the dialog stays up until the new
                // screen starts.
                Intent Intent = new Intent(v.getContext(), BrandListActivity.class);
                startActivity(Intent);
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

}

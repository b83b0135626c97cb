package com.renbetia.cherripik.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.PopUpOfferListAdapter;
import com.renbetia.cherripik.aync.GetBrandLocationOfferDetailsAsyncTask;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.listener.BrandLocationOfferResponseListener;
import com.renbetia.cherripik.common.listener.MacroHttpListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.GeneralEnums;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.wrapper.BrandLocationOfferWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationWrapper;
import com.renbetia.cherripik.wrapper.OfferWrapper;
import com.renbetia.cherripik.wrapper.SearchLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.ArrayList;

@SuppressWarnings("ResourceType")
public class HomeActivity extends BaseActivity implements MacroHttpListener, OnMapReadyCallback {


    private static String TAG = HomeActivity.class.getSimpleName();
    private CategoryLocationWrapper categoryLocationDn = new CategoryLocationWrapper();
    private Marker visitedLocationMarker;

    private LatLng myLocation;

    private ImageButton btnherenow;

    private GoogleMap map;

    private boolean magicBoxEnable = false;
    /**
     * Index into categoryLocationDn's detail list of the location whose popup is open; -1 means
     * none is selected.
     */
    private int selectedBrandLocationPos=-1;
    /**
     * Offers from the last completed fetch; onViewOffersClick builds its list from this field, not
     * from the adapter.
     */
    ArrayList<BrandLocationOfferWrapper> brandLocationOffers = new ArrayList<BrandLocationOfferWrapper>();

    /**
     * Re-renders the map icon of the location at selectedPos; brandId is not read. state sets the
     * selected look of the brand icon. selectedPos must be a valid index, and that entry must
     * already hold a marker.
     */
    private void setMarkerState(int brandId, int selectedPos, boolean state){
        DisplayMetrics displaymetrics;
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View marker = inflater.inflate(R.layout.custom_marker_layout, null);
        displaymetrics = new DisplayMetrics();
        // The current screen metrics are handed to createDrawableFromView, which turns the
        // inflated view into the marker icon.
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        ((ImageView)marker.findViewById(R.id.custom_marker_icon)).setImageDrawable(getResources().getDrawable(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedPos).getBrandResourceId()));

        // Any positive offer count shows the offer badge; zero or less hides it with GONE, so it
        // takes no space.
        if(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedPos).getOfferCount() > 0.0){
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
        // The existing marker gets the new icon; no marker is added or removed.
        categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedPos).getMarker().setIcon(DataUtils.createDrawableFromView(this, marker, displaymetrics));
    }

    /**
     * Acts only while the panel is not HIDDEN, so a second call does nothing. The selected marker
     * is drawn unselected again, but selectedBrandLocationPos keeps its value.
     */
    public void hideBizDetailPopup(){
        MyLog.i(TAG, "hideBizDetailPopup  mSlidingUpPanel.getPanelState() : "+mSlidingUpPanel.getPanelState());
        if(!mSlidingUpPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.HIDDEN)){
            closeSlidingUpParentLayout();
            clearPopupDetailData();
            if(selectedBrandLocationPos!=-1) {
                // This guards a null entry only; the index must still be in range.
                if(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos)!=null)
                    setMarkerState(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos).getBrandId(), selectedBrandLocationPos, false);
            }
        }
    }

    public void onButtonClick(View v) {
        if (v.getId() == R.id.pullarrow) {
            // nothing to do for the pull arrow
        } else if (v.getId() == R.id.btnlocationchooser) {
            Intent settingsActivityActivityIntent = new Intent(v.getContext(),
                    ChangeLocationActivity.class);
            startActivity(settingsActivityActivityIntent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

            // The popup and menu are closed after starting the next screen, so they are gone when
            // the user comes back.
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
            // Brand search reuses the business-list menu handler, passing it the seebizlistbtn
            // view.
            View viewLocal = findViewById(R.id.seebizlistbtn);
            onMenuItemClick(viewLocal);

            hideBizDetailPopup();
            manuallyHideMenu();
        } else if (v.getId() == R.id.favourite_btn) {
            // Nothing happens if favourites is already the current category.
            if (getDataContainer().getCurreCategoryWrapper()
                    .getCatId() != ProjectConstants.FAVORITE_CAT_ID) {
                // Favourites are switched to only when at least one is stored; otherwise the user
                // gets the no-favourites dialog.
                if(DataUtils.retrieveFavBizString()!=null && DataUtils.retrieveFavBizString().size()>0){
                    DataUtils.preserveSelecetedCatId(ProjectConstants.FAVORITE_CAT_ID);
                    // If loading the category fails, the error is printed and the broadcast below
                    // is still sent, with the current category wrapper left as it was.
                    try {
                        getDataContainer().setCurreCategoryWrapper(getUserManager().getCategoryById(
                                getDatabaseHelper(), ProjectConstants.FAVORITE_CAT_ID));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Receivers match on this action string and on the "broadcastType" and
                    // "catTitle" extras, so these must stay in step with them.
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
            if(checkLocationServices()){
                // The button's selected flag is the on/off state of here-now. Turning it on leaves
                // filter mode first. magicBoxEnable follows the requested state even when no
                // location is found below.
                if (!btnherenow.isSelected()) {
                    if (filterMode) {
                        makeFilterOff(false);
                    }
                    magicBoxEnable = true;
                } else {
                    magicBoxEnable = false;
                }
                // With no map yet, the click has no further effect and the button keeps its state.
                if (map != null) {
                    map.setMyLocationEnabled(true);
                    // give the map a moment to deliver a first location fix
                    if (myLocation == null) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    MyLog.i(TAG, "myLocation: " + myLocation);
                    // myLocation is set elsewhere, so it is checked again after the wait. The
                    // camera moves to it and keeps the current zoom.
                    if (myLocation != null) {
                        map.moveCamera(CameraUpdateFactory
                                .newCameraPosition(new CameraPosition.Builder().target(myLocation)
                                        .zoom(map.getCameraPosition().zoom).build()));
                        // SearchLocation takes longitude before latitude.
                        getDataContainer().setHereNowLocation(
                                new SearchLocation(myLocation.longitude, myLocation.latitude,
                                        GeneralEnums.ShowOnMapLocationType.HERE_NOW.toString(), "Current Location", true));
                        btnherenow.setBackgroundResource(R.drawable.bottommenuherenowon);
                        btnherenow.setSelected(true);
                        addMyLocationMarker();
                    } else {
                        // No fix: the button goes back to off, the my-location layer is turned
                        // off, and a stored here-now location is dropped with its marker. A stored
                        // location of any other type is kept.
                        btnherenow.setBackgroundResource(R.drawable.bottommenuherenowoff);
                        map.setMyLocationEnabled(false);
                        btnherenow.setSelected(false);
                        // The type is compared to the enum name without regard to case.
                        if (getDataContainer().getHereNowLocation() != null && getDataContainer()
                                .getHereNowLocation().getLocationTypeForShowOnMap()
                                .equalsIgnoreCase(GeneralEnums.ShowOnMapLocationType.HERE_NOW.toString())) {
                            getDataContainer().setHereNowLocation(null);
                            visitedLocationMarker.remove();
                        }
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
     * Puts the popup back into its loading state. Both detail sections are hidden, both spinners
     * shown, the checkboxes cleared and the texts emptied, so the next location never shows the
     * previous one's data.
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

    /**
     * Offers are fetched only when the selected location has a positive offer count; otherwise the
     * offer section is hidden. Any exception, such as selectedBrandLocationPos being -1, is logged
     * and the popup is left as it is.
     */
    private void updateOfferDetailLayout(){
        try{

            final RelativeLayout bizLayoutParent = (RelativeLayout)findViewById(R.id.details_parent);
            if(categoryLocationDn.getCategoryLocationDetailWrappers().get(selectedBrandLocationPos).getOfferCount()>0.0) {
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
                GetBrandLocationOfferDetailsAsyncTask gs = new GetBrandLocationOfferDetailsAsyncTask(getBaseContext());
                gs.setResponseResultListener(new BrandLocationOfferResponseListener() {
                    @Override
                    public void gotResponse(ArrayList<BrandLocationOfferWrapper> brandLocationOffersResponse) {
                        // The response may be null or empty; both cases hide the offer section
                        // below.
                        brandLocationOffers = brandLocationOffersResponse;
                        MyLog.i(TAG, "************************GetBrandLocationOfferDetailsAsyncTask Response reveive");
                        // The spinner is hidden and the offer layout shown whatever the result.
                        offerProgressDialog.setVisibility(View.GONE);
                        ((LinearLayout)bizLayoutParent.findViewById(R.id.offer_detail_layout)).setVisibility(View.VISIBLE);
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

                // The task receives locationId first, then brandId.
                Integer[] params = {categoryLocationDn.getCategoryLocationDetailWrappers()
                        .get(selectedBrandLocationPos).getLocationId(),categoryLocationDn.getCategoryLocationDetailWrappers()
                        .get(selectedBrandLocationPos).getBrandId()};
                // From Honeycomb on, the thread pool is used so this fetch does not wait behind
                // other AsyncTasks on the default serial executor.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    gs.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                } else {
                    gs.execute(params);
                }
            }else{
                ((RelativeLayout)findViewById(R.id.offer_detail_parent_layout)).setVisibility(View.GONE);


            }
        }catch (Exception ex){
            MyLog.e(TAG, ex.getMessage(), ex);
        }
    }

    /**
     * Opens the offers screen for the selected location. Each fetched offer is copied field by
     * field into an OfferWrapper. Any exception ends the method before the activity starts.
     */
    private void onViewOffersClick(){
        try{
            Intent intent = new Intent(HomeActivity.this, CheckOutOffersActivity.class);
            intent.putExtra("fromTeaserBrandId", categoryLocationDn.getCategoryLocationDetailWrappers()
                    .get(selectedBrandLocationPos).getBrandId());
            ArrayList<OfferWrapper> offerWrappersfromTeaser = new ArrayList<OfferWrapper>();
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
                // i indexes the new list too, because exactly one item is added per pass.
                MyLog.i(TAG, "OFFER CLICK : "+i + " --  "+String.valueOf(offerWrappersfromTeaser.get(i)));

            }
            intent.putExtra("offerWrappersfromTeaser", offerWrappersfromTeaser);
            intent.putExtra("fromScreen", TAG);
            CategoryLocationDetailWrapper selecetdBrandLocation = categoryLocationDn.getCategoryLocationDetailWrappers()
                    .get(selectedBrandLocationPos);
            // A new wrapper is passed rather than the list entry. It gets 0.0 in the sixth
            // constructor position and null in the last, and it is marked as a filtered pin.
            CategoryLocationDetailWrapper categoryLocation = new CategoryLocationDetailWrapper(selecetdBrandLocation.getId(), selecetdBrandLocation.getLocationId(), selecetdBrandLocation.getBrandId(), selecetdBrandLocation.getLat(), selecetdBrandLocation.getLon(), 0.0, selecetdBrandLocation.getOfferCount(), selecetdBrandLocation.isVerified(), selecetdBrandLocation.isNophone(),  null);
            categoryLocation.setIsFilteredPin(true);
            categoryLocation.setBrandresourcePopupId(selecetdBrandLocation.getBrandresourcePopupId());
            intent.putExtra("categoryLocation", categoryLocation);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
        }catch(Exception ex){

        }
    }


}

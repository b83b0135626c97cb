package com.renbetia.cherripik.activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.listener.MacroHttpListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.GeneralEnums;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationWrapper;
import com.renbetia.cherripik.wrapper.SearchLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also receives map-ready and HTTP callbacks through the two interfaces it implements.
 */
public class HomeActivity extends BaseActivity implements MacroHttpListener,OnMapReadyCallback{

	private static String TAG = HomeActivity.class.getSimpleName();

	private GoogleMap map;
	private LatLng myLocation;
	private ImageButton btnherenow;
	private int selectedFilteredBrandId;

	private int selectedFilteredOfferId;
	private Marker visitedLocationMarker;

	public class CatchTouchView extends View{
		Context context;

		public CatchTouchView(Context context) {
			super(context);
			this.context = context;
		}

		/**
		 * Always returns false, so the touch is never consumed and still reaches the views
		 * beneath. It records the touch point in the shared x and y fields first.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			x = (int)event.getX();
			y = (int)event.getY();
			// Any exception here is swallowed, so a missing panel or layout never breaks touch
			// handling.
			try {
				LinearLayout ly = (LinearLayout) ((HomeActivity)context).findViewById(R.id.biz_detail_stacked_popup_parent);
				if(ly != null){
					if(ly.getVisibility() == View.VISIBLE){
						MyLog.i("CatchTouchView", "*********ly visible: true");
						closeStackedPinLayout();
						
					}
				}
				// Only an expanded or collapsed panel is hidden. A panel already hidden or in
				// another state is left alone.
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
	 * Written by CatchTouchView on every touch and read by RectangleView.onDraw, so the drawn dot
	 * follows the last touch.
	 */
	int x,y;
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
		 * Unlike setPoints, this calls invalidate(), so the view redraws at once.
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
		/**
		 * The paint is reset to magenta on every draw, overriding the blue set in initializeView.
		 * It draws a circle of radius 5 at the last touch point.
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			MyLog.i(TAG, "********************Rectangle...onDraw.");
			mPaint.setColor(Color.MAGENTA);
			canvas.drawCircle(x, y, 5, mPaint);

		}


	}

	private CategoryLocationWrapper categoryLocationDo = new CategoryLocationWrapper();
	private CategoryLocationWrapper categoryLocationDn = new CategoryLocationWrapper();
	private SearchLocation pullDataPoint = new SearchLocation(-75.086562, 40.653989);
	private SearchLocation oldPullDataPoint = new SearchLocation(-75.086562, 40.653989);
	private Timer timer = null;
	private boolean isTimerRunning = false;
	private int runTime = 0;
	private boolean isMyLocSelectedFromLocationChooser = false;

	// Counts timer ticks; on the third tick it stops the timer and asks the handler to move the camera.
	class DelayTimerClass extends TimerTask{
		int runValue;

		/**
		 * Creating the task marks the timer as running, even before it is scheduled.
		 */
		DelayTimerClass(int runValue) {
			this.runValue = runValue;
			isTimerRunning = true;
		}

		@Override
		public void run() {
			MyLog.i(TAG, "runTime===" + runValue);
			// This fires when runValue reaches 3, so the number of runs depends on the start
			// value. Starting from 0, it fires on the fourth run (0, 1, 2, 3).
			if(runValue == 3){
				isTimerRunning = false;
				runTime = 0;
				handler.sendEmptyMessage(3);
				// This cancels the whole Timer, not just this task, so nothing else scheduled on
				// it runs afterwards.
				timer.cancel();
			}
			runValue++;
		}

		@Override
		public boolean cancel() {
			return super.cancel();
		}
	}

	public class CategoryReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {

			// Every broadcast must carry "broadcastType". The action names below are matched
			// case-insensitively.
			String broadCastType = intent.getStringExtra("broadcastType");

			if(broadCastType.equalsIgnoreCase("PICK_A_CATEGORY_ACTION")){
				filterMode = false;
				String value = intent.getStringExtra("catTitle");
				MyLog.i(TAG,"Broadcast Recieved................"+value);
				if(value!=null){

					// The previous pull point is saved before the current camera target replaces
					// it.
					oldPullDataPoint.setLat(pullDataPoint.getLat());
					oldPullDataPoint.setLon(pullDataPoint.getLon());
					pullDataPoint.setLat(map.getCameraPosition().target.latitude);
					pullDataPoint.setLon(map.getCameraPosition().target.longitude);

					handler.sendEmptyMessage(7);
				}
			}else if(broadCastType.equalsIgnoreCase("RESET_ACTION")){
				try {
					// The current set becomes the old one, and its markers are removed before the
					// new set is built at the pull point.
					categoryLocationDo = categoryLocationDn;
					for(CategoryLocationDetailWrapper categoryLocation: categoryLocationDo.getCategoryLocationDetailWrappers()){
						categoryLocation.getMarker().remove();
					}

					categoryLocationDn = new CategoryLocationWrapper(getDataContainer().getCurreCategoryWrapper().getCatId(),pullDataPoint.getLat(),pullDataPoint.getLon(),Double.valueOf(0.0));
					map.clear();

					// If this lookup fails, the error is only printed and the reset continues. Any
					// other failure is logged, and message 7 is then not sent.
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

				// Favorites is the current category but none remain, so it falls back to category
				// 101 and reloads.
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
				// "selectedBrandWrapper" must be present, because getBrandId() is called on it
				// directly.
				BrandWrapper selectedBrand = (BrandWrapper) intent.getSerializableExtra("selectedBrandWrapper");
				MyLog.i(TAG,"BizChangeReceiver Broadcast Recieved................selectedBrandId : "+selectedBrand.getBrandId());
				resetBizPinsMarkersOfSelectedBrand(selectedBrand);
			}else if(broadCastType.equalsIgnoreCase("LOCATION_CHOOSER_ACTION")){
				filterMode = false;
				if(intent.getSerializableExtra("chooseLocation") != null){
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
					// The choice made at 253 only selects the location type set above. From here
					// on the flag is true.
					isMyLocSelectedFromLocationChooser = true;
					// A chosen location replaces the device location, so the here-now button is
					// turned off and the map's my-location layer is disabled.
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
				int brandId = intent.getIntExtra("brandId", 0);
				setSelectedBrandHasOffer(brandId);
				MyLog.i(TAG,"OfferCountReceiver Broadcast Recieved................");
			}else if(broadCastType.equalsIgnoreCase("LOCATION_CHOOSER_ACTION_HERE_NOW")){
				onButtonClick(btnherenow);
				// The camera position is stored only when a device location is known. It keeps the
				// current zoom.
				if(myLocation!=null){

					getDataContainer().setCurrentCameraPosition((new CameraPosition.Builder().target(myLocation).zoom(map.getCameraPosition().zoom).build()));
					handler.sendEmptyMessage(3);
				}

				MyLog.i(TAG,"btnherenow.performClick Broadcast Received................");

			} else if(broadCastType.equalsIgnoreCase("FILTERED_MODE_OFF_ACTION")){
				// Only acts when filter mode is on.
				if(filterMode)makeFilterOff(true);
				MyLog.i(TAG,"FILTERED_MODE_OFF_ACTION Broadcast Received................");

			} else if(broadCastType.equalsIgnoreCase("SHOW_ON_MAP_ACTION")){

				// The old filter is cleared with false before filter mode is set again.
				manuallyHideBizDetailPopup();
				makeFilterOff(false);
				filterMode = true;
				if(getDataContainer().getHereNowLocation() != null){
					// Centers on the here-now location at zoom 17 when one is set.
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(getDataContainer().getHereNowLocation().getLat(), getDataContainer().getHereNowLocation().getLon()), 17));
				}

				MyLog.i(TAG,"SHOW_ON_MAP_ACTION Broadcast Received................");
				BrandWrapper selectedBrandWrapper = (BrandWrapper) intent.getSerializableExtra("selectedBrandWrapper");
				String comesOnOfferScreenFrom=intent.getStringExtra("comesOnOfferScreenFrom");
				String fromScreen = intent.getStringExtra("fromScreen");
				MyLog.i(TAG,"SHOW_ON_MAP_ACTION comesOnOfferScreenFrom................"+comesOnOfferScreenFrom);
				// "fromScreen" must be present. An unmatched screen name does nothing further.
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
						// The marker label is the list size before adding, which is the index the
						// new item will take. For example, with 4 items it is "4".
						categoryLocation =	createFilteredItemMarker(categoryLocation, markerPosition,  categoryLocationDn.getCategoryLocationDetailWrappers().size() +"");
						categoryLocationDn.getCategoryLocationDetailWrappers().add(categoryLocation);

						makeFilterOn();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(fromScreen.equalsIgnoreCase(CheckOutOffersActivity.class.getSimpleName())){
					MyLog.i(TAG,"SHOW_ON_MAP_ACTION ************** Load Offer Locations");
					selectedFilteredBrandId = selectedBrandWrapper.getBrandId();
					// Defaults to 0 when "offerId" is absent.
					selectedFilteredOfferId = Integer.valueOf(intent.getIntExtra("offerId", 0));
					MyLog.i(TAG,"SHOW_ON_MAP_ACTION ************** selectedFilteredBrandId : "+selectedFilteredBrandId );
					getOfferLocations();
				}
			}
		}
	}

}

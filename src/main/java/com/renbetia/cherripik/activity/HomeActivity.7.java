package com.renbetia.cherripik.activity;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.listener.MacroHttpListener;
import com.renbetia.cherripik.common.util.DataUtils;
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
import com.google.android.gms.maps.model.LatLngBounds;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Random;

/**
 * Home map screen. Loads category locations around a pull point, reloads when the view drifts past
 * the loaded radius, and fits results into the magic box by zooming a second map.
 */
public class HomeActivity extends BaseActivity implements MacroHttpListener,
		OnMapReadyCallback {
	private static String	TAG						= HomeActivity.class.getSimpleName();
	private LinearLayout	magicBox;
	private GoogleMap		map;
	private GoogleMap		magicBoxMap;
	private TextView		zoomLevelTv;
	/**
	 * categoryLocationDo keeps the previous result set and categoryLocationDn the current one.
	 */
	private CategoryLocationWrapper categoryLocationDo	= new CategoryLocationWrapper();
	private CategoryLocationWrapper categoryLocationDn 	= new CategoryLocationWrapper();

	private float 		horizontalEdgeDistane;
	private float 		distanceBetweenOldAndNewCentres;

	private SearchLocation pullDataPoint			= new SearchLocation(-75.086562, 40.653989);
	private SearchLocation oldPullDataPoint			= new SearchLocation(-75.086562, 40.653989);
	private int 		magicBoxHeight;
	private int 		magicBoxWidth;
	/**
	 * Null until calculateCardinalAllEightPoints runs; indices 0 to 7 run clockwise from the left
	 * centre.
	 */
	private Point[] 	eightCardinalpoints;
	private boolean		manuallyZooming;
	/**
	 * Largest radiusOfSearch of the current set, shown in km after dividing by 1000.
	 */
	private Double 		furthestDistance		= 0.0;
	int 	x,y;

	private TextView rd;
	private TextView rm;
	private TextView rOmega;
	private TextView resultTv;


	private void checkLocalDbForLocationChooser(){
		try{		
			// The current result moves to categoryLocationDo before categoryLocationDn is
			// replaced.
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
				// This is reset before the loop so the radius is the maximum of this result set
				// only. An empty set never reaches here and keeps the previous value.
				furthestDistance = 0.0;
				for (CategoryLocationDetailWrapper categoryLocationDetailWrapper : categoryLocationDn.getCategoryLocationDetailWrappers()) {
					float[] results = new float[1];
					Location.distanceBetween(pullDataPoint.getLat(),pullDataPoint.getLon(), categoryLocationDetailWrapper.getLat(), categoryLocationDetailWrapper.getLon(), results);

					if(categoryLocationDetailWrapper.getRadiusOfSearch() > furthestDistance ){
						furthestDistance = categoryLocationDetailWrapper.getRadiusOfSearch();
					}
					// Brand lookup failures are swallowed for each location so the remaining
					// locations are still processed.
					try{
						categoryLocationDetailWrapper.setBrandResourceId(DataUtils.getBrandResourceId(categoryLocationDetailWrapper.getBrandId()));
						categoryLocationDetailWrapper.setBrandresourcePopupId(DataUtils.getBrandResourcePopupId(categoryLocationDetailWrapper.getBrandId()));
					}catch(Exception e){
						//ignore
					}
					// This is written on every pass, so after the loop the wrapper holds the
					// largest radiusOfSearch.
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
	private void calculateEquationsAndGetData() {
		boolean equatioMeets = true;
		try {
			DecimalFormat df = new DecimalFormat("#.##");
			zoomLevelTv.setText("" + Double.valueOf(df.format(map.getCameraPosition().zoom)));
			MyLog.i(TAG, " CameraPosition : " +  map.getCameraPosition().target);
			horizontalEdgeDistane = getHorizontalEdgeDistance();
			distanceBetweenOldAndNewCentres = getDistanceBetweenOldAndNewCentres();
			rd.setText(Double.valueOf(df.format(furthestDistance / 1000.0)) + " km");
			rm.setText(""+Double.valueOf(df.format(horizontalEdgeDistane / 1000.0f)));
			rOmega.setText(""+Double.valueOf(df.format(distanceBetweenOldAndNewCentres / 1000.0f)));
			zoomLevelTv.setText(""+df.format(map.getCameraPosition().zoom));

			// furthestDistance is the largest search radius of the loaded set. New data is pulled
			// only when the half-width of the view plus the drift of the centre since the last
			// pull exceeds it.
			if(furthestDistance < (horizontalEdgeDistane + distanceBetweenOldAndNewCentres)){
				equatioMeets = true;
			}else{
				equatioMeets = false;
			}
			resultTv.setText(""+equatioMeets);
			MyLog.i(TAG, "1.5 seconds complete : zoom "+map.getCameraPosition().zoom);
			// Nothing is pulled at zoom 8 or below, whatever the distances are.
			if(map.getCameraPosition().zoom <= 8.0f || !equatioMeets ){
				MyLog.i(TAG, "Not pull Data");
			}else{
				this.hideCustomRotatingImage();
				this.manuallyHideBizDetailPopup();
				// The old point must be saved before the camera target overwrites pullDataPoint.
				// The cardinal selection below reads both points to find the direction of
				// movement.
				oldPullDataPoint.setLat(pullDataPoint.getLat());
				oldPullDataPoint.setLon(pullDataPoint.getLon());
				pullDataPoint.setLat(map.getCameraPosition().target.latitude);
				pullDataPoint.setLon(map.getCameraPosition().target.longitude);
				categoryLocationDo = categoryLocationDn;
				// The favourite category skips the database and gets an empty wrapper, which takes
				// the no-results branch.
				if(getCurreCategoryWrapper().getCatId() != ProjectConstants.FAVORITE_CAT_ID){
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
						// These brand lookups are not guarded for each item. One failure ends the
						// loop before updateMap, and the outer catch only logs it.
						categoryLocationDetailWrapper.setBrandResourceId(DataUtils.getBrandResourceId(categoryLocationDetailWrapper.getBrandId()));
						categoryLocationDetailWrapper.setBrandresourcePopupId(DataUtils.getBrandResourcePopupId(categoryLocationDetailWrapper.getBrandId()));
						categoryLocationDn.setRadiusOfSearch(furthestDistance);
					}
					this.updateMap();
				}else{
					handler.sendEmptyMessage(2);
					manuallyHideMenu();
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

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
			double xVal = pullDataPointScreenPoint.x- oldDataScreenPoint.x ; 
			double yVal = -(pullDataPointScreenPoint.y- oldDataScreenPoint.y);         
			// The y difference is negated because screen y grows downward. atan2 then gives a
			// value in (-π, π], and the branch below turns it into a clockwise angle from the
			// screen's right axis in [0, 2π]. Example: a move straight down by 100 px gives
			// atan2(-100, 0) = -π/2, which becomes 90°.
			double 	inRads 				= 	Math.atan2(yVal,xVal);
			if (inRads < 0){
				inRads 					= Math.abs(inRads);
			}else{
				// A zero or positive atan2 becomes 2π minus itself. So a move straight right gives
				// 360°, not 0°, and lands in the last branch; a point that did not move lands
				// there too.
				inRads 					= 2*Math.PI - inRads;
			}   
			double degSelectedQuadrant 	= Math.toDegrees(inRads);
			MyLog.i(TAG, "Angle Degree: " + degSelectedQuadrant);
			// Each branch takes five neighbouring ring indices centred on the diagonal the move
			// points to: 5 for right/down, 7 for down/left, 1 for left/up and 3 for up/right.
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
		// If the eight points have not been computed yet, the exception is logged and the list
		// comes back empty or partly filled.
		return selecetedCardinalPoints;
	}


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
			// The diagonal points sit on a circle whose radius is half the box width, around the
			// box centre. With a width of 1000 the radius is 500, findValueX = (int) 353.55 = 353,
			// and findActualValueY = (int) sqrt(250000 - 124609) = 354.
			int 			findValueX = (int) (radiusOfMagicBox * Math.sin(Math.toRadians(45)));
			int 			findActualValueY = (int) Math.sqrt(Math.pow(radiusOfMagicBox, 2) - Math.pow(findValueX, 2));
			MyLog.i(TAG, "radiusOfMagicBox : "+radiusOfMagicBox);
			MyLog.i(TAG, "findValues : "+findValueX);
			MyLog.i(TAG, "findActualValue : "+findActualValueY);

			// findActualValueY is the horizontal offset and findValueX the vertical one. Both come
			// from the width, so the diagonals reach past the top and bottom centres when the
			// height is under about 0.71 of the width.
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

			// The indices run clockwise from the left centre, and
			// calculateSelectedCardinalLatLngPoints depends on this order.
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

	private void setSelectedBrandHasOffer(int selectedBrandId){
		// True if any loaded location of the brand has at least one offer; an empty list gives
		// false.
		for(int i=0; i< categoryLocationDn.getCategoryLocationDetailWrappers().size(); i++){
			if(categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getBrandId() == selectedBrandId
					&& categoryLocationDn.getCategoryLocationDetailWrappers().get(i).getOfferCount() > 0){
				getDataContainer().setSelectedBrandOffer(true);
				return ;
			}
		}
		getDataContainer().setSelectedBrandOffer(false);
	}

	/**
	 * The camera zooms to the magicBoxZoomLevel field, and callers pass that same field as
	 * zoomLevel. The test map is then hidden and magicBoxEnable cleared.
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
	 * Resets the search state and shows the test map at zoom 16 on center. The camera listener
	 * then zooms out until all points, and then a padding point, fit in the magic box.
	 */
	private void setBoundAndCenter(final LatLng center ,  final ArrayList<LatLng> points){
		MyLog.i(TAG, "setBoundAndCenter Start");
		magicBoxZoomLevel = 16f;
		magicBoxZoomLevelMinusFactor = 0.25f;
		allFoundComesInView = false;
		allPaddingFoundComesInView = false;
		((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.test_map)).getView().setVisibility(View.VISIBLE);
		magicBoxMap.moveCamera(CameraUpdateFactory.newLatLngZoom( center, magicBoxZoomLevel));
		manuallyZooming = true;

		MyLog.i(getClass().getSimpleName(), "center : "+center);
		loopstart = false;
		magicBoxMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition arg0) {
				// Only the first camera change after setBoundAndCenter runs the loop. Later
				// changes return at once until loopstart is reset.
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

							// A point counts as inside only when strictly within the box: y
							// between its top and top plus height, x between 0 and its width. getY
							// is used from API 11 on, getTop before that.
							float yPadding = (float) magicBox.getTop();
							if( Build.VERSION.SDK_INT >= 11) { // 11 == Build.VERSION_CODES.HONEYCOMB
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

						// Once every point fits, one extra point left of the screen edge, at the
						// box's vertical centre, is added to the caller's list. The step then
						// drops to 0.09, so the loop goes on until that padding point fits too. An
						// empty list also goes through this pass.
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
							magicBoxZoomLevel = magicBoxZoomLevel - magicBoxZoomLevelMinusFactor; 
							// Zooming out stops at level 2 or below. From 16 in steps of 0.25 that
							// takes 56 steps and ends exactly at 2.0.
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

	private float magicBoxZoomLevel = 16f;
	private float magicBoxZoomLevelMinusFactor = 0.25f;
	private boolean allFoundComesInView = false;
	private boolean allPaddingFoundComesInView = false;
	private boolean loopstart = false;
	private boolean magicBoxEnable = false;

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

		// The comparisons are strict, so rectangles that only share an edge do not intersect.
		// Index 0 is the top-left corner, index 1 gives the right x and index 2 the bottom y.
		return ((leftA < rightB) && (leftB < rightA) &&
				 (topA < bottomB) && (topB < bottomA));
	}
	private boolean isViewColliding (
				final Point [] neighbourPoint,
				final 	Point 			point2CurrPoint,
				final	Point []		neighbour2Point
				){
		boolean 	isViewColliding = true;
		// The bounds are inclusive, so a point on an edge counts as colliding. The x range runs
		// from index 0 to 1 and the y range from index 0 to 3.
		if( (point2CurrPoint.x >=  neighbourPoint[0].x && point2CurrPoint.x <= neighbourPoint[1].x) 
				&& (point2CurrPoint.y >=  neighbourPoint[0].y  ) && (point2CurrPoint.y <= neighbourPoint[3].y  ) ){
			Log.i(getClass().getSimpleName(), "Base Point ["+neighbourPoint[1]+","+neighbourPoint[3]+"]   point2regionCurrPoint: "+point2CurrPoint+"       point2   colliding with marker...");
		}else{
			isViewColliding = false;
		}
		return isViewColliding;
	} 

}

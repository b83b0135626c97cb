/*
 * Shows the detail screen for one brand location passed in through the intent extras, and wires
 * the actions a user can take from it: call, directions, favorite, hide, show on map, share,
 * report corrections, rate and view offers. onCreate runs initializeView first, which reads the
 * extras into the selected location and brand fields. It then runs updateScreenData, which renders
 * those fields and starts the offers request and, when opened from the brand list, a
 * location-details request. Both requests run as AsyncTasks whose listeners update the views and
 * copy fresh values back into the selected location, so screens opened afterwards receive the
 * refreshed object. A shared flag on the data container, isDataUpdatedOnMap, lets a change made
 * here close this activity the next time it resumes.
 */
package com.renbetia.cherripik.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.PopUpOfferListAdapter;
import com.renbetia.cherripik.aync.GetBrandLocationDetailsAsyncTask;
import com.renbetia.cherripik.aync.GetBrandLocationOfferDetailsAsyncTask;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.listener.BrandLocationOfferResponseListener;
import com.renbetia.cherripik.common.listener.BrandLocationResponseListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.component.DynamicImageView;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.BrandLocationOfferWrapper;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;
import com.renbetia.cherripik.wrapper.OfferWrapper;

import java.util.ArrayList;
import java.util.LinkedList;

public class PickALocationDetailActivity extends BaseActivity {

	/**
	 * Simple class name; besides logging, it is sent as the fromScreen extra when this screen
	 * starts the checkout screen or sends the show-on-map broadcast.
	 */
	private static String TAG = PickALocationDetailActivity.class
			.getSimpleName();

	/**
	 * Location shown on this screen, read from the "selecetdBrandLocation" extra; the details
	 * response overwrites its phone, address lines, hours, city and state, and the offers response
	 * overwrites its offer count.
	 */
	private BrandLocation selecetdBrandLocation;
	private BrandWrapper selectedBrandWrapper;
	/**
	 * Offers from the last offers response; null until that response arrives, and
	 * onViewOffersClick reads it to build the list for the checkout screen.
	 */
	ArrayList<BrandLocationOfferWrapper> brandLocationOffers;
	/**
	 * Favorites snapshot taken in onResume and handed to DataUtils in onPause.
	 */
	private LinkedList<BrandWrapper> favBrandLocationsOnScreen;
	/**
	 * Assigned only when getBrandLocationDetails starts; while it is visible the corrections and
	 * rate actions show the loading toast instead of opening their screens, and while it is null
	 * they open directly.
	 */
	private ProgressBar locationDetailProgressDialog;

	/**
	 * Built once in initializeView and reused by both loading guards, so repeated taps show the
	 * same Toast object.
	 */
	private Toast loadingLocationDataToast;
	
	/**
	 * Name of the screen that opened this one; only a case-insensitive match with
	 * BrandListActivity's simple name triggers the extra details request.
	 */
	private String fromScreen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DataUtils.setContentView(this, R.layout.activity_pick_a_location_detail);

		// initializeView must run before updateScreenData, because it reads the extras into the
		// fields that updateScreenData dereferences.
		initializeView();
		updateScreenData();
		
		ScrollView mainScreen = (ScrollView) findViewById(R.id.login_scrollview);
		mainScreen.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume" + getDataContainer().isDataUpdatedOnMap());
		// The hide dialog below sets this flag and finishes, while the corrections and rate
		// actions clear it before opening their screens, so only a change flagged after that reset
		// makes this screen close when it comes back to the front.
		if( getDataContainer().isDataUpdatedOnMap() )
		{
			finish();
		}
		// Taken on every resume, so onPause works with the favorites as they were when this screen
		// last came to the front.
		favBrandLocationsOnScreen = DataUtils.getFavBrandLocations();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, so DataUtils.sendFavIfChangesHappen receives the snapshot from the
		// last onResume each time this screen leaves the front, whether it finishes or opens
		// another screen.
		DataUtils.sendFavIfChangesHappen( favBrandLocationsOnScreen );
	}
	
	private void initializeView() {
		findViewById(R.id.footer_nav_list_btn).setSelected(true);
		((TextView) findViewById(R.id.title)).setText(getTitle().toString());
		((ImageView) findViewById(R.id.pullarrow)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.upper_border)).setVisibility(View.GONE);

		((ProgressBar) findViewById(R.id.location_detail_progress_bar))
				.setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.location_detail_layout))
				.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.report_corrections_text))
				.setText(getString(R.string.verify_or_report_corrections_text));

		// The caller must supply both selectedBrandWrapper and selecetdBrandLocation here, since
		// the lines below and updateScreenData dereference both fields.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			selecetdBrandLocation = (BrandLocation) getIntent()
					.getSerializableExtra("selecetdBrandLocation");
			selectedBrandWrapper = (BrandWrapper) getIntent()
					.getSerializableExtra("selectedBrandWrapper");
			fromScreen = getIntent().getStringExtra("fromScreen");
		}
		((TextView) findViewById(R.id.biz_name)).setText(selectedBrandWrapper
				.getTitle());

		// image
		int resourceId = DataUtils.getBrandResourcePopupId(selectedBrandWrapper
				.getBrandId());
		// -1 means DataUtils has no popup banner for this brand id, so the layout's own image
		// stays; otherwise the id is also stored on the wrapper so the map and offers wrappers
		// built later carry the same banner.
		if (resourceId != -1) {
			((DynamicImageView) findViewById(R.id.pullup_banner))
					.setImageDrawable(getResources().getDrawable(resourceId));
			selectedBrandWrapper.setBrandresourcePopupId(resourceId);
		}

		((ImageView) findViewById(R.id.callnow))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showCallDialog();
					}
				});

		// Directions need a starting point, so the button only appears when a here-now location
		// exists; INVISIBLE rather than GONE keeps its space in the row.
		if (getDataContainer().getHereNowLocation() != null) {
			((ImageView) findViewById(R.id.getdirections))
					.setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.getdirections))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showDirectionsDialog();
						}
					});
		}else{
			((ImageView) findViewById(R.id.getdirections)).setVisibility(View.INVISIBLE);
		}
		((CheckBox) findViewById(R.id.hide_biz_onoff_state)).setChecked( DataUtils.isBrandExistInHide( selectedBrandWrapper.getBrandId() ) );
		((CheckBox) findViewById(R.id.hide_biz_onoff_state)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checkbox has already toggled when onClick fires, so isChecked is the state
				// the user asks for; the dialog's Cancel resets it from the stored hide list.
				showHideBizDialog(selectedBrandWrapper, ((CheckBox) findViewById(R.id.hide_biz_onoff_state)).isChecked() );
			}
		});
		
		((CheckBox) findViewById(R.id.add_to_fav_onoff_state)).setChecked( DataUtils.isBrandExistInFav( selectedBrandWrapper.getBrandId() ) );
		((CheckBox) findViewById(R.id.add_to_fav_onoff_state)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-runs the offers section, including its request, before the favorite change is
				// applied.
				updateOfferDetailLayout();
				// In the favorites category the removal goes through showRemoveFavoritesDialog
				// with this checkbox; in any other category the new checked state is written
				// straight to the favorite preferences.
				if( getDataContainer().getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID )
				{
					showRemoveFavoritesDialog(PickALocationDetailActivity.this, null, ((CheckBox) findViewById(R.id.add_to_fav_onoff_state)), selectedBrandWrapper);
				}
				else
				{
					if( ((CheckBox) findViewById(R.id.add_to_fav_onoff_state)).isChecked() )
					{
						DataUtils.addBrandToFavPrefernce(selectedBrandWrapper);
					}
					else
					{
						DataUtils.removeBrandToFavPrefernce(selectedBrandWrapper);
					}
				}
			}
		});
		
		((RelativeLayout) findViewById(R.id.show_on_map_parent))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The location id fills both of the first two arguments, 0.0 goes in the
						// sixth position and the last argument is null; onViewOffersClick builds
						// the same wrapper.
						CategoryLocationDetailWrapper categoryLocation = new CategoryLocationDetailWrapper(
								selecetdBrandLocation.getId(),
								selecetdBrandLocation.getId(),
								selectedBrandWrapper.getBrandId(),
								selecetdBrandLocation.getLat(),
								selecetdBrandLocation.getLon(), 0.0,
								selecetdBrandLocation.getOfferCount(),
								selecetdBrandLocation.isVerified(),
								selecetdBrandLocation.isNophone(), null);
						categoryLocation.setIsFilteredPin(true);
						categoryLocation.setBrandresourcePopupId(selectedBrandWrapper
								.getBrandresourcePopupId());
						
						// The broadcast asks DATA_CHANGE_ACTION listeners to show this pin, with
						// fromScreen marking this screen as the source; this activity finishes
						// before the home activity is brought up.
						Intent intent = new Intent(
								"com.renbetia.cherripik.DATA_CHANGE_ACTION");
						intent.putExtra("categoryLocation", categoryLocation);
						intent.putExtra("selectedBrandWrapper",
								selectedBrandWrapper);
						intent.putExtra("fromScreen",
								PickALocationDetailActivity.TAG);
						intent.putExtra("broadcastType",
								"SHOW_ON_MAP_ACTION");
						sendBroadcast(intent);
						PickALocationDetailActivity.this.finish();
						
						showHomeActivityAndRemoveAllTop();
					}
					
				});

		
		((RelativeLayout) findViewById(R.id.share_item_detail_parent)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share screen gets the same two objects this screen received, plus a
				// shareLocation flag set to true.
				startActivity(new Intent(PickALocationDetailActivity.this, ShareBizLocationActivity.class).putExtra("shareLocation", true)
						.putExtra("selectedBrandWrapper", selectedBrandWrapper).putExtra("selecetdBrandLocation", selecetdBrandLocation));
			}	
		});
		
		loadingLocationDataToast = Toast.makeText(PickALocationDetailActivity.this, "Loading location data. Please wait...",
				Toast.LENGTH_SHORT);
	}
	
	/**
	 * Confirmation dialog for the favorite switch: Yes repeats the checkbox click logic (refresh
	 * offers, then remove via dialog in the favorites category or write the checked state to
	 * preferences), logs any error and closes; Cancel restores the checkbox from the stored
	 * favorites.
	 */
	private void showFavBizDialog(final BrandWrapper selectedBrandWrapper,
			boolean isChecked) {
		MyLog.i(TAG, "***************brandWrapper" + selectedBrandWrapper);
		final Dialog pDialog = new Dialog(PickALocationDetailActivity.this,
				R.style.Dialog);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.dialog_add_to_fav_biz, null);

		Button dialogYesBtn = (Button) layout.findViewById(R.id.positiveButton);
		Button dialogCancelBtn = (Button) layout
				.findViewById(R.id.negativeButton);

		dialogYesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.i(TAG, "*****************Yes Btn Clicked");
				try {
					updateOfferDetailLayout();
					if( getDataContainer().getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID )
					{
						showRemoveFavoritesDialog(PickALocationDetailActivity.this, null, ((CheckBox) findViewById(R.id.add_to_fav_onoff_state)), selectedBrandWrapper);
					}
					else
					{
						if( ((CheckBox) findViewById(R.id.add_to_fav_onoff_state)).isChecked() )
						{
							DataUtils.addBrandToFavPrefernce(selectedBrandWrapper);
						}
						else
						{
							DataUtils.removeBrandToFavPrefernce(selectedBrandWrapper);
						}
					}
				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage(), e);
				}
				pDialog.dismiss();
			}
		});

		dialogCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((CheckBox) findViewById(R.id.add_to_fav_onoff_state)).setChecked( DataUtils.isBrandExistInFav( selectedBrandWrapper.getBrandId() ) );
				pDialog.dismiss();
			}
		});

		// The 300 dip width is converted to pixels for the current screen, e.g. 600 px at density
		// 2.0; the height wraps the content.
		pDialog.addContentView(layout, new LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						300, getResources().getDisplayMetrics()),
				LayoutParams.WRAP_CONTENT));
		pDialog.getWindow().setGravity(Gravity.CENTER);
		// Clearing FLAG_DIM_BEHIND leaves the activity behind the dialog undimmed.
		pDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Not cancelable, so back or an outside tap cannot close it; only the two buttons dismiss
		// it, and Cancel is the one that re-syncs the checkbox.
		pDialog.setCancelable(false);
		pDialog.show();
	}
	
	/**
	 * Confirmation for the hide switch; isChecked is the checkbox state after the click, so true
	 * means the user asked to hide the brand.
	 */
	private void showHideBizDialog(final BrandWrapper selectedBrandWrapper,
			final boolean isChecked) {
		MyLog.i(TAG, "***************brandWrapper" + selectedBrandWrapper);
		final Dialog pDialog = new Dialog(PickALocationDetailActivity.this,
				R.style.Dialog);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.dialog_hide_biz, null);

		Button dialogYesBtn = (Button) layout.findViewById(R.id.positiveButton);
		Button dialogCancelBtn = (Button) layout
				.findViewById(R.id.negativeButton);

		dialogYesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyLog.i(TAG, "*****************Yes Btn Clicked");
				try {
					// Hiding a brand also drops it from favorites; un-hiding only removes it from
					// the hide list and leaves favorites as they are.
					if (isChecked) {
						DataUtils.addBrandToHidePrefernce(selectedBrandWrapper);
						DataUtils.removeBrandToFavPrefernce(selectedBrandWrapper);
					}else{
						DataUtils.removeBrandToHidePrefernce(selectedBrandWrapper);
					}
					// Both branches broadcast DATA_CHANGE_ACTION, mark the map data as changed and
					// finish; in the favorites category the type is FAV_CHANGE_ACTION and the
					// category id travels under the key "catTitle", in any other category the type
					// is HIDE_BIZ_ACTION.
					if( getDataContainer().getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID )
					{
						Intent intnet = new Intent( "com.renbetia.cherripik.DATA_CHANGE_ACTION" );
						intnet.putExtra("broadcastType", "FAV_CHANGE_ACTION");
						intnet.putExtra("catTitle", getCurreCategoryWrapper() .getCatId());
						sendBroadcast(intnet);
						// Setting the flag makes an instance of this screen that resumes later
						// finish itself in onResume.
						getDataContainer().setDataUpdatedOnMap(true);
						finish();
					}
					else
					{
						Intent intnet = new Intent( "com.renbetia.cherripik.DATA_CHANGE_ACTION" );
						intnet.putExtra("broadcastType", "HIDE_BIZ_ACTION");
						sendBroadcast(intnet);
						getDataContainer().setDataUpdatedOnMap(true);
						finish();
					}
				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage(), e);
				}
				pDialog.dismiss();
			}
		});

		dialogCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((CheckBox) findViewById(R.id.hide_biz_onoff_state)).setChecked( DataUtils.isBrandExistInHide( selectedBrandWrapper.getBrandId() ) );
				pDialog.dismiss();
			}
		});

		pDialog.addContentView(layout, new LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						300, getResources().getDisplayMetrics()),
				LayoutParams.WRAP_CONTENT));
		pDialog.getWindow().setGravity(Gravity.CENTER);
		pDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		pDialog.setCancelable(false);
		pDialog.show();
	}

	/**
	 * Shows the offers section only when the location's offer count is non-null and positive, then
	 * loads the offers for this location and brand in the background; with a null or zero count
	 * the section is hidden and no request is made.
	 */
	private void updateOfferDetailLayout() {
		try {
			// getOfferCount returns a boxed number, so null is checked before the numeric
			// comparison to avoid unboxing a null.
			if (selecetdBrandLocation.getOfferCount() != null
					&& selecetdBrandLocation.getOfferCount() > 0.0) {
				((RelativeLayout) findViewById(R.id.offer_detail_parent_layout))
						.setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.offer_detail_layout)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onViewOffersClick();
					}
				});
				// The progress bar stays visible until the listener below receives the response.
				final ProgressBar offerProgressDialog = (ProgressBar) findViewById(R.id.offers_detail_progress_bar);
				offerProgressDialog.setVisibility(View.VISIBLE);
				GetBrandLocationOfferDetailsAsyncTask offersTask = new GetBrandLocationOfferDetailsAsyncTask( getBaseContext());
				offersTask.setResponseResultListener(new BrandLocationOfferResponseListener() {
					@Override
					public void gotResponse(ArrayList<BrandLocationOfferWrapper> brandLocationOffersResponse) {
						// Stored in the field so onViewOffersClick can turn these offers into the
						// list it passes on.
						brandLocationOffers = brandLocationOffersResponse;

						MyLog.i(TAG,
								"************************GetBrandLocationOfferDetailsAsyncTask Response reveive");
						offerProgressDialog.setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.offer_detail_layout)) .setVisibility(View.VISIBLE);

						// A null or empty response hides the whole section, even though the count
						// checked above was positive.
						if (brandLocationOffers != null
								&& brandLocationOffers.size() > 0) {
							ListView bizPopupOffersList = (ListView) findViewById(R.id.biz_popup_offers_list);
							// A tap on any row is forwarded as a click on the enclosing layout, so
							// rows and layout both open the same checkout screen.
							bizPopupOffersList .setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
									( (LinearLayout) findViewById(R.id.offer_detail_layout)).performClick();
								}
							});
							( (LinearLayout) findViewById(R.id.offer_detail_layout)).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									MyLog.i(TAG, "offer_detail_layout clicked");
									onViewOffersClick();
								}
							});
							bizPopupOffersList .setAdapter(new PopUpOfferListAdapter(
											PickALocationDetailActivity.this,
											R.layout.popup_offer_list_item,
											R.id.popup_offer_item_name,
											brandLocationOffers));
							DataUtils.setListViewHeightBasedOnChildren(bizPopupOffersList);
							// The count is replaced by the number actually returned, e.g. 3 offers
							// received sets it to 3.0, which the map and checkout wrappers then
							// carry.
							selecetdBrandLocation.setOfferCount((double) brandLocationOffers.size());
						}else{
							((RelativeLayout) findViewById(R.id.offer_detail_parent_layout)).setVisibility(View.GONE);
						}
					}
				});
				// Passed to the task as location id first, then brand id.
				Integer[] params = new Integer[] {
						selecetdBrandLocation.getId(),
						selectedBrandWrapper.getBrandId() };
				// From Honeycomb on, execute() runs tasks one at a time on a serial executor, so
				// the thread pool is requested to let this request run alongside the details
				// request; older versions take the plain execute path.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					offersTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				} else {
					offersTask.execute(params);
				}
			}
			else {
				((RelativeLayout) findViewById(R.id.offer_detail_parent_layout))
						.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}



	/**
	 * Copies each loaded offer into an OfferWrapper (expiration date, id as offer id, image,
	 * video, brand id, name and offer type) and opens the checkout screen with that list, the
	 * brand id and a pin wrapper for this location, sliding in from the right.
	 */
	private void onViewOffersClick() {
		try {
			Intent intent = new Intent(PickALocationDetailActivity.this, CheckOutOffersActivity.class);
			// PUT >>> Offers Details and Passed it to Next Activity
			intent.putExtra("fromTeaserBrandId",selectedBrandWrapper.getBrandId());

			// BRAND OFFER DETAILS
			ArrayList<OfferWrapper> offerWrappersfromTeaser = new ArrayList<OfferWrapper>();

			// Relies on brandLocationOffers having been filled by the offers response; the list
			// index i matches the index of the copied wrapper, which the log line reads back.
			for (int i = 0; i < brandLocationOffers.size(); i++) {
				OfferWrapper offerWrapper = new OfferWrapper();
				offerWrapper.setExpirationDate(brandLocationOffers.get(i)
						.getExpirationDate());
				offerWrapper.setOfferId(brandLocationOffers.get(i).getId());
				offerWrapper.setImage(brandLocationOffers.get(i).getImage());
				offerWrapper.setVideo(brandLocationOffers.get(i).getVideo());
				offerWrapper.setBrandId(brandLocationOffers.get(i).getBrandId());
				offerWrapper.setName(brandLocationOffers.get(i).getName());
				offerWrapper.setOfferType(brandLocationOffers.get(i)
						.getOfferType());

				offerWrappersfromTeaser.add(offerWrapper);
				MyLog.i(TAG,"OFFER CLICK : " + i + " --  "+ offerWrappersfromTeaser.get(i));
			}

			// Pass the offer List to Checkout offers Activity
			intent.putExtra("offerWrappersfromTeaser", offerWrappersfromTeaser);

			// Built the same way as in the show-on-map action, with the offer count as updated by
			// the offers response.
			CategoryLocationDetailWrapper categoryLocation = new CategoryLocationDetailWrapper(
					selecetdBrandLocation.getId(), selecetdBrandLocation.getId(),
					selectedBrandWrapper.getBrandId(),  selecetdBrandLocation.getLat(),
					selecetdBrandLocation.getLon(), 0.0, selecetdBrandLocation.getOfferCount(),
					selecetdBrandLocation.isVerified(),
					selecetdBrandLocation.isNophone(), null);
			categoryLocation.setIsFilteredPin(true);
			categoryLocation.setBrandresourcePopupId(selectedBrandWrapper.getBrandresourcePopupId());
			intent.putExtra("categoryLocation", categoryLocation);
			intent.putExtra("fromScreen", PickALocationDetailActivity.TAG);
			startActivity(intent);

			overridePendingTransition(R.anim.slide_in_from_right,
					R.anim.slide_out_to_left);
		} catch (Exception e) {
		}
	}

	/**
	 * Renders distance, hours, phone, address lines and city line from the selected location,
	 * starts the offers section, wires the corrections and rate actions, and fetches full details
	 * only when opened from the brand list.
	 */
	private void updateScreenData() {
		TextView bizDistance = (TextView) findViewById(R.id.biz_distance);
		// Distance
		if (getDataContainer().getHereNowLocation() != null) {
			// The distance value is shown as received; position 0 of the distance setting labels
			// it in miles, any other position in kilometers.
			if (DataUtils.getDistancePos() == 0) {
				bizDistance.setText(selecetdBrandLocation.getDist() + " miles");
			} else {
				bizDistance.setText(selecetdBrandLocation.getDist()+ " Kilometers");
			}

		} else {
			bizDistance.setVisibility(View.GONE);
		}
		// HoursOpen
		TextView bizHours = (TextView) findViewById(R.id.biz_distance_in_hours);
		TextView bizHoursOpen = (TextView) findViewById(R.id.biz_hours_open);
		if (selecetdBrandLocation.getHoursOpen() != null) {
			bizHoursOpen.setText(selecetdBrandLocation.getHoursOpen()
					.toUpperCase());
			bizHours.setText( getResources().getString(R.string.hours_text));
		}
		// For Hide Pipe or Hours Open section
		else {
			bizHoursOpen.setVisibility(View.GONE);
			((TextView) findViewById(R.id.biz_distance_in_hours))
					.setVisibility(View.GONE);
			// biz_hours_open was just hidden, so in this branch the whole row is hidden exactly
			// when the distance was hidden above, i.e. when there is no here-now location.
			if (((TextView) findViewById(R.id.biz_distance)).getVisibility() == View.GONE
					&& ((TextView) findViewById(R.id.biz_hours_open))
							.getVisibility() == View.GONE)
				((LinearLayout) findViewById(R.id.distane_hour_parent))
						.setVisibility(View.GONE);
		}
		// - HoursOpen Part Over --
		TextView bizPhone = (TextView) findViewById(R.id.biz_phone);
		// Formats a digit string as "(555) 123-4567" from "5551234567"; everything after the sixth
		// character goes after the dash. A phone shorter than six characters makes substring
		// throw, and the catch shows the raw phone instead.
		if (selecetdBrandLocation.getPhone() != null) {
			try {
				final String phoneText = "("
						+ selecetdBrandLocation.getPhone().substring(0, 3)
						+ ") "
						+ selecetdBrandLocation.getPhone().substring(3, 6)
						+ "-"
						+ selecetdBrandLocation
								.getPhone()
								.substring(6,
										selecetdBrandLocation.getPhone()
												.length());

				bizPhone.setText(phoneText);
			} catch (Exception e) {
				MyLog.e("PickALocationAdapter", e.getMessage(), e);
				bizPhone.setText(selecetdBrandLocation.getPhone());
			}
		}

		// Blank or whitespace-only address lines are hidden rather than shown empty.
		TextView bizAddress1 = (TextView) findViewById(R.id.biz_address1);
		if (selecetdBrandLocation.getAddress1() != null
				&& selecetdBrandLocation.getAddress1().trim().length() > 0) {
			bizAddress1.setVisibility(View.VISIBLE);
			bizAddress1.setText(selecetdBrandLocation.getAddress1());
		} else {
			bizAddress1.setVisibility(View.GONE);
		}
		TextView bizAddress1a = (TextView) findViewById(R.id.biz_address1a);
		if (selecetdBrandLocation.getAddress2() != null
				&& selecetdBrandLocation.getAddress2().trim().length() > 0) {
			bizAddress1a.setVisibility(View.VISIBLE);
			bizAddress1a.setText(selecetdBrandLocation.getAddress2());
		} else {
			bizAddress1a.setVisibility(View.GONE);
		}
		TextView bizAddress2 = (TextView) findViewById(R.id.biz_address2);
		// City and state must both be present; otherwise this view keeps whatever text it already
		// has.
		if (selecetdBrandLocation.getCity() != null
				&& selecetdBrandLocation.getState() != null)
			bizAddress2.setText(Html.fromHtml(selecetdBrandLocation.getCity()
					+ ", " + selecetdBrandLocation.getState()));

		// The offers section depends only on the offer count already on the selected location, so
		// it can start before the details request below.
		updateOfferDetailLayout();

		((RelativeLayout) findViewById(R.id.corrections_icon_map_parent))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// While the details request is running, the corrections screen would
						// receive the location before the response has updated it, so the toast is
						// shown instead.
						if ((locationDetailProgressDialog != null && locationDetailProgressDialog.getVisibility() == View.VISIBLE)) {
							loadingLocationDataToast.show();
							return;
						}
						// Cleared before opening the screen so that onResume here only finishes if
						// the flag is set again afterwards.
						getDataContainer().setDataUpdatedOnMap(false);
						Intent intent = new Intent(
								PickALocationDetailActivity.this,
								ReportCorrectionsActivity.class);
						intent.putExtra("selecetdBrandLocation",
								PickALocationDetailActivity.this.selecetdBrandLocation);
						intent.putExtra("selectedBrandWrapper",
								PickALocationDetailActivity.this.selectedBrandWrapper);
						startActivity(intent);

						overridePendingTransition(
								R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);
					}
				});

		((RelativeLayout) findViewById(R.id.rate_this_location_map_parent))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same loading guard as the corrections action.
						if ((locationDetailProgressDialog != null && locationDetailProgressDialog.getVisibility() == View.VISIBLE)) {
							loadingLocationDataToast.show();
							return;
						}
						MyLog.i(TAG, "Hours Open : "
								+ selecetdBrandLocation.getHoursOpen());
						getDataContainer().setDataUpdatedOnMap(false);
						Intent intent = new Intent(
								PickALocationDetailActivity.this,
								RateLocationActivity.class);
						// The extra key here is "selectedBrandLocation", while the corrections
						// screen receives the same object under "selecetdBrandLocation".
						intent.putExtra("selectedBrandLocation",
								PickALocationDetailActivity.this.selecetdBrandLocation);
						intent.putExtra("selectedBrandWrapper",
								PickALocationDetailActivity.this.selectedBrandWrapper);
						startActivity(intent);

						overridePendingTransition(
								R.anim.slide_in_from_right,
								R.anim.slide_out_to_left);
					}
				});
		// fromScreen may be null when the extra was not sent, so it is checked before the
		// comparison.
		if( fromScreen != null  && fromScreen.equalsIgnoreCase(BrandListActivity.class.getSimpleName())  ) {
			getBrandLocationDetails();
		}
	}

	/**
	 * Hides the detail layout behind a progress bar, requests the location by its id, and on
	 * response shows the layout again and updates phone, address lines, hours and city line,
	 * copying each value into the selected location.
	 */
	private void getBrandLocationDetails() {
		try {
			locationDetailProgressDialog = (ProgressBar) findViewById(R.id.location_detail_progress_bar);
			locationDetailProgressDialog.setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.location_detail_layout))
					.setVisibility(View.GONE);

			GetBrandLocationDetailsAsyncTask detailsTask = new GetBrandLocationDetailsAsyncTask(
					getBaseContext());
			detailsTask.setResponseResultListener(new BrandLocationResponseListener() {
				@Override
				public void gotResponse(BrandLocation brandLocation) {
					try {
						MyLog.i(TAG,
								"************************GetBrandLocationDetailsAsyncTask Response reveive");
						// The layout is shown again even if the response is null, leaving the
						// values rendered earlier by updateScreenData.
						locationDetailProgressDialog.setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.location_detail_layout))
								.setVisibility(View.VISIBLE);
						if (brandLocation != null) {
							if (brandLocation.getPhone() != null) {
								try {
									final String phoneText = "("
											+ brandLocation.getPhone().substring(0,3)
											+ ") "
											+ brandLocation.getPhone().substring(3,6)
											+ "-"
											+ brandLocation.getPhone().substring(6,brandLocation.getPhone().length());

									((TextView) findViewById(R.id.biz_phone)).setText(phoneText);

								} catch (Exception e) {
									MyLog.e(TAG, e.getMessage(), e);
									((TextView) findViewById(R.id.biz_phone)).setText(brandLocation.getPhone());
								}
								// The raw, unformatted phone is kept on the location; formatting
								// only affects the text view, with the raw phone as fallback when
								// formatting throws.
								selecetdBrandLocation.setPhone(brandLocation.getPhone());
							}

							// Address line 1 and second
							if (brandLocation.getAddress1() != null && brandLocation.getAddress1().trim().length() > 0) {
									((TextView) findViewById(R.id.biz_address1)).setVisibility(View.VISIBLE);
									((TextView) findViewById(R.id.biz_address1)).setText(brandLocation.getAddress1());
									selecetdBrandLocation.setAddress1(brandLocation.getAddress1());
							}else{
								((TextView) findViewById(R.id.biz_address1)).setVisibility(View.GONE);
							}
							if (brandLocation.getAddress2() != null && brandLocation.getAddress2().trim().length() > 0) {
								((TextView) findViewById(R.id.biz_address1a)).setVisibility(View.VISIBLE);
								((TextView) findViewById(R.id.biz_address1a)).setText(brandLocation.getAddress2());
								selecetdBrandLocation.setAddress2(brandLocation.getAddress2());
							} else {
								((TextView) findViewById(R.id.biz_address1a)).setVisibility(View.GONE);
							}

							// HoursOpen
							selecetdBrandLocation.setHoursOpen(brandLocation.getHoursOpen());
							// Hours are copied to the selected location before this check even
							// when null, so a null value in the response clears them.
							if (brandLocation.getHoursOpen() != null) {
								((TextView) findViewById(R.id.biz_distance_in_hours)).setVisibility(View.VISIBLE);
								((TextView) findViewById(R.id.biz_hours_open)).setVisibility(View.VISIBLE);
								((TextView) findViewById(R.id.biz_hours_open)).setText(brandLocation.getHoursOpen().toUpperCase());
							} else {
								((TextView) findViewById(R.id.biz_hours_open)).setVisibility(View.GONE);
								((TextView) findViewById(R.id.biz_distance_in_hours)).setVisibility(View.GONE);

								if (((TextView) findViewById(R.id.biz_distance)).getVisibility() == View.GONE
										&& ((TextView) findViewById(R.id.biz_hours_open)).getVisibility() == View.GONE)
									((LinearLayout) findViewById(R.id.distane_hour_parent)).setVisibility(View.GONE);

							}
							if (brandLocation.getCity() != null
									&& brandLocation.getState() != null) {
								((TextView) findViewById(R.id.biz_address2)).setText(Html.fromHtml(brandLocation.getCity() + ", " + brandLocation.getState()));
								selecetdBrandLocation.setCity(brandLocation.getCity());
								selecetdBrandLocation.setState(brandLocation.getState());
							}

							((ImageView) findViewById(R.id.callnow)).setOnClickListener(new OnClickListener() {
										// Registered again after the refresh; the call dialog
										// reads selecetdBrandLocation when it opens, so it shows
										// the phone just copied above.
										@Override
										public void onClick(View v) {
											showCallDialog();
										}
									});
						}
					} catch (final Exception e) {
						MyLog.e(TAG, e.getMessage(), e);
					}
				}
			});
			// Only the location id is sent for this request.
			Integer[] params = new Integer[] { selecetdBrandLocation.getId() };
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				detailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				detailsTask.execute(params);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens a call confirmation showing the formatted number; Yes stays disabled unless a phone is
	 * present, and then opens the dialer with the raw number.
	 */
	private void showCallDialog() {
		try {
			MyLog.i(TAG, "***************number"
					+ selecetdBrandLocation.getPhone());

			final Dialog pDialog = new Dialog(PickALocationDetailActivity.this,
					R.style.Dialog);
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = li.inflate(R.layout.dialog_call, null);
			final TextView callTv = (TextView) layout
					.findViewById(R.id.call_number);
			final ProgressBar progressDialog = (ProgressBar) layout
					.findViewById(R.id.progress_bar);
			Button dialogYesBtn = (Button) layout
					.findViewById(R.id.positiveButton);
			Button dialogCancelBtn = (Button) layout
					.findViewById(R.id.negativeButton);

			// Enabled only after a phone number has been put into the tag below, so Yes cannot be
			// tapped before there is a number to dial.
			dialogYesBtn.setEnabled(false);

			dialogYesBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(
								"android.intent.action.DIAL");
						// The tag holds the unformatted digits; ACTION_DIAL opens the dialer with
						// the number filled in and does not place the call itself.
						intent.setData(Uri.parse("tel:" + callTv.getTag()));
						startActivity(intent);
					} catch (Exception e) {
						MyLog.e(TAG, e.getMessage(), e);
					}
					pDialog.dismiss();
				}
			});

			dialogCancelBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pDialog.dismiss();
				}
			});

			pDialog.addContentView(layout, new LayoutParams(
					(int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP, 300, getResources()
									.getDisplayMetrics()),
					LayoutParams.WRAP_CONTENT));
			pDialog.getWindow().setGravity(Gravity.CENTER);
			pDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			pDialog.setCancelable(false);
			pDialog.show();

			// The number is already on the location object, so the progress bar is hidden straight
			// away.
			progressDialog.setVisibility(View.GONE);
			if (selecetdBrandLocation.getPhone() != null) {
				final String phoneText = "("
						+ selecetdBrandLocation.getPhone().substring(0, 3)
						+ ") "
						+ selecetdBrandLocation.getPhone().substring(3, 6)
						+ "-"
						+ selecetdBrandLocation
								.getPhone()
								.substring(6,
										selecetdBrandLocation.getPhone()
												.length());

				// The tag keeps the raw digits for dialing while the text shows the formatted
				// form, e.g. "(555) 123-4567".
				callTv.setTag(selecetdBrandLocation.getPhone());
				callTv.setText(phoneText);
				dialogYesBtn.setEnabled(true);
			} else {
				callTv.setText(getString(R.string.phone_not_found));
			}
			callTv.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Opens a directions confirmation naming the start and destination; Yes opens the Google Maps
	 * app with a route from the here-now location to this location.
	 */
	private void showDirectionsDialog() {
		MyLog.i(TAG,"***************number "	+ selecetdBrandLocation.getPhone());

		final Dialog pDialog = new Dialog(PickALocationDetailActivity.this,R.style.Dialog);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.dialog_directions, null);
		final TextView addressTv = (TextView) layout.findViewById(R.id.address);
		final ProgressBar progressDialog = (ProgressBar) layout.findViewById(R.id.progress_bar);
		Button dialogYesBtn = (Button) layout.findViewById(R.id.positiveButton);
		Button dialogCancelBtn = (Button) layout
				.findViewById(R.id.negativeButton);

		dialogYesBtn.setEnabled(false);

		dialogYesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					double dlongtd = 0.0;
					double dlattd = 0.0;
					double slongtd = 0.0;
					double slattd = 0.0;
					
					// Destination coordinates come from the selected location; source coordinates
					// come from the here-now location when one is set.
					dlongtd = selecetdBrandLocation.getLon();
					dlattd = selecetdBrandLocation.getLat();
					if (getDataContainer().getHereNowLocation() != null) {
						slattd = getDataContainer().getHereNowLocation().getLat();
						slongtd = getDataContainer().getHereNowLocation().getLon();
					}

					MyLog.i(TAG,"getDataContainer().getHereNowLocation().getName() : "+ getDataContainer().getHereNowLocation().getName());
					// Builds a maps.google.com URL with saddr and daddr as "lat,lon (label)" and
					// URI-encoded labels; e.g. a destination at 40.7,-74.0 titled "Cafe" gives
					// daddr=40.7,-74.0 (Cafe).
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
								Uri.parse("http://maps.google.com/maps?saddr="+ slattd + "," + slongtd+ " ("+ Uri.encode(getDataContainer().getHereNowLocation() .getName()) + ")&daddr="+ dlattd + "," + dlongtd+ " ("+Uri.encode(selectedBrandWrapper.getTitle())+")"));
					
					// The explicit component sends the URL to the Maps app's activity instead of
					// letting the system pick a handler; if that activity is not installed,
					// startActivity throws and the catch logs it.
					intent.setComponent(new ComponentName("com.google.android.apps.maps",
									"com.google.android.maps.MapsActivity"));
					
					startActivity(intent);
				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage(), e);
				}
				pDialog.dismiss();
			}
		});

		dialogCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pDialog.dismiss();
			}
		});

		pDialog.addContentView(layout, new LayoutParams(
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						300, getResources().getDisplayMetrics()),
				LayoutParams.WRAP_CONTENT));
		pDialog.getWindow().setGravity(Gravity.CENTER);
		pDialog.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		pDialog.setCancelable(false);
		pDialog.show();

		progressDialog.setVisibility(View.GONE);
		
		// With a named here-now location the text reads "From <name>" and "to <title>" on two
		// lines; without a name it uses the from_current_loc_to_text string followed by the title.
		if(getDataContainer().getHereNowLocation().getName() !=null ){
			addressTv.setText( "From "+getDataContainer().getHereNowLocation().getName()+ "\n" +"to "+ ( selectedBrandWrapper.getTitle()));
			
		}else{
			addressTv.setText( getString( R.string.from_current_loc_to_text) + (selectedBrandWrapper.getTitle()));
		}
		dialogYesBtn.setEnabled(true);
		addressTv.setVisibility(View.VISIBLE);
	}
}

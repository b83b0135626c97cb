/*
 * Provides a base for the app's screens: shared menu and footer navigation, a rotating loading
 * overlay with a timeout, a favorites confirmation dialog, and a trash cleanup that runs on every
 * resume. Each navigation handler picks a target by view id and starts it only when the current
 * screen is not already of that type. It then usually finishes the current screen.
 * showCustomRotatingImage and hideCustomRotatingImage share myHandler and loadingRunnable: showing
 * posts a 20 second timeout, hiding cancels it, and the timeout hides the overlay and shows a
 * toast. checkTrashItems reads and writes trashed offers and a saved trash time through DataUtils,
 * and shared app state is read through CherriPikDataContainer.
 */
package com.renbetia.cherripik.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetia.cherripik.CherriPikApplication;
import com.renbetia.cherripik.R;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.common.util.ObjectSerializer;
import com.renbetia.cherripik.dao.DatabaseHelper;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.manager.UserManager;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;
import com.renbetia.cherripik.wrapper.CategoryWrapper;
import com.renbetia.cherripik.wrapper.OfferWrapper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

@SuppressLint("ClickableViewAccessibility")
@SuppressWarnings("deprecation")
public abstract class BaseActivity extends FragmentActivity {
	private static String TAG = BaseActivity.class.getSimpleName();
	public SlidingUpPanelLayout mSlidingUpPanel;
	protected boolean isChangedSomething = false;
	
	protected boolean filterMode = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MyLog.i(TAG, "Memory Not Clear By Android : "+DataUtils.isMemoryNotClearByAndroid());
		// When the flag reads false, the package's launch intent is started with CLEAR_TOP and the
		// flag is then set to true, so later onCreate calls skip this until the flag reads false
		// again. This activity keeps running after the start. Any exception from building or
		// starting the intent is printed, and the flag is still set.
		if(!DataUtils.isMemoryNotClearByAndroid()){
			try {
				Intent i = getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(getBaseContext().getPackageName());
			    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			DataUtils.setMemoryNotClearByAndroid(true);
		}
		
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MyLog.i(TAG, "onSaveInstanceState");
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		MyLog.i(TAG, "onSaveInstanceState");
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume of every subclass runs the trash check; checkTrashItems itself decides from
		// the saved trash time whether any work is due.
		checkTrashItems();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// Finishing first and then overriding the transition plays a left-to-right slide, the
		// reverse of the right-to-left slide used when the menu opens a screen.
		finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
	}
	public void onTitleBackClick(View v) {
		// Only the view with id back_img closes the screen; any other view passed here is ignored.
		if (v.getId() == R.id.back_img) {
			finish();

			overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
		}
	}

	/**
	 * Does nothing here; subclasses override it to hide their own menu.
	 */
	protected void manuallyHideMenu() {

	}

	/**
	 * Dispatches a menu view by its id. The menu_tips chain is a separate if, but resource ids
	 * differ, so at most one branch acts. Apart from category and map, a started target is
	 * followed by finishing this screen unless it is HomeActivity; settings spares a longer list.
	 */
	public void onMenuItemClick(View v){
		if (v.getId() == R.id.changecategorybtn) {
			// The category entry starts PickACategoryActivity with no flags and never finishes the
			// current screen.
			if(!(this instanceof PickACategoryActivity)){
				Intent intent = new Intent(v.getContext(), PickACategoryActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		}else if (v.getId() == R.id.changeLocationbtn) {
			if(!(this instanceof ChangeLocationActivity)){
				Intent intent = new Intent(v.getContext(), ChangeLocationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		} else if (v.getId() == R.id.viewonmapbtn) {
			// The map entry always broadcasts FILTERED_MODE_OFF_ACTION first. Outside HomeActivity
			// it then finishes and brings HomeActivity forward; inside HomeActivity it broadcasts
			// HIDE_BIZ_ACTION instead.
			Intent intent = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
			intent.putExtra("broadcastType", "FILTERED_MODE_OFF_ACTION");
			sendBroadcast(intent);

			if(!(this instanceof HomeActivity)){
				finish();
				showHomeActivityAndRemoveAllTop();
			}else{
				Intent intnet = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
				intnet.putExtra("broadcastType", "HIDE_BIZ_ACTION");
				sendBroadcast(intnet);
			}
		} else if (v.getId() == R.id.checkoutoffersbtn) {
			if(!(this instanceof CheckOutOffersActivity)){
				Intent intent = new Intent(v.getContext(), CheckOutOffersActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				if(!(this instanceof HomeActivity))
					finish();
			}
		} else if (v.getId() == R.id.seebizlistbtn) {
			if(!(this instanceof BrandListActivity)){
				Intent intent = new Intent(v.getContext(), BrandListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				if(!(this instanceof HomeActivity))
					finish();
			}
		} else if (v.getId() == R.id.menu_settings) {
			if(!(this instanceof SettingsActivity)){
				Intent intent = new Intent(v.getContext(), SettingsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				// These six screen types stay in the stack under settings, so leaving settings
				// returns to them; any other screen finishes.
				if(!(this instanceof HomeActivity) &&
						!(this instanceof CheckOutOffersActivity) &&
						!(this instanceof BrandListActivity) &&
						!(this instanceof BizSettingActivity) &&
						!(this instanceof PickALocationActivity) &&
						!(this instanceof PickALocationDetailActivity))
					finish();
			}
		}

		if (v.getId() == R.id.menu_tips) {
			if(!(this instanceof TipsAndTricksActivity)){
				Intent intent = new Intent(v.getContext(), TipsAndTricksActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				if(!(this instanceof HomeActivity))
					finish();
			}
		} else if (v.getId() == R.id.menu_feedback) {
			if(!(this instanceof FeedbackActivity)){
				Intent intent = new Intent(v.getContext(), FeedbackActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				if(!(this instanceof HomeActivity))
					finish();
			}
		} else if (v.getId() == R.id.menu_privacy) {
			if(!(this instanceof PrivacyActivity)){
				Intent intent = new Intent(v.getContext(), PrivacyActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
				if(!(this instanceof HomeActivity))
					finish();
			}
		}
	}

	/**
	 * Footer counterpart of onMenuItemClick with the same target rules, but every start carries
	 * FLAG_ACTIVITY_NO_ANIMATION and every finish is followed by overridePendingTransition(0, 0),
	 * so footer switches are instant both ways. Flags here are combined with addFlags.
	 */
	public void onClickBottomBar(View v) {

		if (v.getId() == R.id.footer_nav_category_btn) {
			if(!(this instanceof PickACategoryActivity)){
				Intent intent = new Intent(v.getContext(), PickACategoryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		}else if (v.getId() == R.id.footer_nav_locations_btn) {
			// Like category, the locations target never finishes the current screen.
			if(!(this instanceof ChangeLocationActivity)){
				Intent intent = new Intent(v.getContext(), ChangeLocationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		}else if (v.getId() == R.id.footer_nav_map_btn) {
			Intent intent = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
			intent.putExtra("broadcastType", "FILTERED_MODE_OFF_ACTION");
			sendBroadcast(intent);

			if(!(this instanceof HomeActivity)){
				finish();
				// Clearing the closing animation right after finish keeps the switch back to
				// HomeActivity instant.
				overridePendingTransition(0, 0);
				showHomeActivityAndRemoveAllTop();

			}else{
				Intent intnet = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
				intnet.putExtra("broadcastType", "HIDE_BIZ_ACTION");
				sendBroadcast(intnet);
			}


		} else if (v.getId() == R.id.footer_nav_offers_btn) {
			if(!(this instanceof CheckOutOffersActivity)){
				Intent intent = new Intent(v.getContext(), CheckOutOffersActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				if(!(this instanceof HomeActivity)) {
					finish();
					overridePendingTransition(0, 0);
				}
			}
		} else if (v.getId() == R.id.footer_nav_list_btn) {
			if(!(this instanceof BrandListActivity)){
				Intent intent = new Intent(v.getContext(), BrandListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				if(!(this instanceof HomeActivity)){
					finish();
					overridePendingTransition(0, 0);
				}
			}
		} else if (v.getId() == R.id.footer_nav_settings_btn) {
			if(!(this instanceof SettingsActivity)){
				Intent intent = new Intent(v.getContext(), SettingsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				if(!(this instanceof HomeActivity) &&
						!(this instanceof CheckOutOffersActivity) &&
						!(this instanceof BrandListActivity) &&
						!(this instanceof BizSettingActivity) &&
						!(this instanceof PickALocationActivity) &&
						!(this instanceof PickALocationDetailActivity)){
					finish();
					overridePendingTransition(0, 0);
				}
			}
		}
	}

	// Message 2 signals that the loading indicator timed out
	final Handler myHandler = new Handler(){

		// The no-argument Handler binds to the Looper of the thread that built the activity, the
		// main thread, so this code may touch views. Message 2 hides the overlay, which also
		// re-enables the footer and removes loadingRunnable, then shows the toast; other what
		// values are ignored.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case 2:
					hideCustomRotatingImage();
					Toast.makeText(BaseActivity.this, "Request time out.", Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	/**
	 * Only forwards message 2 to myHandler, so the timeout work always runs through handleMessage.
	 */
	private Runnable loadingRunnable = new Runnable() {
		@Override
		public void run() {
			myHandler.sendEmptyMessage(2);
		}
	};

	/**
	 * Acts only while the overlay is hidden, so a second call while it shows neither restarts the
	 * spin nor posts another timeout. A layout without dialog_rotating_image gives null from
	 * findViewById, the exception is swallowed and the call does nothing.
	 */
	public void showCustomRotatingImage() {
		try{

			RelativeLayout layout = (RelativeLayout)findViewById(R.id.dialog_rotating_image);

			if(layout.getVisibility() == View.GONE || layout.getVisibility() == View.INVISIBLE){
				layout.setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView) layout.findViewById(R.id.rotatory_bg_image);
				// One full turn every 1500 ms, repeating forever; footer clicks are disabled
				// meanwhile so no footer navigation starts during a load.
				animate(0f, 360f, 1500l, imageView);
				toggleClicksOnFooter(false);

				// If hideCustomRotatingImage is not called within 20000 ms, loadingRunnable sends
				// message 2 and the overlay closes with a timeout toast.
				myHandler.postDelayed(loadingRunnable, 20000);

			}

		}catch(Exception e){
		}
	}

	public void hideCustomRotatingImage() {
		try{
			if(((RelativeLayout)findViewById(R.id.dialog_rotating_image)).getVisibility() == View.VISIBLE){

				((RelativeLayout)findViewById(R.id.dialog_rotating_image)).setVisibility(View.GONE);
			}

			// The footer is re-enabled and the timeout cancelled even when the overlay was already
			// hidden, so the method can be called after any response regardless of state.
			toggleClicksOnFooter(true);

			myHandler.removeCallbacks(loadingRunnable);

		}catch(Exception e){
		}
	}

	public void animate(double fromDegrees, double toDegrees, long durationMillis ,ImageView imageView) {
		// The pivot is the view's center, 0.5 of its own width and height.
		final RotateAnimation rotate = new RotateAnimation((float)fromDegrees, (float)toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(durationMillis);
		rotate.setFillEnabled(true);
		rotate.setFillAfter(true);
		imageView.startAnimation(rotate);
	}

	/**
	 * Changes the six footer buttons in order; a screen missing one throws at that lookup, leaving
	 * the buttons after it unchanged, and the exception is ignored.
	 */
	private void toggleClicksOnFooter(boolean click){
		try{
			findViewById(R.id.footer_nav_map_btn).setClickable(click);
			findViewById(R.id.footer_nav_list_btn).setClickable(click);
			findViewById(R.id.footer_nav_offers_btn).setClickable(click);
			findViewById(R.id.footer_nav_category_btn).setClickable(click);
			findViewById(R.id.footer_nav_locations_btn).setClickable(click);
			findViewById(R.id.footer_nav_settings_btn).setClickable(click);
		}catch (Exception e){
		}
	}

	/**
	 * Brings HomeActivity forward with no animation, clearing activities above it when it is
	 * already in the task.
	 */
	protected void showHomeActivityAndRemoveAllTop(){
		Intent intent = new Intent(this, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	public void onClickHome(View v) {
		goHome(this);
	}

	/**
	 * Starts HomeActivity through the given context with only CLEAR_TOP, so the default transition
	 * plays, unlike showHomeActivityAndRemoveAllTop.
	 */
	public void goHome(Context context) {
		final Intent intent = new Intent(context, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public void toast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Logs under the fixed tag "Demo" and shows the same text as a short toast.
	 */
	public void trace(String msg) {
		Log.d("Demo", msg);
		toast(msg);
	}

	/**
	 * Both now and the saved trash time pass through DataUtils.dayStartTime before comparing, and
	 * a run saves that same transformed now. Taking it as start of day: a save on Monday 15:00
	 * gives Monday 00:00; a Tuesday 09:00 resume gives Tuesday 00:00, which is greater, so it
	 * runs. Once Tuesday is saved, later Tuesday resumes compare equal and skip.
	 */
	private void checkTrashItems() {
		MyLog.i(TAG, "checkTrashItems");

		MyLog.i(TAG, "Current Date : "+new SimpleDateFormat("hh:mm a, dd MMM").format(new Date(DataUtils.dayStartTime(Calendar.getInstance().getTimeInMillis()).longValue())));
		MyLog.i(TAG, "Saved Date : "+new SimpleDateFormat("hh:mm a, dd MMM").format(new Date(DataUtils.dayStartTime(DataUtils.getTrashTime()).longValue())));
		try {
			long currentStartTime = DataUtils.dayStartTime(Calendar.getInstance().getTimeInMillis());
			long currentTrashTime = DataUtils.dayStartTime(DataUtils.getTrashTime());

			if (currentStartTime > currentTrashTime) {
				MyLog.i(TAG, "//////////////////////////////Trash Items TRUE...........");
				// The saved position picks the mode: 0 runs on each new day, 1 only after seven
				// days, 2 passes each expired offer to removeOfferToTrashPrefernce. Any other
				// value does nothing and saves no trash time.
				int emptyTrashPos = DataUtils.getEmptyTrashPos();
				MyLog.i(TAG, "//////////////////////////////emptyTrashPos..........." + emptyTrashPos);
				if (emptyTrashPos == 0) {
					MyLog.i(TAG, "//////////////////////////////Daily TRUE...........");
					LinkedList<OfferWrapper> trashedOffers = DataUtils.retrieveTrashOfferString();
					Iterator<OfferWrapper> iterator = trashedOffers.iterator();
					while (iterator.hasNext()) {
						OfferWrapper offerWrapper = iterator.next();
						// An expired offer leaves the list and loses its stored file. The image is
						// deleted if present, otherwise the video, never both. Offers that have
						// not expired, or have no expiration date, are marked locallyTrashed and
						// kept.
						if(offerWrapper.getExpirationDate() != null && offerWrapper.getExpirationDate().before(Calendar.getInstance().getTime())){
							iterator.remove();

							if(offerWrapper.getImage() != null) {
								DataUtils.deleteFileFromStorage(getApplicationContext(), offerWrapper.getImage());
							} else if(offerWrapper.getVideo() != null) {
								DataUtils.deleteFileFromStorage(getApplicationContext(), offerWrapper.getVideo());
							}

						}else {
							offerWrapper.setLocallyTrashed(true);
						}
					}
					// The list and the trash time are saved only after the whole loop. An
					// exception partway through leaves them unsaved, while files already
					// deleted stay deleted.
					DataUtils.preserveTrashOfferString(ObjectSerializer.serialize(trashedOffers));
					// Saving today's value here is what limits mode 0 to one run per day.
					DataUtils.preserveTrashTime(currentStartTime);

				} else if (emptyTrashPos == 1) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(currentStartTime);
					// The weekly pass needs the saved day to be at least seven calendar days before
					// today. For example, a save on day D runs on D+7 or the first resume after.
					// Calendar.add works in local dates, so a daylight-saving shift does not matter.
					c.add(Calendar.DATE, -7);
					MyLog.i(TAG, "//////////////////////////////Weekly currentStartTime becomes: "+c.getTimeInMillis() +"  currentTrashTime:"+ currentTrashTime);
					// Until this test passes nothing is saved, so the older trash time stays and
					// each later resume tests against it again.
					if (c.getTimeInMillis() >= currentTrashTime) {
						MyLog.i(TAG, "//////////////////////////////Weekly TRUE...........");
						LinkedList<OfferWrapper> trashedOffers =   DataUtils.retrieveTrashOfferString();
						Iterator<OfferWrapper> iterator = trashedOffers.iterator();
						while (iterator.hasNext()) {
							OfferWrapper offerWrapper = iterator.next();
							if(offerWrapper.getExpirationDate() != null && offerWrapper.getExpirationDate().before(Calendar.getInstance().getTime())){
								iterator.remove();

								if(offerWrapper.getImage() != null) {
									DataUtils.deleteFileFromStorage(getApplicationContext(), offerWrapper.getImage());
								} else if(offerWrapper.getVideo() != null) {
									DataUtils.deleteFileFromStorage(getApplicationContext(), offerWrapper.getVideo());
								}

							}else {
								offerWrapper.setLocallyTrashed(true);
							}
						}
						DataUtils.preserveTrashOfferString(ObjectSerializer.serialize(trashedOffers));
						DataUtils.preserveTrashTime(currentStartTime);

					}
				} else if (emptyTrashPos == 2) {
					// Mode 2 never rewrites the stored list or sets locallyTrashed. The loop
					// itself removes nothing from its local list, so its indexes stay stable. The
					// trash time is saved even when no offer expired.
					LinkedList<OfferWrapper> trashedOffers =   DataUtils.retrieveTrashOfferString();
					for(int i=0; i<trashedOffers.size();i++) {
						if(trashedOffers.get(i).getExpirationDate() != null && trashedOffers.get(i).getExpirationDate().before(Calendar.getInstance().getTime())) {
							OfferWrapper offerWrapper = trashedOffers.get(i);
							MyLog.i(TAG, "//////////////////////////////offer Expired..........." + trashedOffers.get(i).getName());

							DataUtils.removeOfferToTrashPrefernce(trashedOffers.get(i));

							if(offerWrapper.getImage() != null) {
								DataUtils.deleteFileFromStorage(getApplicationContext(), offerWrapper.getImage());
							} else if(offerWrapper.getVideo() != null) {
								DataUtils.deleteFileFromStorage(getApplicationContext(), offerWrapper.getVideo());
							}
						}
					}
					MyLog.i(TAG, "//////////////////////////////Expired TRUE...........");
					DataUtils.preserveTrashTime(currentStartTime);
				}
			}else{
				MyLog.i(TAG, "//////////////////////////////Trash Items FALSE or Trashing Done For Today...........");

			}
		}catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}
	
	/**
	 * These accessors delegate to the container from CherriPikDataContainer.getDataContainer();
	 * BaseActivity keeps no copy, so subclasses read whatever that container holds.
	 */
	public CherriPikDataContainer getDataContainer() {
		return CherriPikDataContainer.getDataContainer();
	}
	
	public UserManager getUserManager(){
		return getDataContainer().getUserManager();
	}

	public DatabaseHelper getDatabaseHelper(){
		// The helper is requested with the application context, not with this activity.
		return getDataContainer().getDatabaseHelper(CherriPikApplication.getAppContext());
	}

	public CategoryWrapper getCurreCategoryWrapper() {
		return getDataContainer().getCurreCategoryWrapper();
	}

	public void setCurreCategoryWrapper(CategoryWrapper curreCategoryWrapper) {
		this.getDataContainer().setCurreCategoryWrapper(curreCategoryWrapper);
	}

	public ArrayList<CategoryLocationDetailWrapper> getCurrentBrandLocations() {
		return getDataContainer().getCurrentBrandLocations();
	}

	public void setCurrentBrandLocations(ArrayList<CategoryLocationDetailWrapper> currentBrandLocations) {
		this.getDataContainer().setCurrentBrandLocations(currentBrandLocations);
	}

	/**
	 * Expects one of imageView and checkBox to be null; both null throws at checkBox.isChecked.
	 * With a checkbox, checked shows the update text and unchecked the remove text; with an image
	 * view, selected shows the remove text. With both given, the layout's own text stays.
	 */
	public void showRemoveFavoritesDialog(final Context context, final ImageView imageView, final CheckBox checkBox, final BrandWrapper selectedBrandWrapper){

		final Dialog pDialog = new Dialog(this,R.style.Dialog);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout=inflater.inflate(R.layout.dialog_remove_from_favorites, null);

		TextView text = (TextView) layout.findViewById(R.id.alert_fav_message_txt);

		if(imageView == null){
			if(checkBox.isChecked())
				text.setText(getString(R.string.alert_update_fav_string));
			else
				text.setText(getString(R.string.alert_remove_fav_string));
		}else{
			if(checkBox == null){
				if(imageView.isSelected())
					text.setText(getString(R.string.alert_remove_fav_string));
				else
					text.setText(getString(R.string.alert_update_fav_string));
			}
		}

		android.widget.Button positiveButton = (android.widget.Button)layout.findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {

					getDataContainer().setDataUpdatedOnMap(true);

					// Adds the brand when the checkbox is checked or the image view is not
					// selected, otherwise removes it. For example, confirming on a selected image
					// view removes the brand; with both views given neither clause holds and the
					// brand is removed.
					if((imageView == null && checkBox.isChecked()) || (checkBox == null && !imageView.isSelected())){
						DataUtils.addBrandToFavPrefernce(selectedBrandWrapper);

					}else{

						DataUtils.removeBrandToFavPrefernce(selectedBrandWrapper);
					}

					Intent intnet = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
					intnet.putExtra("broadcastType", "FAV_CHANGE_ACTION");
					// A null current category throws here after the favorite was already changed;
					// the exception is swallowed and the dialog still closes.
					intnet.putExtra("catTitle", getCurreCategoryWrapper().getCatId());
					sendBroadcast(intnet);

					// With a checkbox, a screen other than HomeActivity finishes; inside
					// HomeActivity the pin layout or the detail popup is closed instead.
					if(imageView == null){
						if(!(context instanceof HomeActivity)){
							finish();
						}
					}

					if(context instanceof HomeActivity){
						if(imageView != null)
							((HomeActivity)context).closeStackedPinLayout();
						else if(checkBox != null)
							((HomeActivity)context).hideBizDetailPopup();
					}

					// Shows the overlay with its 20 second timeout; it closes when
					// hideCustomRotatingImage is called or the timeout fires.
					showCustomRotatingImage();
				} catch (Exception e) {
				}
				pDialog.dismiss();
			}
		});

		android.widget.Button negativeButton = (android.widget.Button)layout.findViewById(R.id.negativeButton);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel only flips the checkbox; an image view is left unchanged, and no favorite
				// or broadcast is sent.
				if(checkBox != null){
					checkBox.setChecked(!checkBox.isChecked());
				}
				pDialog.dismiss();
			}
		});

		// Width is 300 dp converted to pixels for this screen, for example 600 px at density 2.0;
		// height wraps the content.
		pDialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources()
						.getDisplayMetrics()),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		pDialog.getWindow().setGravity(Gravity.CENTER);
		// Not cancelable, so back presses and outside touches leave it open; only the two buttons
		// dismiss it.
		pDialog.setCancelable(false);
		pDialog.show();

	}
}

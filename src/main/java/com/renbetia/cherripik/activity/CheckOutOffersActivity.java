/*
 * Presents offers as a swipeable carousel. The offers come either from the list passed in the
 * intent or, without one, from a web service call. Hidden brands, trashed offers and SD offers of
 * non-favourite brands are filtered out, and server data must also be redeemable and not yet
 * expired. Results reach the views through myHandler messages, which rebuild the flipper so that
 * page i, dot i and catofferWrappers entry i describe the same offer; the flipper's
 * ChildChangeListener, fired by hand after each move, then updates currentPosition, the buttons
 * and the panel. Two list modes share the flipper, the category carousel and one brand's carousel,
 * and the catalog buttons switch between them. A tap opens a sliding panel that fetches offer
 * details and handles redemption codes: confirmed unlocks are recorded locally, open a ten-minute
 * window timed by MyCountDownTimer, and count against the offer's usage limit, while trashing
 * animates the offer away, reports it and stores it in preferences.
 */
package com.renbetia.cherripik.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.OfferThumbViewAdapter;
import com.renbetia.cherripik.aync.GetOfferDetailsAsyncTask;
import com.renbetia.cherripik.aync.UnlockOfferAsyncTask;
import com.renbetia.cherripik.aync.UpdateOfferImpressionsAsyncTask;
import com.renbetia.cherripik.aync.UpdateOfferTrashesAsyncTask;
import com.renbetia.cherripik.aync.WebServiceCallASyncTask;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.listener.BooleanResponseListener;
import com.renbetia.cherripik.common.listener.GridViewClickListener;
import com.renbetia.cherripik.common.listener.IntegerResponseListener;
import com.renbetia.cherripik.common.listener.MacroHttpListener;
import com.renbetia.cherripik.common.listener.OfferDetailResponseListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.GeneralEnums;
import com.renbetia.cherripik.common.util.HttpClient;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.common.util.imageloader.ImageLoader;
import com.renbetia.cherripik.component.DynamicImageView;
import com.renbetia.cherripik.component.ExpandableHeightGridView;
import com.renbetia.cherripik.component.MyViewFlipperLayout;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;
import com.renbetia.cherripik.wrapper.OfferDataWrapper;
import com.renbetia.cherripik.wrapper.OfferDetailWrapper;
import com.renbetia.cherripik.wrapper.OfferRecordWrapper;
import com.renbetia.cherripik.wrapper.OfferWrapper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.ksoap2.serialization.SoapObject;

/**
 * Shows the user's offers in a swipeable flipper, either taken from the offers passed in the intent
 * or loaded from the web service.
 */
public class CheckOutOffersActivity extends BaseActivity implements MacroHttpListener {

	/**
	 * Log tag; it is also sent as the fromScreen extra of the show-on-map broadcast.
	 */
	private static String TAG = CheckOutOffersActivity.class.getSimpleName();

	/**
	 * Brand of the offer at currentPosition. It is looked up by showOfferDetailPopup and passed on
	 * in the share and show-on-map intents, and stays null until the panel header has been filled
	 * once.
	 */
	private BrandWrapper selectedBrandWrapper;
	/**
	 * The sliding detail panel; its child views are looked up again on every use rather than held
	 * in fields.
	 */
	private RelativeLayout offerPopupLayout;
	/**
	 * imgLoader fills offer pictures; codeImgLoader loads only redemption code graphics, and its
	 * completion listener finishes the unlock work in unlockRedemptionImage.
	 */
	private ImageLoader imgLoader, codeImgLoader;
	/**
	 * Holds every offer that passed filtering; the category carousel list and each brand carousel
	 * list are taken from it.
	 */
	private OfferDataWrapper offerDataWrapper = new OfferDataWrapper();
	/**
	 * The offers now in the flipper; entry i, flipper page i and dot i describe the same offer, so
	 * every add or remove has to keep all three in step.
	 */
	private ArrayList<OfferWrapper> catofferWrappers = new ArrayList<OfferWrapper>();

	/**
	 * Index of the displayed offer in catofferWrappers, set by the ChildChangeListener and by
	 * thumbnail taps; click handlers, server reports and timers all read it.
	 */
	private int currentPosition = 0;
	private ImageButton btnCatalogOn, btnCatalogOff, btnTrash, btnVideo;
	/**
	 * True while the flipper shows the category carousel, false while it shows one brand's offers.
	 */
	private boolean catCarouselSelected = true;
	/**
	 * Web service task for the offer list; message 0 cancels it.
	 */
	private WebServiceCallASyncTask task;
	/**
	 * Set to 1 once the panel has been expanded so a later collapse becomes a full hide; reset to
	 * 0 when the panel is hidden.
	 */
	private int pullkey = 0;
	/**
	 * Simple class name of the screen that started this one, or null; the home, biz setting and
	 * pick-a-location detail values hide the bottom bar and change the back button.
	 */
	private String fromScreen;
	/**
	 * Cleared at the end of every onResume; when it is true there, onResume skips the screen reset
	 * after a map data change.
	 */
	protected boolean dataChangingDoneAfterBizListStart = false;
	/**
	 * Brand id from the intent, or -1. When set, server offers are limited to this brand, the
	 * brand carousel opens directly, and both a map data change and leaving the brand carousel
	 * finish the activity.
	 */
	private int fromTeaserBrandId = -1;
	/**
	 * Registered in initializeView and unregistered in onDestroy.
	 */
	public UpdateMapDataReceiver updateMapDataReceiver;
	/**
	 * Offers handed over in the intent; when non-empty, setScreen shows them instead of calling
	 * the web service.
	 */
	ArrayList<OfferWrapper> offerWrappersfromTeaser = new ArrayList<OfferWrapper>();
	/**
	 * Last position in the category carousel, restored by updateData when the category list is
	 * shown again after a brand carousel.
	 */
	private int currentCatPosition;
	/**
	 * Read from the intent and sent back unchanged in the show-on-map broadcast.
	 */
	private CategoryLocationDetailWrapper categoryLocation;
	/**
	 * Running view-window timers, at most one per offer id because startOfferViewTimer checks
	 * contains with MyCountDownTimer.equals; onDestroy cancels them all.
	 */
	private ArrayList<CountDownTimer> offerViewTimers = new ArrayList<CountDownTimer>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before initializeView looks up its views, and initializeView
		// must read the intent extras before setScreen chooses between intent offers and the web
		// service.
		DataUtils.setDoublePanelContentView(CheckOutOffersActivity.this, R.layout.activity_check_out_offers);
		initializeView();
		setScreen();
		// Cleared here so only map changes made after this screen opened trigger the reset in
		// onResume.
		getDataContainer().setDataUpdatedOnMap(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i(TAG, "onResume getDataContainer().isDataUpdatedOnMap() : " + getDataContainer().isDataUpdatedOnMap() + "  dataChangingDoneAfterBizListStart : " + dataChangingDoneAfterBizListStart);
		// A map data change makes the shown offers stale, so the screen is either closed or reset.
		if (getDataContainer().isDataUpdatedOnMap()) {
			if (findViewById(R.id.offer_thumbview_parent_layout).getVisibility() == View.VISIBLE) {
				hideOfferThumbView();
			}
			if (fromTeaserBrandId != -1) {
				// A screen opened for one brand closes instead of resetting.
				finish();
			} else if (dataChangingDoneAfterBizListStart == false) {
				// refreshScreen only empties the screen and shows the spinner and splash; it does
				// not request offers itself, new ones arrive through myHandler.
				showCustomRotatingImage();
				refreshScreen();
				viewFlipper.setBackgroundResource(R.drawable.offers_splash_screen_default);
				getDataContainer().setDataUpdatedOnMap(false);
			} else {
				getDataContainer().setDataUpdatedOnMap(false);
			}
		}
		// Cleared on every resume so the flag only affects the resume right after it was set.
		dataChangingDoneAfterBizListStart = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (updateMapDataReceiver != null) {
			// Pairs with the registerReceiver call in initializeView, so the receiver does not
			// outlive the activity.
			unregisterReceiver(updateMapDataReceiver);
		}
		if (offerViewTimers != null && offerViewTimers.size() > 0) {
			for (CountDownTimer offerViewTimer : offerViewTimers) {
				// Cancelled so no tick or finish callback touches this activity's views after it
				// is destroyed.
				offerViewTimer.cancel();
			}
		}
	}

	/**
	 * Starts a countdown to the end of the ten-minute window that opened at timeInMillis, the
	 * moment the code was viewed.
	 */
	private void startOfferViewTimer(int offerId, String codeGraphic, int userUsageLimit, long timeInMillis) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		// cal now holds the start of a ten-minute window that ends at this moment.
		cal.add(Calendar.MINUTE, -10);

		MyLog.i(TAG, "offer viewed time   : " + new SimpleDateFormat("HH:mm:ss").format(new Date(timeInMillis)) + "   current time : " + new SimpleDateFormat("HH:mm:ss").format(new Date(cal.getTimeInMillis())));
		// Time left in the window: viewed at 12:00:00 and checked at 12:03:00 gives 12:00:00 minus
		// 11:53:00, 420000 ms or seven minutes; a view older than ten minutes gives zero or less.
		long difference = timeInMillis - cal.getTimeInMillis();
		MyLog.i(TAG, "difference   : " + difference);
		// contains compares by offer id through MyCountDownTimer.equals, so a request for an offer
		// that already has a running timer is ignored; the probe instance itself is never started.
		if (!offerViewTimers.contains(new MyCountDownTimer(difference, 1000L, offerId, codeGraphic, userUsageLimit))) {
			offerViewTimers.add(new MyCountDownTimer(difference, 1000L, offerId, codeGraphic, userUsageLimit).start());
		}
	}

	/**
	 * Clears the ABOVE rule on fragment_parent by giving it anchor 0, so the content is no longer
	 * laid out above another view.
	 */
	private void setBottomBarAboveView() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.fragment_parent).getLayoutParams();
		params.addRule(RelativeLayout.ABOVE, 0);
		findViewById(R.id.fragment_parent).setLayoutParams(params);
	}

	/**
	 * Reads the intent extras, registers the map data receiver, and wires the panel, flipper and
	 * image loaders; setScreen depends on the fromScreen, fromTeaserBrandId and
	 * offerWrappersfromTeaser values it sets.
	 */
	private void initializeView() {
		findViewById(R.id.footer_nav_offers_btn).setSelected(true);
		setBottomBarAboveView();
		// Deferred to the first layout pass because toggleBottomBar shifts the action buttons by
		// the bar's measured height, which is 0 before layout; by then the extras below have also
		// been read.
		findViewById(R.id.bottom_bar).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Once the user has toggled the bar with its close button, the bar starts hidden
				// on later visits.
				if (DataUtils.isUsedBottomNavOnOffers()) {
					toggleBottomBar(false);
				} else {
					// Entry from these three screens also starts with the bar hidden.
					if (fromScreen != null && (fromScreen.equalsIgnoreCase(HomeActivity.class.getSimpleName()) || fromScreen.equalsIgnoreCase(BizSettingActivity.class.getSimpleName()) || fromScreen.equalsIgnoreCase(PickALocationDetailActivity.class.getSimpleName()))) {
						toggleBottomBar(false);
					} else {
						toggleBottomBar(true);
					}

				}
				// The listener removes itself after its first run so the bar's state is decided
				// once; below API 16 only the older method name exists.
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					findViewById(R.id.bottom_bar).getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					findViewById(R.id.bottom_bar).getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			}
		});
		btnCatalogOff = (ImageButton) findViewById(R.id.btncatalogclose);
		// Without extras fromScreen stays null, fromTeaserBrandId -1 and offerWrappersfromTeaser
		// empty, so setScreen loads from the web service.
		if (getIntent().getExtras() != null) {
			fromScreen = getIntent().getStringExtra("fromScreen");
			fromTeaserBrandId = getIntent().getIntExtra("fromTeaserBrandId", -1);
			categoryLocation = (CategoryLocationDetailWrapper) getIntent().getSerializableExtra("categoryLocation");
			MyLog.i(TAG, "fromTeaserBrandId  : " + fromTeaserBrandId);
			MyLog.i(TAG, "categoryLocation  : " + categoryLocation);
			MyLog.i(TAG, "fromScreen  : " + fromScreen);
			if (fromScreen != null) {
				// Null when the extra is absent; setScreen checks for that before using it.
				offerWrappersfromTeaser = (ArrayList<OfferWrapper>) getIntent().getSerializableExtra("offerWrappersfromTeaser");
				if (fromScreen.equalsIgnoreCase(HomeActivity.class.getSimpleName()) || fromScreen.equalsIgnoreCase(BizSettingActivity.class.getSimpleName()) || fromScreen.equalsIgnoreCase(PickALocationDetailActivity.class.getSimpleName())) {
					if (fromScreen.equalsIgnoreCase(HomeActivity.class.getSimpleName()) && offerWrappersfromTeaser != null) {
						for (int i = 0; i < offerWrappersfromTeaser.size(); i++) {
							MyLog.i(TAG, "OFFER CLICK : " + i + " --  " + String.valueOf(offerWrappersfromTeaser.get(i)));
						}
					}
					// From these screens the back button gets its own graphic, refreshScreen keeps
					// it visible, and the bottom bar close button is hidden.
					btnCatalogOff.setBackgroundResource(R.drawable.offerthumbback);
					findViewById(R.id.btnbottomBarClose).setVisibility(View.GONE);
				}
			}
		}
		updateMapDataReceiver = new UpdateMapDataReceiver();
		// Each UPDATE_MAP_DATA broadcast makes the receiver reload the offers through message 2.
		registerReceiver(updateMapDataReceiver, new IntentFilter("com.renbetia.cherripik.UPDATE_MAP_DATA"));
		mSlidingUpPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
			}

			@Override
			public void onPanelHidden(View panel) {

				MyLog.i(TAG, "onPanelHidden End...");
				try {
					// pullkey 1 marks a panel that was expanded; hiding ends that state.
					if (pullkey == 1) {
						pullkey = 0;
					}

					((ImageView) findViewById(R.id.pullarrow)).setImageResource(R.drawable.pullup);
					// Empties the panel so the next offer opened does not show this offer's
					// details.
					clearPopupDetailData();

				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage(), e);
				}

			}

			@Override
			public void onPanelExpanded(View panel) {
				MyLog.i(TAG, "onPanelExpanded");

				((ImageView) findViewById(R.id.pullarrow)).setImageResource(R.drawable.pulldown);
				MyLog.i(TAG, "onPanelExpanded End...");
				// The details are requested on every expansion, not only the first.
				setBizDetailPopupData();
				pullkey = 1;

			}

			@Override
			public void onPanelCollapsed(View panel) {
				MyLog.i(TAG, "onPanelCollapsed End..." + mSlidingUpPanel.getPanelState() + "    pullKey : " + pullkey);
				// A collapse that follows an expansion is turned into a hide.
				if (pullkey == 1) {
					// Posted instead of run inline so the hide happens after the panel's own
					// collapse callback returns.
					myHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							closeSlidingUpLayout();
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

		offerPopupLayout = (RelativeLayout) findViewById(R.id.offer_detail_popup);
		// Used by the touch, thumbnail and trash code, so it must be assigned before any touch or
		// data update reaches them.
		viewFlipper = (MyViewFlipperLayout) findViewById(R.id.viewflipper);
		viewFlipper.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				MyLog.i(TAG, "Viewflipper onTouch:");
				// Touches are ignored while the flipper is empty or the thumbnail grid is visible.
				if (viewFlipper.getChildCount() > 0 && findViewById(R.id.offer_thumbview_parent_layout).getVisibility() != View.VISIBLE) {
					try {
						switch (ev.getAction()) {
							case MotionEvent.ACTION_DOWN : {
								MyLog.i(TAG, "ACtion DOWN : lastX-" + lastX + "  ev.getX():" + ev.getX());
								// Kept so ACTION_UP can measure the horizontal travel of the
								// gesture.
								lastX = ev.getX();
								break;
							}
							case MotionEvent.ACTION_UP : {

								MyLog.i(TAG, "ACtion UP : lastX-" + lastX + "  ev.getX():" + ev.getX());
								// Down at x=200 and up at x=215 travels 15 px, a tap; down at 300
								// and up at 100 travels 200 px to the left, a swipe to the next
								// offer.
								float currentX = ev.getX();
								// A movement of up to 30px counts as a tap and toggles the detail panel
								if (lastX <= currentX ? (currentX - lastX <= 30) : (lastX - currentX <= 30)) {
									MyLog.i(TAG, "showOfferDetailPopup");
									// An open panel, expanded or collapsed, is hidden; any other
									// state expands it with the slide-in animation and fills its
									// header.
									if (mSlidingUpPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED) || mSlidingUpPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
										mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
									} else {
										mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
										Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideinfrombottom);
										mSlidingUpPanel.findViewById(R.id.details_parent).startAnimation(animation);
										showOfferDetailPopup(currentPosition);
									}

								} else {
									// Finger moved left: the next offer slides in unless the last
									// one is shown.
									if (lastX > currentX) {
										closeSlidingUpLayout();
										MyLog.i(TAG, "in from right");
										// showNext would wrap to the first page, so on the last
										// offer the swipe does nothing beyond closing the panel.
										if (viewFlipper.getDisplayedChild() != viewFlipper.getChildCount() - 1) {
											viewFlipper.setInAnimation(CheckOutOffersActivity.this, R.anim.slide_in_from_right);
											viewFlipper.setOutAnimation(CheckOutOffersActivity.this, R.anim.slide_out_to_left);
											viewFlipper.showNext();
											// Fired by hand after each move in this class so
											// currentPosition, buttons, dots, panel and picture
											// follow the new page.
											viewFlipper.getChildChangeListener().onChildChange(viewFlipper.getDisplayedChild());
										}
									} else if (lastX < currentX) {
										closeSlidingUpLayout();
										MyLog.i(TAG, "in from left");
										// Swiping right on the first offer opens the thumbnail
										// grid instead of wrapping, and only when there is more
										// than one offer.
										if (viewFlipper.getDisplayedChild() == 0) {
											if (viewFlipper.getChildCount() > 1) {
												showOfferThumbView();
											}

										} else {
											viewFlipper.setInAnimation(CheckOutOffersActivity.this, R.anim.slide_in_from_left);
											viewFlipper.setOutAnimation(CheckOutOffersActivity.this, R.anim.slide_out_to_right);
											viewFlipper.showPrevious();
											viewFlipper.getChildChangeListener().onChildChange(viewFlipper.getDisplayedChild());
										}

									}

								}
								break;
							}
						}
					} catch (Exception e) {
						MyLog.e(TAG, e.getMessage(), e);
					}
				}
				// Every event is consumed, so the flipper's own touch handling does not run.
				return true;
			}
		});

		btnCatalogOn = (ImageButton) findViewById(R.id.btncatalogopen);
		btnTrash = (ImageButton) findViewById(R.id.btntrash);
		btnVideo = (ImageButton) findViewById(R.id.btnvideo);

		// Runs after every move: reports an impression, moves currentPosition, sets the catalog
		// and video buttons, dots, panel header and the page's picture.
		viewFlipper.setChildChangeListener(new MyViewFlipperLayout.ChildChangeListener() {

			@Override
			public void onChildChange(int position) {
				// Called before currentPosition changes, so the impression is sent for the offer
				// at the previous position.
				sendOfferImpressionInfoToServer();
				currentPosition = position;
				MyLog.i(TAG, "Position : " + position + "   " + offerDataWrapper.getOffersForBrandCarousel(catofferWrappers.get(position).getBrandId()).size());
				// The catalog button shows only in the category carousel for a brand with more
				// than one offer; the video button only when the catalog button is hidden and the
				// offer has a video, so at most one of the two is visible.
				if (catCarouselSelected) {
					currentCatPosition = currentPosition;
					if (offerDataWrapper.getOffersForBrandCarousel(catofferWrappers.get(position).getBrandId()).size() > 1) {
						btnCatalogOn.setVisibility(View.VISIBLE);
					} else
						btnCatalogOn.setVisibility(View.INVISIBLE);
				} else
					btnCatalogOn.setVisibility(View.INVISIBLE);
				if (btnCatalogOn.getVisibility() == View.INVISIBLE) {
					if (catofferWrappers.get(currentPosition).getVideo() != null) {
						btnVideo.setVisibility(View.VISIBLE);
					} else
						btnVideo.setVisibility(View.INVISIBLE);
				} else
					btnVideo.setVisibility(View.INVISIBLE);
				updateCatCarouselIndicator();
				// A collapsed panel follows the new offer; hidden and expanded panels are left
				// unchanged.
				if (mSlidingUpPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
					Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideinfrombottom);
					mSlidingUpPanel.findViewById(R.id.details_parent).startAnimation(animation);
					showOfferDetailPopup(currentPosition);
				}
				updateCurrentSelectionView(currentPosition);
			}
		});

		// Both loaders start with empty caches and target the full screen size in pixels.
		imgLoader = new ImageLoader(getApplicationContext());
		imgLoader.clearCache();
		imgLoader.setImageWidth(getResources().getDisplayMetrics().widthPixels);
		imgLoader.setImageHeight(getResources().getDisplayMetrics().heightPixels);

		// Kept apart from imgLoader because unlockRedemptionImage attaches a completion listener
		// to it for code graphics.
		codeImgLoader = new ImageLoader(getApplicationContext());
		codeImgLoader.clearCache();
		codeImgLoader.setImageWidth(getResources().getDisplayMetrics().widthPixels);
		codeImgLoader.setImageHeight(getResources().getDisplayMetrics().heightPixels);
	}

	/**
	 * Moves away from the displayed offer: to the next one, or to the previous one when the last
	 * is shown; with a single page nothing moves.
	 */
	private void showForcefullyNext() {
		try {
			closeSlidingUpLayout();
			if (viewFlipper.getDisplayedChild() < viewFlipper.getChildCount() - 1) {
				MyLog.i(TAG, "in from right");
				viewFlipper.setInAnimation(CheckOutOffersActivity.this, R.anim.slide_in_from_right);
				viewFlipper.setOutAnimation(CheckOutOffersActivity.this, R.anim.slide_out_to_left);
				viewFlipper.showNext();
				// Fired by hand, as after every move made in code.
				viewFlipper.getChildChangeListener().onChildChange(viewFlipper.getDisplayedChild());
			} else if (viewFlipper.getDisplayedChild() > 0) {
				MyLog.i(TAG, "in from left");
				viewFlipper.setInAnimation(CheckOutOffersActivity.this, R.anim.slide_in_from_left);
				viewFlipper.setOutAnimation(CheckOutOffersActivity.this, R.anim.slide_out_to_right);
				viewFlipper.showPrevious();
				viewFlipper.getChildChangeListener().onChildChange(viewFlipper.getDisplayedChild());
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Fills the picture on flipper page position: first from local storage as a jpg at the
	 * loader's size, else through imgLoader; offers without an image are skipped.
	 */
	private void updateCurrentSelectionView(final int position) {
		MyLog.i(TAG, "updateCurrentSelectionView : " + position);
		if (catofferWrappers.get(position).getImage() != null) {
			try {
				// A picture already set is kept, so revisiting an offer does not load it again.
				if (((ImageView) viewFlipper.getChildAt(position).findViewById(R.id.offer_img)).getDrawable() != null)
				{
					MyLog.i(TAG, "imageBitmap != null");
				} else {

					final ImageView imageView = ((ImageView) viewFlipper.getChildAt(position).findViewById(R.id.offer_img));
					Bitmap imageBitmap = DataUtils.loadImageFromStorage(getApplicationContext(), catofferWrappers.get(position).getImage(), "jpg", imgLoader.getImageWidth(), imgLoader.getImageHeight());
					MyLog.i(TAG, "imageBitmap ==== null");
					if (imageBitmap != null) {
						imageView.setImageBitmap(imageBitmap);
					} else this.myHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							imgLoader.displayImage(catofferWrappers.get(position).getImage(), android.R.color.transparent, imageView);
						}
					}, 1);
				}
			} catch (Exception e) {
				MyLog.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Rebuilds the flipper pages and dots from catofferWrappers and shows the chosen position; an
	 * empty list switches to the empty splash.
	 */
	private void updateData(boolean fromBrandCarousel) {
		MyLog.i(TAG, "Update Data");
		try {
			setFirstTimeDotSelection();
			hideCustomRotatingImage();
			if (catofferWrappers != null && catofferWrappers.size() > 0) {
				btnTrash.setVisibility(View.VISIBLE);

				viewFlipper.removeAllViews();

				for (int i = 0; i < catofferWrappers.size(); i++) {
					// One offers_item page per offer, tagged with its index, so page i matches
					// catofferWrappers entry i.
					RelativeLayout offerLayout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.offers_item, null);
					offerLayout.setTag(i);

					viewFlipper.addView(offerLayout, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

					updateCurrentSelectionView(i);
				}
				// The category carousel returns to its remembered position; a brand carousel
				// starts at its first offer.
				if (catCarouselSelected) {
					currentPosition = currentCatPosition;
				} else {
					currentPosition = 0;
				}
				viewFlipper.setDisplayedChild(currentPosition);
				// Fired by hand so currentPosition, the controls and the panel follow the
				// displayed page; this also sends an impression for the offer at the old
				// currentPosition.
				viewFlipper.getChildChangeListener().onChildChange(viewFlipper.getDisplayedChild());
				MyLog.i(TAG, "viewFlipper.getChildCount() : " + viewFlipper.getChildCount());

			} else {
				// The empty splash is set first, then refreshScreen resets the controls and
				// empties the flipper.
				viewFlipper.setBackgroundResource(R.drawable.offers_splash_screen_default_empty);
				refreshScreen();
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Fills the expanded panel for the offer at currentPosition: wires its three actions, sets the
	 * header, then requests the offer's details and builds the redemption section from the answer.
	 */
	private void setBizDetailPopupData() {

		try {

			RelativeLayout bizLayoutParent = (RelativeLayout) offerPopupLayout.findViewById(R.id.details_parent);

			RelativeLayout showOnMapParent = (RelativeLayout) bizLayoutParent.findViewById(R.id.show_on_map_parent);

			showOnMapParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// After 150 ms it broadcasts a show-on-map request with this offer, brand,
					// location and both screen names, then closes this screen and brings the home
					// screen to the front.
					myHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
							intent.putExtra("comesOnOfferScreenFrom", fromScreen);
							intent.putExtra("fromScreen", TAG);
							intent.putExtra("categoryLocation", categoryLocation);
							intent.putExtra("offerId", catofferWrappers.get(currentPosition).getOfferId());
							intent.putExtra("categoryLocation", categoryLocation);
							intent.putExtra("selectedBrandWrapper", selectedBrandWrapper);
							intent.putExtra("broadcastType", "SHOW_ON_MAP_ACTION");

							sendBroadcast(intent);
							finish();
							showHomeActivityAndRemoveAllTop();
						}
					}, 150);
				}
			});
			RelativeLayout shareOfferParent = (RelativeLayout) bizLayoutParent.findViewById(R.id.share_item_detail_parent);
			shareOfferParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The share screen receives the brand and the offer, with shareLocation false.
					startActivity(new Intent(CheckOutOffersActivity.this, ShareBizLocationActivity.class).putExtra("shareLocation", false)
							.putExtra("selectedBrandWrapper", selectedBrandWrapper).putExtra("selectedOfferWrapper", catofferWrappers.get(currentPosition)));
				}
			});

			RelativeLayout sendtoTrashParent = (RelativeLayout) bizLayoutParent.findViewById(R.id.send_to_trash_parent);
			sendtoTrashParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The panel is closed first so it does not stay open over the offer being
					// removed.
					closeSlidingUpLayout();
					// Takes the same path as the trash button, including the confirmation dialog
					// for a brand with several offers in the category carousel.
					onActionClick(btnTrash);

				}
			});

			offerPopupLayout.findViewById(R.id.cb_new_brand).setVisibility(View.GONE);
			final ImageView pictureImage = (ImageView) offerPopupLayout.findViewById(R.id.offer_icon);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) pictureImage.getLayoutParams();
			// 5 dp in pixels, e.g. 10 px on a screen with density 2.
			lp.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			pictureImage.setLayoutParams(lp);
			TextView title = ((TextView) offerPopupLayout.findViewById(R.id.offer_item_name));
			if (title != null) title.setText(catofferWrappers.get(currentPosition).getName());
			TextView expiryDate = (TextView) offerPopupLayout.findViewById(R.id.offer_item_expiry);
			// Set only when the offer has an expiration date; the format gives the full month
			// name, a two-digit day and the year after the expires label.
			if (expiryDate != null && catofferWrappers.get(currentPosition).getExpirationDate() != null) expiryDate.setText(getString(R.string.expires_text) + new SimpleDateFormat("MMMM dd, yyyy").format(catofferWrappers.get(currentPosition).getExpirationDate()));
			if (catofferWrappers.get(currentPosition).getImage() != null) {
				try {
					// Decoded at the icon view's current size; if storage has nothing, imgLoader
					// loads it with the splash image as placeholder.
					Bitmap imageBitmap = DataUtils.loadImageFromStorage(getApplicationContext(), catofferWrappers.get(currentPosition).getImage(), "jpg", pictureImage.getWidth(), pictureImage.getHeight());
					if (imageBitmap != null) {
						pictureImage.setImageBitmap(imageBitmap);
					} else this.myHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							imgLoader.displayImage(catofferWrappers.get(currentPosition).getImage(), R.drawable.offers_splash_screen_default, pictureImage);
						}
					}, 1);
				} catch (Exception e) {
					MyLog.e(TAG, e.getMessage(), e);
				}
			}

			GetOfferDetailsAsyncTask offerDetailsTask = new GetOfferDetailsAsyncTask(this.getBaseContext());
			// Runs when the detail request answers; the redemption section depends on whether a
			// code graphic exists and on the user's usage limit.
			offerDetailsTask.setResponseResultListener(new OfferDetailResponseListener() {
				@Override
				public void gotResponse(final OfferDetailWrapper offerDetailWrapper) {
					try {
						MyLog.i(TAG, "************************GetOfferDetailsAsyncTask Response reveive");
						if (offerDetailWrapper != null) {
							((TextView) offerPopupLayout.findViewById(R.id.offer_description)).setText(offerDetailWrapper.getDescription());
							((TextView) offerPopupLayout.findViewById(R.id.fine_print_value)).setText(Html.fromHtml(offerDetailWrapper.getFinePrint()));
							// No code graphic means nothing to redeem, so the redemption section
							// stays hidden.
							if (offerDetailWrapper.getCodeGraphic() != null) {

								// A usage limit of 0 shows the code at once, with no record, no
								// timer and no time label.
								if (offerDetailWrapper.getUserUsageLimit() == 0) {
									((LinearLayout) offerPopupLayout.findViewById(R.id.item_redemption_parent)).setVisibility(View.VISIBLE);
									unlockRedemptionImage(offerDetailWrapper.getOfferId(), offerDetailWrapper.getCodeGraphic(), offerDetailWrapper.getUserUsageLimit(), null, false, false);
								} else {
									// For other limits the local view records decide;
									// checkOfferViewsCompleted returns the codes handled below.
									final HashMap<String, String> offerViewsCompleted = checkOfferViewsCompleted(catofferWrappers.get(currentPosition).getOfferId(), offerDetailWrapper.getUserUsageLimit());
									MyLog.i(TAG, "offerViewsCompleted : " + offerViewsCompleted);
									// -2, limit reached: locked icon and the last-offer text, not
									// underlined and not clickable.
									if (Integer.parseInt(offerViewsCompleted.get("response")) == -2) {
										((LinearLayout) offerPopupLayout.findViewById(R.id.item_redemption_parent)).setVisibility(View.VISIBLE);
										((RelativeLayout) offerPopupLayout.findViewById(R.id.lock_offer_parent)).setVisibility(View.VISIBLE);
										((RelativeLayout) offerPopupLayout.findViewById(R.id.unlock_offer_parent)).setVisibility(View.GONE);

										((ImageView) offerPopupLayout.findViewById(R.id.offer_right_icon)).setImageResource(R.drawable.offer_lock_icon);

										((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setPaintFlags(((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
										((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setText(getString(R.string.last_offer_text));
										((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setClickable(false);

									} else if (Integer.parseInt(offerViewsCompleted.get("response")) == 0) {
										((LinearLayout) offerPopupLayout.findViewById(R.id.item_redemption_parent)).setVisibility(View.VISIBLE);
										// 0, a view less than ten minutes old: the code is shown
										// again with that view's time and no new record, since
										// fromDialog is false; a limit of -1 is passed on as
										// unlimited.
										unlockRedemptionImage(offerDetailWrapper.getOfferId(), offerDetailWrapper.getCodeGraphic(), offerDetailWrapper.getUserUsageLimit(), offerViewsCompleted.get("time"), false, offerDetailWrapper.getUserUsageLimit() == -1 ? true : false);
									} else if (Integer.parseInt(offerViewsCompleted.get("response")) > 0 || Integer.parseInt(offerViewsCompleted.get("response")) == -1) {
										((LinearLayout) offerPopupLayout.findViewById(R.id.item_redemption_parent)).setVisibility(View.VISIBLE);
										((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Unlimited offers (-1) unlock straight away; a
												// limited offer with uses left asks for confirmation
												// first.
												if (Integer.parseInt(offerViewsCompleted.get("response")) == -1) {
													unlockRedemptionImage(offerDetailWrapper.getOfferId(), offerDetailWrapper.getCodeGraphic(), offerDetailWrapper.getUserUsageLimit(), null, true, true);
												} else {
													showUnlockOfferDialog(offerDetailWrapper.getOfferId(), offerDetailWrapper.getCodeGraphic(), offerDetailWrapper.getUserUsageLimit());
												}
											}
										});
										((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setPaintFlags(((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
										// Label by code: -1 uses the unlimited wording, 1 to 3
										// their own wording, and larger counts the offer's usage
										// limit number, all followed by the same suffix.
										if (Integer.parseInt(offerViewsCompleted.get("response")) == -1) {
											((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setText(getString(R.string.unlimited_pre) + getString(R.string.unlock_text_post));
										} else if (Integer.parseInt(offerViewsCompleted.get("response")) == 1) {
											((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setText(getString(R.string.one_time_pre) + getString(R.string.unlock_text_post));
										} else if (Integer.parseInt(offerViewsCompleted.get("response")) == 2) {
											((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setText(getString(R.string.two_time_pre) + getString(R.string.unlock_text_post));
										} else if (Integer.parseInt(offerViewsCompleted.get("response")) == 3) {
											((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setText(getString(R.string.three_time_pre) + getString(R.string.unlock_text_post));
										} else ((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setText(offerDetailWrapper.getUserUsageLimit() + getString(R.string.unlock_text_post));
									}
								}

							} else {
								((LinearLayout) offerPopupLayout.findViewById(R.id.item_redemption_parent)).setVisibility(View.GONE);
							}

						}
					} catch (Exception e) {
						MyLog.e(TAG, e.getMessage(), e);
					}

				}
			});

			// The detail request takes the offer id as its only parameter.
			Integer params[] = {catofferWrappers.get(currentPosition).getOfferId()};

			// From API 11 on, execute runs AsyncTasks one at a time, so the thread pool is used to
			// run this request alongside others.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				offerDetailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				offerDetailsTask.execute(params);
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}

	}

	/**
	 * Returns the panel to a blank, locked state: empty texts and images, redemption section
	 * hidden, lock view shown and unlock view hidden; it runs when the panel is hidden and from
	 * refreshScreen.
	 */
	private void clearPopupDetailData() {
		LinearLayout moreDetailView = (LinearLayout) findViewById(R.id.more_detail);
		((TextView) moreDetailView.findViewById(R.id.offer_item_name)).setText("");
		((ImageView) moreDetailView.findViewById(R.id.offer_icon)).setImageBitmap(null);

		((TextView) moreDetailView.findViewById(R.id.offer_item_expiry)).setText("");
		((TextView) moreDetailView.findViewById(R.id.offer_code_graphic_expiry)).setText("");

		((LinearLayout) offerPopupLayout.findViewById(R.id.item_redemption_parent)).setVisibility(View.GONE);

		((ImageView) offerPopupLayout.findViewById(R.id.offer_code_graphic_image)).setImageBitmap(null);
		((RelativeLayout) offerPopupLayout.findViewById(R.id.lock_offer_parent)).setVisibility(View.VISIBLE);
		((RelativeLayout) offerPopupLayout.findViewById(R.id.unlock_offer_parent)).setVisibility(View.GONE);
		((ImageView) offerPopupLayout.findViewById(R.id.offer_code_graphic_image)).setImageResource(android.R.color.transparent);

		((ImageView) offerPopupLayout.findViewById(R.id.offer_right_icon)).setImageResource(R.drawable.offer_lock_icon);
		((TextView) offerPopupLayout.findViewById(R.id.fine_print_value)).setText("");
		((TextView) offerPopupLayout.findViewById(R.id.offer_description)).setText("");
	}

	/**
	 * Chooses the data source: a non-empty intent list is filtered, sorted and shown at once,
	 * otherwise the offers come from the web service.
	 */
	private void setScreen() {

		if (offerWrappersfromTeaser != null && offerWrappersfromTeaser.size() > 0) {
			// Both lists are replaced with new ones so nothing from an earlier load remains.
			offerDataWrapper = new OfferDataWrapper();
			catofferWrappers = new ArrayList<OfferWrapper>();
			ArrayList<OfferWrapper> totalofferWrappers = new ArrayList<OfferWrapper>();
			for (int i = 0; i < offerWrappersfromTeaser.size(); i++) {
				 OfferWrapper offerWrapper = offerWrappersfromTeaser.get(i);
				 MyLog.i(getClass().getSimpleName(), " OfferWrapper : " + offerWrapper.toString());
				boolean sdOffer = false;
				if (offerWrapper.getOfferType() != null && offerWrapper.getOfferType().equalsIgnoreCase(GeneralEnums.OfferType.SD.toString())) {
					sdOffer = true;
				}
				MyLog.i(TAG, "DataUtils.isBrandExistInHide(offerWrapper.getBrandId()) :" + DataUtils.isBrandExistInHide(offerWrapper.getBrandId()));
				MyLog.i(TAG, "DataUtils.isOfferExistInTrash(offerWrapper.getOfferId()) :" + DataUtils.isOfferExistInTrash(offerWrapper.getOfferId()));
				MyLog.i(TAG, "sdOffer == true ? (DataUtils.isBrandExistInFav(offerWrapper.getBrandId()) ? true : false): true -------- : " + (sdOffer == true ? DataUtils.isBrandExistInFav(offerWrapper.getBrandId()) : true));
				// An offer is kept when its brand is not hidden and it is not trashed; SD offers
				// also need a favourite brand.
				if (DataUtils.isBrandExistInHide(offerWrapper.getBrandId()) == false && DataUtils.isOfferExistInTrash(offerWrapper.getOfferId()) == false && (sdOffer == true ? (DataUtils.isBrandExistInFav(offerWrapper.getBrandId()) ? true : false) : true)) {
					totalofferWrappers.add(offerWrapper);
				}

			}

			// 0: latest expiry first, 1: earliest expiry first, otherwise keep order. An offer
			// without an expiration date counts as never expiring.
			Collections.sort(totalofferWrappers, new Comparator<OfferWrapper>() {
				@Override
				public int compare(final OfferWrapper object1, final OfferWrapper object2) {
					int c = 0;
					if (DataUtils.getDisplayOffersPos() == 0) {
						// With order 0 offers without a date therefore come first; with order 1
						// they come last.
						long t1 = object1.getExpirationDate() == null ? Long.MAX_VALUE : object1.getExpirationDate().getTime();
						long t2 = object2.getExpirationDate() == null ? Long.MAX_VALUE : object2.getExpirationDate().getTime();
						if (t2 > t1) {
							c = 1;
						} else if (t1 > t2) {
							c = -1;
						}
					} else if (DataUtils.getDisplayOffersPos() == 1) {
						long t1 = object1.getExpirationDate() == null ? Long.MAX_VALUE : object1.getExpirationDate().getTime();
						long t2 = object2.getExpirationDate() == null ? Long.MAX_VALUE : object2.getExpirationDate().getTime();
						if (t2 < t1) {
							c = 1;
						} else if (t1 < t2) {
							c = -1;
						}
					}
					return c;
				}
			});

			for (OfferWrapper offerWrapper : totalofferWrappers) {
				MyLog.i(TAG, "Offer Expiry : " + (offerWrapper.getExpirationDate()) + " brandId : " + offerWrapper.getBrandId());
				// Each kept offer goes into offerDataWrapper in sorted order, which then yields
				// the category carousel list.
				offerDataWrapper.addOfferWrapper(offerWrapper);
			}
			catofferWrappers = offerDataWrapper.getOffersForCatCarousel();
			// Message 1 shows the list the same way a server response does.
			myHandler.sendEmptyMessage(1);
		} else getOffers();
	}

	/**
	 * Sends the offer list request; the answer comes back through responseReceived under request
	 * code 500.
	 */
	private void getOffers() {

		try {
			// Registers this activity with the shared HttpClient so responseReceived is called
			// with the answer.
			HttpClient.getMyHttpClient().setMacroHttpListener(this);
			if (DataUtils.isOnline(this)) {
				task = new WebServiceCallASyncTask(this);
				showCustomRotatingImage();
				task.setShowDialogWindow(false);

				String params[] = new String[3];
				// 500 is the request code responseReceived checks for.
				params[0] = String.valueOf(500);
				// The favourite category uses its own service method.
				params[1] = (getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID ? "listFavoriteOffers" : "listOffers");
				// Built from the map camera's target: a normal category gives
				// "lon=<lon>&lat=<lat>&category=<id>&numOfLocations=<count>", the favourite one
				// "&favlist=<ids>&numOfOffers=<count>" instead.
				params[2] = "lon=" + getDataContainer().getCurrentCameraPosition().target.longitude + "&lat=" + getDataContainer().getCurrentCameraPosition().target.latitude + (getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID ? "&favlist=" + DataUtils.getFavBizCommaSepString() : "&category=" + getCurreCategoryWrapper().getCatId()) + (getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID ? "&numOfOffers=" + ProjectConstants.OFFERS_SEARCH_COUNT : "&numOfLocations=" + ProjectConstants.OFFERS_SEARCH_COUNT);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				} else {
					task.execute(params);
				}

			} else {
				// Offline only an alert is shown; no spinner is started and nothing is requested.
				DataUtils.showSimpleAlertDialog(this, getString(R.string.error_dialog_header), getString(R.string.network_not_available));
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
			// The spinner started above is removed if anything fails.
			hideCustomRotatingImage();
		}
	}

	/**
	 * Rebuilds the dot row with one dot per offer; one offer or none hides the row.
	 */
	private void setFirstTimeDotSelection() {
		findViewById(R.id.dot_parent).setVisibility(View.VISIBLE);
		if (catofferWrappers != null && catofferWrappers.size() > 1) {
			((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dot_layout, null);
			LinearLayout dotItemsParent = (LinearLayout) findViewById(R.id.dot_items_parent);
			// Old dots go first, so the row ends with exactly catofferWrappers.size() dots.
			dotItemsParent.removeAllViewsInLayout();
			for (int i = 0; i < catofferWrappers.size(); i++) {
				View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dot_layout, null);
				dotItemsParent.addView(layout, i);
				MyLog.i(TAG, " setFirstTime i :" + i);
			}
		} else findViewById(R.id.dot_parent).setVisibility(View.GONE);
	}

	/**
	 * Whitens the dot at currentPosition and greys the rest; it needs one dot per offer, as
	 * setFirstTimeDotSelection builds them.
	 */
	private void updateCatCarouselIndicator() {
		if (catofferWrappers != null && catofferWrappers.size() > 1) {
			for (int i = 0; i < catofferWrappers.size(); i++) {
				View view = ((LinearLayout) findViewById(R.id.dot_items_parent)).getChildAt(i);
				if (currentPosition == i) {
					view.setBackgroundResource(R.drawable.white_dot);
				} else {
					view.setBackgroundResource(R.drawable.grey_dot);
				}
				MyLog.i(TAG, " updateCat i :" + i);
			}
		} else findViewById(R.id.dot_parent).setVisibility(View.GONE);

	}

	/**
	 * Puts the screen into its empty state: no dots, catalog, video or trash buttons, both
	 * positions at 0, category carousel mode, no pages and a blank panel; it loads nothing itself.
	 */
	private void refreshScreen() {

		try {
			MyLog.i(TAG, "refreshScreen called");
			findViewById(R.id.dot_parent).setVisibility(View.GONE);
			// Only the three entry screens keep the back button visible in the empty state.
			if (fromScreen != null && (fromScreen.equalsIgnoreCase(HomeActivity.class.getSimpleName()) || fromScreen.equalsIgnoreCase(BizSettingActivity.class.getSimpleName()) || fromScreen.equalsIgnoreCase(PickALocationDetailActivity.class.getSimpleName()))) {
				findViewById(R.id.btncatalogclose).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.btncatalogclose).setVisibility(View.INVISIBLE);
			}
			findViewById(R.id.btncatalogopen).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnvideo).setVisibility(View.INVISIBLE);
			btnTrash.setVisibility(View.GONE);
			currentPosition = 0;
			currentCatPosition = 0;
			catCarouselSelected = true;
			viewFlipper.removeAllViews();
			clearPopupDetailData();
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	private void closeSlidingUpLayout() {
		// Only an expanded or collapsed panel is hidden; any other state is left as it is.
		if (mSlidingUpPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED) || mSlidingUpPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
			mSlidingUpPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
		}
	}

	// dialog_trash_offers
	private void showTrashCatalogDialog() {
		// Asks before trashing when, in the category carousel, the brand has several offers,
		// because removeCurrentAndGoToNext then trashes all of them.
		try {
			MyLog.i(TAG, "***************showTrashCatalogDialog");
			final Dialog pDialog = new Dialog(CheckOutOffersActivity.this, R.style.Dialog);

			View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_trash_offers, null);

			Button dialogYesBtn = (Button) layout.findViewById(R.id.positiveButton);
			Button dialogCancelBtn = (Button) layout.findViewById(R.id.negativeButton);

			TextView numOfOffers = (TextView) layout.findViewById(R.id.alert_trash_offers_string);
			// The word numberOfOffers in the dialog text is replaced by the brand's offer count,
			// e.g. 3.
			numOfOffers.setText(numOfOffers.getText().toString().replace("numberOfOffers", offerDataWrapper.getOffersForBrandCarousel(catofferWrappers.get(currentPosition).getBrandId()).size() + ""));

			dialogYesBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// Confirming runs the same slide-away animation as a direct trash; the
						// removal happens when the animation ends.
						SlideToDown(viewFlipper.getCurrentView());
					} catch (Exception e) {
						MyLog.e(TAG, e.getMessage(), e);
					}
					pDialog.dismiss();
				}
			});
			dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pDialog.dismiss();
				}
			});

			// 300 dp wide, e.g. 600 px on a screen with density 2.
			pDialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT));
			pDialog.getWindow().setGravity(Gravity.CENTER);
			// The background is not dimmed and the back key does not close the dialog; only its
			// two buttons do.
			pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			pDialog.setCancelable(false);
			pDialog.show();
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}

	}
	/**
	 * Shows the redemption code of offerId. redemptionTime is a view time in milliseconds as text,
	 * or null for now; fromDialog true records a new use; unlimitedOffer marks a limit of -1. A
	 * stored graphic is shown at once, otherwise the server is asked first and the graphic then
	 * loads through codeImgLoader.
	 */
	private void unlockRedemptionImage(final int offerId, final String codeGraphic, final int userUsageLimit, final String redemptionTime, final boolean fromDialog, final boolean unlimitedOffer) {
		MyLog.i(TAG, "************************unlockRedemptionImage");
		try {
			((RelativeLayout) offerPopupLayout.findViewById(R.id.lock_offer_parent)).setVisibility(View.GONE);
			((ImageView) offerPopupLayout.findViewById(R.id.offer_right_icon)).setImageResource(R.drawable.offer_unlock_icon);
			((RelativeLayout) offerPopupLayout.findViewById(R.id.unlock_offer_parent)).setVisibility(View.VISIBLE);

			final ImageView pictureImage = (ImageView) offerPopupLayout.findViewById(R.id.offer_code_graphic_image);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(displayMetrics);
			int width = displayMetrics.widthPixels;
			int height = displayMetrics.heightPixels;

			// Code graphic is scaled to a fixed share of the screen width with a fixed aspect ratio
			width = (int) (width * 0.884375f);
			// E.g. on a screen 1080 px wide: width 955, height 337.
			height = (int) (width * 0.3533569f);
			MyLog.i(TAG, "custom width : " + width + " height : " + height);
			pictureImage.setLayoutParams(new LinearLayout.LayoutParams(width, height));
			MyLog.i(TAG, "pictureImage custom width : " + pictureImage.getLayoutParams().width + " height : " + pictureImage.getLayoutParams().height);

			offerPopupLayout.findViewById(R.id.code_graphic_progress).setVisibility(View.VISIBLE);

			((ImageView) offerPopupLayout.findViewById(R.id.offer_code_graphic_image)).setImageBitmap(null);
			// Looked for as a png in local storage at the code loader's size.
			Bitmap imageBitmap = DataUtils.loadImageFromStorage(getApplicationContext(), codeGraphic, "png", codeImgLoader.getImageWidth(), codeImgLoader.getImageHeight());

			if (imageBitmap != null) {
				offerPopupLayout.findViewById(R.id.code_graphic_progress).setVisibility(View.GONE);
				java.util.Calendar cal = java.util.Calendar.getInstance();
				// With no time given the view is stamped with the current time.
				if (redemptionTime != null) cal.setTimeInMillis(Long.parseLong(redemptionTime));
				final Date viewedTime = cal.getTime();
				MyLog.i(TAG, "imageBitmap!=null   userUsageLimit: " + userUsageLimit + "     unlimitedOffer: " + unlimitedOffer);
				// Limit 0 and unlimited offers show no time under the code; limited ones show when
				// it was viewed.
				if (userUsageLimit == 0 || unlimitedOffer) {
					((TextView) offerPopupLayout.findViewById(R.id.offer_code_graphic_expiry)).setText("");
				} else {
					((TextView) offerPopupLayout.findViewById(R.id.offer_code_graphic_expiry)).setText(new SimpleDateFormat("MMMM dd, yyyy hh:mm a").format(viewedTime));
				}
				pictureImage.setImageBitmap(imageBitmap);

				// A new use is recorded only when the user confirmed the unlock and the limit is
				// not 0; showing the code again inside a window passes fromDialog false and
				// records nothing.
				if (fromDialog && (userUsageLimit != 0 || unlimitedOffer)) {
					MyLog.i(TAG, "///////////Second Place");
					getUserManager().saveOfferRecord(getDatabaseHelper(), new OfferRecordWrapper(catofferWrappers.get(currentPosition).getOfferId(), viewedTime, userUsageLimit, unlimitedOffer), false);
				}
				// The ten-minute countdown runs for every limit except 0.
				if (userUsageLimit != 0 || unlimitedOffer) startOfferViewTimer(offerId, codeGraphic, userUsageLimit, viewedTime.getTime());
			} else {
				// Set before the unlock request so it is in place when displayImage below
				// completes.
				codeImgLoader.setResponseResultListener(new BooleanResponseListener() {
					@Override
					public void gotResponse(Boolean response) {
						java.util.Calendar cal = java.util.Calendar.getInstance();
						if (redemptionTime != null) cal.setTimeInMillis(Long.parseLong(redemptionTime));
						final Date viewedTime = cal.getTime();
						// The panel may have moved to another offer during the load; its views
						// change only if it still shows this one, while the record and the timer
						// are handled either way.
						if (catofferWrappers.get(currentPosition).getOfferId() == offerId) {
							offerPopupLayout.findViewById(R.id.code_graphic_progress).setVisibility(View.GONE);
							if (userUsageLimit == 0 || unlimitedOffer) {
								((TextView) offerPopupLayout.findViewById(R.id.offer_code_graphic_expiry)).setText("");
							} else {
								((TextView) offerPopupLayout.findViewById(R.id.offer_code_graphic_expiry)).setText(new SimpleDateFormat("MMMM dd, yyyy hh:mm a").format(viewedTime));
							}
						}
						try {
							OfferRecordWrapper ow = new OfferRecordWrapper(offerId, viewedTime, userUsageLimit, unlimitedOffer);
							if (fromDialog && (userUsageLimit != 0 || unlimitedOffer)) {
								MyLog.i(TAG, "///////////First Place  userUsageLimit :" + userUsageLimit + "  unlimitedOffer:" + unlimitedOffer + "   offerId:" + offerId);
								getUserManager().saveOfferRecord(getDatabaseHelper(), ow, false);
							}
							if (userUsageLimit != 0 || unlimitedOffer) startOfferViewTimer(offerId, codeGraphic, userUsageLimit, ow.getViewedTime().getTime());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				UnlockOfferAsyncTask unlockTask = new UnlockOfferAsyncTask(this.getBaseContext());
				unlockTask.setResponseResultListener(new IntegerResponseListener() {
					@Override
					public void gotResponse(Integer response) {
						try {
							MyLog.i(TAG, "Response  : " + response);
							// If the server's count exceeds the limit of a limited offer, the use
							// is recorded 10 minutes in the past: its window is already over but
							// it still counts, and the offer is shown locked. Otherwise (and
							// always for limit 0, whose code shows at once) displayImage loads
							// the code and the listener above finishes the work.
							if (userUsageLimit != 0 && response > userUsageLimit && !unlimitedOffer) {
								java.util.Calendar cal = java.util.Calendar.getInstance();
								cal.add(Calendar.MINUTE, -10);
								final Date viewedTime = cal.getTime();
								OfferRecordWrapper ow = new OfferRecordWrapper(offerId, viewedTime, userUsageLimit, unlimitedOffer);
								if (fromDialog && (userUsageLimit != 0 || unlimitedOffer)) {
									MyLog.i(TAG, "///////////First Place  userUsageLimit :" + userUsageLimit + "  unlimitedOffer:" + unlimitedOffer + "   offerId:" + offerId);
									getUserManager().saveOfferRecord(getDatabaseHelper(), ow, true);
								}
								((RelativeLayout) offerPopupLayout.findViewById(R.id.lock_offer_parent)).setVisibility(View.VISIBLE);
								((RelativeLayout) offerPopupLayout.findViewById(R.id.unlock_offer_parent)).setVisibility(View.GONE);

								((ImageView) offerPopupLayout.findViewById(R.id.offer_right_icon)).setImageResource(R.drawable.offer_lock_icon);

								((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setPaintFlags(((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
								((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setText(getString(R.string.last_offer_text));
								((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setClickable(false);
							} else codeImgLoader.displayImage(codeGraphic, android.R.color.transparent, pictureImage);
						} catch (Exception e) {
							MyLog.e(TAG, e.getMessage(), e);
						}
					}
				});
				MyLog.i(TAG, "offerId : " + offerId);
				String params[] = new String[1];
				// The offer id is sent as text.
				params[0] = offerId + "";
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					unlockTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
				} else {
					unlockTask.execute(params);
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Confirms the unlock of a limited offer; Yes records a use stamped with the current time and
	 * shows the code.
	 */
	private void showUnlockOfferDialog(final int offerId, final String codeGraphic, final int userUsageLimit) {
		try {
			MyLog.i(TAG, "***************showUnlockOfferDialog");
			final Dialog pDialog = new Dialog(CheckOutOffersActivity.this, R.style.Dialog);
			View layout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_unlock_offer, null);
			Button dialogYesBtn = (Button) layout.findViewById(R.id.positiveButton);
			Button dialogCancelBtn = (Button) layout.findViewById(R.id.negativeButton);
			dialogYesBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					unlockRedemptionImage(offerId, codeGraphic, userUsageLimit, null, true, false);
					pDialog.dismiss();
				}
			});
			dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pDialog.dismiss();
				}
			});
			pDialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT));
			pDialog.getWindow().setGravity(Gravity.CENTER);
			pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			pDialog.setCancelable(false);
			pDialog.show();
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	public void responseReceived(int requestCode, SoapObject data, int returnCode) {
		// A returnCode of -1 goes to message 0, which cancels the task, shows a toast and empties
		// the screen.
		if (returnCode == -1) {
			try {
				MyLog.i(this.getClass().getSimpleName(), "request code=-1 task will be cancel");
				myHandler.sendEmptyMessage(0);

			} catch (Exception e) {
				MyLog.e(this.getClass().getSimpleName(), e.getMessage(), e);
			}

		} else if (requestCode == 500) {
			// Only the answer to getOffers, request code 500, is handled here.
			try {
				if (data != null) {
					if (data != null && data.getPropertyCount() > 0) {
						// Both lists are replaced only when the response holds at least one offer;
						// an empty one keeps the previous lists but still sends message 1.
						offerDataWrapper = new OfferDataWrapper();
						catofferWrappers = new ArrayList<OfferWrapper>();
						ArrayList<OfferWrapper> totalofferWrappers = new ArrayList<OfferWrapper>();

						for (int i = 0; i < data.getPropertyCount(); i++) {
							OfferWrapper offerWrapper = new OfferWrapper();
							// Each property of the response is parsed as one offer.
							offerWrapper.parseFromSoapObject((SoapObject) data.getProperty(i));
							MyLog.i(this.getClass().getSimpleName(), " OfferWrapper : " + offerWrapper.toString());

							boolean sdOffer = false;
							if (offerWrapper.getOfferType() != null && offerWrapper.getOfferType().equalsIgnoreCase(GeneralEnums.OfferType.SD.toString())) {
								sdOffer = true;
							}
							MyLog.i(TAG, "isOfferRedeamable : " + getUserManager().isOfferRedeamable(getDatabaseHelper(), offerWrapper.getOfferId()));
							// The same filters as setScreen, plus a check in the local database
							// that the offer is still redeemable.
							if (DataUtils.isBrandExistInHide(offerWrapper.getBrandId()) == false && DataUtils.isOfferExistInTrash(offerWrapper.getOfferId()) == false && (sdOffer == true ? (DataUtils.isBrandExistInFav(offerWrapper.getBrandId()) ? true : false) : true)
									&& getUserManager().isOfferRedeamable(getDatabaseHelper(), offerWrapper.getOfferId())) {
								// With a teaser brand only that brand's offers are kept.
								if (fromTeaserBrandId == -1) totalofferWrappers.add(offerWrapper);
								else if (fromTeaserBrandId == offerWrapper.getBrandId()) {
									totalofferWrappers.add(offerWrapper);
								}
							}
						}

						// Only earliest-expiry-first is sorted here; otherwise the server's order
						// is kept. Offers without an expiration date sort last and are dropped
						// below.
						if (DataUtils.getDisplayOffersPos() == 1) {
							Collections.sort(totalofferWrappers, new Comparator<OfferWrapper>() {
								@Override
								public int compare(final OfferWrapper object1, final OfferWrapper object2) {
									long t1 = object1.getExpirationDate() == null ? Long.MAX_VALUE : object1.getExpirationDate().getTime();
									long t2 = object2.getExpirationDate() == null ? Long.MAX_VALUE : object2.getExpirationDate().getTime();

									return t2 < t1 ? 1 : t1 < t2 ? -1 : 0;
								}
							});
						}
						for (OfferWrapper offerWrapper : totalofferWrappers) {
							MyLog.i(TAG, "Expiry : " + (offerWrapper.getExpirationDate()) + " brand: " + offerWrapper.getBrandId() + " offerId: " + offerWrapper.getOfferId());

							// Only offers that have not expired yet are shown
							if ((offerWrapper.getExpirationDate() != null) && (offerWrapper.getExpirationDate().after(java.util.Calendar.getInstance().getTime()))) {
								offerDataWrapper.addOfferWrapper(offerWrapper);
							}
						}
						catofferWrappers = offerDataWrapper.getOffersForCatCarousel();
					} else MyLog.i(TAG, "Response  bodyObject: " + null);

					MyLog.i(TAG, "offerDetailWrapper: " + offerDataWrapper.toString());
					// myHandler was created with the activity on the main thread, so the views are
					// updated there; a null body sends no message.
					myHandler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				MyLog.e(this.getClass().getSimpleName(), e.getMessage(), e);
			}
		}

	}

	/**
	 * Main-thread dispatcher: 0 empties the screen after a failed call, 1 shows the loaded offers,
	 * 2 reloads them.
	 */
	final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0 : {
					// Cancels the task started by getOffers.
					task.cancel(true);
					Toast.makeText(CheckOutOffersActivity.this, "No Data Found...", Toast.LENGTH_LONG).show();
					hideCustomRotatingImage();
					catofferWrappers = new ArrayList<OfferWrapper>();
					updateData(false);
					break;
				}
				case 1 : {
					hideCustomRotatingImage();
					if (fromTeaserBrandId != -1) {
						if (catofferWrappers != null && catofferWrappers.size() > 0) {
							// Teaser mode opens the brand carousel of the offer at currentPosition
							// straight away.
							onActionClick(btnCatalogOn);
						} else {
							viewFlipper.setBackgroundResource(R.drawable.offers_splash_screen_default_empty);
							refreshScreen();
						}
					} else updateData(false);
					break;
				}
				case 2 : {
					// Sent by UpdateMapDataReceiver.
					getOffers();
					break;
				}

				default : {
				}
			}
		}
	};

	/**
	 * Half of it, 20 px, is the leftward travel that closes the thumbnail grid.
	 */
	private static final int PADDING_MULTIPLY_RATIO = 40;
	/**
	 * X of the last ACTION_DOWN on the flipper.
	 */
	private float lastX;
	/**
	 * X of the last ACTION_DOWN on the thumbnail grid.
	 */
	private float gridViewLastX;
	/**
	 * The offer pages; page i shows catofferWrappers entry i.
	 */
	private MyViewFlipperLayout viewFlipper;

	/**
	 * Slides a grid of the current offers in from the left while the flipper slides out to the
	 * right; nothing happens unless the grid is GONE.
	 */
	private void showOfferThumbView() {

		final RelativeLayout offerThumParentLayout = ((RelativeLayout) findViewById(R.id.offer_thumbview_parent_layout));
		if (offerThumParentLayout.getVisibility() == View.GONE) {
			OfferThumbViewAdapter offerThumbViewAdapter = new OfferThumbViewAdapter(getApplicationContext(), R.layout.thumb_offers_item, R.id.offer_img, catofferWrappers);
			ExpandableHeightGridView offerGridView = ((ExpandableHeightGridView) offerThumParentLayout.findViewById(R.id.offer_gridview));
			offerGridView.setExpanded(true);

			offerGridView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(final View view, final MotionEvent ev) {
					MyLog.i(TAG, "OfferGridView Touch");

					try {
						switch (ev.getAction()) {
							case MotionEvent.ACTION_DOWN : {
								MyLog.i(TAG, "ACtion DOWN : lastX-" + lastX + "  ev.getX():" + ev.getX());
								gridViewLastX = ev.getX();
								break;
							}
							case MotionEvent.ACTION_UP : {
								MyLog.i(TAG, "ACtion UP : lastX-" + gridViewLastX + "  ev.getX():" + ev.getX());
								float currentX = ev.getX();
								// E.g. down at x=300 and up at x=250: 300 is more than 250 + 20,
								// so the grid closes; up at 290 leaves it open.
								if (gridViewLastX > (currentX + (PADDING_MULTIPLY_RATIO / 2))) hideOfferThumbView();
								break;
							}

						}
					} catch (Exception e) {
					}

					// Returning false leaves scrolling and item clicks to the grid.
					return false;
				}
			});

			offerThumbViewAdapter.setClickListener(new GridViewClickListener() {

				@Override
				public void gotResponse(int position) {
					MyLog.i(TAG, "GrdivIew Clicked : " + position);
					// The tapped thumbnail becomes the displayed offer; in the category carousel
					// it is also the position to restore later.
					currentPosition = position;
					if (catCarouselSelected) {
						currentCatPosition = currentPosition;

					}
					viewFlipper.setDisplayedChild(currentPosition);
					viewFlipper.getChildChangeListener().onChildChange(viewFlipper.getDisplayedChild());
					hideOfferThumbView();
				}
			});
			offerGridView.setAdapter(offerThumbViewAdapter);

			// Bottom bar don't show at offer thumb view
			if (findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE) {
				// Remembered so hideOfferThumbView can bring the bar back.
				bottomBarShowing = true;
				findViewById(R.id.bottom_bar).setVisibility(View.GONE);
			} else {
				bottomBarShowing = false;
			}

			Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_left);
			offerThumParentLayout.startAnimation(slideIn);
			slideIn.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The grid turns VISIBLE only when its slide-in ends and the flipper GONE when
					// its slide-out ends; until then the flipper's touch listener still treats the
					// grid as hidden.
					offerThumParentLayout.setVisibility(View.VISIBLE);

				}
			});
			Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);
			viewFlipper.startAnimation(slideOut);
			slideOut.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					viewFlipper.setVisibility(View.GONE);

				}
			});
		}
	}
	/**
	 * True while the bottom bar is hidden only because the thumbnail grid is showing.
	 */
	private boolean bottomBarShowing;

	/**
	 * Reverses showOfferThumbView, switching visibility at once rather than at animation end, and
	 * brings the bottom bar back if the grid had hidden it.
	 */
	private void hideOfferThumbView() {
		if (findViewById(R.id.offer_thumbview_parent_layout).getVisibility() == View.VISIBLE) {

			Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
			viewFlipper.startAnimation(slideIn);
			viewFlipper.setVisibility(View.VISIBLE);

			Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_left);
			findViewById(R.id.offer_thumbview_parent_layout).startAnimation(slideOut);
			findViewById(R.id.offer_thumbview_parent_layout).setVisibility(View.GONE);

			if (bottomBarShowing) {
				findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
				findViewById(R.id.bottom_bar).setAnimation(AnimationUtils.loadAnimation(this, R.anim.slideinfrombottom));
				findViewById(R.id.actions_btns_parent).setAnimation(AnimationUtils.loadAnimation(this, R.anim.slideinfrombottom));
			}
			// Reset so a later hide does not show the bar again.
			bottomBarShowing = false;
		}
	}

	/**
	 * Click handler for the catalog, trash, video, back-to-offer-view and bottom bar buttons, told
	 * apart by view or by id.
	 */
	public void onActionClick(View v) {
		MyLog.i(TAG, "********** onActionClick : " + v);
		try {

			if (v == btnCatalogOff) {
				// In teaser mode, leaving the brand carousel closes the screen instead of showing
				// the category carousel.
				if (fromTeaserBrandId != -1) {
					finish();
					overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
				} else {
					catCarouselSelected = true;
					// Back to the category list; with catCarouselSelected true, updateData
					// restores currentCatPosition.
					catofferWrappers = offerDataWrapper.getOffersForCatCarousel();
					updateData(true);
					btnCatalogOff.setVisibility(View.INVISIBLE);
					if (catofferWrappers.size() > 1) {
						// Then moves one offer on from the restored one, or back when it is the
						// last.
						showForcefullyNext();
					}
				}
			} else if (v == btnCatalogOn) {
				catCarouselSelected = false;
				// The current offer's brand becomes the list; catCarouselSelected is set first, so
				// the ChildChangeListener leaves currentCatPosition untouched.
				catofferWrappers = offerDataWrapper.getOffersForBrandCarousel(catofferWrappers.get(currentPosition).getBrandId());
				viewFlipper.setInAnimation(CheckOutOffersActivity.this, R.anim.slide_in_from_right);
				viewFlipper.setOutAnimation(CheckOutOffersActivity.this, R.anim.slide_out_to_left);
				updateData(true);
				btnCatalogOn.setVisibility(View.INVISIBLE);
				btnCatalogOff.setVisibility(View.VISIBLE);
				btnTrash.setVisibility(View.VISIBLE);
			} else if (v == btnTrash) {
				MyLog.i(TAG, "btnTrash clicked");
				// In the category carousel a brand with several offers needs confirmation, since
				// all of its offers are trashed; otherwise the current offer slides away at once.
				if (catCarouselSelected) {
					if (offerDataWrapper.getOffersForBrandCarousel(catofferWrappers.get(currentPosition).getBrandId()).size() > 1) {
						showTrashCatalogDialog();
					} else {
						SlideToDown(viewFlipper.getCurrentView());
					}
				} else {
					SlideToDown(viewFlipper.getCurrentView());
				}

			} else if (v == btnVideo) {
				MyLog.i(TAG, "btnVideo clicked   : " + catofferWrappers.get(currentPosition).getVideo());
				if (catofferWrappers.get(currentPosition).getVideo() != null) {
					MyLog.i(TAG, "Video URl : " + catofferWrappers.get(currentPosition).getVideo());
					// PlayVideo receives the offer's video value as videoName.
					Intent intent = new Intent(this, PlayVideo.class);
					intent.putExtra("videoName", catofferWrappers.get(currentPosition).getVideo());
					startActivity(intent);
				}

			} else if (v.getId() == R.id.dot_parent) {

			} else if (v.getId() == R.id.back_to_offerview) {
				hideOfferThumbView();
			} else if (v.getId() == R.id.btnbottomBarClose) {
				// Remembers that the user has used this button, so the bar starts hidden on later
				// visits.
				DataUtils.preserveUsedBottomNavOnOffers(true);
				if (findViewById(R.id.bottom_bar).getVisibility() == View.VISIBLE) toggleBottomBar(false);
				else if (findViewById(R.id.bottom_bar).getVisibility() == View.GONE) toggleBottomBar(true);
			}

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Shows or hides the bottom bar and moves the action buttons up or down by the bar's height so
	 * they stay above it.
	 */
	public void toggleBottomBar(boolean show) {
		MyLog.i(TAG, "*********************************************Toggle Bottom Bar Called...");
		if (show) {
			findViewById(R.id.bottom_bar).setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.actions_btns_parent).getLayoutParams();
			// E.g. with a 56 px bar a bottom margin of 0 becomes 56.
			params.bottomMargin += findViewById(R.id.bottom_bar).getHeight();
			findViewById(R.id.actions_btns_parent).setLayoutParams(params);
			findViewById(R.id.btnbottomBarClose).setBackgroundResource(R.drawable.btn_bottom_bar_close);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.actions_btns_parent).getLayoutParams();
			// Lowered only while positive, so hiding an already hidden bar does not push the
			// margin below 0.
			if (params.bottomMargin > 0) {
				params.bottomMargin -= findViewById(R.id.bottom_bar).getHeight();
				findViewById(R.id.actions_btns_parent).setLayoutParams(params);
			}
			findViewById(R.id.bottom_bar).setVisibility(View.GONE);
			findViewById(R.id.btnbottomBarClose).setBackgroundResource(R.drawable.btn_bottom_bar_open);
		}
	}

	/**
	 * Animates v from its place to the screen's bottom-right corner over 400 ms, then removes the
	 * offer through removeCurrentAndGoToNext.
	 */
	public void SlideToDown(View v) {
		// E.g. a page at left 0 and top 100 on a 1080x1920 screen moves 1080 px right and 1820 px
		// down.
		int deltaX = v.getContext().getResources().getDisplayMetrics().widthPixels - v.getLeft();
		int deltaY = v.getContext().getResources().getDisplayMetrics().heightPixels - v.getTop();

		Animation slide = new TranslateAnimation(0, deltaX, 0, deltaY);
		slide.setDuration(400);
		// Fill-after keeps the page at the corner until it is removed.
		slide.setFillAfter(true);
		slide.setFillEnabled(true);
		v.startAnimation(slide);

		slide.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				removeCurrentAndGoToNext();

			}

		});
	}

	/**
	 * Reports the trash to the server, removes the displayed page and list entry, stores the
	 * trashed offers in preferences, then updates the view or empties the screen.
	 */
	private void removeCurrentAndGoToNext() {
		// Must run before the removal because it reads the offer at currentPosition.
		sendTrashInfoToServer();
		// Lines currentPosition up with the displayed page before the page at that index is
		// removed.
		viewFlipper.getChildChangeListener().onChildChange(viewFlipper.getDisplayedChild());
		MyLog.i(TAG, "size ;" + viewFlipper.getChildCount());
		manuallyChangeSelection();

		MyLog.i(TAG, "After size ;" + viewFlipper.getChildCount() + "   currentPosition:" + currentPosition);
		if (catCarouselSelected) {

			// In the category carousel every offer of the brand goes to trash and leaves the brand
			// list; a brand carousel trashes only the current offer.
			for (Iterator<OfferWrapper> iterator = offerDataWrapper.getOffersForBrandCarousel(catofferWrappers.get(currentPosition).getBrandId()).iterator(); iterator.hasNext();) {
				OfferWrapper offerWrapper = iterator.next();
				DataUtils.addOfferToTrashPrefernce(offerWrapper);
				iterator.remove();
			}
		} else {
			DataUtils.addOfferToTrashPrefernce(catofferWrappers.get(currentPosition));
		}

		// The list entry is removed at the same index as the page, keeping the two in step.
		catofferWrappers.remove(currentPosition);

		if (catofferWrappers != null && catofferWrappers.size() > 0) {

			// Fired again so currentPosition and the controls follow the page the flipper now
			// shows.
			viewFlipper.getChildChangeListener().onChildChange(viewFlipper.getDisplayedChild());
			setFirstTimeDotSelection();
			updateCatCarouselIndicator();
		} else {
			// When nothing is left, the category carousel shows the empty splash; an emptied brand
			// carousel goes back to the category carousel, or closes in teaser mode.
			if (catCarouselSelected) {
				viewFlipper.setBackgroundResource(R.drawable.offers_splash_screen_default_empty);
				refreshScreen();
			} else onActionClick(btnCatalogOff);
		}
	}

	/**
	 * Tells the server the offer at currentPosition was trashed; the answer is only logged.
	 */
	private void sendTrashInfoToServer() {
		try {
			UpdateOfferTrashesAsyncTask trashesTask = new UpdateOfferTrashesAsyncTask(this.getBaseContext());
			trashesTask.setResponseResultListener(new BooleanResponseListener() {
				@Override
				public void gotResponse(Boolean response) {
					try {
						MyLog.i(TAG, "Response  : " + response);
					} catch (Exception e) {
						MyLog.e(TAG, e.getMessage(), e);
					}

				}
			});
			String params[] = new String[1];
			params[0] = catofferWrappers.get(currentPosition).getOfferId() + "";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				trashesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				trashesTask.execute(params);
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Reports a view of the offer at currentPosition; the answer is only logged.
	 */
	private void sendOfferImpressionInfoToServer() {
		MyLog.i(TAG, "sendOfferImpressionInfoToServer called...");
		try {
			UpdateOfferImpressionsAsyncTask impressionsTask = new UpdateOfferImpressionsAsyncTask(this.getBaseContext());
			impressionsTask.setResponseResultListener(new BooleanResponseListener() {
				@Override
				public void gotResponse(Boolean response) {
					try {
						MyLog.i(TAG, "Response  : " + response);
					} catch (Exception e) {
						MyLog.e(TAG, e.getMessage(), e);
					}

				}
			});
			String params[] = new String[1];
			params[0] = catofferWrappers.get(currentPosition).getOfferId() + "";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				impressionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				impressionsTask.execute(params);
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	private void manuallyChangeSelection() {
		try {
			// Picks the transition: if a later page exists the flipper slides forward to it,
			// otherwise back to the previous page.
			if (currentPosition < this.viewFlipper.getChildCount() - 1) {
				viewFlipper.setInAnimation(CheckOutOffersActivity.this, R.anim.slide_in_from_right);
				viewFlipper.setOutAnimation(CheckOutOffersActivity.this, R.anim.slide_out_to_left);
			} else {
				viewFlipper.setInAnimation(CheckOutOffersActivity.this, R.anim.slide_in_from_left);
				viewFlipper.setOutAnimation(CheckOutOffersActivity.this, R.anim.slide_out_to_right);
			}
			// Removes the page at currentPosition, which the caller has lined up with the
			// displayed page.
			viewFlipper.removeViewAt(currentPosition);

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Sets the panel header, brand title and banner, for the offer at currentPosition; markerPos
	 * is only logged.
	 */
	private void showOfferDetailPopup(int markerPos) {
		try {

			// Looked up by brand id and kept for the share and show-on-map actions.
			selectedBrandWrapper = DataUtils.extractBrandFromHashMapById(catofferWrappers.get(this.currentPosition).getBrandId());

			if (currentPosition != -1) {
				((TextView) offerPopupLayout.findViewById(R.id.biz_name)).setText(selectedBrandWrapper.getTitle());
				int resourceId = DataUtils.getBrandResourcePopupId(selectedBrandWrapper.getBrandId());
				// A resource id of 0 means no banner for the brand, so the banner is not set here.
				if (resourceId != 0) {
					((DynamicImageView) offerPopupLayout.findViewById(R.id.pullup_banner)).setImageDrawable(getResources().getDrawable(resourceId));
					selectedBrandWrapper.setBrandresourcePopupId(resourceId);
				}
			}

			MyLog.i(TAG, "markerPos : " + markerPos);

			// Reassigns the field with the same panel view looked up again.
			offerPopupLayout = ((RelativeLayout) findViewById(R.id.offer_detail_popup));

			offerPopupLayout.findViewById(R.id.cb_new_brand).setVisibility(View.GONE);

			offerPopupLayout.findViewById(R.id.item_detail_parent).setBackgroundColor(getResources().getColor(android.R.color.transparent));

			((TextView) offerPopupLayout.findViewById(R.id.biz_name)).setText(selectedBrandWrapper.getTitle());
			((DynamicImageView) offerPopupLayout.findViewById(R.id.pullup_banner)).setImageDrawable(getResources().getDrawable(DataUtils.getBrandResourcePopupId(selectedBrandWrapper.getBrandId())));

		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
		}

	}

	/**
	 * Returns "response": 0 while a view of the offer is less than 10 minutes old ("time" holds that view),
	 * -1 for unlimited offers, the number of uses left, or -2 when the usage limit is reached.
	 */
	public HashMap<String, String> checkOfferViewsCompleted(final int offerId, final int userUsageLimit) {
		MyLog.i(TAG, "checkOfferViewsCompleted : ");
		HashMap<String, String> responseValue = new HashMap<String, String>();
		try {
			// The local records of this offer's uses, each holding the time its code was viewed.
			ArrayList<OfferRecordWrapper> offerRecordWrappers = getUserManager().getOfferRecords(getDatabaseHelper(), offerId);
			MyLog.i(TAG, "offerId : " + offerId + "   offerRecordWrappers : " + offerRecordWrappers.size() + "    userUsageLimit:" + userUsageLimit);
			boolean lessThan10MinuteAfterRedeem = false;

			for (OfferRecordWrapper offerRecordWrapper : offerRecordWrappers) {
				// Time since the view, split below into whole days, hours and leftover minutes.
				long difference = (java.util.Calendar.getInstance().getTimeInMillis() - offerRecordWrapper.getViewedTime().getTime());

				int days = (int) (difference / (1000 * 60 * 60 * 24));
				int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
				// E.g. 450000 ms, seven and a half minutes, gives days 0, hours 0 and min 7,
				// inside the window; 65 minutes gives hours 1, outside it.
				int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);

				// A view time in the future counts by its distance from now.
				if (min < 0) min = -min;
				MyLog.i("======= min", " :: " + min);
				MyLog.i(TAG, "View Time Difference : " + String.valueOf(offerRecordWrappers.get(0)));
				// The first record under ten minutes old wins; a record stamped ten minutes in the
				// past, as the over-limit path in unlockRedemptionImage saves, is already outside.
				if (days == 0 && hours == 0 && min < 10) {
					lessThan10MinuteAfterRedeem = true;

					responseValue.put("time", offerRecordWrapper.getViewedTime().getTime() + "");
					break;
				}

			}

			if (lessThan10MinuteAfterRedeem) {
				responseValue.put("response", "0");
				return responseValue;
			} else {
				if (userUsageLimit == -1) {
					responseValue.put("response", "-1");
					responseValue.put("time", null);
					return responseValue;
				} else {
					// E.g. limit 3 with one record gives 2; three records give -2.
					if (offerRecordWrappers.size() < userUsageLimit) {
						responseValue.put("response", (userUsageLimit - offerRecordWrappers.size()) + "");
						responseValue.put("time", null);
						return responseValue;
					} else {
						responseValue.put("response", "-2");
						responseValue.put("time", null);
						return responseValue;
					}
				}
			}
		} catch (Exception e) {
			MyLog.e(TAG, e.getMessage(), e);
			// Any failure is reported as limit reached.
			responseValue.put("response", "-2");
			responseValue.put("time", null);
		}
		return responseValue;
	}

	/**
	 * Receives UPDATE_MAP_DATA and has myHandler reload the offers with message 2, posted with a 1
	 * ms delay.
	 */
	public class UpdateMapDataReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.i(TAG, "UpdateMapDataReceiver Broadcast Recieved................");
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					myHandler.sendEmptyMessage(2);
				}
			}, 1);
		}
	}

	/**
	 * Countdown for one offer's ten-minute view window, ticking once per second; when it ends it
	 * checks the redemption section again.
	 */
	private class MyCountDownTimer extends CountDownTimer {
		/**
		 * The constructor arguments are kept so onFinish can rebuild an equal timer and redo the
		 * checks with the same offer data.
		 */
		private long millisInFuture;
		private long countDownInterval;
		private int offerId;
		private String codeGraphic;
		private int userUsageLimit;

		public MyCountDownTimer(long millisInFuture, long countDownInterval, int offerId, String codeGraphic, int userUsageLimit) {
			super(millisInFuture, countDownInterval);
			this.millisInFuture = millisInFuture;
			this.countDownInterval = countDownInterval;
			this.offerId = offerId;
			this.codeGraphic = codeGraphic;
			this.userUsageLimit = userUsageLimit;
		}

		public int getOfferId() {
			return offerId;
		}

		@Override
		public void onFinish() {
			MyLog.i(TAG, "offerId : " + offerId + "  ************* Timer Finish: ");
			// ArrayList.remove uses equals, so this instance with the same offerId removes the
			// running timer from the list and the offer can get a new one later.
			offerViewTimers.remove(new MyCountDownTimer(millisInFuture, countDownInterval, offerId, codeGraphic, userUsageLimit));
			// The popup is redrawn only while the list still holds this offer at currentPosition
			// and shows its redemption section; otherwise (e.g. every offer trashed) the timer
			// just ends.
			if (currentPosition < catofferWrappers.size() && catofferWrappers.get(currentPosition) != null && catofferWrappers.get(currentPosition).getOfferId() == offerId && ((LinearLayout) offerPopupLayout.findViewById(R.id.item_redemption_parent)).getVisibility() == View.VISIBLE) {
				// The same codes and views as in setBizDetailPopupData, except that the lock view
				// is shown again before a new unlock.
				final HashMap<String, String> offerViewsCompleted = checkOfferViewsCompleted(offerId, userUsageLimit);
				MyLog.i(TAG, "offerViewsCompleted : " + offerViewsCompleted);
				if (Integer.parseInt(offerViewsCompleted.get("response")) == -2) {
					((RelativeLayout) offerPopupLayout.findViewById(R.id.lock_offer_parent)).setVisibility(View.VISIBLE);
					((RelativeLayout) offerPopupLayout.findViewById(R.id.unlock_offer_parent)).setVisibility(View.GONE);

					((ImageView) offerPopupLayout.findViewById(R.id.offer_right_icon)).setImageResource(R.drawable.offer_lock_icon);

					((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setPaintFlags(((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
					((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setText(getString(R.string.last_offer_text));
					((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setClickable(false);
				} else if (Integer.parseInt(offerViewsCompleted.get("response")) == 0) {
					((LinearLayout) offerPopupLayout.findViewById(R.id.item_redemption_parent)).setVisibility(View.VISIBLE);
					// Another record is still inside its window, so the code is shown again with
					// that record's time and a new timer.
					unlockRedemptionImage(offerId, codeGraphic, userUsageLimit, offerViewsCompleted.get("time"), false, userUsageLimit == -1);
				} else if (Integer.parseInt(offerViewsCompleted.get("response")) > 0 || Integer.parseInt(offerViewsCompleted.get("response")) == -1) {
					((RelativeLayout) offerPopupLayout.findViewById(R.id.lock_offer_parent)).setVisibility(View.VISIBLE);
					((RelativeLayout) offerPopupLayout.findViewById(R.id.unlock_offer_parent)).setVisibility(View.GONE);
					((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Unlimited offers unlock straight away; a limited offer with uses
							// left asks for confirmation first.
							if (Integer.parseInt(offerViewsCompleted.get("response")) == -1) {
								unlockRedemptionImage(offerId, codeGraphic, userUsageLimit, null, true, true);
							} else {
								showUnlockOfferDialog(offerId, codeGraphic, userUsageLimit);
							}
						}
					});
					((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setPaintFlags(((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					// Labels as in setBizDetailPopupData: -1 unlimited, 1 to 3 their own wording,
					// larger counts the usage limit number.
					if (Integer.parseInt(offerViewsCompleted.get("response")) == -1) {
						((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setText(getString(R.string.unlimited_pre) + getString(R.string.unlock_text_post));
					} else if (Integer.parseInt(offerViewsCompleted.get("response")) == 1) {
						((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setText(getString(R.string.one_time_pre) + getString(R.string.unlock_text_post));
					} else if (Integer.parseInt(offerViewsCompleted.get("response")) == 2) {
						((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setText(getString(R.string.two_time_pre) + getString(R.string.unlock_text_post));
					} else if (Integer.parseInt(offerViewsCompleted.get("response")) == 3) {
						((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setText(getString(R.string.three_time_pre) + getString(R.string.unlock_text_post));
					} else ((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value)).setText(userUsageLimit + getString(R.string.unlock_text_post));
				}
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Ticks every 1000 ms and shows the whole seconds left while the popup is on this offer.
			MyLog.i(TAG, "offerId : " + offerId + "  seconds remaining: " + millisUntilFinished / 1000L);
			if (currentPosition < catofferWrappers.size() && catofferWrappers.get(currentPosition).getOfferId() == offerId)
				((TextView) offerPopupLayout.findViewById(R.id.offer_redemption_value_timer)).setText((millisUntilFinished / 1000L) + "");
		}

		// Timers are identified by their offer
		public boolean equals(Object object) {
			return (offerId == ((MyCountDownTimer) object).getOfferId());
		}
	}

}

/*
 * Shows brands on three tabs: nearby brand locations from the map sorted by distance, the current
 * category's brands in an indexable list sorted by title, and a searchable list of every brand not
 * marked hidden. setScreen builds the screen. It is called from a 10 ms delayed handler message
 * after view setup, or when the receiver registered in onCreate catches the UPDATE_MAP_DATA
 * broadcast. setScreen starts one background load that attaches distances and builds the adapters,
 * and a second that fills the category list. The tab images drive updateContentViewTitle and
 * updateItems, which swap adapters and visibility on two list views that share brandListAdapter.
 * Row taps broadcast the brand id and open a detail or settings screen. A favorites snapshot taken
 * in onResume is handed to DataUtils on pause and compared with the stored favorites on destroy,
 * so a change can be broadcast.
 */
package com.renbetia.cherripik.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.BrandListAdapter;
import com.renbetia.cherripik.adapter.BrandListWithDistanceAdapter;
import com.renbetia.cherripik.adapter.EfficientAdapter;
import com.renbetia.cherripik.common.constants.ProjectConstants;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.component.IndexableListView;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Acts as the click listener for the three tab images. onClick maps them to tab numbers 1
 * (current), 2 (category) and 3 (search-all) for updateContentViewTitle.
 */
public class BrandListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown only on the category tab, where it carries categoriesListViewAdapter. The current and
     * search-all tabs use bizListView instead.
     */
    private IndexableListView categoryListView;
    private ListView bizListView;
    private static String TAG = BrandListActivity.class.getSimpleName();


    /**
     * Stays null until the map load's onPostExecute creates it. The category and search-all tabs
     * share it, and updateItems repoints it with setItems on each switch.
     */
    private BrandListAdapter brandListAdapter;
    /**
     * Wraps brandWrappers and is sorted nearest first. It is recreated on every map load, so it is
     * null before the first load finishes.
     */
    private BrandListWithDistanceAdapter brandListWithDistanceAdapter;

    private EditText searchEt;


    public UpdateMapDataReceiver updateMapDataReceiver;

    private ImageView currentBrandsTab, categoryBrandsTab, searchAllBrandsTab;

    /**
     * Set true when handler message 0 (the map-data broadcast) has rebuilt the screen, so that
     * onResume skips its own reset. It is cleared again in onResume and onPause.
     */
    protected boolean dataChangingDoneAfterBizListStart = false;

    /**
     * Replaced as a whole from the background thread in loadCurrentBrandsFromMap, then wrapped by
     * brandListWithDistanceAdapter on the main thread.
     */
    private ArrayList<CategoryLocationDetailWrapper> brandWrappers = new ArrayList<CategoryLocationDetailWrapper>();
    private EfficientAdapter categoriesListViewAdapter;
    /**
     * Replaced by GetBrandsListAsyncTask after brandListAdapter has already been built on the
     * earlier list. That is why updateItems(2) calls setItems with this field again.
     */
    private LinkedList<BrandWrapper> categoryBrandWrappers = new LinkedList<BrandWrapper>();
    /**
     * Emptied when the user switches to tab 1 or 2. Back on search-all, the next text change then
     * finds it empty and reloads every brand.
     */
    private LinkedList<BrandWrapper> searchAllBrandWrappers = new LinkedList<BrandWrapper>();

    private RelativeLayout bizListContentParent;

    /**
     * Favorites as they were when the screen last resumed. onPause hands it to DataUtils, and
     * onDestroy compares it with the stored list.
     */
    private LinkedList<BrandWrapper> favBrandLocationsOnScreen;

    /**
     * UpdateMapData Receiver for map data update broadcast listener
     */
    public class UpdateMapDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            MyLog.i(TAG, "UpdateMapDataReceiver Broadcast Recieved................");

            // The 1 ms post moves the rebuild onto the handler's queue. Message 0 is only enqueued
            // here, so the map-updated flag below is cleared before the rebuild actually runs.
            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    myHandler.sendEmptyMessage(0);
                    getDataContainer().setDataUpdatedOnMap(false);
                }
            }, 1);
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that builds the activity.
     * Message 0 comes from the map-data broadcast: it hides the spinner, rebuilds, and marks the
     * rebuild done for onResume. Message 1 is the first build, posted from initiliazeView.
     */
    final Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideCustomRotatingImage();
                    setScreen();
                    dataChangingDoneAfterBizListStart = true;
                    break;
                case 1:
                    setScreen();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataUtils.setContentView(this, R.layout.activity_brand_list);
        // Views must be looked up before the receiver can fire, because the handler's rebuild
        // touches them.
        initiliazeView();
        // Initiliaze update biz list reciever
        updateMapDataReceiver = new UpdateMapDataReceiver();
        // Registered here and unregistered only in onDestroy, so a broadcast that arrives while
        // the screen is paused still rebuilds it.
        registerReceiver(updateMapDataReceiver, new IntentFilter("com.renbetia.cherripik.UPDATE_MAP_DATA"));

        // Clears a stale flag so the first onResume does not reset the screen that the first
        // setScreen is about to build.
        getDataContainer().setDataUpdatedOnMap(false);

        ((ListView) findViewById(R.id.biz_list_view)).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves scrolling and item clicks to the list itself.
                return false;
            }
        });
        // The listener passed in hides the keyboard for touches on anything but an EditText. It
        // returns false so the touch still reaches its target.
        DataUtils.setParentToucableChangeLocation(this, findViewById(R.id.biz_list_view), new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!(v instanceof EditText)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateMapDataReceiver != null) {
            unregisterReceiver(updateMapDataReceiver);
        }
        // Runs only when the favorites category is current. If no favorites are left, it switches
        // to category 101 and broadcasts PICK_A_CATEGORY_ACTION. Otherwise it broadcasts
        // FAV_CHANGE_ACTION when the favorite set differs from the onResume snapshot.
        if (CherriPikDataContainer.getDataContainer().getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID) {
            LinkedList<BrandWrapper> newFavBrandLocations = DataUtils.getFavBrandLocations();
            boolean changesHappen = false;
            if (newFavBrandLocations.size() <= 0) {
                DataUtils.preserveSelecetedCatId(101);
                Intent intnet = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
                intnet.putExtra("broadcastType", "PICK_A_CATEGORY_ACTION");
                try {
                    // If the lookup throws, the previous category wrapper stays current, and its
                    // title goes into the broadcast.
                    setCurreCategoryWrapper(getUserManager().getCategoryById(getDatabaseHelper(), 101));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Concatenating with the empty string turns a null title into the text "null"
                // instead of a null extra.
                intnet.putExtra("catTitle", getCurreCategoryWrapper().getTitle() + "");
                sendBroadcast(intnet);
                // Marks the map data as updated, so a later onResume of this list resets to the
                // spinner.
                getDataContainer().setDataUpdatedOnMap(true);
            } else {
                // A size change counts as a change. With equal sizes, any on-screen brand missing
                // from the new list counts. For example, on-screen {A, B} against stored {A, C}
                // has the same size, but B is not found, so the change is broadcast.
                if (favBrandLocationsOnScreen.size() == newFavBrandLocations.size()) {
                    for (BrandWrapper brandWrapper : favBrandLocationsOnScreen) {
                        if (!newFavBrandLocations.contains(brandWrapper)) {
                            changesHappen = true;
                            break;
                        }
                    }
                } else
                    changesHappen = true;
            }
            if (changesHappen) {
                Intent intnet = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
                intnet.putExtra("broadcastType", "FAV_CHANGE_ACTION");
                intnet.putExtra("catTitle", getCurreCategoryWrapper().getTitle());
                sendBroadcast(intnet);
            }
        }
    }

    /**
     * Puts the screen back to an empty current tab behind the spinner and clears the search text.
     * Any exception, for instance from adapters that are still null before the first map load,
     * stops the reset part-way and is ignored.
     */
    private void showRotatingAndResetScreen() {
        try {
            showCustomRotatingImage();
            currentBrandsTab.setSelected(true);
            categoryBrandsTab.setSelected(false);
            searchAllBrandsTab.setSelected(false);
            searchEt.setVisibility(View.GONE);
            bizListContentParent.setVisibility(View.GONE);
            searchEt.setText("");
            categoryListView.setVisibility(View.GONE);
            bizListView.setVisibility(View.VISIBLE);
            brandListWithDistanceAdapter.clear();
            bizListView.setAdapter(brandListWithDistanceAdapter);
            brandListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MyLog.i(TAG, "onResume      DataUpdatedOnMap: " + getDataContainer().isDataUpdatedOnMap() + "    dataChangingDoneAfterBizListStart :" + dataChangingDoneAfterBizListStart);

        // The map data changed while this screen was away. If the broadcast has not already
        // rebuilt the list, the list is emptied behind the spinner; handler message 0 or the end
        // of a map load hides the spinner again.
        if (getDataContainer().isDataUpdatedOnMap()) {
            if (!dataChangingDoneAfterBizListStart) {
                showRotatingAndResetScreen();
                findViewById(R.id.no_biz_pins_available_text).setVisibility(View.INVISIBLE);
                if (currentBrandsTab.isSelected()) {
                    brandListWithDistanceAdapter.clear();
                }
                if (categoryBrandsTab.isSelected()) {
                    categoriesListViewAdapter.clear();
                }
                if (searchAllBrandsTab.isSelected()) {
                    brandListAdapter.clear();
                }
                getDataContainer().setDataUpdatedOnMap(false);
            } else {
                getDataContainer().setDataUpdatedOnMap(false);
            }
        }
        // Reset so that only a broadcast arriving during this resume cycle can suppress the next
        // reset.
        dataChangingDoneAfterBizListStart = false;

        if (brandListAdapter != null)
            brandListAdapter.notifyDataSetChanged();

        if (currentBrandsTab.isSelected()) {
            brandListWithDistanceAdapter.notifyDataSetChanged();
        }
        if (categoryBrandsTab.isSelected()) {
            categoriesListViewAdapter.notifyDataSetChanged();
        }
        // Snapshot used by onPause and onDestroy to detect favorite changes made on other screens.
        favBrandLocationsOnScreen = DataUtils.getFavBrandLocations();
    }

    @Override
    protected void onPause() {
        super.onPause();
        dataChangingDoneAfterBizListStart = false;
        MyLog.i(TAG, "onPause     dataChangingDoneAfterBizListStart :" + dataChangingDoneAfterBizListStart);
        // Passes the snapshot taken at resume; what DataUtils does with it is decided there.
        DataUtils.sendFavIfChangesHappen(favBrandLocationsOnScreen);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
    }

    /**
     * The body is empty and super is not called, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {

    }

    // UI related code
    private void initiliazeView() {

        // Highlights the list entry in the shared footer navigation.
        findViewById(R.id.footer_nav_list_btn).setSelected(true);
        DataUtils.setParentToucableChangeLocation(this, findViewById(R.id.brand_list_parent), new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!(v instanceof EditText)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
                }
                return false;
            }
        });
        ((TextView) findViewById(R.id.title)).setText(getTitle().toString());
        ((ImageView) findViewById(R.id.back_img)).setVisibility(View.GONE);

        searchEt = (EditText) findViewById(R.id.et_brand_name);

        bizListContentParent = (RelativeLayout) findViewById(R.id.bizlist_content_title1_parent);
        // The header row above the search results opens NewLocationActivity and tags the request
        // with this screen's name.
        bizListContentParent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), NewLocationActivity.class);
                intent.putExtra("fromScreen", TAG);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        });

        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter from a hardware key or the Done action re-runs the filter. Returning false
                // lets the IME handle the action as it normally would.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    MyLog.i(TAG, "Enter pressed");
                    textChangeListener(searchEt.getText().toString());
                }
                return false;
            }
        });

        searchEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Filters on every keystroke, so typing into an empty search-all list starts the
                // load that fills it.
                textChangeListener(s);
            }
        });

        currentBrandsTab = (ImageView) findViewById(R.id.current_search);
        categoryBrandsTab = (ImageView) findViewById(R.id.category_search);
        searchAllBrandsTab = (ImageView) findViewById(R.id.search_all);

        currentBrandsTab.setOnClickListener(this);
        categoryBrandsTab.setOnClickListener(this);
        searchAllBrandsTab.setOnClickListener(this);


        bizListView = (ListView) findViewById(R.id.biz_list_view);
        bizListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onCustomItemClick(position);
            }
        });

        categoryListView = (IndexableListView) findViewById(R.id.list_view);
        categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onCustomItemClick(position);
            }
        });
        categoryListView.setFastScrollEnabled(true);
        // Going through the handler defers the first setScreen until onCreate has returned and the
        // views are ready.
        myHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                myHandler.sendEmptyMessage(1);
            }
        }, 10);

        // Offers the hint dialog only when no favorites are stored (null or empty) and the user
        // has not ticked "don't show" before.
        if ((DataUtils.retrieveFavBizString() == null || DataUtils.retrieveFavBizString().size() <= 0) && !DataUtils.isFavoriteDialogCanceled()) {
            showNoFavoriteSavedDialog();
        }
    }

    private void showNoFavoriteSavedDialog() {


        try {
            // Built at a fixed width of 280 dp converted to pixels for this display.
            // setCancelable(false) below means it closes only by its close button or the 7 second
            // timer.
            final Dialog pDialog = new Dialog(this, R.style.Dialog);
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = layoutInflater.inflate(R.layout.dialog_no_fav_saved, null);
            layout.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Both the close button and the dismiss listener save the checkbox, so the
                    // choice is kept however the dialog closes.
                    DataUtils.preserveFavoriteDialogCanceled(((CheckBox) layout.findViewById(R.id.dont_show_fav_dialog)).isChecked());
                    pDialog.dismiss();
                }
            });
            pDialog.addContentView(layout,
                    new ViewGroup.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics())
                            , ViewGroup.LayoutParams.WRAP_CONTENT));
            pDialog.getWindow().setGravity(Gravity.CENTER);
            pDialog.setCancelable(false);


            // hide the dialog after 7 seconds automatically //
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
            };
            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    DataUtils.preserveFavoriteDialogCanceled(((CheckBox) layout.findViewById(R.id.dont_show_fav_dialog)).isChecked());
                    // Drops the pending auto-dismiss so it cannot fire after a manual close.
                    handler.removeCallbacks(runnable);
                }
            });
            handler.postDelayed(runnable, 7000);

            pDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Row positions index whichever adapter the active tab shows: the distance adapter, the
     * category EfficientAdapter, or brandListAdapter. The clicked brand's id is broadcast as
     * OFFER_COUNT_ACTION before navigating.
     */
    private void onCustomItemClick(int position) {
        Intent intnet = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
        intnet.putExtra("broadcastType", "OFFER_COUNT_ACTION");
        if (currentBrandsTab.isSelected()) {
            intnet.putExtra("brandId", brandListWithDistanceAdapter.getItem(position).getBrandId());
        } else if (categoryBrandsTab.isSelected()) {
            intnet.putExtra("brandId", categoriesListViewAdapter.getItem(position).getBrandId());
        } else {
            intnet.putExtra("brandId", brandListAdapter.getItem(position).getBrandId());
        }
        sendBroadcast(intnet);
        // A current-tab row is a single location, so it opens PickALocationDetailActivity with a
        // BrandLocation built from that row. Rows on the other tabs are brands and open
        // BizSettingActivity.
        if (currentBrandsTab.isSelected()) {
            Intent intent1 = new Intent(BrandListActivity.this, PickALocationDetailActivity.class);
            CategoryLocationDetailWrapper categoryLoc = brandListWithDistanceAdapter.getItem(position);
            BrandLocation brandLocation = new BrandLocation("0", categoryLoc.getLon(), categoryLoc.getLat(), categoryLoc.getAddress1(), categoryLoc.getAddress2(),
                    categoryLoc.getCity(), categoryLoc.getState(), categoryLoc.getPhone(), categoryLoc.getDistance() + "", "", categoryLoc.getOfferCount(), categoryLoc.isVerified(), categoryLoc.isNophone(), categoryLoc.getBrandId(), categoryLoc.getLocationId());

            DecimalFormat formatter = new DecimalFormat("#.##");
            // Distances are metres from Location.distanceBetween. Setting 0 converts to miles,
            // anything else to kilometres. For example, 1609 m gives 1609 × 0.00062137 ≈ 0.9998,
            // formatted by "#.##" as "1", or 1609 × 0.001 = 1.609, formatted as "1.61".
            if (DataUtils.getDistancePos() == 0) {
                brandLocation.setDist(formatter.format(categoryLoc.getDistance() * 0.00062137) + "");
            } else {

                brandLocation.setDist(formatter.format(categoryLoc.getDistance() * 0.001) + "");
            }
            intent1.putExtra("fromScreen", TAG);
            intent1.putExtra("selecetdBrandLocation", brandLocation);
            intent1.putExtra("selectedBrandWrapper", brandListWithDistanceAdapter.getItem(position).getBrandWrapper());
            startActivity(intent1);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

        } else {
            Intent intent1 = new Intent(BrandListActivity.this, BizSettingActivity.class);
            if (currentBrandsTab.isSelected()) {
                intent1.putExtra("selectedBrand", brandListWithDistanceAdapter.getItem(position).getBrandWrapper());
            } else if (categoryBrandsTab.isSelected()) {
                intent1.putExtra("selectedBrand", categoriesListViewAdapter.getItem(position));
            } else {
                intent1.putExtra("selectedBrand", brandListAdapter.getItem(position));
            }
            startActivity(intent1);
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);

        }
    }

    /**
     * In search-all mode an empty list triggers a load of all brands. That task re-runs this
     * filter when done if it found any brands, because the immediate filter below works on the
     * still-empty list.
     */
    private void textChangeListener(CharSequence s) {
        MyLog.i(TAG, "onQueryTextChange==" + s);
        if (searchAllBrandsTab.isSelected()) {
            if (searchAllBrandWrappers.size() <= 0) {
                new GetBrandsListAllAsyncTask().execute("");
            }
        }
        // Before the map load has created the adapter, the text is not filtered.
        if (brandListAdapter != null)
            brandListAdapter.filter(s.toString());
    }


    @Override
    public void onClick(View v) {
        if (v == currentBrandsTab) {
            updateContentViewTitle(1);
        } else if (v == categoryBrandsTab) {
            updateContentViewTitle(2);
        } else if (v == searchAllBrandsTab) {
            updateContentViewTitle(3);
        }
    }

    /**
     * Selects one tab image and deselects the others, lays out the views through updateItems, then
     * sets the keyboard and the empty-state text for that tab.
     */
    private void updateContentViewTitle(int position) {
        if (position == 1) {
            currentBrandsTab.setSelected(true);
            categoryBrandsTab.setSelected(false);
            searchAllBrandsTab.setSelected(false);
            updateItems(1);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
            // The "no pins" text appears on the current tab only when its adapter is missing or
            // empty.
            if (brandListWithDistanceAdapter == null || brandListWithDistanceAdapter.getCount() <= 0) {
                if (currentBrandsTab.isSelected()) {
                    findViewById(R.id.no_biz_pins_available_text).setVisibility(View.VISIBLE);
                    if (brandListWithDistanceAdapter != null) {
                        brandListWithDistanceAdapter.clear();
                    }
                }
            } else {
                if (currentBrandsTab.isSelected()) {
                    findViewById(R.id.no_biz_pins_available_text).setVisibility(View.GONE);
                }
            }
            // Emptying the search-all list forces a fresh load the next time text is typed on tab
            // 3.
            searchAllBrandWrappers.clear();
        } else if (position == 2) {
            currentBrandsTab.setSelected(false);
            categoryBrandsTab.setSelected(true);
            searchAllBrandsTab.setSelected(false);
            updateItems(2);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
            searchAllBrandWrappers.clear();
            findViewById(R.id.no_biz_pins_available_text).setVisibility(View.GONE);
        } else if (position == 3) {
            currentBrandsTab.setSelected(false);
            categoryBrandsTab.setSelected(false);
            searchAllBrandsTab.setSelected(true);
            updateItems(3);

            // The 100 ms delay gives the search field, just made visible by updateItems(3), time
            // to appear before it takes focus and the keyboard is requested.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    searchEt.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(searchEt, 0);
                }
            }, 100);

            // Overrides the visibility set in updateItems(3): the header row shows only when there
            // are results.
            if (brandListAdapter == null || brandListAdapter.getCount() <= 0) {
                bizListContentParent.setVisibility(View.GONE);
            } else {
                bizListContentParent.setVisibility(View.VISIBLE);
            }
            findViewById(R.id.no_biz_pins_available_text).setVisibility(View.GONE);
        }
    }

    private void updateItems(int position) {
        try {
            if (position == 1) {
                bizListView.setAdapter(brandListWithDistanceAdapter);
                searchEt.setVisibility(View.GONE);
                bizListContentParent.setVisibility(View.GONE);
                searchEt.setText("");
                categoryListView.setVisibility(View.GONE);
                bizListView.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                // Repoints the shared adapter at the category list, because the background task
                // replaced that list after the adapter was made. The category tab itself shows
                // categoriesListViewAdapter in categoryListView.
                brandListAdapter.setItems(categoryBrandWrappers);
                bizListView.setAdapter(brandListAdapter);
                searchEt.setVisibility(View.GONE);
                bizListContentParent.setVisibility(View.GONE);
                searchEt.setText("");
                // A new indexable adapter is built on each switch to tab 2. It is sorted by title
                // with String.compareTo, which puts capitals first, so "Zebra" comes before
                // "apple".
                categoriesListViewAdapter = new EfficientAdapter(this, R.id.brand_item_name, categoryBrandWrappers);
                categoryListView.setAdapter(categoriesListViewAdapter);
                categoriesListViewAdapter.sort(new Comparator<BrandWrapper>() {
                    @Override
                    public int compare(BrandWrapper lhs, BrandWrapper rhs) {
                        return lhs.getTitle().compareTo(rhs.getTitle());
                    }

                });
                categoryListView.setVisibility(View.VISIBLE);
                bizListView.setVisibility(View.GONE);
            } else if (position == 3) {
                brandListAdapter.setItems(searchAllBrandWrappers);
                bizListView.setAdapter(brandListAdapter);
                searchEt.setVisibility(View.VISIBLE);
                bizListContentParent.setVisibility(View.VISIBLE);
                categoryListView.setVisibility(View.GONE);
                bizListView.setVisibility(View.VISIBLE);

            }

            // Sorts whatever list brandListAdapter now holds by title. Before the map load creates
            // the adapter, this throws and the exception is logged below.
            brandListAdapter.notifyDataSetChanged();
            brandListAdapter.sort(new Comparator<BrandWrapper>() {
                @Override
                public int compare(BrandWrapper lhs, BrandWrapper rhs) {
                    return lhs.getTitle().compareTo(rhs.getTitle());
                }

            });
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Both loads run one after the other on AsyncTask's serial executor. The map's brands finish
     * first and build the adapters; the category load then finishes and, when the list was opened
     * from ManageFavoritesActivity, switches to the category tab.
     */
    private void setScreen() {
        try {
            loadCurrentBrandsFromMap();
            new GetBrandsListAsyncTask().execute("");
        } catch (Exception e) {
            MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
        }

    }

    private void loadCurrentBrandsFromMap() {
        // The spinner shown here is hidden in onPostExecute.
        showCustomRotatingImage();
        new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onProgressUpdate(Void... values) {

            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    // getCurrentBrandLocations is called off the main thread, and the result
                    // replaces the field that the adapters are built on.
                    brandWrappers = getCurrentBrandLocations();

                    // Caches lookups per brand id within one load. For brand ids 7, 7, 9 only two
                    // lookups run, and both rows for 7 share one BrandWrapper.
                    HashMap<Integer, BrandWrapper> brandWrappersHashMap = new HashMap<Integer, BrandWrapper>();
                    for (int i = 0; i < brandWrappers.size(); i++) {
                        // Rows that already carry a BrandWrapper keep it.
                        if (brandWrappers.get(i).getBrandWrapper() == null) {
                            if (!brandWrappersHashMap.containsKey(brandWrappers.get(i).getBrandId())) {
                                BrandWrapper extractedBrand = DataUtils.extractBrandFromHashMapById(brandWrappers.get(i).getBrandId());
                                brandWrappers.get(i).setBrandWrapper(extractedBrand);
                                brandWrappersHashMap.put(brandWrappers.get(i).getBrandId(), extractedBrand);
                            } else {
                                brandWrappers.get(i).setBrandWrapper(brandWrappersHashMap.get(brandWrappers.get(i).getBrandId()));
                            }
                        }

                        // A distance is set only when a here-now location is known. Otherwise each
                        // row keeps the distance it already had.
                        if (CherriPikDataContainer.getDataContainer().getHereNowLocation() != null) {
                            float[] distance = new float[1];
                            Location.distanceBetween(CherriPikDataContainer.getDataContainer().getHereNowLocation().getLat(), CherriPikDataContainer.getDataContainer()
                                    .getHereNowLocation().getLon(), brandWrappers.get(i).getLat(), brandWrappers.get(i).getLon(), distance);
                            MyLog.i(getClass().getSimpleName(), "DISTANCE  : " + distance[0]);
                            brandWrappers.get(i).setDistance(distance[0]);
                        }
                    }
                } catch (Exception exception) {

                }
                return "Executed";

            }

            @Override
            protected void onPostExecute(String result) {
                hideCustomRotatingImage();
                // In both branches the "no pins" text is shown on the current tab.
                // updateContentViewTitle(1) below hides it again when rows exist.
                if (brandWrappers == null || brandWrappers.size() <= 0) {
                    if (currentBrandsTab.isSelected()) {
                        findViewById(R.id.no_biz_pins_available_text).setVisibility(View.VISIBLE);
                        if (brandListWithDistanceAdapter != null) {
                            brandListWithDistanceAdapter.clear();
                        }
                    }
                } else {
                    if (currentBrandsTab.isSelected()) {
                        findViewById(R.id.no_biz_pins_available_text).setVisibility(View.VISIBLE);
                    }
                }

                // The adapters are rebuilt on each load. brandListAdapter starts on the category
                // list as it is at this moment, which the category load may replace right after.
                brandListAdapter = new BrandListAdapter(BrandListActivity.this, R.layout.brand_list_item, R.id.brand_item_name, categoryBrandWrappers);
                brandListWithDistanceAdapter = new BrandListWithDistanceAdapter(BrandListActivity.this, R.layout.brand_list_item, R.id.brand_item_name, brandWrappers);


                try {
                    if (brandListWithDistanceAdapter != null && brandListWithDistanceAdapter.getCount() > 0) {
                        // Ascending Float.compare puts the nearest location first.
                        brandListWithDistanceAdapter.sort(new Comparator<CategoryLocationDetailWrapper>() {
                            @Override
                            public int compare(CategoryLocationDetailWrapper lhs, CategoryLocationDetailWrapper rhs) {
                                return Float.compare(lhs.getDistance(), rhs.getDistance());
                            }

                        });

                        bizListView.setAdapter(brandListWithDistanceAdapter);
                        // When opened from ManageFavoritesActivity the current tab is not selected
                        // here, and the category load switches to tab 2 instead.
                        if (getIntent().getExtras() != null && getIntent().getStringExtra("fromScreen").equalsIgnoreCase(ManageFavoritesActivity.class.getSimpleName())) {

                        } else {
                            updateContentViewTitle(1);
                        }
                    } else {
                        // Without rows, the current tab is still selected so its empty-state text
                        // can be shown.
                        currentBrandsTab.setSelected(true);
                        if (currentBrandsTab.isSelected()) {
                            findViewById(R.id.no_biz_pins_available_text).setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                }
            }

        }.execute("");
    }

    /**
     * Fills categoryBrandWrappers for the current category: stored favorites for the favorites id,
     * every non-hidden brand for the show-all id, and otherwise the brands of that category.
     */
    private class GetBrandsListAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if (getCurreCategoryWrapper().getCatId() == ProjectConstants.FAVORITE_CAT_ID) {
                    categoryBrandWrappers = DataUtils.getFavBrandLocations();
                } else if (getCurreCategoryWrapper().getCatId() == ProjectConstants.SHOW_ALL_CAT_ID) {
                    // Copying the values into a new LinkedList lets hidden brands be removed
                    // without touching the data container's map.
                    categoryBrandWrappers = new LinkedList<BrandWrapper>(getDataContainer().getBrands().values());
                    Iterator<BrandWrapper> iterator = categoryBrandWrappers.iterator();
                    while (iterator.hasNext()) {
                        BrandWrapper brandWrapper = iterator.next();
                        if (DataUtils.isBrandExistInHide(brandWrapper.getBrandId())) {
                            iterator.remove();
                        }
                    }

                } else {
                    categoryBrandWrappers = DataUtils.extractBrandsFromHashMapByCatId(getCurreCategoryWrapper().getCatId());
                }
            } catch (Exception exception) {
            }
            return "Executed";

        }

        @Override
        protected void onPostExecute(String result) {
            // Opening from ManageFavoritesActivity forces the category tab. Otherwise tab 2 is
            // refreshed only if it is already selected, so it picks up the new list.
            if (getIntent().getExtras() != null && getIntent().getStringExtra("fromScreen").equalsIgnoreCase(ManageFavoritesActivity.class.getSimpleName())) {
                updateContentViewTitle(2);
            } else if (categoryBrandsTab.isSelected()) {
                updateContentViewTitle(2);
            }
            // The "no pins" text belongs only to the current tab and is hidden on the others.
            if (!currentBrandsTab.isSelected()) {
                findViewById(R.id.no_biz_pins_available_text).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads every brand in the data container, minus those marked hidden, into
     * searchAllBrandWrappers for the search-all tab.
     */
    private class GetBrandsListAllAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // A new list replaces the field, so the container's map is not changed by the
                // removals below.
                searchAllBrandWrappers = new LinkedList<BrandWrapper>(CherriPikDataContainer.getDataContainer().getBrands().values());
                MyLog.i(TAG, "**************************************searchAllBrandWrappers : " + searchAllBrandWrappers.size());
                Iterator<BrandWrapper> iterator = searchAllBrandWrappers.iterator();
                while (iterator.hasNext()) {
                    BrandWrapper brandWrapper = iterator.next();
                    if (DataUtils.isBrandExistInHide(brandWrapper.getBrandId())) {
                        iterator.remove();
                    }
                }
                MyLog.i(TAG, "**************************************searchAllBrandWrappers : " + searchAllBrandWrappers.size());


            } catch (Exception exception) {
            }
            return "Executed";

        }

        @Override
        protected void onPostExecute(String result) {
            // The tab switch must run first so the adapter holds the new list before it is
            // filtered. An empty list is not filtered again, since that would load it again.
            updateContentViewTitle(3);
            // With at least one brand, the current search text is filtered against the new list.
            if (searchAllBrandWrappers.size() > 0)
                textChangeListener(searchEt.getText());

        }
    }


}

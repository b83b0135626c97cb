/*
 * Runs the location chooser screen, which has three tabs: recent locations, saved "my locations",
 * and a server-backed search. The tabs share one list view. Each tab switch builds a new
 * SearchListAdapter over one of three lists, and a Done/Rename title toggle turns inline renaming
 * of saved rows on and off. Picking a row or the here-now button marks the map data as updated,
 * posts a message to myHandler, and finishes. myHandler then broadcasts the choice as a
 * data-change intent. The map's camera centre can also be saved as a "my location". Naming it may
 * need a background reverse-geocode, and after any save with no home location yet, a dialog offers
 * to make it home.
 */
package com.renbetia.cherripik.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.adapter.SearchListAdapter;
import com.renbetia.cherripik.aync.WebServiceCallASyncTask;
import com.renbetia.cherripik.common.listener.BooleanResponseListenerWithLocationId;
import com.renbetia.cherripik.common.listener.MacroHttpListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.GeneralEnums;
import com.renbetia.cherripik.common.util.HttpClient;
import com.renbetia.cherripik.common.util.MyLog;
import com.renbetia.cherripik.component.TouchyListView;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.model.MyLocationDTO;
import com.renbetia.cherripik.wrapper.SearchLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

/**
 * Receives search responses through MacroHttpListener and the clicks of the tab icons, the save
 * row and the here-now button through onClick.
 */
public class ChangeLocationActivity extends BaseActivity implements MacroHttpListener, View.OnClickListener {

    private static String TAG = ChangeLocationActivity.class.getSimpleName();
    /**
     * Search results from the last web-service fetch. It is replaced by a fresh list each time a
     * fetch starts, so an adapter built earlier keeps the previous list.
     */
    private ArrayList<SearchLocation> searchLocationWrappers = new ArrayList<SearchLocation>();
    /**
     * Recent locations read from the database. They are reloaded when the recent tab is shown and
     * after adapter callbacks.
     */
    private ArrayList<SearchLocation> recentLocationWrappers = new ArrayList<SearchLocation>();
    /**
     * Saved "my locations". They are read on setup, on tab switches and after every save, rename
     * or home change. setSaveCurrToMyLocBtnStatus scans them for proximity.
     */
    private ArrayList<SearchLocation> myLocationWrappers = new ArrayList<SearchLocation>();
    private SearchListAdapter searchListItemAdapter;
    private EditText searchEt;
    private TouchyListView listView;
    /**
     * Kept so handler message 0 can cancel the search request that reported failure.
     */
    private WebServiceCallASyncTask task;
    private ImageView recentLoc;
    private ImageView myLoc;
    private ImageView searchLocations;
    private EditText saveMyLocationEt;
    private TextView contentHeader;
    private LinearLayout saveCurrToMyLocParent;
    private ImageView saveCurrToMyLocTitleImageView;
    private TextView saveCurrToMyLocTitleText;
    private ImageView btnHereNow;
    private ProgressBar progressDialog;
    private Button dialogCancelBtn;
    private Button dialogRenameBtn;
    private Button dialogYesBtn;
    /**
     * The point under the map camera, which every save action works on. Each save or update
     * replaces it with the object returned by the user manager, so later updates see its id.
     */
    private SearchLocation currMapCenter;
    private TextView currMapCenterAddressTv;
    private TextView rightTitleTv;
    /**
     * Lowercased first three characters of the text that triggered the last fetch. It stays null
     * until the first fetch, and textChangeListener uses it to avoid refetching for the same
     * prefix.
     */
    private String searchString;

    /**
     * Registered in onCreate and unregistered in onDestroy. The null check there covers a destroy
     * before registration.
     */
    public RenameLocationReceiver renameLocationReceiver;

    /**
     * The order matters. initializeView finds the views and the map centre that setScreen's
     * adapter, item listener and button status depend on, and the root touch listener uses those
     * fields only after they are set.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataUtils.setContentView(this, R.layout.activity_change_location);

        // A touch anywhere on the root layout ends any inline editing. A non-empty pending "my
        // location" name is saved, the keyboard is hidden, and rename edits in the list are
        // committed.
        DataUtils.setParentToucableChangeLocation(this, findViewById(R.id.change_location_root_layout), new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MyLog.i(TAG, "on Touch clicked...");
                // A touch on an EditText itself is left alone so the user can keep typing into it.
                if (!(v instanceof EditText)) {
                    if (saveMyLocationEt.hasFocus()) {
                        MyLog.i(TAG, "Edit Text in focus...");
                        // With an empty name the handler warns and returns before hiding the
                        // keyboard or committing row renames, so the editor stays open.
                        if (saveMyLocationEt.getText().toString().trim().equalsIgnoreCase("")) {
                            Toast.makeText(ChangeLocationActivity.this, getString(R.string.enter_valid_myloc_name), Toast.LENGTH_SHORT).show();
                            return false;
                        } else {
                            saveCurrToMyLocEditText();
                        }
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
                }
                // This does nothing unless the right title currently reads Done, that is, while
                // rename mode is on.
                updateMyLocationsOnDoneBtn();

                // Returning false leaves the touch unconsumed, so child views still receive their
                // own clicks.
                return false;
            }
        });

        initializeView();
        setScreen();


        // Listens for the rename action. When the broadcast arrives and no home location exists
        // yet, it offers to make the renamed location home.
        renameLocationReceiver = new RenameLocationReceiver();
        registerReceiver(renameLocationReceiver, new IntentFilter("com.renbetia.cherripik.RENAME_MY_LOC"));

        MyLog.i(TAG, "Here Now : " + CherriPikDataContainer.getDataContainer().getHereNowLocation());
        // Pan mode keeps the focused edit field visible above the keyboard without resizing the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * When the map data was changed from this screen or another one, the chooser closes itself on
     * return. Otherwise, if the my-locations tab is active, it reloads the saved list so that
     * renames made elsewhere show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getDataContainer().isDataUpdatedOnMap()) {
            finish();
        } else {
            MyLog.i(TAG, "onResume");
            if (myLoc.isSelected()) {
                try {
                    myLocationWrappers = getUserManager().getMyLocations(getDatabaseHelper());
                    setSaveCurrToMyLocBtnStatus();
                    updateContentViewTitle(2);
                } catch (Exception e) {
                    MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
                }
                updateContentViewTitle(2);
            }
        }
    }

    /**
     * Hides the keyboard so it does not stay on screen over whatever activity comes next.
     */
    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (renameLocationReceiver != null)
            unregisterReceiver(renameLocationReceiver);
    }

    /**
     * Any click first closes the inline "my location" editor. If the centre already has a database
     * id (id > 0), the typed name is written back as an update before the tab or button action
     * runs.
     */
    @Override
    public void onClick(View v) {
        if (saveMyLocationEt.hasFocus()) {
            MyLog.i(TAG, "Edit Text in focus...");

            if (currMapCenter.getId() > 0) {
                try {
                    currMapCenter.setName(saveMyLocationEt.getText().toString());
                    getUserManager().updateMyLocation(getDatabaseHelper(), currMapCenter);
                } catch (Exception e) {
                }
            }

            saveMyLocationEt.setVisibility(View.GONE);
            saveCurrToMyLocTitleText.setVisibility(View.VISIBLE);
        }

        // Tab codes used throughout: 1 is recent, 2 is my locations, 3 is search. My locations is
        // rebuilt only when the adapter is not already showing list type 2.
        if (v == recentLoc) {
            updateContentViewTitle(1);
        } else if (v == myLoc) {
            if (searchListItemAdapter.getListItemType() != 2)
                updateContentViewTitle(2);
        } else if (v == searchLocations) {
            // The empty filter shows the whole search result list on entering the tab.
            updateContentViewTitle(3);
            searchListItemAdapter.getFilter().filter("");
        } else if (v == saveCurrToMyLocParent) {
            showSaveCurrToMyLocDialog();
        } else if (v == btnHereNow) {
            // Only when GPS or network location is enabled. Otherwise checkLocationServices shows
            // its settings dialog and the screen stays open.
            if (checkLocationServices()) {
                myHandler.sendEmptyMessage(4);
                getDataContainer().setDataUpdatedOnMap(true);

                finish();
            }
        }
    }

    /**
     * Reports the web-service outcome. Return code -1 means failure and goes to handler message 0.
     * Request code 300 matches the first parameter sent by getSearchLocations. View work is handed
     * to myHandler instead of being done here.
     */
    @Override
    public void responseReceived(int requestCode, SoapObject data, int returnCode) {
        if (returnCode == -1) {
            try {
                MyLog.i(getClass().getSimpleName(), "request code=-1 task will be cancel");
                myHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
            }
        } else if (requestCode == 300 && data != null) {
            try {
                if (null != data && data.getPropertyCount() > 0) {
                    searchLocationWrappers.clear();
                    // Each SOAP property becomes one SearchLocation. Entries without both latitude
                    // and longitude are dropped because they cannot be placed on the map.
                    for (int i = 0; i < data.getPropertyCount(); i++) {
                        SearchLocation searchLocation = new SearchLocation();
                        searchLocation.parseFromSoapObject((SoapObject) data.getProperty(i));

                        if (searchLocation != null && searchLocation.getLat() != null && searchLocation.getLon() != null) {
                            searchLocationWrappers.add(searchLocation);
                        }
                    }
                } else
                    MyLog.i(TAG, "Response  bodyObject: " + null);
                // Sent even when the response had no properties. The search tab is then rebuilt
                // over the unchanged list.
                myHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
            }

        }
    }

    /**
     * The right title's text is the rename-mode flag that other methods compare against. true
     * restores the Rename label and normal header, which leaves edit mode; false shows Done and
     * the "tap on name" hint, which enters edit mode.
     */
    private void switchToMyLocationsEditMode(boolean rename) {
        if (rename) {
            rightTitleTv.setText(getString(R.string.right_title_rename_text));
            contentHeader.setText(getString(R.string.my_loc_content_title));
            contentHeader.setTextColor(getResources().getColor(android.R.color.black));
        } else {
            rightTitleTv.setText(getString(R.string.right_title_done_text));
            contentHeader.setText(getString(R.string.tap_on_name_to_change));
            contentHeader.setTextColor(getResources().getColor(R.color.content_title_color));
        }
    }

    /**
     * Finds the views, wires the listeners and seeds currMapCenter from the current camera target.
     * Any exception is logged and the remaining setup is skipped.
     */
    private void initializeView() {
        try {
            findViewById(R.id.footer_nav_locations_btn).setSelected(true);
            findViewById(R.id.back_img).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title)).setText(getTitle().toString());
            rightTitleTv = (TextView) findViewById(R.id.right_title);
            rightTitleTv.setText(getString(R.string.right_title_rename_text));
            // Tapping the right title toggles rename mode. Going from Done back to Rename first
            // commits any open row editors.
            rightTitleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rightTitleTv.getText().toString().equalsIgnoreCase(getString(R.string.right_title_rename_text))) {
                        switchToMyLocationsEditMode(false);
                    } else if (rightTitleTv.getText().toString().equalsIgnoreCase(getString(R.string.right_title_done_text))) {
                        updateMyLocationsOnDoneBtn();
                        switchToMyLocationsEditMode(true);
                    }
                }
            });

            // The save-row logic and proximity checks all measure against this point.
            currMapCenter = new SearchLocation(getDataContainer().getCurrentCameraPosition().target.longitude, getDataContainer().getCurrentCameraPosition().target.latitude);
            MyLog.i(TAG, "--->currMapCenter  lat:" + currMapCenter.getLat() + "   Lon:" + currMapCenter.getLon());

            // If the last chosen here-now location came from this chooser and lies within 1000 m
            // of the camera centre, the centre takes its city, state and name. A named centre lets
            // showSaveCurrToMyLocDialog skip reverse geocoding.
            if (getDataContainer().getHereNowLocation() != null && getDataContainer().getHereNowLocation().getLocationTypeForShowOnMap().equalsIgnoreCase(GeneralEnums.ShowOnMapLocationType.LOCATION_CHOOSER.toString())) {
                float[] distance = new float[1];
                Location.distanceBetween(getDataContainer().getHereNowLocation().getLat(), getDataContainer().getHereNowLocation().getLon(), currMapCenter.getLat(), currMapCenter.getLon(), distance);
                MyLog.i(TAG, "**************************   Distance Between Search/Recent Location and center : " + distance[0]);
                // Location.distanceBetween writes metres into distance[0]. For example, 850 m
                // counts as the same place and 1200 m does not.
                if (distance[0] <= 1000.0F) {
                    MyLog.i(TAG, "--->SAME LOCATION RECENT OR SEARCH: CURR lAT" + currMapCenter.getLat() + "   HereNow Lat():" + getDataContainer().getHereNowLocation().getLat() + " NAME:" + getDataContainer().getHereNowLocation().getName());
                    currMapCenter.setCity(getDataContainer().getHereNowLocation().getCity());
                    currMapCenter.setState(getDataContainer().getHereNowLocation().getState());
                    currMapCenter.setName(getDataContainer().getHereNowLocation().getName());
                }
            }


            listView = (TouchyListView) findViewById(R.id.list_view);
            // A tap on the empty part of the list behaves like the root touch listener. It commits
            // a valid pending name, hides the keyboard, and in my-locations mode commits row
            // renames.
            listView.setOnNoItemClickListener(new TouchyListView.OnNoItemClickListener() {
                @Override
                public void onNoItemClick() {
                    if (saveMyLocationEt.hasFocus()) {
                        MyLog.i(TAG, "onNoItemClick...");
                        if (saveMyLocationEt.getText().toString().trim().equalsIgnoreCase("")) {
                            Toast.makeText(ChangeLocationActivity.this, getString(R.string.enter_valid_myloc_name), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            saveCurrToMyLocEditText();

                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
                            updateMyLocationsOnDoneBtn();
                        }
                    }
                    if (myLoc.isSelected()) {
                        updateMyLocationsOnDoneBtn();
                    }
                }
            });
            listView.setTextFilterEnabled(true);
            // Any touch on the list hides the keyboard. Returning false keeps scrolling and item
            // clicks working.
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
                    return false;
                }
            });
            recentLoc = (ImageView) findViewById(R.id.recent_loc);

            myLoc = (ImageView) findViewById(R.id.my_location);
            searchLocations = (ImageView) findViewById(R.id.search_locations);
            searchEt = (EditText) findViewById(R.id.et_brand_name);
            saveMyLocationEt = (EditText) findViewById(R.id.et_my_location_name);
            contentHeader = (TextView) findViewById(R.id.content_header);
            saveCurrToMyLocParent = (LinearLayout) findViewById(R.id.save_curr_to_my_loc);
            saveCurrToMyLocTitleImageView = (ImageView) findViewById(R.id.save_curr_to_my_loc_title_image);

            saveCurrToMyLocTitleText = (TextView) findViewById(R.id.save_curr_to_my_loc_title_text);
            btnHereNow = (ImageView) findViewById(R.id.btn_here_now);

            //SET LISTENER
            searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The Enter key and the IME Done action both re-run the search logic. false
                    // lets the editor apply its default action as well.
                    if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                        MyLog.i(TAG, "Enter pressed");
                        textChangeListener(searchEt.getText().toString());
                    }
                    return false;
                }
            });
            // Every keystroke is checked: it may trigger a fetch and it always re-filters the
            // current adapter.
            searchEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    MyLog.i(TAG, "onQueryTextChange==" + s);
                    textChangeListener(s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Starts with the keyboard hidden. The search tab opens it later through
            // showSoftKeyBoard.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            recentLoc.setOnClickListener(this);
            searchEt.setOnClickListener(this);

            myLoc.setOnClickListener(this);

            searchLocations.setOnClickListener(this);

            saveCurrToMyLocParent.setOnClickListener(this);

            btnHereNow.setOnClickListener(this);
            // The here-now button shows an on or off background depending on whether the stored
            // here-now location was taken from the device.
            if (CherriPikDataContainer.getDataContainer().getHereNowLocation() != null && CherriPikDataContainer.getDataContainer().getHereNowLocation().isDeviceLocationSelected())
                btnHereNow.setBackgroundResource(R.drawable.selector_here_now_on_button);
            else
                btnHereNow.setBackgroundResource(R.drawable.selector_here_now_off_button);

        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * A fetch starts only once there are at least three characters and their start differs from
     * the stored prefix. Typing "piz" fetches with "piz", and "pizz" or "pizza" only filter.
     * Changing to "pas" fetches again. Shorter text, including the empty string set by
     * updateItems, only filters.
     */
    private void textChangeListener(CharSequence s) {
        if (s.toString().length() >= 3 && (searchString == null || !s.toString().toLowerCase().startsWith(searchString.substring(0, 3)))) {
            getSearchLocations();
        }

        // The filter acts on whichever adapter is current, even when a fetch has just been
        // started.
        if (searchListItemAdapter != null)
            searchListItemAdapter.getFilter().filter(s.toString());
    }

    /**
     * Commits the inline "my location" editor. An existing id (id > 0) is updated and anything
     * else is inserted. The list and save-row status are then refreshed, and home is offered if
     * none is set.
     */
    private void saveCurrToMyLocEditText() {
        try {
            // An empty name leaves the editor visible because the method returns before the
            // visibility reset at the end.
            if (saveMyLocationEt.getText().toString().trim().equalsIgnoreCase("")) {
                Toast.makeText(ChangeLocationActivity.this, getString(R.string.enter_valid_myloc_name), Toast.LENGTH_SHORT).show();
                return;
            } else {
                currMapCenter.setName(saveMyLocationEt.getText().toString());
                currMapCenter.setLocationType(GeneralEnums.LocationType.MY_LOCATION.toString());
                // Rounds to five decimal places. For example, 12.3456789 becomes 1234567.89, then
                // 1234568, then 12.34568.
                currMapCenter.setLat(Math.round(currMapCenter.getLat() * 100000.0d) / 100000.0d);
                currMapCenter.setLon(Math.round(currMapCenter.getLon() * 100000.0d) / 100000.0d);
                // The returned object replaces currMapCenter, so the id assigned on insert is kept
                // for later updates and the home dialog.
                if (currMapCenter.getId() > 0)
                    currMapCenter = getUserManager().updateMyLocation(getDatabaseHelper(), currMapCenter);
                else
                    currMapCenter = getUserManager().saveMyLocation(getDatabaseHelper(), currMapCenter);
                myLocationWrappers = getUserManager().getMyLocations(getDatabaseHelper());
                setSaveCurrToMyLocBtnStatus();
                updateContentViewTitle(2);
            }
        } catch (Exception e) {
            MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
        }
        // A home location with id <= 0 means none is set, so the dialog offers the just-saved
        // centre. Failures are ignored and the editor still closes.
        try {
            if (CherriPikDataContainer.getDataContainer().getUserManager().getHomeLocation(CherriPikDataContainer.getDataContainer().getDatabaseHelper(this)).getId() <= 0)
                showHomeLocDialog(currMapCenter.getId());
        } catch (Exception e1) {
        }

        saveMyLocationEt.setVisibility(View.GONE);
        saveCurrToMyLocTitleText.setVisibility(View.VISIBLE);
    }

    /**
     * Prefills the save editor, puts the cursor at the end and opens the keyboard. The editor's
     * Done action then commits through saveCurrToMyLocEditText.
     */
    private void setSaveMyLocationEt(String name) {

        saveMyLocationEt.setText(name);
        saveMyLocationEt.setSelection(saveMyLocationEt.getText().length());
        saveMyLocationEt.requestFocus();

        showSoftKeyBoard(saveMyLocationEt);

        saveMyLocationEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MyLog.i(TAG, "onKey Called...actionId : " + actionId + "   EditorInfo.IME_ACTION_DONE :  " + EditorInfo.IME_ACTION_DONE);

                boolean consumed = false;

                // Only IME Done is consumed. Other actions return false so the editor's default
                // handling still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveCurrToMyLocEditText();
                    consumed = true;
                }

                return consumed;
            }
        });
    }

    /**
     * Starts saving the camera centre. With no name yet, reverse geocoding runs in the background
     * behind a spinner and ReverseGeocodingTask.onPostExecute opens the editor. With a name, the
     * editor opens at once.
     */
    public void showSaveCurrToMyLocDialog() {

        if (currMapCenter.getName() == null) {
            showCustomRotatingImage();

            Double[] params = {currMapCenter.getLat(), currMapCenter.getLon()};

            // On Honeycomb and later, AsyncTask.execute runs tasks one at a time, so the
            // thread-pool executor lets geocoding run alongside the search task.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                new ReverseGeocodingTask(this.getBaseContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            else
                new ReverseGeocodingTask(this.getBaseContext()).execute(params);
        } else {

            saveMyLocationEt.setVisibility(View.VISIBLE);
            saveCurrToMyLocTitleText.setVisibility(View.GONE);

            // A non-empty name is saved straight away by saveMyLocationOnFirstRun when the editor
            // holds focus. An empty name shows the not-found text and is not saved.
            if (currMapCenter.getName() != null && !currMapCenter.getName().equalsIgnoreCase("")) {
                setSaveMyLocationEt(currMapCenter.getName());

                saveMyLocationOnFirstRun();
            } else
                setSaveMyLocationEt(getString(R.string.location_address_not_found).toString());
        }

        // Builds the confirmation dialog: an address label, a progress bar and three buttons. Yes
        // and Rename start disabled.
        final Dialog pDialog = new Dialog(this, R.style.Dialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_my_location, null);

        currMapCenterAddressTv = (TextView) layout.findViewById(R.id.address);
        progressDialog = (ProgressBar) layout.findViewById(R.id.progress_bar);
        dialogYesBtn = (Button) layout.findViewById(R.id.positiveButton);
        dialogRenameBtn = (Button) layout.findViewById(R.id.renameButton);
        dialogCancelBtn = (Button) layout.findViewById(R.id.negativeButton);


        dialogYesBtn.setEnabled(false);
        dialogRenameBtn.setEnabled(false);

        // Yes inserts the centre as a my location with rounded coordinates, refreshes the list and
        // save row, dismisses the dialog, then offers home when none is set.
        dialogYesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    currMapCenter.setLocationType(GeneralEnums.LocationType.MY_LOCATION.toString());
                    currMapCenter.setLat(Math.round(currMapCenter.getLat() * 100000.0d) / 100000.0d);
                    currMapCenter.setLon(Math.round(currMapCenter.getLon() * 100000.0d) / 100000.0d);
                    currMapCenter = getUserManager().saveMyLocation(getDatabaseHelper(), currMapCenter);
                    myLocationWrappers = getUserManager().getMyLocations(getDatabaseHelper());
                    setSaveCurrToMyLocBtnStatus();
                    updateContentViewTitle(2);
                } catch (Exception e) {
                    MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
                }

                pDialog.dismiss();
                try {
                    if (CherriPikDataContainer.getDataContainer().getUserManager().getHomeLocation(CherriPikDataContainer.getDataContainer().getDatabaseHelper(ChangeLocationActivity.this)).getId() <= 0)
                        showHomeLocDialog(currMapCenter.getId());
                } catch (Exception e) {
                }


            }
        });

        dialogCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog.dismiss();
            }
        });

        // Rename inserts the centre the same way, then opens RenameLocationActivity. The new id is
        // passed as locationId and this screen's tag as fromScreen.
        dialogRenameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    currMapCenter.setLocationType(GeneralEnums.LocationType.MY_LOCATION.toString());
                    currMapCenter.setLat(Math.round(currMapCenter.getLat() * 100000.0d) / 100000.0d);
                    currMapCenter.setLon(Math.round(currMapCenter.getLon() * 100000.0d) / 100000.0d);
                    currMapCenter = getUserManager().saveMyLocation(getDatabaseHelper(), currMapCenter);

                    myLocationWrappers = getUserManager().getMyLocations(getDatabaseHelper());

                    setSaveCurrToMyLocBtnStatus();

                    updateContentViewTitle(2);
                } catch (Exception e) {
                    MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
                }

                final Intent intent = new Intent(v.getContext(), RenameLocationActivity.class);
                intent.putExtra("fromScreen", TAG);
                intent.putExtra("locationId", currMapCenter.getId());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
                pDialog.dismiss();
            }
        });

        // The width is 300 dp converted to pixels for the current density. The height wraps the
        // content.
        pDialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT));
        pDialog.getWindow().setGravity(Gravity.CENTER);
        pDialog.setCancelable(false);
    }

    /**
     * Asks whether the location with the given id should become home. Yes stores it, reloads my
     * locations and refreshes the list and save-row label, which then reads "Home" when the centre
     * matches.
     */
    private void showHomeLocDialog(final int searchLocId) {
        final Dialog pDialog = new Dialog(this, R.style.Dialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_home_location, null);
        Button yesBtn = (Button) layout.findViewById(R.id.positiveButton);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    getUserManager().saveHomeLocationById(getDatabaseHelper(), searchLocId);
                    myLocationWrappers = getUserManager().getMyLocations(getDatabaseHelper());
                } catch (Exception e) {
                }

                pDialog.dismiss();
                searchListItemAdapter.notifyDataSetChanged();
                setSaveCurrToMyLocBtnStatus();
            }
        });

        Button noBtn = (Button) layout.findViewById(R.id.negativeButton);

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog.dismiss();
            }
        });

        pDialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT));
        pDialog.getWindow().setGravity(Gravity.CENTER);
        // Not cancelable, so the back key does not dismiss it and one of the two buttons must be
        // pressed.
        pDialog.setCancelable(false);

        pDialog.show();
    }

    /**
     * Tells the user that no my locations exist. The "don't show again" checkbox is persisted
     * whenever the dialog closes, and setScreen checks that setting before calling this.
     */
    private void showNoMyLocationSavedDialog() {
        try {
            final Dialog pDialog = new Dialog(this, R.style.Dialog);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.dialog_no_my_location_saved, null);
            layout.findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DataUtils.preserveMyLocationDialogCanceled(((CheckBox) layout.findViewById(R.id.dont_show_my_loc_dialog)).isChecked());
                    pDialog.dismiss();
                }
            });

            pDialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT));
            pDialog.getWindow().setGravity(Gravity.CENTER);
            pDialog.setCancelable(false);

            // the dialog closes itself after 7 seconds
            final Handler handler = new Handler();
            // Dismisses only if the dialog is still up, so a run after the user already closed it
            // does nothing.
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (pDialog.isShowing())
                        pDialog.dismiss();
                }
            };
            // Every way of closing (button, timer or dismiss) stores the checkbox state and
            // removes the pending timer so it does not fire later.
            pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    DataUtils.preserveMyLocationDialogCanceled(((CheckBox) layout.findViewById(R.id.dont_show_my_loc_dialog)).isChecked());
                    handler.removeCallbacks(r);
                }
            });
            handler.postDelayed(r, 7000);
            pDialog.show();
        } catch (Exception e1) {
        }
    }



    /**
     * Switches the screen to a tab: 1 is recent, 2 is my locations, 3 is search. It sets the icon
     * selection, header, save row, search field, here-now button and right title, then reloads
     * that tab's data and rebuilds the adapter through updateItems.
     */
    private void updateContentViewTitle(int position) {
        if (position == 1) {
            // Refreshes the save row because it is visible only on the recent tab.
            setSaveCurrToMyLocBtnStatus();

            searchEt.setCursorVisible(false);
            searchEt.clearComposingText();

            recentLoc.requestFocus();
            recentLoc.setSelected(true);
            myLoc.setSelected(false);
            searchLocations.setSelected(false);
            contentHeader.setVisibility(View.VISIBLE);
            saveCurrToMyLocParent.setVisibility(View.VISIBLE);
            searchEt.setVisibility(View.GONE);

            btnHereNow.setVisibility(View.GONE);

            rightTitleTv.setVisibility(View.GONE);
            // Leaving the my-locations tab also leaves rename mode, so the Done label cannot
            // linger on other tabs.
            switchToMyLocationsEditMode(true);
            contentHeader.setText(getString(R.string.most_recent_loc_content_title));
            try {
                recentLocationWrappers = getUserManager().getRecentLocations(getDatabaseHelper());
            } catch (Exception e) {
                MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
            }

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);

            updateItems(1);
            listView.setFooterDividersEnabled(true);

        } else if (position == 2) {
            // Only the my-locations tab shows the right title, which is the only way to enter
            // rename mode.
            searchEt.setCursorVisible(false);
            searchEt.clearComposingText();

            myLoc.requestFocus();
            recentLoc.setSelected(false);
            myLoc.setSelected(true);
            searchLocations.setSelected(false);

            contentHeader.setVisibility(View.VISIBLE);
            saveCurrToMyLocParent.setVisibility(View.GONE);
            searchEt.setVisibility(View.GONE);

            btnHereNow.setVisibility(View.GONE);
            rightTitleTv.setVisibility(View.VISIBLE);
            //MY LOCATIONS
            contentHeader.setText(getString(R.string.my_loc_content_title));
            try {
                myLocationWrappers = getUserManager().getMyLocations(getDatabaseHelper());
            } catch (Exception e) {
                MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
            }
            // updateItems replaces this adapter immediately afterwards with one over the freshly
            // loaded list.
            if (listView.getFooterViewsCount() <= 0)
                listView.setAdapter(searchListItemAdapter);

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);

            updateItems(2);
            listView.setFooterDividersEnabled(false);

        } else if (position == 3) {
            // The search tab hides the header and save row and shows the search field and here-now
            // button. It does not reload data, so the last results stay in the list.
            searchEt.setCursorVisible(true);
            recentLoc.setSelected(false);
            myLoc.setSelected(false);
            searchLocations.setSelected(true);

            saveCurrToMyLocParent.setVisibility(View.GONE);
            contentHeader.setVisibility(View.GONE);
            searchEt.setVisibility(View.VISIBLE);

            btnHereNow.setVisibility(View.VISIBLE);
            rightTitleTv.setVisibility(View.GONE);
            switchToMyLocationsEditMode(true);
            //SEARCH LOCATIONS
            contentHeader.setText(getString(R.string.search_results_content_title));

            updateItems(3);

            listView.setFooterDividersEnabled(true);
            showSoftKeyBoard(searchEt);
        }
    }

    /**
     * Opens the keyboard for the given field after 100 ms. The delay lets visibility and focus
     * changes made in the same pass take effect before showSoftInput is called.
     */
    private void showSoftKeyBoard(final EditText editText) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(editText, 0);
            }
        }, 100);
    }

    /**
     * Shared callback passed into every SearchListAdapter. The adapter reports whether an action
     * on a row succeeded, plus the location id and list type, so the screen can refresh.
     */
    BooleanResponseListenerWithLocationId responseListener;

    private void setScreen() {
        try {
            // After a row action, both stored lists and the save-row status are reloaded. A
            // successful action with no home set offers the affected id as home. Only the recent
            // and search lists (types 1 and 3) are redrawn here.
            responseListener = new BooleanResponseListenerWithLocationId() {
                @Override
                public void gotResponse(Boolean response, int locationId, int listPosition) {
                    try {
                        MyLog.i(TAG, "Response  : " + response);
                        myLocationWrappers = getUserManager().getMyLocations(getDatabaseHelper());
                        recentLocationWrappers = getUserManager().getRecentLocations(getDatabaseHelper());
                        setSaveCurrToMyLocBtnStatus();

                        MyLog.i(getClass().getSimpleName(), "/////////////response : " + response + "   getUserManager().getHomeLocation(getDatabaseHelper()).getId() : " + getUserManager().getHomeLocation(getDatabaseHelper()).getId());

                        if (response
                                && getUserManager().getHomeLocation(getDatabaseHelper()).getId() <= 0) {
                            showHomeLocDialog(locationId);
                        }
                        if (listPosition == 1 || listPosition == 3)
                            searchListItemAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                    }
                }
            };

            // The initial adapter shows recent locations (type 1) until the delayed switch below
            // rebuilds it.
            searchListItemAdapter = new SearchListAdapter(this, R.layout.loc_chooser_list_item, R.id.cat_name, recentLocationWrappers, 1, responseListener);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MyLog.i(getClass().getSimpleName(), "************Listview selected Item    lat==" + searchListItemAdapter.getItem(position).getLat() + "    lon==" + searchListItemAdapter.getItem(position).getLon() + " id:" + searchListItemAdapter.getItem(position).getId());
                    // In rename mode a tap opens an inline editor on that row instead of choosing
                    // the location.
                    if (rightTitleTv.getText().toString().equalsIgnoreCase(getString(R.string.right_title_done_text))) {

                        // Rows on screen come from the list's children. Rows outside the visible
                        // range are built with getView and no recycled view. For example, with the
                        // first visible position 4 and 6 children, positions 4 to 9 use
                        // getChildAt(position - 4).
                        int firstListItemPosition = listView.getFirstVisiblePosition();
                        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

                        View childView;
                        if (position < firstListItemPosition || position > lastListItemPosition) {
                            childView = listView.getAdapter().getView(position, null, listView);
                        } else {
                            final int childIndex = position - firstListItemPosition;
                            childView = listView.getChildAt(childIndex);
                        }

                        if (childView != null) {
                            final SearchLocation itemToBeUpdate = searchListItemAdapter.getItem(position);

                            final EditText etMyLocName = (EditText) childView.findViewById(R.id.et_my_location_name);
                            final TextView tvMyLocName = (TextView) childView.findViewById(R.id.item_name);

                            // Commits any other open row editor first, so only one row is being
                            // edited at a time.
                            updateMyLocationsOnDoneBtn();

                            tvMyLocName.setVisibility(View.GONE);
                            etMyLocName.setText(itemToBeUpdate.getName());
                            etMyLocName.setVisibility(View.VISIBLE);
                            etMyLocName.requestFocus();

                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            if (imm != null)
                                imm.showSoftInput(etMyLocName, 0);
                            etMyLocName.setSelection(etMyLocName.getText().length());

                            ((EditText) childView.findViewById(R.id.et_my_location_name)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                                    // An empty name keeps the editor open with a warning. Enter or
                                    // Done commits through updateMyLocationsOnDoneBtn.
                                    if (etMyLocName.getText().toString().trim().equalsIgnoreCase("")) {
                                        Toast.makeText(ChangeLocationActivity.this, getString(R.string.enter_valid_myloc_name), Toast.LENGTH_SHORT).show();
                                        return false;
                                    } else if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                                        MyLog.i(TAG, "Enter pressed");

                                        updateMyLocationsOnDoneBtn();
                                    }

                                    return false;
                                }
                            });
                        }
                    } else {
                        // set location type as recent location
                        try {
                            // The chosen row is stored in the recent list before the screen
                            // closes. A database failure is logged and the choice still proceeds.
                            searchListItemAdapter.getItem(position).setLocationType(GeneralEnums.LocationType.RECENT_LOCATION.toString());
                            getUserManager().saveRecentLocation(getDatabaseHelper(), searchListItemAdapter.getItem(position));
                        } catch (Exception e) {
                            MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
                        }

                        // Message 3 carries the adapter position. The handler resolves the row and
                        // broadcasts it after this click returns, while the activity is finishing.
                        Message message = new Message();
                        message.what = 3;
                        message.obj = position;
                        myHandler.sendMessage(message);
                        getDataContainer().setDataUpdatedOnMap(true);
                        finish();
                    }
                }
            });
            listView.setAdapter(searchListItemAdapter);

            // An empty saved list shows the explanatory dialog unless the user asked not to see it
            // again.
            myLocationWrappers = getUserManager().getMyLocations(getDatabaseHelper());
            if (myLocationWrappers.size() <= 0) {
                if (!DataUtils.isMyLocationDialogCanceled())
                    showNoMyLocationSavedDialog();
            }
            setSaveCurrToMyLocBtnStatus();
        } catch (Exception e) {
            MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
        }

        // Marks the recent tab selected immediately. The full switch runs 50 ms later, after
        // onCreate has returned.
        recentLoc.setSelected(true);

        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateContentViewTitle(1);
            }
        }, 50);
    }

    /**
     * Only in rename mode (right title reads Done): every row whose name editor is visible is
     * committed. A non-empty name updates the item in the database and an empty one shows a
     * warning. The row then returns to its text label either way.
     */
    private void updateMyLocationsOnDoneBtn() {
        if (rightTitleTv.getText().toString().equalsIgnoreCase(getString(R.string.right_title_done_text))) {
            for (int i = 0; i < searchListItemAdapter.getCount(); i++) {
                int firstListItemPosition = listView.getFirstVisiblePosition();
                int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

                View childView;
                // The same visible-range mapping as the item click listener. Off-screen positions
                // get a freshly built view.
                if (i < firstListItemPosition || i > lastListItemPosition) {
                    childView = listView.getAdapter().getView(i, null, listView);
                } else {
                    final int childIndex = i - firstListItemPosition;
                    childView = listView.getChildAt(childIndex);
                }

                if (childView != null) {
                    EditText etMyLocName = (EditText) childView.findViewById(R.id.et_my_location_name);
                    TextView tvMyLocName = (TextView) childView.findViewById(R.id.item_name);
                    SearchLocation itemToBeUpdate = searchListItemAdapter.getItem(i);
                    if (etMyLocName != null && etMyLocName.getVisibility() == View.VISIBLE) {
                        // An empty entry is not saved. The label below then shows the item's
                        // unchanged name.
                        if (etMyLocName.getText().toString().trim().equalsIgnoreCase("")) {
                            Toast.makeText(ChangeLocationActivity.this, getString(R.string.enter_valid_myloc_name), Toast.LENGTH_SHORT).show();
                        } else {
                            itemToBeUpdate.setName(etMyLocName.getText().toString());
                            try {
                                getUserManager().updateMyLocation(getDatabaseHelper(), itemToBeUpdate);
                            } catch (Exception e) {
                                MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
                            }
                        }

                        tvMyLocName.setText(itemToBeUpdate.getName());
                        tvMyLocName.setVisibility(View.VISIBLE);
                        etMyLocName.setVisibility(View.GONE);
                    }
                }
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
        }
    }

    /**
     * Resets the save row to enabled, then checks every saved location. Any within 1000 m of the
     * map centre disables the row and shows "Home" or that location's name. With several matches,
     * the last one in the list sets the label.
     */
    private void setSaveCurrToMyLocBtnStatus() {
        saveCurrToMyLocParent.setEnabled(true);
        saveCurrToMyLocTitleImageView.setSelected(false);
        saveCurrToMyLocTitleText.setText(getString(R.string.save_curr_to_my_loc_title));

        MyLog.i(TAG, "--->  lat:" + currMapCenter.getLat() + "   Lon:" + currMapCenter.getLon());
        for (SearchLocation searchLocation : myLocationWrappers) {
            float[] distance = new float[1];
            Location.distanceBetween(searchLocation.getLat(), searchLocation.getLon(), currMapCenter.getLat(), currMapCenter.getLon(), distance);

            if (distance[0] <= 1000.0F) {

                MyLog.i(TAG, "--->setSaveCurrToMyLocBtnStatus  TRUE");
                MyLog.i(TAG, "--->setSaveCurrToMyLocBtnStatus  searchLocation.getId()" + searchLocation.getId());
                saveCurrToMyLocParent.setEnabled(false);
                saveCurrToMyLocTitleImageView.setSelected(true);
                try {
                    saveCurrToMyLocTitleText.setText(searchLocation.isHomeLocation() ? "Home" : searchLocation.getName());
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Replaces the list adapter with a new one over the list for the given tab, after hiding the
     * search spinner. Adapter type codes are the same as the tab codes.
     */
    private void updateItems(int position) {
        try {
            hideCustomRotatingImage();

            if (position == 1) {
                // Clearing the search text fires the TextWatcher with an empty string. That
                // filters the outgoing adapter and starts no fetch because the length is under
                // three.
                searchEt.setText("");
                searchListItemAdapter = new SearchListAdapter(this, R.layout.loc_chooser_list_item, R.id.cat_name, recentLocationWrappers, position, responseListener);
            } else if (position == 2) {
                searchEt.setText("");
                searchListItemAdapter = new SearchListAdapter(this, R.layout.loc_chooser_list_item, R.id.cat_name, myLocationWrappers, position, responseListener);
            } else if (position == 3) {

                searchListItemAdapter = new SearchListAdapter(this, R.layout.loc_chooser_list_item, R.id.cat_name, searchLocationWrappers, position, responseListener);

                // With exactly three characters, the freshly fetched list is shown without a
                // filter pass. Any other length, including empty, is filtered by the current text.
                if (searchEt.getText().toString().length() < 3 || searchEt.getText().toString().length() > 3)
                    searchListItemAdapter.getFilter().filter(searchEt.getText().toString());
            }

            listView.setAdapter(searchListItemAdapter);

            int visibleChildCount = (listView.getLastVisiblePosition() - listView.getFirstVisiblePosition()) + 1;
            MyLog.i(TAG, " visibleChildCount:" + visibleChildCount);

        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Fetches locations matching the first three typed characters. Callers must ensure the text
     * has at least three characters because of the substring call. The response arrives through
     * responseReceived with request code 300.
     */
    private void getSearchLocations() {
        if (DataUtils.isOnline(this)) {

            // A new list object is used, so adapters built before this fetch keep the old results
            // until updateItems rebuilds them.
            searchLocationWrappers = new ArrayList<SearchLocation>();

            // Registers this activity on the shared HTTP client so the response is routed back
            // here.
            HttpClient.getMyHttpClient().setMacroHttpListener(this);
            task = new WebServiceCallASyncTask(this);

            this.showCustomRotatingImage();

            task.setShowDialogWindow(false);
            // For example, "Pizza Place" stores "piz", which is also the search parameter.
            searchString = searchEt.getText().toString().substring(0, 3).toLowerCase();
            // The parameters are the request code that responseReceived checks, then the operation
            // name, then the query.
            String[] params = new String[]{
                    "300",
                    "searchLocation",
                    "search=" + searchString
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            else
                task.execute(params);
        } else {
            // Offline: an alert is shown and the current list is left as it is.
            DataUtils.showSimpleAlertDialog(this, getString(R.string.error_dialog_header).toString(), getString(R.string.network_not_available).toString());
        }
    }

    /**
     * Created on the main thread with the activity, so every case runs there. 0 means the request
     * failed: cancel, clear and redraw the search tab. 1 means results arrived. 3 broadcasts the
     * row at msg.obj. 4 broadcasts the here-now choice.
     */
    final Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    task.cancel(true);
                    Toast.makeText(ChangeLocationActivity.this, "No Data Found...", Toast.LENGTH_SHORT).show();
                    searchLocationWrappers.clear();
                    updateItems(3);
                    break;
                case 1:
                    updateItems(3);
                    break;
                case 3:
                    Intent intent = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
                    intent.putExtra("broadcastType", "LOCATION_CHOOSER_ACTION");
                    getDataContainer().setDataUpdatedOnMap(true);

                    // The row is read from whichever adapter is current when the message runs. If
                    // it matches a saved my location, the stored name and id are copied onto it
                    // before broadcasting.
                    SearchLocation searchLocation = searchListItemAdapter.getItem((Integer) msg.obj);
                    try {
                        MyLocationDTO myLocationDTO = getUserManager().isMyLocation(getDatabaseHelper(), searchLocation);
                        if (myLocationDTO != null) {
                            searchLocation.setName(myLocationDTO.getName());
                            searchLocation.setId(myLocationDTO.getId());
                        }
                    } catch (Exception e) {
                    }
                    intent.putExtra("chooseLocation", searchLocation);
                    // Tells receivers whether the choice came from the my-locations tab.
                    intent.putExtra("isMyLocSelected", myLoc.isSelected());
                    ChangeLocationActivity.this.sendBroadcast(intent);
                    break;
                // Here-now carries no location extra. Receivers get only the broadcast type.
                case 4:
                    Intent i = new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION");
                    i.putExtra("broadcastType", "LOCATION_CHOOSER_ACTION_HERE_NOW");
                    sendBroadcast(i);
                    break;
            }
        }

    };

    /**
     * Returns true when GPS or network location is enabled. Otherwise it shows a dialog that can
     * open the system location settings and returns false, so the caller stays on this screen.
     */
    private boolean checkLocationServices() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        }

        final Dialog pDialog = new Dialog(this, R.style.Dialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.dialog_location_services, null);
        Button yesBtn = (Button) layout.findViewById(R.id.positiveButton);

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

                    startActivity(settingsIntent);
                } catch (Exception e) {
                    MyLog.e(TAG, e.getMessage(), e);
                }
                pDialog.dismiss();
            }
        });

        Button noBtn = (Button) layout.findViewById(R.id.negativeButton);

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pDialog.dismiss();
            }
        });

        pDialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT));
        pDialog.getWindow().setGravity(Gravity.CENTER);

        // Clearing the dim flag keeps the screen behind this dialog undimmed.
        pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        pDialog.setCancelable(false);

        pDialog.show();

        return false;
    }

    /**
     * Turns the centre's coordinates into a display name in the background. Results are written
     * onto currMapCenter, and onPostExecute fills the save editor.
     */
    private class ReverseGeocodingTask extends AsyncTask<Double, Void, String> {
        Context mContext;

        public ReverseGeocodingTask(Context context) {
            super();
            mContext = context;
        }

        /**
         * params[0] is latitude and params[1] is longitude, as packed by
         * showSaveCurrToMyLocDialog. At most one address is requested. Any geocoder failure is
         * logged and the text built so far is returned, "" if nothing was built.
         */
        protected String doInBackground(Double... params) {
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            double latitude = params[0].doubleValue();
            double longitude = params[1].doubleValue();

            List<Address> addresses = null;
            String addressText = "";

            try {
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (null != addresses && addresses.size() > 0) {
                    MyLog.i("DataUtils", "Address Name : " + addresses.get(0).getAddressLine(0) + String.valueOf(addresses.get(0)));
                    Address address = addresses.get(0);
                    String city = addresses.get(0).getLocality();
                    String state = addresses.get(0).getAdminArea();
                    // City and state are each stored when present, even if only one of them is
                    // found.
                    if (city != null)
                        currMapCenter.setCity(city);
                    if (state != null)
                        currMapCenter.setState(state);

                    // With both city and state, the text is "city state" and the name is left for
                    // the editor to set. Otherwise the first address line plus the country name
                    // becomes both the text and the centre's name.
                    if (city != null && state != null)
                        addressText = String.format("%s %s", currMapCenter.getCity(),
                                currMapCenter.getState());
                    else {
                        // The first address line is used whenever the address has one. Otherwise
                        // the text starts with an empty string before the country name.
                        addressText = String.format("%s %s", address.getMaxAddressLineIndex() >= 0
                                        ? address.getAddressLine(0) : "",
                                address.getCountryName()
                        );

                        currMapCenter.setName(addressText);
                    }
                }
            } catch (Exception e) {
                MyLog.e(getClass().getSimpleName(), e.getMessage(), e);
            }
            return addressText;
        }

        /**
         * Runs on the main thread. It hides the spinner and opens the save editor. Blank text
         * shows the not-found message and nothing is saved. Otherwise the text is prefilled and
         * saved at once when the editor has focus.
         */
        protected void onPostExecute(String addressText) {

            hideCustomRotatingImage();

            saveMyLocationEt.setVisibility(View.VISIBLE);
            saveCurrToMyLocTitleText.setVisibility(View.GONE);

            currMapCenterAddressTv.setVisibility(View.VISIBLE);
            if (addressText == null || addressText.trim().length() <= 0) {
                setSaveMyLocationEt(getString(R.string.location_address_not_found).toString());
            } else {
                setSaveMyLocationEt(addressText);
                saveMyLocationOnFirstRun();
            }
        }

    }


    /**
     * Handles the rename broadcast registered in onCreate. When no home location is set, it offers
     * the location id carried by the intent as home.
     */
    public class RenameLocationReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            MyLog.i(TAG, "renameLocationReceiver Broadcast Recieved................");
            try {
                if (getUserManager().getHomeLocation(getDatabaseHelper()).getId() <= 0) {
                    // A missing extra yields -1, which is still passed to the home dialog.
                    Integer locationId = intent.getIntExtra("locationId", -1);

                    showHomeLocDialog(locationId);
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * Inserts the centre as a new my location under the editor's current text, with coordinates
     * rounded to five decimals. It does so only while the editor has focus and the text is
     * non-empty. Failures are ignored.
     */
    private void saveMyLocationOnFirstRun() {
        try {
            if (saveMyLocationEt.hasFocus()) {
                MyLog.i(TAG, "Edit Text in focus...");
                if (saveMyLocationEt.getText().toString().trim().equalsIgnoreCase("")) {
                    Toast.makeText(ChangeLocationActivity.this, getString(R.string.enter_valid_myloc_name), Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    currMapCenter.setName(saveMyLocationEt.getText().toString());
                    currMapCenter.setLocationType(GeneralEnums.LocationType.MY_LOCATION.toString());
                    currMapCenter.setLat(Math.round(currMapCenter.getLat() * 100000.0d) / 100000.0d);
                    currMapCenter.setLon(Math.round(currMapCenter.getLon() * 100000.0d) / 100000.0d);
                    // Always an insert, unlike saveCurrToMyLocEditText, which updates when the
                    // centre already has an id.
                    currMapCenter = getUserManager().saveMyLocation(getDatabaseHelper(), currMapCenter);
                }
            }
        } catch (Exception e) {
        }
    }
}

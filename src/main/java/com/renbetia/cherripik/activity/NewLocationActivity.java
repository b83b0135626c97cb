/*
 * Collects a brand name and a place for a new location from the user and sends them to the server
 * through NewLocationAsyncTask. The place comes from one of two sources. One is the device's own
 * fix, tracked by a SimpleLocation that runs between onResume and onPause and is turned into an
 * address by ReverseGeocodingTask. The other is a pin picked in PlacePinOnMapActivity, whose
 * result fills locAddress, its coordinates, city and state. The four checkboxes are kept
 * consistent by their click listeners. The send button and the back-navigation save dialog run the
 * same checks before sending. A background polling thread reports location progress only through
 * myHandler, so all view changes happen on the UI thread.
 */
package com.renbetia.cherripik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.aync.NewLocationAsyncTask;
import com.renbetia.cherripik.common.listener.IntegerResponseListener;
import com.renbetia.cherripik.common.listener.MyDialogClickListener;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.MyLog;

import im.delight.android.location.SimpleLocation;

import java.util.List;
import java.util.Locale;

public class NewLocationActivity extends BaseActivity {

    /**
     * Tag for MyLog calls from this class.
     */
    private static String TAG = NewLocationActivity.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult for the map picker and matched again in
     * onActivityResult.
     */
    public static final int PLACE_PIN_ON_MAP_REQUEST_CODE = 1;

    private EditText eTBrandName;
    private EditText eTLocationAddress;
    private TextView sendNewLocationBtn;
    private int selectedBrandId;
    private CheckBox cBoxNewBrand;
    private CheckBox cBoxNewLocation;
    private CheckBox cBoxYesUseMyCoordinates;
    private CheckBox cBoxNoHeresTheAddress;
    /**
     * Simple class name of the launching activity, read from the "fromScreen" extra; setScreen and
     * isAnyOneSelected compare it against BizSettingActivity and BrandListActivity.
     */
    private String fromScreen;
    private String brandName;
    private String locAddress = "";
    private String city = "";
    private String state = "";
    /**
     * Coordinates of the pin chosen on the map; 0 in both means no pin has been accepted yet,
     * which the send checks treat as a missing address.
     */
    private double locAddressLat;
    private double locAddressLng;

    private SimpleLocation location;
    /**
     * Set when the user is sent to the location settings screen, so onResume knows to start
     * polling for a fix on return; cleared once a fix is reported.
     */
    private boolean gotoSettings = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_location);

        ((TextView) findViewById(R.id.title)).setText(this.getTitle().toString());

        // Must run before setScreen and before the first onResume, because it creates the
        // SimpleLocation that onResume starts and finds the checkboxes that setScreen ticks.
        initializeView();

        RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.new_location_root_layout);

        // A touch on the background hides the soft keyboard; returning false leaves the event
        // unconsumed so normal touch handling still happens.
        main_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MyLog.i(getClass().getSimpleName(), v.getId() + "");
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(findViewById(R.id.new_location_root_layout).getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        setScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with endUpdates in onPause so location updates only run while the screen is in
        // front.
        location.beginUpdates();

        checkLocationIfResumeFromSettingsScreen();
    }

    /**
     * Created during construction on the UI thread, so messages posted from the polling thread are
     * handled there and can safely touch views. Message codes are 0 for polling started, 1 for no
     * fix at the end of polling, 2 for a fix received and 3 for a timeout toast.
     */
    final Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showCustomRotatingImage();
                    Toast.makeText(getApplicationContext(), "Please wait! getting location...", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 1:
                    hideCustomRotatingImage();
                    Toast.makeText(getApplicationContext(), "Location not received.", Toast.LENGTH_SHORT).show();
                    break;
                case 2:

                    hideCustomRotatingImage();
                    Toast.makeText(getApplicationContext(), "Location received.", Toast.LENGTH_SHORT).show();

                    // On a fix, ticking both boxes puts the form in the "use my coordinates" state
                    // the user originally asked for, which the click handler had to undo while no
                    // fix existed.
                    cBoxYesUseMyCoordinates.setChecked(true);
                    cBoxNewLocation.setChecked(true);
                    gotoSettings = false;
                    break;
                case 3:
                    hideCustomRotatingImage();
                    Toast.makeText(getApplicationContext(), "Request time out.", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void startProcessOfGettingLocation() {
        try {
            myHandler.sendEmptyMessage(0);

            // Loop limit in the same units as ms below. With ms stepping by 100 per pass, the loop
            // runs at most 200 passes of a 50 ms sleep each.
            long timeout = 20000;

            // Polls for a location fix after a tick without one or on return from the location
            // settings screen
            Thread locationTimer = new Thread() {
                public void run() {
                    long ms = 0;
                    try {
                        while (ms < timeout) {
                            try {
                                sleep(50);
                                ms += 100;

                                try {
                                    // A latitude and longitude both of zero count as no fix.
                                    // Setting ms to timeout ends the loop and posts the result
                                    // below.
                                    if (location.hasLocationEnabled() && (location.getLatitude() != 0
                                            || location.getLongitude() != 0)) {
                                        // Forcing ms to exactly timeout makes the check below fire
                                        // on this pass. Because ms starts at 0 and grows by 100,
                                        // it also equals 20000 on the 200th pass without a fix,
                                        // which posts message 1.
                                        ms = timeout;
                                    }

                                    if (ms == timeout) {
                                        if (location.hasLocationEnabled() && (location.getLatitude() != 0
                                                || location.getLongitude() != 0)) {
                                            myHandler.sendEmptyMessage(2);
                                        } else {
                                            myHandler.sendEmptyMessage(1);
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                            } catch (Exception ex) {
                                // An interrupted sleep ends polling without posting any result, so
                                // the spinner shown by message 0 stays up.
                                break;
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            };

            locationTimer.start();
        } catch (Exception ex) {

        }
    }

    private void checkLocationIfResumeFromSettingsScreen() {
        try {
            // Polling only restarts when the user came back from settings and location is now on.
            // If location is still off, nothing happens until the user ticks the box again.
            if (gotoSettings && location.hasLocationEnabled()) {
                startProcessOfGettingLocation();
            }
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        location.endUpdates();
    }

    private void initializeView() {
        sendNewLocationBtn = (TextView) findViewById(R.id.right_title);
        sendNewLocationBtn.setVisibility(View.VISIBLE);
        sendNewLocationBtn.setText(getString(R.string.right_title_send_text));
        cBoxNewBrand = (CheckBox) findViewById(R.id.cb_new_brand);
        cBoxNewLocation = (CheckBox) findViewById(R.id.cb_new_loc);

        cBoxNewLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Picking or unpicking "new location" always clears the map-address choice.
                // Unticking it also clears both place sources, because a place only makes sense
                // for a new location.
                cBoxNoHeresTheAddress.setChecked(false);
                if (!cBoxNewLocation.isChecked()) {
                    cBoxYesUseMyCoordinates.setChecked(false);
                    cBoxNoHeresTheAddress.setChecked(false);
                }

            }
        });

        cBoxYesUseMyCoordinates = (CheckBox) findViewById(R.id.cb_yes_use_my_coord);
        cBoxYesUseMyCoordinates.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the address text below fires afterTextChanged, which ticks the
                // map-address box again. The second setChecked(false) after setText undoes that,
                // so only the coordinates option stays chosen.
                cBoxNoHeresTheAddress.setChecked(false);
                if (cBoxYesUseMyCoordinates.isChecked()) {
                    eTLocationAddress.setText("");
                    cBoxNoHeresTheAddress.setChecked(false);

                    // With a fix already available (a latitude or longitude that is not 0), the
                    // box stays ticked. Without a fix, polling starts and the box is unticked
                    // until message 2 ticks it again. With location off, the settings dialog is
                    // shown instead.
                    if (location.hasLocationEnabled()) {
                        if (location.getLatitude() != 0 || location.getLongitude() != 0) {
                            cBoxNewLocation.setChecked(true);
                        } else {
                            startProcessOfGettingLocation();
                            cBoxYesUseMyCoordinates.setChecked(false);
                        }
                    } else {
                        showLocationSettingsDialog();
                        cBoxYesUseMyCoordinates.setChecked(false);
                    }

                }
            }
        });

        cBoxNoHeresTheAddress = (CheckBox) findViewById(R.id.cb_no_heres_the_address);

        cBoxNoHeresTheAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cBoxYesUseMyCoordinates.setChecked(false);
                cBoxNewLocation.setChecked(true);

                // The picked address and coordinates come back through onActivityResult under
                // PLACE_PIN_ON_MAP_REQUEST_CODE.
                startActivityForResult(new Intent(NewLocationActivity.this, PlacePinOnMapActivity.class),
                        PLACE_PIN_ON_MAP_REQUEST_CODE);

            }
        });

        eTBrandName = (EditText) findViewById(R.id.et_brand_name);
        eTLocationAddress = (EditText) findViewById(R.id.et_loc_address);
        // Removing the key listener stops typing, so the address text only changes through setText
        // from the map result or the coordinates handler.
        eTLocationAddress.setKeyListener(null);

        eTLocationAddress.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text change, including setting it to empty, marks the map address as the
                // chosen source and the entry as a new location. Callers that want a different
                // state reset the boxes after calling setText.
                cBoxNoHeresTheAddress.setChecked(true);
                cBoxNewLocation.setChecked(true);
            }
        });

        sendNewLocationBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order. An empty or blank brand name shows the brand dialog. The
                // coordinates option geocodes first and sends from onPostExecute. A new location
                // with neither a usable pin nor any place source shows the address dialog.
                // Everything else sends at once. For example, with "new location" and the
                // map-address box ticked but both coordinates still 0, the address dialog appears.
                if (eTBrandName.getText().toString().trim().equalsIgnoreCase("")) {
                    showWithoutBrandNameDialog();
                    return;
                } else if (cBoxYesUseMyCoordinates.isChecked()) {
                    showCustomRotatingImage();
                    new ReverseGeocodingTask(getBaseContext()).execute();
                    return;
                } else if (cBoxNewLocation.isChecked()
                        && (((cBoxNoHeresTheAddress.isChecked() && locAddressLat == 0 && locAddressLng == 0) || (!cBoxYesUseMyCoordinates
                        .isChecked() && !cBoxNoHeresTheAddress.isChecked())))) {
                    showWithoutAddressDialog();
                    return;
                }

                showCustomRotatingImage();
                sendNewLocationToServer();
            }
        });

        location = new SimpleLocation(this);
    }

    private void setScreen() {

        // Extras are optional; without them fromScreen stays null and no box is preset, and
        // selectedBrandId falls back to 0.
        if (getIntent().getExtras() != null) {
            fromScreen = getIntent().getStringExtra("fromScreen");
            brandName = getIntent().getStringExtra("brandName");
            selectedBrandId = getIntent().getIntExtra("selectedBrandId", 0);
        }

        // When launched from BizSettingActivity, the brand is already known, so the brand field is
        // filled and made read-only and only a location is being added.
        if (fromScreen != null && fromScreen.equalsIgnoreCase(BizSettingActivity.class.getSimpleName())) {
            cBoxNewLocation.setChecked(true);
            eTBrandName.setText(brandName);
            eTBrandName.setKeyListener(null);
        }
        if (fromScreen != null && fromScreen.equalsIgnoreCase(BrandListActivity.class.getSimpleName())) {
            cBoxNewBrand.setChecked(true);
        }
    }

    private void showWithoutAddressDialog() {
        final Dialog pDialog = new Dialog(this, R.style.Dialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(NewLocationActivity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_new_loc_without_address, null);

        Button positiveBtn = (Button) layout.findViewById(R.id.positiveButton);
        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The posted Runnable is empty, so the only effect of the positive button is
                // closing the dialog and returning to the form.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                    }
                }, 100);

                pDialog.dismiss();
            }
        });

        Button negativeBtn = (Button) layout.findViewById(R.id.negativeButton);
        negativeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The negative button abandons the whole screen, not just the dialog.
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                pDialog.dismiss();
            }
        });

        // Width is 300 dp converted to pixels for the current screen; at a density of 2.0 that is
        // 600 px. Not cancelable, so only the two buttons close it.
        pDialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                300, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT));
        pDialog.getWindow().setGravity(Gravity.CENTER);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void showWithoutBrandNameDialog() {
        final Dialog pDialog = new Dialog(this, R.style.Dialog);
        LayoutInflater inflater = (LayoutInflater) getSystemService(NewLocationActivity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_new_loc_without_brand, null);

        Button positiveBtn = (Button) layout.findViewById(R.id.positiveButton);
        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Focus and keyboard are requested 100 ms later, after the dismiss call below has
                // run, so the dialog is gone before the brand field takes focus.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        eTBrandName.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(eTBrandName, 0);
                        }

                    }
                }, 100);

                pDialog.dismiss();
            }
        });

        Button negativeBtn = (Button) layout.findViewById(R.id.negativeButton);
        negativeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                pDialog.dismiss();
            }
        });

        pDialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                300, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT));
        pDialog.getWindow().setGravity(Gravity.CENTER);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void sendNewLocationToServer() {
        try {

            final NewLocationAsyncTask task = new NewLocationAsyncTask(getBaseContext());
            task.setResponseResultListener(new IntegerResponseListener() {

                @Override
                public void gotResponse(Integer response) {
                    try {
                        hideCustomRotatingImage();

                        MyLog.i(TAG, "Response  : " + response);
                        Toast.makeText(getApplicationContext(), getString(R.string.new_location_message),
                                Toast.LENGTH_LONG).show();
                        finish();

                        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                    } catch (Exception ex) {
                    }
                }
            });

            // Read once so the address, latitude and longitude below all come from the same
            // source.
            boolean isMyLocationChecked = cBoxYesUseMyCoordinates.isChecked();

            // Positional parameters for NewLocationAsyncTask: brand name, brand id, address, city,
            // state, new-brand flag, new-location flag, latitude, longitude. Flags are "1" or "0",
            // and the doubles become text such as "0.0" when no coordinates exist.
            String[] params = new String[] { eTBrandName.getText().toString() + "", selectedBrandId + "",
                    (cBoxYesUseMyCoordinates.isChecked() ? locAddress : eTLocationAddress.getText().toString()),
                    city, state, (cBoxNewBrand.isChecked() ? "1" : "0") + "",
                    (cBoxNewLocation.isChecked() ? "1" : "0") + "",
                    (isMyLocationChecked ? location.getLatitude() : locAddressLat) + "",
                    (isMyLocationChecked ? location.getLongitude() : locAddressLng) + "" };
            // From Honeycomb on, the thread pool executor lets this task run alongside other
            // AsyncTasks; older versions use plain execute.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                task.execute(params);
            }
        } catch (Exception ex) {
            hideCustomRotatingImage();
            MyLog.e(TAG, ex.getMessage(), ex);
        }
    }

    private boolean showLocationSettingsDialog() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        String text_message = getString(R.string.location_message);

        final Dialog pDialog = new Dialog(this, R.style.Dialog);

        LayoutInflater inflater = (LayoutInflater) getSystemService(NewLocationActivity.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_location_services, null);
        ((TextView) layout.findViewById(R.id.text_message)).setText(text_message);

        Button positiveBtn = (Button) layout.findViewById(R.id.positiveButton);
        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    SimpleLocation.openSettings(NewLocationActivity.this);
                    // Set only after openSettings returns without an exception, so onResume polls
                    // only when the settings screen was actually opened.
                    gotoSettings = true;
                } catch (Exception ex) {
                    MyLog.e(TAG, ex.getMessage(), ex);
                }
                pDialog.dismiss();
            }
        });

        Button negativeBtn = (Button) layout.findViewById(R.id.negativeButton);
        negativeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pDialog.dismiss();
            }
        });

        pDialog.addContentView(layout, new ViewGroup.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                300, getResources().getDisplayMetrics()), ViewGroup.LayoutParams.WRAP_CONTENT));
        pDialog.getWindow().setGravity(Gravity.CENTER);
        // Unlike the other dialogs, this one does not dim the screen behind it.
        pDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        pDialog.setCancelable(false);
        pDialog.show();

        // Always returns true; the shown caller ignores the value.
        return true;
    }

    @Override
    public void onBackPressed() {
        try {
            // Back is routed through checkSelections instead of the default handling, so leaving
            // happens only via finish there or in the dialogs.
            checkSelections();
        } catch (Exception ex) {
            MyLog.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public void onTitleBackClick(android.view.View v) {
        try {
            checkSelections();
        } catch (Exception ex) {
            MyLog.e(TAG, ex.getMessage(), ex);
        }
    }

    private void checkSelections() {

        try {
            // An untouched form closes at once with the slide-out animation; otherwise the user is
            // asked whether to send before leaving.
            if (isAnyOneSelected()) {
                showSendNewLocationDialog();
            } else {
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
            }
        } catch (Exception ex) {
            MyLog.e(getClass().getSimpleName(), ex.getMessage(), ex);
        }
    }

    private void showSendNewLocationDialog() {
        // The first listener is the send path and repeats the send button's checks; the second
        // closes the screen without sending.
        DataUtils.showSaveChangesDialog(NewLocationActivity.this,
                getString(R.string.new_location_dialog_header_text), getString(
                        R.string.alert_save_new_loc_changes_text).toString(), new MyDialogClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (eTBrandName.getText().toString().trim().equalsIgnoreCase("")) {
                        showWithoutBrandNameDialog();
                        dialog.dismiss();
                        return;
                    } else {
                        if (cBoxYesUseMyCoordinates.isChecked()) {
                            showCustomRotatingImage();
                            // In this branch the screen stays open and sending starts after
                            // geocoding; the other branch starts sending and finishes right away
                            // without waiting for the response.
                            new ReverseGeocodingTask(getBaseContext()).execute();
                        } else {
                            if (cBoxNewLocation.isChecked()
                                    && (((cBoxNoHeresTheAddress.isChecked() && locAddressLat == 0 && locAddressLng == 0) || (!cBoxYesUseMyCoordinates
                                    .isChecked() && !cBoxNoHeresTheAddress.isChecked())))) {
                                showWithoutAddressDialog();
                                dialog.dismiss();
                                return;
                            }

                            sendNewLocationToServer();

                            finish();
                            overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                        }
                    }
                } catch (Exception ex) {
                }
                dialog.dismiss();
            }

        }, new MyDialogClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
                dialog.dismiss();
            }
        }, R.drawable.alerticonmylocations);
    }

    /**
     * Returns false, meaning nothing to save, in three cases. From BizSettingActivity, new brand
     * is unticked, no place source is ticked and the address is blank. From BrandListActivity, new
     * location is unticked, the brand name is blank, no place source is ticked and the address is
     * blank. From any screen, coordinates, new brand and new location are all unticked and both
     * text fields are blank.
     */
    private boolean isAnyOneSelected() {
        return !((fromScreen != null && fromScreen.equalsIgnoreCase(BizSettingActivity.class.getSimpleName())
                && !cBoxNewBrand.isChecked() && !cBoxYesUseMyCoordinates.isChecked()
                && !cBoxNoHeresTheAddress.isChecked() && eTLocationAddress.getText().toString().trim()
                .equalsIgnoreCase("")) || (fromScreen != null
                && fromScreen.equalsIgnoreCase(BrandListActivity.class.getSimpleName()) && !cBoxNewLocation.isChecked()
                && eTBrandName.getText().toString().trim().equalsIgnoreCase("") && !cBoxYesUseMyCoordinates
                .isChecked() && !cBoxNoHeresTheAddress.isChecked() && eTLocationAddress.getText().toString().trim()
                .equalsIgnoreCase(""))
                || (!cBoxYesUseMyCoordinates.isChecked()
                && !cBoxNewBrand.isChecked()
                && !cBoxNewLocation.isChecked()
                && eTLocationAddress.getText().toString().trim().equalsIgnoreCase("")
                && eTBrandName.getText().toString().trim().equalsIgnoreCase("")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == PLACE_PIN_ON_MAP_REQUEST_CODE) {
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra leaves the coordinate at 0, which the check below treats as
                    // no usable pin.
                    locAddress = data.getStringExtra("address");
                    locAddressLat = data.getDoubleExtra("lat", 0);
                    locAddressLng = data.getDoubleExtra("lng", 0);

                    MyLog.i(TAG, "address : " + locAddress);
                    // Setting the text fires afterTextChanged, which ticks the map-address and
                    // new-location boxes; the else branch then unticks the map-address box again
                    // when either coordinate is 0.
                    eTLocationAddress.setText(locAddress);

                    // Both coordinates must be non-zero here for the pin to be kept. A pin with
                    // only one zero coordinate clears the address, city and state, while the text
                    // field still shows the returned address.
                    if (locAddressLat != 0 && locAddressLng != 0) {
                        city = data.getStringExtra("city");
                        state = data.getStringExtra("state");

                        cBoxNoHeresTheAddress.setChecked(true);
                    } else {
                        cBoxNoHeresTheAddress.setChecked(false);
                        city = "";
                        state = "";
                        locAddress = "";
                    }

                }
            }
        } catch (Exception ex) {
            // Any failure while reading the result, such as a null Intent, is only reported as a
            // toast.
            Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the device's current coordinates, not the task's parameters, which are never passed. It
     * writes locAddress, city and state on the worker thread, and the send in onPostExecute reads
     * them on the UI thread after the work is done.
     */
    private class ReverseGeocodingTask extends AsyncTask<Double, Void, String> {
        Context mContext;

        public ReverseGeocodingTask(Context context) {
            super();
            mContext = context;
        }

        @Override
        protected String doInBackground(Double... params) {

            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            String addressText = "";

            List<Address> addresses = null;
            Address address = null;
            // These belong to the device's point only, so a failed lookup leaves them empty.
            locAddress = "";
            city = "";
            state = "";
            try {
                // At most one candidate address is requested for the current fix.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                if (addresses != null && addresses.size() > 0) {
                    MyLog.i("DataUtils", "Address Name : " + addresses.get(0).getAddressLine(0)
                            + addresses.get(0).toString());
                    address = addresses.get(0);

                    city = addresses.get(0).getLocality();
                    state = addresses.get(0).getAdminArea();

                    // Format the first line of address
                    locAddress = String.format("%s %s",
                            address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "",
                            address.getCountryName());
                }
            } catch (Exception ex) {
                MyLog.e(getClass().getSimpleName(), ex.getMessage(), ex);
            }

            // The returned text stays empty; onPostExecute ignores it and the result travels
            // through the fields set above.
            return addressText;
        }

        @Override
        protected void onPostExecute(String addressText) {
            // The request is sent even if geocoding failed. In that case city, state and
            // locAddress are empty.
            sendNewLocationToServer();
        }

    }
}

/*
 * Robolectric tests for the location chooser, covering five behaviours. A searched place becomes
 * the map's here-now location and a recent location. The map centre can be saved under a typed
 * name and made home, and row icons save and remove places. Saving is disabled near a saved place,
 * and saved places are renamed in place. setUp resets the app and puts the camera at 40.6937,
 * -75.1902, the point the chooser offers to save. start opens the chooser and idles a second;
 * chooserOver opens it from the map's button and pauses the map beneath it.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.adapter.SearchListAdapter;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.GeneralEnums.LocationType;
import com.renbetia.cherripik.dao.DatabaseHelper;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.manager.UserManager;
import com.renbetia.cherripik.wrapper.SearchLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 20-22 on the location chooser: choose a place, save it to my locations, rename in place. */
@RunWith(RobolectricTestRunner.class)
public class ChangeLocationActivityTest
{
    private Application app;
    private UserManager um;
    private DatabaseHelper db;

    @Before
    public void setUp()
    {
        app = TestSupport.freshApp();
        um = CherriPikDataContainer.getDataContainer().getUserManager();
        db = CherriPikDataContainer.getDataContainer().getDatabaseHelper(app);
        // The camera starts at zoom 15; choosing a searched place later moves it to zoom 17.
        CherriPikDataContainer.getDataContainer().setCurrentCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(40.6937, -75.1902), 15));
    }

    private static void idle(int ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ChangeLocationActivity start(Intent intent)
    {
        ChangeLocationActivity a = Robolectric.buildActivity(ChangeLocationActivity.class, intent).setup().get();
        // A second of idle time lets the chooser's startup work, and any first dialog, appear
        // before the test acts.
        idle(1000);
        return a;
    }

    private SearchLocation saved(String name, double lat, double lon) throws Exception
    {
        // Longitude comes before latitude in this constructor, as in the recent location seeded in
        // aRowIconSavesAndRemovesAPlace.
        return um.saveMyLocation(db, new SearchLocation(0, name, null, null, lon, lat, 0, null, false));
    }

    private static View row(ChangeLocationActivity a, int i)
    {
        // Idling first lets the list lay out its rows before a child is read.
        idle(10);
        return ((ListView) a.findViewById(R.id.list_view)).getChildAt(i);
    }

    /** The map opens the chooser and stays paused under it. */
    private static ChangeLocationActivity chooserOver(ActivityController<HomeActivity> home)
    {
        home.get().findViewById(R.id.btnlocationchooser).performClick();
        // The map is paused under the chooser; the first test later resumes it to see the chosen
        // place applied.
        home.pause();
        return start(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void aSearchedPlaceIsStoredAsRecentAndTheMapMovesThere() throws Exception
    {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle(3000);
        ChangeLocationActivity a = chooserOver(home);
        a.findViewById(R.id.search_locations).performClick();
        ((EditText) a.findViewById(R.id.et_brand_name)).setText("East");
        final ListView list = (ListView) a.findViewById(R.id.list_view);
        // Search results arrive asynchronously, so "East" is waited on until exactly one match,
        // Easton PA, is listed.
        TestSupport.waitUntil(() -> list.getCount() == 1, 10000);
        assertEquals("Easton PA", ((SearchLocation) list.getItemAtPosition(0)).getName());
        list.performItemClick(row(a, 0), 0, 0);
        // Picking a result closes the chooser. Once the map resumes, it sets the here-now location
        // and centres the camera there at zoom 17.
        assertTrue(a.isFinishing());
        idle(10);
        home.resume();
        TestSupport.waitUntil(() -> CherriPikDataContainer.getDataContainer().getHereNowLocation() != null, 5000);

        assertEquals("Easton PA", CherriPikDataContainer.getDataContainer().getHereNowLocation().getName());
        CameraPosition camera = CherriPikDataContainer.getDataContainer().getCurrentCameraPosition();
        assertEquals(40.6884, camera.target.latitude, 1e-6);
        assertEquals(-75.2207, camera.target.longitude, 1e-6);
        assertEquals(17f, camera.zoom, 0f);
        List<SearchLocation> recent = um.getRecentLocations(db);
        // The pick is also stored once among the recent locations.
        assertEquals(1, recent.size());
        assertEquals("Easton PA", recent.get(0).getName());

        // Saving the chosen place takes its name without asking the geocoder.
        a = chooserOver(home);
        assertFalse(a.isFinishing());
        a.findViewById(R.id.save_curr_to_my_loc).performClick();
        assertEquals("Easton PA", um.getMyLocations(db).get(0).getName());
    }

    @Test
    public void noneSavedPromptHereNowAndOfflineSearch()
    {
        ChangeLocationActivity a = start(null);
        // With no saved places the chooser opens with a dialog; ticking its box and closing stores
        // that the dialog should not return.
        Dialog noneSaved = ShadowDialog.getLatestDialog();
        ((CheckBox) noneSaved.findViewById(R.id.dont_show_my_loc_dialog)).setChecked(true);
        noneSaved.findViewById(R.id.close_dialog).performClick();
        assertTrue(DataUtils.isMyLocationDialogCanceled());
        a.findViewById(R.id.search_locations).performClick();
        // The network is removed after the search tab is chosen, so typing "New" brings up the
        // no-network alert instead of a search.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) a.findViewById(R.id.et_brand_name)).setText("New");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.network_not_available), ((TextView) alert.findViewById(R.id.dialog_message)).getText().toString());

        // Here-now closes the chooser, marks the map data as updated and broadcasts
        // LOCATION_CHOOSER_ACTION_HERE_NOW as the last intent.
        a.findViewById(R.id.btn_here_now).performClick();
        idle(10);
        assertTrue(a.isFinishing());
        assertTrue(CherriPikDataContainer.getDataContainer().isDataUpdatedOnMap());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("LOCATION_CHOOSER_ACTION_HERE_NOW", sent.get(sent.size() - 1).getStringExtra("broadcastType"));
    }

    @Test
    public void theMapCentreIsSavedUnderATypedNameAndMadeHome() throws Exception
    {
        ChangeLocationActivity a = start(null);
        a.findViewById(R.id.save_curr_to_my_loc).performClick();
        final EditText name = (EditText) a.findViewById(R.id.et_my_location_name);
        // The name field shows once the save press is handled; 500 ms later its text is the
        // address-not-found string.
        TestSupport.waitUntil(() -> name.getVisibility() == View.VISIBLE, 5000);
        idle(500);
        assertEquals(a.getString(R.string.location_address_not_found), name.getText().toString());

        name.setText(" ");
        // A name of a single space is refused with a toast, and nothing is stored.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(a.getString(R.string.enter_valid_myloc_name), ShadowToast.getTextOfLatestToast());
        assertTrue(um.getMyLocations(db).isEmpty());

        name.setText("Work");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle(10);
        List<SearchLocation> mine = um.getMyLocations(db);
        assertEquals(1, mine.size());
        assertEquals("Work", mine.get(0).getName());
        // The stored place is the camera centre set in setUp.
        assertEquals(40.6937, mine.get(0).getLat(), 0);
        // The dialog after saving offers to make the place home. Accepting gives it the home id,
        // titles the save row Home and disables that button.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        idle(10);
        assertEquals(mine.get(0).getId(), um.getHomeLocation(db).getId());
        assertEquals("Home", ((TextView) a.findViewById(R.id.save_curr_to_my_loc_title_text)).getText().toString());
        assertFalse(a.findViewById(R.id.save_curr_to_my_loc).isEnabled());
    }

    @Test
    public void aRowIconSavesAndRemovesAPlace() throws Exception
    {
        um.saveRecentLocation(db, new SearchLocation(0, "Easton PA", "Easton", "PA", -75.2207, 40.6884, 0, LocationType.RECENT_LOCATION.toString(), false));
        ChangeLocationActivity a = start(null);
        View icon = row(a, 0).findViewById(R.id.item_icon);
        // The icon on a recent row saves it to my locations; declining the follow-up dialog leaves
        // no home, shown by id -1.
        icon.performClick();
        idle(10);
        assertEquals(1, um.getMyLocations(db).size());
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertEquals(-1, um.getHomeLocation(db).getId());

        a.findViewById(R.id.my_location).performClick();
        // A saved place's removal is told once, when confirmed; a cancel tells nothing.
        List<Boolean> told = new ArrayList<>();
        ((SearchListAdapter) ((ListView) a.findViewById(R.id.list_view)).getAdapter()).setResponseResultListener((saved, id, list) -> told.add(saved));
        row(a, 0).findViewById(R.id.item_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertEquals("[]", told.toString());
        row(a, 0).findViewById(R.id.item_icon).performClick();
        // Only the confirmed removal calls the listener, once and with false, and it empties my
        // locations.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        idle(10);
        assertTrue(um.getMyLocations(db).isEmpty());
        assertEquals("[false]", told.toString());
    }

    @Test
    public void saveIsOffWithin1000mOfASavedPlace() throws Exception
    {
        // With the camera at 40.6937, Far lies 0.01° of latitude north, about 1112 m away, so
        // saving stays enabled under the default title.
        saved("Far", 40.7037, -75.1902);
        ChangeLocationActivity a = start(null);
        assertTrue(a.findViewById(R.id.save_curr_to_my_loc).isEnabled());
        assertEquals(a.getString(R.string.save_curr_to_my_loc_title), ((TextView) a.findViewById(R.id.save_curr_to_my_loc_title_text)).getText().toString());

        // Office lies 0.0045° north, about 500 m, which is within 1000 m. A new chooser therefore
        // disables saving and shows Office's name in place of the title.
        saved("Office", 40.6982, -75.1902);
        a = start(null);
        assertFalse(a.findViewById(R.id.save_curr_to_my_loc).isEnabled());
        assertEquals("Office", ((TextView) a.findViewById(R.id.save_curr_to_my_loc_title_text)).getText().toString());
    }

    @Test
    public void renameModeStoresEachNewName() throws Exception
    {
        saved("Alpha", 40.1, -75.1);
        saved("Beta", 40.2, -75.2);
        ChangeLocationActivity a = start(null);
        a.findViewById(R.id.my_location).performClick();
        TextView right = (TextView) a.findViewById(R.id.right_title);
        // The right title switches rename mode on; clicking row 1 then opens its name field.
        right.performClick();
        ListView list = (ListView) a.findViewById(R.id.list_view);
        list.performItemClick(row(a, 1), 1, 1);
        ((EditText) row(a, 1).findViewById(R.id.et_my_location_name)).setText("Gym");
        // Pressing the right title again ends rename mode, stores Gym for the second saved place,
        // Beta, and shows it in the row.
        right.performClick();
        assertEquals(a.getString(R.string.right_title_rename_text), right.getText().toString());
        assertEquals("Gym", um.getMyLocations(db).get(1).getName());
        assertEquals("Gym", ((TextView) row(a, 1).findViewById(R.id.item_name)).getText().toString());

        // A tap below the rows stores the new name as Done does.
        right.performClick();
        list.performItemClick(row(a, 0), 0, 0);
        ((EditText) row(a, 0).findViewById(R.id.et_my_location_name)).setText("Pool");
        // x is the list's middle and y is 5 pixels above its bottom, clear of both rows; the up
        // event follows the down by 50 ms.
        float x = list.getWidth() / 2f, y = list.getHeight() - 5;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("Pool", um.getMyLocations(db).get(0).getName());
    }
}

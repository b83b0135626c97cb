/*
 * Drives HomeActivity under Robolectric by sending DATA_CHANGE_ACTION broadcasts, each tagged with
 * a broadcastType extra. It then checks the map's pins, camera and selection state through the
 * CherriPikDataContainer singleton. setUp simulates a GPS fix and waits for the first non-empty
 * pin list, which is kept in firstPins so a later reload can be told apart by reference. Every
 * wait goes through the local waitUntil, which moves the main looper's clock on while polling, so
 * work the map posts with a delay gets to run.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;
import com.renbetia.cherripik.wrapper.CategoryWrapper;
import com.renbetia.cherripik.wrapper.SearchLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

/** Job 46: the map's DATA_CHANGE_ACTION receiver, the UPDATE_MAP_DATA it sends, and dataUpdatedOnMap. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityReceiverTest
{
    /**
     * The simulated device fix; the here-now test expects the camera back at DEVICE_LAT within
     * 1e-6 degrees.
     */
    private static final double DEVICE_LAT = 40.6575, DEVICE_LON = -75.0830;

    /**
     * Kept as a controller rather than the activity so tests can pause, stop, restart and resume
     * the map around the other screens they open.
     */
    private ActivityController<HomeActivity> home;
    /**
     * The container's list once the first load finished; tests compare by reference (!=) to detect
     * that a reload replaced it, and read these same objects' markers after a brand is hidden.
     */
    private ArrayList<CategoryLocationDetailWrapper> firstPins;

    private static CherriPikDataContainer data()
    {
        return CherriPikDataContainer.getDataContainer();
    }

    /** As TestSupport.waitUntil, with the looper's clock moving on so that the map's delayed posts come due. */
    private static void waitUntil(BooleanSupplier condition, long timeoutMs)
    {
        TestSupport.waitUntil(() -> {
            // Each poll advances the main looper by 20 ms before checking, so tasks posted with a
            // delay come due while the condition is being polled.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    /** The device has a fix; the map starts on it and shows its first pins. */
    @Before
    public void setUp()
    {
        Context app = TestSupport.freshApp();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(DEVICE_LAT);
        fix.setLongitude(DEVICE_LON);
        // The fix is simulated before the activity is built, so it is already available when
        // setup() runs.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Waits up to 10 s; the null check is needed because the list may not exist before the
        // first load.
        waitUntil(() -> data().getCurrentBrandLocations() != null && !data().getCurrentBrandLocations().isEmpty(), 10000);
        firstPins = data().getCurrentBrandLocations();
    }

    /** The brands of the pins the map shows (visible markers), e.g. "[1, 2, 3, 4]". */
    private static String shownBrands(List<CategoryLocationDetailWrapper> pins)
    {
        TreeSet<Integer> brands = new TreeSet<>();
        // A pin counts as shown when it has no marker yet or its marker is visible. The TreeSet
        // drops duplicate brands and sorts them, so the string is stable, e.g. pins of brands 4,
        // 1, 2, 1 give "[1, 2, 4]".
        for (CategoryLocationDetailWrapper pin : pins) if (pin.getMarker() == null || pin.getMarker().isVisible()) brands.add(pin.getBrandId());
        return brands.toString();
    }

    /**
     * The broadcastType extra selects which case the receiver handles; the caller's intent is
     * changed in place and may already carry further extras.
     */
    private static void send(String broadcastType, Intent intent)
    {
        intent.setAction("com.renbetia.cherripik.DATA_CHANGE_ACTION");
        RuntimeEnvironment.getApplication().sendBroadcast(intent.putExtra("broadcastType", broadcastType));
    }

    @Test
    public void aPickedCategoryClosesTheScreensAboveTheMapWhichReloadsIt()
    {
        // The map is stopped first so Settings and then the category picker sit above it, as in
        // normal navigation.
        home.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup().pause().stop();
        PickACategoryActivity pick = Robolectric.buildActivity(PickACategoryActivity.class).setup().get();
        ExpandableListView groups = pick.findViewById(R.id.cat_list);
        // Finds the group position of category 102; the loop assumes that category is listed in
        // the adapter.
        int g = 0;
        while (((CategoryWrapper) groups.getExpandableListAdapter().getGroup(g)).getCatId() != 102) g++;
        // Clicks the group with a null view, using its position as the id, then waits up to 2 s
        // for the picker to finish itself.
        groups.performItemClick(null, g, g);
        waitUntil(pick::isFinishing, 2000);

        // Settings, resumed after the pick, must be finishing as well. The map must then clear
        // dataUpdatedOnMap on resume and reload to show brands 4, 5 and 6.
        assertTrue(settings.restart().resume().get().isFinishing());
        home.restart().resume();
        assertFalse(data().isDataUpdatedOnMap());
        waitUntil(() -> shownBrands(data().getCurrentBrandLocations()).equals("[4, 5, 6]"), 10000);
    }

    @Test
    public void aHiddenBrandLeavesTheMapAndTheBrandListFollows()
    {
        // The brand list is opened alongside the map and first waits until it has one row per
        // initial pin.
        BrandListActivity brandList = Robolectric.buildActivity(BrandListActivity.class).setup().get();
        ListView rows = brandList.findViewById(R.id.biz_list_view);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == firstPins.size(), 5000);

        // Brand 3 goes into the hide preference before the broadcast, which must then take its
        // pins off the map.
        DataUtils.addBrandToHidePrefernce(DataUtils.extractBrandFromHashMapById(3));
        send("HIDE_BIZ_ACTION", new Intent());
        waitUntil(() -> !shownBrands(data().getCurrentBrandLocations()).contains("3"), 2000);
        // The original pin objects keep their markers; only brand 3's markers become invisible.
        for (CategoryLocationDetailWrapper pin : firstPins) assertEquals(pin.getBrandId() != 3, pin.getMarker().isVisible());
        // The brand list updates asynchronously, so its rows are polled until they show brands 1,
        // 2 and 4.
        waitUntil(() -> {
            List<CategoryLocationDetailWrapper> listed = new ArrayList<>();
            for (int i = 0; i < rows.getAdapter().getCount(); i++) listed.add((CategoryLocationDetailWrapper) rows.getAdapter().getItem(i));
            return shownBrands(listed).equals("[1, 2, 4]");
        }, 5000);
    }

    /** How a chosen place moves the map: ChangeLocationActivityTest. */
    @Test
    public void aChosenPlaceAndThenHereNowMoveTheMap()
    {
        // Longitude is passed first and latitude second, which is why the camera check below
        // expects latitude 40.6668.
        SearchLocation alpha = new SearchLocation(-75.1579, 40.6668);
        alpha.setName("Alpha");
        send("LOCATION_CHOOSER_ACTION", new Intent().putExtra("chooseLocation", alpha));
        // Compares latitude exactly, so the chosen value must reach the camera unchanged; a new
        // list object shows that the pins were reloaded there.
        waitUntil(() -> data().getCurrentCameraPosition().target.latitude == 40.6668 && data().getCurrentBrandLocations() != firstPins, 10000);
        // Choosing a place deselects the here-now button.
        assertFalse(home.get().findViewById(R.id.btnherenow).isSelected());
        ArrayList<CategoryLocationDetailWrapper> alphaPins = data().getCurrentBrandLocations();

        // Also waits for the reload there, which would otherwise land in the next test.
        send("LOCATION_CHOOSER_ACTION_HERE_NOW", new Intent());
        // Here-now must reselect the button, move the camera back to the device fix and load a
        // list other than Alpha's.
        waitUntil(() -> home.get().findViewById(R.id.btnherenow).isSelected()
                && Math.abs(data().getCurrentCameraPosition().target.latitude - DEVICE_LAT) < 1e-6
                && data().getCurrentBrandLocations() != alphaPins, 10000);
        assertEquals("HERE_NOW", data().getHereNowLocation().getLocationTypeForShowOnMap());
    }

    /** The filtered pins of SHOW_ON_MAP_ACTION and FILTERED_MODE_OFF_ACTION: ShowOnMapTest. */
    @Test
    public void aSelectedBrandsOffersAndLocations()
    {
        // A request for brand 1 must set the selected-brand-offer flag, and a request for brand 12
        // must clear it again.
        send("OFFER_COUNT_ACTION", new Intent().putExtra("brandId", 1));
        waitUntil(() -> data().isSelectedBrandOffer(), 2000);
        send("OFFER_COUNT_ACTION", new Intent().putExtra("brandId", 12));
        waitUntil(() -> !data().isSelectedBrandOffer(), 2000);

        // Counts brand 2's pins in the first load; the filtered list for that brand must have the
        // same size.
        int brand2Pins = 0;
        for (CategoryLocationDetailWrapper pin : firstPins) if (pin.getBrandId() == 2) brand2Pins++;
        Intent brand2 = new Intent().putExtra("selectedBrandWrapper", DataUtils.extractBrandFromHashMapById(2));
        // new Intent(brand2) copies brand2's extras into a fresh intent, so send() sets the action
        // on the copy and brand2 is left unchanged.
        send("BIZ_CHANGE_ACTION", new Intent(brand2));
        // Copied into a final local so the lambda can capture it.
        final int expected = brand2Pins;
        waitUntil(() -> data().getSelectedBrandLocationsForShowOnMap() != null
                && data().getSelectedBrandLocationsForShowOnMap().size() == expected, 2000);
    }
}

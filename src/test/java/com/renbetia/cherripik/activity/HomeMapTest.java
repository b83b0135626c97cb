/*
 * Checks the map HomeActivity opens on without a location fix and without a network, each test
 * starting from TestSupport.freshApp. The first test hides brand 3 and checks the no-fix toast,
 * then each pin's distance from MapTestSupport's default point, its icon and its visibility. It
 * also checks that the zoom is kept after the activity is destroyed. The second test removes the
 * active network and expects the alert dialog with the network-unavailable message.
 */
package com.renbetia.cherripik.activity;

import static com.renbetia.cherripik.activity.MapTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** Job 5: the map the app opens on shows the category's businesses around the device or default point. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest
{
    @Before
    public void setUp()
    {
        TestSupport.freshApp();
    }

    @Test
    public void withoutAFixTheMapShowsTheRestaurantsAroundTheDefaultPoint()
    {
        // Hidden before the activity starts, so brand 3's pins still appear but with invisible
        // markers.
        DataUtils.addBrandToHidePrefernce(DataUtils.extractBrandFromHashMapById(3));
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        waitFor(() -> pins(home).size() > 0, 20000);
        assertEquals(home.getString(R.string.loading_device_location_not_found), ShadowToast.getTextOfLatestToast());
        // Every restaurant (brands 1-3, and brand 4 whose second category is 101), measured from the default point.
        Set<Integer> brands = new HashSet<>();
        for (CategoryLocationDetailWrapper p : pins(home)) {
            brands.add(p.getBrandId());
            // Each pin's radiusOfSearch must equal its distance in metres from the default point,
            // within 1 m.
            assertEquals(metres(DEFAULT_LAT, DEFAULT_LON, p.getLat(), p.getLon()), p.getRadiusOfSearch(), 1.0);
            assertEquals(DataUtils.getBrandResourceId(p.getBrandId()), p.getBrandResourceId());
            assertNotNull(p.getMarker().getIcon());
            assertEquals(p.getBrandId() != 3, p.getMarker().isVisible());
        }
        // The map's pins and the container's current list are separate lists, checked apart; the
        // test data give 15 and 12.
        assertEquals(15, pins(home).size());
        assertEquals(Set.of(1, 2, 3, 4), brands);
        assertEquals(12, CherriPikDataContainer.getDataContainer().getCurrentBrandLocations().size());
        // The zoom is kept for the next run.
        float zoom = fragment(home, R.id.main_map).getMap().getCameraPosition().zoom;
        // The zoom is read before teardown and compared afterwards, so it must have been saved by
        // the time destroy returns.
        c.pause().stop().destroy();
        assertEquals(zoom, DataUtils.getZoomLevel(), 0.001);
    }

    @Test
    public void offlineTheMapShowsTheNetworkAlert()
    {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.freshApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the activity is built.
        shadowOf(cm).setActiveNetworkInfo(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits up to 20 s for any dialog, then reads its dialog_message view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 20000);
        assertEquals(home.getString(R.string.network_not_available),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
    }
}

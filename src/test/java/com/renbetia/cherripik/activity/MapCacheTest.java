package com.renbetia.cherripik.activity;

import static com.renbetia.cherripik.activity.MapTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/** The rules the map loads by: the search cache by base point and by cardinal points, and when a pan reloads. */
@RunWith(RobolectricTestRunner.class)
public class MapCacheTest
{
    private static final double M_LAT = 1 / 111000.0, M_LON = 1 / 84400.0;

    @Before
    public void setUp()
    {
        TestSupport.freshApp();
        DataUtils.preserveCacheTime(System.currentTimeMillis());
        fix(DEFAULT_LAT, DEFAULT_LON);
    }

    /** Stores an earlier restaurant search around a base point: n pins from id on, at the given point. */
    private static void cached(double baseLat, double baseLon, double radius, int id, int n, double lat, double lon) throws Exception
    {
        CategoryLocationWrapper search = new CategoryLocationWrapper(101, baseLat, baseLon, radius);
        for (int i = 0; i < n; i++) {
            search.getCategoryLocationDetailWrappers().add(new CategoryLocationDetailWrapper(0, id + i, 1, lat + i * M_LAT, lon, 0d, 0d, true, false, null));
        }
        CherriPikDataContainer c = CherriPikDataContainer.getDataContainer();
        c.getUserManager().saveCategoryLocations(c.getDatabaseHelper(RuntimeEnvironment.getApplication()), search);
    }

    private static Set<Integer> ids(HomeActivity home)
    {
        Set<Integer> ids = new TreeSet<>();
        for (CategoryLocationDetailWrapper p : pins(home)) ids.add(p.getLocationId());
        return ids;
    }

    private static Set<Integer> range(int from, int n)
    {
        Set<Integer> ids = new TreeSet<>();
        for (int i = 0; i < n; i++) ids.add(from + i);
        return ids;
    }

    @Test
    public void theCacheServesTheNearest50PinsOfTheEarlierSearchesWithin800mAndTheirRadius() throws Exception
    {
        double lat = DEFAULT_LAT, lon = DEFAULT_LON;
        cached(lat + 700 * M_LAT, lon, 1000, 9001, 30, lat + 700 * M_LAT, lon);
        cached(lat, lon, 100, 9201, 25, lat, lon + 650 * M_LON);
        // Searches that don't cover the point: 900 m away, and 300 m away with a 250 m radius; their pins are nearer.
        cached(lat - 900 * M_LAT, lon, 2000, 9101, 30, lat, lon);
        cached(lat, lon + 300 * M_LON, 250, 9301, 30, lat, lon);
        HomeActivity home = startHome();
        // Of the 55 pins, 650 m to 729 m away, the 5 farthest are left out.
        Set<Integer> expected = range(9001, 25);
        expected.addAll(range(9201, 25));
        assertEquals(expected, ids(home));
    }

    @Test
    public void afterAFarPanTheCacheServesTheCardinalPointsOfTheNewCentre() throws Exception
    {
        double lat = DEFAULT_LAT + 0.15, lon = DEFAULT_LON;
        cached(lat, lon, 1000, 9401, 50, lat, lon + 300 * M_LON);
        // A search whose 100 m radius doesn't reach the points at the edge of the box (about 145 m out at zoom 17).
        cached(lat, lon, 100, 9501, 50, lat, lon);
        HomeActivity home = startHome();
        assertTrue(ids(home).contains(1001));
        pan(home, new LatLng(lat, lon), 17);
        waitFor(() -> ids(home).equals(range(9401, 50)), 20000);
    }

    @Test
    public void cachedPinsWithoutAnOfferCountGetTheirMarkers() throws Exception
    {
        CategoryLocationWrapper search = new CategoryLocationWrapper(101, DEFAULT_LAT, DEFAULT_LON, 1000d);
        for (int i = 0; i < 50; i++) {
            search.getCategoryLocationDetailWrappers().add(new CategoryLocationDetailWrapper(0, 9601 + i, 1, DEFAULT_LAT + i * 100 * M_LAT, DEFAULT_LON, 0d, null, true, false, null));
        }
        CherriPikDataContainer c = CherriPikDataContainer.getDataContainer();
        c.getUserManager().saveCategoryLocations(c.getDatabaseHelper(RuntimeEnvironment.getApplication()), search);
        HomeActivity home = startHome();
        assertEquals(range(9601, 50), ids(home));
        for (CategoryLocationDetailWrapper p : pins(home)) assertNotNull(p.getMarker());
        // and they open their panel, without the offers section.
        openPanel(home, 9601);
        assertEquals(View.GONE, home.findViewById(R.id.offer_detail_parent_layout).getVisibility());
    }

    private static void pan(HomeActivity home, LatLng target, float zoom)
    {
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) home.findViewById(R.id.result_value)).setText("");
        fragment(home, R.id.main_map).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom));
        waitFor(() -> text(home, R.id.result_value).length() > 0, 20000);
    }

    @Test
    public void aPanReloadsOnlyPastTheLoadedRadiusAndAboveZoom8()
    {
        HomeActivity home = startHome();
        ArrayList<CategoryLocationDetailWrapper> first = pins(home);
        // 1 km is well inside the loaded radius (the farthest restaurant, about 12 km).
        pan(home, new LatLng(DEFAULT_LAT, DEFAULT_LON + 1000 * M_LON), 13);
        assertEquals("false", text(home, R.id.result_value));
        // 40 km out at zoom 8 passes the radius, but the map is too far out to load.
        pan(home, new LatLng(DEFAULT_LAT, DEFAULT_LON + 40000 * M_LON), 8);
        assertEquals("true", text(home, R.id.result_value));
        assertSame(first, pins(home));
        // The same at zoom 12 loads around the new centre.
        LatLng far = new LatLng(DEFAULT_LAT, DEFAULT_LON + 40000 * M_LON);
        pan(home, far, 12);
        assertEquals("true", text(home, R.id.result_value));
        waitFor(() -> pins(home) != first && pins(home).size() > 0, 20000);
        CategoryLocationDetailWrapper p = pins(home).get(0);
        assertEquals(metres(far.latitude, far.longitude, p.getLat(), p.getLon()), p.getRadiusOfSearch(), 1.0);
    }

    @Test
    public void aPanReloadsWithACommaLocaleToo()
    {
        HomeActivity home = startHome();
        ArrayList<CategoryLocationDetailWrapper> first = pins(home);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            pan(home, new LatLng(DEFAULT_LAT, DEFAULT_LON + 40000 * M_LON), 12);
            assertEquals("true", text(home, R.id.result_value));
            waitFor(() -> pins(home) != first && pins(home).size() > 0, 20000);
        } finally {
            Locale.setDefault(locale);
        }
    }
}

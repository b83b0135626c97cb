/*
 * Checks the location rules kept by the UserManager taken from the data container. Recent
 * locations are capped and deduplicated, saved places are unique per position with at most one
 * home, and a saved order is kept with the home sorted first. place() builds SearchLocations that
 * differ only in name, position and type, so each rule is driven by coordinates. Every test works
 * on the DatabaseHelper that the same container supplies.
 */
package com.renbetia.cherripik.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.GeneralEnums.LocationType;
import com.renbetia.cherripik.dao.DatabaseHelper;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.SearchLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The location rules of the app's database, through UserManagerImpl on a real DatabaseHelper. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerImplTest
{
    private UserManager um;
    private DatabaseHelper db;

    @Before
    public void setUp()
    {
        TestSupport.freshApp();
        um = CherriPikDataContainer.getDataContainer().getUserManager();
        db = CherriPikDataContainer.getDataContainer().getDatabaseHelper(TestSupport.freshApp());
    }

    private static SearchLocation place(String name, double lat, double lon, LocationType type)
    {
        // Passes id 0, and the assertions use the ids of the copies the manager returns. The
        // constructor takes longitude before latitude, the reverse of place's parameters.
        return new SearchLocation(0, name, null, null, lon, lat, 0, type.toString(), false);
    }

    @Test
    public void recentLocationsKeepTheTenNewestWithoutDuplicates() throws Exception
    {
        // Saves eleven places, p0 to p10, at latitudes 40.00 to 40.10, each 0.01 apart.
        for (int i = 0; i < 11; i++) {
            um.saveRecentLocation(db, place("p" + i, 40.0 + i / 100.0, -75.0, LocationType.RECENT_LOCATION));
        }
        // Worked: 40.0 + 10/100.0 is 40.10, the position of p10. So the place is matched rather
        // than added, and p10's id comes back.
        SearchLocation again = um.saveRecentLocation(db, place("again", 40.10, -75.0, LocationType.RECENT_LOCATION));
        ArrayList<SearchLocation> recent = um.getRecentLocations(db);
        assertEquals(10, recent.size());
        // Newest first: p10 is at index 0 and p1 at index 9, so p0 was dropped. The duplicate
        // pushed nothing out and did not rename p10.
        assertEquals("p10", recent.get(0).getName());
        assertEquals("p1", recent.get(9).getName());
        assertEquals(recent.get(0).getId(), again.getId());
        // Recent locations are never listed among my locations.
        assertTrue(um.getMyLocations(db).isEmpty());
    }

    @Test
    public void myLocationsAreOnePerPlaceWithOneHome() throws Exception
    {
        SearchLocation a = um.saveMyLocation(db, place("A", 40.1, -75.1, LocationType.MY_LOCATION));
        // The same coordinates as A return A's id, so no second row is made.
        assertEquals(a.getId(), um.saveMyLocation(db, place("A2", 40.1, -75.1, LocationType.MY_LOCATION)).getId());
        SearchLocation b = um.saveMyLocation(db, place("B", 40.2, -75.2, LocationType.MY_LOCATION));
        assertEquals(2, um.getMyLocations(db).size());
        // With no home set, getHomeLocation gives a location with id -1 rather than null.
        assertEquals(-1, um.getHomeLocation(db).getId());

        um.saveHomeLocationById(db, a.getId());
        // Setting B as home after A replaces A, leaving one home.
        um.saveHomeLocationById(db, b.getId());
        assertEquals(b.getId(), um.getHomeLocation(db).getId());
        assertTrue(um.isHomeLocation(db, b));
        assertFalse(um.isHomeLocation(db, a));

        // A point 0.00005 degrees from A's latitude counts as A, while one 0.0005 away does not.
        // So the match tolerance lies between those two values.
        assertNotNull(um.isMyLocation(db, place("near A", 40.10005, -75.1, LocationType.RECENT_LOCATION)));
        assertNull(um.isMyLocation(db, place("far", 40.1005, -75.1, LocationType.RECENT_LOCATION)));

        um.removeHomeLocation(db, b);
        assertEquals(-1, um.getHomeLocation(db).getId());
        // Saving A as home by object returns it flagged as home.
        assertTrue(um.saveHomeLocation(db, a).isHomeLocation());
        assertEquals(a.getId(), um.getHomeLocation(db).getId());
        // Removing A, the current home, succeeds and leaves B as the only saved place.
        assertTrue(um.removeMyLocation(db, a));
        assertNull(um.isMyLocation(db, a));
        assertEquals(1, um.getMyLocations(db).size());
    }

    @Test
    public void orderRowsFollowTheListWithHomeFirst() throws Exception
    {
        SearchLocation a = um.saveMyLocation(db, place("A", 40.1, -75.1, LocationType.MY_LOCATION));
        SearchLocation b = um.saveMyLocation(db, place("B", 40.2, -75.2, LocationType.MY_LOCATION));
        SearchLocation c = um.saveMyLocation(db, place("C", 40.3, -75.3, LocationType.MY_LOCATION));
        c.setHomeLocation(true);
        // The list order is B, A, C, with C flagged as home before the order is saved.
        um.updateMyLocationOrder(db, new ArrayList<SearchLocation>(Arrays.asList(b, a, c)));
        ArrayList<SearchLocation> mine = um.getMyLocations(db);
        // The natural order puts the home first: C gets row index -2 instead of its list position
        // 2, while B and A keep positions 0 and 1.
        Collections.sort(mine);
        assertEquals("C", mine.get(0).getName());
        assertEquals(-2, mine.get(0).getRowIndex());
        assertEquals("B", mine.get(1).getName());
        assertEquals(0, mine.get(1).getRowIndex());
        assertEquals("A", mine.get(2).getName());
        assertEquals(1, mine.get(2).getRowIndex());
    }
}

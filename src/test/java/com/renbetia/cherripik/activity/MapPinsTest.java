/*
 * Robolectric tests of the home map's pin taps, each starting from TestSupport.freshApp() and
 * driven through MapTestSupport's start, tap and wait helpers. The first test centres the camera
 * on one pin at zoom 12 and taps it. It then reads the stacked popup through stacked() and checks
 * three things: closing the popup, hiding a brand, and opening a row's panel. The second test
 * starts with brand 5 as the only favourite and category 1 selected. It removes that favourite
 * from a pin's panel and waits until the reloaded pins and the saved category switch to 101.
 */
package com.renbetia.cherripik.activity;

import static com.renbetia.cherripik.activity.MapTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Marker;
import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The rules behind tapping pins: overlapping pins stack, and the favourites category falls back to 101. */
@RunWith(RobolectricTestRunner.class)
public class MapPinsTest
{
    @Before
    public void setUp()
    {
        // Both tests write preferences (a hidden brand, a favourite, a selected category) that
        // their own assertions later read back.
        TestSupport.freshApp();
    }

    /**
     * Returns the row titles in adapter order, or an empty list whenever the popup parent is not
     * VISIBLE, so a closed popup reads as [] even if its adapter still holds rows.
     */
    private static List<String> stacked(HomeActivity home)
    {
        List<String> titles = new ArrayList<>();
        if (home.findViewById(R.id.biz_detail_stacked_popup_parent).getVisibility() != View.VISIBLE) return titles;
        ListAdapter rows = ((ListView) home.findViewById(R.id.stacked_biz_list)).getAdapter();
        // Each adapter item is cast to BrandWrapper, so a row of any other type would throw
        // ClassCastException here.
        for (int i = 0; i < rows.getCount(); i++) titles.add(((BrandWrapper) rows.getItem(i)).getTitle());
        return titles;
    }

    @Test
    public void pinsOverlappingTheTappedOneOnScreenOpenTheStackedListWithoutHiddenBrands()
    {
        HomeActivity home = startHome();
        // At zoom 12 the pins of Pizza Corner (420 m away) and Morning Brew (1.1 km) overlap Cherry Diner's; Lakeside Grill's (1.2 km west) not.
        Marker diner = pin(home, 1001).getMarker();
        // The zoom fixes which neighbours' icons overlap the tapped one on screen; idle() runs
        // what the camera move queued on the main looper before the tap reads the projection.
        fragment(home, R.id.main_map).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(diner.getPosition(), 12));
        shadowOf(Looper.getMainLooper()).idle();
        tap(home, R.id.main_map, diner);
        assertEquals(List.of("Cherry Diner", "Pizza Corner", "Morning Brew"), stacked(home));
        // Closing the popup hides its parent, so stacked() then returns [] whatever the list still
        // holds.
        home.findViewById(R.id.biz_detail_stacked_popup_parent).findViewById(R.id.pullarrow).performClick();
        assertEquals(List.of(), stacked(home));
        // After hiding brand 4, the same tap lists two rows instead of three, so the dropped row
        // is brand 4's.
        DataUtils.addBrandToHidePrefernce(DataUtils.extractBrandFromHashMapById(4));
        tap(home, R.id.main_map, diner);
        assertEquals(List.of("Cherry Diner", "Pizza Corner"), stacked(home));
        // A row opens its pin's panel.
        ListView rows = home.findViewById(R.id.stacked_biz_list);
        // Clicks the second row (position 1); getView builds that row's view without a recycled
        // one, since Robolectric lays out no rows by itself here.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        waitForPanel(home);
        assertEquals("Pizza Corner", text(home, R.id.biz_name));
        // Opening a row's panel also closes the stacked popup.
        assertEquals(List.of(), stacked(home));
    }

    /**
     * A TreeSet collapses duplicates and compares equal to Set.of by contents, so four pins of one
     * brand read as {5}.
     */
    private static Set<Integer> brands(HomeActivity home)
    {
        Set<Integer> brands = new TreeSet<>();
        for (CategoryLocationDetailWrapper p : pins(home)) brands.add(p.getBrandId());
        return brands;
    }

    @Test
    public void inFavouritesTheLastFavouriteRemovedOnItsPanelBringsBackCategory101()
    {
        // Both preferences are written before the activity starts, so its first load already uses
        // favourite brand 5 and category 1.
        DataUtils.addBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(5));
        DataUtils.preserveSelecetedCatId(1);
        HomeActivity home = startHome();
        assertEquals(Set.of(5), brands(home));
        // Four pins, all of brand 5 according to the line above.
        assertEquals(4, pins(home).size());
        openPanel(home, 1016);
        home.findViewById(R.id.add_to_fav_onoff_state).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The pins reload asynchronously after the confirmation, so the test polls for up to 20 s
        // until the brands are exactly 1 to 4.
        waitFor(() -> brands(home).equals(Set.of(1, 2, 3, 4)), 20000);
        assertEquals(101, DataUtils.getSelecetedCatId());
        // The fallback shows both in the stored selection and in the data container's current
        // category.
        assertEquals(101, CherriPikDataContainer.getDataContainer().getCurreCategoryWrapper().getCatId());
    }
}

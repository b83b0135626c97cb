package com.renbetia.cherripik.activity;

import static com.renbetia.cherripik.activity.MapTestSupport.*;
import static org.junit.Assert.*;


import android.content.Intent;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

/** Job 10: the map shows just a business's, a location's or an offer's pins, until the filter is cleared. */
@RunWith(RobolectricTestRunner.class)
public class ShowOnMapTest
{
    @Before
    public void setUp()
    {
        TestSupport.freshApp();
    }

    /** The location ids of the pins shown. */
    private static Set<Integer> shown(HomeActivity home)
    {
        Set<Integer> ids = new TreeSet<>();
        for (CategoryLocationDetailWrapper p : pins(home)) {
            if (p.getMarker().isVisible()) ids.add(p.getLocationId());
        }
        return ids;
    }

    @Test
    public void aBusinessPageShowsJustItsLocationsUntilTheMapButton()
    {
        HomeActivity home = startHome();
        Set<Integer> restaurants = shown(home);
        // Golden Bakery (brand 5, not a restaurant): its business page's "show on map".
        Intent page = new Intent(home, BizSettingActivity.class).putExtra("selectedBrand", DataUtils.extractBrandFromHashMapById(5));
        Robolectric.buildActivity(BizSettingActivity.class, page).setup().get().findViewById(R.id.show_on_map_parent).performClick();
        waitFor(() -> shown(home).equals(Set.of(1016, 1017, 1018, 1019)), 20000);
        home.findViewById(R.id.footer_nav_map_btn).performClick();
        waitFor(() -> shown(home).equals(restaurants), 20000);
        assertEquals(restaurants.size(), pins(home).size());
    }

    @Test
    public void thePanelShowsJustItsPinUntilHereNow()
    {
        HomeActivity home = startHome();
        Set<Integer> restaurants = shown(home);
        fix(DEFAULT_LAT, DEFAULT_LON);
        openPanel(home, 1001);
        home.findViewById(R.id.show_on_map_parent).performClick();
        assertEquals(Set.of(1001), shown(home));
        home.findViewById(R.id.btnherenow).performClick();
        assertEquals(restaurants, shown(home));
    }

    @Test
    public void aLocationPageAndAnOfferShowJustTheirPins()
    {
        HomeActivity home = startHome();
        // The location page of Golden Bakery's 1016.
        BrandLocation place = new BrandLocation(null, -75.079492, 40.645487, "975 Route 173", null, "Bloomsbury", "NJ", "9085553236", "0.5", null, 2.0, true, false, 5, 1016);
        Intent page = new Intent(home, PickALocationDetailActivity.class).putExtra("selecetdBrandLocation", place)
                .putExtra("selectedBrandWrapper", DataUtils.extractBrandFromHashMapById(5));
        Robolectric.buildActivity(PickALocationDetailActivity.class, page).setup().get().findViewById(R.id.show_on_map_parent).performClick();
        waitFor(() -> shown(home).equals(Set.of(1016)), 20000);
        home.findViewById(R.id.footer_nav_map_btn).performClick();
        waitFor(() -> shown(home).size() > 1, 20000);

        // An offer of Cherry Diner: its page's "show on map" sends this (CheckOutOffersActivity's
        // panel is driven by the offers tests) and the map shows the locations it is offered at.
        home.sendBroadcast(new Intent("com.renbetia.cherripik.DATA_CHANGE_ACTION").putExtra("broadcastType", "SHOW_ON_MAP_ACTION")
                .putExtra("fromScreen", "CheckOutOffersActivity").putExtra("comesOnOfferScreenFrom", "HomeActivity").putExtra("offerId", 202)
                .putExtra("selectedBrandWrapper", DataUtils.extractBrandFromHashMapById(1)));
        waitFor(() -> shown(home).equals(Set.of(1001, 1002, 1003, 1004)), 20000);
    }
}

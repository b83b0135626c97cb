package com.renbetia.cherripik.activity;

import static com.renbetia.cherripik.activity.MapTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import com.google.android.gms.maps.model.Marker;
import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.common.util.GeneralEnums;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.OfferWrapper;
import com.renbetia.cherripik.wrapper.SearchLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.TreeSet;

/** Job 10 on ShowOnMapActivity's own map: a business's or an offer's locations, from where the user is. */
@RunWith(RobolectricTestRunner.class)
public class ShowOnMapActivityTest
{
    @Before
    public void setUp()
    {
        TestSupport.freshApp();
        // Where the user is, as the map keeps it after a device fix.
        CherriPikDataContainer.getDataContainer().setHereNowLocation(new SearchLocation(DEFAULT_LON, DEFAULT_LAT,
                GeneralEnums.ShowOnMapLocationType.HERE_NOW.toString(), "Current Location", true));
    }

    private static Set<String> positions(ShowOnMapActivity screen)
    {
        Set<String> at = new TreeSet<>();
        for (Marker m : markers(fragment(screen, R.id.main_show_on_map).getMap())) at.add(m.getPosition().latitude + "," + m.getPosition().longitude);
        return at;
    }

    @Test
    public void aBusinessAndAnOfferShowTheirLocations()
    {
        Intent business = new Intent().putExtra("fromScreen", "BizSettingActivity").putExtra("selectedBrandWrapper", DataUtils.extractBrandFromHashMapById(5));
        ShowOnMapActivity screen = Robolectric.buildActivity(ShowOnMapActivity.class, business).setup().get();
        waitFor(() -> positions(screen).equals(Set.of("40.645487,-75.079492", "40.62429,-74.941662", "40.625916,-75.10486", "40.587974,-74.98497")), 20000);

        // Offer 205 of Pizza Corner is offered at 1009 only.
        OfferWrapper offer = new OfferWrapper();
        offer.setOfferId(205);
        Intent fromOffer = new Intent().putExtra("fromScreen", "CheckOutOffersActivity").putExtra("selectedOfferWrapper", offer)
                .putExtra("selectedBrandWrapper", DataUtils.extractBrandFromHashMapById(3));
        ShowOnMapActivity offerScreen = Robolectric.buildActivity(ShowOnMapActivity.class, fromOffer).setup().get();
        waitFor(() -> positions(offerScreen).equals(Set.of("40.653749,-75.081344")), 20000);
    }

    @Test
    public void oneLocationIsCentredWithNoSavedCamera()
    {
        // No here-now point and no camera kept by the map: the one location, without an offer
        // count as the business list passes a cached pin's, gets its marker and is centred at the
        // default zoom.
        CherriPikDataContainer.getDataContainer().setHereNowLocation(null);
        BrandLocation at = new BrandLocation();
        at.setLat(40.62429);
        at.setLon(-74.941662);
        at.setOfferCount(null);
        Intent one = new Intent().putExtra("selecetdBrandLocation", at).putExtra("selectedBrandWrapper", DataUtils.extractBrandFromHashMapById(5));
        ShowOnMapActivity screen = Robolectric.buildActivity(ShowOnMapActivity.class, one).setup().get();
        waitFor(() -> Math.abs(fragment(screen, R.id.main_show_on_map).getMap().getCameraPosition().target.latitude - 40.62429) < 1e-6, 5000);
        assertEquals(DataUtils.getZoomLevel(), fragment(screen, R.id.main_show_on_map).getMap().getCameraPosition().zoom, 0f);
        assertEquals(Set.of("40.62429,-74.941662"), positions(screen));
    }
}

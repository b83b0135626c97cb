/*
 * Tests the business panel that HomeActivity opens for a map pin, its call and directions dialogs,
 * and the activities its buttons start. setUp starts from a fresh app and sets the device location
 * to DEFAULT_LAT, DEFAULT_LON. Each test then starts HomeActivity and opens one location's panel
 * by id. Button taps go through click, which returns the intent the home screen started, so each
 * test checks the target class and the extras passed.
 */
package com.renbetia.cherripik.activity;

import static com.renbetia.cherripik.activity.MapTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.OfferWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/** Jobs 7, 8 and 9: a pin's panel with its details and rows, the call and the directions. */
@RunWith(RobolectricTestRunner.class)
public class PinDetailsTest
{
    /**
     * Set by each test through startHome; click reads the activities this screen starts.
     */
    private HomeActivity home;

    @Before
    public void setUp()
    {
        TestSupport.freshApp();
        fix(DEFAULT_LAT, DEFAULT_LON);
    }

    /**
     * Taps the view and takes the next started intent off Robolectric's queue, so successive
     * clicks each return their own intent.
     */
    private Intent click(int id)
    {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void aPinOpensThePanelWithItsDetailsOffersAndRows()
    {
        // Offer 202 of brand 1, expiring in 30 days, is trashed before HomeActivity starts, so the
        // panel's offers list should leave it out.
        OfferWrapper trashed = new OfferWrapper();
        trashed.setOfferId(202);
        trashed.setBrandId(1);
        trashed.setExpirationDate(new Date(System.currentTimeMillis() + 30L * 86400000L));
        DataUtils.addOfferToTrashPrefernce(trashed);
        home = startHome();
        openPanel(home, 1001);
        ImageView arrow = home.findViewById(R.id.biz_detail_popup).findViewById(R.id.pullarrow);
        assertEquals(R.drawable.pulldown, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        assertEquals("Cherry Diner", text(home, R.id.biz_name));
        // Measured from the location set in setUp, which is nearer than the point used by the list
        // screen's tests.
        assertEquals("0.28 miles", text(home, R.id.biz_distance));
        assertEquals("(908) 555-0424", text(home, R.id.biz_phone));
        assertEquals("415 Spring Garden St", text(home, R.id.biz_address1));
        assertEquals("Bloomsbury, NJ", text(home, R.id.biz_address2));
        assertTrue(text(home, R.id.biz_hours_open).endsWith(" PM"));
        // The teaser: offers 201 and 202 of the location, less 202 in the trash.
        ListView offers = home.findViewById(R.id.biz_popup_offers_list);
        // The panel's offers load after the panel opens, so the adapter is polled for up to 20
        // seconds.
        waitFor(() -> offers.getAdapter() != null, 20000);
        assertEquals(1, offers.getAdapter().getCount());

        Intent corrections = click(R.id.corrections_icon_map_parent);
        assertEquals(ReportCorrectionsActivity.class.getName(), corrections.getComponent().getClassName());
        // Corrections and share read the location under "selecetdBrandLocation", rating under
        // "selectedBrandLocation"; each key is used as its activity reads it.
        assertEquals(1001, ((BrandLocation) corrections.getSerializableExtra("selecetdBrandLocation")).getId());
        Intent rate = click(R.id.rate_this_location_map_parent);
        assertEquals(RateLocationActivity.class.getName(), rate.getComponent().getClassName());
        // The location keeps the phone as digits only; the panel shows it formatted.
        assertEquals("9085550424", ((BrandLocation) rate.getSerializableExtra("selectedBrandLocation")).getPhone());
        Intent teaser = click(R.id.offer_detail_layout);
        assertEquals(CheckOutOffersActivity.class.getName(), teaser.getComponent().getClassName());
        assertEquals(201, ((ArrayList<OfferWrapper>) teaser.getSerializableExtra("offerWrappersfromTeaser")).get(0).getOfferId());
        Intent share = click(R.id.share_item_detail_parent);
        assertEquals(ShareBizLocationActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(1001, ((BrandLocation) share.getSerializableExtra("selecetdBrandLocation")).getId());
    }

    @Test
    public void withACommaLocaleThePanelShowsTheDistanceAndTheRestOfTheDetails()
    {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            home = startHome();
            openPanel(home, 1001);
            // Under the German locale the distance uses a decimal comma, while the phone format
            // stays the same.
            assertEquals("0,28 miles", text(home, R.id.biz_distance));
            assertEquals("(908) 555-0424", text(home, R.id.biz_phone));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void callOpensTheDialerAfterConfirmation()
    {
        home = startHome();
        openPanel(home, 1001);
        home.findViewById(R.id.callnow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirmation shows the formatted number; the positive button then starts ACTION_DIAL
        // with the digits.
        assertEquals("(908) 555-0424", ((android.widget.TextView) dialog.findViewById(R.id.call_number)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9085550424", dial.getDataString());
    }

    @Test
    public void aPlaceWithoutPhoneHasNoCallIconAndItsRatingPageSaysPhoneNotFound()
    {
        home = startHome();
        openPanel(home, 1008);
        // Location 1008 has no phone: the call icon is INVISIBLE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.callnow).getVisibility());
        // The rating page is built from the intent the panel started, and its own call dialog says
        // the phone is not found and disables the positive button.
        RateLocationActivity rate = Robolectric.buildActivity(RateLocationActivity.class, click(R.id.rate_this_location_map_parent)).setup().get();
        rate.findViewById(R.id.callnow).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(rate.getString(R.string.phone_not_found), ((android.widget.TextView) dialog.findViewById(R.id.call_number)).getText().toString());
        assertFalse(dialog.findViewById(R.id.positiveButton).isEnabled());
    }

    @Test
    public void directionsOpenTheMapsAppFromHereToTheBusiness()
    {
        home = startHome();
        openPanel(home, 1001);
        home.findViewById(R.id.getdirections).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.from_current_loc_to_text) + "Cherry Diner",
                ((android.widget.TextView) dialog.findViewById(R.id.address)).getText().toString());
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent maps = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // saddr carries the start point labelled Current Location and daddr the business
        // coordinates labelled with its name, each in brackets.
        assertEquals("http://maps.google.com/maps?saddr=40.653989,-75.086562 (Current Location)&daddr=40.657176,-75.08338 (Cherry Diner)",
                maps.getDataString());
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
    }
}

/*
 * Robolectric tests open the business-settings screen for brand 1 and check where each row leads.
 * They cover the offers, location-picking, new-location and home screens with their extras, the
 * favourite switch, and the hide switch with its confirmation dialog. Before each test the app is
 * reset, the categories parsed by DataUtils are saved to the database, and 101 is kept as the
 * selected category. start sets the container's offers flag, then launches the screen with brand 1
 * as its "selectedBrand" extra. click presses a view and returns the screen that press started.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.BrandWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 12: each row of the business page starts its job. */
@RunWith(RobolectricTestRunner.class)
public class BizSettingActivityTest
{
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        app = TestSupport.freshApp();
        CherriPikDataContainer c = CherriPikDataContainer.getDataContainer();
        c.getUserManager().saveCategories(c.getDatabaseHelper(app), DataUtils.extractCategoriesFromJson());
        DataUtils.preserveSelecetedCatId(101);
    }

    private BizSettingActivity start(boolean brandHasOffers)
    {
        // The flag decides whether the offers row is shown: with false, the second test finds that
        // row GONE.
        CherriPikDataContainer.getDataContainer().setSelectedBrandOffer(brandHasOffers);
        Intent i = new Intent(app, BizSettingActivity.class).putExtra("selectedBrand", DataUtils.extractBrandFromHashMapById(1));
        // setup() takes the activity through create, start and resume, so its views can be clicked
        // at once.
        return Robolectric.buildActivity(BizSettingActivity.class, i).setup().get();
    }

    private static Intent click(BizSettingActivity a, int id)
    {
        a.findViewById(id).performClick();
        // Robolectric removes each started intent as it returns it, so successive clicks each read
        // only their own. A press that starts nothing yields null.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void eachRowStartsItsJob()
    {
        BizSettingActivity a = start(true);
        Intent offers = click(a, R.id.check_out_offers_parent);
        assertEquals(CheckOutOffersActivity.class.getName(), offers.getComponent().getClassName());
        assertEquals(1, offers.getIntExtra("fromTeaserBrandId", 0));
        assertEquals("BizSettingActivity", offers.getStringExtra("fromScreen"));
        Intent pick = click(a, R.id.pick_a_location_detail_parent);
        assertEquals(PickALocationActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, ((BrandWrapper) pick.getSerializableExtra("selectedBrandWrapper")).getBrandId());
        Intent found = click(a, R.id.found_new_location_parent);
        assertEquals(NewLocationActivity.class.getName(), found.getComponent().getClassName());
        assertEquals("Cherry Diner", found.getStringExtra("brandName"));
        assertEquals(1, found.getIntExtra("selectedBrandId", 0));

        // The favourite switch starts no screen, so it is pressed directly rather than through
        // click.
        a.findViewById(R.id.add_to_fav_onoff_state).performClick();
        assertTrue(DataUtils.isBrandExistInFav(1));

        Intent home = click(a, R.id.show_on_map_parent);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Index 0 holds only if none of the earlier presses in this test broadcast anything. The
        // show-on-map press both starts HomeActivity and sends this broadcast, then finishes the
        // screen.
        Intent show = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("SHOW_ON_MAP_ACTION", show.getStringExtra("broadcastType"));
        assertEquals(1, ((BrandWrapper) show.getSerializableExtra("selectedBrandWrapper")).getBrandId());
        assertTrue(a.isFinishing());
    }

    @Test
    public void hideAsksFirstThenHidesDropsTheFavouriteAndCloses()
    {
        // The brand is made a favourite before the screen opens, so the test can see hiding drop
        // it.
        DataUtils.addBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(1));
        BizSettingActivity a = start(false);
        assertEquals(View.GONE, a.findViewById(R.id.check_out_offers_parent).getVisibility());
        CheckBox hide = (CheckBox) a.findViewById(R.id.hide_biz_onoff_state);
        hide.performClick();
        // The first press only opens a confirmation; declining it must leave the box unchecked and
        // nothing hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertFalse(hide.isChecked());
        assertFalse(DataUtils.isBrandExistInHide(1));

        hide.performClick();
        // Confirming hides brand 1, removes it from the favourites, broadcasts HIDE_BIZ_ACTION,
        // flags the map data as updated and closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(DataUtils.isBrandExistInHide(1));
        assertFalse(DataUtils.isBrandExistInFav(1));
        assertEquals("HIDE_BIZ_ACTION", shadowOf(app).getBroadcastIntents().get(0).getStringExtra("broadcastType"));
        assertTrue(CherriPikDataContainer.getDataContainer().isDataUpdatedOnMap());
        assertTrue(a.isFinishing());
    }
}

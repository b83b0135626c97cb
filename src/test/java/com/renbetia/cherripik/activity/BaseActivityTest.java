/*
 * Robolectric tests of SettingsActivity and ManageOffersActivity. Each test starts from
 * TestSupport.freshApp, builds a screen with setup, clicks views through click, and compares the
 * activities those clicks started as short class names. The trash tests seed three trashed offers,
 * an empty-trash mode and a last pass time, then build Settings. They check the stored image file,
 * the ids left with their L marks, and the stored trash time, and use pause().resume() to reach
 * the next pass on the same screen.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.wrapper.OfferWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Calendar;

/** Job 4 (side menu, footer, title back, home button, Settings rows) and job 43 (the trash empties itself on resume). */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest
{
    /**
     * Runs before each test, so no data container or posted work from an earlier test reaches this
     * one.
     */
    @Before
    public void setUp()
    {
        TestSupport.freshApp();
    }

    /** Clicks each view in turn; gives the screens they started, "-" where none. */
    static String click(Activity a, int... viewIds)
    {
        StringBuilder started = new StringBuilder();
        for (int id : viewIds) {
            // performClick returns true only when the view has a click listener, so a view without
            // one fails the test here.
            assertTrue(a.findViewById(id).performClick());
            // Takes the oldest start not yet read, so each click is matched to its own start only
            // while every click starts at most one screen.
            Intent next = shadowOf(a).getNextStartedActivity();
            // For example, ".activity.HomeActivity" becomes "HomeActivity".
            started.append(next == null ? "-" : next.getComponent().getShortClassName().replace(".activity.", "")).append(" ");
        }
        return started.toString().trim();
    }

    @Test
    public void menuFooterTitleAndHomeOpenTheirScreens()
    {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("PickACategoryActivity ChangeLocationActivity", click(settings, R.id.changecategorybtn, R.id.changeLocationbtn));
        assertFalse(settings.isFinishing());
        // Settings gives "-" for its own menu entry; after these clicks the screen is asserted to
        // be finishing.
        assertEquals("HomeActivity CheckOutOffersActivity BrandListActivity - TipsAndTricksActivity FeedbackActivity PrivacyActivity",
                click(settings, R.id.viewonmapbtn, R.id.checkoutoffersbtn, R.id.seebizlistbtn, R.id.menu_settings, R.id.menu_tips,
                        R.id.menu_feedback, R.id.menu_privacy));
        assertTrue(settings.isFinishing());
        // Footer buttons still start their screens on a finishing Settings; its own footer button
        // starts nothing.
        assertEquals("PickACategoryActivity ChangeLocationActivity HomeActivity CheckOutOffersActivity BrandListActivity -",
                click(settings, R.id.footer_nav_category_btn, R.id.footer_nav_locations_btn, R.id.footer_nav_map_btn,
                        R.id.footer_nav_offers_btn, R.id.footer_nav_list_btn, R.id.footer_nav_settings_btn));

        Activity offers = Robolectric.buildActivity(ManageOffersActivity.class).setup().get();
        assertEquals("SettingsActivity SettingsActivity HomeActivity", click(offers, R.id.menu_settings, R.id.footer_nav_settings_btn, R.id.home_btn));
        // A new instance, so the finishing check below depends only on the back_img click.
        offers = Robolectric.buildActivity(ManageOffersActivity.class).setup().get();
        assertEquals("-", click(offers, R.id.back_img));
        assertTrue(offers.isFinishing());
    }

    @Test
    public void eachSettingsRowOpensItsScreenAndTheUnitIsShown()
    {
        // Distance choice 1 is shown on the Settings row as "In Kilometers".
        DataUtils.preserveDistancePos(1);
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("In Kilometers", ((TextView) settings.findViewById(R.id.manage_offers_item1_right_text)).getText().toString());
        assertEquals("ManageMyLocationsActivity SetDistanceActivity RestoreOfferActivity TipsAndTricksActivity ManageFavoritesActivity"
                + " FeedbackActivity PrivacyActivity AboutActivity ManageOffersActivity ReActivateBizActivity ResetActivity"
                + " UpdateProfileActivity NewLocationActivity",
                click(settings, R.id.setmanagelocations, R.id.setsetdistances, R.id.setrestoreoffers, R.id.settipsntricks,
                        R.id.setmanagefavorites, R.id.setgivefeedback, R.id.setprivacynterms, R.id.setaboutcherripik,
                        R.id.setmanageoffers, R.id.setreactiviatebiz, R.id.setreset, R.id.setupdateprofile, R.id.newlocation));
        assertFalse(settings.isFinishing());
    }

    private static OfferWrapper offer(int id, int daysToExpiry, String image)
    {
        OfferWrapper o = new OfferWrapper();
        o.setOfferId(id);
        // Expiry is now plus daysToExpiry days; for example, -1 means yesterday at the current
        // time.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysToExpiry);
        o.setExpirationDate(c.getTime());
        o.setImage(image);
        return o;
    }

    /**
     * Set by trash and reused by tests that replay a resume on the same screen.
     */
    private ActivityController<SettingsActivity> screen;

    /** Three trashed offers (11 expired, with its image stored; 12 not; 14 without a date), the last pass daysAgo days back. */
    private File trash(int emptyTrashPos, int daysAgo) throws Exception
    {
        // The stored image for offer 11, in the app's private imageDir; createNewFile must return
        // true, so the file did not exist before.
        File image = new File(new ContextWrapper(RuntimeEnvironment.getApplication()).getDir("imageDir", Context.MODE_PRIVATE), "offer_11.png");
        assertTrue(image.createNewFile());
        // Offer 11 expired yesterday, and its image URL ends in the same file name as the stored
        // file.
        DataUtils.addOfferToTrashPrefernce(offer(11, -1, "http://images.videohost.example/offer_11.png"));
        DataUtils.addOfferToTrashPrefernce(offer(12, 3, null));
        OfferWrapper undated = offer(14, 0, null);
        undated.setExpirationDate(null);
        DataUtils.addOfferToTrashPrefernce(undated);
        // 0, 1 and 2 select the modes the tests below exercise: daily, weekly and expired-only.
        DataUtils.preserveEmptyTrashPos(emptyTrashPos);
        DataUtils.preserveTrashTime(daysAgo(daysAgo));
        // Built after the seeding, so the pass run when the screen is built sees these three
        // offers.
        screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        return image;
    }

    private static long daysAgo(int days)
    {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        // Start of the day `days` back, so equality with getTrashTime does not depend on the time
        // of day.
        return DataUtils.dayStartTime(c.getTimeInMillis());
    }

    /** The trashed offers' ids, "L" marking those emptied from the trash (no longer restorable). */
    private static String trashed()
    {
        StringBuilder s = new StringBuilder();
        // Lists the offers in their stored order.
        for (OfferWrapper o : DataUtils.retrieveTrashOfferString()) s.append(o.getOfferId()).append(o.isLocallyTrashed() ? "L " : " ");
        return s.toString().trim();
    }

    @Test
    public void dailyTheExpiredOfferAndItsImageGoAndTheRestIsEmptiedOnceADay() throws Exception
    {
        // Daily mode, one day after the last pass: 11 and its image go, 12 and 14 are marked L,
        // and the pass time becomes today.
        File image = trash(0, 1);
        assertFalse(image.exists());
        assertEquals("12L 14L", trashed());
        assertEquals(daysAgo(0), DataUtils.getTrashTime());

        // Offer 13 is expired but added after today's pass, so a second resume on the same day
        // leaves it untouched.
        DataUtils.addOfferToTrashPrefernce(offer(13, -1, null));
        screen.pause().resume();
        assertEquals("12L 14L 13", trashed());
    }

    @Test
    public void weeklyWaitsUntilAWeekHasPassed() throws Exception
    {
        // Weekly mode, six days after the last pass: nothing changes, not even the stored time.
        File image = trash(1, 6);
        assertTrue(image.exists());
        assertEquals("11 12 14", trashed());
        assertEquals(daysAgo(6), DataUtils.getTrashTime());

        // Moving the last pass nine days back lets the next resume run the weekly pass.
        DataUtils.preserveTrashTime(daysAgo(9));
        screen.pause().resume();
        assertFalse(image.exists());
        assertEquals("12L 14L", trashed());
        assertEquals(daysAgo(0), DataUtils.getTrashTime());
    }

    @Test
    public void expiredOnlyKeepsTheOthersRestorable() throws Exception
    {
        // Expired-only mode removes 11 and its image but leaves 12 and 14 unmarked, so they stay
        // restorable, and it still updates the pass time.
        File image = trash(2, 1);
        assertFalse(image.exists());
        assertEquals("12 14", trashed());
        assertEquals(daysAgo(0), DataUtils.getTrashTime());
    }
}

/*
 * Seeds every kind of data the reset screen can clear: a favourite brand, a hidden brand, a
 * trashed offer, distance position 1, one saved and one recent location, an offer record and an
 * image file. The tests check what survives a reset with and without the keep options ticked, and
 * that backing out without saving leaves everything as it was. A last test checks that the
 * distance unit picked on its own screen shows on Settings. Preferences go through DataUtils and
 * database rows through UserManager on the shared DatabaseHelper, and the assertions read them
 * back through the same calls.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.dao.DatabaseHelper;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.manager.UserManager;
import com.renbetia.cherripik.wrapper.OfferRecordWrapper;
import com.renbetia.cherripik.wrapper.OfferWrapper;
import com.renbetia.cherripik.wrapper.SearchLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Date;

/** Job 34: reset the app data, keeping what is ticked; job 33: the distance unit. */
@RunWith(RobolectricTestRunner.class)
public class ResetActivityTest
{
    private Application app;
    private UserManager users;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception
    {
        app = TestSupport.freshApp();
        users = CherriPikDataContainer.getDataContainer().getUserManager();
        db = CherriPikDataContainer.getDataContainer().getDatabaseHelper(app);
        // Brand 4 goes in the favourites and brand 5 in the hidden list, so each holds exactly one
        // entry before any reset.
        DataUtils.addBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(4));
        DataUtils.addBrandToHidePrefernce(DataUtils.extractBrandFromHashMapById(5));
        OfferWrapper offer = new OfferWrapper();
        offer.setOfferId(205);
        // Expires 86,400,000 ms, one day, from now, so the offer is still live trash when the
        // reset runs.
        offer.setExpirationDate(new Date(System.currentTimeMillis() + 86400000L));
        DataUtils.addOfferToTrashPrefernce(offer);
        // Position 1 instead of 0, so a reset back to 0 can be seen.
        DataUtils.preserveDistancePos(1);
        users.saveMyLocation(db, new SearchLocation(0, "Work", "Easton", "PA", -75.2, 40.69, 0, null, false));
        // The recent location differs from the saved one only by its RECENT_LOCATION tag, and the
        // two are read back by separate calls.
        users.saveRecentLocation(db, new SearchLocation(0, "Station", "Easton", "PA", -75.21, 40.68, 0, "RECENT_LOCATION", false));
        users.saveOfferRecord(db, new OfferRecordWrapper(205, new Date(), 3, false), false);
        // createNewFile returns false when the file already exists, so this also checks that
        // freshApp left no such file behind.
        assertTrue(imageFile().createNewFile());
    }

    @Test
    public void resetClearsTheAppDataAndTheMapStartsOverIn101() throws Exception
    {
        // Category 102 is picked and the map started, so cached category-location rows exist for
        // the reset to remove.
        DataUtils.preserveSelecetedCatId(102);
        HomeActivity home = MapTestSupport.startHome();
        assertFalse(db.getCategoryLocationDao().queryForEq("catId", 102).isEmpty());
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        reset.findViewById(R.id.right_title).performClick();
        // With nothing ticked, the dialog header is the bare prefix text.
        assertEquals(reset.getString(R.string.alert_reset_text_pre), header());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        assertTrue(DataUtils.retrieveFavBizString().isEmpty());
        assertTrue(DataUtils.retrieveHideBizString().isEmpty());
        assertTrue(DataUtils.retrieveTrashOfferString().isEmpty());
        assertEquals(0, DataUtils.getDistancePos());
        assertTrue(users.getMyLocations(db).isEmpty());
        assertTrue(users.getRecentLocations(db).isEmpty());
        assertTrue(users.getOfferRecords(db, 205).isEmpty());
        assertTrue(db.getCategoryLocationDao().queryForEq("catId", 102).isEmpty());
        assertFalse(imageFile().exists());
        // After the reset the map is started with CLEAR_TOP. The wait ends once every pin's brand
        // lists 101 as cat1 or cat2, that is, the map starts over in category 101 rather than the
        // 102 picked before.
        Intent toMap = shadowOf(reset).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), toMap.getComponent().getClassName());
        assertTrue((toMap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MapTestSupport.waitFor(() -> !MapTestSupport.pins(home).isEmpty() && MapTestSupport.pins(home).stream()
                .allMatch(p -> DataUtils.extractBrandFromHashMapById(p.getBrandId()).getCat1Id() == 101
                        || DataUtils.extractBrandFromHashMapById(p.getBrandId()).getCat2Id() == 101), 20000);
        assertEquals(101, CherriPikDataContainer.getDataContainer().getCurreCategoryWrapper().getCatId());
    }

    @Test
    public void tickedFavouritesAreKept() throws Exception
    {
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        // Row 0 is the keep-favourites option, as the header suffix below confirms.
        shadowOf((ListView) reset.findViewById(R.id.list_view)).performItemClick(0);
        reset.findViewById(R.id.right_title).performClick();
        assertEquals(reset.getString(R.string.alert_reset_text_pre) + " But 'Keep Favorites'", header());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        // Only the favourites survive; the saved locations and the hidden brands are cleared.
        assertEquals(1, DataUtils.retrieveFavBizString().size());
        assertTrue(users.getMyLocations(db).isEmpty());
        assertTrue(DataUtils.retrieveHideBizString().isEmpty());
    }

    @Test
    public void tickedLocationsAreKeptWhenLeavingSavesTheChanges() throws Exception
    {
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        // Row 1 keeps the saved locations; leaving by the back arrow asks about saving and shows
        // the same reset dialog.
        shadowOf((ListView) reset.findViewById(R.id.list_view)).performItemClick(1);
        reset.findViewById(R.id.back_img).performClick();
        assertEquals(reset.getString(R.string.alert_reset_text_pre) + " But 'Keep My Locations'", header());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        // Confirming on the way out both resets and finishes; the recent location goes even though
        // the saved one stays.
        assertTrue(reset.isFinishing());
        assertTrue(DataUtils.retrieveFavBizString().isEmpty());
        assertEquals(1, users.getMyLocations(db).size());
        assertTrue(users.getRecentLocations(db).isEmpty());
    }

    @Test
    public void leavingWithoutSavingResetsNothing() throws Exception
    {
        ResetActivity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
        shadowOf((ListView) reset.findViewById(R.id.list_view)).performItemClick(0);
        reset.findViewById(R.id.back_img).performClick();
        // The negative button leaves without resetting, so all seeded data, including distance
        // position 1, stays.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();

        assertTrue(reset.isFinishing());
        assertEquals(1, DataUtils.retrieveHideBizString().size());
        assertEquals(1, users.getMyLocations(db).size());
        assertEquals(1, DataUtils.getDistancePos());
    }

    @Test
    public void chosenDistanceUnitIsUsedByTheSettings()
    {
        // Starts from position 0 so choosing row 1 makes a change that can be seen.
        DataUtils.preserveDistancePos(0);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.setsetdistances).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        SetDistanceActivity distance = Robolectric.buildActivity(SetDistanceActivity.class, intent).setup().get();
        shadowOf((ListView) distance.findViewById(R.id.list_view)).performItemClick(1);

        assertEquals(1, DataUtils.getDistancePos());
        // A new Settings screen is built so its text is read from the stored position, where row 1
        // shows the kilometres text.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("In " + settings.getString(R.string.kilometers_text),
                ((TextView) settings.findViewById(R.id.manage_offers_item1_right_text)).getText().toString());
    }

    private File imageFile()
    {
        // Same directory and name as the seeded file, so the test can check that the reset deleted
        // it.
        return new File(app.getDir("imageDir", Context.MODE_PRIVATE), "offer_205.png");
    }

    private static String header()
    {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.header)).getText().toString();
    }
}

/*
 * Checks the screens that add, remove and hide favourite and hidden businesses. Results are read
 * back through DataUtils preferences, and where a change must spread further, through broadcasts
 * and the shared data container. Each test starts from TestSupport.freshApp, since the tests
 * change shared preferences. brand() looks brands up by id, row() finds a list row by its visible
 * name and clickRow() clicks it. Effects on the map go through MapTestSupport, which starts the
 * home screen and opens a pin's panel.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Jobs 29-32: favourites, hiding businesses and bringing them back. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest
{
    @Before
    public void setUp()
    {
        TestSupport.freshApp();
    }

    /**
     * Ticking on: BizSettingActivityTest. The panel, the location page and the list: MapPinsTest,
     * PickALocationActivityTest, BrandListActivityTest.
     */
    @Test
    public void favouriteIsTickedOffOnTheBusinessPage()
    {
        DataUtils.addBrandToFavPrefernce(brand(5));
        BizSettingActivity page = Robolectric.buildActivity(BizSettingActivity.class,
                new Intent().putExtra("selectedBrand", brand(5))).setup().get();
        CheckBox fav = page.findViewById(R.id.add_to_fav_onoff_state);
        // When no favourites category is selected, unticking removes the brand at once with no
        // dialog, and the page stays open.
        fav.performClick();
        assertFalse(DataUtils.isBrandExistInFav(5));
        assertFalse(page.isFinishing());
    }

    /** How the map then falls back to category 101: MapPinsTest. */
    @Test
    public void inTheFavouritesCategoryARemovalIsConfirmedFirst()
    {
        DataUtils.addBrandToFavPrefernce(brand(7));
        // With category 1 selected, unticking asks for confirmation before anything changes.
        DataUtils.preserveSelecetedCatId(1);
        BizSettingActivity page = Robolectric.buildActivity(BizSettingActivity.class,
                new Intent().putExtra("selectedBrand", brand(7))).setup().get();
        CheckBox fav = page.findViewById(R.id.add_to_fav_onoff_state);
        fav.performClick();
        // Choosing the negative answer puts the tick back and keeps the brand in favourites.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertTrue(fav.isChecked());
        assertTrue(DataUtils.isBrandExistInFav(7));
        assertFalse(page.isFinishing());

        fav.performClick();
        // Confirming removes the brand and closes the page. It also flags the map for a refresh
        // and sends FAV_CHANGE_ACTION as the latest broadcast.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertFalse(DataUtils.isBrandExistInFav(7));
        assertTrue(page.isFinishing());
        assertTrue(CherriPikDataContainer.getDataContainer().isDataUpdatedOnMap());
        List<Intent> sent = shadowOf(page.getApplication()).getBroadcastIntents();
        assertEquals("FAV_CHANGE_ACTION", sent.get(sent.size() - 1).getStringExtra("broadcastType"));
    }

    @Test
    public void favouritesAreAddedFromTheListAndTickedOnesRemoved()
    {
        DataUtils.addBrandToFavPrefernce(brand(4));
        DataUtils.addBrandToFavPrefernce(brand(7));
        ManageFavoritesActivity manage = Robolectric.buildActivity(ManageFavoritesActivity.class).setup().get();
        ListView menu = manage.findViewById(R.id.list_view);
        // Row 0 of the manage menu starts the brand list. The started intent is used to build that
        // screen here.
        shadowOf(menu).performItemClick(0);
        BrandListActivity brands = Robolectric.buildActivity(BrandListActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        ListView categoryTab = brands.findViewById(R.id.list_view);
        // The category tab fills asynchronously, so the test waits for rows before searching them
        // by name.
        MapTestSupport.waitFor(() -> categoryTab.getChildCount() > 0, 10000);
        row(categoryTab, "Pizza Corner").findViewById(R.id.add_to_fav).performClick();
        // The assertion ties the Pizza Corner row to brand 3.
        assertTrue(DataUtils.isBrandExistInFav(3));

        // Row 1 starts the removal list, which at this point holds brands 4, 7 and 3.
        shadowOf(menu).performItemClick(1);
        RemoveBizFromFavActivity remove = Robolectric.buildActivity(RemoveBizFromFavActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        ListView list = remove.findViewById(R.id.list_view);
        // Two of the three favourites are ticked. Removing them leaves only brand 7, and the
        // adapter shrinks to a single row.
        clickRow(list, "Morning Brew");
        clickRow(list, "Pizza Corner");
        remove.findViewById(R.id.remove_btn).performClick();

        assertEquals(List.of(brand(7)), DataUtils.retrieveFavBizString());
        assertEquals(1, list.getAdapter().getCount());
    }

    /** The business and location pages: BizSettingActivityTest, PickALocationActivityTest. */
    @Test
    public void businessHiddenOnThePanelLeavesTheMapTheListsAndTheFavourites()
    {
        DataUtils.addBrandToFavPrefernce(brand(3));
        HomeActivity home = MapTestSupport.startHome();
        // The panel opened is for pin 1009, which the assertions below tie to brand 3.
        MapTestSupport.openPanel(home, 1009);
        CheckBox hide = home.findViewById(R.id.hide_biz_onoff_state);
        hide.performClick();
        // Choosing the negative answer leaves the box unticked and the brand not hidden.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertFalse(hide.isChecked());
        assertFalse(DataUtils.isBrandExistInHide(3));
        hide.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        // Confirming the hide also drops the brand from favourites and hides its marker. It also
        // removes the brand's locations from the container and the brand from category 101's list.
        assertTrue(DataUtils.isBrandExistInHide(3));
        assertFalse(DataUtils.isBrandExistInFav(3));
        assertFalse(MapTestSupport.pin(home, 1009).getMarker().isVisible());
        assertTrue(CherriPikDataContainer.getDataContainer().getCurrentBrandLocations().stream().noneMatch(p -> p.getBrandId() == 3));
        assertFalse(DataUtils.extractBrandsFromHashMapByCatId(101).contains(brand(3)));
    }

    @Test
    public void tickedHiddenBusinessesShowAgain()
    {
        // Two businesses are hidden. Only Lakeside Grill, which the assertions tie to brand 2, is
        // ticked before the confirm button right_title is pressed, so brand 3 stays hidden.
        DataUtils.addBrandToHidePrefernce(brand(2));
        DataUtils.addBrandToHidePrefernce(brand(3));
        ReActivateBizActivity screen = Robolectric.buildActivity(ReActivateBizActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list_view);
        clickRow(list, "Lakeside Grill");
        screen.findViewById(R.id.right_title).performClick();

        assertEquals(List.of(brand(3)), DataUtils.retrieveHideBizString());
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(DataUtils.extractBrandsFromHashMapByCatId(101).contains(brand(2)));
        List<Intent> sent = shadowOf(screen.getApplication()).getBroadcastIntents();
        // The screen ends by sending HIDE_BIZ_ACTION as its latest broadcast.
        assertEquals("HIDE_BIZ_ACTION", sent.get(sent.size() - 1).getStringExtra("broadcastType"));
    }

    private static BrandWrapper brand(int brandId)
    {
        return DataUtils.extractBrandFromHashMapById(brandId);
    }

    /**
     * Searches only the rows the ListView has laid out (getChildCount). A title that is not among
     * them ends the test with an AssertionError naming it.
     */
    private static View row(ListView list, String title)
    {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.brand_item_name)).getText().toString().equals(title)) return row;
        }
        throw new AssertionError("no row " + title);
    }

    /**
     * Turns the found row into its adapter position and clicks that item. Idling the main looper
     * then runs any work the click posted before the test checks state.
     */
    private static void clickRow(ListView list, String title)
    {
        int position = list.getPositionForView(row(list, title));
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }
}

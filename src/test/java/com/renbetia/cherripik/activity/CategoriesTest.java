/*
 * Robolectric tests for the category screens: picking a category stores its id and broadcasts it
 * to the map, plus the favourites button and row, show/hide switches, drag arrangement and the
 * one-shot selection screen. Tests act on rows the list has laid out. row finds a child by its
 * title text, clickRow clicks it as the list would and runs queued main-thread work, and category
 * reads a category back from the database. The ids used are 101 Restaurants, 102 Coffee & Bakery,
 * 103 Shopping, 1 the favourites and 2 All Businesses.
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

import com.mobeta.android.dslv.DragSortListView;
import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.CategoryWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** Jobs 26-28: pick a category, show/hide and arrange categories, select a category. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest
{
    @Before
    public void setUp()
    {
        TestSupport.freshApp();
        // As on the app's first screen: the current category is read, which seeds the categories.
        CherriPikDataContainer.getDataContainer().getCurreCategoryWrapper();
    }

    /** How the map reloads in the picked category: HomeActivityReceiverTest. */
    @Test
    public void pickedCategoryIsStoredAndSentToTheMap()
    {
        PickACategoryActivity pick = Robolectric.buildActivity(PickACategoryActivity.class).setup().get();
        clickRow(pick.findViewById(R.id.cat_list), "Coffee & Bakery");

        assertEquals(102, DataUtils.getSelecetedCatId());
        assertEquals(102, CherriPikDataContainer.getDataContainer().getCurreCategoryWrapper().getCatId());
        assertTrue(pick.isFinishing());
        List<Intent> sent = shadowOf(pick.getApplication()).getBroadcastIntents();
        // The last broadcast is read, since the pick is the final thing the screen sends.
        assertEquals("PICK_A_CATEGORY_ACTION", sent.get(sent.size() - 1).getStringExtra("broadcastType"));
        assertEquals("Coffee & Bakery", sent.get(sent.size() - 1).getStringExtra("catTitle"));
    }

    @Test
    public void favouritesButtonShowsOnlyTheFavourites()
    {
        DataUtils.addBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(7));
        DataUtils.addBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(4));
        HomeActivity home = MapTestSupport.startHome();
        home.findViewById(R.id.favourite_btn).performClick();

        assertEquals(1, DataUtils.getSelecetedCatId());
        // Favourites is category 1. The map's pins are polled for up to 20 s until their brands
        // are exactly 4 and 7.
        MapTestSupport.waitFor(() -> MapTestSupport.pins(home).stream().map(p -> p.getBrandId()).collect(Collectors.toSet())
                .equals(Set.of(4, 7)), 20000);
    }

    @Test
    public void favouritesWithNoFavouritesOfferTheBusinessList()
    {
        PickACategoryActivity pick = Robolectric.buildActivity(PickACategoryActivity.class).setup().get();
        clickRow(pick.findViewById(R.id.cat_list), "Favorites");

        // With no favourites the screen stays open and keeps 101; its dialog's positive button
        // offers the business list instead.
        assertFalse(pick.isFinishing());
        assertEquals(101, DataUtils.getSelecetedCatId());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals(BrandListActivity.class.getName(), shadowOf(pick).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoriesAreShownHiddenAndArranged() throws Exception
    {
        ManageCategoriesActivity manage = Robolectric.buildActivity(ManageCategoriesActivity.class).setup().get();
        ListView menu = manage.findViewById(R.id.list_view);
        // Menu row 1 leads to the show/hide screen and row 0 to the arrange screen. Each intent is
        // taken right after its click, so the two cannot mix.
        shadowOf(menu).performItemClick(1);
        Intent onOffIntent = shadowOf(manage).getNextStartedActivity();
        shadowOf(menu).performItemClick(0);
        Intent arrangeIntent = shadowOf(manage).getNextStartedActivity();

        OnOffCategoryActivity onOff = Robolectric.buildActivity(OnOffCategoryActivity.class, onOffIntent).setup().get();
        CheckBox shopping = row(onOff.findViewById(R.id.cat_list), "Shopping").findViewById(R.id.cb_new_brand);
        shopping.performClick();
        // Switching Shopping (103) off clears its status and sets its row index to -1; switching
        // it on again gives it row index 7.
        assertFalse(category(103).isStatus());
        assertEquals(-1, category(103).getRowInd());
        shopping.performClick();
        assertTrue(category(103).isStatus());
        assertEquals(7, category(103).getRowInd());

        ArrangeCategoriesActivity arrange = Robolectric.buildActivity(ArrangeCategoriesActivity.class, arrangeIntent).setup().get();
        DragSortListView list = arrange.findViewById(R.id.cat_list);
        assertEquals("All Businesses", title(list.getChildAt(0)));
        // Moving All Businesses from row 0 to row 3 is saved when back is pressed. This gives
        // category 2 row index 3 and the same place in a newly opened screen.
        list.moveItem(0, 3);
        arrange.onBackPressed();
        assertTrue(arrange.isFinishing());
        assertEquals(3, category(2).getRowInd());
        arrange = Robolectric.buildActivity(ArrangeCategoriesActivity.class).setup().get();
        assertEquals("All Businesses", title(((ListView) arrange.findViewById(R.id.cat_list)).getChildAt(3)));
    }

    @Test
    public void theCurrentCategoryCannotBeHidden() throws Exception
    {
        OnOffCategoryActivity onOff = Robolectric.buildActivity(OnOffCategoryActivity.class).setup().get();
        CheckBox restaurants = row(onOff.findViewById(R.id.cat_list), "Restaurants").findViewById(R.id.cb_new_brand);
        // Restaurants is the current category, so pressing its box keeps it checked and on, and
        // shows the can't-hide message.
        restaurants.performClick();

        assertTrue(restaurants.isChecked());
        assertTrue(category(101).isStatus());
        assertEquals(onOff.getString(R.string.cant_hide_cat_message),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
    }

    @Test
    public void selectedCategoryIsBroadcastAndTheScreenCloses()
    {
        SelectCategoryActivity select = Robolectric.buildActivity(SelectCategoryActivity.class,
                new Intent().putExtra("catId", 103)).setup().get();
        ListView list = select.findViewById(R.id.list_view);
        assertTrue(((CheckBox) row(list, "Shopping").findViewById(R.id.cb_new_brand)).isChecked());
        clickRow(list, "Coffee & Bakery");

        assertTrue(select.isFinishing());
        List<Intent> sent = shadowOf(select.getApplication()).getBroadcastIntents();
        Intent intent = sent.get(sent.size() - 1);
        // Choosing a row broadcasts its whole category under SELECT_CAT_ACTION and closes the
        // screen.
        assertEquals("com.renbetia.cherripik.SELECT_CAT_ACTION", intent.getAction());
        assertEquals(102, ((CategoryWrapper) intent.getSerializableExtra("selectedCategory")).getCatId());
    }

    private static CategoryWrapper category(int catId) throws Exception
    {
        // Reads through the container's user manager, so the checks see what was stored rather
        // than what a screen shows.
        return CherriPikDataContainer.getDataContainer().getUserManager().getCategoryById(
                CherriPikDataContainer.getDataContainer().getDatabaseHelper(null), catId);
    }

    private static String title(View row)
    {
        return ((TextView) row.findViewById(R.id.cat_name)).getText().toString();
    }

    private static View row(ListView list, String title)
    {
        // Only children already laid out are searched, so the wanted row must be on screen; a
        // missing title fails the test with its name.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title(list.getChildAt(i)).equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    private static void clickRow(ListView list, String title)
    {
        View row = row(list, title);
        int position = list.getPositionForView(row);
        // The position and id come from the list itself, so the click carries what a touch on that
        // row would send.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Queued main-thread work runs before the caller asserts.
        ShadowLooper.idleMainLooper();
    }
}

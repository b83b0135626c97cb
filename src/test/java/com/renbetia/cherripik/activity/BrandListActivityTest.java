/*
 * Robolectric tests for the business list screen's three tabs. The Now-on-map tab lists the pins
 * the map left in the data container, nearest first with distances. The category tab lists the
 * current category A to Z, with stars and a letter strip. The search tab filters every shown
 * business as text is typed. setUp resets the app, saves the categories, selects 101, and leaves a
 * here-now place and two pins in the container. Each test adjusts favourites, hidden brands or the
 * category before start, which keeps its controller so the last screen can later be destroyed.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;
import com.renbetia.cherripik.wrapper.SearchLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 11: the business list's three tabs, its rows, stars and header. */
@RunWith(RobolectricTestRunner.class)
public class BrandListActivityTest
{
    private Application app;
    /**
     * Holds the two seed pins; the last test clears it before start to get an empty tab.
     */
    private ArrayList<CategoryLocationDetailWrapper> pins = new ArrayList<CategoryLocationDetailWrapper>();

    @Before
    public void setUp() throws Exception
    {
        app = TestSupport.freshApp();
        CherriPikDataContainer c = CherriPikDataContainer.getDataContainer();
        c.getUserManager().saveCategories(c.getDatabaseHelper(app), DataUtils.extractCategoriesFromJson());
        DataUtils.preserveSelecetedCatId(101);
        // What the map leaves behind: the user's place and the pins now shown (seed locations).
        c.setHereNowLocation(new SearchLocation(-75.08, 40.65, "HERE_NOW", "Current Location", true));
        // As the first test's broadcast shows, pin 1009 belongs to brand 3, Pizza Corner; pin 1004
        // belongs to brand 1, Cherry Diner.
        pins.add(new CategoryLocationDetailWrapper(1004, 1004, 1, 40.691121, -75.218207, 0.0, 1.0, true, false, null));
        pins.add(new CategoryLocationDetailWrapper(1009, 1009, 3, 40.653749, -75.081344, 0.0, 0.0, true, false, null));
        c.setCurrentBrandLocations(pins);
    }

    private ActivityController<BrandListActivity> controller;

    private BrandListActivity start()
    {
        controller = Robolectric.buildActivity(BrandListActivity.class).setup();
        BrandListActivity a = controller.get();
        // The list fills after setup returns, so this waits up to 5000 ms until either the adapter
        // is set or the empty-tab text shows.
        TestSupport.waitUntil(() -> ((ListView) a.findViewById(R.id.biz_list_view)).getAdapter() != null
                || a.findViewById(R.id.no_biz_pins_available_text).getVisibility() == View.VISIBLE, 5000);
        return a;
    }

    private static List<String> rows(ListView list)
    {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built through the adapter rather than read from the ListView's children, so
            // rows not yet laid out are counted too.
            View row = list.getAdapter().getView(i, null, list);
            // A row's name view holds the name and the distance on separate lines; joining them
            // with '|' gives strings such as "Pizza Corner|0.27 Miles".
            rows.add(((TextView) row.findViewById(R.id.brand_item_name)).getText().toString().replace('\n', '|'));
        }
        return rows;
    }

    private static void type(BrandListActivity a, String text)
    {
        ((TextView) a.findViewById(R.id.et_brand_name)).setText(text);
        TestSupport.waitUntil(() -> true, 200);
        // Typing counts as handled once the search tab shows as selected, waited for up to 2000
        // ms.
        TestSupport.waitUntil(() -> a.findViewById(R.id.search_all).isSelected(), 2000);
    }

    @Test
    public void rowsOpenTheLocationOrTheBusinessStarsAndHeaderWork()
    {
        // A favourite exists before the screen opens; the last test shows that the favourites hint
        // appears on a first visit without one.
        DataUtils.addBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(9));
        BrandListActivity a = start();
        ListView list = (ListView) a.findViewById(R.id.biz_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the nearest pin, 1009. Clicking it broadcasts an offer count for its brand 3
        // and opens that location's detail screen with its business.
        shadowOf(list).performItemClick(0);
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("OFFER_COUNT_ACTION", broadcast.getStringExtra("broadcastType"));
        assertEquals(3, broadcast.getIntExtra("brandId", 0));
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(PickALocationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("BrandListActivity", detail.getStringExtra("fromScreen"));
        assertEquals(1009, ((BrandLocation) detail.getSerializableExtra("selecetdBrandLocation")).getId());
        assertEquals("Pizza Corner", ((BrandWrapper) detail.getSerializableExtra("selectedBrandWrapper")).getTitle());

        a.findViewById(R.id.category_search).performClick();
        ListView category = (ListView) a.findViewById(R.id.list_view);
        assertEquals(View.VISIBLE, category.getVisibility());
        // The first category row is Cherry Diner, brand 1. Two presses on its star add and then
        // remove the favourite, each on a freshly built row.
        category.getAdapter().getView(0, null, category).findViewById(R.id.add_to_fav).performClick();
        assertTrue(DataUtils.isBrandExistInFav(1));
        category.getAdapter().getView(0, null, category).findViewById(R.id.add_to_fav).performClick();
        assertFalse(DataUtils.isBrandExistInFav(1));
        // Row 1 of the A-to-Z category list is Lakeside Grill, and clicking it opens the business
        // settings screen for it.
        shadowOf(category).performItemClick(1);
        Intent biz = shadowOf(a).getNextStartedActivity();
        assertEquals(BizSettingActivity.class.getName(), biz.getComponent().getClassName());
        assertEquals("Lakeside Grill", ((BrandWrapper) biz.getSerializableExtra("selectedBrand")).getTitle());

        a.findViewById(R.id.search_all).performClick();
        // On the search tab "Pi" narrows the list to Pizza Corner, and the header row then opens
        // the new-location report from this screen.
        type(a, "Pi");
        TestSupport.waitUntil(() -> list.getAdapter().getCount() > 0, 5000);
        assertEquals(List.of("Pizza Corner"), rows(list));
        a.findViewById(R.id.bizlist_content_title1_parent).performClick();
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(NewLocationActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("BrandListActivity", report.getStringExtra("fromScreen"));
    }

    @Test
    public void nowOnMapTabListsPinsNearestFirstInTheChosenUnit()
    {
        BrandListActivity a = start();
        ListView list = (ListView) a.findViewById(R.id.biz_list_view);
        // Measured from the seeded here-now place, Pizza Corner's pin is 0.27 miles away and
        // Cherry Diner's 7.8, so Pizza Corner comes first.
        assertEquals(List.of("Pizza Corner|0.27 Miles", "Cherry Diner|7.8 Miles"), rows(list));
        shadowOf(list).performItemClick(1);
        // The clicked row passes its shown distance, without the unit, in the location extra.
        assertEquals("7.8", ((BrandLocation) shadowOf(a).getNextStartedActivity().getSerializableExtra("selecetdBrandLocation")).getDist());

        // Position 1 switches the unit to kilometres, and rows rebuilt through the adapter show it
        // without a restart: 7.8 × 1.609 ≈ 12.55 and 0.27 × 1.609 ≈ 0.43.
        DataUtils.preserveDistancePos(1);
        assertEquals(List.of("Pizza Corner|0.43 Kilometers", "Cherry Diner|12.55 Kilometers"), rows(list));
        shadowOf(list).performItemClick(1);
        assertEquals("12.55", ((BrandLocation) shadowOf(a).getNextStartedActivity().getSerializableExtra("selecetdBrandLocation")).getDist());

        // The map moved: its new pins reach the list through UPDATE_MAP_DATA.
        ArrayList<CategoryLocationDetailWrapper> moved = new ArrayList<CategoryLocationDetailWrapper>();
        moved.add(new CategoryLocationDetailWrapper(1010, 1010, 3, 40.611096, -75.162357, 0.0, 0.0, true, false, null));
        CherriPikDataContainer.getDataContainer().setCurrentBrandLocations(moved);
        app.sendBroadcast(new Intent("com.renbetia.cherripik.UPDATE_MAP_DATA"));
        // Idling lets the broadcast reach the screen. The reload is then waited for until the
        // adapter holds the single new pin, shown 8.2 km away and still in kilometres.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        TestSupport.waitUntil(() -> list.getAdapter().getCount() == 1, 5000);
        assertEquals(List.of("Pizza Corner|8.2 Kilometers"), rows(list));
    }

    @Test
    public void categoryTabListsTheCategoryAToZOrTheFavouritesOrAllButHidden() throws Exception
    {
        // Brand 2 is hidden before the screen opens, and the lists below must leave it out.
        DataUtils.addBrandToHidePrefernce(DataUtils.extractBrandFromHashMapById(2));
        BrandListActivity a = start();
        a.findViewById(R.id.category_search).performClick();
        ListView category = (ListView) a.findViewById(R.id.list_view);
        assertEquals(List.of("Cherry Diner", "Morning Brew", "Pizza Corner"), rows(category));
        // The A-Z index: a letter with no business falls back to the nearest letter before it.
        assertEquals(1, ((SectionIndexer) category.getAdapter()).getPositionForSection('O' - 'A'));
        // Section 14 is O: no business starts with O, so it maps back to position 1, Morning Brew.
        // Section 15, P, maps to Pizza Corner at 2.
        assertEquals(2, ((SectionIndexer) category.getAdapter()).getPositionForSection('P' - 'A'));

        CherriPikDataContainer c = CherriPikDataContainer.getDataContainer();
        // The screen is started again after the current category becomes 2, which lists every
        // business: 11 rows with brand 2 hidden.
        c.setCurreCategoryWrapper(c.getUserManager().getCategoryById(c.getDatabaseHelper(app), 2));
        a = start();
        a.findViewById(R.id.category_search).performClick();
        ListView all = (ListView) a.findViewById(R.id.list_view);
        assertEquals(11, all.getAdapter().getCount());
        // The A-Z strip down the right side jumps to the first business of the letter touched: H, Hometown Hardware.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The strip is treated as 26 equal bands down the list's height. H is index 7, so y =
        // height × 7.5 / 26 is the middle of its band, and x is 5 pixels in from the right edge.
        float y = all.getHeight() * ('H' - 'A' + 0.5f) / 26;
        all.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, all.getWidth() - 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After the touch and a layout pass, position 3, Hometown Hardware, is the first row
        // shown.
        assertEquals(3, all.getFirstVisiblePosition());

        DataUtils.addBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(7));
        DataUtils.addBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(5));
        // Category 1 is the favourites, so its list holds only brands 7 and 5, sorted A to Z.
        c.setCurreCategoryWrapper(c.getUserManager().getCategoryById(c.getDatabaseHelper(app), 1));
        a = start();
        a.findViewById(R.id.category_search).performClick();
        assertEquals(List.of("Golden Bakery", "Main Street Books"), rows((ListView) a.findViewById(R.id.list_view)));
        // Leaving the favourites list with none left falls back to the default category.
        DataUtils.removeBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(7));
        DataUtils.removeBrandToFavPrefernce(DataUtils.extractBrandFromHashMapById(5));
        // Once the screen is paused, stopped and destroyed, the selected category is back to 101,
        // and the last broadcast names Restaurants.
        controller.pause().stop().destroy();
        assertEquals(101, DataUtils.getSelecetedCatId());
        Intent pick = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("PICK_A_CATEGORY_ACTION", pick.getStringExtra("broadcastType"));
        assertEquals("Restaurants", pick.getStringExtra("catTitle"));
    }

    @Test
    public void searchTabFiltersAllShownBusinessesOnEachKeystroke()
    {
        // With brand 4 hidden, "m" keeps only Main Street Books. Hometown Hardware, whose m sits
        // inside a word, does not match, and the lowercase letter matches a capital M.
        DataUtils.addBrandToHidePrefernce(DataUtils.extractBrandFromHashMapById(4));
        BrandListActivity a = start();
        ListView list = (ListView) a.findViewById(R.id.biz_list_view);
        a.findViewById(R.id.search_all).performClick();
        type(a, "m");
        // The first letter loads every shown business in the background, then filters again.
        TestSupport.waitUntil(() -> list.getAdapter().getCount() > 0, 5000);
        assertEquals(List.of("Main Street Books"), rows(list));
        type(a, "");
        // Clearing the text shows every shown business again: 11 with brand 4 hidden.
        assertEquals(11, list.getAdapter().getCount());
        type(a, "Ri");
        assertEquals(List.of("Riverside Pharmacy"), rows(list));
        type(a, "rix");
        // No name matches "rix", so the adapter ends with no rows.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void tabsTappedBeforeTheFirstLoadAndASearchWithEveryBusinessHidden()
    {
        // Built without setup's visible step and before any load has finished, so these tab
        // presses must cope with no data yet.
        BrandListActivity early = Robolectric.buildActivity(BrandListActivity.class).create().start().resume().get();
        early.findViewById(R.id.current_search).performClick();
        early.findViewById(R.id.search_all).performClick();

        // Hiding every brand leaves the search-all load nothing to find.
        for (BrandWrapper brand : CherriPikDataContainer.getDataContainer().getBrands().values()) DataUtils.addBrandToHidePrefernce(brand);
        BrandListActivity a = start();
        a.findViewById(R.id.search_all).performClick();
        type(a, "m");
        long end = System.currentTimeMillis() + 1000;
        // The condition turns true only after one second, so this is a fixed pause that gives any
        // repeated background load time to reach the log.
        TestSupport.waitUntil(() -> System.currentTimeMillis() > end, 5000);
        // One load of all businesses, which finds none.
        assertEquals(1, ShadowLog.getLogsForTag("BrandListActivity").stream().filter(l -> l.msg.endsWith("searchAllBrandWrappers : 0")).count());
    }

    @Test
    public void emptyNowOnMapTabSaysSoAndFirstVisitWithoutFavouritesShowsTheHint()
    {
        // The list was handed to the container in setUp; clearing it before start leaves the
        // Now-on-map tab empty.
        pins.clear();
        BrandListActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_biz_pins_available_text).getVisibility());
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        // After seven idle seconds the hint has closed by itself, and that must not record it as
        // dismissed for good.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(hint.isShowing());
        assertFalse(DataUtils.isFavoriteDialogCanceled());

        start();
        hint = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) hint.findViewById(R.id.dont_show_fav_dialog)).setChecked(true);
        // Ticking the box and then closing stores that the hint is not wanted.
        hint.findViewById(R.id.close_dialog).performClick();
        assertTrue(DataUtils.isFavoriteDialogCanceled());

        // reset forgets the last dialog Robolectric saw, so the null below means the third start
        // showed none.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }
}

/*
 * Tests the screen that lists a brand's locations and the detail page of one location, under
 * Robolectric. setUp stores the categories, selects category 101, and puts both the here-now
 * location and the map camera at 40.65, -75.08 near Bloomsbury. Each test builds an activity,
 * reads its views or its list adapter, and follows the intents its taps start by building the next
 * activity from the captured intent. Other tests switch the distance unit, the default locale or
 * the network; the locale and the proxy properties are reset in finally blocks so later tests
 * start from the defaults.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.BrandLocation;
import com.renbetia.cherripik.wrapper.BrandWrapper;
import com.renbetia.cherripik.wrapper.SearchLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Job 13: a brand's locations from getBrandLocations, and the page of one of them. */
@RunWith(RobolectricTestRunner.class)
public class PickALocationActivityTest
{
    /**
     * The application returned by freshApp, used to build intents, read strings, and inspect
     * connectivity and sent broadcasts.
     */
    private Application app;

    @Before
    public void setUp() throws Exception
    {
        app = TestSupport.freshApp();
        CherriPikDataContainer c = CherriPikDataContainer.getDataContainer();
        // The categories parsed by DataUtils are saved to the database before category 101 is
        // selected, so the selection names a stored category.
        c.getUserManager().saveCategories(c.getDatabaseHelper(app), DataUtils.extractCategoriesFromJson());
        DataUtils.preserveSelecetedCatId(101);
        // The list's distances and order follow this here-now point: the comma-locale test moves
        // it to Easton and expects the Easton row first, although the camera stays here.
        c.setHereNowLocation(new SearchLocation(-75.08, 40.65, "HERE_NOW", "Current Location", true));
        c.setCurrentCameraPosition(new CameraPosition.Builder().target(new LatLng(40.65, -75.08)).zoom(12).build());
    }

    /**
     * Builds a new PickALocationActivity through setup for each call, passing the brand in the
     * "selectedBrandWrapper" extra, so every call shows a fresh list.
     */
    private PickALocationActivity pick(BrandWrapper brand)
    {
        Intent i = new Intent(app, PickALocationActivity.class).putExtra("selectedBrandWrapper", brand);
        return Robolectric.buildActivity(PickALocationActivity.class, i).setup().get();
    }

    /**
     * Asks the adapter for each row's view itself rather than reading the ListView's children, so
     * every row counts and not only those laid out; the newlines in the name become '|', giving
     * rows such as "415 Spring Garden St, Suite 2|Bloomsbury, NJ|0.53 Miles".
     */
    private static List<String> rows(ListView list)
    {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.brand_item_name)).getText().toString().replace('\n', '|'));
        }
        return rows;
    }

    /**
     * Takes Object so that findViewById results can be passed without a cast; anything that is not
     * a TextView fails with a ClassCastException.
     */
    private static String text(Object view)
    {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void locationsNearestFirstAndTheDetailPageWithItsRows()
    {
        PickALocationActivity a = pick(DataUtils.extractBrandFromHashMapById(1));
        ListView list = (ListView) a.findViewById(R.id.biz_list_view);
        // The adapter is set only after the brand's locations arrive, so the test polls for up to
        // 10 seconds before reading rows.
        TestSupport.waitUntil(() -> list.getAdapter() != null, 10000);
        // Brand 1's four locations sorted by distance ascending: 0.53, 4.13, 4.46, then 7.8 miles.
        // The suite joins the first address line after a comma.
        assertEquals(List.of("415 Spring Garden St, Suite 2|Bloomsbury, NJ|0.53 Miles", "856 Route 57|Alpha, NJ|4.13 Miles",
                "829 Church St|Stewartsville, NJ|4.46 Miles", "829 Mill St, Suite 5|Easton, PA|7.8 Miles"), rows(list));
        // The first row is the nearest location, so the started detail intent must carry location
        // 1001 under the key spelled as the activity reads it.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(1001, ((BrandLocation) next.getSerializableExtra("selecetdBrandLocation")).getId());

        PickALocationDetailActivity d = Robolectric.buildActivity(PickALocationDetailActivity.class, next).setup().get();
        // On the detail page the unit is lower-case "miles", and the first address line drops the
        // suite that the list row showed.
        assertEquals("0.53 miles", text(d.findViewById(R.id.biz_distance)));
        // The pattern allows an opening time of 11:00 or 12:00, AM or PM, followed by any closing
        // text.
        assertTrue(text(d.findViewById(R.id.biz_hours_open)).matches("1[12]:00 [AP]M - .*"));
        assertEquals("415 Spring Garden St", text(d.findViewById(R.id.biz_address1)));
        assertEquals("Bloomsbury, NJ", text(d.findViewById(R.id.biz_address2)));
        assertEquals("(908) 555-0424", text(d.findViewById(R.id.biz_phone)));
        // The location's offers load separately; the count is read only after their progress bar
        // is gone.
        TestSupport.waitUntil(() -> d.findViewById(R.id.offers_detail_progress_bar).getVisibility() == View.GONE, 10000);
        assertEquals(2, ((ListView) d.findViewById(R.id.biz_popup_offers_list)).getAdapter().getCount());
        // Tapping the offers block opens CheckOutOffersActivity with the same two offers in the
        // teaser extra.
        d.findViewById(R.id.offer_detail_layout).performClick();
        Intent offers = shadowOf(d).getNextStartedActivity();
        assertEquals(CheckOutOffersActivity.class.getName(), offers.getComponent().getClassName());
        assertEquals(2, ((ArrayList<?>) offers.getSerializableExtra("offerWrappersfromTeaser")).size());

        // Call and directions each open a confirmation dialog, and the test presses its positive
        // button; the dialer gets the number as digits only.
        d.findViewById(R.id.callnow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals("tel:9085550424", shadowOf(d).getNextStartedActivity().getDataString());
        d.findViewById(R.id.getdirections).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertEquals("com.google.android.apps.maps", shadowOf(d).getNextStartedActivity().getComponent().getPackageName());
        d.findViewById(R.id.corrections_icon_map_parent).performClick();
        assertEquals(ReportCorrectionsActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        d.findViewById(R.id.rate_this_location_map_parent).performClick();
        assertTrue(shadowOf(d).getNextStartedActivity().hasExtra("selectedBrandLocation"));
        // The favourite toggle stores brand 1 as soon as it is tapped, with no dialog.
        d.findViewById(R.id.add_to_fav_onoff_state).performClick();
        assertTrue(DataUtils.isBrandExistInFav(1));
        // Hiding the brand asks first; after the positive button the brand is stored as hidden and
        // the detail page finishes.
        d.findViewById(R.id.hide_biz_onoff_state).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertTrue(DataUtils.isBrandExistInHide(1));
        assertTrue(d.isFinishing());
        // The page is finishing but its views still respond: show-on-map starts HomeActivity and
        // sends a broadcast, and the latest broadcast in the app's list must carry
        // SHOW_ON_MAP_ACTION.
        d.findViewById(R.id.show_on_map_parent).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        Intent show = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("SHOW_ON_MAP_ACTION", show.getStringExtra("broadcastType"));
    }

    @Test
    public void inKilometresTheListIsStillNearestFirst()
    {
        // Distance choice 1 switches the rows to kilometres, as the suffix check below requires.
        DataUtils.preserveDistancePos(1);
        PickALocationActivity a = pick(DataUtils.extractBrandFromHashMapById(3));
        ListView list = (ListView) a.findViewById(R.id.biz_list_view);
        TestSupport.waitUntil(() -> list.getAdapter() != null, 10000);
        List<String> rows = rows(list);
        float last = 0;
        for (String row : rows) {
            assertTrue(row, row.endsWith(" Kilometers"));
            // Cuts the number out between the last '|' and the 11-character " Kilometers" suffix,
            // so "…|6.65 Kilometers" gives 6.65; Float.parseFloat reads '.' whatever the default
            // locale.
            float km = Float.parseFloat(row.substring(row.lastIndexOf('|') + 1, row.length() - 11));
            // Each distance must be at least the one before, so equal distances pass; the message
            // prints all rows.
            assertTrue(rows.toString(), km >= last);
            last = km;
        }
        // At least two rows are needed for the order check above to test anything.
        assertTrue(rows.size() > 1);
    }

    @Test
    public void withADecimalCommaTheListIsStillNearestFirst()
    {
        // The German default locale writes decimals with a comma; the old locale is put back in
        // finally so other tests keep theirs.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Standing in Easton while the map still shows Bloomsbury.
            CherriPikDataContainer.getDataContainer().setHereNowLocation(new SearchLocation(-75.218, 40.691, "HERE_NOW", "Current Location", true));
            ListView list = (ListView) pick(DataUtils.extractBrandFromHashMapById(1)).findViewById(R.id.biz_list_view);
            TestSupport.waitUntil(() -> list.getAdapter() != null, 10000);
            assertTrue(rows(list).toString(), rows(list).get(0).startsWith("829 Mill St"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void offlineShowsTheNetworkAlertAndAFailedCallItsToast()
    {
        // Nulling the active network makes the screen show its network alert when it starts; the
        // old network info is kept to put back afterwards.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        PickALocationActivity a = pick(DataUtils.extractBrandFromHashMapById(1));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.network_not_available), text(alert.findViewById(R.id.dialog_message)));

        shadowOf(cm).setActiveNetworkInfo(network);
        // The web service cannot be reached: its calls go through a proxy port nobody listens on.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            pick(DataUtils.extractBrandFromHashMapById(1));
            // The failure toast comes only after the connection attempt gives up, hence the longer
            // 25-second wait.
            TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null, 25000);
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        assertEquals("No Data Found...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fromTheBusinessListTheDetailPageFetchesTheLocation()
    {
        // A location as the business list passes it, built directly with the constructor's fifteen
        // arguments.
        BrandLocation pin = new BrandLocation("0", -75.081344, 40.653749, null, null, null, null, null, "0.27", "", 0.0, true, false, 3, 1009);
        Intent i = new Intent(app, PickALocationDetailActivity.class).putExtra("fromScreen", "BrandListActivity")
                .putExtra("selecetdBrandLocation", pin).putExtra("selectedBrandWrapper", DataUtils.extractBrandFromHashMapById(3));
        PickALocationDetailActivity d = Robolectric.buildActivity(PickALocationDetailActivity.class, i).setup().get();
        // On the BrandListActivity path the detail layout becomes visible only after the location
        // arrives, so the address and phone are read after this wait.
        TestSupport.waitUntil(() -> d.findViewById(R.id.location_detail_layout).getVisibility() == View.VISIBLE, 10000);
        assertEquals("826 Church St", text(d.findViewById(R.id.biz_address1)));
        // Here the suite has its own line, biz_address1a, and the offers section stays hidden.
        assertEquals("Suite 8", text(d.findViewById(R.id.biz_address1a)));
        assertEquals("(908) 555-4694", text(d.findViewById(R.id.biz_phone)));
        assertEquals(View.GONE, d.findViewById(R.id.offer_detail_parent_layout).getVisibility());
    }
}

/*
 * Robolectric tests of NewLocationActivity, whose report is sent by a click on right_title. A
 * shadowed Geocoder returns one fixed address for any point, or throws IOException while
 * StreetGeocoder.offline is set. Pinned positions come from PlacePinOnMapActivity, which is tapped
 * and backed out of; its result is then fed to the report screen. The device's own position is
 * supplied through ShadowLocationManager. Each successful send goes through sendAndCheck. It waits
 * for the screen to finish, checks the success toast and looks up the stored report by its brand
 * name.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Job 38: report a new business or location, with a pin placed on the map or with the device's position. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewLocationActivityTest.StreetGeocoder.class)
public class NewLocationActivityTest
{
    /** The device's geocoder: one address line for any point, or no network when offline. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder
    {
        /**
         * Static, so it outlives a test; setUp clears it before each one.
         */
        static boolean offline;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) throws IOException
        {
            // Geocoder.getFromLocation signals a failed lookup with IOException, and that is what
            // the offline tests provoke.
            if (offline) throw new IOException("no network");
            Address address = new Address(Locale.US);
            // The address field later reads "12 Main St USA": this line and the country joined by
            // a space.
            address.setAddressLine(0, "12 Main St");
            address.setLocality("Belvidere");
            address.setAdminArea("NJ");
            address.setCountryName("USA");
            return Collections.singletonList(address);
        }
    }

    private ActivityController<NewLocationActivity> screen;
    private NewLocationActivity a;
    /**
     * Unique per test instance; setUp stores it as the device token, and sendAndCheck expects it
     * as Submitter@RegistrationID.
     */
    private final String token = "tok-" + System.nanoTime();

    @Before
    public void setUp()
    {
        TestSupport.freshApp();
        StreetGeocoder.offline = false;
        DataUtils.preserveDeviceToken(token);
        // Stored before the activity is built, so the pin screen opens on this point; a tap at the
        // map's middle then pins 40.66, -75.09.
        CherriPikDataContainer.getDataContainer().setCurrentCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(40.66, -75.09), 14));
        screen = Robolectric.buildActivity(NewLocationActivity.class).setup();
        a = screen.get();
    }

    private String brand()
    {
        // The user's text reaches the server intact, characters of XML and all.
        String name = "Ben & Jerry's <Scoops> \"2\" " + System.nanoTime();
        ((EditText) a.findViewById(R.id.et_brand_name)).setText(name);
        // The nanoTime suffix makes the name unique, so Reports can find this run's record by it.
        return name;
    }

    private void sendAndCheck(String brand, String... parts) throws Exception
    {
        a.findViewById(R.id.right_title).performClick();
        TestSupport.waitUntil(a::isFinishing, 20000);
        assertEquals(a.getString(R.string.new_location_message), ShadowToast.getTextOfLatestToast());
        // The trailing comma after the name checks that the stored value ends exactly there; a
        // name cut at "&" or "<" would fail. The second call checks the test's own fields in the
        // same record.
        Reports.assertStored("newLocation", brand, "BrandName=" + brand + ",", "Submitter@RegistrationID=" + token,
                "tokenMismatch=false");
        Reports.assertStored("newLocation", brand, parts);
    }

    /** Taps the pin screen's map dx, dy pixels off its middle and waits for the address lookup. */
    private static void tap(PlacePinOnMapActivity p, float dx, float dy)
    {
        View map = p.findViewById(R.id.click_view);
        int[] at = new int[2];
        map.getLocationInWindow(at);
        // Window position plus half the view's size gives its middle; a positive dy moves the tap
        // down the screen.
        float x = at[0] + map.getWidth() / 2f + dx, y = at[1] + map.getHeight() / 2f + dy;
        long now = SystemClock.uptimeMillis();
        p.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        p.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        View spinner = p.findViewById(R.id.dialog_rotating_image);
        // The spinner being hidden again marks the end of the address lookup, whether it succeeded
        // or failed.
        TestSupport.waitUntil(() -> spinner.getVisibility() != View.VISIBLE, 20000);
    }

    /** Pins the middle of the map (then, offline, another point) and hands the result back. */
    private PlacePinOnMapActivity pin(boolean thenOffline) throws Exception
    {
        // This checkbox starts the pin screen for a result; the intent is captured so the result
        // can be delivered back below.
        a.findViewById(R.id.cb_no_heres_the_address).performClick();
        ShadowActivity.IntentForResult pin = shadowOf(a).getNextStartedActivityForResult();
        PlacePinOnMapActivity p = Robolectric.buildActivity(PlacePinOnMapActivity.class, pin.intent).setup().get();
        tap(p, 0, 0);
        if (thenOffline) {
            // a second pin, once the overlay has taken the first tap as a single click
            Thread.sleep(1200);
            // Only the second lookup fails, so a city and state from the first one are in place to
            // go stale.
            StreetGeocoder.offline = true;
            tap(p, -100, 100);
        }
        p.onBackPressed();
        // Hands the pin screen's result code and intent to the report screen as its activity
        // result.
        shadowOf(a).receiveResult(pin.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        return p;
    }

    @Test
    public void pinnedAddressReachesTheServer() throws Exception
    {
        String brand = brand();
        // Ticking a new brand is what makes BrandDetails@New=1 below; the test that skips it sends
        // BrandDetails@New=0.
        a.findViewById(R.id.cb_new_brand).performClick();
        pin(false);
        assertEquals("12 Main St USA", ((EditText) a.findViewById(R.id.et_loc_address)).getText().toString());

        sendAndCheck(brand, "BrandDetails@New=1", "LocationDetails@New=1", "Latitude=40.66", "Longitude=-75.09",
                "Address=12 Main St USA", "City=Belvidere", "State=NJ");
    }

    @Test
    public void pinInTheSouthWestReachesTheServer() throws Exception
    {
        // Negative latitude and longitude check that the sign survives into the stored report, as
        // in Latitude=-34.6.
        CherriPikDataContainer.getDataContainer().setCurrentCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(-34.6, -58.38), 14));
        String brand = brand();
        pin(false);
        sendAndCheck(brand, "LocationDetails@New=1", "Latitude=-34.6", "Longitude=-58.38", "City=Belvidere");
    }

    @Test
    public void failedLookupAfterAGoodOneLeavesNoStaleCity() throws Exception
    {
        PlacePinOnMapActivity p = pin(true);
        // Empty strings, not the "Belvidere" and "NJ" of the first lookup.
        assertEquals("", shadowOf(p).getResultIntent().getStringExtra("city"));
        assertEquals("", shadowOf(p).getResultIntent().getStringExtra("state"));
    }

    @Test
    public void ownFixInTheSouthWestArrivingAfterTheTickIsTakenWithoutThePinnedAddress() throws Exception
    {
        String brand = brand();
        pin(false);
        StreetGeocoder.offline = true;
        ShadowLocationManager locations = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CheckBox own = (CheckBox) a.findViewById(R.id.cb_yes_use_my_coord);
        own.performClick();
        // With no fix yet, the tick does not stay.
        assertFalse(own.isChecked());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-34.6037);
        here.setLongitude(-58.3816);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The box ticks itself once the last known location appears, within 15 s.
        TestSupport.waitUntil(own::isChecked, 15000);
        // ticked again with the fix at hand
        own.performClick();
        own.performClick();
        assertTrue(own.isChecked());
        // The report carries the fix's coordinates, not the pinned ones, with address, city and
        // state empty because the offline lookup failed.
        sendAndCheck(brand, "Latitude=-34.6037", "Longitude=-58.3816", "Address=, City=, State=,");
    }

    @Test
    public void ownCoordinatesAfterTurningLocationOnReachTheServer() throws Exception
    {
        ShadowLocationManager locations = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
        // With location off, ticking the own-coordinates box brings a dialog whose positive button
        // opens the system location settings.
        locations.setLocationEnabled(false);
        String brand = brand();
        a.findViewById(R.id.cb_yes_use_my_coord).performClick();
        assertTrue(Reports.dialogText().contains(a.getString(R.string.location_message)));
        Reports.clickInDialog(R.id.positiveButton);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7012);
        here.setLongitude(-75.1105);
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Pausing and resuming simulates a return from the settings screen; the box then ticks
        // once the fix is read, and the new-location box is ticked with it.
        screen.pause().resume();
        TestSupport.waitUntil(() -> ((CheckBox) a.findViewById(R.id.cb_yes_use_my_coord)).isChecked(), 15000);
        assertTrue(((CheckBox) a.findViewById(R.id.cb_new_loc)).isChecked());
        sendAndCheck(brand, "BrandDetails@New=0", "LocationDetails@New=1", "Latitude=40.7012", "Longitude=-75.1105",
                "Address=12 Main St USA", "City=Belvidere");
    }

    @Test
    public void blankBrandNoAddressAndBackWithInput()
    {
        // A blank brand name brings the dialog with new_loc_without_brand_text before anything is
        // sent.
        a.findViewById(R.id.right_title).performClick();
        assertTrue(Reports.dialogText().contains(a.getString(R.string.new_loc_without_brand_text)));
        Reports.clickInDialog(R.id.positiveButton);

        brand();
        // A new location with no address asks first; the positive button keeps the screen open.
        a.findViewById(R.id.cb_new_loc).performClick();
        a.findViewById(R.id.right_title).performClick();
        assertTrue(Reports.dialogText().contains(a.getString(R.string.new_loc_without_address_text)));
        Reports.clickInDialog(R.id.positiveButton);
        assertFalse(a.isFinishing());

        // Back after input asks with new_location_dialog_header_text; the negative button finishes
        // the screen.
        a.onBackPressed();
        assertTrue(Reports.dialogText().contains(a.getString(R.string.new_location_dialog_header_text)));
        Reports.clickInDialog(R.id.negativeButton);
        assertTrue(a.isFinishing());
    }
}

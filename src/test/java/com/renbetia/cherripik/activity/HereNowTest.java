/*
 * Checks the Here Now button on the home map. With a device fix, a tap selects the button, records
 * a HERE_NOW location in the data container and moves the camera to the fix. It also reloads the
 * businesses so that each search radius equals that business's distance from the device, and a
 * second tap clears it all. With no fix the tap fails quickly with a toast, and with both location
 * providers off it offers the system location settings. fix, pins, fragment, metres and waitFor
 * come from MapTestSupport.
 */
package com.renbetia.cherripik.activity;

import static com.renbetia.cherripik.activity.MapTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;
import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.GeneralEnums;
import com.renbetia.cherripik.datacontainer.CherriPikDataContainer;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: Here Now centres the map on the device and reloads there. */
@RunWith(RobolectricTestRunner.class)
public class HereNowTest
{
    @Before
    public void setUp()
    {
        TestSupport.freshApp();
    }

    @Test
    public void hereNowCentresOnTheDeviceAndReloadsAroundIt()
    {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waiting for the first pins means the radius check below sees the reload after the camera
        // move, not the start-up load.
        waitFor(() -> pins(home).size() > 0, 20000);
        // The device gets a fix far from the default point (Allentown), then the user taps Here Now.
        double lat = 40.6084, lon = -75.4902;
        fix(lat, lon);
        // Idling the looper delivers the fix to the screen before the tap.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        home.findViewById(R.id.btnherenow).performClick();
        assertTrue(home.findViewById(R.id.btnherenow).isSelected());
        assertEquals(GeneralEnums.ShowOnMapLocationType.HERE_NOW.toString(),
                CherriPikDataContainer.getDataContainer().getHereNowLocation().getLocationTypeForShowOnMap());
        LatLng target = fragment(home, R.id.main_map).getMap().getCameraPosition().target;
        assertEquals(lat, target.latitude, 1e-6);
        assertEquals(lon, target.longitude, 1e-6);
        // The camera move reloads the businesses, now measured from the device.
        waitFor(() -> pins(home).size() > 0 && Math.abs(pins(home).get(0).getRadiusOfSearch()
                - metres(lat, lon, pins(home).get(0).getLat(), pins(home).get(0).getLon())) < 1, 20000);
        for (CategoryLocationDetailWrapper p : pins(home)) {
            assertEquals(metres(lat, lon, p.getLat(), p.getLon()), p.getRadiusOfSearch(), 1.0);
        }
        // A second tap switches Here Now off, without saying the location wasn't found.
        ShadowToast.reset();
        home.findViewById(R.id.btnherenow).performClick();
        assertFalse(home.findViewById(R.id.btnherenow).isSelected());
        assertNull(CherriPikDataContainer.getDataContainer().getHereNowLocation());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void hereNowWorksOnceAFixArrivesAfterAFailedTry()
    {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Timing the tap with a 1-second bound shows that it does not block waiting for a fix.
        long start = System.currentTimeMillis();
        home.findViewById(R.id.btnherenow).performClick();
        // No fix can come in while the tap runs, so it doesn't wait for one.
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertFalse(home.findViewById(R.id.btnherenow).isSelected());
        assertEquals(home.getString(R.string.loading_device_location_not_found), ShadowToast.getTextOfLatestToast());
        double lat = 40.699, lon = -75.146;
        fix(lat, lon);
        home.findViewById(R.id.btnherenow).performClick();
        assertTrue(home.findViewById(R.id.btnherenow).isSelected());
        LatLng target = fragment(home, R.id.main_map).getMap().getCameraPosition().target;
        assertEquals(lat, target.latitude, 1e-6);
        assertEquals(lon, target.longitude, 1e-6);
    }

    @Test
    public void withLocationServicesOffHereNowOffersTheSettings()
    {
        // The app returned by freshApp is used because the providers must be off before the home
        // screen starts.
        LocationManager lm = (LocationManager) TestSupport.freshApp().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnherenow).performClick();
        assertFalse(home.findViewById(R.id.btnherenow).isSelected());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The positive answer starts the system location-source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next.getAction());
    }
}

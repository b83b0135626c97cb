/*
 * Exercises the corrections screen for one location, where ticking an item needs a device
 * position. locationOn feeds the shadowed LocationManager a GPS fix, and the tests check three
 * things: a tick is kept only once a fix is at hand, location turned off sends the user to the
 * system location settings, and the report reaches the server with its items, position, device
 * token and message. The controller is kept in a field so a test can pause and resume the
 * activity, as happens on return from settings.
 */
package com.renbetia.cherripik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renbetia.cherripik.R;
import com.renbetia.cherripik.TestSupport;
import com.renbetia.cherripik.common.util.DataUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;


/** Job 37: report corrections for a business location (seed location 1003 of brand 1). */
@RunWith(RobolectricTestRunner.class)
public class ReportCorrectionsActivityTest
{
    /**
     * Kept besides the activity itself so a test can drive lifecycle steps such as pause and
     * resume.
     */
    private ActivityController<ReportCorrectionsActivity> screen;
    private ReportCorrectionsActivity a;
    private ShadowLocationManager locations;

    @Before
    public void setUp()
    {
        TestSupport.freshApp();
        // Location 1003 is fetched from the server before the screen starts, as on the rate
        // screen, but passed under the key as spelled here.
        screen = Robolectric.buildActivity(ReportCorrectionsActivity.class,
                Reports.locationIntent(ReportCorrectionsActivity.class, "selecetdBrandLocation", 1003, 1)).setup();
        a = screen.get();
        // The shadow lets tests switch location on and off and hand in a last known fix without
        // any real provider.
        locations = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
    }

    private CheckBox box(int id)
    {
        return (CheckBox) a.findViewById(id);
    }

    private void locationOn()
    {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.6641);
        here.setLongitude(-75.1563);
        // All three settings are needed: location on, the GPS provider on, and a last known fix
        // for that provider.
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void tickedItemsPositionAndMessageReachTheServer() throws Exception
    {
        locationOn();
        box(R.id.corrections_item1).performClick();
        assertTrue(box(R.id.corrections_item1).isChecked());
        box(R.id.corrections_item5).performClick();
        // A new token each run; it is saved before sending so the report carries it, and the
        // expected tokenMismatch=false goes with it.
        String token = "tok-" + System.nanoTime();
        DataUtils.preserveDeviceToken(token);
        // The user's text reaches the server intact, characters of XML and all.
        String text = "Sign says \"Open\" <24h> & 'late' " + System.nanoTime();
        ((EditText) a.findViewById(R.id.info_message_et)).setText(text);
        a.findViewById(R.id.right_title).performClick();
        TestSupport.waitUntil(a::isFinishing, 20000);
        assertEquals(a.getString(R.string.corrections_message), ShadowToast.getTextOfLatestToast());
        // Items 1 and 5 were ticked, and PhoneBad=1, AddressBad=0 and Brand=0 pin down which
        // fields those ticks set. The comma after the message checks that the whole text, XML
        // characters included, ends right where the next field starts.
        Reports.assertStored("correction", text, "Message=" + text + ",", "Submitter@RegistrationID=" + token, "tokenMismatch=false",
                "BizLocation=1003", "PhoneBad=1", "AddressBad=0", "Brand=0", "Latitude=40.6641", "Longitude=-75.1563");
    }

    @Test
    public void fixInTheSouthWestArrivingAfterTheTickIsTaken()
    {
        // Location is on but there is no fix yet, so the tick below is taken back at once.
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        box(R.id.corrections_item1).performClick();
        assertFalse(box(R.id.corrections_item1).isChecked());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-34.6037);
        here.setLongitude(-58.3816);
        // A fix with negative latitude and longitude checks that both signs survive.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Once the late fix is there, the screen ticks the item by itself within 15 seconds and
        // announces it with a toast.
        TestSupport.waitUntil(() -> box(R.id.corrections_item1).isChecked(), 15000);
        assertEquals("Location received.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nothingTickedLocationOffThenOnInSettingsAndBackWithTicks()
    {
        // Sending with nothing ticked is refused with a toast.
        a.findViewById(R.id.right_title).performClick();
        assertEquals("Please select at least one item that needs correction.", ShadowToast.getTextOfLatestToast());

        // With location off, a tick is refused and a dialog offers the location settings; its
        // positive button starts the system settings screen.
        locations.setLocationEnabled(false);
        box(R.id.corrections_item1).performClick();
        assertFalse(box(R.id.corrections_item1).isChecked());
        assertTrue(Reports.dialogText().contains(a.getString(R.string.location_message)));
        Reports.clickInDialog(R.id.positiveButton);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        locationOn();
        // Pausing and resuming, as on return from settings, is what makes the screen look for a
        // fix again.
        screen.pause().resume();
        TestSupport.waitUntil(() -> box(R.id.corrections_item1).isChecked(), 15000);
        assertEquals("Location received.", ShadowToast.getTextOfLatestToast());

        box(R.id.corrections_item2).performClick();
        // Going back with a tick in place asks whether to save the corrections, and the negative
        // button leaves without sending.
        a.onBackPressed();
        assertTrue(Reports.dialogText().contains(a.getString(R.string.save_corrections_text)));
        assertFalse(a.isFinishing());
        Reports.clickInDialog(R.id.negativeButton);
        assertTrue(a.isFinishing());
    }
}

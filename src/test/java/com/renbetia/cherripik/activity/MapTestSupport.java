package com.renbetia.cherripik.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.renbetia.cherripik.R;
import com.renbetia.cherripik.wrapper.CategoryLocationDetailWrapper;
import com.renbetia.cherripik.wrapper.CategoryLocationWrapper;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the map tests share: a device fix, the map of a screen, taps on its markers, frames, waiting. */
final class MapTestSupport
{
    private MapTestSupport() {}

    static final double DEFAULT_LAT = 40.653989, DEFAULT_LON = -75.086562;

    /** Gives the device a GPS fix. */
    static void fix(double lat, double lon)
    {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
    }

    static SupportMapFragment fragment(FragmentActivity a, int id)
    {
        return (SupportMapFragment) a.getSupportFragmentManager().findFragmentById(id);
    }

    /** A tap on the screen just above the marker's point, where its icon is drawn. */
    static void tap(FragmentActivity a, int mapId, Marker m)
    {
        int[] loc = new int[2];
        fragment(a, mapId).getView().getLocationInWindow(loc);
        Point p = fragment(a, mapId).getMap().getProjection().toScreenLocation(m.getPosition());
        float x = loc[0] + p.x, y = loc[1] + p.y - 5;
        long t = SystemClock.uptimeMillis();
        View decor = a.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /**
     * Lets frames pass: each runs the scroll step a drawn frame runs in every view (views that
     * animate as they are drawn, like the sliding panel, move only then), and 20 ms go by.
     */
    static void frames(FragmentActivity a, int n)
    {
        for (int i = 0; i < n; i++) {
            computeScroll(a.getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void computeScroll(View v)
    {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) computeScroll(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Runs the main looper, its clock and the app's threads until the condition holds. */
    static void waitFor(BooleanSupplier condition, long timeoutMs)
    {
        waitFor(null, condition, timeoutMs);
    }

    /** As waitFor, letting frames of the given activity pass meanwhile. */
    static void waitFor(FragmentActivity a, BooleanSupplier condition, long timeoutMs)
    {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + timeoutMs + " ms");
            if (a != null) frames(a, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The pins the map holds now (HomeActivity's current result set), hidden ones too. */
    static ArrayList<CategoryLocationDetailWrapper> pins(HomeActivity home)
    {
        try {
            Field f = HomeActivity.class.getDeclaredField("categoryLocationDn");
            f.setAccessible(true);
            return ((CategoryLocationWrapper) f.get(home)).getCategoryLocationDetailWrappers();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The markers a map holds (the stand-in keeps them in its "markers" list). */
    @SuppressWarnings("unchecked")
    static ArrayList<Marker> markers(GoogleMap map)
    {
        try {
            Field f = GoogleMap.class.getDeclaredField("markers");
            f.setAccessible(true);
            return (ArrayList<Marker>) f.get(map);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static CategoryLocationDetailWrapper pin(HomeActivity home, int locationId)
    {
        for (CategoryLocationDetailWrapper p : pins(home)) {
            if (p.getLocationId() == locationId) return p;
        }
        return null;
    }

    /** Starts the map and waits for its first pins. */
    static HomeActivity startHome()
    {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> pins(home).size() > 0, 20000);
        return home;
    }

    /** Zooms in on the pin, taps it, and waits until the panel is up with the location's details. */
    static void openPanel(HomeActivity home, int locationId)
    {
        Marker m = pin(home, locationId).getMarker();
        fragment(home, R.id.main_map).getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(m.getPosition(), 17));
        shadowOf(Looper.getMainLooper()).idle();
        tap(home, R.id.main_map, m);
        waitForPanel(home);
    }

    /** Waits until the panel is up with the location's details and offers, so that no load of it outlives the test. */
    static void waitForPanel(HomeActivity home)
    {
        waitFor(home, () -> home.mSlidingUpPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                && home.findViewById(R.id.location_detail_progress_bar).getVisibility() == View.GONE
                && !home.findViewById(R.id.offers_detail_progress_bar).isShown(), 20000);
    }

    static String text(android.app.Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static float metres(double lat1, double lon1, double lat2, double lon2)
    {
        float[] d = new float[1];
        Location.distanceBetween(lat1, lon1, lat2, lon2, d);
        return d[0];
    }
}

/*
 * Stand-in for Android-SimpleLocation's SimpleLocation, written for this project (not the
 * library's code): the device's position over Android's LocationManager. It answers the last
 * known location of the GPS or network provider, and the latest update while updates are begun.
 * Without a location it answers 0 for latitude and longitude.
 */
package im.delight.android.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.List;

public class SimpleLocation {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private Location position;
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            position = location;
        }
    };

    public SimpleLocation(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** True when the GPS or the network provider is switched on. */
    public boolean hasLocationEnabled() {
        List<String> providers = locationManager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (providers.contains(provider) && locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    /** Listens to the GPS and network providers on the main thread until endUpdates. */
    public void beginUpdates() {
        locationManager.removeUpdates(listener);
        List<String> providers = locationManager.getAllProviders();
        for (String provider : PROVIDERS) {
            if (providers.contains(provider)) {
                locationManager.requestLocationUpdates(provider, 0, 0f, listener, Looper.getMainLooper());
            }
        }
    }

    public void endUpdates() {
        locationManager.removeUpdates(listener);
    }

    public double getLatitude() {
        Location location = getLocation();
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        Location location = getLocation();
        return location != null ? location.getLongitude() : 0.0;
    }

    /** Opens the system screen where location sources are switched on. */
    public static void openSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    private Location getLocation() {
        if (position != null) {
            return position;
        }
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider)) {
                Location lastKnown = locationManager.getLastKnownLocation(provider);
                if (lastKnown != null) {
                    return lastKnown;
                }
            }
        }
        return null;
    }
}

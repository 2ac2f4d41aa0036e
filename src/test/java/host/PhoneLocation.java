package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Stand-in for the phone's location fix (Robolectric's LocationManager has none): given a point
 * ("LAT,LNG", from -Dlocation or a test), the GPS and network providers are enabled and report it
 * each second, as their last known location and to the listeners the app registers, and the
 * location permissions are granted as a user allows them. Given none, there is no fix.
 */
public final class PhoneLocation {

    private PhoneLocation() {
    }

    public static void fix(String point) {
        if (point == null || point.trim().isEmpty()) {
            return;
        }
        String[] parts = point.split(",");
        double latitude = Double.parseDouble(parts[0].trim());
        double longitude = Double.parseDouble(parts[1].trim());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
        for (String provider : providers) {
            locations.setProviderEnabled(provider, true);
        }
        Handler main = new Handler(Looper.getMainLooper());
        new Runnable() {
            @Override
            public void run() {
                for (String provider : providers) {
                    Location here = new Location(provider);
                    here.setLatitude(latitude);
                    here.setLongitude(longitude);
                    here.setAccuracy(provider.equals(LocationManager.GPS_PROVIDER) ? 5 : 30);
                    here.setTime(System.currentTimeMillis());
                    here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                    locations.simulateLocation(here);
                }
                main.postDelayed(this, 1000);
            }
        }.run();
    }
}

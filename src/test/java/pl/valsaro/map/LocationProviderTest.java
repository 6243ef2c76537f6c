/*
 * Checks, against Robolectric's shadow location manager, how provider codes 0, 1 and 2 map to
 * network, GPS and both: which update listeners startCollecting and stopCollecting leave
 * registered, and which last known fix getLastLocation returns. The test class is itself the
 * provider's listener. Its callbacks do nothing, because only the registrations and the stored
 * fixes are checked.
 */
package pl.valsaro.map;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Provider codes: 0 network, 1 GPS, 2 both. */
@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest implements LocationProvider.LocationProviderListener {

    /**
     * The provider and the shadowed manager share the same application context, so what the
     * provider registers shows up in the manager's listener lists.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager manager = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    private final LocationProvider provider = new LocationProvider(context, this);

    {
        // Fine location permission is granted in an instance initializer, so it is in place before
        // any test method calls the provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void onLocationProviderEnabled() {
    }

    public void onLocationProviderDisabled() {
    }

    public void onLocationTimeout() {
    }

    public void onLocationChanged(Location location) {
    }

    /**
     * Only the provider, latitude and time are set, because the latitude identifies the fix and
     * the time decides which fix is newer.
     */
    private static Location fix(String provider, double lat, long time) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setTime(time);
        return l;
    }

    /**
     * Both listener counts go into one string, so a single assertEquals checks GPS and network
     * together.
     */
    private String listening() {
        return manager.getLocationUpdateListeners(GPS_PROVIDER).size() + " gps, "
                + manager.getLocationUpdateListeners(NETWORK_PROVIDER).size() + " network";
    }

    @Test
    public void codesStartAndStopTheirProvidersAndTwoStopsBoth() {
        assertTrue(provider.isProviderSupported(0) && provider.isProviderSupported(1) && provider.isProviderSupported(2));
        // Code 1 registers a listener on GPS only.
        provider.startCollecting(1, 1000, 20);
        assertEquals("1 gps, 0 network", listening());
        provider.startCollecting(0, 3000, 100);
        // Stopping code 1 takes off the GPS listener and leaves the network listener from code 0
        // in place.
        provider.stopCollecting(1);
        assertEquals("0 gps, 1 network", listening());
        provider.startCollecting(2, 1000, 20);
        assertEquals("1 gps, 1 network", listening());
        // Stopping code 2 removes the listeners of both providers, so no listener remains at all.
        provider.stopCollecting(2);
        assertTrue(manager.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void lastFixOfAProviderOrTheNewerOfBoth() {
        // With no fix stored for either provider, code 2 gives null.
        assertNull(provider.getLastLocation(2));
        manager.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 52, 1000));
        // When only GPS has a fix, code 2 returns it.
        assertEquals(52, provider.getLastLocation(2).getLatitude(), 0);
        manager.setLastKnownLocation(NETWORK_PROVIDER, fix(NETWORK_PROVIDER, 51, 2000));
        assertEquals(52, provider.getLastLocation(1).getLatitude(), 0);
        assertEquals(51, provider.getLastLocation(0).getLatitude(), 0);
        // Code 2 picks the network fix, latitude 51, because its time of 2000 is later than the
        // GPS fix's 1000.
        assertEquals(51, provider.getLastLocation(2).getLatitude(), 0);
    }
}

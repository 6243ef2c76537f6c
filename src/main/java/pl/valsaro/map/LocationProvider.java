package pl.valsaro.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Collects fixes from the platform location providers and hands the better ones to a
 * {@link LocationProviderListener}, on the main thread. Providers are given by code:
 * {@link #NETWORK} 0, {@link #GPS} 1 and {@link #ALL} 2, which stands for both of them.
 */
public class LocationProvider {

	public interface LocationProviderListener {
		public void onLocationProviderEnabled();

		public void onLocationProviderDisabled();

		/**
		 * No fix came within the time given to {@link LocationProvider#setupTimeout(long)}.
		 */
		public void onLocationTimeout();

		public void onLocationChanged(Location location);
	}

	private static final String TAG = LocationProvider.class.getSimpleName();

	public static final int NETWORK = 0;
	public static final int GPS = 1;
	public static final int ALL = 2;

	private static final String[] PROVIDER_NAMES = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };

	/**
	 * A fix this much newer than the last one handed on is taken even if it is less accurate.
	 */
	private static final long STALE_FIX_MS = 30000;

	private final LocationManager locationManager;
	private final LocationProviderListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ProviderListener[] providerListeners = { new ProviderListener(), new ProviderListener() };
	private Location lastLocation;
	private boolean forceNextChange;
	private boolean fixSinceTimeoutSetup;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (!fixSinceTimeoutSetup) {
				listener.onLocationTimeout();
			}
		}
	};

	public LocationProvider(final Context context, final LocationProviderListener listener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.listener = listener;
	}

	/**
	 * @return whether the device has the provider (for {@link #ALL}: any of them), enabled or not
	 */
	public boolean isProviderSupported(final int provider) {
		if (provider == ALL) {
			return isProviderSupported(NETWORK) || isProviderSupported(GPS);
		}
		return locationManager != null && locationManager.getAllProviders().contains(PROVIDER_NAMES[provider]);
	}

	/**
	 * Starts or restarts updates from the provider ({@link #ALL}: from each supported one).
	 */
	public void startCollecting(final int provider, final long minTimeMs, final float minDistanceM) {
		if (provider == ALL) {
			startCollecting(NETWORK, minTimeMs, minDistanceM);
			startCollecting(GPS, minTimeMs, minDistanceM);
			return;
		}
		if (!isProviderSupported(provider)) {
			return;
		}
		try {
			locationManager.requestLocationUpdates(PROVIDER_NAMES[provider], minTimeMs, minDistanceM,
					providerListeners[provider], Looper.getMainLooper());
		} catch (final SecurityException e) {
			Log.w(TAG, "No permission for " + PROVIDER_NAMES[provider], e);
		}
	}

	/**
	 * Stops updates from the provider. {@link #ALL} stops both and the pending timeout.
	 */
	public void stopCollecting(final int provider) {
		if (provider == ALL) {
			stopCollecting(NETWORK);
			stopCollecting(GPS);
			handler.removeCallbacks(timeout);
			return;
		}
		if (locationManager != null) {
			locationManager.removeUpdates(providerListeners[provider]);
		}
	}

	/**
	 * @return the provider's last known fix ({@link #ALL}: the newer of both), or null
	 */
	public Location getLastLocation(final int provider) {
		if (provider == ALL) {
			final Location network = getLastLocation(NETWORK);
			final Location gps = getLastLocation(GPS);
			if (network == null || (gps != null && gps.getTime() >= network.getTime())) {
				return gps;
			}
			return network;
		}
		if (!isProviderSupported(provider)) {
			return null;
		}
		try {
			return locationManager.getLastKnownLocation(PROVIDER_NAMES[provider]);
		} catch (final SecurityException e) {
			Log.w(TAG, "No permission for " + PROVIDER_NAMES[provider], e);
			return null;
		}
	}

	/**
	 * The next fix is handed on even if it is worse than the last one.
	 */
	public void forceNextLocationChange() {
		forceNextChange = true;
	}

	/**
	 * Calls {@link LocationProviderListener#onLocationTimeout()} if no fix comes within ms.
	 * Replaces a timeout set before.
	 */
	public void setupTimeout(final long ms) {
		handler.removeCallbacks(timeout);
		fixSinceTimeoutSetup = false;
		handler.postDelayed(timeout, ms);
	}

	private void onNewLocation(final Location location) {
		fixSinceTimeoutSetup = true;
		handler.removeCallbacks(timeout);
		if (forceNextChange || isBetterThanLast(location)) {
			forceNextChange = false;
			lastLocation = location;
			listener.onLocationChanged(location);
		}
	}

	/**
	 * A fix is better when it comes from the same provider as the last one, is at least as
	 * accurate, or the last one is stale.
	 */
	private boolean isBetterThanLast(final Location location) {
		if (lastLocation == null || location.getTime() - lastLocation.getTime() > STALE_FIX_MS) {
			return true;
		}
		if (location.getProvider() != null && location.getProvider().equals(lastLocation.getProvider())) {
			return true;
		}
		return location.hasAccuracy() && (!lastLocation.hasAccuracy() || location.getAccuracy() <= lastLocation.getAccuracy());
	}

	private class ProviderListener implements LocationListener {
		@Override
		public void onLocationChanged(final Location location) {
			onNewLocation(location);
		}

		@Override
		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		}

		@Override
		public void onProviderEnabled(final String provider) {
			listener.onLocationProviderEnabled();
		}

		@Override
		public void onProviderDisabled(final String provider) {
			listener.onLocationProviderDisabled();
		}
	}
}

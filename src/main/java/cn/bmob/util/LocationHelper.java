/*
 * Reads the last known location once, at construction, preferring the network provider and falling
 * back to GPS. It keeps latitude and longitude as strings. No updates are requested, so the values
 * reflect whatever fix the system had cached. Both getters return null when neither provider has a
 * fix.
 */
package cn.bmob.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * 位置服务
 * 
 */
public final class LocationHelper {
	private LocationManager locationManager;

	private String latitude;

	private String longitude;

	private String networkProvider = LocationManager.NETWORK_PROVIDER;

	private String gpsProvider = LocationManager.GPS_PROVIDER;

	private Location lastLocation;

	/**
	 * 定位服务
	 * 
	 * @param context
	 */
	public LocationHelper(Context context) {

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		if (tryLoadLocation(networkProvider)) {

			latitude = String.valueOf(lastLocation.getLatitude());

			longitude = String.valueOf(lastLocation.getLongitude());

		} else if (tryLoadLocation(gpsProvider)) {

			latitude = String.valueOf(lastLocation.getLatitude());

			longitude = String.valueOf(lastLocation.getLongitude());

		}

	}

	public final String getLatitude() {

		return latitude;

	}

	public final String getLongitude() {

		return longitude;

	}

	private boolean tryLoadLocation(String providerName) {

		boolean result = false;

		// When no cached fix exists, this returns false and leaves lastLocation unchanged. The
		// constructor therefore reads lastLocation only after a true result.
		Location lastFix = locationManager.getLastKnownLocation(providerName);

		if (lastFix != null) {

			lastLocation = lastFix;

			result = true;

		}

		return result;

	}

}

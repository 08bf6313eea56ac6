/*
 * A mutable coordinate pair: the constructor sets both values and each setter replaces one of
 * them, with no range check on either.
 */
package cn.bmob;

/**
 * A latitude and longitude in degrees.
 */
public class BmobGeoPoint {

	private double latitude;
	private double longitude;

	public BmobGeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}

// Stand-in for Baidu's location SDK (com.baidu.location), which can't be had here: one location
// result, as Android's own LocationManager gives it (see LocationClient).
package com.baidu.location;

public class BDLocation {

	/** A fix from the GPS provider. */
	public static final int TypeGpsLocation = 61;
	/** A fix from any other provider (network, passive). */
	public static final int TypeNetWorkLocation = 161;
	/** No fix could be had. */
	public static final int TypeCriteriaException = 62;

	private final int locType;
	private final double latitude;
	private final double longitude;

	public BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getLocType() {
		return locType;
	}
}

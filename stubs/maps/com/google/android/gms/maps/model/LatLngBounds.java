// Stand-in for the Google Maps API (no rendering).
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	/**
	 * No check here; the real constructor throws when south exceeds north.
	 */
	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		if (point.latitude < southwest.latitude
				|| point.latitude > northeast.latitude) {
			return false;
		}
		// Bounds whose west edge is east of their east edge cross the 180th meridian.
		if (southwest.longitude <= northeast.longitude) {
			return point.longitude >= southwest.longitude
					&& point.longitude <= northeast.longitude;
		}
		return point.longitude >= southwest.longitude
				|| point.longitude <= northeast.longitude;
	}
}

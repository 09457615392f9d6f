// Stand-in for the Google Maps API (no rendering).
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * The drawable given to fromResource, or 0 for a default marker.
	 */
	public int getResourceId() {
		return resourceId;
	}
}

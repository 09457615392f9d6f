// Stand-in for the Google Maps API (no rendering).
package com.google.android.gms.maps.model;

public final class Marker {

	/**
	 * These are fixed at creation, while the real Marker has setters for them.
	 */
	private final LatLng position;
	private final String title;
	private final BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
		title = options.getTitle();
		icon = options.getIcon();
	}

	public String getTitle() {
		return title;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}

// Stand-in for the Google Maps API (no rendering).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	private final List<LatLng> points = new ArrayList<LatLng>();

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}

	public PolylineOptions width(float width) {
		// No line is drawn, so the width changes nothing.
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}

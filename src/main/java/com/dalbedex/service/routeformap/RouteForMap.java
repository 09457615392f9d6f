package com.dalbedex.service.routeformap;

import java.util.Locale;

/**
 * Route shown on the map at its start position.
 */
public class RouteForMap {

	private Long id;
	private String name;
	private double lat;
	private double lon;
	private Long sport_id;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public Long getSport_id() {
		return sport_id;
	}

	/**
	 * Routes at the same position get the same key.
	 */
	public String buildCoodinateKey() {
		return buildCoordinateKey(lat, lon);
	}

	public static String buildCoordinateKey(double lat, double lon) {
		// Uses six decimals and a dot in every locale. For example, 50.6326 and 5.5797 give
		// "50.632600;5.579700". Positions that differ only after the sixth decimal share a key.
		return String.format(Locale.US, "%.6f;%.6f", lat, lon);
	}
}

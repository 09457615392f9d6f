package com.dalbedex.service.routeforlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes for the lists, grouped by country then by sport.
 */
public class AllRouteCountry {

	/**
	 * This list is empty, not null, when the reply has no countries field.
	 */
	private List<RouteCountry> countries = new ArrayList<RouteCountry>();

	public List<RouteCountry> getCountries() {
		return countries;
	}
}

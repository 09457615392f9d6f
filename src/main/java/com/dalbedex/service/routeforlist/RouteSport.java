/*
 * Sport level of the route lists: its name and the routes of that sport.
 */
package com.dalbedex.service.routeforlist;

import java.util.List;

public class RouteSport {

	private String name;
	private List<RouteForList> routes;

	public String getName() {
		return name;
	}

	public List<RouteForList> getRoutes() {
		return routes;
	}
}

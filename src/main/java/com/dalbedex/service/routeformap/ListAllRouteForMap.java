/*
 * Holds the map routes keyed by Long, which Gson fills from the JSON "routes" object.
 */
package com.dalbedex.service.routeformap;

import java.util.HashMap;

public class ListAllRouteForMap {
	private HashMap<Long, RouteForMap> routes = new HashMap<Long, RouteForMap>();

	public HashMap<Long, RouteForMap> getRoutes() {
		return routes;
	}

	public void setRoutes(HashMap<Long, RouteForMap> routes) {
		this.routes = routes;
	}
}

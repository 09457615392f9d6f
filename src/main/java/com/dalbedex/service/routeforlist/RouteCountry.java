/*
 * Country level of the route lists: its name and its sports, each holding routes.
 */
package com.dalbedex.service.routeforlist;

import java.util.List;

public class RouteCountry {

	private String name;
	private List<RouteSport> sports;

	public String getName() {
		return name;
	}

	public List<RouteSport> getSports() {
		return sports;
	}
}

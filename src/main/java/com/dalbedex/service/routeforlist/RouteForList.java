/*
 * One route in the lists: its id, its name and its region.
 */
package com.dalbedex.service.routeforlist;

public class RouteForList {

	private Long id;
	private String name;
	private String region;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRegion() {
		return region;
	}
}

package com.dalbedex.service.parcours;

/**
 * Photo of a route's start or end.
 */
public class Photo {

	/**
	 * Both fields stay null when the reply lacks them.
	 */
	private String img;
	private String name;

	public String getImg() {
		return img;
	}

	public String getName() {
		return name;
	}
}

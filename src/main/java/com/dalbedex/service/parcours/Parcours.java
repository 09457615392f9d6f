/*
 * Route details as sent by the web service. Points, distance and height are kept as the text
 * received, while difficulty and has_bikemap are ints. The start and stop photos and the sponsor
 * list are nested objects.
 */
package com.dalbedex.service.parcours;

import java.util.List;

/**
 * Details of a route, as sent by the web service.
 */
public class Parcours {

	private String sport;
	private String country;
	private String region;
	private String points;
	private String distance;
	private String height;
	private int difficulty;
	private int has_bikemap;
	private String map_url;
	private Photo photo_start;
	private Photo photo_stop;
	/**
	 * Has no default list, so it stays null when nothing fills it.
	 */
	private List<Sponsor> sponsors;

	public String getSport() {
		return sport;
	}

	public String getCountry() {
		return country;
	}

	public String getRegion() {
		return region;
	}

	public String getPoints() {
		return points;
	}

	public String getDistance() {
		return distance;
	}

	public String getHeight() {
		return height;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public int getHas_bikemap() {
		return has_bikemap;
	}

	public String getMap_url() {
		return map_url;
	}

	public Photo getPhoto_start() {
		return photo_start;
	}

	public Photo getPhoto_stop() {
		return photo_stop;
	}

	public List<Sponsor> getSponsors() {
		return sponsors;
	}
}

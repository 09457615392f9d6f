/*
 * Route sponsor: the image to show and the url it points to.
 */
package com.dalbedex.service.parcours;

public class Sponsor {

	private String img;
	private String url;

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}
}

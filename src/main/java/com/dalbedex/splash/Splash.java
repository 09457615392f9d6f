package com.dalbedex.splash;

/**
 * Sponsor splash screen: the image to show and the page it opens.
 */
public class Splash {

	/**
	 * Both fields stay null when the reply lacks them.
	 */
	private String img;
	private String url;

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}
}

/*
 * Bike brand from the web service: an id and its label.
 */
package com.dalbedex.service;

public class BikeBrand {

	private Long id;
	private String label;

	public Long getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}
}

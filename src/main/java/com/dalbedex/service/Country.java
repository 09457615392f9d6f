/*
 * Country from the web service: its code and its label.
 */
package com.dalbedex.service;

public class Country {

	private String code;
	private String label;

	public String getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}
}

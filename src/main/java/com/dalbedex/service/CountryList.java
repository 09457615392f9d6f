package com.dalbedex.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper giving Gson a named "countries" field to read and write the list.
 */
public class CountryList {

	private List<Country> countries = new ArrayList<Country>();

	/**
	 * Keeps the given list itself without copying; a null argument stays null.
	 */
	public CountryList(List<Country> countries) {
		this.countries = countries;
	}

	public List<Country> getCountries() {
		return countries;
	}
}

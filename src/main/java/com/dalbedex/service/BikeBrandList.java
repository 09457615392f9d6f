/*
 * Gson wrapper that maps a JSON object's "brands" array onto a list of BikeBrand.
 */
package com.dalbedex.service;

import java.util.ArrayList;
import java.util.List;

public class BikeBrandList {

	private List<BikeBrand> brands = new ArrayList<BikeBrand>();

	public BikeBrandList(List<BikeBrand> brands) {
		super();
		this.brands = brands;
	}

	public List<BikeBrand> getBrands() {
		return brands;
	}

	public void setBrands(List<BikeBrand> brands) {
		this.brands = brands;
	}
	
	

}

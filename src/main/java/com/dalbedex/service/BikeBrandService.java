package com.dalbedex.service;

import android.content.Context;

import com.google.gson.Gson;
import com.dalbedex.storage.FileStorageService;
import com.dalbedex.webservice.WebService;

import java.text.ParseException;
import java.util.List;

public class BikeBrandService {

	private static final String SavedBikeBrandList = "SavedBikeBrandList";
	
	/**
	 * Failures are only logged and the previously saved list is left in place.
	 */
	public static void updateBikeBrandList(Context context) {

		try {
			String result = WebService.callWebServicePost("list_bike_brands");
			// The reply is a bare array, so it is wrapped in an object whose "brands" key matches
			// the BikeBrandList field before parsing.
			List<BikeBrand> brands = parseBikeBrand("{ \"brands\" = " + result + "}");
			
			//save BikeBrand list on file system
			saveBikeBrandList(context, brands);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Synchronized with the save so a read never sees a half-written file; returns null if parsing
	 * fails.
	 */
	public synchronized static List<BikeBrand> getBikeBrandList(Context context) {
		
		String content = FileStorageService.LoadFile(context, SavedBikeBrandList);
		List<BikeBrand> brands = null;
		
		try {
			brands = parseBikeBrand(content);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return brands;
	}

	/**
	 * Save List of BikeBrand information in file
	 * @param context
	 * @param brands
	 */
	synchronized static private void saveBikeBrandList(Context context, List<BikeBrand> brands) {

		String brandsString = bikeBrandListToJson(brands);
		FileStorageService.SaveFile(context, SavedBikeBrandList, brandsString);
		
	}
	
	
	/**
	 * Parse a JSON string to a list of {@link BikeBrand}.
	 * 
	 * @param json
	 * @return list of {@link BikeBrand} objects
	 * @throws ParseException
	 */
	static public List<BikeBrand> parseBikeBrand(String json) throws ParseException {
		try {
			Gson gson = new Gson();
			BikeBrandList brands = gson.fromJson(json, BikeBrandList.class);
			return brands.getBrands();
		} catch (Exception e) {
			e.printStackTrace();
			throw new java.text.ParseException(json, 0);
		}
	}

	/**
	 * Transform a list of {@link BikeBrand} in json
	 * 
	 * @param brands
	 * @return json string
	 */
	static private String bikeBrandListToJson(List<BikeBrand> brands) {
		Gson gson = new Gson();
		// Wrapped in BikeBrandList so the stored file has the same shape that parseBikeBrand
		// expects.
		String json = gson.toJson(new BikeBrandList(brands));
		return json;
	}


}

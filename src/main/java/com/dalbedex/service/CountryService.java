/*
 * Fetches the country list from the web service, caches it as a JSON file and reads it back from
 * that file. updateContryList must succeed once before getContryList has data to return.
 */
package com.dalbedex.service;

import android.content.Context;

import com.google.gson.Gson;
import com.dalbedex.storage.FileStorageService;
import com.dalbedex.webservice.WebService;

import java.text.ParseException;
import java.util.List;

public class CountryService {

	private static final String SavedContryList = "SavedContryList";
	
	public static void updateContryList(Context context) {

		try {
			String result = WebService.callWebServicePost("list_countries");
			// The service replies with a bare array. It is wrapped in an object under "countries"
			// so Gson can fill CountryList, and Gson's lenient reading accepts "=" as the name
			// separator.
			List<Country> countrys = parseCountry("{ \"countries\" = " + result + "}");
			
			//save country on file system
			saveContryList(context, countrys);
			
		} catch (Exception e) {
			// The save comes after the parse, so any failure here leaves the previously saved file
			// as it was.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * This method and saveContryList are both static synchronized and share the class lock, so a
	 * read never overlaps a write. Returns null when the file content cannot be parsed.
	 */
	public synchronized static List<Country> getContryList(Context context) {
		
		String content = FileStorageService.LoadFile(context, SavedContryList);
		List<Country> contry = null;
		
		try {
			contry = parseCountry(content);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return contry;
	}

	synchronized static private void saveContryList(Context context, List<Country> conties) {

		String countryList = contryListToJson(conties);
		FileStorageService.SaveFile(context, SavedContryList, countryList);
		
	}
	
		
	/**
	 * For null or empty input Gson returns null. getCountries then throws, and that is reported as
	 * a ParseException.
	 */
	static private List<Country> parseCountry(String json) throws ParseException {
		try {
			Gson gson = new Gson();
			CountryList contrylist = gson.fromJson(json, CountryList.class);
			return contrylist.getCountries();
		} catch (Exception e) {
			e.printStackTrace();
			throw new java.text.ParseException(json, 0);
		}
	}

	static private String contryListToJson(List<Country> countries) {
		Gson gson = new Gson();
		String json = gson.toJson(new CountryList(countries));
		return json;
	}

}

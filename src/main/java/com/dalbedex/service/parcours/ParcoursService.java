/*
 * Loads one route's details by id from the web service and keeps the last loaded route in a static
 * field. getParcours returns that field, so it is null until updateParcours has run.
 */
package com.dalbedex.service.parcours;

import android.content.Context;

import com.google.gson.Gson;
import com.dalbedex.webservice.BusinessException;
import com.dalbedex.webservice.WebService;
import com.dalbedex.webservice.WebServiceException;

import java.text.ParseException;

public class ParcoursService {

	/**
	 * Shared by every caller for the life of the class.
	 */
	private static Parcours currentParcours = null;
	
	public static Parcours updateParcours(Context context, Long idParcours) {

		Parcours parcours = null;
		
		try {
			String result = WebService.callWebServiceGet("details_route/" + idParcours);
			
			parcours = parseParcours(result);
			// Not reached on any exception, so a failed call keeps the previous route. A reply
			// that Gson maps to null still clears it.
			currentParcours = parcours;
		
		} catch (WebServiceException e) {
			e.printStackTrace();
		} catch (BusinessException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return parcours;
	}
	
	
	/**
	 * The context argument is not read.
	 */
	public static Parcours getParcours(Context context) {
				
		return currentParcours;
	}


	/**
	 * Parse a JSON string to a {@link Parcours}.
	 * 
	 * @param json
	 * @return {@link Parcours} object
	 * @throws java.text.ParseException
	 */
	static private Parcours parseParcours(String json) throws java.text.ParseException {
		// Wraps any Gson failure in a ParseException that carries the JSON text and offset 0.
		try {
			Gson gson = new Gson();
			Parcours parcours = gson.fromJson(json, Parcours.class);
			return parcours;
		} catch (Exception e) {
			e.printStackTrace();
			throw new java.text.ParseException(json, 0);
		}
	}
}

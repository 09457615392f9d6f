/*
 * Keeps a local copy of the route country list. updateAllRouteCountry posts to the web service,
 * wraps the reply, parses it with Gson and writes it to storage under a fixed name, while
 * getAllRouteCountry reads that stored text back and parses it. The two sides share only the
 * stored file, so reads return whatever the last successful update saved.
 */
package com.dalbedex.service.routeforlist;

import android.content.Context;

import com.google.gson.Gson;
import com.dalbedex.storage.FileStorageService;
import com.dalbedex.webservice.BusinessException;
import com.dalbedex.webservice.WebService;
import com.dalbedex.webservice.WebServiceException;

import java.text.ParseException;

public class AllRouteCountryService {
	
	private static final String SavedAllRouteCountry = "AllRouteCountry";
	
	/**
	 * Any web, business or parse failure is printed and swallowed, which leaves the previously
	 * saved file untouched.
	 */
	public static void updateAllRouteCountry(Context context)
	{
		try{
			String result = WebService.callWebServicePost("list_all_routes");
			// The service returns a bare list; wrap it so it maps onto AllRouteCountry
			AllRouteCountry routes = parseAllRouteCountry("{ \"countries\"= "+ result +" }");
			saveAllRouteCountry(context, routes);
		}
		catch(WebServiceException e){
			e.printStackTrace();
		} 
		catch (BusinessException e) {
			e.printStackTrace();			
		} catch (ParseException e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Returns a new empty AllRouteCountry when parsing throws, so callers get an object even
	 * before any update has run.
	 */
	public synchronized static AllRouteCountry getAllRouteCountry(Context context)
	{
		String content = FileStorageService.LoadFile(context, SavedAllRouteCountry);
		AllRouteCountry obj = new AllRouteCountry();
		try {
			obj = parseAllRouteCountry(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	private synchronized static void saveAllRouteCountry(Context context, AllRouteCountry obj)
    {
		String routesString = allRouteCountryToJson(obj);
        FileStorageService.SaveFile(context, SavedAllRouteCountry, routesString);
    }

    private static String allRouteCountryToJson(AllRouteCountry obj)
    {
    	Gson gson = new Gson();
    	String json = gson.toJson(obj);
    	return json;
    }

    /**
     * Wraps any Gson failure in a ParseException that carries the JSON text itself, with offset 0.
     */
    private static AllRouteCountry parseAllRouteCountry(String json) throws ParseException
    {
    	try
        {
        	Gson gson = new Gson();
        	AllRouteCountry obj = gson.fromJson(json, AllRouteCountry.class);
        	return obj;
        } catch(Exception e) {
        	e.printStackTrace();
        	throw new ParseException(json, 0);
        }
    }
}

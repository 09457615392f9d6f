/*
 * Caches the map route list locally. updateListAllRouteForMap posts to the web service, wraps the
 * reply under "routes", parses it with Gson and saves the JSON under a fixed file name, and
 * getListAllRouteForMap loads and parses that file. Save and load are synchronized on the class,
 * so a read cannot interleave with a write from this class.
 */
package com.dalbedex.service.routeformap;

import android.content.Context;

import com.google.gson.Gson;
import com.dalbedex.storage.FileStorageService;
import com.dalbedex.webservice.BusinessException;
import com.dalbedex.webservice.WebService;
import com.dalbedex.webservice.WebServiceException;

import java.text.ParseException;

public class ListAllRouteForMapService {
	
	private static final String SavedListAllRouteForMap = "SavedListAllRouteForMap";
	
	/**
	 * Errors of any of the three kinds are only printed, and the stored copy stays as the last
	 * successful update left it.
	 */
	public static void updateListAllRouteForMap(Context context)
	{
		try{
			String result = WebService.callWebServicePost("list_all_routes_for_map");
			// The service returns the bare routes; wrap them so they map onto ListAllRouteForMap
			ListAllRouteForMap routes = parseListAllRouteForMap("{ \"routes\"= "+ result +" }");
			saveListAllRouteForMap(context, routes);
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
	 * Falls back to an empty ListAllRouteForMap, whose routes map is empty, if the stored text
	 * fails to parse.
	 */
	public synchronized static ListAllRouteForMap getListAllRouteForMap(Context context)
	{
		String content = FileStorageService.LoadFile(context, SavedListAllRouteForMap);
		ListAllRouteForMap routes = new ListAllRouteForMap();
		try {
			routes = parseListAllRouteForMap(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return routes;
	}
	
	private synchronized static void saveListAllRouteForMap(Context context, ListAllRouteForMap routes)
    {
		String routesString = listAllRouteForMapToJson(routes);
        FileStorageService.SaveFile(context, SavedListAllRouteForMap, routesString);
    }

    private static String listAllRouteForMapToJson(ListAllRouteForMap routes)
    {
    	Gson gson = new Gson();
    	String json = gson.toJson(routes);
    	return json;
    }

    private static ListAllRouteForMap parseListAllRouteForMap(String json) throws ParseException
    {
    	try
        {
        	Gson gson = new Gson();
        	ListAllRouteForMap routes = gson.fromJson(json, ListAllRouteForMap.class);
        	return routes;
        } catch(Exception e) {
        	e.printStackTrace();
        	throw new ParseException(json, 0);
        }
    }
}

/*
 * Fetches the borne list from the web service, stores it as JSON in a local file and reads it back
 * with Gson. updateListBorne is the only method here that refreshes the file from the network.
 * getListBorne serves readers such as PointGPSService and returns null when the file can't be
 * parsed.
 */
package com.dalbedex.borne;

import android.content.Context;

import com.google.gson.Gson;
import com.dalbedex.storage.FileStorageService;
import com.dalbedex.webservice.WebService;

import java.text.ParseException;

public class BorneService
	{

	private final static String SavedListBorne = "SavedListBorne";

	public static void updateListBorne(Context context)
		{
		try
			{
			String result = WebService.callWebServiceGet("list_bornes");
			// The raw response is wrapped as the bornes field so Gson can map it onto ListBorne.
			// Any failure is only logged and leaves the previous file untouched.
			ListBorne bornes = parseListBorne("{ \"bornes\" = " + result + " }");
			saveListBorne(context, bornes);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		}

	public synchronized static ListBorne getListBorne(Context context)
		{
		String content = FileStorageService.LoadFile(context, SavedListBorne);
		ListBorne bornes = null;
		try
			{
			bornes = parseListBorne(content);
			}
		catch (Exception e)
			{
			e.printStackTrace();
			}
		return bornes;
		}

	public synchronized static void saveListBorne(Context context, ListBorne bornes)
		{
		String borneString = listBorneToJson(bornes);
		FileStorageService.SaveFile(context, SavedListBorne, borneString);
		}

	public static ListBorne parseListBorne(String json) throws ParseException
		{
		try
			{
			Gson gson = new Gson();
			ListBorne bornes = gson.fromJson(json, ListBorne.class);
			return bornes;
			}
		catch (Exception e)
			{
			e.printStackTrace();
			// Any Gson error becomes a ParseException whose message is the input text, with offset
			// 0.
			throw new ParseException(json, 0);
			}
		}

	private static String listBorneToJson(ListBorne listBorne)
		{
		Gson gson = new Gson();
		String json = gson.toJson(listBorne);
		return json;
		}

	}

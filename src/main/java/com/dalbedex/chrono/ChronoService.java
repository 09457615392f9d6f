/*
 * Downloads the chronos of a route, optionally for one runner, parses them with Gson and caches
 * the result in a static field that getChronos returns. Until updateChronos has run, getChronos
 * gives null.
 */
package com.dalbedex.chrono;

import android.content.Context;

import com.google.gson.Gson;
import com.dalbedex.webservice.BusinessException;
import com.dalbedex.webservice.WebService;
import com.dalbedex.webservice.WebServiceException;

import java.text.ParseException;

public class ChronoService
	{

	private static Chronos currentChronos = null;

	/**
	 * Returns null on any failure, and then clears the cached chronos, so that no other route's
	 * times are shown.
	 */
	public static Chronos updateChronos(Context context, Long idRunner, Long idParcours)
		{
		Chronos chronos = null;
		try
			{
			// The runner id is appended only when given: route 12 with runner 5 gives
			// chronos_route/12/5, and route 12 alone gives chronos_route/12.
			String url = "chronos_route/" + idParcours;
			if (idRunner != null)
				{
				url += "/" + idRunner;
				}
			String result = WebService.callWebServiceGet(url);
			chronos = parseChronos("{ \"chronos\"=" + result + "}");
			}
		catch (WebServiceException e)
			{
			e.printStackTrace();
			}
		catch (BusinessException e)
			{
			e.printStackTrace();
			}
		catch (ParseException e)
			{
			e.printStackTrace();
			}
		currentChronos = chronos;
		return chronos;
		}

	private static Chronos parseChronos(String json) throws ParseException
		{
		try
			{
			Gson gson = new Gson();
			Chronos chrono = gson.fromJson(json, Chronos.class);
			return chrono;
			}
		catch (Exception e)
			{
			e.printStackTrace();
			// Any Gson error becomes a ParseException carrying the input text, and updateChronos
			// turns it into a null result.
			throw new ParseException(json, 0);
			}
		}

	public static Chronos getChronos()
		{
		return currentChronos;
		}

	}

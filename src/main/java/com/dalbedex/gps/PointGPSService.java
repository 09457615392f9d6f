/*
 * Collects GPS points, stores them as JSON in a local file and sends the ones near a borne to the
 * web service. Points first go into a static in-memory buffer. savePointGPS swaps that buffer out
 * and appends it to the file's contents. SendPointGPS reloads the file, groups points by borne
 * within 40 metres, posts them and empties the file on success. The public methods share the class
 * lock, so buffering, saving and sending don't interleave.
 */
package com.dalbedex.gps;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.gson.Gson;
import com.dalbedex.borne.Borne;
import com.dalbedex.borne.BorneService;
import com.dalbedex.borne.ListBorne;
import com.dalbedex.service.AnthenticateUser;
import com.dalbedex.service.AuthenticateService;
import com.dalbedex.storage.FileStorageService;
import com.dalbedex.webservice.BusinessException;
import com.dalbedex.webservice.WebService;
import com.dalbedex.webservice.WebServiceException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PointGPSService
	{
	private final static String SavedListPointGPS = "SavedListPointGPS";

	private static List<PointGPS> unSavedPoints = new ArrayList<PointGPS>();

	public synchronized static int addPointGPS(Location location)
		{
		PointGPS point = new PointGPS();
		point.setLatitude(location.getLatitude());
		point.setLongitude(location.getLongitude());
		point.setAltitude(location.getAltitude());
		point.setAccuracy(location.getAccuracy());
		point.setTime(location.getTime());
		unSavedPoints.add(point);
		// GPSService compares the returned size with 100 to decide when to flush.
		return unSavedPoints.size();
		}

	public synchronized static List<PointGPS> alternate()
		{
		// Hands out the filled list and starts a new one, so points added later aren't lost or
		// saved twice.
		List<PointGPS> temp = unSavedPoints;
		unSavedPoints = new ArrayList<PointGPS>();
		return temp;
		}

	public synchronized static void savePointGPS(Context context)
		{
		List<PointGPS> temp = alternate();
		// The whole file is rewritten with the old points plus the new ones; for example, 300
		// stored and 100 buffered give a file of 400.
		ListPointGPS oldSaved = getSavedListPointGPS(context.getApplicationContext());
		ListPointGPS toSave = new ListPointGPS();
		if (oldSaved != null)
			{
			toSave.getPoints().addAll(oldSaved.getPoints());
			}
		toSave.getPoints().addAll(temp);
		SaveListPointGPS(context, toSave);
		}

	private static void SaveListPointGPS(Context context, ListPointGPS toSave)
		{
		String pointsString = listPointGPSToJson(toSave);
		FileStorageService.SaveFile(context, SavedListPointGPS, pointsString);
		}

	private static ListPointGPS getSavedListPointGPS(Context context)
		{
		String content = FileStorageService.LoadFile(context.getApplicationContext(), SavedListPointGPS);
		ListPointGPS list = new ListPointGPS();
		try
			{
			// If parsing throws, the empty list made above is returned, so an unreadable file
			// counts as no points. Callers still check for null.
			list = parseListPointGPS(content);
			}
		catch (ParseException e)
			{
			e.printStackTrace();
			}
		return list;
		}

	private static ListPointGPS parseListPointGPS(String json) throws ParseException
		{
		try
			{
			Gson gson = new Gson();
			ListPointGPS points = gson.fromJson(json, ListPointGPS.class);
			return points;
			}
		catch (Exception e)
			{
			e.printStackTrace();
			throw new ParseException(json, 0);
			}
		}

	private static String listPointGPSToJson(ListPointGPS list)
		{
		Gson gson = new Gson();
		String json = gson.toJson(list);
		return json;
		}

	public static synchronized boolean isDataToSend(Context context)
		{
		HashMap<Borne, ArrayList<PointGPS>> keeped = calculateNearBornePoints(context);
		return keeped.size() > 0;
		}

	public static synchronized int SendPointGPS(Context context)
		{
		int i = 0;
		HashMap<Borne, ArrayList<PointGPS>> keeped = calculateNearBornePoints(context);
		if (keeped.size() > 0)
			{
			try
				{
				HashMap<String, String> params = new HashMap<String, String>();
				AnthenticateUser user = AuthenticateService.restoreAuthenticateUser(context);
				// The first key of the selected runner's tag map is used as tag_id for every
				// point. Any exception here, including a missing runner or tag, is caught below
				// and leaves i at 0.
				params.put("data", keepPointToString(user.getSelectedRunner().getTags().keySet().iterator().next(), keeped));
				WebService.callWebServicePost("send_data", params);
				// On success the file is replaced by an empty list, which also drops stored points
				// that weren't near any borne.
				SaveListPointGPS(context, new ListPointGPS());
				Log.i("GPSDATA", "GPSDATA Sended");
				i = 1;
				}
			catch (WebServiceException e)
				{
				e.printStackTrace();
				}
			catch (BusinessException e)
				{
				e.printStackTrace();
				}
			catch (Exception e)
				{
				e.printStackTrace();
				}
			}
		// 1 means the data was posted. 0 means nothing was near a borne or the send failed, and in
		// that case the file is kept for a later attempt.
		return i;
		}

	/**
	 * Builds the JSON by hand as an object keyed by borne id, each value an array of tag_id and
	 * time entries. For example, bornes 3 and 7 with two points and one point give {"3":[{…},
	 * {…}],"7":[{…}]}. The counter i puts commas between bornes but not after the last one, and
	 * times use the device's default time zone.
	 */
	private static String keepPointToString(Long tagid, HashMap<Borne, ArrayList<PointGPS>> keeped)
		{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
		String s = "";
		s += "{";
		int i = 1;
		int count = keeped.keySet().size();
		for (Borne key : keeped.keySet())
			{
			s += "\"" + key.getId() + "\":[";
			ArrayList<PointGPS> points = keeped.get(key);
			Iterator<PointGPS> iter = points.iterator();
			while (iter.hasNext())
				{
				PointGPS point = iter.next();
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(point.getTime());
				s += "{\"tag_id\":" + tagid + ",\"time\":" + "\"" + sdf.format(cal.getTime()) + "\"" + "}";
				if (iter.hasNext())
					{
					s += ", ";
					}
				}
			s += "]";
			if (i < count)
				{
				s += ",";
				}
			i++;
			}
		s += "}";
		return s;
		}

	private static HashMap<Borne, ArrayList<PointGPS>> calculateNearBornePoints(Context context)
		{
		ListPointGPS pointsList = getSavedListPointGPS(context);
		HashMap<Borne, ArrayList<PointGPS>> keeped = new HashMap<Borne, ArrayList<PointGPS>>();
		if (pointsList == null || pointsList.getPoints().isEmpty())
			{
			return keeped;
			}
		// With no cached borne list, no point is near a borne.
		ListBorne borneList = BorneService.getListBorne(context);
		if (borneList == null)
			{
			return keeped;
			}
		for (PointGPS point : pointsList.getPoints())
			{
			for (Borne borne : borneList.getBornes())
				{
				// A point within 40 metres of several bornes is added under each; for example, a
				// point 30 m from one borne and 35 m from another is listed twice.
				if (distancePointBorne(point, borne) <= 40.0)
					{
					if (keeped.containsKey(borne))
						{
						ArrayList<PointGPS> keepedPoints = keeped.get(borne);
						keepedPoints.add(point);
						}
					else
						{
						ArrayList<PointGPS> keepedPoints = new ArrayList<PointGPS>();
						keepedPoints.add(point);
						keeped.put(borne, keepedPoints);
						}
					}
				}
			}
		return keeped;
		}

	private static double distancePointBorne(PointGPS point, Borne borne)
		{
		float results[] = new float[1];
		// distanceBetween writes the distance in metres into results[0].
		Location.distanceBetween(point.getLatitude(), point.getLongitude(), borne.getLatitude(), borne.getLongitude(), results);
		return results[0];
		}

	}

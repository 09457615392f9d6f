/*
 * Wraps the GPS point list that PointGPSService stores as JSON and reads back with Gson.
 */
package com.dalbedex.gps;

import java.util.ArrayList;
import java.util.List;

public class ListPointGPS
	{

	List<PointGPS> points = new ArrayList<PointGPS>();

	public List<PointGPS> getPoints()
		{
		return points;
		}

	public void setPoints(List<PointGPS> points)
		{
		this.points = points;
		}
	}

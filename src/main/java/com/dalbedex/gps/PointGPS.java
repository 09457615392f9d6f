/*
 * One GPS fix kept in the JSON file of points: latitude, longitude, altitude, accuracy and time.
 * Altitude and accuracy have setters here but no getters.
 */
package com.dalbedex.gps;

/**
 * One GPS fix as stored in the JSON file of points.
 */
public class PointGPS
	{
	private double latitude;
	private double longitude;
	private double altitude;
	private float accuracy;
	private long time;

	public double getLatitude()
		{
		return latitude;
		}

	public void setLatitude(double latitude)
		{
		this.latitude = latitude;
		}

	public double getLongitude()
		{
		return longitude;
		}

	public void setLongitude(double longitude)
		{
		this.longitude = longitude;
		}

	public void setAltitude(double altitude)
		{
		this.altitude = altitude;
		}

	public void setAccuracy(float accuracy)
		{
		this.accuracy = accuracy;
		}

	public long getTime()
		{
		return time;
		}

	public void setTime(long time)
		{
		this.time = time;
		}
	}

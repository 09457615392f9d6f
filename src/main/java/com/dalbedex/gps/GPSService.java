/*
 * Runs as a service that listens for location updates and forwards each fix to clients as
 * MSG_POINT. While recording is on, each fix is also buffered in PointGPSService and flushed to
 * storage every hundred points. Clients control it with the MSG_ constants. The manager field also
 * serves as the flag that shows whether listening is on.
 */
package com.dalbedex.gps;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.util.List;

public class GPSService extends AbstractService implements LocationListener
	{
	private static String tag = "GPSService";

	private LocationManager manager = null;

	private double latitude;
	private double longitude;
	private double altitude;

	/**
	 * Only MSG_START_RECORDING and MSG_STOP_RECORDING change this flag, and while it is set,
	 * MSG_STOP_GPS is ignored.
	 */
	private boolean isRecording = false;

	public static final int MSG_POINT = 1;
	public static final int MSG_START_RECORDING = 2;
	public static final int MSG_STOP_RECORDING = 3;
	public static final int MSG_STOP_GPS = 4;
	public static final int MSG_START_GPS = 5;

	/**
	 * Temps et distance minimum entre deux points GPS
	 */
	private static final int gpsMinTime = 500;
	/**
	 * The minimum time is in milliseconds and the distance in metres, so a distance of zero lets
	 * every fix through once 500 ms have passed.
	 */
	private static final int gpsMinDistance = 0;

	public GPSService()
		{
		latitude = 0;
		longitude = 0;
		altitude = 0;
		}

	public void onLocationChanged(Location location)
		{
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		altitude = location.getAltitude();
		if (isRecording)
			{
			GPSLog.logString("GPS Acquisition: " + longitude + ", " + latitude);
			// savePointGPS empties the buffer, so the count starts again at 1 on the next fix and
			// a flush happens every 100 recorded points.
			if (PointGPSService.addPointGPS(location) == 100)
				{
				GPSLog.logString("Save Acquisition");
				PointGPSService.savePointGPS(this.getApplicationContext());
				}
			}
		try
			{
			// Any failure to deliver, such as having no client, is logged and ignored, so
			// recording carries on.
			send(Message.obtain(null, MSG_POINT, location));
			}
		catch (Throwable t)
			{
			GPSLog.logString("GPS No Listener");
			}
		}

	public void onProviderDisabled(String provider)
		{
		Log.i(tag, "GPS Provider disabled");
		}

	public void onProviderEnabled(String provider)
		{
		Log.i(tag, "GPS Provider Enabled");
		}

	public void onStatusChanged(String provider, int status, Bundle extras)
		{
		Log.i(tag, "GPS Status Changer");
		}

	@Override
	public void onStartService()
		{
		startGPSListening();
		}

	@Override
	public void onStopService()
		{
		stopGPSListening();
		}

	@Override
	public void onReceiveMessage(Message msg)
		{
		if (msg.what == MSG_STOP_GPS)
			{
			// Stopping is refused while recording, so a client can't cut off the points being
			// stored.
			if (!isRecording)
				{
				stopGPSListening();
				}
			}
		else if (msg.what == MSG_START_GPS)
			{
			startGPSListening();
			}
		else if (msg.what == MSG_START_RECORDING)
			{
			isRecording = true;
			}
		else if (msg.what == MSG_STOP_RECORDING)
			{
			isRecording = false;
			}
		}

	public void startGPSListening()
		{
		// The null check keeps repeated start requests from registering this listener twice.
		if (manager == null)
			{
			manager = (LocationManager)getSystemService(LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);

			String providerD = manager.getBestProvider(criteria, true);
			if (providerD != null && providerD.length() > 0)
				{
				manager.requestLocationUpdates(providerD, gpsMinTime, gpsMinDistance, this);
				}
			else
				{
				// When no enabled provider fits the criteria, every enabled provider is registered
				// instead.
				List<String> providers = manager.getProviders(true);
				for (String provider : providers)
					{
					manager.requestLocationUpdates(provider, gpsMinTime, gpsMinDistance, this);
					}
				}
			}
		}

	public void stopGPSListening()
		{
		if (manager != null)
			{
			manager.removeUpdates(this);
			// Clearing the manager lets a later startGPSListening call register again.
			manager = null;
			}
		}
	}

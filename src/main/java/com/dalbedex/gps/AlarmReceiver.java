package com.dalbedex.gps;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the GPS tracker service whenever onReceive is called.
 */
public class AlarmReceiver
	{
	public void onReceive(Context context, Intent intent)
		{
		context.startService(new Intent(context, GPSService.class));
		}
	}

package com.dalbedex.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the GPS tracker service when a broadcast reaches it (an alarm's intent names this class).
 */
public class AlarmReceiver extends BroadcastReceiver
	{
	@Override
	public void onReceive(Context context, Intent intent)
		{
		context.startService(new Intent(context, GPSService.class));
		}
	}

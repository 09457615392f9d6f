/*
 * Sends info-level messages to the Android log under one fixed tag and returns the result of
 * Log.i.
 */
package com.dalbedex.gps;

import android.util.Log;

public class GPSLog
	{
	private static final String APP_TAG = "GPSLogger";

	public static int logString(String message)
		{
		return Log.i(APP_TAG, message);
		}
	}

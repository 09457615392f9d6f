package com.dalbedex.gps;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * GPS service state and logging options kept in shared preferences.
 */
public class GPSSettings
	{
	private static final String PREFS_NAME = "GPSSettings";
	private static final String SERVICE_RUNNING = "serviceRunning";
	/**
	 * Written only when the service is set running. Stopping keeps the last start time.
	 */
	private static final String SERVICE_TIME = "serviceTime";
	private static final String LOGGING_INTERVAL = "loggingInterval";
	private static final String LOG_FILE_NAME = "logFileName";

	private static SharedPreferences getPreferences(Context context)
		{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}

	public static boolean getServiceRunning(Context context)
		{
		return getPreferences(context).getBoolean(SERVICE_RUNNING, false);
		}

	/**
	 * Setting the flag on also records the current time as the service start time.
	 */
	public static void setServiceRunning(Context context, boolean running)
		{
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean(SERVICE_RUNNING, running);
		if (running)
			{
			editor.putLong(SERVICE_TIME, System.currentTimeMillis());
			}
		// commit writes synchronously, so the flag is on disk before this returns.
		editor.commit();
		}

	/**
	 * The time in millis when the service was last set running, or null if it never was.
	 */
	public static Long getServiceTime(Context context)
		{
		SharedPreferences preferences = getPreferences(context);
		// getLong needs a default. Without this check, a service that never started would read as
		// time 0.
		if (!preferences.contains(SERVICE_TIME))
			{
			return null;
			}
		return preferences.getLong(SERVICE_TIME, 0);
		}

	public static void setLoggingInterval(Context context, int interval)
		{
		getPreferences(context).edit().putInt(LOGGING_INTERVAL, interval).commit();
		}

	public static void setLogFileName(Context context, String fileName)
		{
		getPreferences(context).edit().putString(LOG_FILE_NAME, fileName).commit();
		}
	}

/*
 * Extends the GPS status listener with a callback that receives a float accuracy value.
 */
package com.dalbedex.gps;

import android.location.GpsStatus;

public interface AccuracyListener extends GpsStatus.Listener
	{

	public void accuracyChanged(float accuracy);

	}

/*
 * On every resume where GPSSettings reports no recording running, tries to resend stored GPS
 * points in a background task. The task field acts as a guard, so each activity runs at most one
 * resend at a time.
 */
package com.dalbedex;

import android.app.Activity;
import android.os.AsyncTask;

import com.dalbedex.gps.GPSSettings;
import com.dalbedex.gps.PointGPSService;

public class SendDataAbstractActivity extends Activity{

	/**
	 * Non-null while a resend is in flight; it is reset when the resend finishes or is cancelled.
	 */
	SendDataBackgroundTask sendDataBackgroundTask;
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			boolean isServiceRunning = GPSSettings.getServiceRunning(this);
			if (isServiceRunning == false) {
				System.out.println("GPSService not running, try resend");
				if (sendDataBackgroundTask == null) {
					System.out.println("SendData not running, try resend");
					sendDataBackgroundTask = new SendDataBackgroundTask();
					sendDataBackgroundTask.execute((Void)null);
				}
				else {
					System.out.println("SendData is running, no-resend");
				}
			}
			else {
				System.out.println("GPSService is running, no-resend");
			}
		} catch (Exception e) {
		}
	}


	public class SendDataBackgroundTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				System.out.println("Tentative de réémission des données");
				// Send errors are caught and only logged, and the task always returns null.
				PointGPSService.SendPointGPS(getApplicationContext());
			}
			catch (Exception e) {
				System.out.println("Erreur lors de la ré-emission des données");
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			sendDataBackgroundTask = null;
		}

		@Override
		protected void onCancelled() {
			sendDataBackgroundTask = null;
		}
	}
}

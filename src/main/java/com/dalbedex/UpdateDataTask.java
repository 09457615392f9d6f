/*
 * Refreshes the stored route-for-map data, the route-by-country data and the BorneService list on
 * a background thread, then reports to a listener on the UI thread through updateData.
 */
package com.dalbedex;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dalbedex.borne.BorneService;
import com.dalbedex.service.routeforlist.AllRouteCountryService;
import com.dalbedex.service.routeformap.ListAllRouteForMapService;

public class UpdateDataTask extends AsyncTask<Void, Void, Boolean> {
    public interface UpdateDataTaskListener {
        void updateData(boolean isSuccess);
    }

    private static final String LOG_TAG = UpdateDataTask.class.getName();

    private Context applicationContext;
    private UpdateDataTaskListener listener ;

    public UpdateDataTask(final Context applicationContext, final UpdateDataTaskListener listener) {
        this.applicationContext = applicationContext ;
        this.listener = listener ;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
    	Log.d(LOG_TAG, "UPDATE - doInBackground");
        final Boolean success = Boolean.valueOf(true);
        // Each refresh has its own try, so an exception in one still lets the next run; the
        // returned value stays true in every case.
        try {
			ListAllRouteForMapService.updateListAllRouteForMap(applicationContext);
        } catch (Exception e) { }
        try {
			AllRouteCountryService.updateAllRouteCountry(applicationContext);
        } catch (Exception e) { }
        try {
			BorneService.updateListBorne(applicationContext);
        } catch (Exception e) { }
        
        return success;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
    	Log.d(LOG_TAG, "UPDATE - onPostExecute, success ? : " + success);
        // A null result is reported as failure.
        listener.updateData(success == null ? false : success.booleanValue());
    }

    @Override
    protected void onCancelled() {
    	Log.d(LOG_TAG, "UPDATE - onCancelled");
        // A cancelled task also reports failure, so the listener can restore its buttons.
        listener.updateData(false);
    }
}

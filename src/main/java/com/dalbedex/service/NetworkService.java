package com.dalbedex.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkService {

	/**
	 * True when there is no active network or it is not connected.
	 */
	public static boolean isOffline(Context context) {
		// A network that is still connecting counts as offline.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network == null || !network.isConnected();
	}
}

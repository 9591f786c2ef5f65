/*
 * Reports whether a network is connected, and whether it is Wi-Fi, from ConnectivityManager's
 * active network.
 */
package com.mivorio.dev22397.app212729;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state, from the application context given to init.
 */
final class ConnectivityUtil {

	/**
	 * Set only by init. isAvailable passes it to activeNetwork, so init must run first or
	 * getSystemService is called on null.
	 */
	static Context context;

	static void init(Context c) {
		// The application context is kept, so this static field does not hold on to an Activity.
		context = c.getApplicationContext();
	}

	static boolean isAvailable() {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	static boolean isWifi(Context c) {
		NetworkInfo info = activeNetwork(c);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context c) {
		return ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}
}

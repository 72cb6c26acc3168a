/*
 * Reports whether the device has an active, connected network by asking the system
 * ConnectivityManager; a missing manager or no active network counts as offline.
 */
package com.brisanor.xygc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionNetWork {

	// 当前有已连接的网络时返回 true
	public boolean checkNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

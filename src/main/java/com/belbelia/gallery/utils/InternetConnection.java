/*
 * Treats the device as online whenever ConnectivityManager reports any active network, without
 * asking that network whether it is connected or reaches the internet.
 */
package com.belbelia.gallery.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

public class InternetConnection {
	/**
	 * CHECK WHETHER INTERNET CONNECTION IS AVAILABLE OR NOT
	 */
	public static boolean checkConnection(@NonNull Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
        return activeNetwork != null;
    }
}

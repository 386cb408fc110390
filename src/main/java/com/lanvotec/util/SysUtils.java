/*
 * Two checks against the device and the app's own package: whether a network is connected, and
 * which permissions the manifest leaves out.
 */
package com.lanvotec.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SysUtils {

	private static final String TAG = "SysUtils";

	/**
	 * @return whether there is an active, connected network
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager is treated as no network, so the result is false.
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * @return the given permissions that the app's manifest does not request
	 */
	public static List<String> checkPermission(Context context, String[] permissions) {
		// Starts empty, so if the package can't be read or requests nothing, every permission
		// given comes back as lacking.
		List<String> requested = Collections.emptyList();
		try {
			String[] names = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (names != null) {
				requested = Arrays.asList(names);
			}
		} catch (PackageManager.NameNotFoundException e) {
			KTLog.e(TAG, "checkPermission: no package " + context.getPackageName(), e);
		}
		List<String> lacks = new ArrayList<String>();
		for (String permission : permissions) {
			// Matching is exact string comparison; e.g. asking for two permissions when the
			// manifest lists only the first returns a list holding the second, in the order given.
			if (!requested.contains(permission)) {
				lacks.add(permission);
			}
		}
		return lacks;
	}
}

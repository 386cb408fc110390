package com.elmetia.o;

import android.app.Activity;

/**
 * Holds the owner activity that the SDK's views and the C++ dispatch run on.
 */
public class r {

	private static Activity sOwner;

	public static void a(Activity owner) {
		sOwner = owner;
	}

	/**
	 * @return the owner activity, or null before one is set
	 */
	public static Activity w() {
		return sOwner;
	}
}

package com.elmetia.o;

import android.app.Activity;

/**
 * Holds the owner activity that the SDK's views and the C++ dispatch run on.
 */
public class OwnerActivity {

	/**
	 * Static: each set() replaces the previous owner for the whole process.
	 */
	private static Activity sOwner;

	public static void set(Activity owner) {
		sOwner = owner;
	}

	/**
	 * @return the owner activity, or null before one is set
	 */
	public static Activity get() {
		return sOwner;
	}
}

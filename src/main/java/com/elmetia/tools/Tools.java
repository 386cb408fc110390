package com.elmetia.tools;

import android.app.Activity;

public class Tools {

	/**
	 * Runs the runnable on the activity's UI thread, or at once when there is no activity.
	 */
	public static void runOnUiThread(Activity activity, Runnable runnable) {
		// With no activity, the runnable runs on the caller's thread, whichever it is.
		if (activity == null) {
			runnable.run();
		} else {
			activity.runOnUiThread(runnable);
		}
	}
}

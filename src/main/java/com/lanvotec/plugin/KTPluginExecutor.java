/*
 * Passes a plug-in's outcome to one method of the caller's callback; with a null callback the
 * outcome is dropped, so callers need not check first.
 */
package com.lanvotec.plugin;

/**
 * Hands a plug-in's results to the caller's callback.
 */
public class KTPluginExecutor {

	public interface Callback {
		void onExecutionSuccess(Object result);

		void onExecutionFailure(KTPluginError error);
	}

	public static void dispatchExecutionSuccess(Callback callback, Object result) {
		if (callback != null) {
			callback.onExecutionSuccess(result);
		}
	}

	public static void dispatchExecutionFailure(Callback callback, KTPluginError error) {
		if (callback != null) {
			callback.onExecutionFailure(error);
		}
	}
}

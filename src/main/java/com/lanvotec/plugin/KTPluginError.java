package com.lanvotec.plugin;

/**
 * Why a plug-in's request failed.
 */
public class KTPluginError {

	/**
	 * Fields are final and public, and each holds what the caller passed, null included.
	 */
	public final int code;
	public final String description;
	public final String failureReason;
	public final String recoverySuggestion;

	/**
	 * @param context the Context the error arose in; not kept
	 */
	public KTPluginError(int code, String description, String failureReason, String recoverySuggestion,
			Object context) {
		this.code = code;
		this.description = description;
		this.failureReason = failureReason;
		this.recoverySuggestion = recoverySuggestion;
	}
}

/*
 * Pairs a failure code, as in the constants below, with a readable description; both are fixed
 * when the error is made.
 */
package com.elmetia.open;

/**
 * Why a request failed.
 */
public class KTError {

	public static final int NOT_LOGGED_IN = 1;
	public static final int INVALID_ARGUMENT = 2;
	public static final int NOT_FOUND = 3;
	public static final int CANCELLED = 4;

	public final int code;
	public final String description;

	public KTError(int code, String description) {
		this.code = code;
		this.description = description;
	}
}

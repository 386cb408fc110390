package com.elmetia.core;

/**
 * A message to Unity that carries only its what code.
 */
public class WhatMessage {

	/**
	 * The what code.
	 */
	public int what;

	/**
	 * @return the JSON message {"what":what}
	 */
	public String toJson() {
		// No quoting is needed, since an int prints as a bare JSON number.
		return "{\"what\":" + what + "}";
	}
}

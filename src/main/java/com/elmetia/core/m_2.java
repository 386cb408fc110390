package com.elmetia.core;

/**
 * A message to Unity that carries only its what code.
 */
public class m_2 {

	/**
	 * The what code.
	 */
	public int a;

	/**
	 * @return the JSON message {"what":a}
	 */
	public String a() {
		return "{\"what\":" + a + "}";
	}
}

package com.elmetia.core;

/**
 * Keeps the channel id that the game gave.
 */
public class a {

	private static String sChannelId;

	public static void a(String channelId) {
		sChannelId = channelId;
	}

	/**
	 * @return the channel id last given, or null
	 */
	public static String b() {
		return sChannelId;
	}
}

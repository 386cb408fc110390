package com.elmetia.core;

/**
 * Keeps the channel id that the game gave.
 */
public class ChannelId {

	/**
	 * Static, so one value serves the whole process; null until set() runs.
	 */
	private static String sChannelId;

	public static void set(String channelId) {
		sChannelId = channelId;
	}

	/**
	 * @return the channel id last given, or null
	 */
	public static String get() {
		return sChannelId;
	}
}

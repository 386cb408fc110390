package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player: the activity a Unity game runs in, and the route by which the
 * adapter's JSON messages reach the game. Each message is kept, in order, and printed.
 */
public class UnityPlayer {

	public static Activity currentActivity;

	/**
	 * The messages sent, each as {object, method, message}.
	 */
	public static final List<String[]> messages = new ArrayList<String[]>();

	/**
	 * This only records and prints the message. Unity would call the method on the named
	 * GameObject.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		messages.add(new String[] { gameObject, method, message });
		System.out.println("Unity " + gameObject + "." + method + ": " + message);
	}
}

/*
 * Drives the community features for the game: a dialog listing posts on the owner activity,
 * sharing of an image file or a screenshot through GameServer, and a polling update() that turns
 * server state into listener calls. Listeners sit in static fields filled by the setters, and each
 * is skipped while null. The open dialog is kept in sView from show() until its dismiss listener
 * clears it, and dismiss() and isShowing() read that field. update() compares against the flags it
 * saved on the previous call, so listeners hear the first value and then only changes.
 */
package com.elmetia.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

import com.elmetia.R;
import com.elmetia.o.OwnerActivity;
import com.elmetia.server.GameServer;
import com.lanvotec.util.KTLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The community: its view, its events and the shares posted to it.
 */
public class ElmeTia {

	private static final String TAG = "ElmeTia";

	public interface OnAppearListener {
		void onAppear();
	}

	public interface OnDisappearListener {
		void onDisappear();
	}

	public interface OnAvailabilityChangedListener {
		void onAvailabilityChanged(boolean enabled);
	}

	public interface OnActivityStatusChangedListener {
		void onActivityChanged(boolean hasActivity);
	}

	public interface OnDispatchRewardsListener {
		void onDispatchRewards(ArrayList<KTRewardItem> rewards);
	}

	/**
	 * Each listener is optional; a null one lets its event pass unheard, and setting another
	 * replaces the one before.
	 */
	private static OnAppearListener sAppearListener;
	private static OnDisappearListener sDisappearListener;
	private static OnAvailabilityChangedListener sAvailabilityListener;
	private static OnActivityStatusChangedListener sActivityStatusListener;
	private static OnDispatchRewardsListener sRewardsListener;

	/**
	 * The dialog opened by show(), or null while none is open; the dialog's dismiss listener
	 * clears it.
	 */
	private static AlertDialog sView;
	/**
	 * Degrees by which shareScreenshotToKT turns the capture; 0 until set, which leaves the image
	 * as captured.
	 */
	private static float sScreenshotRotation;

	/**
	 * The server's flags as the last update() saw them, null before the first.
	 */
	private static Boolean sEnabled;
	/**
	 * Same role as sEnabled, for the new-activity flag.
	 */
	private static Boolean sHasActivity;

	public static void setOnAppearListener(OnAppearListener listener) {
		sAppearListener = listener;
	}

	public static void setOnDisappearListener(OnDisappearListener listener) {
		sDisappearListener = listener;
	}

	public static void setOnAvailabilityChangedListener(OnAvailabilityChangedListener listener) {
		sAvailabilityListener = listener;
	}

	public static void setOnActivityStatusChangedListener(OnActivityStatusChangedListener listener) {
		sActivityStatusListener = listener;
	}

	public static void setOnDispatchRewardsListener(OnDispatchRewardsListener listener) {
		sRewardsListener = listener;
	}

	/**
	 * A dialog on the owner activity listing the community's posts, newest first.
	 */
	public static void show() {
		// One item per post, in the order GameServer.posts() gives, each as "nickname:
		// description"; no posts gives a dialog with no items.
		List<GameServer.Post> posts = GameServer.posts();
		String[] items = new String[posts.size()];
		for (int i = 0; i < items.length; i++) {
			GameServer.Post post = posts.get(i);
			items[i] = GameServer.user(post.userId).getNickname() + ": " + post.description;
		}
		// A negative button with a null listener still dismisses, so closing by button, by Back or
		// by dismiss() all pass through the dismiss listener.
		sView = new AlertDialog.Builder(OwnerActivity.get()).setTitle(R.string.community_title).setItems(items, null)
				.setNegativeButton(R.string.close, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Cleared before onDisappear runs, so isShowing() already reads false
						// inside it.
						sView = null;
						if (sDisappearListener != null) {
							sDisappearListener.onDisappear();
						}
					}
				}).show();
		// By now sView is assigned and the dialog is shown, so the listener can query it.
		if (sAppearListener != null) {
			sAppearListener.onAppear();
		}
	}

	public static void dismiss() {
		// Does nothing with no open dialog; the clearing and the onDisappear call happen in the
		// dismiss listener.
		if (sView != null) {
			sView.dismiss();
		}
	}

	public static boolean isShowing() {
		return sView != null && sView.isShowing();
	}

	public static boolean isEnabled() {
		return Boolean.TRUE.equals(sEnabled);
	}

	/**
	 * Posts the image file and the description to the community as the logged-in player.
	 */
	public static void shareImageToKT(String imagePath, String description) {
		KTUser me = KTAccountManager.currentAccount();
		// The login is checked before the path, and each failure only logs, so nothing is posted.
		if (me == null) {
			KTLog.w(TAG, "shareImageToKT: no player is logged in");
		} else if (imagePath == null || !new File(imagePath).isFile()) {
			KTLog.w(TAG, "shareImageToKT: no image file at " + imagePath);
		} else {
			GameServer.post(me.getUserId(), imagePath, description);
		}
	}

	/**
	 * Shares the owner activity's window, turned by the screenshot rotation, as an image file in
	 * the app's cache.
	 */
	public static void shareScreenshotToKT(String description) {
		Activity owner = OwnerActivity.get();
		View window = owner.getWindow().getDecorView();
		// The bitmap takes the decor view's current size, and draw paints the whole view tree into
		// it.
		Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screenshot));
		Matrix rotation = new Matrix();
		rotation.postRotate(sScreenshotRotation);
		// With filtering on, pixels are smoothed at angles that are not multiples of 90; e.g. 90
		// degrees turns a 1080x1920 capture into 1920x1080.
		screenshot = Bitmap.createBitmap(screenshot, 0, 0, screenshot.getWidth(), screenshot.getHeight(), rotation,
				true);
		// The time in milliseconds in the name gives each capture its own file in the cache
		// directory.
		File file = new File(owner.getCacheDir(), "screenshot_" + System.currentTimeMillis() + ".png");
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality value of 100 has no effect on it.
				screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				// The stream is closed even if compress throws; an IOException from opening,
				// writing or closing logs and skips the share.
				out.close();
			}
		} catch (IOException e) {
			KTLog.e(TAG, "shareScreenshotToKT: the screenshot could not be saved", e);
			return;
		}
		// Going through shareImageToKT applies its login and file checks to the screenshot too.
		shareImageToKT(file.getPath(), description);
	}

	public static void setScreenshotRotation(float degree) {
		sScreenshotRotation = degree;
	}

	/**
	 * Asks the server what changed since the last call and tells the listeners: availability, the
	 * new-activity status and the rewards granted to the logged-in player.
	 */
	public static void update() {
		boolean enabled = GameServer.isAvailable();
		// Null on the first call makes the listener hear the first value; after that only a change
		// between calls fires it.
		if (sEnabled == null || sEnabled != enabled) {
			sEnabled = enabled;
			if (sAvailabilityListener != null) {
				sAvailabilityListener.onAvailabilityChanged(enabled);
			}
		}
		boolean hasActivity = GameServer.hasNewActivity();
		// Same pattern as availability: first value, then changes only.
		if (sHasActivity == null || sHasActivity != hasActivity) {
			sHasActivity = hasActivity;
			if (sActivityStatusListener != null) {
				sActivityStatusListener.onActivityChanged(hasActivity);
			}
		}
		KTUser me = KTAccountManager.currentAccount();
		// With no rewards listener the server is not asked for rewards at all on this call.
		if (me != null && sRewardsListener != null) {
			ArrayList<KTRewardItem> rewards = GameServer.takeRewards(me.getUserId());
			// An empty batch is not passed on.
			if (!rewards.isEmpty()) {
				sRewardsListener.onDispatchRewards(rewards);
			}
		}
	}

	/**
	 * Sent to the server, which keeps it for the logged-in player.
	 */
	public static void setNotificationEnabled(boolean isEnabled) {
		KTUser me = KTAccountManager.currentAccount();
		// With no player it only logs; nothing reaches the server.
		if (me == null) {
			KTLog.w(TAG, "setNotificationEnabled: no player is logged in");
		} else {
			GameServer.setNotificationEnabled(me.getUserId(), isEnabled);
		}
	}
}

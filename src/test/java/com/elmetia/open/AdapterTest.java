package com.elmetia.open;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elmetia.natives.ShadowLanvotecAdapter;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A game that calls the adapter: a Unity game unless a test turns it into a C++ one. The server
 * keeps its players between tests, so each test names its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdapterTest {

	static final String OBJ = "Receiver";
	static final String METHOD = "OnMessage";
	/**
	 * Static, so names stay unique across all tests in the run while the server keeps its players.
	 */
	private static int sNext;

	Activity game;

	@Before
	public void startUnityGame() {
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
		LanvotecAdapter.setOwnerActivity(game);
		// Logs out before clearing, so any message the logout sends is not left for the test.
		LanvotecAdapter.logout();
		UnityPlayer.messages.clear();
		ShadowLanvotecAdapter.calls.clear();
	}

	void becomeCppGame() {
		// A fresh activity that is not Unity's current one switches the adapter to the C++ route.
		LanvotecAdapter.setOwnerActivity(Robolectric.buildActivity(Activity.class).setup().get());
	}

	static String unique(String name) {
		// Pre-increment, so the first name ends in "-1".
		return name + "-" + ++sNext;
	}

	/** Logs a new player in by a game user id, and returns their userId. */
	static String login(String name) {
		LanvotecAdapter.loginWithGameUser(name, OBJ, METHOD);
		return LanvotecAdapter.currentAccount().getUserId();
	}

	/** The last message Unity received. */
	static JSONObject unity() throws Exception {
		// Element 2 of each recorded message is its JSON text.
		return new JSONObject(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2]);
	}

	/** The last call that reached the C++ side. */
	static Object[] cpp() {
		return ShadowLanvotecAdapter.calls.get(ShadowLanvotecAdapter.calls.size() - 1);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

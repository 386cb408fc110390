/*
 * Checks the adapter's account calls on both routes. unity() parses the last message Unity got;
 * cpp() returns the last recorded C++ call, whose slots the tests read as [1] message code, [2]
 * success flag, [3] result or request value and [5] the KTError. Each test starts as a Unity game
 * with nobody logged in, and names its players with unique because the server keeps them between
 * tests. The codes expected are 100 for a login status change, 101 profile, 102 login view, 103
 * game-user login, 104 nickname, and 1000 for the Unity-route failures checked here.
 */
package com.elmetia.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.elmetia.server.GameServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountsTest extends AdapterTest {

	@Test
	public void theOwnerPicksTheRouteUntilGetIsPlatformUnity() throws Exception {
		String name = unique("ann");
		String userId = login(name);
		JSONObject message = unity();
		// The reply carries the new userId in params and echoes the request's game user id in
		// requestInfo.
		assertEquals(103, message.getInt("what"));
		assertEquals(userId, message.getJSONObject("params").getString("userId"));
		assertEquals(name, message.getJSONObject("requestInfo").getString("gameUserId"));

		becomeCppGame();
		// Clearing Unity's messages first proves that the next login reaches only the C++ side.
		UnityPlayer.messages.clear();
		login(name);
		assertTrue(UnityPlayer.messages.isEmpty());
		assertEquals("KTAccountmanager", cpp()[0]);
		assertEquals(103, cpp()[1]);
		assertEquals(true, cpp()[2]);
		// The same game user id logs back into the same player, so the userId matches the first
		// login's.
		assertEquals(userId, ((KTUser) cpp()[3]).getUserId());

		// After this call the replies go to Unity again, although the owner is still the C++
		// game's activity.
		LanvotecAdapter.getIsPlatformUnity();
		login(name);
		assertEquals(103, unity().getInt("what"));
	}

	@Test
	public void anEmptyGameUserIdFailsOnBothRoutes() throws Exception {
		LanvotecAdapter.loginWithGameUser("", OBJ, METHOD);
		assertEquals(1000, unity().getInt("what"));
		assertEquals(KTError.INVALID_ARGUMENT, unity().getJSONObject("params").getInt("code"));
		assertFalse(LanvotecAdapter.isLoggedIn());

		becomeCppGame();
		LanvotecAdapter.loginWithGameUser("", OBJ, METHOD);
		assertEquals(103, cpp()[1]);
		// On the C++ route the failure keeps code 103 with a false flag, the empty id in [3] and
		// the error in [5].
		assertEquals(false, cpp()[2]);
		assertEquals("", cpp()[3]);
		assertEquals(KTError.INVALID_ARGUMENT, ((KTError) cpp()[5]).code);
	}

	@Test
	public void loginStatusFollowsLoginAndLogout() throws Exception {
		LanvotecAdapter.setLoginStatusChangedListener(OBJ, METHOD);
		String name = unique("ben");
		String userId = login(name);
		// The login's own 103 reply follows the status change, so dropping the last message leaves
		// the 100 status to check. A game-user login reports loginType 1 and default profile
		// fields.
		UnityPlayer.messages.remove(UnityPlayer.messages.size() - 1);
		assertEquals("{\"what\":100,\"params\":{\"isLogin\":true,\"userId\":\"" + userId
				+ "\",\"headerUrl\":\"\",\"nickname\":\"" + name + "\",\"gender\":0,\"city\":\"\",\"score\":0,"
				+ "\"rank\":0,\"snsUserId\":\"\",\"loginType\":1,\"gameUserId\":\"" + name + "\"}}",
				unity().toString());
		assertTrue(LanvotecAdapter.isLoggedIn());
		// Logging in again with the same game user id returns the same userId.
		assertEquals(userId, login(name));

		LanvotecAdapter.logout();
		// A logged-out status carries only isLogin false.
		assertEquals("{\"what\":100,\"params\":{\"isLogin\":false}}", unity().toString());
		assertFalse(LanvotecAdapter.isLoggedIn());
		assertNull(LanvotecAdapter.currentAccount());

		becomeCppGame();
		login(name);
		assertEquals(true, cpp()[2]);
		LanvotecAdapter.logout();
		assertEquals(100, cpp()[1]);
		assertEquals(false, cpp()[2]);
	}

	@Test
	public void theLoginViewSignsInTheAccountNamed() throws Exception {
		// false makes the view non-cancelable: it has no back dismissal and no visible cancel
		// button.
		LanvotecAdapter.showLoginView(false, OBJ, METHOD);
		AlertDialog view = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(view).isCancelable());
		assertFalse(view.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		String name = unique("cat");
		((EditText) shadowOf(view).getView()).setText(name);
		view.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The sign-in finishes on the main looper.
		idle();

		JSONObject message = unity();
		assertEquals(102, message.getInt("what"));
		assertEquals(name, message.getJSONObject("params").getString("nickname"));
		// requestInfo carries the userId of the account just signed in.
		assertEquals(KTUser.LOGIN_TYPE_ACCOUNT, message.getJSONObject("params").getInt("loginType"));
		assertEquals(LanvotecAdapter.currentAccount().getUserId(), message.getJSONObject("requestInfo").getString(
				"userId"));
	}

	@Test
	public void theLoginViewFailsOnCancelBackAndAnEmptyName() throws Exception {
		LanvotecAdapter.showLoginView(true, OBJ, METHOD);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1000, unity().getInt("what"));
		// Cancel and back both end with a CANCELLED error.
		assertEquals(KTError.CANCELLED, unity().getJSONObject("params").getInt("code"));

		LanvotecAdapter.showLoginView(true, OBJ, METHOD);
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		idle();
		assertEquals(KTError.CANCELLED, unity().getJSONObject("params").getInt("code"));

		becomeCppGame();
		LanvotecAdapter.showLoginView(true, OBJ, METHOD);
		// Confirming with the name field left empty fails as an invalid argument and logs nobody
		// in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(102, cpp()[1]);
		assertEquals(false, cpp()[2]);
		assertEquals(KTError.INVALID_ARGUMENT, ((KTError) cpp()[5]).code);
		assertFalse(LanvotecAdapter.isLoggedIn());
	}

	@Test
	public void userProfileGivesAKnownPlayer() throws Exception {
		String name = unique("dan");
		String userId = login(name);
		LanvotecAdapter.logout();
		// Logging out first shows that a profile lookup needs no logged-in player.
		LanvotecAdapter.userProfile(userId, OBJ, METHOD);
		assertEquals(101, unity().getInt("what"));
		assertEquals(name, unity().getJSONObject("params").getString("gameUserId"));

		LanvotecAdapter.userProfile("nobody", OBJ, METHOD);
		assertEquals(1000, unity().getInt("what"));
		assertEquals(KTError.NOT_FOUND, unity().getJSONObject("params").getInt("code"));
		// The error echoes the requested id in requestInfo.
		assertEquals("nobody", unity().getJSONObject("requestInfo").getString("userId"));
	}

	@Test
	public void setNickNameNeedsAPlayerAndAName() throws Exception {
		LanvotecAdapter.setNickName("Eve", OBJ, METHOD);
		// With nobody logged in the change fails; below, an empty name fails even for a logged-in
		// player.
		assertEquals(KTError.NOT_LOGGED_IN, unity().getJSONObject("params").getInt("code"));

		String userId = login(unique("eve"));
		LanvotecAdapter.setNickName("", OBJ, METHOD);
		assertEquals(KTError.INVALID_ARGUMENT, unity().getJSONObject("params").getInt("code"));

		LanvotecAdapter.setNickName("Eve", OBJ, METHOD);
		assertEquals(104, unity().getInt("what"));
		assertEquals("Eve", unity().getJSONObject("params").getString("nickname"));
		// requestInfo spells the key nickName while params spells it nickname; the new name is
		// kept both on the current account and on the server's copy.
		assertEquals("Eve", unity().getJSONObject("requestInfo").getString("nickName"));
		assertEquals("Eve", LanvotecAdapter.currentAccount().getNickname());
		assertEquals("Eve", GameServer.user(userId).getNickname());
	}

	@Test
	public void theChannelIdGoesWithTheNextLogin() {
		String before = login(unique("fay"));
		// The channel only attaches at a login: the player logged in before it has none on the
		// server, and the one after it has store-7.
		LanvotecAdapter.setChannelId("store-7");
		String after = login(unique("gus"));
		assertNull(GameServer.channelId(before));
		assertEquals("store-7", GameServer.channelId(after));
		// The adapter and KTAccountManager hand back the same account object.
		assertSame(LanvotecAdapter.currentAccount(), KTAccountManager.currentAccount());
	}
}

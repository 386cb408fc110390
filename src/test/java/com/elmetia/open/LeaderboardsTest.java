/*
 * Checks scores, paged leaderboards, friend requests and the friends board on both routes. Each
 * test makes its own board with unique so that scores from other tests never mix in. scorer logs
 * in a fresh player each time, which leaves the last scorer as the current account. Expected codes
 * are 300 friends board, 301 global and game boards, 302 score report, 200 friend list and 201
 * friend requests; cursors are offsets written as strings.
 */
package com.elmetia.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.elmetia.R;
import com.elmetia.server.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class LeaderboardsTest extends AdapterTest {

	/** Logs in a new player who scores on the board, and returns their userId. */
	private static String scorer(String board, long score) {
		// The new player stays logged in after scoring.
		String userId = login(unique("player"));
		LanvotecAdapter.reportScore(score, board, OBJ, METHOD);
		return userId;
	}

	private static void relogin(String userId) {
		// Logging in again with the stored game user id returns to the same player.
		LanvotecAdapter.loginWithGameUser(GameServer.user(userId).getGameUserId(), OBJ, METHOD);
	}

	private static ArrayList<String> ids(String... ids) {
		// sendFriendRequests takes an ArrayList, so the ids are copied into one.
		return new ArrayList<String>(Arrays.asList(ids));
	}

	@Test
	public void reportScoreKeepsEachPlayersHighest() throws Exception {
		String board = unique("board");
		LanvotecAdapter.reportScore(10, board, OBJ, METHOD);
		// Nobody is logged in yet, so the report fails with NOT_LOGGED_IN.
		assertEquals(KTError.NOT_LOGGED_IN, unity().getJSONObject("params").getInt("code"));

		scorer(board, 70);
		assertEquals("{\"what\":302,\"requestInfo\":{\"leaderboardId\":\"" + board + "\",\"score\":70}}",
				unity().toString());
		// A lower score does not replace the 70, as the board read below shows.
		LanvotecAdapter.reportScore(40, board, OBJ, METHOD);
		// An empty board id fails, with the score echoed in requestInfo.
		LanvotecAdapter.reportScore(5, "", OBJ, METHOD);
		assertEquals(KTError.INVALID_ARGUMENT, unity().getJSONObject("params").getInt("code"));
		assertEquals(5, unity().getJSONObject("requestInfo").getLong("score"));

		LanvotecAdapter.globalLeaderboard(board, 0, 10, OBJ, METHOD);
		assertEquals(70, unity().getJSONObject("params").getJSONArray("items").getJSONObject(0).getLong("score"));

		becomeCppGame();
		LanvotecAdapter.reportScore(90, board, OBJ, METHOD);
		assertEquals(302, cpp()[1]);
		assertEquals(board, cpp()[3]);
		// The C++ call carries the board in [3] and the score as a Long in [4].
		assertEquals(90L, cpp()[4]);
	}

	@Test
	public void globalAndGameLeaderboardsArePagedHighestFirst() throws Exception {
		String board = unique("board");
		String first = scorer(board, 300);
		String second = scorer(board, 200);
		// Worked example: scores of 300, 200 and 100, with the last scorer as the current player,
		// so myRank is 3.
		scorer(board, 100);

		// Cursor 0 with count 2 gives ranks 1 and 2, nextCursor 0+2 = "2", and an empty
		// previousCursor at the start.
		LanvotecAdapter.globalLeaderboard(board, 0, 2, OBJ, METHOD);
		JSONObject page = unity().getJSONObject("params");
		assertEquals(301, unity().getInt("what"));
		assertEquals(3, page.getInt("total"));
		assertEquals(3, page.getInt("myRank"));
		assertEquals(2, page.getInt("itemCount"));
		assertEquals("2", page.getString("nextCursor"));
		assertEquals("", page.getString("previousCursor"));
		assertEquals(board, page.getString("leaderboardName"));
		JSONArray items = page.getJSONArray("items");
		assertEquals(first, items.getJSONObject(0).getString("userId"));
		assertEquals(1, items.getJSONObject(0).getInt("rank"));
		assertEquals(second, items.getJSONObject(1).getString("userId"));
		assertEquals(200, items.getJSONObject(1).getLong("score"));

		// From cursor 2 only rank 3 is left, so nextCursor is empty at the end and previousCursor
		// is 2-2 = "0".
		LanvotecAdapter.gameLeaderboard(board, 2, 2, OBJ, METHOD);
		page = unity().getJSONObject("params");
		assertEquals(1, page.getInt("itemCount"));
		assertEquals(3, page.getJSONArray("items").getJSONObject(0).getInt("rank"));
		assertEquals("", page.getString("nextCursor"));
		assertEquals("0", page.getString("previousCursor"));

		LanvotecAdapter.logout();
		// With nobody logged in, myRank is 0.
		LanvotecAdapter.gameLeaderboard(board, 0, 2, OBJ, METHOD);
		assertEquals(0, unity().getJSONObject("params").getInt("myRank"));

		becomeCppGame();
		// Cursor 1 with count 1 holds the second scorer, with "2" as next and "0" as previous.
		LanvotecAdapter.globalLeaderboard(board, 1, 1, OBJ, METHOD);
		KTLeaderboardPaginator paginator = (KTLeaderboardPaginator) cpp()[3];
		assertEquals(second, paginator.getUsers().get(0).getUserId());
		assertEquals("2", paginator.getNextCursor());
		assertEquals("0", paginator.getPreviousCursor());
		// An unknown board fails with NOT_FOUND, with the board id in [3].
		LanvotecAdapter.gameLeaderboard("no-such-board", 0, 2, OBJ, METHOD);
		assertEquals(false, cpp()[2]);
		assertEquals("no-such-board", cpp()[3]);
		assertEquals(KTError.NOT_FOUND, ((KTError) cpp()[5]).code);
	}

	@Test
	public void friendRequestsGoToOtherPlayersWhoAreNotFriends() throws Exception {
		// Before any login the request fails with NOT_LOGGED_IN.
		LanvotecAdapter.sendFriendRequests(ids("u1"), 1, OBJ, METHOD);
		assertEquals(KTError.NOT_LOGGED_IN, unity().getJSONObject("params").getInt("code"));

		String cat = login(unique("cat"));
		String dog = login(unique("dog"));
		String rat = login(unique("rat"));
		// rat, the current player, sends to these ids; the reply counts one request, and cat's
		// view below shows it came from rat.
		LanvotecAdapter.sendFriendRequests(ids(cat, rat, "nobody", dog), 3, OBJ, METHOD);
		assertEquals("{\"what\":201,\"params\":{\"count\":1}}", unity().toString());

		relogin(cat);
		LanvotecAdapter.showFriendRequestsView();
		// The view lists senders by nickname; clicking an item accepts that request, and the
		// acceptance runs on the main looper.
		ShadowAlertDialog view = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(GameServer.user(rat).getNickname(), view.getItems()[0].toString());
		view.clickOnItem(0);
		idle();
		LanvotecAdapter.showFriendRequestsView();
		// With the request accepted, the view shows the no-requests message instead of items.
		assertEquals(game.getString(R.string.friend_requests_none), shadowOf(ShadowAlertDialog.getLatestAlertDialog())
				.getMessage().toString());

		// cat and rat are now friends, so a new request to rat counts 0, and cat's friend list
		// holds rat alone.
		LanvotecAdapter.sendFriendRequests(ids(rat), 1, OBJ, METHOD);
		assertEquals(0, unity().getJSONObject("params").getInt("count"));
		LanvotecAdapter.friendList(OBJ, METHOD);
		assertEquals(200, unity().getInt("what"));
		assertEquals(rat, unity().getJSONArray("params").getJSONObject(0).getString("userId"));
		assertEquals(1, unity().getJSONArray("params").length());

		becomeCppGame();
		LanvotecAdapter.sendFriendRequests(ids(dog), 1, OBJ, METHOD);
		// The C++ call carries the count as the string "1" in [3].
		assertEquals("1", cpp()[3]);
		LanvotecAdapter.logout();
		// After logout the friend list fails with NOT_LOGGED_IN.
		LanvotecAdapter.friendList(OBJ, METHOD);
		assertEquals(200, cpp()[1]);
		assertEquals(false, cpp()[2]);
		assertEquals(KTError.NOT_LOGGED_IN, ((KTError) cpp()[5]).code);
	}

	@Test
	public void theFriendsLeaderboardRanksThePlayerAndTheirFriends() throws Exception {
		String board = unique("board");
		String stranger = scorer(board, 500);
		String friend = scorer(board, 50);
		// Worked example: stranger 500, friend 50, me 20. me sends a request that friend accepts,
		// so me's friends board holds friend at rank 1 and me at rank 2, total 2, without the
		// stranger.
		String me = scorer(board, 20);
		LanvotecAdapter.sendFriendRequests(ids(friend), 1, OBJ, METHOD);
		relogin(friend);
		LanvotecAdapter.showFriendRequestsView();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		relogin(me);

		LanvotecAdapter.friendsLeaderboard(board, 0, 10, OBJ, METHOD);
		assertEquals(300, unity().getInt("what"));
		JSONObject page = unity().getJSONObject("params");
		// The friends board has no myRank field.
		assertFalse(page.has("myRank"));
		assertEquals(2, page.getInt("total"));
		assertEquals(friend, page.getJSONArray("items").getJSONObject(0).getString("userId"));
		assertEquals(2, page.getJSONArray("items").getJSONObject(1).getInt("rank"));
		assertFalse(page.toString().contains(stranger));

		LanvotecAdapter.logout();
		LanvotecAdapter.friendsLeaderboard(board, 0, 10, OBJ, METHOD);
		// Logged out, it fails with NOT_LOGGED_IN and echoes the board in requestInfo as
		// leaderboardId.
		assertEquals(KTError.NOT_LOGGED_IN, unity().getJSONObject("params").getInt("code"));
		assertEquals(board, unity().getJSONObject("requestInfo").getString("leaderboardId"));
	}
}

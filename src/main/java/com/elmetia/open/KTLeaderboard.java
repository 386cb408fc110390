package com.elmetia.open;

import android.text.TextUtils;

import com.elmetia.server.GameServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Scores and the leaderboards made of them. A board is made by its first score.
 */
public class KTLeaderboard {

	public interface OnReportScoreListener {
		void onReportScoreResult(boolean isSuccess, String leaderboardId, long score, KTError error);
	}

	public interface OnGetLeaderboardListener {
		void onGetLeaderboardResult(boolean isSuccess, String leaderboardId, KTLeaderboardPaginator paginator,
				KTError error);
	}

	public interface OnGetGameLeaderboardListener {
		void onGetGameLeaderboardResult(boolean isSuccess, String leaderboardId, KTLeaderboardPaginator paginator,
				KTError error);
	}

	public interface OnGetFriendsLeaderboardListener {
		void onGetFriendsLeaderboardResult(boolean isSuccess, String leaderboardId,
				KTLeaderboardPaginator paginator, KTError error);
	}

	/**
	 * Reports the logged-in player's score; the server keeps each player's highest.
	 */
	public static void reportScore(long score, String leaderboardId, OnReportScoreListener listener) {
		KTUser me = KTAccountManager.currentAccount();
		if (me == null) {
			// Login is checked before the board id, so a logged-out call fails with NOT_LOGGED_IN.
			listener.onReportScoreResult(false, leaderboardId, score, KTAccountManager.notLoggedIn());
		} else if (TextUtils.isEmpty(leaderboardId)) {
			listener.onReportScoreResult(false, leaderboardId, score, new KTError(KTError.INVALID_ARGUMENT,
					"The leaderboard id is empty"));
		} else {
			GameServer.reportScore(me.getUserId(), leaderboardId, score);
			// Success means the score was sent; whether it beat the kept best is not reported.
			listener.onReportScoreResult(true, leaderboardId, score, null);
		}
	}

	/**
	 * The page of every player with a score on the board that starts at index start and holds at
	 * most count players.
	 */
	public static void globalLeaderboard(String leaderboardId, int start, int count, OnGetLeaderboardListener listener) {
		// No login is needed, and my rank is 0 when no player is logged in.
		KTLeaderboardPaginator paginator = page(leaderboardId, start, count, null);
		listener.onGetLeaderboardResult(paginator != null, leaderboardId, paginator, unknownBoard(paginator,
				leaderboardId));
	}

	public static void gameLeaderboard(String leaderboardId, int start, int count,
			OnGetGameLeaderboardListener listener) {
		// The same page as globalLeaderboard; only the listener type differs.
		KTLeaderboardPaginator paginator = page(leaderboardId, start, count, null);
		listener.onGetGameLeaderboardResult(paginator != null, leaderboardId, paginator, unknownBoard(paginator,
				leaderboardId));
	}

	/**
	 * As globalLeaderboard, over the logged-in player and their friends.
	 */
	public static void friendsLeaderboard(String leaderboardId, int start, int count,
			OnGetFriendsLeaderboardListener listener) {
		KTUser me = KTAccountManager.currentAccount();
		if (me == null) {
			listener.onGetFriendsLeaderboardResult(false, leaderboardId, null, KTAccountManager.notLoggedIn());
			return;
		}
		List<String> among = new ArrayList<String>();
		// The player goes in first, so they are ranked among their friends.
		among.add(me.getUserId());
		for (KTUser friend : GameServer.friends(me.getUserId())) {
			among.add(friend.getUserId());
		}
		KTLeaderboardPaginator paginator = page(leaderboardId, start, count, among);
		listener.onGetFriendsLeaderboardResult(paginator != null, leaderboardId, paginator, unknownBoard(paginator,
				leaderboardId));
	}

	/**
	 * @return the page, or null for an unknown board
	 */
	private static KTLeaderboardPaginator page(String leaderboardId, int start, int count, Collection<String> among) {
		// A null among ranks every player, and a null result marks a board with no scores yet.
		List<KTUser> ranked = GameServer.ranked(leaderboardId, among);
		if (ranked == null) {
			return null;
		}
		KTUser me = KTAccountManager.currentAccount();
		// Rank is looked up on every page, global ones too, when a player is logged in.
		return new KTLeaderboardPaginator(leaderboardId, ranked, start, count, me == null ? null : me.getUserId());
	}

	/**
	 * @return the error for a page that could not be made, or null when there is one
	 */
	private static KTError unknownBoard(KTLeaderboardPaginator paginator, String leaderboardId) {
		// A null page always gets NOT_FOUND naming the id.
		return paginator != null ? null : new KTError(KTError.NOT_FOUND, "No leaderboard has the id " + leaderboardId);
	}
}

package com.elmetia.open;

import java.util.List;

/**
 * One page of a leaderboard.
 */
public class KTLeaderboardPaginator {

	private final String leaderboardId;
	private final int total;
	private final int myRank;
	private final String nextCursor;
	private final String previousCursor;
	private final List<KTUser> users;

	/**
	 * @param ranked every user on the board, best first, each with its score and rank there
	 * @param start the index the page starts at
	 * @param count the most users on the page
	 * @param myUserId the logged-in player, or null
	 */
	KTLeaderboardPaginator(String leaderboardId, List<KTUser> ranked, int start, int count, String myUserId) {
		this.leaderboardId = leaderboardId;
		this.total = ranked.size();
		// Clamped to [0, total], so a negative start reads as 0.
		int from = Math.min(Math.max(start, 0), total);
		// With total 25, start 20 and count 10, users runs from 20 to 24.
		int to = Math.min(total, from + Math.max(count, 0));
		// A view over ranked, not a copy.
		this.users = ranked.subList(from, to);
		// An empty string means no next page; otherwise the next start as text.
		this.nextCursor = to < total ? String.valueOf(to) : "";
		// Steps back one page: from 20 with count 10 gives "10", and from 5 gives "0". Count 0
		// steps by 1.
		this.previousCursor = from > 0 ? String.valueOf(Math.max(0, from - Math.max(count, 1))) : "";
		// Stays 0 when myUserId is null or not on the board.
		int rank = 0;
		for (KTUser user : ranked) {
			if (user.getUserId().equals(myUserId)) {
				rank = user.getRank();
			}
		}
		this.myRank = rank;
	}

	public int getTotal() {
		return total;
	}

	public int getMyRank() {
		return myRank;
	}

	public String getNextCursor() {
		return nextCursor;
	}

	public String getPreviousCursor() {
		return previousCursor;
	}

	public int getItemCount() {
		return users.size();
	}

	public List<KTUser> getUsers() {
		return users;
	}

	public String getLeaderboardId() {
		return leaderboardId;
	}

	/**
	 * A board is named by its id.
	 */
	public String getLeaderboardName() {
		return leaderboardId;
	}

	/**
	 * Boards have no icon.
	 */
	public String getLeaderboardIcon() {
		return "";
	}
}

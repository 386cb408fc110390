package com.elmetia.server;

import com.elmetia.open.KTRewardItem;
import com.elmetia.open.KTUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's server: a plain in-memory server that the SDK classes call directly, in
 * place of the requests a real SDK sends. It keeps the accounts, the scores on each leaderboard,
 * friends and friend requests, the community's posts, the rewards to hand out, the availability
 * and new-activity flags and each player's notification setting. Its operator (the example, a
 * test) grants rewards, switches availability and flags new activity with the methods marked
 * "Operator".
 */
public final class GameServer {

	private static final class Account {
		String userId;
		String gameUserId;
		int loginType;
		String nickname;
		String channelId;
		boolean notificationEnabled = true;
		final Set<String> friends = new LinkedHashSet<String>();
		final Set<String> requestsFrom = new LinkedHashSet<String>();
		final ArrayList<KTRewardItem> rewards = new ArrayList<KTRewardItem>();
	}

	/**
	 * A post to the community.
	 */
	public static final class Post {
		public final String userId;
		public final String imagePath;
		public final String description;

		Post(String userId, String imagePath, String description) {
			this.userId = userId;
			this.imagePath = imagePath;
			this.description = description;
		}
	}

	private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private static final Map<String, Account> byLogin = new HashMap<String, Account>();
	private static final Map<String, Map<String, Long>> boards = new HashMap<String, Map<String, Long>>();
	private static final List<Post> posts = new ArrayList<Post>();
	private static boolean available = true;
	private static boolean newActivity;

	private GameServer() {
	}

	/**
	 * Logs in the player known by that id for that login type, created on first use.
	 * 
	 * @param channelId kept on the account when not null
	 */
	public static KTUser login(int loginType, String id, String channelId) {
		Account account = byLogin.get(loginType + ":" + id);
		if (account == null) {
			account = new Account();
			account.userId = "u" + (accounts.size() + 1);
			account.loginType = loginType;
			account.gameUserId = loginType == KTUser.LOGIN_TYPE_GAME_USER ? id : "";
			account.nickname = id;
			accounts.put(account.userId, account);
			byLogin.put(loginType + ":" + id, account);
		}
		if (channelId != null) {
			account.channelId = channelId;
		}
		return user(account, 0, 0);
	}

	/**
	 * @return the player, or null for an unknown id
	 */
	public static KTUser user(String userId) {
		Account account = accounts.get(userId);
		return account == null ? null : user(account, 0, 0);
	}

	public static KTUser setNickname(String userId, String nickname) {
		Account account = accounts.get(userId);
		account.nickname = nickname;
		return user(account, 0, 0);
	}

	/**
	 * Keeps the player's highest score on the board; a board is made by its first score.
	 */
	public static void reportScore(String userId, String leaderboardId, long score) {
		Map<String, Long> board = boards.get(leaderboardId);
		if (board == null) {
			board = new HashMap<String, Long>();
			boards.put(leaderboardId, board);
		}
		Long best = board.get(userId);
		if (best == null || best < score) {
			board.put(userId, score);
		}
	}

	/**
	 * @param among the players to rank, or null for all
	 * @return the players with a score on the board, highest first, each with that score and a
	 *         rank from 1; null for an unknown board
	 */
	public static List<KTUser> ranked(String leaderboardId, Collection<String> among) {
		final Map<String, Long> board = boards.get(leaderboardId);
		if (board == null) {
			return null;
		}
		List<String> ids = new ArrayList<String>(board.keySet());
		if (among != null) {
			ids.retainAll(among);
		}
		Collections.sort(ids, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return Long.compare(board.get(b), board.get(a));
			}
		});
		List<KTUser> ranked = new ArrayList<KTUser>();
		for (String id : ids) {
			ranked.add(user(accounts.get(id), board.get(id), ranked.size() + 1));
		}
		return ranked;
	}

	public static ArrayList<KTUser> friends(String userId) {
		return users(accounts.get(userId).friends);
	}

	/**
	 * @return whether a request was sent: to names another existing player who is not yet a friend
	 */
	public static boolean sendFriendRequest(String from, String to) {
		Account account = accounts.get(to);
		if (account == null || to.equals(from) || account.friends.contains(from)) {
			return false;
		}
		account.requestsFrom.add(from);
		return true;
	}

	/**
	 * @return the senders of the requests the player received
	 */
	public static ArrayList<KTUser> friendRequests(String userId) {
		return users(accounts.get(userId).requestsFrom);
	}

	public static void acceptFriendRequest(String userId, String from) {
		Account account = accounts.get(userId);
		if (account.requestsFrom.remove(from)) {
			account.friends.add(from);
			accounts.get(from).friends.add(userId);
		}
	}

	public static void post(String userId, String imagePath, String description) {
		posts.add(0, new Post(userId, imagePath, description));
	}

	/**
	 * @return the posts, newest first
	 */
	public static List<Post> posts() {
		return new ArrayList<Post>(posts);
	}

	/**
	 * @return the rewards granted to the player since the last call, each once
	 */
	public static ArrayList<KTRewardItem> takeRewards(String userId) {
		Account account = accounts.get(userId);
		ArrayList<KTRewardItem> rewards = new ArrayList<KTRewardItem>(account.rewards);
		account.rewards.clear();
		return rewards;
	}

	public static boolean isAvailable() {
		return available;
	}

	public static boolean hasNewActivity() {
		return newActivity;
	}

	public static void setNotificationEnabled(String userId, boolean enabled) {
		accounts.get(userId).notificationEnabled = enabled;
	}

	/** Operator: grants a reward to a player. */
	public static void grantReward(String userId, KTRewardItem reward) {
		accounts.get(userId).rewards.add(reward);
	}

	/** Operator: switches the community's availability. */
	public static void setAvailable(boolean isAvailable) {
		available = isAvailable;
	}

	/** Operator: flags new activity in the community, or clears the flag. */
	public static void setNewActivity(boolean hasNewActivity) {
		newActivity = hasNewActivity;
	}

	/** Operator: the player's notification setting. */
	public static boolean isNotificationEnabled(String userId) {
		return accounts.get(userId).notificationEnabled;
	}

	/** Operator: the channel id kept on the player's account. */
	public static String channelId(String userId) {
		return accounts.get(userId).channelId;
	}

	private static ArrayList<KTUser> users(Collection<String> ids) {
		ArrayList<KTUser> users = new ArrayList<KTUser>();
		for (String id : ids) {
			users.add(user(accounts.get(id), 0, 0));
		}
		return users;
	}

	private static KTUser user(Account account, long score, int rank) {
		return new KTUser(account.userId, "", account.nickname, 0, "", score, rank, "", account.loginType,
				account.gameUserId);
	}
}

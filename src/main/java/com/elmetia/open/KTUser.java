package com.elmetia.open;

/**
 * A player as the server knows them. Score and rank are those on a leaderboard when the user comes
 * from one, and 0 otherwise.
 */
public class KTUser {

	/**
	 * A player logged in by the game's own user id.
	 */
	public static final int LOGIN_TYPE_GAME_USER = 1;

	/**
	 * A player logged in with an account name in the login view.
	 */
	public static final int LOGIN_TYPE_ACCOUNT = 2;

	/**
	 * All fields are final, so a new nickname comes back as a new KTUser, as setNickname shows.
	 */
	private final String userId;
	private final String headerUrl;
	private final String nickname;
	private final int gender;
	private final String city;
	private final long score;
	private final int rank;
	private final String snsUserId;
	private final int loginType;
	private final String gameUserId;

	/**
	 * Arguments are positional; swapping two of a kind, such as gender and rank, still compiles.
	 */
	public KTUser(String userId, String headerUrl, String nickname, int gender, String city, long score,
			int rank, String snsUserId, int loginType, String gameUserId) {
		this.userId = userId;
		this.headerUrl = headerUrl;
		this.nickname = nickname;
		this.gender = gender;
		this.city = city;
		this.score = score;
		this.rank = rank;
		this.snsUserId = snsUserId;
		this.loginType = loginType;
		this.gameUserId = gameUserId;
	}

	public String getUserId() {
		return userId;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public int getGender() {
		return gender;
	}

	public String getCity() {
		return city;
	}

	public long getScore() {
		return score;
	}

	public int getRank() {
		return rank;
	}

	public String getSnsUserId() {
		return snsUserId;
	}

	public int getLoginType() {
		return loginType;
	}

	public String getGameUserId() {
		return gameUserId;
	}
}

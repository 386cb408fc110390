package com.lanvotec.plugin.sns;

/**
 * An account saved for a plug-in's category.
 */
public class KTSNSAccount {

	/**
	 * When loaded by KTSNSUtils, any field but userId may be null.
	 */
	public final String userId;
	public final String nickname;
	public final String accessToken;

	public KTSNSAccount(String userId, String nickname, String accessToken) {
		this.userId = userId;
		this.nickname = nickname;
		this.accessToken = accessToken;
	}
}

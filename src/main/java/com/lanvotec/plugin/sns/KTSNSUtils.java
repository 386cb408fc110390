package com.lanvotec.plugin.sns;

import android.content.Context;
import android.content.SharedPreferences;

public class KTSNSUtils {

	/**
	 * The app's SharedPreferences that hold the accounts, as category.userId, category.nickname
	 * and category.accessToken.
	 */
	private static final String PREFERENCES = "lanvotec_sns_accounts";

	/**
	 * @return the account saved for the category, or null when none is
	 */
	public static KTSNSAccount loadAccount(Context context, String category) {
		// MODE_PRIVATE keeps the file readable only by this app.
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		String userId = prefs.getString(category + ".userId", null);
		// userId alone decides whether an account exists; a missing nickname or token still yields
		// one, with nulls.
		if (userId == null) {
			return null;
		}
		return new KTSNSAccount(userId, prefs.getString(category + ".nickname", null), prefs.getString(category
				+ ".accessToken", null));
	}
}

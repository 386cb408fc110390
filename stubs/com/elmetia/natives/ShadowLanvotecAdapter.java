package com.elmetia.natives;

import com.elmetia.open.KTError;
import com.elmetia.open.KTLeaderboardPaginator;
import com.elmetia.open.KTRewardItem;
import com.elmetia.open.KTUser;
import com.elmetia.open.LanvotecAdapter;
import com.elmetia.response.parse.LanvotecRewardItemPagination;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a C++ game's native side, as a Robolectric shadow of the adapter's four native
 * dispatchEvent2C4... methods (registered in robolectric.properties). Each call is kept, in order,
 * as {library, what, isSuccess, args, score, error}, and printed.
 */
@Implements(LanvotecAdapter.class)
public class ShadowLanvotecAdapter {

	public static final List<Object[]> calls = new ArrayList<Object[]>();

	@Implementation
	protected static Object dispatchEvent2C4ElmeTia(int what, boolean isSuccess, Object args) {
		return keep("ElmeTia", what, isSuccess, args, 0, null);
	}

	@Implementation
	protected static Object dispatchEvent2C4KTAccountmanager(int what, boolean isSuccess, Object args, KTError error) {
		return keep("KTAccountmanager", what, isSuccess, args, 0, error);
	}

	@Implementation
	protected static Object dispatchEvent2C4KTLeaderboard(int what, boolean isSuccess, Object args, long score,
			KTError error) {
		return keep("KTLeaderboard", what, isSuccess, args, score, error);
	}

	@Implementation
	protected static Object dispatchEvent2C4KTFriendship(int what, boolean isSuccess, Object args, KTError error) {
		return keep("KTFriendship", what, isSuccess, args, 0, error);
	}

	private static Object keep(String library, int what, boolean isSuccess, Object args, long score, KTError error) {
		calls.add(new Object[] { library, what, isSuccess, args, score, error });
		System.out.println("C++ " + library + " what=" + what + " isSuccess=" + isSuccess + " args=" + describe(args)
				+ (score != 0 ? " score=" + score : "")
				+ (error != null ? " error=" + error.code + " " + error.description : ""));
		return null;
	}

	private static String describe(Object args) {
		if (args instanceof KTUser) {
			KTUser user = (KTUser) args;
			return user.getNickname() + "(" + user.getUserId() + " score " + user.getScore() + " rank "
					+ user.getRank() + ")";
		} else if (args instanceof KTLeaderboardPaginator) {
			KTLeaderboardPaginator page = (KTLeaderboardPaginator) args;
			return "board " + page.getLeaderboardId() + " total " + page.getTotal() + " myRank " + page.getMyRank()
					+ " " + describe(page.getUsers());
		} else if (args instanceof LanvotecRewardItemPagination) {
			return describe(((LanvotecRewardItemPagination) args).getRewards());
		} else if (args instanceof KTRewardItem) {
			KTRewardItem reward = (KTRewardItem) args;
			return reward.getName() + " x" + reward.getValue();
		} else if (args instanceof List) {
			List<String> items = new ArrayList<String>();
			for (Object item : (List<?>) args) {
				items.add(describe(item));
			}
			return items.toString();
		}
		return String.valueOf(args);
	}
}

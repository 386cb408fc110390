/*
 * Works on the friendships of the player that KTAccountManager holds: sending requests, showing
 * and accepting received ones, and listing friends. Each method reads the current account first;
 * with none, the listener methods report the not-logged-in error and the dialog only logs. All
 * friendship data comes from and goes to GameServer.
 */
package com.elmetia.open;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elmetia.R;
import com.elmetia.o.OwnerActivity;
import com.elmetia.server.GameServer;
import com.lanvotec.util.KTLog;

import java.util.ArrayList;

/**
 * The logged-in player's friends and friend requests.
 */
public class KTFriendship {

	private static final String TAG = "KTFriendship";

	public interface OnAddFriendsListener {
		void onAddFriendResult(boolean isSuccess, int succeedCount, KTError error);
	}

	public interface OnGetFriendsListener {
		void onGetFriendsResult(boolean isSuccess, ArrayList<KTUser> userArray, int userArrayCount, KTError error);
	}

	/**
	 * Sends a request to each of the first count ids that names another existing player who is
	 * not yet a friend.
	 */
	public static void sendFriendRequests(int count, ArrayList<String> userIds, OnAddFriendsListener listener) {
		KTUser me = KTAccountManager.currentAccount();
		if (me == null) {
			listener.onAddFriendResult(false, 0, KTAccountManager.notLoggedIn());
			return;
		}
		int succeedCount = 0;
		// Only the first min(count, size) ids are tried; e.g. count 5 with 3 ids tries 3, and a
		// count of 0 or less tries none yet still reports success with 0.
		for (int i = 0; i < Math.min(count, userIds.size()); i++) {
			// An id the server refuses only leaves the count lower; it does not fail the call.
			if (GameServer.sendFriendRequest(me.getUserId(), userIds.get(i))) {
				succeedCount++;
			}
		}
		listener.onAddFriendResult(true, succeedCount, null);
	}

	/**
	 * A dialog on the owner activity listing the requests the logged-in player received; tapping
	 * one accepts it.
	 */
	public static void showFriendRequestsView() {
		final KTUser me = KTAccountManager.currentAccount();
		if (me == null) {
			KTLog.w(TAG, "showFriendRequestsView: no player is logged in");
			return;
		}
		// Final so that the click handler maps a tapped index back to the very list the items were
		// built from.
		final ArrayList<KTUser> senders = GameServer.friendRequests(me.getUserId());
		AlertDialog.Builder builder = new AlertDialog.Builder(OwnerActivity.get()).setTitle(R.string.friend_requests_title)
				.setNegativeButton(R.string.close, null);
		if (senders.isEmpty()) {
			builder.setMessage(R.string.friend_requests_none);
		} else {
			String[] nicknames = new String[senders.size()];
			for (int i = 0; i < nicknames.length; i++) {
				nicknames[i] = senders.get(i).getNickname();
			}
			builder.setItems(nicknames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Tapping a list item closes the dialog, so one request is accepted per
					// showing.
					GameServer.acceptFriendRequest(me.getUserId(), senders.get(which).getUserId());
				}
			});
		}
		builder.show();
	}

	public static void friendList(OnGetFriendsListener listener) {
		KTUser me = KTAccountManager.currentAccount();
		if (me == null) {
			listener.onGetFriendsResult(false, null, 0, KTAccountManager.notLoggedIn());
			return;
		}
		ArrayList<KTUser> friends = GameServer.friends(me.getUserId());
		// The count passed equals the list's size.
		listener.onGetFriendsResult(true, friends, friends.size(), null);
	}
}

/*
 * Keeps the logged-in player in sCurrentAccount and tells one optional status listener of logins
 * and logouts. Both login paths, by game user id and by the dialog's account name, end in the
 * private login(), which asks GameServer for the player along with the channel id from ChannelId.
 * Profile lookup, nickname change and logout work on that stored account, which ElmeTia,
 * KTFriendship and KTLeaderboard read through currentAccount(). Results go straight to the
 * listener passed in, except in the login dialog, which answers when a button is pressed.
 */
package com.elmetia.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.elmetia.R;
import com.elmetia.core.ChannelId;
import com.elmetia.o.OwnerActivity;
import com.elmetia.server.GameServer;

/**
 * The player's account: logging in, the login status and the players' profiles.
 */
public class KTAccountManager {

	public interface OnLoginStatusChangedListener {
		void onLoginStatusChanged(boolean isLoggedIn, KTUser user);
	}

	public interface KTGameUserLoginListener {
		void onLoginResult(boolean isSuccess, String gameUserId, KTUser user, KTError error);
	}

	public interface KTLoginListener {
		void onLoginResult(boolean isSuccess, KTUser user, KTError error);
	}

	public interface OnGetUserInfoListener {
		void onGetUserInfoResult(boolean isSuccess, String userId, KTUser user, KTError error);
	}

	public interface OnSetNicknameListener {
		void onSetNicknameResult(boolean isSuccess, String nickname, KTUser user, KTError error);
	}

	/**
	 * Told of each login and logout; null means no one is told.
	 */
	private static OnLoginStatusChangedListener sLoginStatusListener;

	/**
	 * Set by a login or a nickname change, cleared by logout.
	 */
	private static KTUser sCurrentAccount;

	public static void setLoginStatusChangedListener(OnLoginStatusChangedListener listener) {
		sLoginStatusListener = listener;
	}

	/**
	 * Logs in the player that the server knows by the game's user id, created on first use.
	 */
	public static void loginWithGameUser(String gameUserId, KTGameUserLoginListener listener) {
		// A null or empty id fails at once with INVALID_ARGUMENT and leaves the current account as
		// it was.
		if (TextUtils.isEmpty(gameUserId)) {
			listener.onLoginResult(false, gameUserId, null, new KTError(KTError.INVALID_ARGUMENT,
					"The game user id is empty"));
			return;
		}
		// login() tells the status listener before this listener gets its result.
		listener.onLoginResult(true, gameUserId, login(KTUser.LOGIN_TYPE_GAME_USER, gameUserId), null);
	}

	/**
	 * A dialog on the owner activity that signs in the account named in its field. It can be
	 * cancelled, by its Cancel button or by Back, only when allowCancel.
	 */
	public static void showLoginView(boolean allowCancel, final KTLoginListener listener) {
		Activity owner = OwnerActivity.get();
		final EditText accountName = new EditText(owner);
		accountName.setHint(R.string.login_account_hint);
		// With allowCancel false, Back and touches outside do nothing, so the login button is the
		// only way to close the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(owner).setTitle(R.string.login_title)
				.setView(accountName).setCancelable(allowCancel)
				.setPositiveButton(R.string.login_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Trimmed, so "  player1 " logs in as "player1" and a name of only spaces
						// counts as empty.
						String name = accountName.getText().toString().trim();
						// The dialog closes after the tap either way, so an empty name ends the
						// attempt with a failure instead of asking again.
						if (name.isEmpty()) {
							listener.onLoginResult(false, null, new KTError(KTError.INVALID_ARGUMENT,
									"The account name is empty"));
						} else {
							listener.onLoginResult(true, login(KTUser.LOGIN_TYPE_ACCOUNT, name), null);
						}
					}
				});
		if (allowCancel) {
			// Calling cancel() routes the Cancel button through the same cancel listener as Back,
			// so both report CANCELLED.
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.onLoginResult(false, null, new KTError(KTError.CANCELLED, "The login was cancelled"));
				}
			});
		}
		builder.show();
	}

	public static void userProfile(String userId, OnGetUserInfoListener listener) {
		KTUser user = GameServer.user(userId);
		// A null user from the server means not found; the id asked for is passed back either way.
		listener.onGetUserInfoResult(user != null, userId, user, user != null ? null
				: new KTError(KTError.NOT_FOUND, "No player has the id " + userId));
	}

	public static void setNickname(String nickname, OnSetNicknameListener listener) {
		// The login is checked before the nickname, so with no player an empty nickname still
		// reports NOT_LOGGED_IN.
		if (sCurrentAccount == null) {
			listener.onSetNicknameResult(false, nickname, null, notLoggedIn());
		} else if (TextUtils.isEmpty(nickname)) {
			listener.onSetNicknameResult(false, nickname, null, new KTError(KTError.INVALID_ARGUMENT,
					"The nickname is empty"));
		} else {
			// The stored account is replaced by the user GameServer returns; the status listener
			// is not called for this change.
			sCurrentAccount = GameServer.setNickname(sCurrentAccount.getUserId(), nickname);
			listener.onSetNicknameResult(true, nickname, sCurrentAccount, null);
		}
	}

	public static boolean isLoggedIn() {
		return sCurrentAccount != null;
	}

	public static KTUser currentAccount() {
		return sCurrentAccount;
	}

	public static void logout() {
		// The listener is told even when no player was logged in.
		sCurrentAccount = null;
		if (sLoginStatusListener != null) {
			sLoginStatusListener.onLoginStatusChanged(false, null);
		}
	}

	/**
	 * Shared with the other classes of this package for their not-logged-in failures.
	 */
	static KTError notLoggedIn() {
		return new KTError(KTError.NOT_LOGGED_IN, "No player is logged in");
	}

	private static KTUser login(int loginType, String id) {
		// The channel id is null when none was set.
		sCurrentAccount = GameServer.login(loginType, id, ChannelId.get());
		if (sLoginStatusListener != null) {
			sLoginStatusListener.onLoginStatusChanged(true, sCurrentAccount);
		}
		return sCurrentAccount;
	}
}

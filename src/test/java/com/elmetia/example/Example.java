/*
 * Drives the adapter end to end under Robolectric and prints what happens instead of asserting it.
 * run plays one script twice: first with an owner activity that is also
 * UnityPlayer.currentActivity, then with a second owner activity, which is the setup the tests use
 * for the C++ route. It then exercises the WeChat share plug-in. play walks the adapter's static
 * calls in the order a game makes them: listeners and channel, accounts, leaderboards and friends,
 * community, logout. GameServer's players, boards and posts persist across both runs, so every
 * game user id carries the run's prefix, and the second run's weekly board also holds the first
 * run's scores.
 */
package com.elmetia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.EditText;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.elmetia.natives.ShadowLanvotecAdapter;
import com.elmetia.open.KTRewardItem;
import com.elmetia.open.LanvotecAdapter;
import com.elmetia.server.GameServer;
import com.elmetia.wxapi.WXEntryActivity;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.weixin.KTPluginShareSdkWX;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The start: does a game engine's part, first as a Unity game, then as a C++ game, then the SDK's
 * part with the WeChat share plug-in. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/**
	 * Receiver object and method named in every listener registration and request; on the Unity
	 * route they address the messages UnityPlayer records.
	 */
	private static final String OBJ = "LanvotecReceiver";
	private static final String METHOD = "OnLanvotecMessage";

	@Test
	public void run() throws Exception {
		Activity unityGame = Robolectric.buildActivity(Activity.class).setup().get();
		// Pointing UnityPlayer.currentActivity at the same activity as the owner is what makes
		// this the Unity game; the tests reach the C++ route by changing only the owner.
		UnityPlayer.currentActivity = unityGame;
		LanvotecAdapter.setOwnerActivity(unityGame);
		System.out.println("== A Unity game");
		play(unityGame, "unity");

		Activity cppGame = Robolectric.buildActivity(Activity.class).setup().get();
		// UnityPlayer.currentActivity still names the first activity, so with this new owner the
		// replies go to the C++ side instead of Unity.
		LanvotecAdapter.setOwnerActivity(cppGame);
		System.out.println("== A C++ game");
		play(cppGame, "cpp");

		System.out.println("== The WeChat share plug-in");
		// Runs after both plays and uses the C++ game's activity as the plug-in's context.
		share(cppGame);
	}

	/** What a game does, from the adapter's static methods. */
	private void play(Activity game, String who) throws Exception {
		// Every listener is set before the first call, so each status, view, availability,
		// activity and reward event in this run has a receiver.
		LanvotecAdapter.setOnAppearListener(OBJ, METHOD);
		LanvotecAdapter.setOnDisappearListener(OBJ, METHOD);
		LanvotecAdapter.setOnAvailabilityChangedListener(OBJ, METHOD);
		LanvotecAdapter.setOnActivityStatusChangedListener(OBJ, METHOD);
		LanvotecAdapter.setOnDispatchRewardsListener(OBJ, METHOD);
		LanvotecAdapter.setLoginStatusChangedListener(OBJ, METHOD);
		// The channel id only attaches at a login, so it is set before bob logs in; the channel
		// print after the community steps then finds it on bob's server record.
		LanvotecAdapter.setChannelId("example-channel");

		// Accounts
		LanvotecAdapter.loginWithGameUser("", OBJ, METHOD);
		// The empty game user id just before this is rejected as an invalid argument and logs
		// nobody in. bob's id carries the run's prefix, so the two runs create separate players.
		LanvotecAdapter.loginWithGameUser(who + "-bob", OBJ, METHOD);
		// Kept for the profile lookup, the friend request and the reward that bob receives later.
		String bob = LanvotecAdapter.currentAccount().getUserId();
		LanvotecAdapter.reportScore(900, "weekly", OBJ, METHOD);
		// true lets the dialog be cancelled; the script types carol's id into its text field and
		// confirms.
		LanvotecAdapter.showLoginView(true, OBJ, METHOD);
		AlertDialog loginView = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(loginView).getView()).setText(who + "-carol");
		loginView.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The sign-in started by the click runs on the main looper, so currentAccount shows carol
		// only after idling.
		idle();
		String carol = LanvotecAdapter.currentAccount().getUserId();
		LanvotecAdapter.reportScore(1500, "weekly", OBJ, METHOD);
		// A third login makes alice the current account; she sets the nickname printed below and
		// sends the friend requests.
		LanvotecAdapter.loginWithGameUser(who + "-alice", OBJ, METHOD);
		LanvotecAdapter.setNickName("Alice " + who, OBJ, METHOD);
		// A profile can be fetched for any known player, here bob while alice is logged in; the
		// unknown id on the next line comes back as a not-found error.
		LanvotecAdapter.userProfile(bob, OBJ, METHOD);
		LanvotecAdapter.userProfile("nobody", OBJ, METHOD);
		System.out.println("isLoggedIn: " + LanvotecAdapter.isLoggedIn() + ", currentAccount: "
				+ LanvotecAdapter.currentAccount().getNickname());

		// Leaderboards and friends
		LanvotecAdapter.reportScore(1200, "weekly", OBJ, METHOD);
		// For the Unity run's weekly board the scores are bob 900, carol 1500 and alice's 1200
		// just above. So the first page of two holds carol then alice, and the page at offset 2
		// holds only bob. The empty board id here is rejected as an invalid argument.
		LanvotecAdapter.reportScore(1, "", OBJ, METHOD);
		// Alice asks bob, carol and an unknown id. Below, bob accepts by picking the first item in
		// his friend-request view, which makes alice and bob friends for the friends leaderboard.
		LanvotecAdapter.sendFriendRequests(new ArrayList<String>(Arrays.asList(bob, carol, "nobody")), 3, OBJ, METHOD);
		LanvotecAdapter.loginWithGameUser(who + "-bob", OBJ, METHOD);
		LanvotecAdapter.showFriendRequestsView();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Accepting runs on the main looper, so idle is called before the friend list is read.
		idle();
		LanvotecAdapter.friendList(OBJ, METHOD);
		LanvotecAdapter.globalLeaderboard("weekly", 0, 2, OBJ, METHOD);
		LanvotecAdapter.gameLeaderboard("weekly", 2, 2, OBJ, METHOD);
		// Only bob and his friend alice are ranked here: alice first with 1200, bob second with
		// 900.
		LanvotecAdapter.friendsLeaderboard("weekly", 0, 10, OBJ, METHOD);
		// No score was ever reported on this board.
		LanvotecAdapter.globalLeaderboard("monthly", 0, 10, OBJ, METHOD);

		// The community
		GameServer.setAvailable(!LanvotecAdapter.isEnabled());
		// The availability set just above is the opposite of the adapter's current view, so each
		// run has a change to report. Together with this flag and bob's reward, the first update
		// reports all three, and the second reports none of them again.
		GameServer.setNewActivity(true);
		GameServer.grantReward(bob, new KTRewardItem(1, "gold", 50));
		LanvotecAdapter.update();
		LanvotecAdapter.update();
		// isEnabled now matches the availability set on the server.
		System.out.println("isEnabled: " + LanvotecAdapter.isEnabled());
		GameServer.setNewActivity(false);
		// Clearing the flag is a change of its own, reported by this update.
		LanvotecAdapter.update();
		// Applies to the logged-in player, bob, and is stored with him on the server, as the print
		// shows.
		LanvotecAdapter.setNotificationEnabled(false);
		System.out.println("on the server, bob's notifications: " + GameServer.isNotificationEnabled(bob)
				+ ", channel: " + GameServer.channelId(bob));
		// A real PNG file in the cache directory, since a share of a missing file, or with no
		// player logged in, adds no post.
		File image = new File(game.getCacheDir(), "trophy.png");
		FileOutputStream out = new FileOutputStream(image);
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		LanvotecAdapter.shareImageToKT(image.getPath(), "My trophy");
		// A 90 degree rotation swaps the sides: the saved screenshot is as wide as the window is
		// tall.
		LanvotecAdapter.setScreenshotRotation(90);
		LanvotecAdapter.shareScreenshotToKT("My screen");
		// Posts are listed newest first, so index 0 is the screenshot just shared.
		Bitmap screenshot = BitmapFactory.decodeFile(GameServer.posts().get(0).imagePath);
		System.out.println("screenshot of the " + game.getWindow().getDecorView().getWidth() + "x"
				+ game.getWindow().getDecorView().getHeight() + " window, turned 90 degrees: "
				+ screenshot.getWidth() + "x" + screenshot.getHeight());
		// The view's items read as nickname: description, newest first.
		LanvotecAdapter.showLanvotecView();
		System.out.println("isShowing: " + LanvotecAdapter.isShowing() + ", posts: "
				+ Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		LanvotecAdapter.dismiss();
		// Dismissal completes on the main looper, so isShowing is false only after idling.
		idle();
		System.out.println("isShowing: " + LanvotecAdapter.isShowing());
		// Ends the run logged out, so the next run starts with no current player.
		LanvotecAdapter.logout();
	}

	/**
	 * Runs everything queued on the main looper, such as work posted by dialog clicks and
	 * dismissals.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the SDK does with the WeChat plug-in, on a device with WeChat. */
	private void share(Activity context) {
		// The plug-in reports WeChat unavailable unless WeChat's package is installed, so it is
		// installed in the shadow package manager before onCreate.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(context.getPackageManager()).installPackage(weChat);
		KTPluginShareSdkWX plugin = new KTPluginShareSdkWX();
		plugin.onCreate(context);
		// Zero is expected here, as the plug-in's own test checks.
		System.out.println("integration errors: " + plugin.integrationError(context, null).size());
		System.out.println("name " + plugin.getName(context) + ", version " + plugin.getVersion(context)
				+ ", category " + plugin.getCategory(context) + ", priority " + plugin.getPriority(context)
				+ ", region " + plugin.region(context, null, null) + ", targets "
				+ Arrays.toString(plugin.shareableTargets(context, null, null)));

		// The same share is posted with three image forms: a path passed through as is, a bitmap,
		// and PNG bytes. The last two come back with a thumbnail in imageData.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Object[] images = { "/sdcard/trophy.png", Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888),
				png.toByteArray() };
		// Two targets times three images gives six postStatus calls.
		for (String target : plugin.shareableTargets(context, null, null)) {
			for (Object image : images) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("target", target);
				params.put("title", "A new record");
				params.put("content", "1500 points this week");
				params.put("url", "https://example.com/weekly");
				params.put("image", image);
				System.out.println("postStatus to " + plugin.localizedName(context, params, null) + " with "
						+ image.getClass().getSimpleName());
				plugin.postStatus(context, params, new KTPluginExecutor.Callback() {
					@Override
					public void onExecutionSuccess(Object result) {
						// imageData is taken out so the map prints without the bitmap; the null
						// check covers a result without a thumbnail.
						HashMap<?, ?> shared = (HashMap<?, ?>) result;
						Bitmap thumb = (Bitmap) shared.remove("imageData");
						System.out.println("  success: " + shared
								+ (thumb != null ? " with a " + thumb.getWidth() + "x" + thumb.getHeight() + " thumbnail" : ""));
					}

					@Override
					public void onExecutionFailure(KTPluginError error) {
						System.out.println("  failure: " + error.code + " " + error.description);
					}
				});
			}
		}

		// The intent WeChat would send to the app's entry activity: a show request with extra
		// info. Creating the activity hands it to the latest share's handler, which logs it under
		// the plug-in's tag; the last such log line is printed.
		Intent request = new Intent(context, WXEntryActivity.class)
				.putExtra(WechatHandlerActivity.EXTRA_REQUEST, "show")
				.putExtra(WechatHandlerActivity.EXTRA_EXT_INFO, "open the weekly board");
		Robolectric.buildActivity(WXEntryActivity.class, request).create();
		System.out.println("WeChat's show-message request reached the share's handler: "
				+ ShadowLog.getLogsForTag("KTPluginShareSdkWX").get(
						ShadowLog.getLogsForTag("KTPluginShareSdkWX").size() - 1).msg);
	}
}

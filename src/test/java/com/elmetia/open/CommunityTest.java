/*
 * Checks the community features: the posts view and its appear and disappear events, image and
 * screenshot shares stored as GameServer posts, update polling of server availability, new
 * activity and rewards, and the per-player notification setting. GameServer is shared by all
 * tests, so tests compare post counts against a baseline and read the newest post at index 0
 * instead of counting from empty. Expected message codes are 0 appear, 1 disappear, 2 rewards, 3
 * activity status and 4 availability.
 */
package com.elmetia.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.elmetia.response.parse.LanvotecRewardItemPagination;
import com.elmetia.server.GameServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

public class CommunityTest extends AdapterTest {

	/**
	 * Writes an 8x8 PNG into the cache directory, because shares need the file to exist.
	 */
	private File image(String name) throws Exception {
		File file = new File(game.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@Test
	public void theViewListsThePostsAndTellsAppearAndDisappear() throws Exception {
		LanvotecAdapter.setOnAppearListener(OBJ, METHOD);
		LanvotecAdapter.setOnDisappearListener(OBJ, METHOD);
		login(unique("ivy"));
		LanvotecAdapter.setNickName("Ivy", OBJ, METHOD);
		LanvotecAdapter.shareImageToKT(image("a.png").getPath(), "first");
		LanvotecAdapter.shareImageToKT(image("b.png").getPath(), "second");

		LanvotecAdapter.showLanvotecView();
		// Showing the view sends appear as a bare what 0 with no params.
		assertEquals("{\"what\":0}", unity().toString());
		assertTrue(LanvotecAdapter.isShowing());
		CharSequence[] posts = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		// Items read nickname: description, with the newest share first.
		assertEquals("Ivy: second", posts[0].toString());
		assertEquals("Ivy: first", posts[1].toString());
		LanvotecAdapter.dismiss();
		// Disappear is sent only once the dismissal has run on the main looper.
		idle();
		assertEquals("{\"what\":1}", unity().toString());
		assertFalse(LanvotecAdapter.isShowing());

		becomeCppGame();
		LanvotecAdapter.showLanvotecView();
		assertEquals(0, cpp()[1]);
		// On the C++ route the view's cancel button also dismisses it and reports disappear.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(1, cpp()[1]);
		assertFalse(LanvotecAdapter.isShowing());
	}

	@Test
	public void aShareNeedsAFileAndAPlayer() throws Exception {
		String path = image("c.png").getPath();
		// Baseline count, since posts from earlier tests stay on the server.
		int posts = GameServer.posts().size();
		LanvotecAdapter.shareImageToKT(path, "nobody's");
		login(unique("jo"));
		LanvotecAdapter.shareImageToKT(path + ".missing", "no file");
		// Neither the share with nobody logged in nor the share of a missing file added a post.
		assertEquals(posts, GameServer.posts().size());
		LanvotecAdapter.shareImageToKT(path, "jo's");
		assertEquals(path, GameServer.posts().get(0).imagePath);
	}

	@Test
	public void aScreenshotIsTheWindowTurnedByTheRotation() {
		View content = new View(game);
		content.setBackgroundColor(Color.RED);
		game.setContentView(content);
		// Idling lets the window lay out, so it has a size before the screenshot is taken.
		idle();
		View window = game.getWindow().getDecorView();
		login(unique("kim"));
		LanvotecAdapter.setScreenshotRotation(90);
		LanvotecAdapter.shareScreenshotToKT("my screen");

		GameServer.Post post = GameServer.posts().get(0);
		assertEquals("my screen", post.description);
		assertTrue(post.imagePath.startsWith(game.getCacheDir().getPath()));
		Bitmap shot = BitmapFactory.decodeFile(post.imagePath);
		// Rotation 90 swaps the sides, so the shot's width equals the window's height and its
		// height the window's width; the red centre pixel shows the content view was captured.
		assertEquals(window.getHeight(), shot.getWidth());
		assertEquals(window.getWidth(), shot.getHeight());
		assertEquals(Color.RED, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
	}

	@Test
	public void updateTellsEachChangeAndEachRewardOnce() throws Exception {
		LanvotecAdapter.setOnAvailabilityChangedListener(OBJ, METHOD);
		LanvotecAdapter.setOnActivityStatusChangedListener(OBJ, METHOD);
		LanvotecAdapter.setOnDispatchRewardsListener(OBJ, METHOD);
		String userId = login(unique("lou"));
		// An update before the changes, so the messages counted below cover only what this test
		// changes.
		LanvotecAdapter.update();
		// Both flags are set to the opposite of their current state, so each is sure to be a
		// change.
		boolean enabled = !LanvotecAdapter.isEnabled();
		GameServer.setAvailable(enabled);
		GameServer.setNewActivity(!GameServer.hasNewActivity());
		GameServer.grantReward(userId, new KTRewardItem(7, "gem", 3));
		GameServer.grantReward(userId, new KTRewardItem(8, "key", 1));
		UnityPlayer.messages.clear();
		LanvotecAdapter.update();
		LanvotecAdapter.update();

		// Two updates give exactly three messages, in the order availability, activity, rewards.
		// The second update repeats none of them, and both rewards arrive in one message in grant
		// order.
		assertEquals(3, UnityPlayer.messages.size());
		assertEquals("{\"what\":4,\"params\":{\"isEnabled\":" + enabled + "}}", UnityPlayer.messages.get(0)[2]);
		assertEquals("{\"what\":3,\"params\":{\"hasNewActivity\":" + GameServer.hasNewActivity() + "}}",
				UnityPlayer.messages.get(1)[2]);
		assertEquals("{\"what\":2,\"params\":[{\"typeId\":7,\"name\":\"gem\",\"value\":3},"
				+ "{\"typeId\":8,\"name\":\"key\",\"value\":1}]}", unity().toString());
		assertEquals(enabled, LanvotecAdapter.isEnabled());

		becomeCppGame();
		GameServer.grantReward(userId, new KTRewardItem(9, "map", 2));
		LanvotecAdapter.update();
		// On the C++ route the rewards arrive as a LanvotecRewardItemPagination in [3], and the
		// availability flag arrives in [2].
		assertEquals(2, cpp()[1]);
		assertEquals("map", ((LanvotecRewardItemPagination) cpp()[3]).getRewards().get(0).getName());
		GameServer.setAvailable(!enabled);
		LanvotecAdapter.update();
		assertEquals(4, cpp()[1]);
		assertEquals(!enabled, cpp()[2]);
	}

	@Test
	public void theNotificationSettingIsKeptForThePlayer() {
		String userId = login(unique("max"));
		// The setting is stored on the server for the logged-in player.
		LanvotecAdapter.setNotificationEnabled(false);
		assertFalse(GameServer.isNotificationEnabled(userId));
		LanvotecAdapter.setNotificationEnabled(true);
		assertTrue(GameServer.isNotificationEnabled(userId));
	}
}

/*
 * Checks the WeChat share plug-in against ShareSdk's Platform, whose static nextCancel and
 * nextError fields make the next share cancel or fail. Before each test a package under WeChat's
 * name is installed and the plug-in's onCreate runs. One callback collects success results and
 * KTPluginError failures into results in call order, so tests read outcomes by index. The codes
 * expected are 11001 unavailable, 11002 a missing permission or activity, 11003 an unreadable
 * image, 11005 a cancel and 11006 a failed share.
 */
package com.lanvotec.plugin.sns.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.elmetia.wxapi.WXEntryActivity;
import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.sns.KTSNSAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KTPluginShareSdkWXTest {

	/**
	 * The Robolectric application is the context for every plug-in call.
	 */
	private final Application context = RuntimeEnvironment.getApplication();
	private final KTPluginShareSdkWX plugin = new KTPluginShareSdkWX();
	/**
	 * Successes and failures share one list, in the order the callback received them.
	 */
	private final List<Object> results = new ArrayList<Object>();
	private final KTPluginExecutor.Callback callback = new KTPluginExecutor.Callback() {
		@Override
		public void onExecutionSuccess(Object result) {
			results.add(result);
		}

		@Override
		public void onExecutionFailure(KTPluginError error) {
			results.add(error);
		}
	};

	/**
	 * Also called again mid-test to put WeChat back and restart the plug-in after the package was
	 * removed.
	 */
	@Before
	public void installWeChatAndStart() {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(context.getPackageManager()).installPackage(weChat);
		plugin.onCreate(context);
	}

	/**
	 * The plug-in's reply renames content to text and an image path to imagePath, and turns a
	 * bitmap or bytes into an imageData thumbnail.
	 */
	private HashMap<String, Object> share(String target, Object image) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("target", target);
		params.put("title", "Record");
		params.put("content", "1500 points");
		params.put("url", "https://example.com/r");
		params.put("image", image);
		plugin.postStatus(context, params, callback);
		return params;
	}

	private int failure(int index) {
		// Only valid for an index holding a failure; a success map at that index throws
		// ClassCastException.
		return ((KTPluginError) results.get(index)).code;
	}

	@Test
	public void itStartsWithoutIntegrationErrorsAndReadsItsFactsFromResources() {
		assertTrue(plugin.integrationError(context, null).isEmpty());
		// The two targets are WeChat and WeChat Moments; an unknown target has no icon.
		String[] targets = plugin.shareableTargets(context, null, null);
		assertEquals(2, targets.length);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("target", targets[0]);
		assertEquals("WeChat", plugin.localizedName(context, params, null));
		assertNotNull(plugin.localizedIcon(context, params, null));
		params.put("target", targets[1]);
		assertEquals("WeChat Moments", plugin.localizedName(context, params, null));
		assertNotNull(plugin.localizedIcon(context, params, null));
		params.put("target", "elsewhere");
		assertNull(plugin.localizedIcon(context, params, null));
		// Without params, the name given is the Moments one.
		assertEquals("WeChat Moments", plugin.localizedName(context));
		assertEquals(10, plugin.getPriority(context));
		assertEquals("ShareSdkWX", plugin.getName(context));
		// region and image.type are plug-in properties read from resources.
		assertEquals("China", plugin.property(context, "region"));
		assertEquals("path|bitmap|bytes", plugin.property(context, "image.type"));
	}

	@Test
	public void aShareReachesBothTargetsWithAPathABitmapAndBytes() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Targets loop outside and images inside, so results 0 to 2 belong to the first target and
		// 3 to 5 to the second.
		for (String target : plugin.shareableTargets(context, null, null)) {
			share(target, "/sdcard/record.png");
			share(target, Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888));
			share(target, png.toByteArray());
		}
		assertEquals(6, results.size());
		HashMap<?, ?> shared = (HashMap<?, ?>) results.get(3);
		assertEquals("Record", shared.get("title"));
		assertEquals("1500 points", shared.get("text"));
		assertEquals("https://example.com/r", shared.get("url"));
		assertEquals("/sdcard/record.png", shared.get("imagePath"));
		// Thumbnails keep the aspect with the longer side at 128: the 512x256 bitmap gives 128x64,
		// and the 400x800 bytes give 64x128.
		Bitmap thumb = (Bitmap) ((HashMap<?, ?>) results.get(4)).get("imageData");
		assertEquals(128, thumb.getWidth());
		assertEquals(64, thumb.getHeight());
		thumb = (Bitmap) ((HashMap<?, ?>) results.get(5)).get("imageData");
		assertEquals(64, thumb.getWidth());
		assertEquals(128, thumb.getHeight());
	}

	@Test
	public void unreadableImagesCancelsAndErrorsAreReported() {
		// Three bytes are not an image.
		share("weixin", new byte[] { 1, 2, 3 });
		assertEquals(11003, failure(0));
		// nextCancel makes this share end as cancelled.
		Platform.nextCancel = true;
		share("weixin_moments", "/sdcard/record.png");
		assertEquals(11005, failure(2));
		// nextError makes the share fail, and its message becomes the failureReason.
		Platform.nextError = new IllegalStateException("WeChat failed");
		share("weixin", "/sdcard/record.png");
		assertEquals(11006, failure(3));
		assertEquals("WeChat failed", ((KTPluginError) results.get(3)).failureReason);
	}

	@Test
	public void availabilityNeedsWeChatANetworkTheActivitiesAndThePermissions() {
		ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = network.getActiveNetworkInfo();
		// With no network the check fails with 11001.
		shadowOf(network).setActiveNetworkInfo(null);
		assertEquals(false, plugin.checkAvailability(context, null, callback));
		shadowOf(context.getPackageManager()).removePackage("com.tencent.mm");
		// With a null callback the check only returns false and adds no result, so the postStatus
		// failure is the next entry.
		assertEquals(false, plugin.checkAvailability(context, null, null));
		assertEquals(false, plugin.postStatus(context, new HashMap<String, Object>(), callback));
		assertEquals(11001, failure(0));
		assertEquals(11001, failure(1));
		assertEquals(context.getString(com.elmetia.R.string.weixin_unavailable_reason),
				((KTPluginError) results.get(1)).failureReason);

		installWeChatAndStart();
		shadowOf(network).setActiveNetworkInfo(connected);
		PackageInfo app = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
		// Keeping only INTERNET leaves GET_ACCOUNTS missing, and the failure reason names it.
		app.requestedPermissions = new String[] { Manifest.permission.INTERNET };
		assertEquals(false, plugin.checkAvailability(context, null, callback));
		assertEquals(11002, failure(2));
		assertTrue(((KTPluginError) results.get(2)).failureReason.contains(Manifest.permission.GET_ACCOUNTS));
		// Keeping one activity, renamed away from the entry activity, makes the failure reason
		// name .wxapi.WXEntryActivity.
		app.activities = new ActivityInfo[] { app.activities[0] };
		app.activities[0].name = "com.elmetia.MainActivity";
		assertEquals(false, plugin.checkAvailability(context, null, callback));
		assertTrue(((KTPluginError) results.get(3)).failureReason.contains(".wxapi.WXEntryActivity"));
	}

	@Test
	public void theSavedAccountIsReadBack() {
		// With nothing saved yet, the account is null.
		assertNull(plugin.account(context, null, null));
		// The account is read from this preferences file, with keys prefixed by the plug-in's
		// name.
		context.getSharedPreferences("lanvotec_sns_accounts", Context.MODE_PRIVATE).edit()
				.putString("ShareSdkWX.userId", "wx-42").putString("ShareSdkWX.nickname", "Wu").commit();
		KTSNSAccount account = plugin.account(context, null, null);
		assertEquals("wx-42", account.userId);
		assertEquals("Wu", account.nickname);
	}

	@Test
	public void aShowMessageRequestReachesTheLatestSharesHandler() {
		// The handler belongs to this latest share.
		share("weixin", "/sdcard/record.png");
		Intent request = new Intent(context, WXEntryActivity.class).putExtra(WechatHandlerActivity.EXTRA_EXT_INFO,
				"level=3");
		// Without a show request nothing is logged; only the second activity, which carries show,
		// logs its extra info.
		Robolectric.buildActivity(WXEntryActivity.class, request).create();
		Robolectric.buildActivity(WXEntryActivity.class, new Intent(request).putExtra(
				WechatHandlerActivity.EXTRA_REQUEST, "show")).create();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("KTPluginShareSdkWX");
		assertEquals("info: level=3", logs.get(logs.size() - 1).msg);
		// Exactly one info line proves that the first intent logged nothing.
		assertEquals(1, logs.stream().filter(log -> log.msg.startsWith("info: ")).count());
	}
}

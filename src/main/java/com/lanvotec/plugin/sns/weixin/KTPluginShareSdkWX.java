/*
 * Runs a Weixin share through ShareSDK and reports the outcome to a KTPluginExecutor callback.
 * onCreate initializes ShareSDK and records integration errors, which integrationError returns
 * later. postStatus gates each share on checkAvailability, which checks the Wechat platform, the
 * network, the required activities and the required permissions. shareToWeixin then builds
 * Wechat.ShareParams from the params map and shares to the Wechat or WechatMoments platform. The
 * display name, icon, region, targets and plugin metadata all come from ShareSdkInitializer
 * resources. Each share also stores a message callback in WeixinCallbackHolder, which
 * KTShareSdkWXCallbackActivity reads when Weixin asks the app to show a message.
 */
package com.lanvotec.plugin.sns.weixin;

import android.Manifest;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.KTPluginExecutor.Callback;
import com.lanvotec.plugin.sns.KTPluginSnsBase;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUtils;
import com.lanvotec.plugin.sns.weixin.res.ShareSdkInitializer;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;
import com.lanvotec.util.bitmap.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps two pieces of per-instance state: the integration errors collected in onCreate and a
 * property map that is built lazily.
 */
public class KTPluginShareSdkWX extends KTPluginSnsBase {

	/**
	 * The tag for log.
	 */
	private static final String TAG = "KTPluginShareSdkWX";

	/**
	 * All permissions.
	 */
	private static final String[] requiredPermissions = new String[] { Manifest.permission.GET_TASKS,
			Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.MANAGE_ACCOUNTS, Manifest.permission.GET_ACCOUNTS };

	/**
	 * All dynamically registered activities of the plugin.
	 */
	private static final String[] requiredActivities = new String[] { "cn.sharesdk.framework.ShareSDKUIShell",
			".wxapi.WXEntryActivity" };

	/**
	 * The initialize status.
	 */
	private ArrayList<KTPluginError> integrationErrors;

	/**
	 * The cache of properties.
	 */
	private HashMap<String, Object> propertyCache;

	// initialize share sdk
	@Override
	public void onCreate(Context context) {
		// Initialize ShareSdk
		ShareSdkInitializer.initialize(context);
		// Check required components.
		integrationErrors = checkIntegration(context, null);
	}

	@Override
	public boolean postStatus(Context context, HashMap params, Callback callback) {
		// When this is false, checkAvailability or checkIntegration has already reported the
		// failure to callback, so the caller just gets false here.
		if (!checkAvailability(context, null, callback)) {
			return false;
		}

		KTLog.d(TAG, "KTPluginShareSdk.postStatus");
		shareToWeixin(context, params, callback);

		// True means only that the share was started; its success or failure arrives later through
		// callback.
		return true;
	}

	@Override
	public KTSNSAccount account(Context context, HashMap params, Callback callback) {
		// The account is loaded under the plugin name from getName, not under getCategory.
		String category = getName(context);
		return KTSNSUtils.loadAccount(context, category);
	}

	@Override
	public void clearAuthorization(Context context, HashMap params, Callback callback) {
	}

	@Override
	public String localizedName(Context context) {
		// Passing null params makes the overload return the moments name.
		return localizedName(context, null, null);
	}

	@Override
	public String localizedName(Context context, HashMap params, Callback callback) {

		// A null context gives null and null params give the moments name. Params without a
		// "target" key default to the Weixin target string and so give the Weixin name.
		if (context != null) {
			if (params != null) {
				Resources res = context.getResources();

				String target;
				if (params.containsKey("target")) {
					target = (String) params.get("target");
				} else {
					target = res.getString(ShareSdkInitializer.string.target_weixin);
				}

				String strWeixin = res.getString(ShareSdkInitializer.string.target_weixin);
				String strWeixinMoments = res.getString(ShareSdkInitializer.string.target_weixin_moments);

				// Targets are matched by exact string equality with the resource values; any other
				// target, including a null value under "target", falls back to the moments name.
				if (strWeixin.equals(target)) {
					return context.getResources().getString(ShareSdkInitializer.string.name_weixin);
				} else if (strWeixinMoments.equals(target)) {
					return context.getResources().getString(ShareSdkInitializer.string.name_weixin_moments);
				} else {
					return context.getResources().getString(ShareSdkInitializer.string.name_weixin_moments);
				}

			} else {
				return context.getResources().getString(ShareSdkInitializer.string.name_weixin_moments);

			}
		}

		return null;
	}

	@Override
	public Drawable localizedIcon(Context context, HashMap params, Callback callback) {
		if (context != null) {
			// Unlike localizedName, null params give the Weixin icon here, and a target that
			// matches neither resource string gives null.
			if (params == null) {
				return context.getResources().getDrawable(ShareSdkInitializer.drawable.icon_weixin);
			} else {
				Resources res = context.getResources();

				String target;
				if (params.containsKey("target")) {
					target = (String) params.get("target");
				} else {
					target = res.getString(ShareSdkInitializer.string.target_weixin);
				}

				String strWeixin = res.getString(ShareSdkInitializer.string.target_weixin);
				String strWeixinMoments = res.getString(ShareSdkInitializer.string.target_weixin_moments);

				if (strWeixin.equals(target)) {
					return context.getResources().getDrawable(ShareSdkInitializer.drawable.icon_weixin);
				} else if (strWeixinMoments.equals(target)) {
					return context.getResources().getDrawable(ShareSdkInitializer.drawable.icon_weixin_moments);
				}
			}
		}
		return null;
	}

	@Override
	public String region(Context context, HashMap params, Callback callback) {
		return context.getString(ShareSdkInitializer.string.region);
	}

	@Override
	public String[] shareableTargets(Context context, HashMap params, Callback callback) {
		if (context != null)
			return context.getResources().getStringArray(ShareSdkInitializer.array.shareable_targets);
		return null;
	}

	@Override
	public String getName(Context context) {
		return context.getString(ShareSdkInitializer.string.plugin_name);
	}

	@Override
	public String getCategory(Context context) {
		return context.getString(ShareSdkInitializer.string.plugin_category);
	}

	@Override
	public int getPriority(Context context) {
		return context.getResources().getInteger(ShareSdkInitializer.integer.plugin_priority);
	}

	@Override
	public String getVersion(Context context) {
		return context.getString(ShareSdkInitializer.string.plugin_version);
	}

	@Override
	public Object property(Context context, String key) {
		// The cache is built once on the first call, so context is read only then; an unknown key
		// returns null.
		if (propertyCache == null) {
			propertyCache = new HashMap<String, Object>();
			propertyCache.put("region", "China");
			propertyCache.put("image.type", context.getString(ShareSdkInitializer.string.image_type));
			propertyCache.put("image.path.type", context.getString(ShareSdkInitializer.string.image_path_type));
		}

		return propertyCache.get(key);
	}

	@Override
	public ArrayList<KTPluginError> integrationError(Context context, HashMap<String, Object> params) {
		return integrationErrors;
	}

	@Override
	public boolean checkAvailability(Context context, HashMap params, Callback callback) {
		if (context == null) {
			return false;
		}

		// Checks run in order and stop at the first failure: platform validity, then network, then
		// integration. The first two both use code 11001 and are dispatched through
		// KTPluginExecutor.
		Platform weixin = ShareSDK.getPlatform(context, Wechat.NAME);
		if (!weixin.isValid()) {
			String description = context.getString(ShareSdkInitializer.string.weixin_unavailable_description);
			String failureReason = context.getString(ShareSdkInitializer.string.weixin_unavailable_reason);
			String recoverySuggestion = context.getString(ShareSdkInitializer.string.weixin_unavailable_suggestion);

			KTPluginError ktError = new KTPluginError(11001, description,
					failureReason, recoverySuggestion, context);
			KTPluginExecutor.dispatchExecutionFailure(callback, ktError);
			return false;
		}

		if (!SysUtils.isNetworkAvailable(context)) {
			String description = context.getString(ShareSdkInitializer.string.network_unavailable_description);
			String failureReason = context.getString(ShareSdkInitializer.string.network_unavailable_reason);
			String recoverySuggestion = context.getString(ShareSdkInitializer.string.network_unavailable_suggestion);

			KTPluginError ktError = new KTPluginError(11001, description,
					failureReason, recoverySuggestion, context);
			KTPluginExecutor.dispatchExecutionFailure(callback, ktError);
			return false;
		}

		// Check required activities and permissions
		ArrayList<KTPluginError> integrationErrors = checkIntegration(context, callback);
		// Here checkIntegration gets the callback, so it reports the first problem itself. Its
		// result stays local, and the integrationErrors field set in onCreate is left unchanged.
		return integrationErrors.isEmpty();
	}

	/**
	 * Check if an activity is exists.
	 */
	private boolean hasActivity(Context c, String activityName) {
		String pkgName = c.getPackageName();

		PackageInfo packageInfo;
		try {
			packageInfo = c.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			ActivityInfo[] activities = packageInfo.activities;

			for (ActivityInfo activityInfo : activities) {
				// Matching is by suffix, so ".wxapi.WXEntryActivity" matches a declared activity
				// such as "app.wxapi.WXEntryActivity"; a null name never matches.
				if (activityName != null && activityInfo.name.endsWith(activityName)) {
					return true;
				}
			}

		} catch (PackageManager.NameNotFoundException nfe) {
			// If the package lookup fails, the activity counts as missing.
			KTLog.e(TAG, "checkActivity NameNotFoundException: " + pkgName);
			nfe.printStackTrace();
		}

		return false;
	}

	/**
	 * Check if required activities and permissions are declared by invoking application.
	 */
	private ArrayList<KTPluginError> checkIntegration(Context context, Callback callback) {
		ArrayList<KTPluginError> errors = new ArrayList<KTPluginError>();

		// Check if required dynamically registered activitys are exists.
		String msgActivitys = "";
		// Each missing activity name is appended with a trailing newline. With both missing the
		// text is "cn.sharesdk.framework.ShareSDKUIShell\n.wxapi.WXEntryActivity\n", and it is
		// added to the failure reason.
		for (String activityName : requiredActivities) {
			if (!hasActivity(context, activityName)) {
				msgActivitys += activityName + "\n";
			}
		}

		if (!TextUtils.isEmpty(msgActivitys)) {
			String description = context.getString(ShareSdkInitializer.string.missing_activity_description);
			String failureReason = context.getString(ShareSdkInitializer.string.missing_activity_reason);
			String recoverySuggestion = context.getString(ShareSdkInitializer.string.missing_activity_suggestion);

			KTPluginError ktError = new KTPluginError(11002, description, failureReason
					+ msgActivitys, recoverySuggestion, context);
			errors.add(ktError);
			// With a callback, the first problem found is reported directly and returned at once,
			// so permissions go unchecked when activities are missing. With a null callback, as
			// from onCreate, both errors are collected without being reported.
			if (callback != null) {
				callback.onExecutionFailure(ktError);
				return errors;
			}

		}

		List<String> lacks = SysUtils.checkPermission(context, requiredPermissions);
		// A null or empty list of lacking permissions counts as none missing; each lacking name is
		// appended to the reason with a newline.
		if (lacks != null && !lacks.isEmpty()) {
			String description = context.getString(ShareSdkInitializer.string.missing_permission_description);
			String failureReason = context.getString(ShareSdkInitializer.string.missing_permission_reason);
			String recoverySuggestion = context.getString(ShareSdkInitializer.string.missing_permission_suggestion);
			for (String lack : lacks) {
				failureReason += lack + "\n";
			}

			KTPluginError ktError = new KTPluginError(11002, description,
					failureReason, recoverySuggestion, context);
			errors.add(ktError);
			if (callback != null) {
				callback.onExecutionFailure(ktError);
				return errors;
			}
		}

		return errors;
	}

	/**
	 * Load the image as a thumbnail bitmap; reports a failure if its JPEG data is empty.
	 * 
	 * @param context
	 * @param extra the image path, bitmap or image bytes
	 * @param callback
	 * @return the bitmap, or null
	 */
	private static final Bitmap loadImageBitmap(Context context, Object extra, Callback callback) {
		Bitmap bitmap = null;

		// 128 is passed as both bounds to every BitmapUtil.optimizeBitmap call below; an extra of
		// any other type leaves bitmap null.
		int thumbMaxLength = 128;
		// The bitmap object or the path of the image.
		if (extra instanceof String) {
			String imgPath = (String) extra;
			if (!TextUtils.isEmpty(imgPath)) {
				bitmap = BitmapUtil.optimizeBitmap(imgPath, thumbMaxLength, thumbMaxLength);
			} else {
				KTLog.e(TAG, "image null");
			}
		} else if (extra instanceof Bitmap) {
			bitmap = (Bitmap) extra;
			bitmap = BitmapUtil.optimizeBitmap(bitmap, thumbMaxLength, thumbMaxLength);
		} else if (extra instanceof byte[]) {
			bitmap = BitmapUtil.optimizeBitmap((byte[]) extra, thumbMaxLength, thumbMaxLength);
		}

		// The JPEG is recompressed toward 32 * 1024 = 32768 bytes only to test its size; the
		// thumbnail bitmap is returned, not these bytes.
		byte[] imageData = BitmapUtil.bitmapToJpeg(bitmap);
		imageData = compressToLimit(imageData, 32 * 1024);
		KTLog.e(TAG, "WeiXin Share(Size): " + (imageData.length / 1024));

		// compressToLimit returns an empty array when ten quality steps fail to get under the
		// limit. In that case this dispatches error 11003 and returns null, but only when a
		// callback is given.
		if (imageData != null && imageData.length <= 0 && callback != null) {
			String description = context.getString(ShareSdkInitializer.string.image_too_large_description);
			String failureReason = context.getString(ShareSdkInitializer.string.image_too_large_reason);

			KTLog.e(TAG, description + " " + failureReason);

			KTPluginError ktError = new KTPluginError(11003, description, failureReason,
					"", context);
			KTPluginExecutor.dispatchExecutionFailure(callback, ktError);
			bitmap = null;
		}
		return bitmap;
	}

	private static final byte[] compressToLimit(byte[] jpegData, int limit) {
		KTLog.d(TAG, "cur Size = " + jpegData.length / 1024 + " KB");

		byte[] result = jpegData;
		// Data under limit bytes is returned unchanged; data at or over the limit is decoded and
		// re-encoded at falling quality.
		if (jpegData != null && result.length >= limit) {
			ByteArrayOutputStream baos = null;
			boolean underLimit = false;

			double delta = 0.8;
			int time = 1;

			baos = new ByteArrayOutputStream();
			Bitmap bmp = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
			int quality;

			while (!underLimit && time <= 10) {
				// Quality is (int)(0.8^time * 100), which gives 80, 64, 51, 40, 32, 26, 20, 16, 13
				// and 10 for time 1 to 10, so at most ten encodes run.
				quality = (int) (Math.pow(delta, time) * 100); // Quality
				KTLog.d(TAG, "quality = " + quality);
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				KTLog.d(TAG, "WeiXin Thumb Size = " + baos.toByteArray().length / 1024 + " KB");
				if (baos != null && baos.size() < limit) {
					underLimit = true;
				} else {
					// The stream is cleared after each oversized attempt. If even quality 10 is
					// too large, the loop ends with an empty stream and the result is a
					// zero-length array.
					baos.reset();
					time++;
				}
			}
			if (baos != null) {
				result = baos.toByteArray();
			}
			// The decoded bitmap is only used to measure the re-encoded size, so it is recycled
			// once the loop ends.
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
		}

		return result;
	}

	private void shareToWeixin(final Context con, final HashMap params, final Callback callback) {

		Platform weixin;
		Wechat.ShareParams sp = new Wechat.ShareParams();

		Resources res = con.getResources();
		// A missing target is only logged. Because strWeixin.equals(null) is false, it falls into
		// the moments branch below.
		String target = (String) params.get("target");
		if (target == null) {
			KTLog.e(TAG, res.getString(ShareSdkInitializer.string.error_missing_target));
		}

		String strWeixin = res.getString(ShareSdkInitializer.string.target_weixin);

		Object title = params.get("title");
		Object content = params.get("content");
		Object statusUrl = params.get("url");
		Object image = params.get("image");

		// Title and text are set only when title, content and url are all present; otherwise the
		// share still goes ahead without them.
		if (title != null && content != null && statusUrl != null) {
			sp.setTitle((String) title);
			sp.setText((String) content);
		} else {
			KTLog.e(TAG, res.getString(ShareSdkInitializer.string.error_missing_param));
		}

		KTLog.d(TAG, "doPostStatus.target: " + target);
		String platFormStr = null;

		// Both branches build the same params and differ only in the ShareSDK platform name they
		// choose.
		if (strWeixin.equals(target)) {
			KTLog.d(TAG, "weixin share");
			// 分享类型 : （必填）
			sp.setShareType(4);

			sp.setUrl((String) statusUrl);

			// A String image is passed to ShareSDK as a path and skips loadImageBitmap, while
			// other values become a thumbnail. If loadImageBitmap reports a failure, the share
			// below still runs, without image data.
			if (image != null) {
				if (image instanceof String) {
					sp.setImagePath((String) image);
				} else {
					Bitmap bitmap = loadImageBitmap(con, image, callback);
					if (bitmap != null) {
						sp.setImageData(bitmap);

					}
				}
			} else {
				KTLog.e(TAG, res.getString(ShareSdkInitializer.string.error_missing_param) + ": " + "image");
			}

			platFormStr = "Wechat";

			// Each share replaces the shared callback, so KTShareSdkWXCallbackActivity delivers
			// later messages to the handler of the most recent share. This handler only logs the
			// extInfo of WXAppExtendObject messages.
			WeixinCallbackHolder.callback = new WeixinMessageCallback() {
				@Override
				public void onMessage(WXMediaMessage msg) {
					if (msg != null && msg.mediaObject != null && msg.mediaObject instanceof WXAppExtendObject) {
						WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
						KTLog.d(TAG, "info: " + obj.extInfo);
					}
				}
			};
		} else {
			KTLog.d(TAG, "weixin group share");
			sp.setShareType(4);

			sp.setUrl((String) statusUrl);

			if (image != null) {
				if (image instanceof String) {
					sp.setImagePath((String) image);
				} else {
					Bitmap bitmap = loadImageBitmap(con, image, callback);
					if (bitmap != null) {
						sp.setImageData(bitmap);

					}
				}
			} else {
				KTLog.e(TAG, res.getString(ShareSdkInitializer.string.error_missing_param) + ": " + "image");
			}

			platFormStr = "WechatMoments";

			WeixinCallbackHolder.callback = new WeixinMessageCallback() {
				@Override
				public void onMessage(WXMediaMessage msg) {
					if (msg != null && msg.mediaObject != null && msg.mediaObject instanceof WXAppExtendObject) {
						WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
						KTLog.d(TAG, "info: " + obj.extInfo);
					}
				}
			};
		}

		weixin = ShareSDK.getPlatform(con, platFormStr);

		// The listener is attached before share so that the outcome reaches callback. Errors go
		// out as 11006 with the throwable's message, completion as success with ShareSDK's result
		// map, and cancel as 11005.
		weixin.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable error) {
				KTLog.e(TAG, "KTPluginShareSdk.doPostStatus error: " + error.getMessage());
				KTPluginExecutor.dispatchExecutionFailure(callback,
						new KTPluginError(11006, "", error.getMessage(), "", con));

			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				KTPluginExecutor.dispatchExecutionSuccess(callback, result);

			}

			@Override
			public void onCancel(Platform platform, int action) {
				KTLog.d(TAG, "KTPluginShareSdk.doPostStatus cancel !");
				KTPluginExecutor.dispatchExecutionFailure(callback,
						new KTPluginError(11005, "", "", "", ""));
			}
		});

		// execute the post
		weixin.share(sp);
	}

}

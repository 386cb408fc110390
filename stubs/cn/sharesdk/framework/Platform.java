package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform on WeChat: valid when WeChat (the package com.tencent.mm) is
 * installed; a share hands the params on to WeChat and reports its answer to the listener, with
 * the shared fields when complete. WeChat's answer is complete unless a test sets nextCancel or
 * nextError before the share.
 */
public class Platform {

	public static final int ACTION_SHARE = 9;

	/** WeChat cancels the next share. */
	public static boolean nextCancel;

	/** WeChat fails the next share with this error. */
	public static Throwable nextError;

	/**
	 * The params of a share.
	 */
	public static class ShareParams {
		final HashMap<String, Object> fields = new HashMap<String, Object>();

		public void setTitle(String title) {
			fields.put("title", title);
		}

		public void setText(String text) {
			fields.put("text", text);
		}

		public void setShareType(int shareType) {
			fields.put("shareType", shareType);
		}

		public void setUrl(String url) {
			fields.put("url", url);
		}

		public void setImagePath(String imagePath) {
			fields.put("imagePath", imagePath);
		}

		public void setImageData(Bitmap imageData) {
			fields.put("imageData", imageData);
		}
	}

	private final Context context;
	private PlatformActionListener listener;

	protected Platform(Context context) {
		this.context = context;
	}

	public boolean isValid() {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Answers at once, on the calling thread. ShareSDK answers only later, once WeChat hands
	 * control back.
	 */
	public void share(ShareParams params) {
		Throwable error = nextError;
		boolean cancel = nextCancel;
		nextError = null;
		nextCancel = false;
		if (error != null) {
			listener.onError(this, ACTION_SHARE, error);
		} else if (cancel) {
			listener.onCancel(this, ACTION_SHARE);
		} else {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.fields));
		}
	}
}

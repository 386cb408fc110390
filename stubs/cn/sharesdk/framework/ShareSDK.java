package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;

/**
 * Stand-in for ShareSDK, which is not served by a registry: starts, and gives the WeChat platforms
 * by name ("Wechat", "WechatMoments").
 */
public class ShareSDK {

	/**
	 * ShareSDK's own setup; the stand-in needs none.
	 */
	public static void start(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return Wechat.NAME.equals(name) ? new Wechat(context) : new Platform(context);
	}
}

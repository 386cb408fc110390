package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for ShareSDK's activity that WeChat starts with its requests. The intent carries the
 * request, "show" or "get", in EXTRA_REQUEST and an app-extend object's info in EXTRA_EXT_INFO;
 * the activity turns it into a WXMediaMessage, hands it on and finishes.
 */
public abstract class WechatHandlerActivity extends Activity {

	public static final String EXTRA_REQUEST = "wechat.request";
	public static final String EXTRA_EXT_INFO = "wechat.extInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAppExtendObject object = new WXAppExtendObject();
		object.extInfo = getIntent().getStringExtra(EXTRA_EXT_INFO);
		WXMediaMessage message = new WXMediaMessage();
		message.mediaObject = object;
		if ("show".equals(getIntent().getStringExtra(EXTRA_REQUEST))) {
			onShowMessageFromWXReq(message);
		} else {
			onGetMessageFromWXReq(message);
		}
		finish();
	}

	public abstract void onGetMessageFromWXReq(WXMediaMessage message);

	public abstract void onShowMessageFromWXReq(WXMediaMessage message);
}

package cn.sharesdk.wechat.utils;

/**
 * Stand-in for WeChat's app-extend media object: the info an app attached to a message.
 */
public class WXAppExtendObject {

	public String extInfo;
}

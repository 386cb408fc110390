package cn.sharesdk.wechat.utils;

/**
 * Stand-in for a WeChat message, with its media object.
 */
public class WXMediaMessage {

	public Object mediaObject;
}

package com.lanvotec.plugin.sns.weixin;

/**
 * Holds the handler of the most recent share, for the messages that Weixin sends back.
 */
public class WeixinCallbackHolder {

	/**
	 * One static slot: a newer share's handler replaces the older one's.
	 */
	public static WeixinMessageCallback callback;
}

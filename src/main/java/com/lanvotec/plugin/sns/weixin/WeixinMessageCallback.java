package com.lanvotec.plugin.sns.weixin;

import cn.sharesdk.wechat.utils.WXMediaMessage;

/**
 * Receives messages that Weixin asks the application to show.
 */
public interface WeixinMessageCallback {
	
	/**
	 * Callback the message.
	 * @param msg the message from Weixin
	 */
	void onMessage(WXMediaMessage msg);

}

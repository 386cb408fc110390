/*
 * Abstract Weixin handler activity that ignores get-message requests and passes show-message
 * requests to whichever callback shareToWeixin last stored in WeixinCallbackHolder, if one is set.
 */
package com.lanvotec.plugin.sns.weixin;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public abstract class KTShareSdkWXCallbackActivity extends WechatHandlerActivity {

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		// Don't care this.
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		if (WeixinCallbackHolder.callback != null) {
			WeixinCallbackHolder.callback.onMessage(msg);
		}
	}

}

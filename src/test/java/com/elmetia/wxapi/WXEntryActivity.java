package com.elmetia.wxapi;

import com.lanvotec.plugin.sns.weixin.KTShareSdkWXCallbackActivity;

/**
 * The app's activity that WeChat starts, as the manifest declares it.
 */
public class WXEntryActivity extends KTShareSdkWXCallbackActivity {
}

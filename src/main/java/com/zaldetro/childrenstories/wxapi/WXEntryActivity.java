/*
 * Empty subclass; all WeChat callback handling is inherited from WechatHandlerActivity.
 */
package com.zaldetro.childrenstories.wxapi;

import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WXEntryActivity extends WechatHandlerActivity {

}

/*
 * Stand-in for ShareSDK's WeChat handler (not available here).
 * The entry activity WeChat's SDK calls back into; there is no WeChat here, so it does nothing
 * beyond being an Activity.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
}

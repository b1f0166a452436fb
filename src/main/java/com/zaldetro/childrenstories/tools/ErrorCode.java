/*
 * Shows a short toast for some error codes read from ParseResultBean's static state, then returns
 * a newly created ParseResultBean.
 */
package com.zaldetro.childrenstories.tools;

import android.app.Activity;
import android.widget.Toast;

import com.zaldetro.childrenstories.bean.ParseResultBean;

public class ErrorCode {
	
	ParseResultBean resultBean;

	public ParseResultBean ErrorHelp(Activity mActivity) {
		resultBean = new ParseResultBean();
		// The code is read statically, so it holds whatever was last stored there, not anything
		// from the bean created above; a null code throws NullPointerException on the first
		// equals.
		String errorCode = ParseResultBean.getErrorCode();
		// These codes, E0006 and any unlisted code all end with no toast.
		if (errorCode.equals("E0001") || errorCode.equals("E0002")
				|| errorCode.equals("E0003") || errorCode.equals("E0004")) {
			// no message shown for these codes
		} else if (errorCode.equals("E0005")) {
			Toast.makeText(mActivity, "没有这个用户", 1000).show();
		} else if (errorCode.equals("E0006")) {
			// no message shown for this code
		} else if (errorCode.equals("E0007")){
			Toast.makeText(mActivity, "昵称已被占用)", 1000).show();
		} else if (errorCode.equals("E0008")){
			Toast.makeText(mActivity, "后台关闭/调试中(全局)", 1000).show();
		} else if (errorCode.equals("E0009")){
			Toast.makeText(mActivity, "没有这张优惠券", 1000).show();
		} else if (errorCode.equals("E0010")){
			Toast.makeText(mActivity, "没有这条好友动态", 1000).show();
		}
		
		// No field of this bean is set here.
		return resultBean;
	}
}

package com.zaldetro.childrenstories.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zaldetro.childrenstories.MspApp;
import com.zaldetro.childrenstories.UserHelper;
import com.zaldetro.childrenstories.bean.ParseManage;
import com.zaldetro.childrenstories.bean.ParseResultBean;
import com.zaldetro.childrenstories.bean.UserBean;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of most screens: posts requests to the server of the manifest setting, checks the
 * network, and holds the double-back exit timer.
 */
public class ConnectionManager extends Activity {
	private static AsyncHttpClient client = new AsyncHttpClient();

	protected String mJson;
	public static boolean isloginPOP;
	// True while the screen is paused.
	protected boolean isActivityOut;
	// Daemon timer, so a pending exit task never keeps the process alive.
	protected Timer tExit = new Timer(true);
	protected TimerTask exitTimerTask;

	/**
	 * Clears the exit flag two seconds after the first back press.
	 */
	protected class ExitTimerTask extends TimerTask {
		// Public, so subclasses in other packages can create it.
		public ExitTimerTask() {
		}

		@Override
		public void run() {
			UserHelper.setIsExit(false);
		}
	}

	/**
	 * Form-POSTs the pairs to the server. It has no context, so ShutDowns does not reach it.
	 */
	public static void ClientPost(List<NameValuePair> params,
			AsyncHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		if (params != null) {
			for (NameValuePair pair : params) {
				rp.put(pair.getName(), pair.getValue());
			}
		}
		client.post(MspApp.mDemoApp.getServerUrl(), rp, new Holder(handler));
	}

	/**
	 * loopj's message handler holds its response handler weakly, so a handler that nothing else
	 * holds may be collected before its answer arrives and the answer is dropped. Holder keeps
	 * itself, and so the caller's handler, until its request is finished, and hands each event on.
	 */
	private static class Holder extends AsyncHttpResponseHandler {
		private static final Set<Holder> pending = Collections.synchronizedSet(new HashSet<Holder>());
		private final AsyncHttpResponseHandler handler;

		Holder(AsyncHttpResponseHandler handler) {
			this.handler = handler;
			pending.add(this);
		}

		@Override
		public void onStart() {
			handler.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			handler.onSuccess(statusCode, headers, body);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			handler.onFailure(statusCode, headers, body, error);
		}

		@Override
		public void onFinish() {
			handler.onFinish();
			pending.remove(this);
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public boolean isConn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Asks to open the wireless settings; on return the start screen logs in again (isloginPOP).
	 */
	public void setNetworkMethod(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络设置提示")
				.setMessage("网络连接不可用,是否进行设置?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isloginPOP = true;
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public void ShutDowns() {
		client.cancelRequests(this, true);
	}

	public void connectCancel(Context context) {
		client.cancelRequests(context, true);
	}

	public ParseResultBean errorTest(String response, String reqfunc) {
		return ParseManage.errorTest(response, reqfunc);
	}

	/**
	 * Reads member_login's {"uid":..,"start_ad_url":..} into UserBean.myInfoBean. The caller
	 * checks ParseResultBean for an error code afterwards.
	 */
	public void parseULogin(String response, Context ctx) {
		ParseManage.errorTest(response, "member_login");
		if (ParseResultBean.isErrorExist || ParseResultBean.getResultDate() == null)
			return;
		try {
			JSONObject obj = new JSONObject(ParseResultBean.getResultDate());
			UserBean.myInfoBean.setUserId(obj.optString("uid"));
			UserBean.myInfoBean.setStart_ad_url(obj.optString("start_ad_url", null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Displays a web page in a WebView with zoom controls and JavaScript enabled, taking its address
 * from the "URl" extra. The back key walks the page history before leaving the screen.
 */
package com.zaldetro.childrenstories.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;

import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.tools.ConnectionManager;

public class TWebView extends ConnectionManager
{

	private WebView mWebView;
	private String url = "";
	private String UseID = "";

	private Button header_left;
	private Button header_btn;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);

		mWebView = (WebView) findViewById(R.id.user_webview);

		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);// 显示放大缩小 controler
		mWebView.getSettings().setJavaScriptEnabled(true);

		// Extras are optional; without a "URl" entry the empty default address is loaded.
		Intent intent = this.getIntent();
		if (!intent.equals(null))
		{
			Bundle b = intent.getExtras();
			if (b != null)
			{
				if(b.containsKey("URl"))
				{
					url = b.getString("URl");
				}
				if (b.containsKey("coupon_id"))
				{
					UseID = b.getString("coupon_id");
				}
			}
		}

		mWebView.loadUrl(url);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// isActivityOut marks this screen as being in the background, from onPause until the next
		// onResume.
		isActivityOut = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isActivityOut = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back steps through the WebView's history while it has one; only on its first page does
		// the key reach the normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack())
		{
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

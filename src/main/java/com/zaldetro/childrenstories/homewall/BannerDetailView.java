/*
 * Shows one banner's HTML body in a WebView, under a header that carries the banner's title.
 * onCreate reads the optional "a_title" and "a_content" extras and wraps the content in a UTF-8
 * HTML page before loading it. If an extra is missing, its field stays an empty string. The back
 * key first steps back through the WebView history, and only when there is none left does it fall
 * through to onBackPressed, which finishes the activity.
 */
package com.zaldetro.childrenstories.homewall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.tools.ConnectionManager;

public class BannerDetailView extends ConnectionManager {

	private Button header_left;
	private WebView mWebView;
	private Button header_btn;
	private String a_title = "";
	private String a_content = "";
	private String UseID = "";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		mWebView = (WebView) findViewById(R.id.user_webview);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true); // 设置显示缩放按钮
		mWebView.getSettings().setJavaScriptEnabled(true);

		Intent intent = getIntent();
		if (!intent.equals(null)) {
			Bundle b = intent.getExtras();

			if (b != null) {
				if (b.containsKey("a_title")) {
					a_title = b.getString("a_title");
				}
				if (b.containsKey("a_content")) {
					a_content = b.getString("a_content");
				}
			}
		}
		// The base tag makes relative image and link URLs inside the content resolve against the
		// site, because loadDataWithBaseURL is given null as its own base.
		String htmlTest = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />"
				+ "<base href=\"http://stories.example/\" />" + "<head><body>";
		htmlTest += a_content;
		htmlTest += "</body></html>";
		// Zoom stays supported, but the on-screen zoom buttons are turned off here, overriding the
		// earlier setting before the page loads.
		mWebView.getSettings().setBuiltInZoomControls(false); // 隐藏缩放按钮
		mWebView.loadDataWithBaseURL(null, htmlTest, "text/html", "utf-8", null);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());

		TextView hdText = (TextView) findViewById(R.id.header_title);
		hdText.setText(a_title);
		header_left = (Button) findViewById(R.id.header_left_btn);
		header_left.setVisibility(View.VISIBLE);
		header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isActivityOut is inherited and marks the activity as hidden while it is paused; onResume
		// clears it again.
		isActivityOut = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityOut = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Overridden to finish directly, so both the header's left button and an unhandled back key
	 * close this screen.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}

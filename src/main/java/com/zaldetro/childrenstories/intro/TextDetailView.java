/*
 * Shows a text page: the "a_title" extra becomes the header title and the "a_content" extra fills
 * a scrollable TextView. The header's left button and the system back key both just finish the
 * screen. A missing extra leaves its string empty.
 */
package com.zaldetro.childrenstories.intro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.bean.ParseResultBean;
import com.zaldetro.childrenstories.bean.UserBean;
import com.zaldetro.childrenstories.tools.ConnectionManager;
import com.zaldetro.childrenstories.tools.ErrorCode;

public class TextDetailView extends ConnectionManager
{

	private String a_title = "";
	private String a_content = "";

	private WebView mWebView;
	boolean blockLoadingNetworkImage = false;

	private ProgressDialog progressDialog;

	private UserBean userBean;
	private ErrorCode errorCode;
	private ParseResultBean resultBean;

	private Button header_left;
	private Button header_btn;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_detail_view);
		TextView txt_content = (TextView) findViewById(R.id.txt_content);

		// Each value is read only when its key is present; otherwise the empty default stays.
		Intent intent = this.getIntent();
		if (!intent.equals(null))
		{
			Bundle b = intent.getExtras();
			if (b != null)
			{
				if (b.containsKey("a_title"))
				{
					a_title = b.getString("a_title");
				}

				if (b.containsKey("a_content"))
				{
					a_content = b.getString("a_content");
				}
			}
		}
		TextView hdText = (TextView) findViewById(R.id.header_title);
		hdText.setText(a_title);
		header_left = (Button) findViewById(R.id.header_left_btn);
		header_left.setVisibility(View.VISIBLE);
		// The header button goes through onBackPressed, so both ways out share the plain finish
		// below.
		header_left.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				onBackPressed();
			}
		});
		try
		{
			// A scrolling movement method lets the TextView itself scroll content longer than its
			// height.
			txt_content.setMovementMethod(ScrollingMovementMethod.getInstance());
			txt_content.setText(a_content);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Marks this screen as in the background until the next onResume clears the flag.
		isActivityOut = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isActivityOut = false;
	}

	
	@Override
	public void onBackPressed()
	{
		finish();
	}
}

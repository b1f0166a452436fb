/*
 * Hosts the main screen as a TabHost of five tabs whose content is activities built from intents,
 * with custom LinearLayout buttons that switch tabs by tag and swap their icons. The third button
 * does not switch tabs: it starts StoryPlay as its own activity, and when nothing is playing it
 * first seeds it with the first story of StoryListUI.dataList. onCreate also posts an about_update
 * request and, when the server reports an update, offers a dialog that hands the download link to
 * UpdateManager. Play state is shared through the static flags StoryListUI.isPlaying and
 * UserBean.is_playing, which onStart reads to animate the third tab.
 */
package com.zaldetro.childrenstories;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.zaldetro.childrenstories.bean.UserBean;
import com.zaldetro.childrenstories.intro.MyStoryListUI;
import com.zaldetro.childrenstories.intro.StoryListUI;
import com.zaldetro.childrenstories.intro.StoryPlay;
import com.zaldetro.childrenstories.recommend.RecommendActivity;
import com.zaldetro.childrenstories.setting.MySettingActivity;
import com.zaldetro.childrenstories.tools.ACache;
import com.zaldetro.childrenstories.tools.ConnectionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class MainTabActivity extends Activity {

	private TabHost tabHost;
	private LinearLayout ll_tab1;
	private LinearLayout ll_tab2;
	private LinearLayout ll_tab3;
	private LinearLayout ll_tab4;
	private LinearLayout ll_tab5;

	private ImageView tab1;
	private ImageView tab2;
	private ImageView tab3;
	private ImageView tab4;
	private ImageView tab5;

	private Intent intenttab1;
	private Intent intenttab2;
	private Intent intenttab3;
	private Intent intenttab4;
	private Intent intenttab5;

	/**
	 * Cache that the third tab fills with the story it starts.
	 */
	private ACache mcache;
	private UserBean userBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintab);

		mcache = ACache.get(this);

		tabHost = (TabHost) findViewById(R.id.my_tabhost);
		ll_tab1 = (LinearLayout) findViewById(R.id.ll_tab1);
		ll_tab2 = (LinearLayout) findViewById(R.id.ll_tab2);
		ll_tab3 = (LinearLayout) findViewById(R.id.ll_tab3);
		ll_tab4 = (LinearLayout) findViewById(R.id.ll_tab4);
		ll_tab5 = (LinearLayout) findViewById(R.id.ll_tab5);
		tab1 = (ImageView) findViewById(R.id.tab1);
		tab2 = (ImageView) findViewById(R.id.tab2);
		tab3 = (ImageView) findViewById(R.id.tab3);
		tab4 = (ImageView) findViewById(R.id.tab4);
		tab5 = (ImageView) findViewById(R.id.tab5);

		// A LocalActivityManager that has been given the saved state is needed before
		// tabHost.setup, because each tab's content is an activity launched from an intent.
		LocalActivityManager groupActivity = new LocalActivityManager(this,
				false);
		groupActivity.dispatchCreate(savedInstanceState);
		tabHost.setup(groupActivity);

		ll_tab1.setOnClickListener(tabClickListener);
		ll_tab2.setOnClickListener(tabClickListener);
		ll_tab3.setOnClickListener(tabClickListener);
		ll_tab4.setOnClickListener(tabClickListener);
		ll_tab5.setOnClickListener(tabClickListener);

		// The intents must exist before addSpec reads them.
		initIntent();
		addSpec();
		// tab1 is the first tab added and so the one shown at start; its icon is highlighted to
		// match.
		tab1.setImageResource(R.drawable.home2);

		checkUpdate();
	}

	private void initIntent() {
		intenttab1 = new Intent(MainTabActivity.this, StoryListUI.class);
		intenttab2 = new Intent(MainTabActivity.this, MyStoryListUI.class);
		intenttab3 = new Intent(MainTabActivity.this, StoryPlay.class);
		intenttab4 = new Intent(MainTabActivity.this, RecommendActivity.class);
		intenttab5 = new Intent(MainTabActivity.this, MySettingActivity.class);
	}

	private void addSpec() {
		tabHost.addTab(buildTagSpec("tab1", R.string.storyList, intenttab1));
		tabHost.addTab(buildTagSpec("tab2", R.string.myStoryList, intenttab2));
		tabHost.addTab(buildTagSpec("tab3", R.string.storyPlay, intenttab3));
		tabHost.addTab(buildTagSpec("tab4", R.string.recommend, intenttab4));
		tabHost.addTab(buildTagSpec("tab5", R.string.mySetting, intenttab5));

	}

	/**
	 * tagName is the tag later passed to setCurrentTabByTag, and tagLable is a string resource
	 * used as the indicator text.
	 */
	private TabHost.TabSpec buildTagSpec(String tagName, int tagLable,
			Intent content) {
		return tabHost.newTabSpec(tagName)
				.setIndicator(getResources().getString(tagLable))
				.setContent(content);

	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_tab1:
				tabHost.setCurrentTabByTag("tab1");
				setTabImage(1, 0, 0, 0);
				break;
			case R.id.ll_tab2:
				tabHost.setCurrentTabByTag("tab2");
				setTabImage(0, 1, 0, 0);
				break;
			case R.id.ll_tab3:
				Intent intent = new Intent();
				// When a story is already playing, StoryPlay is opened with no extras. Otherwise
				// the first entry of StoryListUI.dataList is used, so the list needs at least one
				// item. That entry is passed as the "info" extra and cached under "story_" plus
				// its ident (ident 12 gives the key story_12), and "id" is cached as 0.
				if (StoryListUI.isPlaying) {
					intent.setClass(MainTabActivity.this, StoryPlay.class);
				} else {
					Toast.makeText(MainTabActivity.this, "正在启动播放",
							Toast.LENGTH_LONG).show();
					intent.setClass(MainTabActivity.this, StoryPlay.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("info", StoryListUI.dataList.get(0));
					String kname = "story_"
							+ StoryListUI.dataList.get(0).get("ident")
									.toString();
					mcache.put(kname, StoryListUI.dataList.get(0));
					mcache.put("id", 0);
					// Both play flags are set before the activity starts, so the next click skips
					// this setup and onStart animates the tab.
					StoryListUI.isPlaying = true;

					UserBean.is_playing = true;
					intent.putExtras(bundle);
				}
				startActivity(intent);

				break;
			case R.id.ll_tab4:
				tabHost.setCurrentTabByTag("tab4");
				setTabImage(0, 0, 1, 0);
				break;
			case R.id.ll_tab5:
				tabHost.setCurrentTabByTag("tab5");
				setTabImage(0, 0, 0, 1);
				break;
			default:
				break;
			}

		}
	};

	/**
	 * Takes flags for tabs 1, 2, 4 and 5 only, since tab 3 has no selected icon. A value of 1
	 * picks the selected icon and any other value the normal one, so (0,1,0,0) gives story2 for
	 * tab 2 and home1, recommend1 and setting1 for the others.
	 */
	private void setTabImage(int ta1, int ta2, int ta4, int ta5) {
		if (ta1 == 1) {
			tab1.setImageResource(R.drawable.home2);
		} else {
			tab1.setImageResource(R.drawable.home1);
		}
		if (ta2 == 1) {
			tab2.setImageResource(R.drawable.story2);
		} else {
			tab2.setImageResource(R.drawable.story1);
		}
		if (ta4 == 1) {
			tab4.setImageResource(R.drawable.recommend2);
		} else {
			tab4.setImageResource(R.drawable.recommend1);
		}
		if (ta5 == 1) {
			tab5.setImageResource(R.drawable.setting2);
		} else {
			tab5.setImageResource(R.drawable.setting1);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loaded on every start, but run only while UserBean.is_playing is true.
		Animation tabAnim = AnimationUtils.loadAnimation(this,R.anim.playing_tab3);
		if (UserBean.is_playing) {
			tab3.startAnimation(tabAnim);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sends os, from_type and the installed version code as the about_update field. The response
	 * must hold about_update as a JSON string that parses to an object with status, plus link,
	 * title and content when status is true. A missing key or bad JSON is caught and logged, so no
	 * dialog appears, and a failed request is ignored.
	 */
	private void checkUpdate() {
		JSONStringer mJson;
		try {
			getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		try {
			mJson = new JSONStringer().object().key("os").value("android")
					.key("from_type").value("childrenStories").key("now_version")
					.value(ConnectionManager.getVersionCode(this)).endObject();
			String update_mJson = mJson.toString();
			Log.i("update_mJson", update_mJson);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("u", "{}"));
			nameValuePairs.add(new BasicNameValuePair("about_update",
					update_mJson));
			ConnectionManager.ClientPost(nameValuePairs, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					Log.i("Setting", response);
					JSONObject jsb = null;
					try {
						jsb = new JSONObject(response);
						JSONObject jsa = new JSONObject(jsb
								.getString("about_update"));
						Log.i("Setting", "onSuccess");
						Log.i("Setting", response);
						if (jsa.getBoolean("status")) {
							Log.i("Setting", "status");
							String url = jsa.getString("link");

							// Built before the dialog so the positive button can run
							// checkUpdateInfo for the link; the negative button only dismisses.
							final UpdateManager mUpdateManager = new UpdateManager(
									MainTabActivity.this, url);// 软件更新

							AlertDialog.Builder builder = new AlertDialog.Builder(
									MainTabActivity.this);
							builder.setIcon(R.drawable.ic_launcher);
							builder.setTitle(jsa.getString("title"));
							builder.setMessage(jsa.getString("content"));
							builder.setPositiveButton("下载",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											mUpdateManager.checkUpdateInfo();
										}
									});
							builder.setNegativeButton("以后再说",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}
					} catch (JSONException e) {
						Log.i("Setting", "JSONException");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
				}
			});

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

}

/*
 * A recommendations screen. One row opens a confirm dialog whose OK button hands an APK link to
 * whatever app handles ACTION_VIEW. footerListener sends tab taps to the story list, my stories,
 * the player or settings; for the player tab it first seeds playback with the first story when
 * nothing is playing. Back uses a two-press exit: the first press sets a flag and schedules
 * ExitTimerTask after 2 seconds, and a second press while the flag is set finishes the app.
 */
package com.zaldetro.childrenstories.recommend;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetro.childrenstories.MspApp;
import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.UserHelper;
import com.zaldetro.childrenstories.bean.UserBean;
import com.zaldetro.childrenstories.intro.MyStoryListUI;
import com.zaldetro.childrenstories.intro.StoryListUI;
import com.zaldetro.childrenstories.intro.StoryPlay;
import com.zaldetro.childrenstories.setting.MySettingActivity;
import com.zaldetro.childrenstories.tools.ACache;
import com.zaldetro.childrenstories.tools.ConnectionManager;

public class RecommendActivity extends ConnectionManager {
	private UserBean userBean;
	public static ProgressDialog pd;
	private ACache mcache;
	private RelativeLayout recommend_ll2,recommend_ll3;
	private DownloadManager dm;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		mcache = ACache.get(this);
		// The shared static dialog is only configured here; nothing in this class shows it.
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载...");
		Button header_left = (Button) findViewById(R.id.header_left_btn);
		header_left.setVisibility(Button.INVISIBLE);
		
		((TextView)findViewById(R.id.header_title)).setText("推荐");
		recommend_ll2 = (RelativeLayout) findViewById(R.id.recommend_ll2);
		recommend_ll2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						RecommendActivity.this)
						.setIcon(R.drawable.recommend_icon)
						.setTitle("呼呼收音机")
						.setMessage("确定要下载么？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										 
										// The file is not fetched here; the link is given to
										// another app, usually a browser.
										Uri uri = Uri.parse("http://apps.example/apk/apk/radio_app_v2.apk");  
										Intent it = new Intent(Intent.ACTION_VIEW, uri);  
										startActivity(it);
										dialog.dismiss();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				alertDialog.getWindow().setWindowAnimations(R.style.CustomDialog);
				alertDialog.show();

			}
		});
	}

	private View.OnClickListener footerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i = new Intent();

			switch (v.getId()) {
			case R.id.tab1:
				i.setClass(RecommendActivity.this, StoryListUI.class);
				break;
			case R.id.tab2:
				i.setClass(RecommendActivity.this, MyStoryListUI.class);
				break;
			case R.id.tab3:
				// When a story is already playing, the player opens without extras.
				if (StoryListUI.isPlaying) {
					i.setClass(RecommendActivity.this, StoryPlay.class);
					break;
				} else {
					Toast.makeText(RecommendActivity.this, "正在启动播放", Toast.LENGTH_LONG).show();
					i.setClass(RecommendActivity.this, StoryPlay.class);
					Bundle bundle = new Bundle();
					// StoryListUI.dataList must hold at least one entry; an empty list makes
					// get(0) throw IndexOutOfBoundsException.
					bundle.putSerializable("info", StoryListUI.dataList.get(0));
					// The cache key joins "story_" with the entry's ident, so ident 12 gives
					// "story_12".
					String kname = "story_"
							+ StoryListUI.dataList.get(0).get("ident")
									.toString();
					mcache.put(kname, StoryListUI.dataList.get(0));
					// Records index 0 as the current story, next to the cached entry, and the two
					// flags below mark playback as started.
					mcache.put("id", 0);
					StoryListUI.isPlaying = true;
					UserBean.is_playing = true;
					i.putExtras(bundle);
					break;
				}
			case R.id.tab5:
				i.setClass(RecommendActivity.this, MySettingActivity.class);
				break;
			}
			RecommendActivity.this.startActivity(i);
		}
	};

	public Bitmap getResizedBitmap(BitmapDrawable bmd) {
		Bitmap bitmap = bmd.getBitmap();
		// Scales to exactly 32x32 with no filtering and no regard to aspect ratio, so a 64x48
		// image is squashed.
		return Bitmap.createScaledBitmap(bitmap, 32, 32, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onBackPressed() {
		// A first press sets the exit flag and starts the timer; the reset task is expected to
		// clear it after 2000 ms.
		if (!UserHelper.getIsExit()) {
			UserHelper.setIsExit(true);
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			if (tExit != null) {
				// Cancels any pending reset so that only one timer is counting down.
				if (exitTimerTask != null) {
					exitTimerTask.cancel();
				}
				exitTimerTask = new ExitTimerTask();
				tExit.schedule(exitTimerTask, 2000);
			}
		} else {
			// On a press while the flag is still set, the app's finishActivity runs before the
			// default back handling closes this screen.
			MspApp.mDemoApp.finishActivity();
			super.onBackPressed();
		}
	}
}

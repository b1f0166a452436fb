/*
 * Builds the home screen, with an auto-scrolling banner carousel placed as the header of a list.
 * Before building anything, onCreate keeps the static banner and theme-category lists in UserBean
 * in step with an ACache: it saves the lists when they are in memory and restores them from the
 * cache when they are not. The views are only built when the inherited isConn check passes.
 * Network results reach the UI thread as Messages on mHandler, tagged with SUCCESS_GET_RESULT or
 * SUCCESS_GET_RESULT2. Back needs two presses to exit.
 */
package com.zaldetro.childrenstories.homewall;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.UserHelper;
import com.zaldetro.childrenstories.adapter.HomeHeadImgAdapter;
import com.zaldetro.childrenstories.api.ApiManager;
import com.zaldetro.childrenstories.bean.BannerBean;
import com.zaldetro.childrenstories.bean.ParseManage;
import com.zaldetro.childrenstories.bean.StoryBean;
import com.zaldetro.childrenstories.bean.ThemeCateBean;
import com.zaldetro.childrenstories.bean.UserBean;
import com.zaldetro.childrenstories.intro.StoryPlay;
import com.zaldetro.childrenstories.tools.ACache;
import com.zaldetro.childrenstories.tools.ConnectionManager;
import com.zaldetro.childrenstories.widget.ViewFlow;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

public class HomeWallUI extends ConnectionManager {

	private ListView mListView;
	/**
	 * Message codes that mHandler switches on: 0 carries a banner list and 1 carries a story list.
	 */
	protected static final int SUCCESS_GET_RESULT = 0;
	protected static final int SUCCESS_GET_RESULT2 = 1;
	UserBean userBean = new UserBean();
	ArrayList<StoryBean> ar_list = new ArrayList<StoryBean>();
	ArrayList<BannerBean> ja_list = new ArrayList<BannerBean>();
	GifView gf1;
	private ACache mcache;
	//导航
	private Button hdLbtn;// 左边导航按钮
	private Button hdRbtn;// 右边导航按钮

	private AnimationDrawable mSpalshDrawable;

	private HomeHeadImgAdapter imageAdapter;
	private ImageView ShakeImg;

	private GridView mGridView;
	private ViewFlow viewFlow;
	private Button hdText;
	private TextView mlocText;
	protected boolean is_first = true;

	/**
	 * Static and public, so other screens can read it; it is set true when onCreate builds the
	 * views and false after a recommendation fetch succeeds.
	 */
	public static boolean UPDATE_CRE = true;

	private ProgressDialog progressDialog;
	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS_GET_RESULT) {
				ArrayList<BannerBean> ja_list = (ArrayList<BannerBean>) msg.obj;
				// When an adapter already exists, it is replaced and notified. Otherwise the new
				// adapter is attached to viewFlow, and the side buffer is set to the real banner
				// count.
				if (imageAdapter != null && !imageAdapter.toString().equals("[]")) {
					imageAdapter = new HomeHeadImgAdapter(getParent(), ja_list);
					imageAdapter.notifyDataSetChanged();
				} else {
					imageAdapter = new HomeHeadImgAdapter(getParent(), ja_list);
					viewFlow.setAdapter(imageAdapter);
					viewFlow.setmSideBuffer(ja_list.size()); // 实际图片张数
				}
			} else if (msg.what == SUCCESS_GET_RESULT2) {
				ArrayList<StoryBean> ar_list = (ArrayList<StoryBean>) msg.obj;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcache = ACache.get(HomeWallUI.this);
		setContentView(R.layout.activity_home_wall_ui);

		/**
		 * 有数据则写入缓存，否则从缓存读取数据
		 */
		if (UserBean.bannerActivity != null) {
			// This write keeps the cache current, so a later launch that starts with a null static
			// list can still show banners.
			mcache.put("bannerList", UserBean.bannerActivity);
		} else {
			/* 读取缓存 */

			ArrayList<BannerBean> re_list = (ArrayList<BannerBean>) mcache.getAsObject("bannerList");
			UserBean.setBannerActivity(re_list);
		}

		/**
		 * 有数据则写入缓存，否则从缓存读取数据
		 */
		if (UserBean.themeCateActivity != null) {
			mcache.put("themeCateList", UserBean.themeCateActivity);
		} else {
			/* 读取缓存 */

			ArrayList<ThemeCateBean> re_list = (ArrayList<ThemeCateBean>) mcache.getAsObject("themeCateList");
			UserBean.setThemeCateActivity(re_list);
		}

		// When this check fails, no views are built, and viewFlow, mListView and imageAdapter stay
		// null.
		if (isConn(HomeWallUI.this)) {
			initView();
			UPDATE_CRE = true;
		}
	}

	private void initView() {
		//导航
		hdLbtn = (Button) findViewById(R.id.header_left_btn);
		hdLbtn.setVisibility(View.GONE);
		hdRbtn = (Button) findViewById(R.id.header_right_btn);
		hdRbtn.setVisibility(View.GONE);
		hdRbtn.setOnClickListener(clickListener);
		Button header_right = (Button) findViewById(R.id.header_right_btn);
		header_right.setBackgroundResource(R.anim.playing_list);
		if (UserBean.is_playing) {
			header_right.setVisibility(View.VISIBLE);
		} else {
			header_right.setVisibility(View.GONE);
		}
		header_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(HomeWallUI.this, StoryPlay.class);
				startActivity(it);
			}
		});

		loadeListData();
		is_first = false;
	}

	public void loadeListData() {
		mListView = (ListView) findViewById(R.id.home_listview);
		mListView.setCacheColorHint(0);

		// The carousel header exists only when a banner list came from memory or from the cache; a
		// null list leaves viewFlow null, and the branch at the end of this method depends on
		// that.
		if (UserBean.bannerActivity != null) {
			View headView = LayoutInflater.from(this).inflate(R.layout.home_viewflow, null);
			mListView.addHeaderView(headView);
			// setAdapter comes after addHeaderView, keeping the order the comment states for the
			// header to be shown.
			mListView.setAdapter(null); // a list shows its header only once it has an adapter
			viewFlow = (ViewFlow) headView.findViewById(R.id.viewflow);
			if (UserBean.bannerActivity.size() >0 ) {

				// The side buffer follows the banner count, for example 4 for four banners; an
				// empty list falls back to 2.
				viewFlow.setmSideBuffer(UserBean.bannerActivity.size());
			} else {

				viewFlow.setmSideBuffer(2);
			}
			// Banners advance every 4500 ms once the timer starts; onDestroy stops this timer.
			viewFlow.setTimeSpan(4500);
			viewFlow.setSelection(3 * 1000); // 设置初始位置
			viewFlow.startAutoFlowTimer();
		}

		if (viewFlow == null) {
			// no banners in memory or in the cache: there is no view flow to fill
		} else if (imageAdapter != null && !imageAdapter.toString().equals("[]")) {
			imageAdapter = new HomeHeadImgAdapter(getParent(), UserBean.bannerActivity);
			imageAdapter.notifyDataSetChanged();
		} else {
			imageAdapter = new HomeHeadImgAdapter(getParent(), UserBean.bannerActivity);
			Log.i("UserBean.bannerActivity", UserBean.bannerActivity.toString());
			viewFlow.setAdapter(imageAdapter);
			viewFlow.setmSideBuffer(UserBean.bannerActivity.size()); // 实际图片张数
		}
	}

	private void getCRecomment() {
		// ClientPost is inherited. The handler shows a cancelable, indeterminate progress dialog
		// on start and dismisses it when parsing succeeds. onFinish then calls the inherited
		// ShutDowns, whether or not the request succeeded.
		ClientPost(ApiManager.getRecommentList(), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog is built on getParent(), the activity that hosts this one, rather
				// than on this activity.
				progressDialog = new ProgressDialog(getParent());
				progressDialog.setMessage("正加载中...");
				progressDialog.setCancelable(true);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				UPDATE_CRE = false;
				ar_list = ParseManage.ParseCRecomment(content);
				progressDialog.dismiss();
				// The parsed list is handed to mHandler from a worker thread, so it is handled on
				// the main thread as a SUCCESS_GET_RESULT2 message.
				new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = SUCCESS_GET_RESULT2;
						msg.obj = ar_list;
						mHandler.sendMessage(msg);
					}
				}.start();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				ShutDowns();
			}
		});
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.header_right_btn:

					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The first press only warns and sets the exit flag. tExit, when present, schedules
		// ExitTimerTask 2000 ms later, and any pending task is cancelled first, so repeated
		// presses restart the delay. A second press while the flag is still set clears it, cancels
		// notification id 1 and exits through the default back handling.
		if (!UserHelper.getIsExit()) {
			Toast.makeText(this, "再按一次可退出程序", Toast.LENGTH_SHORT).show();
			UserHelper.setIsExit(true);
			if (tExit != null) {
				if (exitTimerTask != null) {
					exitTimerTask.cancel();
				}
				exitTimerTask = new ExitTimerTask();
				tExit.schedule(exitTimerTask, 2000);
			}
		} else {
			UserHelper.setIsExit(false);
			NotificationManager manager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			manager.cancel(1);
			ActivityManager manager2 = (ActivityManager) getSystemService(Service.ACTIVITY_SERVICE);
			manager2.killBackgroundProcesses("com.saker.app.huhu");
			super.onBackPressed();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		isActivityOut = true;

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (mSpalshDrawable != null)
			mSpalshDrawable.start();
		isActivityOut = false;

		// The header button is looked up again here because playback may have started or stopped
		// while this screen was in the background.
		Button header_right = (Button) findViewById(R.id.header_right_btn);
		if (UserBean.is_playing) {
			header_right.setVisibility(View.VISIBLE);
		} else {
			header_right.setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mSpalshDrawable != null)
			mSpalshDrawable.stop();
		if (viewFlow != null) {
			viewFlow.stopAutoFlowTimer();
		}
	}
}

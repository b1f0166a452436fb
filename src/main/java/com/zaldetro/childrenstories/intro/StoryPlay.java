/*
 * Runs the story player screen. It sends play, toggle and next commands to PlayerService and reads
 * PlayerService.mMediaPlayer back to drive the seek bar and time labels. It also handles the
 * collect, download and share buttons and a boat image that drifts at random. onCreate either
 * takes a new story from the "info" extra, stops the service and calls init_main(0), or calls
 * init_main(1) to resume the current playback. init_main then posts the UI setup and, from a
 * sleeping thread, the start message to mainHandler and the drift message to mHandler. The static
 * story_info map, UserBean.is_playing and the ACache keys for history, collection, downloads and
 * the current story are the state shared across these steps.
 */
package com.zaldetro.childrenstories.intro;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zaldetro.childrenstories.MainActivity;
import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.bean.ParseResultBean;
import com.zaldetro.childrenstories.bean.ThemeCateBean;
import com.zaldetro.childrenstories.bean.UserBean;
import com.zaldetro.childrenstories.down.Async;
import com.zaldetro.childrenstories.down.CircleProgress;
import com.zaldetro.childrenstories.down.DataHelper;
import com.zaldetro.childrenstories.down.DownVideo;
import com.zaldetro.childrenstories.down.DownVideoService;
import com.zaldetro.childrenstories.down.PlayerService;
import com.zaldetro.childrenstories.log.LogUtil;
import com.zaldetro.childrenstories.tools.ACache;
import com.zaldetro.childrenstories.tools.ConnectionManager;
import com.zaldetro.childrenstories.tools.ErrorCode;
import com.zaldetro.childrenstories.tools.OneKeyShareCallback;
import com.zaldetro.childrenstories.tools.Tools;
import com.zaldetro.childrenstories.tools.imageCache.ImageDownloader;
import com.zaldetro.childrenstories.widget.CircleFlowIndicator;
import com.zaldetro.childrenstories.widget.ViewFlow;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

@SuppressLint("NewApi")
public class StoryPlay extends ConnectionManager {

	/**
	 * Static views and data, reachable from other classes without an instance; each new StoryPlay
	 * overwrites them in onCreate and initUIView.
	 */
	public static ImageView imageBtnDown;
	public static CircleProgress pb_progressBar;
	/* 故事内容，收藏等数据 */
	public static HashMap<String,Object> story_info=new HashMap<String, Object>();
	public static ThemeCateBean themeCate = new ThemeCateBean();
	public static ArrayList<HashMap<String,Object>> dataListTmpGet=new ArrayList<HashMap<String,Object>>();

	private ParseResultBean resultBean;
	private ACache mcache;
	public static Context playContext;
	private String html_content="";
	private UserBean userBean;
	private String UseID="";
	private WebView mWebView;
	private ProgressDialog progressDialog;
	private ErrorCode errorCode;
	private Button header_btn;
	private Button header_left;
	public static SeekBar seekBar1;
	private boolean isChanging=false;
	private DataHelper dataHelper = null;
	private Timer mTimer;
	private TimerTask mTimerTask;
	RelativeLayout playBtnBg;
	public static TextView story_info_title=null;
	public static TextView story_info_content=null;
	public static TextView play_time_start=null;
	public static TextView play_time_end=null;
	public static List<String> mMusicList=new ArrayList<String>();
	/**
	 * Stays null, so the finish flag of the DownVideo row loaded in start_mp is not read.
	 */
	private static final String MUSIC_PATH = "/mnt/sdcard/";
	public static int currentListItme=0;//当前播放位置
	public static int more_sleep_int=0;//当前睡眠模式
	private AudioManager audioManager=null;
	private int curx=0;private int cury=0;private int nextx=0;private int nexty=0;
	private TranslateAnimation animBoat=null;
	private int init=0;
	private ImageView playing_boat,playimg,rightImg,leftImg,timeImg,imageShare;
	private Animation circle;
	private ArrayList<HashMap<String, Object>> history=null;
	/**
	 * Read by StoryContentAdapter.getView: when false, the disc page is drawn without its rotation
	 * animation.
	 */
	private boolean play_ani_it=true;
	private ImageView iv_story;
	private ViewFlow viewFlow;
	public StoryContentAdapter sContentAdapter;
	/* 收藏 */
	private ArrayList<HashMap<String, Object>> coll=null;
	private ArrayList<HashMap<String, Object>> downloadList=null;
	private boolean is_like = false,have_down_it=false;
	private ImageView imageBtnLike;
	private ImageView imageBtnShare;
	private String share_img_path;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_story_play_ui);

		TextView header_title=(TextView)findViewById(R.id.header_title);
		header_title.setText("正在播放");

		pb_progressBar=(CircleProgress)findViewById(R.id.roundBarDown);
		playContext =this;
		mcache = ACache.get(this);
		/**
		 * 获取上个页面传递的值
		 */
		Intent intent = this.getIntent();

		/*历史记录 */
		history=(ArrayList<HashMap<String, Object>>) mcache.getAsObject("myHistory_list");
		if(history==null){
			history=new ArrayList<HashMap<String, Object>>();
		}
		// With an "info" extra, the story becomes story_info, is moved to the end of the cached
		// history, and init is set to 1 so the service is restarted below.
		if(!intent.equals(null)){
			Bundle b = intent.getExtras();
			if(b!=null){
				if(b.containsKey("info")){
					story_info=(HashMap<String, Object>) b.getSerializable("info");
					// History is kept unique by "ident": the first match is removed before
					// appending. For example, history [A,B,C] with A played again becomes [B,C,A].
					for(int i=0;i<history.size();i++){
						if(history.get(i).get("ident").equals(story_info.get("ident"))){
							history.remove(i);
							break;
						}
					}
					history.add(story_info);
					mcache.put("myHistory_list", history);
					
					String idval=story_info.get("id").toString();
					// The progress view is tagged with, and registered in Async.pbList under, the
					// story id, which is the same id addDownTask later passes to Async.execute.
					pb_progressBar.setTag(idval);
					Async.pbList.put(idval, pb_progressBar);
					//设置当前播放的语音信息
					mcache.put("play_current_story_info",story_info);
					init=1;
				}
			}
		}

		story_info_title=(TextView)findViewById(R.id.story_info_title);
		play_time_start=(TextView)findViewById(R.id.textTimeS);
		play_time_end=(TextView)findViewById(R.id.textTimeE);
		playing_boat=(ImageView)findViewById(R.id.playing_boat);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		more_sleep_int=mcache.getAsInt("more_sleep_int");

		// init stays 0 when no "info" extra arrived, so the else branch keeps whatever
		// PlayerService is already playing.
		if(init==1){//传入了新故事：停止播放服务，重新初始化界面
			Intent intent0 = new Intent();
			intent0.setClass(this, PlayerService.class);
			stopService(intent0); 
			String cache_story_name="story_cate_"+story_info.get("cate_id").toString();
			// Loads this category's cached story list into the static dataListTmpGet; goPlayNext
			// reads its own list from the cache instead of using this field.
			dataListTmpGet=(ArrayList<HashMap<String,Object>>) mcache.getAsObject(cache_story_name);
			init_main(0);
			Log.i("init_main","0");
		}else if(init==0){//未传入故事，沿用当前的播放
			init_main(1);
		}
		
		//初始化分享
		ShareSDK.initSDK(this);
		
		//滑动内容
		viewFlow=(ViewFlow)findViewById(R.id.viewflow);
		// Two-page flow: page 0 shows the rotating disc, page 1 shows the story text, with the
		// indicator tracking the current page.
		sContentAdapter=new StoryContentAdapter(this);
		viewFlow.setAdapter(sContentAdapter);
		CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.circleflowIndicator);  
		viewFlow.setFlowIndicator(indic);
	}

	/**
	 * init_continue 0 always starts the delayed playback thread. With 1, the UI is synced to the
	 * existing MediaPlayer if there is one, and playback is started anew only when there is not.
	 */
	private void init_main(final int init_continue) {
		scrollContent=(RelativeLayout)findViewById(R.id.scrollContent);

		seekBar1=(SeekBar)findViewById(R.id.seekBar1);
		seekBar1.setOnSeekBarChangeListener(seekbarChangeListener);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		//调用音乐播放器
		Thread playStarter = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				sendMessage(1);
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				mHandler.sendEmptyMessage(17);
			}
			private void sendMessage(int what)
			{
				Message msg = Message.obtain();
				msg.what = what;
				mainHandler.sendMessage(msg);
			}
		});

		LogUtil.trace("init_continue", "init_continue:"+init_continue);
		// Resuming: the seek bar max and position come from the live player, so the bar matches
		// playback without restarting it.
		if(init_continue==1){
			if(PlayerService.mMediaPlayer!=null){
				LogUtil.trace("init_continue", "mMediaPlayer:"+init_continue);
				seekBar1.setMax(PlayerService.mMediaPlayer.getDuration());
				seekBar1.setProgress(PlayerService.mMediaPlayer.getCurrentPosition());
				story_info_title.setText(story_info.get("title").toString());

				play_time_end.setText(ShowTime(PlayerService.mMediaPlayer.getDuration()));

				mHandler.sendEmptyMessage(17);
				// A paused player keeps the disc still when the adapter first draws page 0.
				if(!UserBean.is_playing){
					play_ani_it=false;
				}
			}else{
				playStarter.start();
			}
		}else if(init_continue==0){
			playStarter.start();
		}
		
		/**
		 * 初始化UI相关内容
		 */
		new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(init_continue==0 || init_continue==1){
							initUIView();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Binds the collect, download, share, play, previous, next and sleep-timer controls. Their
	 * starting icons come from whether story_info's "ident" is in the cached collection and
	 * download lists.
	 */
	private void initUIView(){
		/*加入收藏夹*/
		imageBtnLike = (ImageView)findViewById(R.id.imageBtnLike);
		coll=(ArrayList<HashMap<String, Object>>) mcache.getAsObject("myCollection_list");
		if(coll!=null){
			//已收藏的显示收藏状态
			for(int i=0;i<coll.size();i++){
				if(coll.get(i).get("ident").equals(story_info.get("ident"))){
					imageBtnLike.setImageResource(R.drawable.collection_icon1);
					is_like = true;
					break;
				}
			}
		}else{
			coll=new ArrayList<HashMap<String, Object>>();
		}
		// Collecting only adds: a second press just shows a toast, and nothing removes the story
		// from "myCollection_list". The button is disabled for 2 s to absorb repeated taps.
		imageBtnLike.setOnClickListener(new View.OnClickListener() {	

			@Override
			public void onClick(View arg0) {
				imageBtnLike.setClickable(false);
				if(!is_like){//未收藏
					imageBtnLike.setImageResource(R.drawable.collection_icon1);
					Log.i("col", ""+story_info);
					coll.add(story_info);
					mcache.put("myCollection_list", coll);
					Toast.makeText(StoryPlay.this, "已加入收藏列表！", Toast.LENGTH_SHORT).show();
					is_like = true;
				}else{
					Toast.makeText(StoryPlay.this,"已收藏！", Toast.LENGTH_SHORT).show();
				}
				//防误操作
				imageBtnLike.postDelayed(new Runnable() {
					@Override
					public void run() {
						imageBtnLike.setClickable(true);
					}
				}, 2000);
			}
		});

		// 下载
		imageBtnDown = (ImageView)findViewById(R.id.imageBtnDown);
		downloadList=(ArrayList<HashMap<String, Object>>) mcache.getAsObject("cache_download_list");

		if(downloadList!=null){
			//已下载的显示下载状态
			for(int i=0;i<downloadList.size();i++){
				if(downloadList.get(i).get("ident").equals(story_info.get("ident"))){
					have_down_it=true;
					imageBtnDown .setImageResource(R.drawable.download_icon2);
					break;
				}
			}
		}

		// The first press stores the story in "cache_download_list", shows the circular progress,
		// queues the download through addDownTask and hides the button. Later presses only toast.
		imageBtnDown.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				imageBtnDown.setClickable(false);
				if(!have_down_it){//未下载
					// Re-read from the cache so entries added elsewhere are kept. The field
					// downloadList is left as loaded in initUIView or by the last goPlayNext.
					ArrayList<HashMap<String, Object>> downloadList=(ArrayList<HashMap<String, Object>>) mcache.getAsObject("cache_download_list");
					if(downloadList==null){
						downloadList=new ArrayList<HashMap<String, Object>>();
					}
					downloadList.add(story_info);
					mcache.put("cache_download_list", downloadList);
					//显示下载进度
					pb_progressBar.setVisibility(View.VISIBLE);
					addDownTask();
					StoryPlay.imageBtnDown.setVisibility(View.INVISIBLE);
					Toast.makeText(StoryPlay.this, "已加入下载列表！", Toast.LENGTH_SHORT).show();
					have_down_it = true;
				}else{
					Toast.makeText(StoryPlay.this,"已下载！", Toast.LENGTH_SHORT).show();
				}
				//防误操作
				imageBtnDown.postDelayed(new Runnable() {
					@Override
					public void run() {
						imageBtnDown.setClickable(true);
					}
				}, 2000);
			}
		});

		// 分享 
		imageBtnShare = (ImageView)findViewById(R.id.imageBtnShare);
		imageBtnShare.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {//分享
				imageBtnShare.setClickable(false);
				showShare(false,null);
				imageBtnShare.postDelayed(new Runnable() {
					@Override
					public void run() {
						imageBtnShare.setClickable(true);
					}
				}, 3000);
			}
		});
		
		// The icon starts as pause when UserBean.is_playing is already true, matching a resumed
		// session.
		playimg=(ImageView)findViewById(R.id.playing_play);
		if(UserBean.is_playing == true){
			playimg.setImageResource(R.drawable.playing_pause);
		}
		playimg.setClickable(true);		
		// Both branches send the same action 2 to PlayerService; the direction is tracked here
		// only by UserBean.is_playing, the icon and play_ani_it. notifyDataSetChanged makes
		// getView re-check play_ani_it.
		playimg.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				try{
					if(UserBean.is_playing == true){
						playMusic(2);	
						UserBean.is_playing = false;
						playimg.setImageResource(R.drawable.playing_play);
						play_ani_it=false;
						sContentAdapter.notifyDataSetChanged();
					}else if(UserBean.is_playing == false){
						playMusic(2);
						UserBean.is_playing = true;
						playimg.setImageResource(R.drawable.playing_pause);
						play_ani_it=true;
						sContentAdapter.notifyDataSetChanged();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}			
		});
		leftImg=(ImageView)findViewById(R.id.playing_pre);
		rightImg=(ImageView)findViewById(R.id.playing_next);
		//睡眠模式设置
		timeImg=(ImageView)findViewById(R.id.imageViewTime);
		timeImg.setVisibility(View.VISIBLE);
		leftImg.setClickable(true);
		// Left steps back (type 2) and right steps forward (type 1) through goPlayNext, both
		// wrapping at the list ends.
		leftImg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				goPlayNext(2);
			}		
		});
		rightImg.setClickable(true);
		rightImg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				goPlayNext(1);
			}
		});
		timeImg.setClickable(true);
		timeImg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(StoryPlay.this, TimeSettingUI.class);
				startActivity(intent);	
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Records the boat's screen position; startBoatCrossing resets curx and cury to 0 before
		// using them.
		int[] location=new int[2];
		playing_boat.getLocationOnScreen(location);
		curx=location[0];
		cury=location[1];
		Button header_left = (Button) findViewById(R.id.header_left_btn);
		header_left.setVisibility(View.VISIBLE);
		header_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	//随机漂移动画的上一段终点
	int mEnd_x = 0;  
	int mEnd_y = 0; 

	/*  
	 * 控件在屏幕内随机平移，每段结束后接着下一段
	 */    
	public void startRandomDrift(View v){  
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;//屏幕宽度

		Random random = new Random();  
		int end_x = random.nextInt()%screenWidth;//控件结束时,的X轴坐标  
		if(end_x<100){
			end_x=100;
		}
		if(end_x>(screenWidth-100)){
			end_x=screenWidth-100;
		}
		int end_y = random.nextInt()%30;//控件结束时的 y轴坐标  

		TranslateAnimation translateAnimation = new TranslateAnimation(
				mEnd_x, end_x,  
				mEnd_y, end_y); 

		// The larger axis delta sets the duration. From x 100 to 920, distance 820 gives 820*150/4
		// = 30750 ms.
		int distance = Math.max(Math.abs(end_x - mEnd_x),  
				Math.abs(end_y - mEnd_y)); 
		mEnd_x = end_x;  
		mEnd_y = end_y;  
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				Log.i("end", "onAnimationEnd");
				startRandomDrift(playing_boat);    

			}
		});
		translateAnimation.setDuration(getDuration(distance));  
		v.startAnimation(translateAnimation); 
	} 
	/** 
	* 功能描述：  获得动画运动中移动的持续时间 
	* 参数描述：  distance 要移动的像素 
	*/  

	public int getDuration( int distance){  
		// Multiplies before dividing to keep integer precision: 7 px gives 1050/4 = 262 ms.
		return distance* 150 /4;  
	} 

	/**
	 * Created on the UI thread, so messages from playStarter run here. Message 1 restarts the
	 * service with action 1 and refreshes the header; message 2 only refreshes it.
	 */
	public Handler mainHandler = new Handler()
	{   
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				playMusic(1);
				start_mp();
				break;
			case 2:
				start_mp();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}  
	};

	private SeekBar.OnSeekBarChangeListener seekbarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		// Releasing the thumb always resumes playback and shows the pause icon, even if playback
		// was paused before the drag.
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.i("xxx", "stop");
			if(PlayerService.mMediaPlayer!=null){
				PlayerService.mMediaPlayer.start();
			}
			UserBean.is_playing=true;
			playimg.setImageResource(R.drawable.playing_pause);
		}
		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.i("xxx", "start");
			if(PlayerService.mMediaPlayer!=null){
				PlayerService.mMediaPlayer.pause();
			}

		}
		// The start label follows every progress change; only changes with fromUser set seek the
		// player, so setProgress calls from code don't seek.
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			play_time_start.setText(ShowTime(progress));
			if(fromUser) {

				if (PlayerService.mMediaPlayer!=null){
					String fileName = story_info.get("filename").toString();
					int fileNameLength = fileName.length();
					String fileExt = fileName.substring(fileNameLength-3,fileNameLength);
					fileExt.equals("mp3");
					PlayerService.mMediaPlayer.seekTo(progress);
				} 
			} else {
				if (PlayerService.mMediaPlayer!=null){
					String fileName=story_info.get("filename").toString();
					int fileNameLength = fileName.length();
					String fileExt = fileName.substring(fileNameLength-3,fileNameLength);
				}
			}
		}
	};

	/**
	 * Message 0 rebuilds the screen as a new story; message 17 starts the boat drift.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg)
		{
			if(msg.what==0){
				init_main(0);
			}else if(msg.what == 17){
				startBoatDrift();
			}
		};
	};
	
	RelativeLayout scrollContent;

	private void startBoatDrift() {
		
		//船的随机漂移动画
		startRandomDrift(playing_boat);		
		
	}
	
	/**
	 * The nextx step at the top is overwritten right after, so each call runs the same path: from
	 * the layout position to widthPixels+400 px right, for example 1480 px on a 1080 px screen.
	 * Each pass takes 10 s and repeats without limit.
	 */
	private void startBoatCrossing() {
		
		//移动距离
		if (nextx>850) {
			curx=0;
			nextx=0;
		}else {
			nextx=nextx+8;
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		curx=0;
		nextx=dm.widthPixels+400;
		nexty=0;
		cury=0;
		animBoat=new TranslateAnimation(curx,nextx,cury,nexty);
		
		curx=nextx;
		cury=nexty;
		animBoat.setDuration(10000);
		animBoat.setRepeatCount(Animation.INFINITE);
		animBoat.setFillAfter(true);
		animBoat.setFillEnabled(true);
		animBoat.setAnimationListener(new Animation.AnimationListener() {
	          @Override
	          public void onAnimationStart(Animation animation) {
	        
	          }

	          @Override
	          public void onAnimationRepeat(Animation animation) {
	        
	          }

	          @Override
	          public void onAnimationEnd(Animation animation) {
	        	  Log.d("--1","22222");
	              Log.d("--2",playing_boat.getLeft()+"-"+playing_boat.getTop()+"-"+playing_boat.getRight()+"-"+playing_boat.getBottom());
	              // Re-applies the current bounds when the animation ends, which with INFINITE
	              // repeat happens only if it is cancelled.
	              playing_boat.layout(playing_boat.getLeft(), playing_boat.getTop(), playing_boat.getRight(), playing_boat.getBottom());
	          }
	      });
		playing_boat.invalidate();
		playing_boat.setAnimation(animBoat);
		animBoat.startNow();
	}
	/**
	 * Refreshes the title and pause icon and saves story_info as "play_current_story_info".
	 * Integer.valueOf throws if the story's "id" is not numeric.
	 */
	public void start_mp(){

		story_info_title.setText(story_info.get("title").toString());
		playimg.setImageResource(R.drawable.playing_pause);
		mcache.put("play_current_story_info", story_info);
		
		String idval=story_info.get("id").toString();
		//获取下载的信息
		DownVideoService pvService = new DownVideoService(getHelper().getDownVideoDao());
		DownVideo dv = pvService.load(Integer.valueOf(idval));
			
		if(dv!=null){//下载流
			if(dv.getFinish()==1){
			}
		}

	}

	/**
	 * Each call delivers a new intent carrying "MSG"=action to PlayerService, starting it if
	 * needed. This class sends 1 for a new story and 2 for play/pause.
	 */
	public void playMusic(int action){
		LogUtil.trace("play", "playMusic");
		Intent intent = new Intent();
		intent.putExtra("MSG", action);
		intent.setClass(this, PlayerService.class);
		LogUtil.trace("playMusic", ":"+action);
		startService(intent);
	}

	/**
	 * The list is read from cache key "story_cate_1" and searched backwards by "id". prev defaults
	 * to the last index and next to 0, so moves wrap. In a 5-item list, prev from index 0 gives 4
	 * and next from index 4 gives 0; a story not found gives 4 for prev and 0 for next.
	 */
	private void goPlayNext(int type) {

		String cache_story_name="story_cate_"+1;
		ArrayList<HashMap<String, Object>> dataListTmp=(ArrayList<HashMap<String, Object>>) mcache.getAsObject(cache_story_name);
		HashMap<String, Object> map=null;
		if(dataListTmp!=null){
			//到头时循环：上一首回到末尾，下一首回到开头
			int prev=dataListTmp.size()-1;
			int next=0;
			int c=dataListTmp.size()-1;
			for(int i=c;i>=0;i--){
				map=dataListTmp.get(i);
				if(story_info.get("id").toString().equals(map.get("id").toString())){
					if(type==2){
						if(i>0){
							prev=i-1;
						}
					}else{
						if(i<dataListTmp.size()-1){
							next=i+1;
						}
					}
					break;
				}
			}
			if(type==2){
				story_info=dataListTmp.get(prev);
			}else{
				story_info=dataListTmp.get(next);
			}

			// Switching always starts playback of the new story and then refreshes the collect and
			// download icons for it. The collection check uses the in-memory coll; the download
			// list is re-read from the cache.
			UserBean.is_playing = true;
			playimg.setImageResource(R.drawable.playing_pause);
			playMusic(1);
			start_mp();
			/*收藏、下载状态*/
			is_like = false;
			imageBtnLike.setImageResource(R.drawable.collection_icon2);
			if(coll!=null){
				//已收藏的显示收藏状态
				for(int i=0;i<coll.size();i++){
					if(coll.get(i).get("ident").equals(story_info.get("ident"))){
						imageBtnLike.setImageResource(R.drawable.collection_icon1);
						is_like = true;
						break;
					}
				}
			}
			have_down_it=false;
			imageBtnDown.setImageResource(R.drawable.download_icon1);
			downloadList=(ArrayList<HashMap<String, Object>>) mcache.getAsObject("cache_download_list");
			if(downloadList!=null){
				//已下载的显示下载状态
				for(int i=0;i<downloadList.size();i++){
					if(downloadList.get(i).get("ident").equals(story_info.get("ident"))){
						have_down_it=true;
						imageBtnDown .setImageResource(R.drawable.icon_play_btn_down_red);
						break;
					}
				}
			}
		}    
		// Runs whether or not a list was cached, so the story now in story_info always ends up
		// last in the history, once.
		for(int i=0;i<history.size();i++){
			if(history.get(i).get("ident").equals(story_info.get("ident"))){
				history.remove(i);
				break;
			}
		}
		history.add(story_info);    
		mcache.put("myHistory_list", history);
	}

	/**
	 * Converts milliseconds to mm:ss. Hours are computed but not printed and minutes wrap at 60:
	 * 3,725,000 ms gives 3725 s, that is 62 min 5 s, shown as "02:05".
	 */
	public String ShowTime(int time) {    
		time /= 1000;    
		int minute = time / 60;    
		int hour = minute / 60;    
		int second = time % 60;    
		minute %= 60;  
		return String.format("%02d:%02d", minute, second);    
	} 

	/**
	 * Two pages sized by images. convertView is reused, and each branch sets its own content on
	 * the reused view.
	 */
	private class StoryContentAdapter extends BaseAdapter{
		private int[] images={R.drawable.playing_circle,R.drawable.story_bg};
		private Context context;
		public StoryContentAdapter(Context context) {
			this.context=context;
		}
		@Override
		public int getCount() {
			return images.length;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			if(convertView==null) {
				view = View.inflate(context, R.layout.item_storycontent, null);
			} else {
				view = convertView;
			}
			ImageView iv_story=(ImageView)view.findViewById(R.id.iv_circle);
			iv_story.setImageResource(images[position]);//设置图片
			if(position==0) {
				//旋转动画
			    circle=AnimationUtils.loadAnimation(StoryPlay.this, R.anim.playing_boat);
			    circle.setFillAfter(true);
			    if(play_ani_it){
			    	iv_story.startAnimation(circle);
			    }
			    //圆形图标
			    ImageView circle_icon=(ImageView)view.findViewById(R.id.circle_icon);
			    circle_icon.setVisibility(View.VISIBLE);
			    // The round icon is picked from StoryListUI.images by the cached "id" modulo 3, so
			    // ids 1 and 4 show the same picture.
			    int id=mcache.getAsInt("id");
			    Bitmap bmp = BitmapFactory.decodeResource(getResources(),StoryListUI.images[id%3]);
			    Bitmap bitmap=getRoundedCornerBitmap(bmp);
			    circle_icon.setImageBitmap(bitmap);
			    
			} else if(position==1) {
				LinearLayout storycontent_ll=(LinearLayout)view.findViewById(R.id.storycontent_ll);
				storycontent_ll.setVisibility(View.VISIBLE);
				TextView storycontent_tv=(TextView)view.findViewById(R.id.storycontent_tv);
				// The text is indented by five spaces. The branch below runs only when trim
				// removed more than five characters, so the original content is longer than the
				// indented text. The 118-character filter then caps the re-set text with "..."
				// counted within the 118.
				storycontent_tv.setText("     "+story_info.get("content").toString().trim());
				if(story_info.get("content").toString().length()>storycontent_tv.getText().toString().length()){
					storycontent_tv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(118)});
					storycontent_tv.setText("     "+storycontent_tv.getText().toString().trim()+"...");
				}
			}
				
			return view;

		}
	}
	
	/**
	 * Inserts a DownVideo row (id, filename, title, size) first, then starts an Async task only if
	 * no entry in StoryListUI.listTask already holds this id. This way one story gets at most one
	 * task.
	 */
	private void addDownTask(){
		LogUtil.trace("StoryPlay", "addDownTask");
		DownVideoService pvService = new DownVideoService(getHelper().getDownVideoDao());
		
	    DownVideo theVideo = new DownVideo(
	    		Integer.valueOf(story_info.get("id").toString()), 
	    		story_info.get("filename").toString(), 
	    		story_info.get("title").toString(), 
	    		story_info.get("size").toString());
	    	
    	pvService.insert(theVideo);
    			
		String xid=story_info.get("id").toString();
		
		boolean isHas=false;
		for(int i=0;i<StoryListUI.listTask.size();i++){
			Async startTask=StoryListUI.listTask.get(i).get(xid);
			if(startTask!=null){
				isHas=true;
				break;
			}
		}
		
		LogUtil.trace("getDataList start", "001");
		if(!isHas){//如果没有下载等待下载的
			LogUtil.trace("getDataList start", "002");
			final Async asyncTask=new Async(this);
			Map<String,Async> taskEntry = new Hashtable<String,Async>();  
			taskEntry.put(xid,asyncTask);
			StoryListUI.listTask.add(taskEntry);
			asyncTask.execute(xid);
		}
	}
	
	/**
	 * 点赞
	 */
	private void initLike(){
		imageBtnLike.setImageResource(R.drawable.icon_play_btn_like_red);
		String story_like_to_name=mcache.getAsString("story_like_to_"+story_info.get("id").toString());
		if(story_like_to_name!=null && story_like_to_name.equals("yes")){
			Toast.makeText(StoryPlay.this,"您已赞过！", Toast.LENGTH_SHORT).show();
		}else{
			mcache.put("story_like_to_"+story_info.get("id").toString(),"yes");
			Toast.makeText(StoryPlay.this,"谢谢你哦！", Toast.LENGTH_SHORT).show();
			try{
				mJson = new JSONStringer().object()
						.key("uuid").value(UserBean.myInfoBean.getUuId())
						.key("uid").value(UserBean.myInfoBean.getUserId())
						.endObject().toString();
				JSONStringer mJson2 = new JSONStringer();
				mJson2.object()
				.key("cate_id").value(themeCate.getCateId())
				.key("story_id").value(story_info.get("id").toString())
				.endObject();

				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("u", mJson));
				LogUtil.trace("mJson2.toString()", mJson2.toString());
				params.add(new BasicNameValuePair("story_setStoryLike", mJson2.toString()));
				ClientPost(params,new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String response) {
						Log.v("response",response+"");
						resultBean = errorTest(response,"story_setStoryLike");
						if (ParseResultBean.getIsErrorExist()) {
							errorCode = new ErrorCode();
							errorCode.ErrorHelp(StoryPlay.this.getParent().getParent());
						} else {
							try{
								Log.v("updataList1:",ParseResultBean.getResultDate()+"");
								if(!ParseResultBean.getResultDate().equals(null)){
									JSONObject jsb = new JSONObject(ParseResultBean.getResultDate());
									// The server's like count arrives as the "num" string of the
									// result object; a missing or non-numeric value lands in the
									// catch below.
									final int like_num=Integer.valueOf(jsb.getString("num"));
									Log.v("updataList2:",jsb.toString()+":"+like_num);
									runOnUiThread(new Runnable() {
										public void run() {
											
										}
									});
								}
							}catch(Exception e){
								LogUtil.trace("updateList Error",":"+e.getMessage()+e.toString());
							}
						}
					}
				});
			} catch (Exception e) {}
		}
	}
	
	SimpleAdapter saItem;
	public ArrayList<HashMap<String, Object>> dataListLike = new ArrayList<HashMap<String, Object>>();
			
	/**
	 * Page size and start offset sent with the liked-members request; getMemberLike sends them
	 * unchanged.
	 */
	private int now_limit=20;
	private int offset=0;

	/**
	 * Drives textView1: 1 clears it, 2 shows the title, 31 clears it and schedules 32 from a
	 * thread 1.5 s later, and 32 restores the title.
	 */
	public Handler mainHandlerAnimation = new Handler()
	{
		public void handleMessage(Message msg)
		{
			TextView textView1=(TextView)findViewById(R.id.textView1);
			switch (msg.what)
			{
			case 1:
				textView1.setText("");
				break;
			case 2:
				textView1.setText(story_info.get("title").toString());
				break;
			case 31:
				textView1.setText("");
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				//稍后恢复标题
				Thread titleRestorer = new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
						}
						sendMessage(32);
					}
					private void sendMessage(int what)
					{
						Message msg = Message.obtain();
						msg.what = what;
						StoryPlay.this.mainHandlerAnimation.sendMessage(msg);
					}
				});
				titleRestorer.start();
				break;
			case 32:
				textView1.setText(story_info.get("title").toString());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Appends each returned member (id, image, nickname) to dataListLike without clearing it
	 * first, so repeated calls add the same members again. The SimpleAdapter is stored in saItem,
	 * and its binder downloads each "image" URL into the row's ImageView.
	 */
	private void getMemberLike(){
        try{
            mJson = new JSONStringer().object()
            .key("uuid").value(UserBean.myInfoBean.getUuId())
            .key("uid").value(UserBean.myInfoBean.getUserId())
            .endObject().toString();
            JSONStringer mJson2 = new JSONStringer();
            mJson2.object()
            .key("cate_id").value(themeCate.getCateId())
            .key("story_id").value(story_info.get("id").toString())
            .key("limit").value(now_limit)
            .key("offset").value(offset)
            .endObject();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("u", mJson));//u=(json)用户信息
            LogUtil.trace("mJson2.toString()", mJson2.toString());
            params.add(new BasicNameValuePair("story_getLikeMemList", mJson2.toString()));
			ClientPost(params,new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String response) {
					Log.v("response",response+"");
					resultBean = errorTest(response,"story_getLikeMemList");
					if (ParseResultBean.getIsErrorExist()) {
						errorCode = new ErrorCode();
						errorCode.ErrorHelp(StoryPlay.this.getParent().getParent());
					} else {
						try{
							Log.v("updataList1:",ParseResultBean.getResultDate()+"");
							if(!ParseResultBean.getResultDate().equals(null)){
								JSONArray jsa = new JSONArray(ParseResultBean.getResultDate());
								for(int i = 0; i < jsa.length(); i++){
									JSONObject obj = jsa.getJSONObject(i);
									HashMap<String, Object> member = new HashMap<String, Object>();
									member.put("id", obj.getString("id"));
									member.put("image",obj.getString("image"));
									member.put("nickname", obj.getString("nickname"));
									dataListLike.add(member);
						        }
								
								runOnUiThread(new Runnable() {
									public void run() {
										saItem=new SimpleAdapter(StoryPlay.this,
												dataListLike,
												R.layout.item_story_member_like,
												new String[]{"image"},
												new int[]{R.id.imgView});
										saItem.setViewBinder(new SimpleAdapter.ViewBinder(){
											public boolean setViewValue(View view, Object data,String textRepresentation) {
												if ((view instanceof ImageView) & (data instanceof String)) {
													ImageView iv = (ImageView) view;
													ImageDownloader imageDownloader = new ImageDownloader(StoryPlay.this);
													imageDownloader.download((String)data,iv);
													return true;
												}else{
													return false;
												}
											}
										});
									}
								});
								
							}
						}catch(Exception e){
							LogUtil.trace("updateList Error",":"+e.getMessage()+e.toString());
						}
					}
				}
			});
        } catch (Exception e) {}
	}
	
	/**
	 * Builds the share panel from story_info. The text template replaces _Theme_, _Podcast_ and
	 * _PodcastID_. _Podcast_ does not match inside _PodcastID_, because the letter after "Podcast"
	 * there is 'I'. A null platform lets the user choose a target.
	 */
	private void showShare(boolean silent, String platform) {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题
		oks.setTitle("儿童故事");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://app.kidstory.example/music/index.php?post_id="+story_info.get("id").toString());
		// text是分享文本
		UserBean userBean=UserBean.myInfoBean;
		String share_play=UserBean.getAboutBean().getSharePlay().replace("_Theme_", "儿童故事").replace("_Podcast_", story_info.get("title").toString()).replace("_PodcastID_", story_info.get("id").toString());
		oks.setText(share_play);
		// imagePath是图片的本地路径
		oks.setImagePath(MainActivity.TEST_IMAGE);//确保SDcard下面存在此张图片
		oks.setImageUrl("http://app.kidstory.example/Public/Images/Icon-120.jpg");
		// 分享链接
		oks.setUrl("http://app.kidstory.example/music/index.php?post_id="+story_info.get("id").toString());
		// comment是对这条分享的评论
		oks.setComment(share_play);
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://www.kidstory.example");

		// 是否直接分享
		oks.setSilent(silent);
		// 指定分享平台，和slient一起使用可以直接分享到指定的平台
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 为快捷分享面板设置一个item点击监听器
		oks.setCallback(new OneKeyShareCallback());

		oks.show(this);
	}

	/**
	 * URLs shorter than 8 characters give null. The file name is the text after the last '/'.
	 * Files go under "huhuImageCache" on external storage when it is mounted, otherwise in the app
	 * cache directory. An existing file is returned without downloading. A failed download returns
	 * null and leaves no file behind.
	 */
	public String loadImageFromUrl(Context context, String imageUrl) {
		if (imageUrl == null || imageUrl.length() < 8) {
			return null;
		}
		String image_name = "";
		if (imageUrl != null && imageUrl.length() != 0) {
			// When there is no '/', lastIndexOf gives -1, so +1 starts at 0 and the whole URL
			// becomes the file name.
			image_name = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		}

		File cacheDir;
		// 判断sdcard是否可用
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), "huhuImageCache"); // 缓存图片的文件夹
		} else {
			cacheDir = context.getCacheDir(); // 直接存在应用程序包中。
		}

		String share_img_path = (cacheDir + "/" + image_name);

		if (image_name != null && share_img_path != null) {
			File file = new File(cacheDir, image_name);
			// 判断文件是否已存在缓存中，如果存在，直接返回文件地址
			if (!file.exists() && !file.isDirectory()) {
				// 不存在，开始下载图片
				if (!Tools.saveUrlToFile(imageUrl, file)) {
					return null;
				}
			}
			return file.toString();
		} else {
			return null;
		}
	}
	/**
	 * Reads the whole response body, joining lines without line breaks. On any failure it returns
	 * what was read so far, possibly "". If the connection never opened, buffer is null and the
	 * close error is caught below.
	 */
	public String download(String urlStr) {

		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			// 创建一个url对象
			URL url = new URL(urlStr);
			// 创建一个Http连接
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// 使用IO流读取数据
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			System.out.println("down--debug1--");
			e.printStackTrace();

		} finally {
			try {
				buffer.close();
				System.out.println("down--close--");
			} catch (Exception e) {
				System.out.println("down--debug2--");
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * Gets the ORMLite helper lazily on first use. The matching releaseHelper in onDestroy runs
	 * only if it was obtained.
	 */
	protected DataHelper getHelper() {
		if (dataHelper == null) {
			dataHelper = OpenHelperManager.getHelper(StoryPlay.this, DataHelper.class);
		}
		return dataHelper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (dataHelper != null) {
			OpenHelperManager.releaseHelper();
			dataHelper = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tracks whether the screen is in the foreground through a flag declared in
		// ConnectionManager.
		isActivityOut = true;
		LogUtil.trace("play", "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityOut = false;
		LogUtil.trace("play", "onResume");
	}

	/**
	 * 图片圆角
	 * @param bitmap
	 * @return
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		// 输出位图
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// 生成位图和画布
		Canvas canvas = new Canvas(output);
		// 画笔
		final Paint paint = new Paint();
		// 绘制的区域
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// 图片尺寸的矩形区域
		final RectF rectF = new RectF(rect);
		// 圆角半径
		final float roundPx = bitmap.getWidth() / 2;
		// 抗锯齿
		paint.setAntiAlias(true);
		// 设置画布颜色
		canvas.drawARGB(0, 0, 0, 0);
		// 设置画笔颜色
		paint.setColor(0xff424242);
		// 绘制圆角矩形
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// 设置两张图片相交的模式
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// 绘制图像
		canvas.drawBitmap(bitmap, rect, rect, paint);
		// The corner radius is half the width, so a square input comes out as a circle: 120x120
		// uses radius 60. Drawing the mask first and then the bitmap with SRC_IN keeps only the
		// pixels inside the rounded shape.
		return output;
	}
	
	@Override
	public void onBackPressed() {
		// Only closes the screen; PlayerService is not stopped here.
		finish();
	}
}

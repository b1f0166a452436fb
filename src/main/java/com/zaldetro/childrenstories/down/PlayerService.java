/*
 * Plays children's story audio in a started service built around one static MediaPlayer that other
 * classes can reach. onStartCommand either plays the current story or toggles pause. Broadcasts
 * matching the filter registered in onCreate run next, previous, pause, play and stop commands.
 * The current story comes from StoryPlay.story_info, or from the ACache entry
 * "play_current_story_info" when that is null. goPlayNext moves through the cached category list,
 * stores the new story and then calls playMusic. When a story ends, onCompletion uses the sleep
 * and auto-play settings to decide whether to advance.
 */
package com.zaldetro.childrenstories.down;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zaldetro.childrenstories.MspApp;
import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.bean.ThemeCateBean;
import com.zaldetro.childrenstories.bean.UserBean;
import com.zaldetro.childrenstories.intro.StoryListUI;
import com.zaldetro.childrenstories.intro.StoryPlay;
import com.zaldetro.childrenstories.log.LogUtil;
import com.zaldetro.childrenstories.tools.ACache;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The service implements Runnable so that playMusic can start a thread on it, which moves
 * StoryPlay's seek bar once a second.
 */
public class PlayerService extends Service implements Runnable ,MediaPlayer.OnCompletionListener{
	/**
	 * CMDNAME is the extra key the receiver reads, and the CMD constants below are its accepted
	 * values; SERVICECMD broadcasts depend on this extra alone.
	 */
	public static final String CMDNAME = "command";
	public static final String CMDTOGGLEPAUSE = "togglepause";
	public static final String CMDSTOP = "stop";
	public static final String CMDPAUSE = "pause";
	public static final String CMDPREVIOUS = "previous";
	public static final String CMDNEXT = "next";
	public static final String CMDPLAY = "play";
	/**
	 * Broadcast action strings; the first five go into the onCreate filter and the pending-intent
	 * builders.
	 */
	public static final String SERVICECMD = "com.android.music.musicservicecommand";
	public static final String TOGGLEPAUSE_ACTION = "com.android.music.musicservicecommand.togglepause";
	public static final String PAUSE_ACTION = "com.android.music.musicservicecommand.pause";
	public static final String PREVIOUS_ACTION = "com.android.music.musicservicecommand.previous";
	public static final String NEXT_ACTION = "com.android.music.musicservicecommand.next";
	public static final String QUEUE_CHANGED = "com.android.music.queuechanged";
	public static final String META_CHANGED = "com.android.music.metachanged";
	public static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
	/**音乐基础对象**/
	public static MediaPlayer mMediaPlayer = null;
	/**是否循环播放**/
	private static boolean isLoop = false;
	/**
	 * Saved by MyPhoneListener when a ringing call pauses playback, and reset to 0 after it is
	 * restored on idle.
	 */
	private int playPosition ; // 电话暂停时的歌曲播放位置
	/**音乐端目录**/
	private final static String MUSIC_PATH = "/mnt/sdcard/";
			
	// 来电状态监听
	private int is_play_tel = 0;
	/**
	 * Created lazily by getHelper and released in onDestroy through OpenHelperManager.
	 */
	private DataHelper dataHelper = null;
	/*** 当前服务要更新的图片 */
	private HashMap<String, Object> imgList = new HashMap<String, Object>();
	/**
	 * Set to 0 on each start command and to 1 on each completion.
	 */
	private int have_play_num = 0;
	/**
	 * Reset by every onStartCommand; onCompletion measures the sleep timer from here.
	 */
	private long start_time = 0;
	private ACache mcache;
	private MyPhoneListener phoneListener;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mcache = ACache.get(this);
		// mMediaPlayer is static, so a player left by an earlier instance of the service is
		// released before a new one replaces it.
		if(mMediaPlayer != null){
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		} 
		mMediaPlayer = new MediaPlayer();
		
		// 自动播放下一首
		mMediaPlayer.setOnCompletionListener(this);
		// initPlayer returns at once here because the player was just created.
		initPlayer();
		
	    TelephonyManager tm = (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
		// Ringing pauses playback and saves the position; idle restores it. See MyPhoneListener.
		// Unregistered in onDestroy.
		phoneListener = new MyPhoneListener();
		// Registration needs the phone-state access that TelephonyManager requires for call-state
		// events.
		tm.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
		
		IntentFilter commandFilter = new IntentFilter();
		commandFilter.addAction(SERVICECMD);
		commandFilter.addAction(TOGGLEPAUSE_ACTION);
		commandFilter.addAction(PAUSE_ACTION);
		commandFilter.addAction(NEXT_ACTION);
		commandFilter.addAction(PREVIOUS_ACTION);
		registerReceiver(mIntentReceiver, commandFilter);
	}
	/**
	 * Creates the player only when the static field is null, for example after onDestroy has
	 * cleared it. Callers use it as a guard before touching mMediaPlayer.
	 */
	private void initPlayer(){
		if(mMediaPlayer != null){ 
			return;
		} 
		mMediaPlayer = new MediaPlayer();
		// 自动播放下一首
		mMediaPlayer.setOnCompletionListener(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// The receiver and phone listener registered in onCreate are removed here, so each service
		// lifetime registers them exactly once.
		unregisterReceiver(mIntentReceiver);
		((TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		if (dataHelper != null) {
			OpenHelperManager.releaseHelper();
			dataHelper = null;
		}
		System.out.println("service onDestroy");
	}

	/**
	 * A command can arrive as a "command" extra or as an action. The extra is checked first in
	 * each branch, so SERVICECMD with CMDNEXT behaves the same as NEXT_ACTION.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			initPlayer();
			String action = intent.getAction();
			String cmd = intent.getStringExtra(CMDNAME);
			LogUtil.writeFileLog("notify - pause go:"+action+"-"+cmd);
			if (CMDNEXT.equals(cmd) || NEXT_ACTION.equals(action)) {
				// goPlayNext treats 2 as next and any other value as previous.
				goPlayNext(2);
			} else if (CMDPREVIOUS.equals(cmd) || PREVIOUS_ACTION.equals(action)) {
				goPlayNext(1);
			} else if (CMDTOGGLEPAUSE.equals(cmd) || TOGGLEPAUSE_ACTION.equals(action)) {
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
					UserBean.is_playing = false;
				} else {
					mMediaPlayer.start();	
					UserBean.is_playing = true;
				}
				LogUtil.writeFileLog("BroadcastReceiver-001");
				LogUtil.writeFileLog("BroadcastReceiver-001-02");
			} else if (CMDPAUSE.equals(cmd) || PAUSE_ACTION.equals(action)) {
				mMediaPlayer.pause();
				UserBean.is_playing = false;
			} else if (CMDPLAY.equals(cmd)) {
				mMediaPlayer.start();
				UserBean.is_playing = true;
			} else if (CMDSTOP.equals(cmd)) {
				mMediaPlayer.pause();
				mMediaPlayer.seekTo(0);
				UserBean.is_playing = false;
			}
		}
	};
	
	/**MSG 1：播放当前故事；MSG 2：切换播放/暂停**/
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command restarts the sleep-timer clock that onCompletion compares against.
		have_play_num = 0;
		start_time = System.currentTimeMillis();
		MSG = 1;
		try{
			MSG = intent.getIntExtra("MSG", 1);
		}catch(NullPointerException e){
			// 服务被系统重启时 intent 为空，按默认值处理
		}
		LogUtil.trace("onStartCommand", ":"+MSG);
		// Any MSG value other than 1 or 2 does nothing and only falls through to the return.
		if (MSG == 1) {
			   playMusic();
		}
		if (MSG == 2) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				UserBean.is_playing = false;
			} else {
				mMediaPlayer.start();	
				UserBean.is_playing = true;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Holds the last start command's MSG extra, which is 1 when the extra or the intent is
	 * missing.
	 */
	private int MSG;

	/**
	 * Lazily gets one ORMLite helper per service; onDestroy calls releaseHelper only when one was
	 * obtained.
	 */
	protected DataHelper getHelper() {
		if (dataHelper == null) {
			dataHelper = OpenHelperManager.getHelper(this, DataHelper.class);
		}
		return dataHelper;
	}

    
	/**
	 * Loads the current story, picks a downloaded file or the "filename" source, and prepares and
	 * starts it synchronously. It then starts the progress thread, records the story in history
	 * and refreshes StoryPlay's title, duration and list views.
	 */
	public void playMusic(){
		// StoryPlay.story_info 活动销毁后 这里的值被清空
		HashMap<String, Object> story_info = null;
		if(StoryPlay.story_info != null){
			story_info = StoryPlay.story_info;
		}else{
			story_info = (HashMap<String, Object>)mcache.getAsObject("play_current_story_info");
		}
		// Despite the name, true means "no finished download": it only becomes false when a
		// DownVideo row for this id has finish == 1.
		boolean have_down = true;
		if(story_info != null && story_info.containsKey("id")){
			LogUtil.trace("StoryPlay.story_info", story_info.toString());
			String idval = String.valueOf(story_info.get("id"));
			// String.valueOf never returns null here, so this check does not stop a missing id;
			// containsKey above is the real guard.
			if(idval == null) return;
			
			DownVideoService pvService = new DownVideoService(getHelper().getDownVideoDao());
			//搜索ID下载过的文件
			DownVideo dv = pvService.load(Integer.valueOf(idval));
			if (dv != null) {
				int finish = dv.getFinish();
				if (finish == 1) {
					have_down = false;
				}
			}
			
			try {
				initPlayer();
				// 切换曲目前重置播放器，否则 setDataSource 会因状态不对而失败
				mMediaPlayer.reset();
				String pn= story_info.get("filename").toString();
				if (have_down == true) {
					mMediaPlayer.setDataSource(pn);
				}else{
					
					try {
						try {
							String audioFilePath = dv.getPath();
							File file = new File(audioFilePath);  
							// A finished download whose file is unreadable falls back to the
							// "filename" source.
							if(file.canRead()){
								FileInputStream fis = new FileInputStream(file);
								try {
									mMediaPlayer.setDataSource(fis.getFD());
								} finally {
									// The player keeps its own copy of the descriptor, so the stream is closed here.
									fis.close();
								}
							}else{
								mMediaPlayer.setDataSource(pn);
							}
						} catch (FileNotFoundException e1) {
						}
					} catch (IllegalArgumentException e) {  
					} catch (IllegalStateException e) {  
					} catch (IOException e) {  
						Log.d("e00121",e.getMessage()); 
					}
				}
				
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				// Looping is set after start; with isLoop false, completion fires and onCompletion
				// decides what plays next.
				mMediaPlayer.setLooping(isLoop);
				
				mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					  public boolean onError(MediaPlayer mplayer, int what, int extra) {
						    Log.e("MEDIAPLAYER ERRORS", "what: " + what + "  extra: " + extra);
						    return false;
					  }
				});
				mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {  
					  public boolean onInfo(MediaPlayer mp, int what, int extra) {  
						    Log.e("MEDIAPLAYER ERRORS", "what: " + what + "  extra: " + extra);
						    return false;
					 }
				});
				 //读取歌曲时间
				if (StoryPlay.seekBar1 != null) {
					StoryPlay.seekBar1.setMax(mMediaPlayer.getDuration());
				}
				// A new progress thread starts on every successful playMusic call. Each one exits
				// once the position reaches the duration or the player is cleared.
				new Thread(this).start();
				UserBean.is_playing = true;
				
				// History is written only after start succeeds, because any earlier exception
				// skips this call.
				joinHistory(story_info);
				
			} catch (IOException e) {
			} catch (Exception e) {
			}
			
			if (StoryPlay.story_info_title != null) {
				StoryPlay.story_info_title.setText(StoryPlay.story_info.get("title").toString());
				
				StoryPlay.play_time_end.setText(ShowTime(mMediaPlayer.getDuration()));
			}
			
			if (StoryListUI.listItemAdapter != null) {
				StoryListUI.listItemAdapter.notifyDataSetChanged();
			}
		}
	}
	
	// 添加到历史列表
	private void joinHistory(HashMap<String, Object> story_info){
		// Despite its name, this flag marks a history entry with the same "ident" as the story.
		boolean have_down_it = false;
		ArrayList<HashMap<String,Object>> historyList = (ArrayList<HashMap<String,Object>>)mcache.getAsObject("cache_history_list");
		if(historyList != null){
			HashMap<String, Object> tmp;
			for(int i = 0; i < historyList.size(); i++){
				tmp = historyList.get(i);
				// Matching is by "ident", not "id", so the list holds one entry per ident in
				// first-played order.
				if(tmp != null && story_info != null && tmp.get("ident").equals(story_info.get("ident"))){
					have_down_it = true;
					break;
				}
			}
		}
		// The cache is rewritten only when a new story is appended; a repeat play leaves it
		// untouched.
		if(have_down_it == false){
			if(historyList == null){
				historyList = new ArrayList<HashMap<String, Object>>();
			}
			historyList.add(story_info);
			mcache.put("cache_history_list", historyList);
		}
	}

	/**声音定位 线程***/
	@Override
	public void run() {
		int CurrentPosition = 0;
		int total ;
		
		// Returns at once if playback has not started, so the loop only tracks a story that is
		// actually playing.
		if(mMediaPlayer != null){
			if(mMediaPlayer.isPlaying() == false){
			    return; 
			}
		    total = mMediaPlayer.getDuration();
			 //刷新时间条
			 while(mMediaPlayer != null && CurrentPosition<total) 
			 { 
				 try { 
					 Thread.sleep(1000); 
					 if(mMediaPlayer != null){
					  CurrentPosition = mMediaPlayer.getCurrentPosition(); 
					 }
					 }
				 catch (InterruptedException e) { 
					e.printStackTrace(); 
				}
				 
				 if (StoryPlay.seekBar1 != null) {
					     StoryPlay.seekBar1.setProgress(CurrentPosition);
					}
			 } 
		}
	} 

	 //音乐播放完成事件 回调函数
	 @Override 
	 public void onCompletion(MediaPlayer mp) { 
		 // Reads two cached settings: more_sleep_int controls stopping after time, and auto_play
		 // controls network-dependent continuation. Both must allow it for goPlayNext(2) to run.
		 have_play_num = 1;
		 boolean go_next = false;
		 // 设定-默认播放列表循环
		int more_sleep_int = mcache.getAsInt("more_sleep_int");
		if(more_sleep_int == 0){
			go_next = true;
		} else if(more_sleep_int == 1){
			go_next = false;
		} else if(more_sleep_int >= 2){
			long end_time = System.currentTimeMillis();
			if((end_time-start_time) >= (1000*60*10*more_sleep_int)){
				go_next = false;
			}else{
				go_next = true;
			}
		}
		
		boolean go_next_true = false;
		int sleep_time = 0;
		sleep_time = mcache.getAsInt("auto_play");
		// auto_play below 1 always continues. A value of 1 continues on Wi-Fi or when mobile data
		// is unavailable. Values above 1 never continue.
		if(sleep_time < 1){
			go_next_true = true;
		}else if(sleep_time == 1){  
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean isWiff = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable();
			boolean isMobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable();
			if(isWiff == true || isMobile != true){
				go_next_true = true;
			}
		}
		if(go_next == true && go_next_true == true){
			goPlayNext(2);
			UserBean.is_playing = true;
		}else{
			UserBean.is_playing = false;
		}
	 }
	 
	 /**切换歌曲 type 2：下一首；其他：上一首 */
	 private void goPlayNext(int type) {
		 HashMap<String, Object> story_info = null;
		 if(StoryPlay.story_info != null){
				story_info = StoryPlay.story_info;
		 }else{
			 story_info = (HashMap<String, Object>)mcache.getAsObject("play_current_story_info");
		 }
		if(story_info != null && story_info.containsKey("id")){
			String cache_story_name = "story_cate_" + story_info.get("cate_id").toString();
			ArrayList<HashMap<String,Object>> dataListTmp = (ArrayList<HashMap<String,Object>>)mcache.getAsObject(cache_story_name);
			if(dataListTmp != null){
				// These defaults make both directions wrap. With 5 items, next from index 0 stays
				// at 4 and previous from index 4 stays at 0. When the id is not found, next goes
				// to 4 and previous to 0.
				int previousIndex = 0;
				int nextIndex = dataListTmp.size()-1;
                HashMap<String, Object> map;
                for(int i = dataListTmp.size()-1; i >= 0; i--){
                	map = dataListTmp.get(i);
                	if(story_info.get("id").toString().equals(map.get("id").toString())){
                    	if(type == 2){
                    	    if(i > 0){
                    	    	nextIndex = i-1;
                    	    }
                        } else {
                        	if(i < dataListTmp.size()-1){
                        	    previousIndex = i+1;
                        	}
                        }
                       break;
                	}
                }
                if(type == 2){
                	// StoryPlay.story_info is replaced only while the activity holds a value. The
                	// cache is always updated, so playMusic reads the new story from either
                	// source.
                	if(StoryPlay.story_info != null){
                	    StoryPlay.story_info = dataListTmp.get(nextIndex);
                	}
                	mcache.put("play_current_story_info", dataListTmp.get(nextIndex));
                } else {
                	if(StoryPlay.story_info != null){
                	    StoryPlay.story_info = dataListTmp.get(previousIndex);
                	}
                	mcache.put("play_current_story_info", dataListTmp.get(previousIndex));
                }
                /**执行操作**/
    			playMusic();
			}
		}
	}
	 
	 // 来电监听
		private final class MyPhoneListener extends PhoneStateListener{

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				switch (state) {
					// 空闲状态
					case TelephonyManager.CALL_STATE_IDLE:
						// The position and playback are restored only when a call interrupted
						// playback past position 0.
						if(playPosition > 0 && is_play_tel == 1){
							mMediaPlayer.seekTo(playPosition);
							mMediaPlayer.start();
							playPosition = 0;
							is_play_tel = 0;
						}
						break;
					// 摘机状态
					case TelephonyManager.CALL_STATE_OFFHOOK:
						break;
					// 来电状态 
					case TelephonyManager.CALL_STATE_RINGING:
					    // Saving only while playing keeps the idle branch from resuming a story
					    // the user had paused.
					    if(mMediaPlayer.isPlaying()){
						  is_play_tel = 1;
						  playPosition = mMediaPlayer.getCurrentPosition();
						  mMediaPlayer.pause();
					    }
						break;
					default:
						break;
				}
			}
		 }
	 
	 /**
	  * Turns milliseconds into mm:ss; the hour value is computed but not shown. For example,
	  * 3,725,000 ms gives 3725 s, 62 minutes and 5 seconds, which becomes 62 % 60 = 2, so "02:05".
	  */
	 public String ShowTime(int time) { 
		    time /= 1000; 
		    int minute = time / 60; 
		    int hour = minute / 60; 
		    int second = time % 60; 
		    minute %= 60; 
		    return String.format("%02d:%02d", minute, second); 
		}   
	 
	// 更新通知
 		@SuppressWarnings("deprecation")
 		private void updateNotificaction() {
 			// Posts or updates notification id 1 only when both the current story and its cached
 			// ThemeCateBean ("theme_cate_" + cate_id) exist. When there is no story, it cancels id
 			// 1.
 			initPlayer();
 			String catename = "";
 			// StoryPlay.story_info 活动销毁后 这里的值被清空
 			HashMap<String, Object> story_info = null;
 			if(StoryPlay.story_info != null){
 				story_info = StoryPlay.story_info;
 			}else{
 				story_info = (HashMap<String, Object>)mcache.getAsObject("play_current_story_info");
 			}
 			if(story_info != null){
                ThemeCateBean themeCate = (ThemeCateBean)mcache.getAsObject("theme_cate_"+story_info.get("cate_id"));
 				if(themeCate != null){
 					String name = story_info.get("title").toString();
 	 				catename = themeCate.getName();
 	 				/**通知管理器*/
 	 				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
 	 				/**Notification**/
 	 				Notification notification = new Notification();
 	 				notification.icon = R.drawable.ic_launcher;
 	 				notification.tickerText = catename;
 	 				// 悬挂的
 	 				notification.flags = Notification.FLAG_ONGOING_EVENT;
 	 				// 不能消除
 	                notification.flags |= Notification.FLAG_NO_CLEAR;
 	                // 显示指示灯
 	                notification.flags |= Notification.FLAG_SHOW_LIGHTS;
 	 				// 设置哪个属性
 	 				notification.defaults = Notification.DEFAULT_LIGHTS;
 	 				// 参数1：上下文；参数2：请求码；参数3：Intent； 参数4：标志
 	 				MspApp application = (MspApp)getApplication();
 			        application.init();
 			        // Tapping the notification brings back the activity MspApp reports, with
 			        // SINGLE_TOP so an instance already on top is reused.
 			        Intent intentC = new Intent(this,application.getActivity().getClass());
 			        intentC.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
 					PendingIntent pd = PendingIntent.getActivity(this, 0, intentC,
 							0);
 					notification.contentIntent = pd;
 					// 发送通知
 					manager.notify(1, notification);
 				}
 			}else{
 				NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
 				manager.cancel(1);
 			}
 		}

 		/**
 		 * Each builder wraps a broadcast whose action is in the onCreate filter. They all share
 		 * request code 0, but the actions differ, so each yields its own PendingIntent.
 		 */
 		private PendingIntent pre_PendingIntent() {
 			LogUtil.writeFileLog("pre_PendingIntent");
 			Intent intent = new Intent(PREVIOUS_ACTION);
 			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,intent, 0);
 			return pendingIntent;
 		}

 		private PendingIntent pause_PendingIntent() {
 			LogUtil.writeFileLog("notify - pause");
 			Intent intent = new Intent(TOGGLEPAUSE_ACTION);
 			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,intent, 0);
 			return pendingIntent;
 		}

 		private PendingIntent next_PendingIntent() {
 			Intent intent = new Intent(NEXT_ACTION);
 			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,intent, 0);
 			return pendingIntent;
 		}
	 
	 
}

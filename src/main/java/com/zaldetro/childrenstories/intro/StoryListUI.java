/*
 * Shows a paged list of children's stories fetched from the server, with a banner header, and lets
 * rows start playback or downloads. onCreate builds the list and starts a background thread that
 * runs getlist. getlist posts a JSON request, and its response handler calls updataList, which
 * parses every story into dataListTmp, copies the newest page into the static dataList and sends
 * message 17 to mHandler on the main thread to build MoreAdapter. Pull-to-load-more later appends
 * further pages from dataListTmp through viewMoreStory. Download tasks are tracked per story id in
 * the static listTask, and a row's play state is read from StoryPlay.story_info and
 * UserBean.is_playing.
 */
package com.zaldetro.childrenstories.intro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetro.childrenstories.MspApp;
import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.UserHelper;
import com.zaldetro.childrenstories.bean.ParseResultBean;
import com.zaldetro.childrenstories.bean.ThemeCateBean;
import com.zaldetro.childrenstories.bean.UserBean;
import com.zaldetro.childrenstories.down.Async;
import com.zaldetro.childrenstories.down.DataHelper;
import com.zaldetro.childrenstories.down.DownVideo;
import com.zaldetro.childrenstories.down.DownVideoService;
import com.zaldetro.childrenstories.down.PlayerService;
import com.zaldetro.childrenstories.homewall.XListView;
import com.zaldetro.childrenstories.log.LogUtil;
import com.zaldetro.childrenstories.recommend.RecommendActivity;
import com.zaldetro.childrenstories.setting.MySettingActivity;
import com.zaldetro.childrenstories.tools.ACache;
import com.zaldetro.childrenstories.tools.ConnectionManager;
import com.zaldetro.childrenstories.tools.ErrorCode;
import com.zaldetro.childrenstories.tools.Tools;
import com.zaldetro.childrenstories.widget.ViewFlow;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Fields such as mJson, isActivityOut, tExit and exitTimerTask, and the methods ClientPost and
 * errorTest, are not declared here, so they are inherited through ConnectionManager; this class
 * also receives XListView's refresh and load-more callbacks.
 */
public class StoryListUI extends ConnectionManager implements XListView.IXListViewListener{	

	private XListView mListView1 = null;
	

	/** 封面分类 */
	private ThemeCateBean themeCate = null;
	
	private HashMap<String, String> story_cate = new HashMap<String, String>();
	/** 声明ArrayList对象 */
	ArrayList<HashMap<String, String>> map_list1 = new ArrayList<HashMap<String, String>>();
	
	/** The date dialog. */
	private static final int DATE_DIALOG = 0;
	/** 日期 */
	private Calendar c = null;

	/**
	 * Page size for both the first load and each load-more step.
	 */
	private int limit = 20;
	private int click_more = 0;
	/**
	 * Holds the visible page in newest-first order. It is static, so it outlives this instance and
	 * is read directly by MoreAdapter and the footer listener.
	 */
	public static ArrayList<HashMap<String, Object>> dataList= new ArrayList<HashMap<String, Object>>();
	/** 收藏标识 */
	private int collection_is = 0;
	/**
	 * Stays null until message 17 arrives; onResume checks for null before refreshing.
	 */
	public static MoreAdapter listItemAdapter = null;

	/** 分享加收藏按钮 **/
	private ImageView imageSubscribe;
	private ImageView imageShare;

	private ImageView imageDownload;

	private ErrorCode errorCode;

	private ParseResultBean resultBean;

	private DataHelper dataHelper=null;

	private ACache mcache;

	private String share_img_path;

	private ProgressBar story_pb;

	private UserBean userBean;

	/** time dialog. */
	private static final int TIME_DIALOG=1;

	/**
	 * Holds the full server list in server order; dataList is filled from its end backwards.
	 */
	public  ArrayList<HashMap<String, Object>> dataListTmp = new ArrayList<HashMap<String, Object>>();

	/**
	 * Each entry is a one-key map from story id to its Async download task. addDownTask and
	 * addAllDownTask scan it so that a story id never gets a second task.
	 */
	public static List<Map<String,Async>> listTask= new ArrayList<Map<String,Async>>();
	public static Dictionary<String,Async> asyncListTask = new Hashtable<String,Async>(); 

	private ViewFlow viewFlow;

	public static boolean isPlaying=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_story_ui);

		mcache= ACache.get(this);
		// Clears any list type left in the cache by an earlier run.
		mcache.remove("list_type");
		/** 获取布局控件索引 */
		story_pb = (ProgressBar) findViewById(R.id.story_pb);
		mListView1 = (XListView) findViewById(R.id.listView1);
		// Lets the list fire onLoadMore on a pull at the bottom; the listener itself is attached
		// only once data arrives (see message 17).
		mListView1.setPullLoadEnable(true);
		((TextView) findViewById(R.id.header_title)).setText("呼呼儿童故事");
		((Button) findViewById(R.id.header_left_btn)).setVisibility(View.INVISIBLE);

		View view = View.inflate(this, R.layout.storylist_banner,null);
		viewFlow = (ViewFlow) view.findViewById(R.id.viewflow_banner);
		viewFlow.setAdapter(new BannerAdapter(this));
		viewFlow.setTimeSpan(3000);
		viewFlow.startAutoFlowTimer();
		// The banner becomes list row 0, ahead of the story rows.
		mListView1.addHeaderView(view);
		
		ImageView view1 = (ImageView) findViewById(R.id.imageView1);
		// getlist builds the request off the main thread, so its response handler is also created
		// off the main looper.
		Thread listLoader=new Thread(new Runnable() {
			public void run() {
				getlist();
				Log.v("Message","getlist");
			}
		});
		listLoader.start();

	}
	public void getlist(){
		// Emptied first so that a reload does not append to an old page.
		dataList.clear();
		try {
			mJson = new JSONStringer().object().
					key("uuid").value(UserBean.myInfoBean.getUuId()).    //用户uuid
					key("uid").value(UserBean.myInfoBean.getUserId())   //用户ID
					.endObject().toString();
			
			JSONStringer mJson2 = new JSONStringer();
			mJson2.object();
			// Category 1 is the same category as the cache key "story_cate_1" written in
			// updataList.
			mJson2.key("cate_id").value(1);
			mJson2.endObject();			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("u", mJson));
			LogUtil.trace("mJson2.toString()",mJson2.toString());
			params.add(new BasicNameValuePair("theme_getStoryList",mJson2.toString()));			
			ClientPost(params,  new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					Log.v("response",response+"");
					/**  json解析 */
					resultBean = errorTest(response,"theme_getStoryList");
					// The handler was made off the main looper, so this runs on the HTTP thread: the
					// toast of the code is shown from the main thread, on this activity.
					if (ParseResultBean.getIsErrorExist()) {
						errorCode = new ErrorCode();
						runOnUiThread(new Runnable() {
							public void run() {
								errorCode.ErrorHelp(StoryListUI.this);
							}
						});
					} else {
						updataList(resultBean);
					}
				}

			});
		} catch (Exception e) {
		}
	}
	/**
	 * Runs on the HTTP callback thread, so it only fills the lists and leaves view work to
	 * mHandler. Each map keeps the server fields as strings and adds a derived "ident" and
	 * "theme_ident"; for example, id "42" with cate_id "1" gives "ident_42" and "theme_ident_1".
	 * "progress" starts at 0.
	 */
	private void updataList(ParseResultBean resultBean) {
		try {
			/**  分类列表 **/
			Log.v("updataList1:",ParseResultBean.getResultDate()+"");
			if(!ParseResultBean.getResultDate().equals(null)){				
				// Cleared so that repeated responses do not duplicate entries.
				dataListTmp.clear();
				JSONArray jsa = new JSONArray(ParseResultBean.getResultDate());
				for (int i = 0; i < jsa.length(); i++) {
					JSONObject obj = jsa.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("id", obj.getString("id")); 
					map.put("cate_id", obj.getString("cate_id"));				
					map.put("ident", "ident_" + obj.getString("id"));
					map.put("theme_ident", "theme_ident_" + obj.getString("cate_id"));
					map.put("title", obj.getString("title"));
					map.put("content", obj.getString("content"));
					map.put("size", obj.getString("size"));
					map.put("like_num", obj.getString("like_num")); 
					map.put("filename", obj.getString("filename")); 
					// A "0" is prepended to a one-digit minute, so "5:30" is shown as "05:30".
					map.put("duration", (obj.getString("duration").indexOf(":") == 1 ? "0" : "")+obj.getString("duration")); 
					map.put("progress", 0);
					dataListTmp.add(map);
				}	
				// Copies the last `limit` entries in reverse. With 50 stories, dataList receives
				// indexes 49 down to 30.
				for(int i = dataListTmp.size()-1,j=0; i >= 0 && j < limit; j++,i--){
					dataList.add(dataListTmp.get(i));
				}
			}		
		} catch (Exception e) {
			
		}
		// This runs after the catch, so the cache write and message 17 happen even when parsing
		// fails, and the adapter is then built over whatever dataList holds.
		mcache.put("story_cate_" + 1, dataListTmp);
		// mHandler was created on the main thread with the activity, so posting here moves the
		// adapter setup off the HTTP thread.
		Message msg= new Message();
		msg.what=17;
		mHandler.sendMessage(msg);
	}
	/** 加载下一页故事 */
	public void viewMoreStory() {
		click_more = 1;
		int j=0;
		for(int i = dataListTmp.size()-dataList.size()-1; i >= 0 && j < limit; j++,i--){
			dataList.add(dataListTmp.get(i));
		}
		if(j>0){
			Message msg= new Message();
			msg.what=0;
			mHandler.sendMessage(msg);
		}
	}
	
	/** 加载图片 */
	public String loadImageFromUrl(Context context, String mImageUrl) {
		File mImageFile = null;
		if ((mImageUrl == null) || (mImageUrl.length() < 8)) {
			return null;
		}
		String fileName = "";
		if (mImageUrl == null || mImageUrl.length() == 0) {
			fileName = "";
		} else {
			fileName = mImageUrl.substring(mImageUrl.lastIndexOf("/") + 1);
		}
		String cacheDir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), "huhuImageCache").toString();
		} else {
			cacheDir = context.getCacheDir().toString();
		}
		String mFileDates = cacheDir + "/" + fileName;
		mImageFile = new File(cacheDir, fileName);
		// A file already present is reused without contacting the server.
		if (!mImageFile.exists() && !mImageFile.isDirectory()) {
			if (!Tools.saveUrlToFile(mImageUrl, mImageFile)) {
				return null;
			}
			@SuppressWarnings("unused")
			Drawable drawable = Drawable.createFromPath(mImageFile.toString());
		} else {
			Drawable drawable = Drawable.createFromPath(mImageFile.toString());
		}
		if (mImageFile != null) {
			return mImageFile.toString();
		} else {
			return null;
		}
	}
	
	/** 读取网页文本内容 */
	public String download(String urlStr) {
		StringBuffer sb = new StringBuffer();
		String line = null;
		BufferedReader buffer = null;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			System.out.println("down--debug1--");
			e.printStackTrace();
		} finally {
			// When opening the connection throws, buffer is still null; this inner catch absorbs
			// the resulting exception from close.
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
	
	/** 底部菜单切换 */
	private View.OnClickListener footerListener = new View.OnClickListener() {
		@Override
		public void onClick(View button) {
			Intent intent = new Intent();
			switch (button.getId()) {
			case R.id.tab2:
				intent.setClass(StoryListUI.this, MyStoryListUI.class);
				break;
			case R.id.tab3:
				// When playback is already active, the player opens with no story extras.
				if (isPlaying) {
					intent.setClass(StoryListUI.this, StoryPlay.class);
					break;
				}
				Toast.makeText(StoryListUI.this, "正在启动播放", Toast.LENGTH_LONG).show();
				intent.setClass(StoryListUI.this, StoryPlay.class);
				Bundle bundle = new Bundle();
				// Starts with the first visible story, so dataList must be non-empty here; the
				// story is cached under "story_"+ident and its position under "id".
				bundle.putSerializable("info", dataList.get(0));
				String kname ="story_"+dataList.get(0).get("ident").toString();
				mcache.put(kname, dataList.get(0));
				mcache.put("id", 0);
				isPlaying=true;
				UserBean.is_playing=true;
				intent.putExtras(bundle);
				break;
			case R.id.tab4:
				intent.setClass(StoryListUI.this, RecommendActivity.class);
				break;
			case R.id.tab5:
				intent.setClass(StoryListUI.this, MySettingActivity.class);
				break;
			default:
				break;
			}
			startActivity(intent);
		}
	};
	
	/** 转换时间*/
	public String ShowTime(int time) { 
		int seconds=time / 1000; 
		int minutes=seconds / 60;
		int hours=minutes / 60;
		int second = seconds%60;
		int minute = minutes%60;
		return String.format("%02d:%02d", minute,second);
	}
	
	/** 转换文件大小 */
	public String getByteDateSize(long size) {
		if (size < 0) {
			size = 0;
		}
		DecimalFormat dformat = new DecimalFormat(".00");
		String s;
		if (size < 1024) {
			s = size + "bytes";
		} else if (size < 1024 * 1024) {
			float ksize = size / 1024f;
			s = dformat.format(ksize) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			float msize = size / 1024f / 1024f;
			s = dformat.format(msize) + "MB";
		} else {
			float gsize = size / 1024f / 1024f / 1024f;
			s = dformat.format(gsize) + "GB";
		}
		return s;
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message hides the loading indicator, whichever branch follows.
			story_pb.setVisibility(View.INVISIBLE);			
			if (msg.what == 17) {
				Log.i("Message","msg.what");
				listItemAdapter = new MoreAdapter(StoryListUI.this,dataList); /**创建并且添加列表项 */
				mListView1.setAdapter(listItemAdapter);
				// The load-more listener is attached only here, after the adapter exists, so
				// onLoadMore never runs against a null listItemAdapter.
				mListView1.setXListViewListener(StoryListUI.this);
			} else if (msg.what == 0) {
				LogUtil.trace("message","handleMessage");
				listItemAdapter.notifyDataSetChanged();
			}else if (msg.what == 3) {
				/** 收藏之后飞入动画效果 */
				AnimationSet animationSet = new AnimationSet(true);
				ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.4f, 1f,
						1.4f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animationSet.addAnimation(scaleAnimation);
				animationSet.setDuration(600);
				imageSubscribe.startAnimation(animationSet);
				
				Thread shareAnimationDelay=new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(600);
						} catch (InterruptedException e) {
						}
						sendMessage(4);
					}
					private void sendMessage(int i) {
						Message msg= Message.obtain();
						msg.what=i;
						mHandler.sendMessage(msg);
					}
				});
				shareAnimationDelay.start();
			}
			else if (msg.what == 4) {
				/** 分享之后飞入动画效果 */
				AnimationSet animationSet = new AnimationSet(true);
				ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.4f, 1f,
						1.4f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				animationSet.addAnimation(scaleAnimation);
				animationSet.setDuration(600);
				imageShare.startAnimation(animationSet);				
			}
		}

		/** 设置listview & scrollview 的高度 */
		private void listAndScrollViewHeight() {
			int totalHeight = 0;
			for (int i = 0; i < listItemAdapter.getCount(); i++) { /* listAdapter.getCount()返回数据项的数目 */
				View listItem = listItemAdapter.getView(i, null, mListView1);
				listItem.measure(0, 0); /* 计算子项View 的宽高 */
				totalHeight = totalHeight + listItem.getMeasuredHeight(); /** 统计所有子项的总高度 */
			}
			ViewGroup.LayoutParams params = mListView1.getLayoutParams();
			params.height = totalHeight + (mListView1.getDividerHeight() * (listItemAdapter.getCount() - 1));
			mListView1.setLayoutParams(params);
		}
	};


	/**
	 * Counts and items come from the static dataList rather than the list field; at 385 that list
	 * is the same dataList object.
	 */
	public class MoreAdapter extends BaseAdapter {	
		
		Async asyncTask = null;
		Map<String,Async> map = null;
		private List<HashMap<String, Object>> list;
		private Context context;
		private LayoutInflater inflater;
		
		public MoreAdapter(Context context,List<HashMap<String, Object>> list) {
			this.context = context;
			this.list = list;
			inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		private class ViewHoder {
			TextView name;
			TextView name_size;
			ImageView imageViewPre;
	
		}
		
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {		
			
			ViewHoder holder = new ViewHoder();
			// A new row is inflated on each call and convertView is never reused, so the holder is
			// only a local bundle of views.
			convertView= inflater.inflate(R.layout.item_story_list, null);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.name_size = (TextView)convertView.findViewById(R.id.name_size);
			holder.imageViewPre = (ImageView)convertView.findViewById(R.id.imageViewPre);
			
			String idval = dataList.get(position).get("id").toString();
			/** 播放按钮 */
			ImageView playImg = (ImageView) convertView.findViewById(R.id.imageView1);
			// Cycles the three play icons by position: position 4 uses images[1].
			playImg.setImageResource(images[position%3]);
			
			int have_down = 1;
			DownVideoService pvService =new DownVideoService(getHelper().getDownVideoDao() );
			DownVideo dv = pvService.load(Integer.valueOf(idval));
					
			// A finished download in the local database marks the row as already downloaded.
			if (dv != null && dv.getFinish() == 1)
			{
				have_down = 0;
			}
			
			String name = dataList.get(position).get("title").toString();
			String size = "    "+dataList.get(position).get("duration").toString();
			Log.i("pos", String.valueOf(position)+":"+name);
			holder.name.setText(name);
			holder.name_size.setText(size);
			convertView.setTag(position);
			if(have_down==1){
				String xid = dataList.get(position).get("id").toString();
				for(int i=0;i<listTask.size();i++)
				{
					Async startTask = listTask.get(i).get(xid);
					if(startTask!=null){
						break;
					}
				}
			}
			
			//判断视频是否在播放
			if(StoryPlay.story_info!=null){
				if(dataList.get(position).containsKey("ident") && StoryPlay.story_info.containsKey("ident") && 
					dataList.get(position).get("ident").toString().equals(StoryPlay.story_info.get("ident").toString())){
						if(UserBean.is_playing){
							holder.imageViewPre.setImageResource(R.drawable.icon_pause);
						}					
				}				
			}			
			
			playImg.setClickable(true);
			playImg.setTag(position);
			playImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View button) {
					
					// The position comes from the view's tag. The size check guards against a list
					// that has shrunk since the row was drawn.
					int pos=Integer.parseInt(button.getTag().toString());					
					if(dataList.size()>pos){							
						HashMap<String, Object> story_info_tmp = dataList.get(pos);
						if(story_info_tmp!=null){
							Log.i("aa", "play:"+story_info_tmp.get("title").toString());
							StoryPlay.story_info=story_info_tmp;
												
							Intent intent = new Intent();
							intent.putExtra("MSG", 1);
							intent.setClass(StoryListUI.this, PlayerService.class);
							// Plays through PlayerService with MSG 1 instead of opening the player
							// screen. The refresh that follows moves the pause icon to this row.
							startService(intent);
							isPlaying=true;
							UserBean.is_playing=true;
							if(listItemAdapter!=null){
								listItemAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			});	
			holder.name.setTag(position);
			holder.imageViewPre.setTag(position);
			// The title, the preview image and the whole row all open the player screen.
			holder.name.setOnClickListener(onClickListener);
			holder.imageViewPre.setOnClickListener(onClickListener);
			convertView.setOnClickListener(onClickListener);
			return convertView;
		}
		
		
		/** Action for the img:  下载 */
		private View.OnClickListener onClickListenerDown = new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				int pos=Integer.parseInt(button.getTag().toString());
				Log.i("---",pos+"-");
				addDownTask(pos);
			}
		};
		
		/** Action for the img:  播放 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View button) {
				int pos=Integer.parseInt(button.getTag().toString());
				Intent intent = new Intent(MoreAdapter.this.context,StoryPlay.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", dataList.get(pos));
				String kname ="story_"+dataList.get(pos).get("ident").toString();				
				mcache.put(kname, dataList.get(pos));
				mcache.put("id", pos);	
				isPlaying=true;
				UserBean.is_playing=true;
				intent.putExtras(bundle);
				MoreAdapter.this.context.startActivity(intent);
			}
		};
		/** 添加下载列表 */
		private void addDownTask(int pos) {		
			DownVideoService pvService =new DownVideoService(getHelper().getDownVideoDao() );
			DownVideo theVideo = new DownVideo(Integer.valueOf(dataList.get(pos).get("id").toString()),dataList.get(pos).get("filename").toString(),dataList.get(pos).get("title").toString(),dataList.get(pos).get("size").toString());		
			pvService.insert(theVideo);
			String xid = dataList.get(pos).get("id").toString();
			
			boolean isHas=false;
			for(int i=0;i<listTask.size();i++)
			{
				Async startTask = listTask.get(i).get(xid);
				if(startTask!=null){isHas=true;break;}
			}
			if(!isHas){
				LogUtil.trace("getDataList start", "002");
				/** 下载 */
				Async asyncTask = new Async(StoryListUI.this);
				Map<String,Async> taskEntry = new Hashtable<String,Async>();
				taskEntry.put(xid, asyncTask);
				listTask.add(taskEntry);
				asyncTask.execute(xid);
			}

		}	
	}//end listadapter

	/** 添加下载列表 */
	private void addAllDownTask() {	
		
		Toast.makeText(StoryListUI.this, "正在执行下载，请稍后……",Toast.LENGTH_SHORT).show();
		for (int pos=0; pos<dataList.size(); pos++){
				

			DownVideoService pvService =new DownVideoService(getHelper().getDownVideoDao() );
			DownVideo theVideo = new DownVideo(Integer.valueOf(dataList.get(pos).get("id").toString()),dataList.get(pos).get("filename").toString(),dataList.get(pos).get("title").toString(),dataList.get(pos).get("size").toString());		
			pvService.insert(theVideo);
			String xid = dataList.get(pos).get("id").toString();
			boolean isHas=false;
			for(int i=0;i<listTask.size();i++)
			{
				Async startTask = listTask.get(i).get(xid);
				if(startTask!=null){isHas=true;break;}
			}
			if(!isHas){
				LogUtil.trace("getDataList start", "002");
				/** 下载 */
				Async asyncTask = new Async(StoryListUI.this);
				Map<String,Async> taskEntry = new Hashtable<String,Async>();
				taskEntry.put(xid, asyncTask);
				listTask.add(taskEntry);
				asyncTask.execute(xid);
			}

		}
		listItemAdapter.notifyDataSetChanged();
		
	}
	
	/** 获取数据库实例 */   
	protected DataHelper getHelper()   
	{   
		if (dataHelper == null){   
			dataHelper = OpenHelperManager.getHelper(this, DataHelper.class);
		}   
		return dataHelper;   
	}
	
	@Override
	protected void onStart() {
			super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The inherited isActivityOut flag records whether this screen is in the background.
		isActivityOut=true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		isActivityOut=false;
		Log.i("onResume", "StoryListUI.onResume");
		String list_type=mcache.getAsString("list_type");
		// Redraws the rows on return, for example after playback changed, but only once data and
		// an adapter exist.
		if(listItemAdapter!=null && dataList.size()>0){
			Log.i("onResume", "StoryListUI.onResume---------------------");
			Message msg= new Message();			
			msg.what=0;
			mHandler.sendMessage(msg);
		}		
	}
	
	@Override
	public void onBackPressed() {
		// First press: sets the exit flag, shows a toast and schedules ExitTimerTask after 2000
		// ms, cancelling any earlier one. A press while the flag is still set finishes the app's
		// activities and then this one. If tExit is null, the flag is set with no timer.
		if(!UserHelper.getIsExit()){
			UserHelper.setIsExit(true);
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			if(tExit!=null){
				if(exitTimerTask!=null){
					exitTimerTask.cancel();
				}
				exitTimerTask = new ExitTimerTask();
				tExit.schedule(exitTimerTask, 2000);
			}
		}else{
			MspApp.mDemoApp.finishActivity();
			super.onBackPressed();
			
		}
	}
	
	@Override
	public void onRefresh() {
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// The 2000 ms delay keeps the load-more indicator visible before the next page is appended
		// and both indicators are stopped.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				viewMoreStory();
				listItemAdapter.notifyDataSetChanged();
				onLoad();
			}
		}, 2000);
	}
	private void onLoad() {
		mListView1.stopRefresh();
		mListView1.stopLoadMore();
	}
	/**
	 * The three play icons that getView cycles through by position.
	 */
	public static int[] images = {
		R.drawable.story_icon1,
		R.drawable.story_icon2,
		R.drawable.story_icon3,
	};
	
	/**
	 * Supplies the banner pages for the ViewFlow header; with one image there is a single page.
	 * Unlike MoreAdapter, it reuses convertView.
	 */
	private class BannerAdapter extends BaseAdapter {
		private Context context;
		
		private int[] images = { R.drawable.banner1};		


		public BannerAdapter(Context context) {
			this.context = context;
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
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_storybanner,
						null);
			}
			
			ImageView iv_story = (ImageView) convertView
					.findViewById(R.id.iv_circle);
			iv_story.setImageResource(images[position]);

			return convertView;
		}

	}
}

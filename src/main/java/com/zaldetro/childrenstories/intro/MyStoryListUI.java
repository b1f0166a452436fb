/*
 * Shows the user's own story lists (history, collection and downloads) in a swipe list. Each list
 * is read from the ACache store under its own key, and its rows can be swiped away or tapped.
 * Three tab layouts call setDataAdapter with 1, 2 or 3, which builds a fresh MyStoryListAdapter
 * and attaches a listener that removes dismissed rows and writes the shortened list back under the
 * same key. Tapping a row opens StoryPlay with that story. Playing state is shared through the
 * static flags StoryListUI.isPlaying and UserBean.is_playing, which both the row tap and the
 * footer play tab set to true.
 */
package com.zaldetro.childrenstories.intro;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.zaldetro.childrenstories.MspApp;
import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.UserHelper;
import com.zaldetro.childrenstories.bean.ParseResultBean;
import com.zaldetro.childrenstories.bean.UserBean;
import com.zaldetro.childrenstories.recommend.RecommendActivity;
import com.zaldetro.childrenstories.setting.MySettingActivity;
import com.zaldetro.childrenstories.tools.ACache;
import com.zaldetro.childrenstories.tools.ConnectionManager;
import com.zaldetro.childrenstories.tools.DensityUtil;
import com.zaldetro.childrenstories.tools.ErrorCode;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ResourceAsColor")
public class MyStoryListUI extends ConnectionManager
{

	private String html_content = "";// 内容

	private boolean[] isDel;
	private String UseID = "";

	private WebView mWebView;

	boolean blockLoadingNetworkImage = false;

	private ProgressDialog progressDialog;

	private UserBean userBean;
	private ErrorCode errorCode;
	private ParseResultBean resultBean;
	private Vibrator vibrator;
	private ACache mcache;

	private SwipeListView mListView;
	private MyStoryListAdapter myAdapter;

	private Button header_left;
	private Button header_btn;
	/**
	 * Set once in onCreate from the display metrics and read by reload to size the swipe offset;
	 * being public and static, it is readable from other classes too.
	 */
	public static int deviceWidth; // 屏幕宽度
	GridView gridview;

	SimpleAdapter saItem;
	public ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	private WindowManager.LayoutParams windowParams = null;
	private WindowManager windowManager = null;

	private View dragView;
	private View dragItemView;
	private int oldX;
	private int oldY;

	private RelativeLayout mysetting_ll_delete;

	// 底部导航栏点击
	private View.OnClickListener footerListener = new View.OnClickListener()
	{
		// Picks the target activity from the tapped view's id; each case only sets the class, and
		// for the play tab possibly extras, before the single startActivity at the end.
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			switch (v.getId())
			{
			case R.id.tab1:
				intent.setClass(MyStoryListUI.this, StoryListUI.class);
				break;
			case R.id.tab3:
				// When a story is already playing, StoryPlay is opened with no extras.
				if (StoryListUI.isPlaying)
				{
					intent.setClass(MyStoryListUI.this, StoryPlay.class);
					break;
				}
				// 尚未播放时从列表第一个故事开始播放
				Toast.makeText(MyStoryListUI.this, "正在启动播放", Toast.LENGTH_LONG).show();
				intent.setClass(MyStoryListUI.this, StoryPlay.class);
				Bundle bundle = new Bundle();
				// The first entry of StoryListUI.dataList goes to the player as the "info" extra
				// and is also cached under "story_" plus its ident, with "id" set to 0; both
				// playing flags are raised before the player starts.
				bundle.putSerializable("info", StoryListUI.dataList.get(0));
				String kname = "story_" + StoryListUI.dataList.get(0).get("ident").toString();
				mcache.put(kname, StoryListUI.dataList.get(0));
				mcache.put("id", 0);
				StoryListUI.isPlaying = true;
				UserBean.is_playing = true;
				intent.putExtras(bundle);
				break;
			case R.id.tab4:
				intent.setClass(MyStoryListUI.this, RecommendActivity.class);
				break;
			case R.id.tab5:
				intent.setClass(MyStoryListUI.this, MySettingActivity.class);
				break;
			default:
				break;
			}
			startActivity(intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The cache must be obtained before setDataAdapter(1) below, which reads from it.
		mcache = ACache.get(this);
		setContentView(R.layout.activity_intro_mystory_ui);
		// 获取震动服务
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		deviceWidth = getDeviceWidth();

		TextView hdText = (TextView) findViewById(R.id.header_title);
		hdText.setText("我的故事");

		header_left = (Button) findViewById(R.id.header_left_btn);
		// This screen shows no back button in its header.
		header_left.setVisibility(View.GONE);

		mListView = (SwipeListView) findViewById(R.id.home_listview);
		// Opens on the history list (id 1), the same list the left tab selects.
		setDataAdapter(1);
		final ImageView imgLeft = (ImageView) findViewById(R.id.imageViewLeft);
		final ImageView imgRight = (ImageView) findViewById(R.id.imageViewRight);
		final ImageView imgMiddle = (ImageView) findViewById(R.id.imageViewMiddle);

		final TextView textViewLeft = (TextView) findViewById(R.id.textViewLeft);
		final TextView textViewMiddle = (TextView) findViewById(R.id.textViewMiddle);
		final TextView textViewRight = (TextView) findViewById(R.id.textViewRight);
		final LinearLayout llLeft = (LinearLayout) findViewById(R.id.llLeft);
		final LinearLayout llMiddle = (LinearLayout) findViewById(R.id.llMiddle);
		final LinearLayout llRight = (LinearLayout) findViewById(R.id.llRight);
		// The three tab listeners follow one pattern: the tapped tab gets the yellow background,
		// red text and its second icon variant, the other two revert to blue and their first
		// variant, and then the matching list is loaded (1 history, 2 collection, 3 download).
		llLeft.setOnClickListener(new View.OnClickListener()
		{
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v)
			{
				llLeft.setBackgroundColor(getResources().getColor(R.color.mystory_yellow));
				llMiddle.setBackgroundColor(getResources().getColor(R.color.mystory_blue_bg));
				llRight.setBackgroundColor(getResources().getColor(R.color.mystory_blue_bg));

				imgLeft.setImageResource(R.drawable.mystory_history2);
				imgMiddle.setImageResource(R.drawable.mystory_collection1);
				imgRight.setImageResource(R.drawable.mystory_download1);

				textViewLeft.setTextColor(getResources().getColor(R.color.mystory_red));
				textViewMiddle.setTextColor(getResources().getColor(R.color.mystory_blue));
				textViewRight.setTextColor(getResources().getColor(R.color.mystory_blue));
				setDataAdapter(1);
			}
		});
		llMiddle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				llLeft.setBackgroundColor(getResources().getColor(R.color.mystory_blue_bg));
				llMiddle.setBackgroundColor(getResources().getColor(R.color.mystory_yellow));
				llRight.setBackgroundColor(getResources().getColor(R.color.mystory_blue_bg));

				imgLeft.setImageResource(R.drawable.mystory_history1);
				imgMiddle.setImageResource(R.drawable.mystory_collection2);
				imgRight.setImageResource(R.drawable.mystory_download1);

				textViewLeft.setTextColor(getResources().getColor(R.color.mystory_blue));
				textViewMiddle.setTextColor(getResources().getColor(R.color.mystory_red));
				textViewRight.setTextColor(getResources().getColor(R.color.mystory_blue));
				setDataAdapter(2);
			}
		});
		llRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				llLeft.setBackgroundColor(getResources().getColor(R.color.mystory_blue_bg));
				llMiddle.setBackgroundColor(getResources().getColor(R.color.mystory_blue_bg));
				llRight.setBackgroundColor(getResources().getColor(R.color.mystory_yellow));

				imgLeft.setImageResource(R.drawable.mystory_history1);
				imgMiddle.setImageResource(R.drawable.mystory_collection1);
				imgRight.setImageResource(R.drawable.mystory_download2);

				textViewLeft.setTextColor(getResources().getColor(R.color.mystory_blue));
				textViewMiddle.setTextColor(getResources().getColor(R.color.mystory_blue));
				textViewRight.setTextColor(getResources().getColor(R.color.mystory_red));
				setDataAdapter(3);
			}
		});
	}

	/**
	 * Width of the current display in physical pixels, e.g. 1080 on a 1080×1920 screen.
	 */
	private int getDeviceWidth()
	{
		return getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Configures swipe behaviour on the list and is reapplied at the end of every setDataAdapter
	 * call. The left offset is the screen width less 80 dp: on a 1080 px wide screen at density 3,
	 * 80 dp is 240 px, giving an offset of 840 px.
	 */
	private void reload()
	{
		mListView.setSwipeMode(3);
		mListView.setSwipeActionLeft(0);
		mListView.setOffsetLeft(deviceWidth - DensityUtil.dip2px(this, 80f));
		mListView.setAnimationTime(0);
		mListView.setSwipeOpenOnLongPress(false);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * The list most recently read from the cache; the adapter holds this same object and removes
	 * dismissed rows from it.
	 */
	private ArrayList<HashMap<String, Object>> storyList = null;

	/**
	 * Rebuilds the list for tab id 1 (history), 2 (collection) or 3 (download). A cache miss
	 * yields an empty list with adapter id 0, so later dismissals on it write nothing back to the
	 * cache. An id outside 1 to 3 reads nothing and reuses whatever storyList already holds.
	 */
	private void setDataAdapter(int id)
	{
		// Each id maps to its own cache key, and onDismiss uses the same keys when writing changes
		// back.
		if(id == 1)
			storyList = (ArrayList<HashMap<String, Object>>) mcache.getAsObject("myHistory_list");
		else if (id == 2)
			storyList = (ArrayList<HashMap<String, Object>>) mcache.getAsObject("myCollection_list");
		else if (id == 3)
			storyList = (ArrayList<HashMap<String, Object>>) mcache.getAsObject("cache_download_list");
		if (storyList != null)
		{
			Log.i("aob1", "MyStoryListAdapter");
			myAdapter = new MyStoryListAdapter(this, storyList, id, mListView);
			mListView.setAdapter(myAdapter);
		} else
		{
			myAdapter = new MyStoryListAdapter(this, new ArrayList<HashMap<String, Object>>(), 0, mListView);
			isDel = null;
			mListView.setAdapter(myAdapter);
		}
		// The listener is replaced on every call and reads the myAdapter field when an event
		// fires, so it always acts on the adapter just built.
		mListView.setSwipeListViewListener(new BaseSwipeListViewListener()
		{
			// 滑动删除后的回调函数
			@Override
			public void onDismiss(int[] reverseSortedPositions)
			{
				super.onDismiss(reverseSortedPositions);
				// Because the positions come reverse-sorted, the highest is removed first, and the
				// indexes still to be removed stay valid; the whole list is rewritten to the cache
				// after each removal.
				for (int position : reverseSortedPositions)
				{
					myAdapter.myStoryList.remove(position);
					Log.i("del", "" + position);
					if (myAdapter.id == 1)
					{
						mcache.put("myHistory_list", myAdapter.myStoryList);
					} else if (myAdapter.id == 2)
					{
						mcache.put("myCollection_list", myAdapter.myStoryList);
					}
					else if (myAdapter.id == 3)
					{
						mcache.put("cache_download_list", myAdapter.myStoryList);
					}
				}
				// A single refresh after all removals redraws the rows.
				myAdapter.notifyDataSetChanged();
			}

			@Override
			public void onClickFrontView(int position)
			{
				super.onClickFrontView(position);
				Log.i("onClickFrontView", "" + position);
				// The tapped story goes to StoryPlay as the "info" extra and is also cached under
				// "story_" plus its ident, the same key form the footer play tab uses.
				Intent intent = new Intent(MyStoryListUI.this, StoryPlay.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("info", myAdapter.myStoryList.get(position));
				String kname = "story_" + (myAdapter.myStoryList.get(position).get("ident").toString());
				mcache.put(kname, myAdapter.myStoryList.get(position));
				intent.putExtras(bundle);
				startActivity(intent);
				// Raising both shared flags makes the footer play tab later reopen StoryPlay
				// without extras, and lets getView mark the playing row.
				UserBean.is_playing = true;
				StoryListUI.isPlaying = true;
			}

		});
		reload();
	}

	/**
	 * Adapter over one of the cached story lists. It keeps the tab id so the swipe listener knows
	 * which cache key to update, and keeps the list view so a row's delete button can start that
	 * view's dismiss.
	 */
	private class MyStoryListAdapter extends BaseAdapter
	{
		private Context context;
		private SwipeListView mSwipeListView;
		private ArrayList<HashMap<String, Object>> myStoryList = null;
		private int id;

		public MyStoryListAdapter(Context context, ArrayList<HashMap<String, Object>> myStoryList, int id, SwipeListView mSwipeListView)
		{
			this.context = context;
			this.myStoryList = myStoryList;
			this.id = id;
			this.mSwipeListView = mSwipeListView;
		}

		@Override
		public int getCount()
		{
			return myStoryList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return myStoryList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The row id is its position, so ids change when rows above it are removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = View.inflate(context, R.layout.item_story_list, null);
			}
			ImageView imageViewPre = (ImageView) convertView.findViewById(R.id.imageViewPre);
			ImageView imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
			TextView story_del = (TextView) convertView.findViewById(R.id.story_del);
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView name_size = (TextView) convertView.findViewById(R.id.name_size);

			HashMap<String, Object> story = myStoryList.get(position);
			name.setText(story.get("title").toString());
			// Four leading spaces pad the duration away from the title.
			String size = "    " + story.get("duration").toString();
			name_size.setText(size);

			imageView1.setImageResource(R.drawable.mystory_icon);
			// A reused row may still show the pause icon of the story it showed before.
			imageViewPre.setImageResource(R.drawable.list_icon_pre);
			// The pause icon appears only when StoryPlay's current story has the same ident as
			// this row and UserBean.is_playing is true; rows without an ident keep the play icon.
			if (StoryPlay.story_info != null)
			{
				if (myStoryList.get(position).containsKey("ident") && StoryPlay.story_info.containsKey("ident") && myStoryList.get(position).get("ident").toString().equals(StoryPlay.story_info.get("ident").toString()) && UserBean.is_playing)
				{
					imageViewPre.setImageResource(R.drawable.icon_pause);
					Log.i("idend", "" + String.valueOf(myStoryList.get(position)));
				}
			}
			story_del.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Closing and then dismissing sends the delete through the swipe listener's
					// onDismiss, which removes the row and saves the list.
					mSwipeListView.closeAnimate(position);
					mSwipeListView.dismiss(position);
				}
			});

			return convertView;
		}
	}

	/**
	 * Formats a byte count with binary units and two decimals, counting negative sizes as 0. For
	 * example 512 gives "512bytes"; 1536 gives 1536/1024 = 1.5, formatted "1.50KB"; 5,242,880
	 * gives 5,242,880/1024/1024 = 5, formatted "5.00MB". Each branch past bytes divides a value of
	 * at least 1, so the ".00" pattern never prints a bare leading dot.
	 */
	public String getByteDateSize(long size)
	{
		long kb = 1024; // kilobyte
		long mb = kb * 1024; // Megabyte
		long gb = mb * 1024; // gigabyte
		if (size < 0)
		{
			size = 0;
		}
		DecimalFormat dformat = new DecimalFormat(".00");
		if (size < kb)
		{
			return String.valueOf(size) + "bytes";
		} else if (size < mb)
		{
			float ksize = (float) size / (float) kb;
			return String.valueOf(dformat.format(ksize)) + "KB";
		} else if (size < gb)
		{
			float msize = ((float) size / (float) kb) / kb;
			return String.valueOf(dformat.format(msize)) + "MB";
		} else
		{
			float gsize = (((float) size / (float) kb) / kb) / kb;
			return String.valueOf(dformat.format(gsize)) + "GB";
		}
	}

	/**
	 * Back needs two presses. The first sets the exit flag, shows a hint and schedules
	 * ExitTimerTask to run 2000 ms later. A press while the flag is still set calls MspApp's
	 * finishActivity and then the default back handling.
	 */
	@Override
	public void onBackPressed()
	{
		// 退出程序时的提示信息
		if (!UserHelper.getIsExit())
		{
			// Setting the flag first means the next press, if it comes while the flag is still
			// set, takes the exit branch.
			UserHelper.setIsExit(true);
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			if (tExit != null)
			{
				// Cancelling the earlier task keeps only one timer task pending, the one from the
				// latest press.
				if (exitTimerTask != null)
				{ // 将原任务从队列中移除
					exitTimerTask.cancel();
				}
				exitTimerTask = new ExitTimerTask();
				tExit.schedule(exitTimerTask, 2000); // 延时两秒后执行
			}
		} else
		{
			MspApp.mDemoApp.finishActivity();
			super.onBackPressed();
		}
	}

}

/*
 * Offers five exit timers (5, 10, 20, 30 or 60 minutes) that schedule a wake-up broadcast with
 * action "MYALARMRECEIVER". getlist fills the static dataList with the row labels, and MoreAdapter
 * draws them, ticking the row whose label equals the cached "item_name" value. A tap stores the
 * chosen minutes in time, caches the label and calls onStart, which builds the PendingIntent and
 * sets the alarm only while time is positive. Tapping the ticked row again cancels the alarm.
 */
package com.zaldetro.childrenstories.intro;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.log.LogUtil;
import com.zaldetro.childrenstories.tools.ACache;
import com.zaldetro.childrenstories.tools.ConnectionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TimeSettingUI extends ConnectionManager {
	private PendingIntent pi;
	private AlarmManager am;
	public static ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	public static MoreAdapter listItemAdapter;
	private ProgressDialog progressDialog;
	boolean blockLoadingNetworkImage = false;
	/**
	 * Set to true by getView once any row is drawn as selected; onItemClick reads it to decide
	 * whether a tap may cancel.
	 */
	private boolean timeClick=false;
	private ACache mcache;
	private ListView mListView1=null;
	/**
	 * Minutes for the next alarm; -1 means nothing is pending, so onStart schedules nothing.
	 */
	private int time=-1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcache = ACache.get(this);
		setContentView(R.layout.activity_setting_time);
		
		Log.i("aa", "bbb");
		((TextView) findViewById(R.id.header_title)).setText("定时");
		Button header_left = (Button) findViewById(R.id.header_left_btn);
		header_left.setVisibility(Button.VISIBLE);
		header_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		this.getlist();
		listItemAdapter = new MoreAdapter(this, dataList);
		mListView1 = (ListView) findViewById(R.id.listView1);

		mListView1.setAdapter(listItemAdapter);
		mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The label shown in the row is the value cached and compared, so it must match
				// the text written by getlist.
				String name=((TextView)view.findViewById(R.id.name)).getText().toString();
				String item_name=mcache.getAsString("item_name");
				if(timeClick) {
					// tapping the already selected entry cancels the timer
					if((item_name!=null)&&item_name.equals(name)) {
						// am and pi are assigned in onStart, which the lifecycle runs before any
						// tap can arrive.
						am.cancel(pi);
						mcache.remove("item_name");
						Toast.makeText(TimeSettingUI.this, "取消定时退出应用",Toast.LENGTH_SHORT).show();
						listItemAdapter.notifyDataSetChanged();
						return;
					}
				}
				else {
					((ImageView)view.findViewById(R.id.imageView2)).setImageResource(R.drawable.check_ok);
				}
				// Positions map to the labels in getlist. A position above 4 leaves time
				// unchanged, but only five rows exist.
				if (position == 0) {
					time=5;
				} else if (position == 1) {
					time=10;
				} else if (position == 2) {
					time=20;
				}
				 else if (position == 3) {
					time=30; 
				 }
				 else if (position == 4) {
						time=60; 
					 }
				
				mcache.put("item_name", name);
				listItemAdapter.notifyDataSetChanged();
				// Calls onStart directly to schedule the alarm now, because time has just been set
				// above zero.
				onStart();
			}
		});
	}

	/**
	 * Clears and refills the shared static list, so repeated calls never duplicate rows.
	 */
	public void getlist() {
		dataList.clear();
		HashMap<String, Object> map;

		for (int i = 0; i < 5; i++) {
			map = new HashMap<String, Object>();
			String name = null;
			if (i == 0) {
				name = "5分钟后结束";
			} else if (i == 1) {
				name = "10分钟后结束";
			} else if (i == 2) {
				name = "20分钟后结束";
			}
			 else if (i == 3) {
				name = "30分钟后结束"; 
			 }
			 else if (i == 4) {
					name = "1小时后结束"; 
			 }
			map.put("name", name);
			dataList.add(map);
		}
		LogUtil.trace("aaa", dataList.toString());
	}

	@Override
	protected void onStart() {
		super.onStart();
			
       Intent intent = new Intent("MYALARMRECEIVER");
       intent.putExtra("msg", "定时关闭应用");
       // The action and request code 0 are the same on every call, so the PendingIntent matches
       // the one already scheduled and am.cancel(pi) can remove it.
       pi=PendingIntent.getBroadcast(this, 0, intent, 0);
       am = (AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
       if(time>0){
    	   Toast.makeText(this, time+"分之后退出应用", Toast.LENGTH_SHORT).show();
    	   // For example, time=20 gives 1000*60*20 = 1,200,000 ms from now. RTC_WAKEUP fires even
    	   // if the device sleeps.
    	   am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+(1000*60*time), pi);
    	   // The reset stops a later lifecycle onStart, such as on returning to this screen, from
    	   // scheduling again.
    	   time=-1;
       }	
	}

	public class MoreAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ViewHoder holder = new ViewHoder();
		public MoreAdapter(Context context, List<HashMap<String, Object>> list1) {
			this.context = context;
			this.list = list1;
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// The count and items come from the static dataList, not from the list passed to the
			// constructor.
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row. The single holder object is only filled and used
			// within this call.
			View view=inflater.inflate(R.layout.item_setting_time, null);
			holder.name = (TextView)view.findViewById(R.id.name);
			 String name=dataList.get(position).get("name").toString();
			holder.name.setText(name);
			holder.imageView2=(ImageView)view.findViewById(R.id.imageView2);
			String item_name=mcache.getAsString("item_name");
			if((item_name!=null)&&item_name.equals(name)){
				 holder.imageView2.setImageResource(R.drawable.check_ok);
				 timeClick=true;
			}
				
			return view;

		}

		private Context context;
		private List<HashMap<String, Object>> list = null;

		private class ViewHoder {
			ImageView imageView2;
			TextView name;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag stays true while the screen is paused, and onResume clears it.
		isActivityOut = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityOut = false;
	}

	public void onBackPressed() {
		finish();
	}
}

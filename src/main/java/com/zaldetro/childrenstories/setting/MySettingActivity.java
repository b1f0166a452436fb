/*
 * Runs the settings screen: it restores saved Weibo and QQ binding flags from ACache, wires click
 * handlers for the binding toggles, two mutually exclusive expandable sections and a feedback
 * form, and handles a two-press back exit. Binding taps start a ShareSDK login with this activity
 * as the PlatformActionListener. onComplete, onCancel and onError then write 1 or 0 under
 * "blind_sina" or "blind_qq", which onCreate reads on the next launch. Feedback text is posted on
 * a worker thread through the inherited ClientPost, and a confirmed reply reaches mhandler as
 * message 0X11, which clears the field on the main thread.
 */
package com.zaldetro.childrenstories.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.zaldetro.childrenstories.MspApp;
import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.UserHelper;
import com.zaldetro.childrenstories.bean.ParseResultBean;
import com.zaldetro.childrenstories.bean.UserBean;
import com.zaldetro.childrenstories.intro.MyStoryListUI;
import com.zaldetro.childrenstories.intro.StoryListUI;
import com.zaldetro.childrenstories.intro.StoryPlay;
import com.zaldetro.childrenstories.recommend.RecommendActivity;
import com.zaldetro.childrenstories.tools.ACache;
import com.zaldetro.childrenstories.tools.ConnectionManager;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONStringer;

public class MySettingActivity extends ConnectionManager implements PlatformActionListener{
	private ACache mcache;
	private ImageView  iv_blind_qq, iv_blind_sinlan,iv_ours_up,iv_question_arrow,mysetting_send;
	private RelativeLayout mysetting_ours,mysetting_question;
	private TextView mysetting_tv_aboutours;
	private ScrollView mysetting_sv;
	private EditText mysetting_et;
	private UserBean userBean;
	private int aboutoursHeight;
	/**
	 * Expanded state of the two sections and whether each account is bound; the binding flags
	 * mirror the cached 1 values and decide which icon and which click branch apply.
	 */
	private boolean ours_down = false, question_down = false, blind_qq = false, blind_sina = false;
	/**
	 * Custom action code passed to customerProtocol for the Weibo request.
	 */
	private static final short ACTION_SINAWEIBO = 5;
	private static final short ACTION_QZONE = 6;
	 /**
	  * Bottom-tab navigation: each tab id selects the target activity, and the single
	  * startActivity call at the end launches it.
	  */
	 private View.OnClickListener  footerListener=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				switch (v.getId()) {
				case R.id.tab1:
					intent.setClass(MySettingActivity.this, StoryListUI.class);
					break;
				case R.id.tab2:
					intent.setClass(MySettingActivity.this, MyStoryListUI.class);
					break;
				case R.id.tab3:
					if(StoryListUI.isPlaying){
						intent.setClass(MySettingActivity.this, StoryPlay.class);
					}else 
					{
						// With nothing playing, the player is seeded with the first story in
						// StoryListUI.dataList. It goes into the bundle as "info" and is cached
						// under "story_" plus its ident (ident 7 gives "story_7"), with "id" set
						// to 0. Both playing flags are then set, so the next tab3 tap skips this
						// branch.
						Toast.makeText(MySettingActivity.this, "正在启动播放", Toast.LENGTH_LONG).show();
						intent.setClass(MySettingActivity.this, StoryPlay.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("info", StoryListUI.dataList.get(0));
						String kname="story_"+StoryListUI.dataList.get(0).get("ident").toString();
						mcache.put(kname, StoryListUI.dataList.get(0));
						mcache.put("id", 0);
						StoryListUI.isPlaying=true;
						UserBean.is_playing=true;
						intent.putExtras(bundle);
						
					}
					
					break;
				case R.id.tab4:
					intent.setClass(MySettingActivity.this, RecommendActivity.class);
					break;

				default:
					break;
				}
				  startActivity(intent);
			}
		};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysetting);
		ShareSDK.initSDK(this);
		mcache = ACache.get(this);
        // Only a stored 1 marks an account bound; the 0 written by the callbacks, or any other
        // value, leaves the flag false.
        int i = mcache.getAsInt("blind_sina");
		if (i == 1) {
			blind_sina = true;
		} else {
			blind_sina = false;
		}

		int j = mcache.getAsInt("blind_qq");
		if (j == 1) {
			blind_qq = true;
		} else {
			blind_qq = false;
		}
		((Button)findViewById(R.id.header_left_btn)).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.header_title)).setText("设置");
		mysetting_et = (EditText) findViewById(R.id.mysetting_et);
		mysetting_et.clearFocus();
		mysetting_ours = (RelativeLayout) findViewById(R.id.mysetting_ours);
		mysetting_question = (RelativeLayout) findViewById(R.id.mysetting_question);
		mysetting_tv_aboutours = (TextView) findViewById(R.id.mysetting_tv_aboutours);
		
		iv_blind_qq = (ImageView) findViewById(R.id.iv_blind_qq);
		iv_blind_sinlan = (ImageView) findViewById(R.id.iv_blind_sinlan);
		iv_ours_up = (ImageView) findViewById(R.id.iv_ours_up);
		iv_question_arrow = (ImageView) findViewById(R.id.iv_question_arrow);
		
		mysetting_send = (ImageView) findViewById(R.id.mysetting_send);		
		mysetting_sv = (ScrollView) findViewById(R.id.mysetting_sv);	
		
		
		iv_blind_sinlan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!blind_sina) {
					// block repeated taps while the login is in progress
					iv_blind_sinlan.setClickable(false);
					loginWb();
					// Clickability returns after 3000 ms whatever the login outcome, so a slow or
					// abandoned login can be retried.
					iv_blind_sinlan.postDelayed(new Runnable() {
						@Override
						public void run() {
							iv_blind_sinlan.setClickable(true);
						}
					}, 3000);
				} else {
					// Unbinding is local here: it deletes the cache key and resets the icon and
					// flag without calling the platform.
					Toast.makeText(MySettingActivity.this, "取消绑定新浪微博", Toast.LENGTH_LONG)
							.show();
					mcache.remove("blind_sina");
					iv_blind_sinlan
							.setImageResource(R.drawable.mysetting_sinlan2);
					blind_sina = false;

				}

			}
		});

		iv_blind_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern as the Weibo toggle, using the QQ flag, cache key and icons.
				if (!blind_qq) {
					iv_blind_qq.setClickable(false);
					loginQQ();
					iv_blind_qq.postDelayed(new Runnable() {
						@Override
						public void run() {
							iv_blind_qq.setClickable(true);
						}
					}, 3000);
				} else {
					Toast.makeText(MySettingActivity.this, "取消绑定QQ", Toast.LENGTH_LONG).show();
					mcache.remove("blind_qq");
					iv_blind_qq.setImageResource(R.drawable.mysetting_qq2);
					blind_qq = false;
				}
			}
		});

		mysetting_ours.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The about and question sections act as an accordion: opening one closes the
				// other, and the question row's topMargin tracks whether the about text is shown.
				if (ours_down) {
					mysetting_tv_aboutours.setVisibility(View.INVISIBLE);
					ours_down = false;
					RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)mysetting_question.getLayoutParams();
		            para.topMargin = 0;
		            mysetting_question.setLayoutParams(para);
		            iv_ours_up.setImageResource(R.drawable.mysetting_arrow_up);
				} else {
			
					mysetting_tv_aboutours.setVisibility(View.VISIBLE);
					ours_down = true;
					RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)mysetting_question.getLayoutParams();
		            // Pushes the question row below the about text with a 5 px gap, so a 120 px
		            // tall text gives a topMargin of 125. The height comes from the laid-out view,
		            // which INVISIBLE, unlike GONE, keeps measured.
		            para.topMargin = mysetting_tv_aboutours.getHeight()+5;
		            mysetting_question.setLayoutParams(para);
		            iv_ours_up.setImageResource(R.drawable.mysetting_arrow_down);
		            
		            if(question_down){
		            	mysetting_sv.setVisibility(View.GONE);
		            	question_down = false;
		            	iv_question_arrow.setImageResource(R.drawable.mysetting_arrow_up);
		            }
				}

			}
		});

		mysetting_question.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (question_down) {
					// The question panel uses GONE, so hiding it frees its space and needs no
					// margin change.
					mysetting_sv.setVisibility(View.GONE);
					question_down = false;
					iv_question_arrow.setImageResource(R.drawable.mysetting_arrow_up);
				}else {
					mysetting_sv.setVisibility(View.VISIBLE);
					question_down = true;
					iv_question_arrow.setImageResource(R.drawable.mysetting_arrow_down);
					if(ours_down){
						mysetting_tv_aboutours.setVisibility(View.INVISIBLE);
						ours_down = false;
						RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams)mysetting_question.getLayoutParams();
			            para.topMargin = 0;
			            mysetting_question.setLayoutParams(para);
			            iv_ours_up.setImageResource(R.drawable.mysetting_arrow_up);
					}

				}

			}
		});

		mysetting_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only non-empty text is sent. The network call runs on a new thread so the click
				// returns at once, and the field is cleared later, only on a confirmed reply.
				final String content = mysetting_et.getText().toString();
				if(content != null && !content.equals("")){
					new Thread(new Runnable(){

						@Override
						public void run() {
							sendQuestion(content);
							
						}
						
					}).start();
					
				}else {
					Toast.makeText(MySettingActivity.this, "文本框不能为空！", Toast.LENGTH_LONG).show();
				}

			}
		});

		if (blind_sina) {
			iv_blind_sinlan.setImageResource(R.drawable.mysetting_sinlan);
		}
		if (blind_qq) {
			iv_blind_qq.setImageResource(R.drawable.mysetting_qq);
		}

			mysetting_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Gaining focus clears the hint and puts the cursor after any existing text;
					// losing focus with an empty field restores the hint.
					if(hasFocus){
						Log.i("getText() == null", "xxx"+mysetting_et.getText().length());
						mysetting_et.setHint("");
						mysetting_et.setSelection(mysetting_et.getText().length());
					}else{
						if(mysetting_et.getText().length() == 0)
							mysetting_et.setHint("请输入...");
					}
					
				}
			});

	}
	
	public void mySettingSend(View v) {
		Log.i("mySettingSend", "mySettingSend");
	}
	
	private void loginWb() {
		Toast.makeText(this, "正在连接新浪微博...", Toast.LENGTH_LONG).show();
        ShareSDK.initSDK(this);
        // Any saved authorization is removed first, so every bind tap runs a fresh login, and its
        // outcome arrives through the callbacks on this activity.
        Platform weibo = ShareSDK.getPlatform(this,"SinaWeibo");
		if (weibo.isValid()) {
			weibo.removeAccount();
		}
		weibo.setPlatformActionListener(this);
		String url = "https://api.weibo.com/2/statuses/friends_timeline.json";
		String method = "GET";
		short customerAction = ACTION_SINAWEIBO;
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put("count", 20);
		values.put("page", 1);
		// The custom request asks for page 1 with 20 entries and carries ACTION_SINAWEIBO as its
		// action code.
		weibo.customerProtocol(url, method, customerAction, values, null);
	}


	private void loginQQ() {
		Toast.makeText(this, "正在连接QQ...", Toast.LENGTH_LONG).show();
        ShareSDK.initSDK(this);
        Platform qzone = ShareSDK.getPlatform (this,"QZone");
        if(qzone.isValid()){
        	qzone.removeAccount();
        }
		qzone.setPlatformActionListener(this);
		// The user request with a null account starts the QZone flow, and its outcome reaches
		// onComplete, onCancel or onError below.
		qzone.showUser(null);
	}
	
    @Override
    protected void onStart() {
        super.onStart();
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
		public void onBackPressed() {
		        // The first press sets the shared exit flag, shows a toast and, when tExit exists,
		        // replaces any pending ExitTimerTask with one due in 2000 ms. A press while the
		        // flag is set finishes through MspApp and then runs the default back handling.
		        if (!UserHelper.getIsExit()) {
		        	UserHelper.setIsExit(true);
		            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();

		            if (tExit != null) {
		                if (exitTimerTask != null) {
		                    exitTimerTask.cancel();
		                }
		                exitTimerTask = new ExitTimerTask();
		                tExit.schedule(exitTimerTask, 2000);
		            }
		        } else {
					MspApp.mDemoApp.finishActivity();
					super.onBackPressed();
		        }
	}
	
	public void sendQuestion(String content){
		// Any exception while building or posting is caught and dropped, so the user sees no
		// message.
		try {
			// The "u" parameter identifies the sender by the uuid and uid from UserBean.myInfoBean
			// and is stored in the inherited mJson field.
			mJson = new JSONStringer().object()
					.key("uuid").value(UserBean.myInfoBean.getUuId())
					.key("uid").value(UserBean.myInfoBean.getUserId())
					.endObject().toString();
			// The feedback body holds an empty mobile, an empty email and the typed content.
			JSONStringer mJson2 = new JSONStringer();
			mJson2.object();
			mJson2.key("mobile").value("");
			mJson2.key("email").value("");
			mJson2.key("content").value(content);
			mJson2.endObject();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("u", mJson));
			params.add(new BasicNameValuePair("member_feedback", mJson2.toString()));
			ClientPost(params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					Log.v("response", response+"");
					// Sent only for a reply without an error code; a failed post shows nothing.
					errorTest(response, "member_feedback");
					if (response != null && !ParseResultBean.getIsErrorExist())
						mhandler.sendEmptyMessage(0X11);
				}
			});
		} catch (Exception e) {
		}
	}
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views; 0X11 is the only code it acts on.
	 */
	private Handler mhandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0X11){
				Toast.makeText(MySettingActivity.this, "发送成功！", Toast.LENGTH_LONG).show();
				mysetting_et.setText("");
			}

		}
	};
	@Override
	public void onCancel(Platform platform, int action) {
		Log.i("plat-onCancel", platform.getName());

		// Callbacks may arrive off the main thread, so toasts and icon changes go through
		// runOnUiThread while cache writes run directly. A cancel stores 0 for the platform, which
		// onCreate later reads as unbound.
		if ("SinaWeibo".equals(platform.getName())) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MySettingActivity.this, "取消绑定新浪微博", Toast.LENGTH_LONG).show();
				}
			});
			mcache.put("blind_sina", 0);
		} else if ("QZone".equals(platform.getName())) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MySettingActivity.this, "取消绑定QQ", Toast.LENGTH_LONG).show();
				}
			});
			mcache.put("blind_qq", 0);
		}

	}
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
		Log.i("plat-onComplete", platform.getName());
        if ("SinaWeibo".equals(platform.getName())) {       	
            runOnUiThread(new Runnable() {	
				@Override
				public void run() {
					 Toast.makeText(MySettingActivity.this, "绑定新浪微博成功", Toast.LENGTH_LONG).show();
				        iv_blind_sinlan.setImageResource(R.drawable.mysetting_sinlan);
				}
        	});
            // The flag is set on the calling thread right after the icon change is posted, and the
            // cached 1 restores the bound state on the next onCreate.
            blind_sina = true;
            mcache.put("blind_sina", 1);
        }else if("QZone".equals(platform.getName()))
        {
			Log.i("plat-onComplete2", platform.getName());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MySettingActivity.this, "绑定QQ成功", Toast.LENGTH_LONG).show();
					iv_blind_qq.setImageResource(R.drawable.mysetting_qq);
				}
			});
			blind_qq = true;
			mcache.put("blind_qq", 1);
        }
	}
	@Override
	public void onError(Platform platform, int action, Throwable throwable) {	
        // An error only stores 0 for the platform and shows nothing to the user.
        if ("SinaWeibo".equals(platform.getName())) {
            mcache.put("blind_sina", 0);
        }else if("QZone".equals(platform.getName()))
        {
			mcache.put("blind_qq", 0);
        }
	}

}

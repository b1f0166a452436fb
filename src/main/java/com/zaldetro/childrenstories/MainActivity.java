/*
 * Runs the startup screen. It collects device details into the shared UserBean.myInfoBean, shows a
 * spinning or downloaded start image, and, when a connection exists, posts a member_login request.
 * A login with no error leads to getAboutInfo, whose onFinish opens MainTabActivity and closes
 * this screen. Without a connection, or when the login request fails, setNetworkMethod offers
 * network settings, and onResume repeats init when isloginPOP is set. A background thread
 * meanwhile writes a share image to storage and records its path in the static TEST_IMAGE.
 */
package com.zaldetro.childrenstories;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.zaldetro.childrenstories.api.ApiManager;
import com.zaldetro.childrenstories.bean.JointActionBean;
import com.zaldetro.childrenstories.bean.ParseManage;
import com.zaldetro.childrenstories.bean.ParseResultBean;
import com.zaldetro.childrenstories.bean.UserBean;
import com.zaldetro.childrenstories.tools.ACache;
import com.zaldetro.childrenstories.tools.ConnectionManager;
import com.zaldetro.childrenstories.tools.imageCache.ImageDownloader;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONStringer;

public class MainActivity extends ConnectionManager implements Handler.Callback {

	protected static final String LOG = "MainActivity";
	/**
	 * Coordinates kept as strings with a default of "0"; nothing in this class changes them.
	 */
	private String LAT = "0"; // 纬度
	private String LNG = "0"; // 经度
	private NetworkReceiver networkReceiver;
	private int flag = 0;
	private boolean firstflag = true;
	/**
	 * Starts with a slash because initImagePath appends it directly to a directory path.
	 */
	private static final String FILE_NAME = "/share_icon_100.jpg";
	/**
	 * Absolute path of the share image, or null if initImagePath failed. It is written from a
	 * background thread, so a reader that runs before that thread finishes sees null.
	 */
	public static String TEST_IMAGE;

	/**
	 * Static, so its contents outlive any single instance of this activity.
	 */
	public static ArrayList<JointActionBean> ja_list = new ArrayList<JointActionBean>();

	UserBean userBean;
	ParseResultBean resultBean;
	private int orientation;
	ImageView loading_img;
	private ImageDownloader imageDownloader;
	private ACache mcache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);

		mcache = ACache.get(this);
		imageDownloader = new ImageDownloader(this);
		setContentView(R.layout.activity_main);

		orientation = getResources().getConfiguration().orientation;
		Log.i(LOG, "onCreate");
		UserHelper.hasdestoryApp = false;

		userBean = new UserBean();
		// Called before any use of the static UserBean.myInfoBean, which every later step here and
		// in init reads or fills.
		userBean.myInfoBean();
		UserBean.myInfoBean.setOs_version(Build.VERSION.RELEASE);
		UserBean.myInfoBean.setOs("Android");
		UserBean.myInfoBean.setDevice_name(Build.MODEL);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		UserBean.myInfoBean.setScreen_h(dm.heightPixels + "");
		UserBean.myInfoBean.setScreen_w(dm.widthPixels + "");

		// The UUID must be set before init, which sends it as uuid in member_login.
		saveDeviceUuid();
		String start_ad_url = UserBean.myInfoBean.getStart_ad_url();
		loading_img = (ImageView) findViewById(R.id.imageView1);
		// A null URL leaves the image untouched, "no" spins the default image, and any other value
		// is treated as an image URL and downloaded into the same view.
		if (start_ad_url != null) {
			if (start_ad_url.equals("no")) {
				Animation anim = AnimationUtils.loadAnimation(this,R.anim.loading_anim_rotate);
				anim.setInterpolator(new LinearInterpolator());
				loading_img.startAnimation(anim);
			} else {
				imageDownloader.download(start_ad_url, loading_img);
			}
		}

		// Only one path runs: without a connection, NetworkReceiver is flagged and the settings
		// prompt replaces the login.
		if (!isConn(getApplicationContext())) {
			Log.d("Main", "onCreate1");
			NetworkReceiver.noConnectivity = true;
			setNetworkMethod(MainActivity.this);
		} else {
			init();
		}

		networkReceiver = new NetworkReceiver();
		registerReceiver(networkReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		// The handler posts to this thread's looper; handleMessage returns false, so the delayed
		// message 1 does no work in this class.
		Handler handler = new Handler(this);
		new Thread() {
			public void run() {
				// Runs off the main thread because it may decode and write a bitmap.
				initImagePath();
				handler.sendEmptyMessageDelayed(1, 100);
			};
		}.start();

		try {
			ApplicationInfo appInfo = this.getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			appInfo.metaData.getString("BaiduMobAd_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		MobclickAgent.setDebugMode(true);
		MobclickAgent.updateOnlineConfig(this);

		// 以apikey的方式登录，一般放在主Activity的onCreate中。
		PushManager.startWork(getApplicationContext(),
				0,
				PushUtils.getMetaValue(this, "api_key"));

	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Uses external storage when it is mounted and present, otherwise the app's files directory.
	 * The drawable is written as a JPEG at quality 60 only when the file does not yet exist, so an
	 * existing file is kept as it is. Any Throwable sets TEST_IMAGE to null.
	 */
	private void initImagePath() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()
						+ FILE_NAME;
			}
			Log.i("TEST_IMAGE", TEST_IMAGE);
			File file = new File(TEST_IMAGE);
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.share_icon_100);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 60, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG, "onDestroy");
		super.onDestroy();
		// Flag shared through UserHelper: onCreate resets it to false and onDestroy sets it to
		// true.
		UserHelper.hasdestoryApp = true;
		// Pairs with the registerReceiver call in onCreate, which registers one receiver per
		// instance.
		unregisterReceiver(networkReceiver);
	}

	/**
	 * Builds the member_login JSON from myInfoBean, so the device fields and the UUID must be set
	 * first. The response handler chooses between an error path, the about request and the
	 * settings prompt. JSON or other exceptions are only printed, and the screen stays as it is.
	 */
	private void init() {
		Log.i(LOG, "init");
		JSONStringer mJson2;
		try {
			mJson2 = new JSONStringer();
			mJson2.object();
			mJson2.key("uuid").value(UserBean.myInfoBean.getUuId());
			mJson2.key("own_version").value(getVersionCode(this));
			mJson2.key("os").value(UserBean.myInfoBean.getOs());
			mJson2.key("os_version").value(UserBean.myInfoBean.getOs_version());
			mJson2.key("device_name").value(
					UserBean.myInfoBean.getDevice_name());
			mJson2.key("screen_w").value(UserBean.myInfoBean.getScreen_w());
			mJson2.key("screen_h").value(UserBean.myInfoBean.getScreen_h());
			mJson2.key("source").value("childrenStories");
			mJson2.key("first_reg").value(1);

			Log.i("mJson2.toString()", mJson2.toString());
			mJson2.endObject();

			List<NameValuePair> params = new ArrayList<NameValuePair>();

			// The u parameter is sent as an empty JSON object alongside the login payload.
			params.add(new BasicNameValuePair("u", "{}"));
			params.add(new BasicNameValuePair("member_login", mJson2.toString()));
			ClientPost(params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					Log.i("response mem_login", response);
					// The response is stored statically in ParseResultBean; if the stored result
					// is null, nothing further happens and the start screen stays.
					ParseResultBean.setResultDate(response);
					if (ParseResultBean.getResultDate() != null) {
						
						parseULogin(ParseResultBean.getResultDate(),
								MainActivity.this);
						
						// Read again after parseULogin because the value used in onCreate was read
						// before the login response arrived; null or "no" leaves the current
						// image.
						String start_ad_url = UserBean.myInfoBean.getStart_ad_url(); 
						if(start_ad_url != null && !start_ad_url.equals("no")){
							imageDownloader.download(start_ad_url,loading_img);
						}

						// E0004 is only logged, E0014 shows a dialog whose button ends the process
						// with System.exit(0), and any other error code does nothing, so in every
						// error case the app stays on this screen.
						if (ParseResultBean.isErrorExist) {
							if (ParseResultBean.getErrorCode().equals("E0004")) {
								Log.i(LOG, "E0004");
							} else if (ParseResultBean.getErrorCode().equals(
									"E0014")) {
								AlertDialog alertDialog = new AlertDialog.Builder(
										MainActivity.this)
										.setIcon(R.drawable.ic_launcher)
										.setMessage("请到电子市场更新您的软件！！")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														System.exit(0);
														arg0.dismiss();
													}
												}).create();
								alertDialog.show();
							}

						} else {
							// Only an error-free login moves on toward the tab screen.
							getAboutInfo();
						}
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					// the login did not reach the server: offer the settings, and log in again on return
					setNetworkMethod(MainActivity.this);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception ex1) {
			ex1.printStackTrace();
		}
	}

	/**
	 * The about data is parsed only on success, but onFinish runs after success or failure. The
	 * app therefore reaches MainTabActivity even when this request fails; finish and ShutDowns
	 * then close this screen after the next one starts.
	 */
	private void getAboutInfo() {
		ClientPost(ApiManager.getAboutInfo(), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				ParseManage.ParseAboutInfo(content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, MainTabActivity.class);
				startActivity(intent);
				MainActivity.this.finish();
				ShutDowns();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isConn(MainActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isloginPOP is inherited. When it is set, the login is retried, and the flag is cleared
		// first so that a later resume does not post again.
		if(isloginPOP){
			isloginPOP = false;
			init();
		}
		isConn(MainActivity.this);
		// Counts resumes; the count is not read anywhere in this class.
		flag++;
	}

	/**
	 * 生成并保存设备UUID
	 */
	public void saveDeviceUuid() {

		// The value from md5UUID becomes the device identifier sent to the server.
		DeviceUuidFactory uuidFactory = new DeviceUuidFactory(this);
		UserBean.myInfoBean.setUuId(uuidFactory.md5UUID());

	}

	/**
	 * Reads the whole file in 1024-char chunks with FileReader, which uses the platform default
	 * charset. A missing file throws IOException to the caller.
	 */
	public static String loadFileAsString(String filePath) throws IOException {
		StringBuffer fileData = new StringBuffer(1000);
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		char[] buf = new char[1024];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1) {
			String readData = String.valueOf(buf, 0, numRead);
			fileData.append(readData);
		}
		reader.close();
		return fileData.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(LOG, "onKeyDown");
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Cancels pending requests through the inherited connectCancel before finishing; the
			// key event is still passed to super.
			connectCancel(this);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}

package com.zaldetro.childrenstories;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldetro.childrenstories.bean.UserBean;
import com.zaldetro.childrenstories.down.PlayerService;
import com.zaldetro.childrenstories.intro.StoryListUI;
import com.zaldetro.childrenstories.tools.ACache;

/**
 * Receives the sleep timer's MYALARMRECEIVER broadcast (set in TimeSettingUI) and closes the app:
 * stops the player service, clears the playing flags and the timer screen's mark ("item_name")
 * and finishes every activity.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !"定时关闭应用".equals(intent.getStringExtra("msg")))
			return;
		context.stopService(new Intent(context, PlayerService.class));
		UserBean.is_playing = false;
		StoryListUI.isPlaying = false;
		ACache.get(context).remove("item_name");
		if (MspApp.mDemoApp != null)
			MspApp.mDemoApp.finishActivity();
	}
}

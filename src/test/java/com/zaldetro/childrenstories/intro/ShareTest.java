/*
 * Robolectric test of sharing from StoryPlay. setUp fetches the about info from the test server
 * and waits until UserBean holds it. The test opens the player for story 7, clicks share once its
 * listener is set, and takes the last message logged under the tag OneKeyShareCallback. That
 * message must hold the share sentence built from the story's title and the id 7.
 */
package com.zaldetro.childrenstories.intro;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldetro.childrenstories.AppHost;
import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.api.ApiManager;
import com.zaldetro.childrenstories.bean.ParseManage;
import com.zaldetro.childrenstories.bean.UserBean;
import com.zaldetro.childrenstories.tools.ConnectionManager;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Before
	public void setUp() throws Exception {
		AppHost.pauseFrames();
		AppHost.server();
		// It is cleared first, so the wait below only ends after this fetch has been parsed.
		UserBean.setAboutBean(null);
		ConnectionManager.ClientPost(ApiManager.getAboutInfo(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				ParseManage.ParseAboutInfo(content);
			}
		});
		assertTrue(AppHost.pump(() -> UserBean.getAboutBean() != null, 60000));
	}

	@After
	public void tearDown() throws Exception {
		AppHost.settle();
	}

	@Test
	public void shareOfPlayingStoryLogsItsTitleAndId() throws Exception {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("id", "7");
		info.put("cate_id", "1");
		info.put("ident", "ident_7");
		info.put("theme_ident", "theme_ident_1");
		info.put("title", "小熊过河");
		info.put("content", "小熊过河的故事。");
		info.put("size", "1024");
		info.put("like_num", "3");
		info.put("filename", "files/story_7.wav");
		info.put("duration", "04:10");
		info.put("progress", 0);
		StoryPlay play = Robolectric.buildActivity(StoryPlay.class, new Intent().putExtra("info", info)).setup().get();
		final View share = play.findViewById(R.id.imageBtnShare);
		assertTrue(AppHost.pump(() -> share.hasOnClickListeners(), 60000));
		// Logs from opening the screen are dropped, so the loop below only sees the share click's
		// output.
		ShadowLog.clear();
		share.performClick();
		String logged = null;
		// The loop keeps the last message for the tag; it stays null if nothing was logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OneKeyShareCallback")) {
			logged = item.msg;
		}
		// The message argument is the logged text, which may be null, so a failure shows what was
		// logged.
		assertTrue(logged, logged != null && logged.contains("我在儿童故事里听《小熊过河》，故事编号7，"));
	}
}

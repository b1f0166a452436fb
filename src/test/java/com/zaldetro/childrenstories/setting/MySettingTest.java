package com.zaldetro.childrenstories.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.zaldetro.childrenstories.AppHost;
import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.tools.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MySettingTest {
	private StubServer server;
	private MySettingActivity act;

	@Before
	public void setUp() throws Exception {
		server = AppHost.server();
		act = Robolectric.buildActivity(MySettingActivity.class).setup().get();
	}

	@Test
	public void tapsBindAndUnbindWeiboAndQq() throws Exception {
		// Each platform is checked with its icon view, its cache key and its bound and unbound
		// drawables.
		check(R.id.iv_blind_sinlan, "blind_sina", R.drawable.mysetting_sinlan, R.drawable.mysetting_sinlan2);
		check(R.id.iv_blind_qq, "blind_qq", R.drawable.mysetting_qq, R.drawable.mysetting_qq2);
	}

	private void check(int id, String key, int bound, int unbound) throws Exception {
		final ImageView iv = act.findViewById(id);
		assertEquals(unbound, AppHost.icon(iv));
		// The first tap binds: the icon switches to the bound drawable and the key holds 1.
		iv.performClick();
		assertEquals(bound, AppHost.icon(iv));
		assertEquals(1, ACache.get(act).getAsInt(key));
		// The second tap waits until the icon is clickable again, since the bind may leave it
		// unclickable for a while.
		assertTrue(AppHost.pump(() -> iv.isClickable(), 60000));
		iv.performClick();
		assertEquals(unbound, AppHost.icon(iv));
		// Unbinding removes the key entirely, so getAsObject returns null rather than a stored 0.
		assertEquals(null, ACache.get(act).getAsObject(key));
	}

	@Test
	public void feedbackReachesServerAndFieldClears() throws Exception {
		int before = server.feedback().size();
		act.findViewById(R.id.mysetting_question).performClick();
		final EditText et = act.findViewById(R.id.mysetting_et);
		et.setText("hello");
		act.findViewById(R.id.mysetting_send).performClick();
		// The pump waits for both the server to receive the text and the field to clear, so
		// neither step is checked too early.
		assertTrue(AppHost.pump(() -> server.feedback().size() > before && et.length() == 0, 60000));
		assertEquals("hello", server.feedback().get(before));
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedFeedbackIsNotShownAsSent() throws Exception {
		// With the server refusing requests, the success toast must not appear within 5 s and the
		// typed text must stay in the field.
		server.setClosed(true);
		final EditText et = act.findViewById(R.id.mysetting_et);
		et.setText("hello");
		act.findViewById(R.id.mysetting_send).performClick();
		assertFalse(AppHost.pump(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("hello", et.getText().toString());
	}

	/** ShareSDK reports a cancelled sign-in on its own thread. */
	@Test
	public void cancelledLoginFromSdkThreadShowsToast() throws Exception {
		// onCancel is called off the main thread, so the activity must post its toast to the main
		// looper.
		Thread sdk = new Thread(() -> act.onCancel(ShareSDK.getPlatform(act, "QZone"), Platform.ACTION_USER_INFOR));
		sdk.start();
		sdk.join(60000);
		// This short pump lets the posted toast run before the toast text is read.
		AppHost.pump(() -> false, 100);
		assertEquals("取消绑定QQ", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ACache.get(act).getAsInt("blind_qq"));
	}

	@Test
	public void emptyFeedbackIsRefused() throws Exception {
		int before = server.feedback().size();
		act.findViewById(R.id.mysetting_send).performClick();
		assertEquals("文本框不能为空！", ShadowToast.getTextOfLatestToast());
		// No second toast within 2 s shows that the empty send stops at the first check.
		assertFalse(AppHost.pump(() -> ShadowToast.shownToastCount() > 1, 2000));
		assertEquals(before, server.feedback().size());
	}
}

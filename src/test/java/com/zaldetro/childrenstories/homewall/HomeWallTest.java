/*
 * Robolectric tests of HomeWallUI against the local test server. setUp clears the banner and theme
 * lists in UserBean, so each test starts with nothing in memory. The first test fetches and parses
 * the theme index itself, waits for the banners, and checks the three ViewFlow pages and their
 * loaded image. A tap on the page must then open BannerDetailView with the banner's title and
 * HTML, and a second screen with no list in memory must rebuild it from the cache. The second test
 * opens with no banners at all and checks the list view and the first back press.
 */
package com.zaldetro.childrenstories.homewall;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zaldetro.childrenstories.AppHost;
import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.UserHelper;
import com.zaldetro.childrenstories.api.ApiManager;
import com.zaldetro.childrenstories.bean.ParseManage;
import com.zaldetro.childrenstories.bean.UserBean;
import com.zaldetro.childrenstories.tools.ConnectionManager;
import com.zaldetro.childrenstories.widget.ViewFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeWallTest {

	@Before
	public void setUp() throws Exception {
		AppHost.server();
		UserBean.bannerActivity = null;
		UserBean.themeCateActivity = null;
	}

	/** The theme index from the server becomes the banner pages; a tap opens that banner's detail. */
	@Test
	public void showsFetchedBannersAndOpensDetail() throws Exception {
		// The reply is parsed by ParseManage.ParseHomeIndexList, which is what fills
		// UserBean.bannerActivity for the wait below.
		ConnectionManager.ClientPost(ApiManager.getThemeCateList(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				ParseManage.ParseHomeIndexList(content);
			}
		});
		// The request runs asynchronously, so pump gets the condition and up to 60000 ms, and the
		// test continues only if it reports true.
		assertTrue(AppHost.pump(() -> UserBean.bannerActivity != null, 60000));
		HomeWallUI home = open();
		ViewFlow flow = (ViewFlow) home.findViewById(R.id.viewflow);
		assertEquals(3, flow.getAdapter().getCount());
		ImageView page = (ImageView) flow.getSelectedView();
		// The page's image loads asynchronously, so the tap waits for a BitmapDrawable 64 pixels
		// wide to be in place.
		assertTrue(AppHost.pump(() -> page.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() == 64, 60000));
		// The tap goes through the window's touch dispatch instead of performClick, so ViewFlow's
		// own touch handling decides what opens.
		tap(home, flow);
		Intent it = AppHost.nextActivity();
		assertEquals(BannerDetailView.class.getName(), it.getComponent().getClassName());
		assertEquals("睡前故事专辑", it.getStringExtra("a_title"));
		assertEquals("<p>每晚一个温暖的睡前故事，陪伴宝宝安然入睡。</p>", it.getStringExtra("a_content"));

		// With no list in memory the screen reads the banners back from its cache.
		UserBean.bannerActivity = null;
		assertEquals(3, ((ViewFlow) open().findViewById(R.id.viewflow)).getAdapter().getCount());
		assertEquals("睡前故事专辑", UserBean.bannerActivity.get(0).getName());
	}

	/** A connected start with no banners in memory or in the cache shows the list; back asks once more. */
	@Test
	public void opensWithoutBannersAndBackAsksAgain() throws Exception {
		HomeWallUI home = open();
		assertNotNull(home.findViewById(R.id.home_listview));
		// With the exit flag cleared, the first back press shows the prompt toast instead of
		// finishing.
		UserHelper.setIsExit(false);
		home.onBackPressed();
		assertEquals("再按一次可退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
	}

	private static HomeWallUI open() {
		HomeWallUI home = Robolectric.buildActivity(HomeWallUI.class).setup().get();
		ShadowLooper.idleMainLooper();
		return home;
	}

	/** A finger's tap on the middle of the view, through the window as the user gives it. */
	private static void tap(HomeWallUI home, View v) {
		// A view that is not shown has no meaningful window position to aim at.
		assertTrue(v.isShown());
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The point is the view's centre in window coordinates; for example, a 480×200 view at (0,
		// 100) is tapped at (240, 200).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		View decor = home.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event goes to the same point, 50 ms after the down event.
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}
}

/*
 * Robolectric tests of StoryListUI's first tab against the test server, which serves 27 stories.
 * The first page shows the newest 20, with ids falling from 27 to 8, and the footer's "load more"
 * adds the rest. A row tap must start StoryPlay with that story, and a row's play icon must start
 * PlayerService with MSG 1 and show the pause icon. The list data and adapter are static, so setUp
 * clears them, and a second screen must reload page one instead of appending.
 */
package com.zaldetro.childrenstories.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zaldetro.childrenstories.AppHost;
import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.bean.UserBean;
import com.zaldetro.childrenstories.down.PlayerService;
import com.zaldetro.childrenstories.homewall.XListView;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The story list (tab 1) against the stand-in server: first page, "load more", row and play icon. */
@RunWith(RobolectricTestRunner.class)
public class StoryListTest {

	@Before
	public void setUp() throws Exception {
		AppHost.server();
		// These static fields are shared by every StoryListUI, so leftovers from one test would
		// change the next test's counts.
		StoryListUI.dataList.clear();
		StoryListUI.listItemAdapter = null;
		StoryListUI.isPlaying = false;
		StoryPlay.story_info = null;
		UserBean.is_playing = false;
	}

	@Test
	public void listShowsNewestTwentyThenMoreAndStartsPlay() throws Exception {
		StoryListUI ui = open();
		XListView list = (XListView) ui.findViewById(R.id.listView1);
		assertEquals(20, StoryListUI.dataList.size());
		assertEquals("小鲸鱼回家", title(row(list, 0)));
		assertEquals("雨后的彩虹桥", title(row(list, 19)));
		loadMore(list, 27);
		assertEquals("小兔子找月亮", title(row(list, 26)));

		row(list, 1).performClick();
		Intent play = AppHost.nextActivity();
		assertEquals(StoryPlay.class.getName(), play.getComponent().getClassName());
		// Row 1 holds the second newest story, id 26, since ids run from 27 down.
		assertEquals("26", ((Map<?, ?>) play.getSerializableExtra("info")).get("id"));

		row(list, 2).findViewById(R.id.imageView1).performClick();
		Intent service = shadowOf(AppHost.app()).getNextStartedService();
		assertEquals(PlayerService.class.getName(), service.getComponent().getClassName());
		assertEquals(1, service.getIntExtra("MSG", 0));
		// The play icon sets the shared current story to row 2, id 25.
		assertEquals("25", StoryPlay.story_info.get("id"));
		ImageView pre = (ImageView) row(list, 2).findViewById(R.id.imageViewPre);
		assertEquals(R.drawable.icon_pause, AppHost.icon(pre));
	}

	@Test
	public void pagingGivesServerOrderReversedOnceAndRestartsOnReload() throws Exception {
		XListView list = (XListView) open().findViewById(R.id.listView1);
		loadMore(list, 27);
		for (int i = 0; i < 27; i++) {
			// For example, index 0 holds id "27" and index 26 holds id "1".
			assertEquals(String.valueOf(27 - i), StoryListUI.dataList.get(i).get("id"));
		}
		// the stories are used up: one more "load more" adds nothing
		loadMore(list, 27);
		// a second list screen loads anew instead of adding to the shared list
		open();
		assertEquals(20, StoryListUI.dataList.size());
		assertEquals("27", StoryListUI.dataList.get(0).get("id"));
	}

	@Test
	public void errorCodeShowsItsToastAndNoList() throws Exception {
		// With the server closed, the request's error code must end in a toast instead of a list.
		AppHost.server().setClosed(true);
		StoryListUI ui = Robolectric.buildActivity(StoryListUI.class).setup().get();
		assertTrue(AppHost.pump(() -> ShadowToast.getTextOfLatestToast() != null, 60000));
		assertEquals("后台关闭/调试中(全局)", ShadowToast.getTextOfLatestToast());
		// Pending main-looper work is run after the toast, so a late adapter set-up would still be
		// caught by the asserts below.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(StoryListUI.listItemAdapter);
		assertTrue(StoryListUI.dataList.isEmpty());
		assertFalse(ui.isFinishing());
	}

	private static StoryListUI open() throws Exception {
		StoryListUI ui = Robolectric.buildActivity(StoryListUI.class).setup().get();
		XListView list = (XListView) ui.findViewById(R.id.listView1);
		assertTrue(AppHost.pump(() -> list.getAdapter() != null, 60000));
		return ui;
	}

	/** Clicks the list's footer ("load more") and runs the main looper through the 2 s delay. */
	private static void loadMore(XListView list, int expected) throws Exception {
		ListAdapter a = list.getAdapter();
		// The adapter's last view is the footer, and a click on it requests the next page.
		a.getView(a.getCount() - 1, null, list).performClick();
		long end = System.currentTimeMillis() + 60000;
		// The loop advances the main looper in 500 ms steps until the expected size is reached or
		// 60 s of real time pass.
		while (StoryListUI.dataList.size() < expected && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		// The extra 3 s covers the 2 s delay even when the size was already reached, so a late
		// addition still fails the asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(expected, StoryListUI.dataList.size());
		// The adapter counts header and footer views as well, so it must hold expected plus both
		// counts.
		assertEquals(expected + list.getHeaderViewsCount() + list.getFooterViewsCount(), a.getCount());
	}

	/** A story row as the list shows it (after the list's own headers). */
	private static View row(XListView list, int pos) {
		// Positions are moved past the header views, so pos 0 is the first story.
		View v = list.getAdapter().getView(list.getHeaderViewsCount() + pos, null, list);
		assertNotNull(v);
		return v;
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.name)).getText().toString();
	}
}

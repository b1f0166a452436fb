/*
 * Robolectric tests of MyStoryListUI's history, collection and download tabs, filled by opening
 * real StoryPlay screens for stories 1 to 3. Those screens write the lists, so the order of play,
 * like and download calls decides each tab's rows. setUp starts the test server and resets the
 * shared static play state, so a playing flag or task list from another test can't change the
 * icons. rows() reads every adapter row as "title/duration," for the string comparisons.
 */
package com.zaldetro.childrenstories.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldetro.childrenstories.AppHost;
import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.UserHelper;
import com.zaldetro.childrenstories.bean.UserBean;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My stories: the lists that StoryPlay keeps, their tabs, a row tap and a row delete. */
@RunWith(RobolectricTestRunner.class)
public class MyStoryListTest {
	/**
	 * The story file URLs built in story() need this port from the server started in setUp.
	 */
	private int port;

	@Before
	public void setUp() throws Exception {
		AppHost.pauseFrames();
		port = AppHost.server().port();
		StoryPlay.story_info = new HashMap<String, Object>();
		UserBean.is_playing = false;
		StoryListUI.isPlaying = false;
		StoryListUI.listTask.clear();
		UserHelper.setIsExit(false);
	}

	@After
	public void tearDown() throws Exception {
		AppHost.settle();
	}

	@Test
	public void tabsListHistoryCollectionAndDownloads() throws Exception {
		MyStoryListUI empty = screen();
		// The first tab shows no rows before any story has played.
		assertEquals("", rows(empty));
		empty.findViewById(R.id.llMiddle).performClick();
		assertEquals("", rows(empty));

		play(1);
		// Story 2 is both played and liked, so it is the only row in the collection tab.
		click(play(2), R.id.imageBtnLike);
		click(play(3), R.id.imageBtnDown);
		// The download runs against the server, so the test waits until the download button is
		// visible again before reading the lists.
		assertTrue(AppHost.pump(() -> StoryPlay.imageBtnDown.getVisibility() == View.VISIBLE, 60000));

		MyStoryListUI ui = screen();
		// The history tab lists all three stories in play order, with durations "04:11" to "04:13"
		// from story().
		assertEquals("story 1/04:11,story 2/04:12,story 3/04:13,", rows(ui));
		ui.findViewById(R.id.llMiddle).performClick();
		assertEquals("story 2/04:12,", rows(ui));
		assertEquals(R.drawable.mystory_history1, AppHost.icon(ui.findViewById(R.id.imageViewLeft)));
		assertEquals(R.drawable.mystory_collection2, AppHost.icon(ui.findViewById(R.id.imageViewMiddle)));
		ui.findViewById(R.id.llRight).performClick();
		assertEquals("story 3/04:13,", rows(ui));
		assertEquals(R.drawable.mystory_download2, AppHost.icon(ui.findViewById(R.id.imageViewRight)));
		assertEquals(ui.getColor(R.color.mystory_red), ((TextView) ui.findViewById(R.id.textViewRight)).getCurrentTextColor());

		// Starts queued by the StoryPlay screens are drained, so the next activity read is the one
		// the row tap starts.
		while (AppHost.nextActivity() != null) {
		}
		ListView list = (ListView) ui.findViewById(R.id.home_listview);
		// Row 0 of the download tab is story 3; its view is passed with position 0 and id 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = AppHost.nextActivity();
		assertEquals(StoryPlay.class.getName(), next.getComponent().getClassName());
		assertEquals("ident_3", ((HashMap<?, ?>) next.getSerializableExtra("info")).get("ident"));
	}

	@Test
	public void deletingARowSavesTheShorterList() throws Exception {
		play(1);
		play(2);
		play(3);
		// Story 2 plays, as the story list's play icon starts it.
		StoryPlay.story_info = story(2);
		UserBean.is_playing = true;
		MyStoryListUI ui = screen();
		ListView list = (ListView) ui.findViewById(R.id.home_listview);
		// The rows are real list children only after layout, so the test waits for three of them.
		assertTrue(AppHost.pump(() -> list.getChildCount() == 3, 60000));
		assertEquals(R.drawable.icon_pause, AppHost.icon(list.getChildAt(1).findViewById(R.id.imageViewPre)));

		// The delete control of the second row removes story 2.
		list.getChildAt(1).findViewById(R.id.story_del).performClick();
		assertTrue(AppHost.pump(() -> list.getChildCount() == 2, 60000));
		assertEquals("story 1/04:11,story 3/04:13,", rows(ui));
		// The row that moved up is not the one playing.
		assertEquals(R.drawable.list_icon_pre, AppHost.icon(list.getChildAt(1).findViewById(R.id.imageViewPre)));

		// A fresh screen shows the same two rows, so the shorter list was written back, not only
		// removed from the adapter.
		assertEquals("story 1/04:11,story 3/04:13,", rows(screen()));
	}

	private MyStoryListUI screen() {
		return Robolectric.buildActivity(MyStoryListUI.class).setup().get();
	}

	/** A story as StoryListUI makes it from the stand-in's theme_getStoryList reply. */
	private HashMap<String, Object> story(int id) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("id", "" + id);
		m.put("cate_id", "1");
		m.put("ident", "ident_" + id);
		m.put("theme_ident", "theme_ident_1");
		m.put("title", "story " + id);
		m.put("content", "content " + id);
		m.put("size", "100");
		m.put("like_num", "1");
		m.put("filename", "http://127.0.0.1:" + port + "/files/story_" + id + ".wav");
		// For id 3 the duration is "04:13".
		m.put("duration", "04:1" + id);
		m.put("progress", 0);
		return m;
	}

	private StoryPlay play(int id) throws Exception {
		StoryPlay p = Robolectric.buildActivity(StoryPlay.class,
				new Intent(AppHost.app(), StoryPlay.class).putExtra("info", story(id))).setup().get();
		// The like and download buttons get their listeners asynchronously, so a click before the
		// wait could do nothing.
		assertTrue(AppHost.pump(() -> p.findViewById(R.id.imageBtnLike).hasOnClickListeners()
				&& p.findViewById(R.id.imageBtnDown).hasOnClickListeners(), 60000));
		return p;
	}

	private static void click(StoryPlay p, int id) {
		p.findViewById(id).performClick();
	}

	/** Title/duration of each row the adapter gives. */
	private static String rows(MyStoryListUI ui) {
		ListView list = (ListView) ui.findViewById(R.id.home_listview);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// The duration text is trimmed, so any padding in the view doesn't enter the
			// comparison string.
			sb.append(((TextView) row.findViewById(R.id.name)).getText()).append('/')
					.append(((TextView) row.findViewById(R.id.name_size)).getText().toString().trim()).append(',');
		}
		return sb.toString();
	}
}

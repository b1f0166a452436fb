/*
 * Robolectric tests of StoryPlay with the three stories from PlayerServiceTest.cacheStories in
 * cate 1. They cover opening a story from the list and running the service command it sends, the
 * play button toggling through the service, and the previous and next buttons with their wrap.
 * They also check the history, collection and download lists in the cache and the icons after a
 * step. ids() turns a cached list into its concatenated ids; tearDown waits for the boat animation
 * so the screen's delayed posts end inside the test that caused them.
 */
package com.zaldetro.childrenstories.intro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.zaldetro.childrenstories.*;
import com.zaldetro.childrenstories.down.*;
import com.zaldetro.childrenstories.tools.ACache;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StoryPlayTest {
	private StoryPlay play;

	@Before
	public void setUp() throws Exception {
		PlayerServiceTest.cacheStories();
		AppHost.pauseFrames();
		StoryListUI.listItemAdapter = null;
	}

	@After
	public void tearDown() throws Exception {
		// its start thread posts 1, then 17 (the boat) at 3 s: not into the next test
		assertTrue(AppHost.pump(() -> play.findViewById(R.id.playing_boat).getAnimation() != null, 20000));
	}

	private static String ids(String key) {
		String s = "";
		// For example, a list of stories 3, 2 and 1 gives "321".
		for (Map<?, ?> m : (List<Map<?, ?>>) ACache.get(AppHost.app()).getAsObject(key))
			s += m.get("id");
		return s;
	}

	@Test
	public void playsTheStoryPassedFromTheList() throws Exception {
		StoryListUI list = Robolectric.buildActivity(StoryListUI.class).setup().get();
		assertTrue(AppHost.pump(() -> StoryListUI.listItemAdapter != null, 20000));
		// Position 1 is passed to the adapter directly, with no header offset.
		StoryListUI.listItemAdapter.getView(1, null, list.findViewById(R.id.listView1)).performClick();
		Intent open = AppHost.nextActivity();
		Map<?, ?> info = (Map<?, ?>) open.getSerializableExtra("info");
		play = Robolectric.buildActivity(StoryPlay.class, open).setup().get();
		Intent cmd = AppHost.nextService();
		// The title is blanked, so the assert below proves the service start wrote it again.
		StoryPlay.story_info_title.setText("");
		ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, cmd).create().startCommand(0, 1);
		MediaPlayer mp = PlayerService.mMediaPlayer;
		assertTrue(mp.isPlaying());
		assertEquals(DataSource.toDataSource(info.get("filename").toString()), shadowOf(mp).getDataSource());
		assertEquals(info.get("title"), StoryPlay.story_info_title.getText().toString());
		// The seek bar maximum equals the 60000 ms duration from the media shadow.
		assertEquals(60000, StoryPlay.seekBar1.getMax());
		assertEquals("" + info.get("id"), ids("cache_history_list"));
		assertEquals("" + info.get("id"), ids("myHistory_list"));
		for (boolean playing : new boolean[] { false, true }) {
			// The first click pauses and the second resumes; each click's service intent is run as
			// a start command with startId 2.
			play.findViewById(R.id.playing_play).performClick();
			service.withIntent(AppHost.nextService()).startCommand(0, 2);
			assertEquals(playing, mp.isPlaying());
		}
		play.findViewById(R.id.imageBtnLike).performClick();
		play.findViewById(R.id.imageBtnLike).performClick();
		// After two like clicks, the collection holds the id exactly once.
		assertEquals("" + info.get("id"), ids("myCollection_list"));
		service.destroy();
	}

	@Test
	public void previousAndNextWrapInStoryCate1() throws Exception {
		play = Robolectric.buildActivity(StoryPlay.class, new Intent().putExtra("info", PlayerServiceTest.cacheStories().get(0)))
				.setup().get();
		assertTrue(AppHost.pump(() -> play.findViewById(R.id.playing_next).hasOnClickListeners(), 20000));
		String seen = "";
		// From story 1, previous wraps to 3, next wraps back to 1, next gives 2 and previous gives
		// 1; here next moves to the higher index.
		for (int button : new int[] { R.id.playing_pre, R.id.playing_next, R.id.playing_next, R.id.playing_pre }) {
			play.findViewById(button).performClick();
			seen += StoryPlay.story_info.get("id");
		}
		assertEquals("3121", seen);
		// The history holds each of the three stories once, in the order 3, 2, 1.
		assertEquals("321", ids("myHistory_list"));
	}

	@Test
	public void resumedScreenStepsWithoutAPassedStory() throws Exception {
		StoryPlay.story_info = PlayerServiceTest.cacheStories().get(0);
		// With no intent extra and no player, the screen must work from the static story_info
		// alone.
		PlayerService.mMediaPlayer = null;
		play = Robolectric.buildActivity(StoryPlay.class).setup().get();
		assertTrue(AppHost.pump(() -> play.findViewById(R.id.playing_next).hasOnClickListeners(), 20000));
		play.findViewById(R.id.playing_next).performClick();
		// Next from story 1 records story 2 in the history.
		assertEquals("2", ids("myHistory_list"));
	}

	@Test
	public void stepShowsTheNewStorysCollectionAndDownload() throws Exception {
		// subList returns a view, not an ArrayList; copying gives a standalone list holding only
		// story 1 for both caches.
		ArrayList<HashMap<String, Object>> first = new ArrayList<>(PlayerServiceTest.cacheStories().subList(0, 1));
		ACache.get(AppHost.app()).put("myCollection_list", first);
		ACache.get(AppHost.app()).put("cache_download_list", first);
		play = Robolectric.buildActivity(StoryPlay.class, new Intent().putExtra("info", first.get(0))).setup().get();
		assertTrue(AppHost.pump(() -> play.findViewById(R.id.playing_next).hasOnClickListeners(), 20000));
		play.findViewById(R.id.playing_next).performClick();
		// Both icons are now those for story 2, which is in neither list, not those for story 1.
		assertEquals(R.drawable.collection_icon2, AppHost.icon(play.findViewById(R.id.imageBtnLike)));
		assertEquals(R.drawable.download_icon1, AppHost.icon(StoryPlay.imageBtnDown));
		assertEquals(false, ReflectionHelpers.getField(play, "have_down_it"));
		play.findViewById(R.id.imageBtnLike).performClick();
		// Liking story 2 appends it after story 1 in the collection.
		assertEquals("12", ids("myCollection_list"));
	}
}

/*
 * Robolectric tests of downloading a story from StoryPlay. Each opens the list, taps the first row
 * for a StoryPlay intent, opens that screen, taps its download button and pumps until the progress
 * ring hides. They then check the DownVideo row ORMLite stored, the file against the served bytes,
 * the cache list and playback from the file. The list, task, ring and player state is static in
 * the app classes, so setUp clears it, and tearDown settles StoryPlay's delayed messages.
 */
package com.zaldetro.childrenstories.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.zaldetro.childrenstories.AppHost;
import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.intro.StoryListUI;
import com.zaldetro.childrenstories.intro.StoryPlay;
import com.zaldetro.childrenstories.tools.ACache;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Before
	public void setUp() throws Exception {
		// Frames must be paused before any StoryPlay is built, so its endless animations advance
		// only as pump moves the clock.
		AppHost.pauseFrames();
		AppHost.server();
		StoryListUI.listTask.clear();
		StoryListUI.dataList.clear();
		StoryListUI.listItemAdapter = null;
		Async.pbList.clear();
		StoryPlay.story_info = new HashMap<String, Object>();
		PlayerService.mMediaPlayer = null;
	}

	@After
	public void tearDown() throws Exception {
		AppHost.settle();
	}

	/** The first story of the list, opened as the list's row does. */
	private static Intent storyFromList() throws Exception {
		Robolectric.buildActivity(StoryListUI.class).setup();
		// Waits until the list has an adapter and data, then builds row 0 and taps its name, which
		// starts StoryPlay.
		assertTrue(AppHost.pump(() -> StoryListUI.listItemAdapter != null && !StoryListUI.dataList.isEmpty(), 60000));
		StoryListUI.listItemAdapter.getView(0, null, null).findViewById(R.id.name).performClick();
		return AppHost.nextActivity();
	}

	private static StoryPlay open(Intent story) throws Exception {
		StoryPlay play = Robolectric.buildActivity(StoryPlay.class, story).setup().get();
		View button = play.findViewById(R.id.imageBtnDown);
		// The static button points at this screen's button with a listener only once the screen
		// finished its setup.
		assertTrue(AppHost.pump(() -> StoryPlay.imageBtnDown == button && button.hasOnClickListeners(), 60000));
		return play;
	}

	private static Dao<DownVideo, Integer> dao() {
		// AppHost.server resets the ORMLite helper, so each test starts with an empty table.
		return OpenHelperManager.getHelper(AppHost.app(), DataHelper.class).getDownVideoDao();
	}

	@Test
	public void downloadButtonFetchesTheStoryWhichThenPlaysFromTheFile() throws Exception {
		Intent story = storyFromList();
		StoryPlay play = open(story);
		String id = StoryPlay.story_info.get("id").toString();
		// The ring Async registered under the story id must be the one on this screen.
		CircleProgress ring = Async.pbList.get(id);
		assertSame(play.findViewById(R.id.roundBarDown), ring);
		// Takes the intent of the first play from the URL, so the later nextService returns the
		// replay.
		AppHost.nextService(); // the first play, from the URL

		StoryPlay.imageBtnDown.performClick();
		assertEquals(View.VISIBLE, ring.getVisibility());
		assertTrue(AppHost.pump(() -> ring.getVisibility() == View.GONE, 60000));
		// A finished download hides the ring at full progress and leaves the button visible.
		assertEquals(ring.getMax(), ring.getProgress());
		assertEquals(View.VISIBLE, StoryPlay.imageBtnDown.getVisibility());
		DownVideo row = dao().queryForId(Integer.valueOf(id));
		assertEquals(1, row.getFinish());
		byte[] served;
		try (InputStream in = new URL(StoryPlay.story_info.get("filename").toString()).openStream()) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(Paths.get(row.getPath())));
		// The download list in ACache must now name this story by its ident.
		assertTrue(ACache.get(play).getAsObject("cache_download_list").toString().contains("ident=ident_" + id));

		// Back on the story: the downloaded icon, and the player reads the file (a descriptor source
		// is named here by the bytes behind it).
		open(story);
		// The reopened screen shows the downloaded icon.
		assertEquals(R.drawable.download_icon2, AppHost.icon(StoryPlay.imageBtnDown));
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				return "fd:" + Arrays.hashCode(new FileInputStream(fd).readAllBytes());
			} catch (IOException e) {
				return "fd:" + e;
			}
		});
		// Media info of 60 s lets the player start, so isPlaying can be checked below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The service runs from the intent StoryPlay sent when reopened; destroying it at the end
		// releases the player.
		ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, AppHost.nextService())
				.create().startCommand(0, 1);
		assertEquals("the player's source", DataSource.toDataSource("fd:" + Arrays.hashCode(served)),
				shadowOf(PlayerService.mMediaPlayer).getDataSource());
		assertTrue(PlayerService.mMediaPlayer.isPlaying());
		service.destroy();
	}

	@Test
	public void aStoryIsDownloadedOnce() throws Exception {
		Intent story = storyFromList();
		// Two screens for the same story are open; the earlier one still offers the download after
		// it finishes.
		StoryPlay earlier = open(story);
		open(story);
		String id = StoryPlay.story_info.get("id").toString();
		StoryPlay.imageBtnDown.performClick();
		assertTrue(AppHost.pump(() -> Async.pbList.get(id).getVisibility() == View.GONE, 60000));
		// The task recorded for this id in listTask's first map, compared below to show no second
		// one replaced it.
		Async task = StoryListUI.listTask.get(0).get(id);
		String path = dao().queryForId(Integer.valueOf(id)).getPath();

		// A second tap, once the button takes taps again, only says so.
		assertTrue(AppHost.pump(() -> StoryPlay.imageBtnDown.isClickable(), 60000));
		StoryPlay.imageBtnDown.performClick();
		assertEquals("已下载！", ShadowToast.getTextOfLatestToast());
		// A screen opened before the download still offers it: its tap starts no second task.
		earlier.findViewById(R.id.imageBtnDown).performClick();
		// After both taps there is still one task map, the same task, one row and the same path.
		assertEquals(1, StoryListUI.listTask.size());
		assertSame(task, StoryListUI.listTask.get(0).get(id));
		assertEquals(1, dao().countOf());
		DownVideo row = dao().queryForId(Integer.valueOf(id));
		assertEquals(1, row.getFinish());
		assertEquals(path, row.getPath());
	}

	@Test
	public void buttonComesBackWhenTheScreenMovedToAnotherStory() throws Exception {
		StoryPlay play = open(storyFromList());
		String id = StoryPlay.story_info.get("id").toString();
		StoryPlay.imageBtnDown.performClick();
		// Moving to the next story while the download runs must, once it ends, bring the button
		// back with the not-downloaded icon.
		play.findViewById(R.id.playing_next).performClick();
		assertTrue(AppHost.pump(() -> Async.pbList.get(id).getVisibility() == View.GONE, 60000));
		assertEquals(View.VISIBLE, StoryPlay.imageBtnDown.getVisibility());
		assertEquals(R.drawable.download_icon1, AppHost.icon(StoryPlay.imageBtnDown));
	}
}

/*
 * Robolectric tests of PlayerService against three cached stories, each reported by the media
 * shadow as 60 s long. Every test starts on story 2 with the service created and sent MSG 1.
 * Broadcasts, completions, sleep and auto-play settings, and phone call states are then driven
 * through the main looper. The helper now() checks that the player's data source still matches
 * StoryPlay.story_info before reporting the story id with "+" for playing or "-" for not.
 * playToEnd repeats the start command and advances one minute, so the current story runs to
 * completion.
 */
package com.zaldetro.childrenstories.down;

import static com.zaldetro.childrenstories.down.PlayerService.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.telephony.TelephonyManager;

import com.zaldetro.childrenstories.*;
import com.zaldetro.childrenstories.bean.UserBean;
import com.zaldetro.childrenstories.intro.StoryPlay;
import com.zaldetro.childrenstories.tools.ACache;

import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {
	private final ACache cache = ACache.get(AppHost.app());
	private ServiceController<PlayerService> service;

	/** Three stories as StoryListUI caches cate 1; each plays 60 s. */
	public static ArrayList<HashMap<String, Object>> cacheStories() throws Exception {
		AppHost.server();
		// Every data source gets a 60000 ms duration and a 0 ms preparation delay, so a prepare
		// finishes at once and one idle minute reaches the end.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		ArrayList<HashMap<String, Object>> list = new ArrayList<>();
		for (int id = 1; id <= 3; id++) {
			HashMap<String, Object> m = new HashMap<>();
			for (String k : new String[] { "id", "title", "content" })
				m.put(k, "" + id);
			m.put("cate_id", "1");
			m.put("ident", "ident_" + id);
			m.put("filename", MspApp.mDemoApp.getServerUrl() + "files/story_" + id + ".wav");
			list.add(m);
		}
		// Stored under the cate 1 key that the javadoc names; stepping between the three ids
		// depends on this list.
		ACache.get(AppHost.app()).put("story_cate_1", list);
		return list;
	}

	@Before
	public void setUp() throws Exception {
		// calls in a wrong state fail as on Android
		ShadowMediaPlayer.setCreateListener((mp, s) -> s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// Index 1 is id 2, so every test's first now() is "2+".
		StoryPlay.story_info = cacheStories().get(1);
		// The service is created and then given the MSG 1 start command with flags 0 and startId
		// 1.
		service = Robolectric.buildService(PlayerService.class, msg(1)).create().startCommand(0, 1);
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	private static Intent msg(int msg) {
		return new Intent(AppHost.app(), PlayerService.class).putExtra("MSG", msg);
	}

	/** The story played, "+" if playing. */
	private String now() {
		MediaPlayer mp = PlayerService.mMediaPlayer;
		// Comparing the data source catches a step that changed story_info without loading the new
		// file into the player.
		assertEquals(DataSource.toDataSource(StoryPlay.story_info.get("filename").toString()), shadowOf(mp).getDataSource());
		return StoryPlay.story_info.get("id") + (mp.isPlaying() ? "+" : "-");
	}

	private String send(String a) {
		// A string with a dot goes out as its own action; any other string goes out as a command
		// name inside SERVICECMD.
		AppHost.app().sendBroadcast(a.contains(".") ? new Intent(a) : new Intent(SERVICECMD).putExtra(CMDNAME, a));
		// The broadcast is handled on the main looper, so it is idled before the state is read.
		ShadowLooper.idleMainLooper();
		return now();
	}

	private String playToEnd() {
		service.withIntent(msg(1)).startCommand(0, 1);
		// One minute equals the 60000 ms duration from cacheStories, so the completion runs inside
		// this idle.
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		return now();
	}

	private static void network(boolean wifi) {
		// Type 1 with subtype 0 is the Wi-Fi entry; both the available and connected flags follow
		// wifi, along with CONNECTED or DISCONNECTED.
		shadowOf(AppHost.app().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(wifi ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, 1, 0, wifi, wifi));
	}

	@Test
	public void broadcastsStepAndToggle() {
		String seen = now();
		for (String a : new String[] { NEXT_ACTION, NEXT_ACTION, PREVIOUS_ACTION, PREVIOUS_ACTION,
				TOGGLEPAUSE_ACTION, TOGGLEPAUSE_ACTION, PAUSE_ACTION, CMDPLAY, CMDSTOP })
			seen += " " + send(a);
		// next is the lower index, previous the higher; both wrap
		assertEquals("2+ 1+ 3+ 1+ 2+ 2- 2+ 2- 2+ 2-", seen);
		// After CMDSTOP the shared flag is cleared and the position is back to 0; the next CMDPLAY
		// restarts the same story 2.
		assertEquals(false, UserBean.is_playing);
		assertEquals(0, PlayerService.mMediaPlayer.getCurrentPosition());
		assertEquals("2+", send(CMDPLAY));
	}

	@Test
	public void completionFollowsSleepAndAutoPlay() {
		// With no sleep setting, completion steps from 2 to the lower index 1 and keeps playing.
		assertEquals("1+", playToEnd());
		cache.put("more_sleep_int", 1);
		// Sleep value 1 stops at the end of the story, so story 1 stays current and paused.
		assertEquals("1-", playToEnd());
		assertEquals(false, UserBean.is_playing);
		cache.put("more_sleep_int", 2); // 20 minutes from the last start command
		// From 1 the step wraps to 3, and it plays because the 20 minutes have not passed.
		assertEquals("3+", playToEnd());
		// Moving the private start time back by 1,200,000 ms makes the 20 minutes elapse before
		// the next minute of idling.
		ReflectionHelpers.setField(service.get(), "start_time", System.currentTimeMillis() - 20 * 60000);
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertEquals("3-", now());
		cache.put("more_sleep_int", 0);
		cache.put("auto_play", 2);
		// Auto-play value 2 with no sleep setting leaves the finished story stopped.
		assertEquals("3-", playToEnd());
		cache.put("auto_play", 1); // on Wi-Fi, or with no mobile data (the host has some)
		network(false);
		assertEquals("3-", playToEnd());
		network(true);
		// Auto-play 1 with Wi-Fi connected steps from 3 to 2 and plays.
		assertEquals("2+", playToEnd());
	}

	@Test
	public void ringingCallPausesAndItsEndResumes() {
		MediaPlayer mp = PlayerService.mMediaPlayer;
		shadowOf(mp).setCurrentPosition(5000);
		ShadowTelephonyManager tm = shadowOf(service.get().getSystemService(TelephonyManager.class));
		tm.setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		// The position is read after ringing, not taken as the 5000 ms that was set, so the check
		// after the call ends compares against the paused point.
		int at = mp.getCurrentPosition(); // the clock may have moved
		assertEquals("2-", now());
		tm.setCallState(TelephonyManager.CALL_STATE_IDLE, "1");
		assertEquals(at, mp.getCurrentPosition());
		assertEquals("2+", now());
	}

	@Test
	public void destroyedServiceHearsNoCalls() {
		ShadowTelephonyManager tm = shadowOf(service.get().getSystemService(TelephonyManager.class));
		// The service is destroyed before the ringing state is set; the test has no assert and
		// passes if the state change throws nothing.
		service.destroy();
		tm.setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		service = Robolectric.buildService(PlayerService.class).create(); // for tearDown
	}
}

package com.zaldetro.childrenstories.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldetro.childrenstories.AppHost;
import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.bean.UserBean;
import com.zaldetro.childrenstories.down.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The sleep timer: TimeSettingUI sets or cancels the alarm, and its MYALARMRECEIVER broadcast closes the app. */
@RunWith(RobolectricTestRunner.class)
public class TimeSettingTest {
	/**
	 * This is the row index of the 20-minute choice in listView1, as the label assertion confirms.
	 */
	private static final int MIN20 = 2;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		AppHost.server();
		alarms = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
		// Both playing flags start true so the alarm test can see that firing clears them.
		UserBean.is_playing = true;
		StoryListUI.isPlaying = true;
	}

	@Test
	public void setTimerThenAlarmClosesApp() throws Exception {
		// A created PlayerService gives the alarm something to stop, which is checked through
		// getNextStoppedService.
		Robolectric.buildService(PlayerService.class).create();
		// This is a second activity besides the timer screen; the alarm must finish it as well.
		Activity under = Robolectric.buildActivity(TextDetailView.class).setup().get();
		ListView list = open().get().findViewById(R.id.listView1);
		// The time is taken before the tap, so the trigger offset must be at least 20 minutes; the
		// 10 s margin covers time spent in the test.
		long before = System.currentTimeMillis();
		tap(list, MIN20);
		assertEquals("20分钟后结束", ((TextView) list.getChildAt(MIN20).findViewById(R.id.name)).getText().toString());
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		long in = alarm.getTriggerAtMs() - before;
		assertTrue("fires in " + in + " ms", in >= 20 * 60000 && in < 20 * 60000 + 10000);
		assertEquals(R.drawable.check_ok, mark(list, MIN20));
		assertEquals(0, mark(list, MIN20 - 1));

		// Sending the alarm's PendingIntent directly acts as if the time had come; the idle that
		// follows lets the broadcast be handled.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent stopped = shadowOf(AppHost.app()).getNextStoppedService();
		assertEquals(PlayerService.class.getName(), stopped == null ? null : stopped.getComponent().getClassName());
		assertTrue(under.isFinishing());
		assertTrue(((Activity) list.getContext()).isFinishing());
		assertFalse(UserBean.is_playing || StoryListUI.isPlaying);
		// the fired timer is no longer shown as set
		assertEquals(0, mark(open().get().findViewById(R.id.listView1), MIN20));
	}

	@Test
	public void tapOnMarkedRowCancels() throws Exception {
		ActivityController<TimeSettingUI> screen = open();
		ListView list = screen.get().findViewById(R.id.listView1);
		// The second tap on the same, now marked, row cancels the alarm and shows the cancel
		// toast.
		tap(list, MIN20);
		tap(list, MIN20);
		assertEquals("取消定时退出应用", ShadowToast.getTextOfLatestToast());
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(0, mark(list, MIN20));

		// after a cancel a tap sets it again; a later visit shows the mark and cancels it
		tap(list, MIN20);
		assertEquals(1, alarms.getScheduledAlarms().size());
		// Destroying the screen and opening a new instance checks that the mark is shown from the
		// scheduled timer, not kept by the old views.
		screen.pause().stop().destroy();
		list = open().get().findViewById(R.id.listView1);
		assertEquals(R.drawable.check_ok, mark(list, MIN20));
		tap(list, MIN20);
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertEquals(0, mark(list, MIN20));
	}

	private static ActivityController<TimeSettingUI> open() {
		ActivityController<TimeSettingUI> c = Robolectric.buildActivity(TimeSettingUI.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static void tap(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// The row view, position and id are all the same index, as the list itself passes on a
		// tap.
		list.performItemClick(list.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The resource id of the row's check image, 0 if none. */
	private static int mark(ListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// imageView2 holds the check mark, and getCreatedFromResId gives the resource it was
		// loaded from.
		Drawable d = ((ImageView) list.getChildAt(position).findViewById(R.id.imageView2)).getDrawable();
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}
}

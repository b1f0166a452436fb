/*
 * Checks the recommendation entry. A tap on recommend_ll2 shows a confirmation dialog using the
 * CustomDialog animation. The negative button dismisses it without starting anything, and the
 * positive button dismisses it and starts an ACTION_VIEW intent for the download link.
 */
package com.zaldetro.childrenstories.recommend;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zaldetro.childrenstories.AppHost;
import com.zaldetro.childrenstories.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

	/** The entry asks in an animated dialog; 取消 only closes it, 确定 opens the radio app's link. */
	@Test
	public void entryAsksThenOpensRadioAppLink() throws Exception {
		RecommendActivity a = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		AlertDialog d = ask(a);
		assertEquals("[呼呼收音机] 确定要下载么？  <确定>  <取消>", AppHost.describe(d));
		assertEquals(R.style.CustomDialog, d.getWindow().getAttributes().windowAnimations);
		// After the click the looper is idled so the dismissal is processed before isShowing and
		// nextActivity are checked.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		assertNull(AppHost.nextActivity());

		d = ask(a);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(d.isShowing());
		Intent it = AppHost.nextActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://apps.example/apk/apk/radio_app_v2.apk", it.getDataString());
	}

	/**
	 * Taps the entry, idles so the dialog appears, asserts that it is showing and returns it; the
	 * test calls this twice because each button closes the dialog.
	 */
	private static AlertDialog ask(RecommendActivity a) {
		a.findViewById(R.id.recommend_ll2).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog d = AppHost.dialog();
		assertTrue(d.isShowing());
		return d;
	}
}

/*
 * Robolectric tests of the three detail screens, each built from string extras. Each test checks
 * the shown title with the HTML, text or URL, then that the header's left button or the back key
 * finishes the screen. A second copy opened with no extras must show an empty title or load an
 * empty URL.
 */
package com.zaldetro.childrenstories.intro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.homewall.BannerDetailView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

	@Test
	public void bannerDetailShowsTitleAndHtml() {
		BannerDetailView a = open(BannerDetailView.class, "a_title", "专辑", "a_content", "<p>好听</p>");
		assertEquals("专辑", title(a));
		ShadowWebView.LoadDataWithBaseURL page = web(a).getLastLoadDataWithBaseURL();
		// The data must carry the content inside a body tag; on failure the message shows the
		// whole page data.
		assertTrue(page.data, page.data.contains("<body><p>好听</p></body>"));
		assertEquals("text/html", page.mimeType);
		a.findViewById(R.id.header_left_btn).performClick();
		assertTrue(a.isFinishing());
		// Without extras the title falls back to an empty string, not null.
		assertEquals("", title(open(BannerDetailView.class)));
	}

	@Test
	public void textDetailShowsTitleAndText() {
		TextDetailView a = open(TextDetailView.class, "a_title", "小兔子", "a_content", "从前有一只小兔子。");
		assertEquals("小兔子", title(a));
		assertEquals("从前有一只小兔子。", ((TextView) a.findViewById(R.id.txt_content)).getText().toString());
		a.findViewById(R.id.header_left_btn).performClick();
		assertTrue(a.isFinishing());
		assertEquals("", title(open(TextDetailView.class)));
	}

	@Test
	public void webViewLoadsGivenUrl() {
		// The extra key is "URl", with this exact spelling.
		TWebView a = open(TWebView.class, "URl", "http://127.0.0.1/page.html");
		assertEquals("http://127.0.0.1/page.html", web(a).getLastLoadedUrl());
		// Back arrives as a key down and key up pair, as from a device key.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals("", web(open(TWebView.class)).getLastLoadedUrl());
	}

	/**
	 * Extras come as alternating key and value strings; an odd count makes extras[i + 1] throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static <T extends Activity> T open(Class<T> c, String... extras) {
		Intent it = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			it.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(c, it).setup().get();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.header_title)).getText().toString();
	}

	private static ShadowWebView web(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.user_webview));
	}
}

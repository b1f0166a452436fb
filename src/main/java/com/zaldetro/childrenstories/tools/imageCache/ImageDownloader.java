package com.zaldetro.childrenstories.tools.imageCache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads an image from its url on a background thread and sets it on the view on the main thread.
 * Bitmaps are kept in memory by url; failures leave the view unchanged.
 */
public class ImageDownloader {
	private static final Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	// The last url asked for each view, so a reused view gets only its latest image.
	private static final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

	private Context mContext;

	public ImageDownloader(Context context) {
		this.mContext = context;
	}

	public void download(final String url, final ImageView view) {
		if (url == null || url.trim().length() < 8 || view == null)
			return;
		Bitmap cached;
		synchronized (imageCache) {
			cached = imageCache.get(url);
			viewUrls.put(view, url);
		}
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				if (bitmap == null)
					return;
				synchronized (imageCache) {
					imageCache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					public void run() {
						String wanted;
						synchronized (imageCache) {
							wanted = viewUrls.get(view);
						}
						if (url.equals(wanted))
							view.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
	}

	private static Bitmap loadBitmap(String url) {
		InputStream is = null;
		try {
			is = new URL(url).openStream();
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
		}
	}
}

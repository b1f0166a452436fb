package com.zaldetro.childrenstories.down;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.intro.StoryPlay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads one story, given its id, from the filename URL of its DownVideo record into the
 * app's files directory as story_<id> plus the URL's extension. Progress (0..100) goes to the
 * CircleProgress registered in pbList under the same id. On success the record gets finish = 1
 * and the file's path. Returns the id, or null when nothing was downloaded.
 */
public class Async extends AsyncTask<String, Integer, String> {

	private static final String TAG = "Async";
	private static final int TIMEOUT = 15000;

	/** Progress views by story id; StoryPlay registers its own. */
	public static Map<String, CircleProgress> pbList = new HashMap<String, CircleProgress>();

	private Context context;
	private volatile String storyId;

	public Async(Context context) {
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		if (params == null || params.length == 0 || params[0] == null)
			return null;
		storyId = params[0];
		DataHelper helper = OpenHelperManager.getHelper(context, DataHelper.class);
		try {
			DownVideoService service = new DownVideoService(helper.getDownVideoDao());
			DownVideo video = service.load(Integer.parseInt(storyId));
			if (video == null) {
				Log.w(TAG, "no download record for " + storyId);
				return null;
			}
			if (video.getFinish() == 1) {
				// already downloaded
				return storyId;
			}
			File file = download(video.getFilename());
			if (file == null)
				return null;
			video.setFinish(1);
			video.setPath(file.getAbsolutePath());
			service.update(video);
			return storyId;
		} catch (RuntimeException e) {
			Log.e(TAG, "download " + storyId + " failed", e);
			return null;
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	/**
	 * The finished file, or null on failure (a partial file is removed).
	 */
	private File download(String address) {
		if (address == null || address.length() == 0)
			return null;
		File dir = context.getExternalFilesDir(null);
		if (dir == null)
			dir = context.getFilesDir();
		if (!dir.exists())
			dir.mkdirs();

		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File target = null;
		File part = null;
		try {
			URL url = new URL(address);
			target = new File(dir, "story_" + storyId + extensionOf(url.getPath()));
			part = new File(dir, target.getName() + ".part");

			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				Log.w(TAG, "download " + storyId + ": HTTP " + code);
				return null;
			}
			int length = conn.getContentLength();

			publishProgress(0);
			in = conn.getInputStream();
			out = new FileOutputStream(part);
			byte[] buf = new byte[8192];
			long done = 0;
			int last = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				if (isCancelled())
					return null;
				out.write(buf, 0, n);
				done += n;
				if (length > 0) {
					int percent = (int) (done * 100 / length);
					if (percent > 100)
						percent = 100;
					if (percent != last) {
						last = percent;
						publishProgress(percent);
					}
				}
			}
			out.close();
			out = null;
			if (length > 0 && done != length) {
				Log.w(TAG, "download " + storyId + ": got " + done + " of " + length + " bytes");
				return null;
			}
			if (target.exists())
				target.delete();
			if (!part.renameTo(target)) {
				Log.w(TAG, "download " + storyId + ": cannot rename " + part);
				return null;
			}
			part = null;
			publishProgress(100);
			return target;
		} catch (IOException e) {
			Log.e(TAG, "download " + storyId + " failed", e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null)
				conn.disconnect();
			if (part != null && part.exists())
				part.delete();
		}
	}

	/**
	 * The extension of the URL's last path segment with its dot (".mp3"), or "".
	 */
	private static String extensionOf(String path) {
		if (path == null)
			return "";
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1)
			return "";
		String ext = name.substring(dot);
		if (ext.length() > 6 || !ext.substring(1).matches("[A-Za-z0-9]+"))
			return "";
		return ext;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (values == null || values.length == 0 || storyId == null)
			return;
		CircleProgress pb = pbList.get(storyId);
		if (pb != null)
			pb.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		String id = result != null ? result : storyId;
		CircleProgress pb = id != null ? pbList.get(id) : null;
		if (pb != null) {
			if (result != null)
				pb.setProgress(pb.getMax());
			pb.setVisibility(View.GONE);
		}
		// The player screen's button comes back; it takes the downloaded icon only when the
		// screen still shows this story.
		if (StoryPlay.imageBtnDown != null && id != null) {
			StoryPlay.imageBtnDown.setVisibility(View.VISIBLE);
			if (result != null && showsStory(id))
				StoryPlay.imageBtnDown.setImageResource(R.drawable.download_icon2);
		}
	}

	private static boolean showsStory(String id) {
		if (StoryPlay.story_info == null || StoryPlay.story_info.get("id") == null)
			return true;
		return id.equals(StoryPlay.story_info.get("id").toString());
	}

}

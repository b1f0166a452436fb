/*
 * Supplies banner pictures to a list-style view. Each row inflates item_home_image and loads the
 * banner's image string into imgView through one lazily created ImageDownloader. A click on the
 * row opens BannerDetailView, passing the banner's name and content as "a_title" and "a_content".
 */
package com.zaldetro.childrenstories.adapter;

import java.util.ArrayList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zaldetro.childrenstories.R;
import com.zaldetro.childrenstories.bean.BannerBean;
import com.zaldetro.childrenstories.homewall.BannerDetailView;
import com.zaldetro.childrenstories.tools.imageCache.ImageDownloader;

/**
 * The home wall's banner pages: one image per banner; a click opens the banner's detail.
 */
public class HomeHeadImgAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<BannerBean> mList;
	private ImageDownloader mImageDownloader;

	public HomeHeadImgAdapter(Context context, ArrayList<BannerBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = mContext;
		// When the adapter was built with a null context, it borrows the parent's context for
		// inflating, downloading and starting activities.
		if (context == null) {
			context = parent != null ? parent.getContext() : convertView.getContext();
		}
		if (convertView == null) {
			// A recycled view keeps its inflated layout, but the image and the click listener are
			// set again on every call, so the click always matches this position's banner.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_image, parent, false);
		}
		final BannerBean banner = mList.get(position);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imgView);
		// One downloader serves every row; it is created on the first getView with whichever
		// context was resolved there.
		if (mImageDownloader == null) {
			mImageDownloader = new ImageDownloader(context);
		}
		mImageDownloader.download(banner.getImage(), imageView);

		final Context startContext = context;
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(startContext, BannerDetailView.class);
				intent.putExtra("a_title", banner.getName());
				intent.putExtra("a_content", banner.getContent());
				// Starting an activity from a context that is not an Activity requires
				// FLAG_ACTIVITY_NEW_TASK.
				if (!(startContext instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				startContext.startActivity(intent);
			}
		});
		return convertView;
	}
}

/*
 * Feeds an image carousel that seems to loop forever. The count is Integer.MAX_VALUE, and each
 * position is mapped onto the news list with a modulo. Each item is a full-size ImageView, created
 * in code and reused when the carousel hands one back, and filled through the shared image loader
 * with stub and error images and memory and disk caching.
 */
package com.obdaria.pushingx.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdaria.pushingx.R;
import com.obdaria.pushingx.entity.NewsEntity;

import java.util.ArrayList;

/**
 * 头条图片轮播. 数量无限, 第 position 项为 list.get(position % size).
 */
@SuppressWarnings("deprecation")
public class GalleryImageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NewsEntity> list;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public GalleryImageAdapter(Context context, ArrayList<NewsEntity> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
		// The image loader is a process-wide singleton that all the image adapters share; each
		// adapter calls init with a default configuration built from its context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		// A huge count lets the carousel keep scrolling in either direction; the real entries
		// repeat through getItem.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 3 news items, position 7 maps to 7 % 3 = 1, the second item, and positions 0, 3 and
		// 6 all map to the first.
		return list.get(position % list.size());
	}

	@Override
	public long getItemId(int position) {
		// The id is the raw carousel position, not the index into the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Gallery.LayoutParams is needed because the parent is a Gallery. FIT_XY stretches
			// each picture to fill the whole slot whatever its aspect ratio.
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
					Gallery.LayoutParams.MATCH_PARENT));
		} else {
			imageView = (ImageView) convertView;
		}
		NewsEntity news = (NewsEntity) getItem(position);
		imageLoader.displayImage(news.imgUrl, imageView, options);
		return imageView;
	}
}

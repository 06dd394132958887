/*
 * Supplies image pages for a pager: each page shows one news item's picture and title. Pages are
 * inflated fresh for every instantiateItem and removed in destroyItem, with no recycling. Pictures
 * load through the shared image loader, which shows a stub while loading and an error image on
 * failure and caches in memory and on disk.
 */
package com.obdaria.pushingx.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdaria.pushingx.R;
import com.obdaria.pushingx.entity.NewsEntity;

import java.util.ArrayList;

/**
 * 图片浏览: 每页一张图片和它的标题.
 */
public class ImageAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private ArrayList<NewsEntity> list;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ImageAdapter(Context context, ArrayList<NewsEntity> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		imageLoader = ImageLoader.getInstance();
		// init is called on the shared singleton with a default configuration taken from this
		// context.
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
		// A null list gives zero pages instead of throwing.
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with attachToRoot false and added below by hand, so the same view can be
		// returned as the page key.
		View view = inflater.inflate(R.layout.item_pager_image, container, false);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		TextView txt_text = (TextView) view.findViewById(R.id.txt_text);
		NewsEntity news = list.get(position);
		txt_text.setText(news.title);
		imageLoader.displayImage(news.imgUrl, image, options);
		// The pager expects instantiateItem to add the view to the container itself; the returned
		// view is the key that isViewFromObject compares.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key is the page view, so removing it is all the cleanup a page needs.
		container.removeView((View) object);
	}
}

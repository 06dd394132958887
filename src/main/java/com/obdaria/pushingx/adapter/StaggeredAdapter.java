/*
 * Binds news items to the cells of the multi-column list, each cell holding a picture and its
 * title. Cells are recycled through a view holder. Pictures load through the shared image loader,
 * with a stub while loading and an error image on failure, cached in memory and on disk. The
 * adapter keeps the list reference it was given and never changes it, so a new adapter is needed
 * to show new data, which is what PictureAty does on each resume.
 */
package com.obdaria.pushingx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdaria.pushingx.R;
import com.obdaria.pushingx.entity.NewsEntity;

import java.util.ArrayList;

/**
 * 图片栏目的多列列表: 每项一张图片和标题.
 */
public class StaggeredAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The caller's list is held as is; getCount treats null as empty, but getItem and getView
	 * index it directly.
	 */
	private ArrayList<NewsEntity> list;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public StaggeredAdapter(Context context, ArrayList<NewsEntity> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		imageLoader = ImageLoader.getInstance();
		// init is called on the shared loader singleton with a default configuration built from
		// this context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// The stub fills a recycled cell at once, so it does not briefly show the picture of the
		// item it held before.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is stored in the view's tag, so recycled cells skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.staggere, parent, false);
			holder = new ViewHolder();
			holder.img_staggere = (ImageView) convertView.findViewById(R.id.img_staggere);
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsEntity news = list.get(position);
		holder.txt_title.setText(news.title);
		// Called on every bind, so a reused cell starts loading the picture of its new item.
		imageLoader.displayImage(news.imgUrl, holder.img_staggere, options);
		return convertView;
	}

	class ViewHolder {
		ImageView img_staggere;
		TextView txt_title;
	}
}

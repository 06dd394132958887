/*
 * Binds news items to rows with title, summary, source, time and an optional thumbnail. Read state
 * is kept as a set of newsId values, not positions, so a row keeps its read style when the list
 * changes order or is reloaded with the same items. That set lives only in this adapter instance
 * and starts empty with each new adapter. setRead adds an id and redraws. getView then styles the
 * title as read or unread and either loads the thumbnail or hides it in text-only mode.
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
import java.util.HashSet;

/**
 * 新闻列表: 标题, 摘要, 来源和时间, 以及缩略图 (纯文字列表不显示). 已读的新闻按 newsId 记住,
 * 标题以已读样式显示.
 */
@SuppressWarnings("deprecation")
public class MeetingAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<NewsEntity> list;
	/**
	 * Fixed at construction; it decides for every row whether the thumbnail is hidden or loaded.
	 */
	private boolean textOnly;
	/**
	 * Keyed by newsId, so two items that share an id also share read state.
	 */
	private HashSet<String> readIds = new HashSet<String>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public MeetingAdapter(Context context, ArrayList<NewsEntity> list) {
		// The two-argument form is the picture list; textOnly defaults to false.
		this(context, list, false);
	}

	public MeetingAdapter(Context context, ArrayList<NewsEntity> list, boolean textOnly) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.textOnly = textOnly;
		imageLoader = ImageLoader.getInstance();
		// init is called on the shared loader singleton with a default configuration from this
		// context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	/** 标记第 position 条为已读 **/
	public void setRead(int position) {
		// Looks up the item at position and records its id, so position must be a valid index in
		// the current list. The redraw makes the title restyle at once.
		readIds.add(list.get(position).newsId);
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_news, parent, false);
			holder = new ViewHolder();
			holder.img_url = (ImageView) convertView.findViewById(R.id.img_url);
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.txt_description = (TextView) convertView.findViewById(R.id.txt_description);
			holder.txt_source = (TextView) convertView.findViewById(R.id.txt_source);
			holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewsEntity news = list.get(position);
		holder.txt_title.setText(news.title);
		holder.txt_description.setText(news.description);
		holder.txt_source.setText(news.source);
		holder.txt_date.setText(news.newsTime);
		// Both branches set a style because rows are recycled: a row that last showed a read item
		// must be set back to unread. setTextAppearance with a context is the deprecated form
		// covered by the class's suppression.
		if (readIds.contains(news.newsId)) {
			holder.txt_title.setTextAppearance(context, R.style.read);
		} else {
			holder.txt_title.setTextAppearance(context, R.style.unread);
		}
		// Visibility is set in both branches for the same reason. A hidden row reused later in
		// picture mode is made visible again before its image loads.
		if (textOnly) {
			holder.img_url.setVisibility(View.GONE);
		} else {
			holder.img_url.setVisibility(View.VISIBLE);
			imageLoader.displayImage(news.imgUrl, holder.img_url, options);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img_url;
		TextView txt_title;
		TextView txt_description;
		TextView txt_source;
		TextView txt_date;
	}
}

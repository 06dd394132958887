/*
 * Lists saved news items as rows of title, source and time. The list reference is public and
 * shared with whoever passed it in. addData and clearData change that list in place but do not
 * refresh the view, so callers must call notifyDataSetChanged afterwards.
 */
package com.obdaria.pushingx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdaria.pushingx.R;
import com.obdaria.pushingx.entity.NewsEntity;

import java.util.ArrayList;

/**
 * 资讯收藏列表: 标题, 来源和时间.
 */
public class InformationAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Public and not copied, so changes made through this field or by the creator's own reference
	 * are the same list.
	 */
	public ArrayList<NewsEntity> list;

	public InformationAdapter(Context context, ArrayList<NewsEntity> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/** 追加新加载的一页 **/
	public void addData(ArrayList<NewsEntity> data) {
		// Appends in place without notifying; for example, a list of 10 plus a page of 10 has 20
		// rows only after notifyDataSetChanged.
		list.addAll(data);
	}

	/**
	 * Empties the same list the creator holds; the view keeps old rows until it is notified.
	 */
	public void clearData() {
		list.clear();
	}

	@Override
	public int getCount() {
		// A null list reads as empty here, though addData and clearData use the list directly.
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
			convertView = inflater.inflate(R.layout.item_informaition, parent, false);
			holder = new ViewHolder();
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.txt_source = (TextView) convertView.findViewById(R.id.txt_source);
			holder.txt_date = (TextView) convertView.findViewById(R.id.txt_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All three fields are set on every bind, so a recycled row never keeps text from the item
		// it showed before.
		NewsEntity news = list.get(position);
		holder.txt_title.setText(news.title);
		holder.txt_source.setText(news.source);
		holder.txt_date.setText(news.newsTime);
		return convertView;
	}

	class ViewHolder {
		TextView txt_title;
		TextView txt_source;
		TextView txt_date;
	}
}

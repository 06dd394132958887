/*
 * Lists the share options as rows of logo and name. The options come from two fixed parallel
 * arrays whose order matches the tap positions handled elsewhere.
 */
package com.obdaria.pushingx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaria.pushingx.R;

/**
 * 分享方式: 新浪微博, 短信, 邮件 (顺序与 DetailActivity 中的点击位置一致).
 */
public class ShareAdapter extends BaseAdapter {

	/**
	 * LOGOS and NAMES are read by the same index, so they must keep the same length and order. The
	 * row count comes from NAMES.
	 */
	private static final int[] LOGOS = {R.drawable.logo_sinaweibo, R.drawable.logo_shortmessage, R.drawable.logo_email};
	private static final int[] NAMES = {R.string.share_weibo, R.string.share_msg, R.string.share_email};

	private LayoutInflater inflater;

	public ShareAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the string resource id boxed as Integer, not the displayed text.
		return NAMES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.share_text, parent, false);
			holder = new ViewHolder();
			holder.img_popup = (ImageView) convertView.findViewById(R.id.img_popup);
			holder.txt_popup = (TextView) convertView.findViewById(R.id.txt_popup);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.img_popup.setImageResource(LOGOS[position]);
		holder.txt_popup.setText(NAMES[position]);
		return convertView;
	}

	class ViewHolder {
		ImageView img_popup;
		TextView txt_popup;
	}
}

/*
 * Lists the text-size choices in a fixed order and marks at most one as selected with a check
 * image. setText stores the chosen index and redraws, and getView shows the mark only on the row
 * whose position equals it.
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
 * 正文字号: 超大, 大, 中, 小 (顺序与 DetailActivity 中的位置一致). setText 标记当前选中的一项.
 */
public class TextAdapter extends BaseAdapter {

	private static final int[] SIZES = {R.string.text_xbig, R.string.text_big, R.string.text_normal, R.string.text_samll};

	private LayoutInflater inflater;
	/**
	 * -1 matches no row, so no mark shows until setText is called.
	 */
	private int selected = -1;

	public TextAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/** 标记选中的字号 **/
	public void setText(int position) {
		// Any index is accepted; a value outside 0 to 3 simply leaves every row unmarked.
		selected = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return SIZES.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the string resource id, not the text.
		return SIZES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.popup_text, parent, false);
			holder = new ViewHolder();
			holder.txt_text = (TextView) convertView.findViewById(R.id.txt_text);
			holder.img_text = (ImageView) convertView.findViewById(R.id.img_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_text.setText(SIZES[position]);
		// INVISIBLE, not GONE, keeps the mark's space in every row, so the labels stay aligned
		// whichever row is selected.
		holder.img_text.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	class ViewHolder {
		TextView txt_text;
		ImageView img_text;
	}
}

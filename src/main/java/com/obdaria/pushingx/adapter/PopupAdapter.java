/*
 * Shows a list of TitleBean entries, each row with its title text and a background image taken
 * from the entry's source field as a drawable resource id.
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
import com.obdaria.pushingx.entity.TitleBean;

import java.util.ArrayList;

public class PopupAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ArrayList<TitleBean> title;

	public PopupAdapter(Context context, ArrayList<TitleBean> title){
		inflater = LayoutInflater.from(context);
		this.title = title;
	}

	@Override
	public int getCount(){
		// The count reads the list directly, so the adapter needs a non-null list.
		return title.size();
	}

	@Override
	public Object getItem(int position){
		return null;
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		final ViewHolder holder;
		if (convertView == null){
			// Rows are inflated without a parent, so the row layout's own layout parameters are
			// not applied.
			convertView = inflater.inflate(R.layout.popup_pic, null);
			holder = new ViewHolder();
			holder.img_popup = (ImageView) convertView.findViewById(R.id.img_popup);
			holder.txt_popup = (TextView) convertView.findViewById(R.id.txt_popup);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txt_popup.setText(title.get(position).title);
		// Set on every bind, so a recycled row shows the image of its new entry.
		holder.img_popup.setBackgroundResource(title.get(position).source);
		return convertView;
	}

	class ViewHolder{

		ImageView img_popup;
		TextView txt_popup;
	}
}

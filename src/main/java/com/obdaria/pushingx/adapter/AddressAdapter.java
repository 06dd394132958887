/*
 * Binds address entries to rows showing name, location and phone, each with a "go" area. The
 * adapter casts its context to View.OnClickListener, so it must be built with an activity that
 * implements that interface, or the constructor throws ClassCastException. Every go area shares
 * that one listener, and the row position is carried in the view's tag so the listener can tell
 * rows apart.
 */
package com.obdaria.pushingx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaria.pushingx.R;
import com.obdaria.pushingx.entity.AddressBean;

import java.util.ArrayList;

/**
 * 地址列表: 名称, 地点, 电话, 以及"到这去". linear_go 以行号为 tag, 点击交给所在的 Activity
 * (AddressAty 实现了 View.OnClickListener).
 */
public class AddressAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<AddressBean> list;
	private View.OnClickListener listener;

	public AddressAdapter(Context context, ArrayList<AddressBean> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		// The cast happens once here, so a context that does not implement View.OnClickListener
		// fails at construction rather than at first click.
		this.listener = (View.OnClickListener) context;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty rather than throwing.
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
			convertView = inflater.inflate(R.layout.aty_address_item, parent, false);
			holder = new ViewHolder();
			holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.txt_address = (TextView) convertView.findViewById(R.id.txt_address);
			holder.txt_phone = (TextView) convertView.findViewById(R.id.txt_phone);
			holder.linear_go = (LinearLayout) convertView.findViewById(R.id.linear_go);
			// The listener is attached only when a row is first inflated; recycled rows keep it,
			// so only the tag needs updating on each bind.
			holder.linear_go.setOnClickListener(listener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AddressBean address = list.get(position);
		holder.txt_title.setText(address.addressName);
		holder.txt_address.setText(address.addressPos);
		holder.txt_phone.setText(address.addressPhone);
		// The tag is set on every bind, outside the inflate branch, because rows are recycled: a
		// row first used for position 2 and reused for position 9 gets tag 9, so a click reports
		// 9, not 2.
		holder.linear_go.setTag(position);
		return convertView;
	}

	class ViewHolder {
		TextView txt_title;
		TextView txt_address;
		TextView txt_phone;
		LinearLayout linear_go;
	}
}

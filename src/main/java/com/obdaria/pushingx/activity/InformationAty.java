/*
 * Lists the user's favourite news from DBManager, loaded in pages of 20 rows. onResume reloads the
 * first page from offset 0 and rebuilds the adapter, adding a loading footer when a full page came
 * back. When the list stops scrolling with the footer at the bottom, the next page is queried at
 * offset adapter.list.size(). That page is posted to the handler, which appends it and drops the
 * footer once a page comes back short. Tapping a row opens DetailActivity, and a confirmed long
 * press deletes the entry from both the list and the database.
 */
package com.obdaria.pushingx.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaria.pushingx.R;
import com.obdaria.pushingx.adapter.InformationAdapter;
import com.obdaria.pushingx.db.DBManager;
import com.obdaria.pushingx.entity.NewsEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 收藏资讯
 */
public class InformationAty extends BaseActivity{
	private TextView txt_title, txt_null;
	private LinearLayout linear_back;

	private ArrayList<NewsEntity> list;
	private InformationAdapter adapter;

	private ListView listView;
	private View loading;

	/**
	 * Position of the last visible row, including the footer, updated on every scroll.
	 */
	private int lastItem;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information);
		findViewById();
		processBiz();
		setListener();
	}

	/** 添加新加载的列表 **/
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
				case 1: {
					@SuppressWarnings("unchecked")
					ArrayList<NewsEntity> temp = (ArrayList<NewsEntity>) msg.obj;
					// A full page of 20 keeps the footer so more can load. For example, 7 rows or
					// an empty result removes it, since nothing further is stored.
					if (temp != null && !temp.isEmpty()){
						adapter.addData(temp);
						adapter.notifyDataSetChanged();
						if (temp.size() < 20)
							listView.removeFooterView(loading);
					}else{
						listView.removeFooterView(loading);
					}
					break;
				}
			}
		}
	};

	@Override
	public void onClick(View v){
		switch (v.getId()){
			case R.id.linear_back:
				finish();
				break;
		}
	}

	@Override
	protected void findViewById(){
		linear_back = (LinearLayout) findViewById(R.id.linear_back);
		txt_title = (TextView) findViewById(R.id.txt_title);
		listView = (ListView) findViewById(R.id.listView);
		txt_null = (TextView) findViewById(R.id.txt_null);
		// Inflated once and reused. It is removed and re-added instead of being inflated again.
		loading = getLayoutInflater().inflate(R.layout.pull_to_refresh_load_more, null);
	}

	@Override
	protected void processBiz(){
		txt_title.setText("资讯收藏");
	}

	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("InformationAty");
		MobclickAgent.onResume(this);
		// The first page is reloaded on every resume, so changes made in DetailActivity show up on
		// return.
		list = DBManager.getInstance(this).queryFavouriteList(0);
		// Removing first keeps at most one footer across repeated resumes. The footer is then
		// added before setAdapter, the order older ListView versions require.
		listView.removeFooterView(loading);
		if (list != null && !list.isEmpty()){
			if (list.size() >= 20)
				listView.addFooterView(loading);
			adapter = new InformationAdapter(this, list);
			listView.setAdapter(adapter);
		}else{
			// With nothing stored, rows already on screen are cleared and the empty notice is
			// shown.
			if (adapter != null){
				adapter.clearData();
				adapter.notifyDataSetChanged();
			}
			txt_null.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void setListener(){
		linear_back.setOnClickListener(this);

		listView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState){
				// When the footer is showing, lastItem equals the data count. For example, 20 rows
				// plus a footer puts the footer at position 20, and adapter.getCount() is 20. The
				// second check confirms that the footer, position view.getCount() - 1 = 20, is
				// really the last visible one.
				if (lastItem == adapter.getCount() && scrollState == SCROLL_STATE_IDLE){
					if (view.getLastVisiblePosition() == view.getCount() - 1){
						// The offset is the number of rows already loaded. After a first page of
						// 20 rows, this asks for rows from 20 onward.
						ArrayList<NewsEntity> more = DBManager.getInstance(InformationAty.this).queryFavouriteList(adapter.list.size());
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = more;
						handler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
				lastItem = firstVisibleItem + visibleItemCount - 1;

			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				Intent intent = new Intent(InformationAty.this, DetailActivity.class);
				Bundle bundle = new Bundle();
				// The stored entity is passed on, with its reserve field used as the detail
				// screen's title.
				bundle.putSerializable("news", list.get(position));
				bundle.putString("title", list.get(position).reserve);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id){
				// Returning true consumes the long press, so onItemClick does not also open the
				// detail screen.
				final NewsEntity news = list.get(position);
				new AlertDialog.Builder(InformationAty.this).setMessage("确认删除吗？").setPositiveButton("确认", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						// The row is removed from the list and from the database by newsId. When
						// the list becomes empty, it is hidden and the empty notice is shown.
						list.remove(news);
						adapter.notifyDataSetChanged();
						DBManager.getInstance(InformationAty.this).deleteFavourite(news.newsId);
						if (list.isEmpty()){
							listView.setVisibility(View.GONE);
							txt_null.setVisibility(View.VISIBLE);
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
					}
				}).show();
				return true;
			}
		});
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("InformationAty");
		MobclickAgent.onPause(this);
	}

}

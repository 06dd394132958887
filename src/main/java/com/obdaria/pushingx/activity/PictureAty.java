/*
 * Shows the saved images in a two-column staggered list and opens the image viewer on a tap. The
 * list comes from DBManager.queryImageList and is bound through a new StaggeredAdapter on every
 * onResume, not in onCreate, so removals made in the viewer show up on return. When there are no
 * saved images, txt_null is shown instead of an empty grid. onCreate follows the BaseActivity
 * order: views are looked up first, then the title is set, then listeners are attached. The click
 * handler reads the same list field that onResume last loaded.
 */
package com.obdaria.pushingx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.obdaria.pushingx.R;
import com.obdaria.pushingx.adapter.StaggeredAdapter;
import com.obdaria.pushingx.db.DBManager;
import com.obdaria.pushingx.entity.NewsEntity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 收藏图片
 */
public class PictureAty extends BaseActivity{
	private TextView txt_title, txt_null;
	private LinearLayout linear_back;
	/** 两列错落排列，图片高低不一 **/
	private MultiColumnListView listview;

	private ArrayList<NewsEntity> list;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture);
		// Must run before processBiz and setListener, which use the fields it fills; otherwise
		// they would hit null views.
		findViewById();
		processBiz();
		setListener();
	}

	@Override
	public void onClick(View v){
		// Only the back area is handled here; list taps go through the item listener set in
		// setListener.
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
		listview = (MultiColumnListView) findViewById(R.id.listview);
		txt_null = (TextView) findViewById(R.id.txt_null);
	}

	@Override
	protected void processBiz(){
		txt_title.setText("图片收藏");
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Page tracking is paired with onPageEnd in onPause, so each visit is timed from here.
		MobclickAgent.onPageStart("PictureAty");
		MobclickAgent.onResume(this);
		// Null from the query becomes an empty list, so the adapter, the isEmpty check and the
		// click handler never see null.
		list = DBManager.getInstance(this).queryImageList();
		if (list == null){
			list = new ArrayList<NewsEntity>();
		}
		listview.setAdapter(new StaggeredAdapter(this, list));
		// An empty list shows the hint text; with one or more images the hint is removed from
		// layout with GONE.
		txt_null.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void setListener(){
		linear_back.setOnClickListener(this);
		listview.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id){
				Intent intent = new Intent(PictureAty.this, ImageAty.class);
				Bundle bundle = new Bundle();
				// The whole list goes to the viewer so it can page to neighbouring images.
				// putSerializable accepts it because NewsEntity is Serializable, which the call
				// with list.get(position) below also needs.
				bundle.putSerializable("newsList", list);
				bundle.putInt("position", position);
				// The position comes from the list widget and indexes the same list that was
				// bound, so position 0 is the first image loaded.
				bundle.putSerializable("news", list.get(position));
				bundle.putString("title", "图片收藏");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("PictureAty");
		MobclickAgent.onPause(this);
	}
}

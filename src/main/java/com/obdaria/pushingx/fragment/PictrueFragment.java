/*
 * Shows picture entries in a multi-column staggered list. The first page is fetched when the
 * fragment resumes visible with nothing loaded, and further pages are fetched when the list asks
 * to load more. Requests go through RequestDataUtils with the shared handler, and replies come
 * back to that handler with one case for the first page and one for later pages. The handler owns
 * newsList: first-page results are put in front and deduplicated, later pages are appended, and
 * one StaggeredAdapter is built over that same list. Tapping an item opens ImageAty with the whole
 * list and the tapped position.
 */
package com.obdaria.pushingx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.obdaria.pushingx.R;
import com.obdaria.pushingx.activity.ImageAty;
import com.obdaria.pushingx.adapter.StaggeredAdapter;
import com.obdaria.pushingx.entity.News;
import com.obdaria.pushingx.entity.NewsEntity;
import com.obdaria.pushingx.entity.RequestBaseBean;
import com.obdaria.pushingx.entity.RequestBean;
import com.obdaria.pushingx.util.JsonTools;
import com.obdaria.pushingx.util.RequestDataUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * 精彩图片Fragment
 */
public class PictrueFragment extends Fragment {
	private MultiColumnListView listview;
	private LinearLayout loading;
	private TextView txt_empty;
	/**
	 * Latest reply page, null until a first-page reply arrives; onResume loads only while it is
	 * null, and load-more reads its paging fields.
	 */
	private News news;

	/**
	 * Request parameters sent in every RequestBean: the content kind, the starting page and the
	 * page size, all as strings.
	 */
	private String PICTURE_FLAG = "6";
	private String INIT_PAGE = "0";
	private String COUNT = "20";
	/**
	 * Value of news.haveMore that means more pages exist.
	 */
	private String isMore="1";
	private ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	private StaggeredAdapter adapter;
	/**
	 * Keeps load-more requests from overlapping: cleared when one is sent, set again when its
	 * reply arrives.
	 */
	private boolean isLoad = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_pictrue, container, false);
		findViewById(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListener();
		
	}

	public void findViewById(View view) {
		listview = (MultiColumnListView) view.findViewById(R.id.listview);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		txt_empty = (TextView) view.findViewById(R.id.txt_empty);
	}

	public void processBiz() {
		loadData(INIT_PAGE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PictrueFragment");
		// Loads only when shown, with nothing loaded yet and no earlier first-page failure having
		// cleared isFirst, so coming back to this fragment does not fetch again.
		if (this.isVisible() && null == news && isFirst) {
			processBiz();
		}
	}

	public void setListener() {
		listview.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				NewsEntity newsEntity=newsList.get(position);
				Intent intent=new Intent(getActivity(),ImageAty.class);
				Bundle bundle=new Bundle();
				// The full list and the position are passed so ImageAty can page through all
				// pictures, starting at the tapped one.
				bundle.putSerializable("newsList", newsList);
				bundle.putInt("position", position);
				bundle.putSerializable("news", newsEntity);
				bundle.putString("title", "精彩图片");
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});

		listview.setOnLoadMoreListener(new MultiColumnListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMores() {
				// A request needs no request in flight, a loaded page that reports more, and a
				// current page different from the page count.
				if (isLoad && news != null && news.haveMore.equals(isMore)
						&& !TextUtils.equals(news.currentpage, news.pagecount)) {
					isLoad = false;
					Toast.makeText(getActivity(), "正在加载更多，请稍后", Toast.LENGTH_SHORT)
							.show();
					String loadPage = news.currentpage;
					HashMap<String, String> datas = new HashMap<String, String>();
					datas.put("renda", JsonTools
							.generateRequest(new RequestBean(PICTURE_FLAG,
									loadPage, COUNT, getString(R.string.picture_more))));
					// Tagged with R.string.picture_more so the reply reaches the append branch of
					// the handler, not the first-page branch.
					RequestBaseBean requestBean = new RequestBaseBean(
							getActivity(), R.string.picture_more, datas,
							handler);
					RequestDataUtils.getInstance().requestData(requestBean);
				} else {
					Toast.makeText(getActivity(), "没有更多数据了,请情稍后再试",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is the string resource id the request was tagged with; an arg1 of 1 marks a
			// reply carrying a News, otherwise obj is read as a String.
			switch (msg.what) {
			case R.string.picture:
				if (msg.arg1==1) {
					news = (News) msg.obj;
					loading.setVisibility(View.GONE);
					if (news == null || news.newsList == null) {
						return;
					}
					listview.setVisibility(View.VISIBLE);
					// Unseen items from a repeated first page go in front and removeOrder drops
					// repeats, e.g. [C, A] plus [A, B] becomes [A, B, C, A] and then [A, B, C]; if
					// every new item is already listed, nothing changes.
					if (newsList.isEmpty()) {
						newsList.addAll(news.newsList);
					} else {
						if(!newsList.containsAll(news.newsList)){
							newsList.addAll(0, news.newsList);
							newsList = removeOrder(newsList);
						}
					}

					// Built only once; later changes reach it through the same newsList object.
					if (adapter == null) {
						adapter = new StaggeredAdapter(getActivity(), newsList);
						listview.setAdapter(adapter);
					}
				}else {
					String str= (String) msg.obj;
					if (str!=null) {
						// A failed first load stops onResume from retrying and shows the empty
						// text.
						isFirst=false;
						loading.setVisibility(View.GONE);
						txt_empty.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.string.picture_more:
				listview.onLoadMoreComplete();
				// Reset even when the reply is empty or failed, so load-more is not blocked for good.
				isLoad = true;
				if (msg.arg1 != 1) {
					break;
				}
				news = (News) msg.obj;
				if (news != null && news.newsList != null) {
					// A page is appended whole unless all of its items are already listed.
					if(!newsList.containsAll(news.newsList)){
						newsList.addAll(news.newsList);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Read by both onResume and handler; true until a first-page request fails with a message.
	 */
	private boolean isFirst = true;

	public void loadData(String page) {
		HashMap<String, String> datas = new HashMap<String, String>();
		datas.put(
				"renda",
				JsonTools.generateRequest(new RequestBean(PICTURE_FLAG, page,
						COUNT, getString(R.string.picture))));
		RequestBaseBean requestBean = new RequestBaseBean(getActivity(),
				R.string.picture, datas, handler);
		RequestDataUtils.getInstance().requestData(requestBean);
	}

	/**
	 * Deduplicates by NewsEntity's equals and hashCode, keeping the first copy of each entry in
	 * its original order. The list is cleared and refilled in place and the same object is
	 * returned, so the adapter built over it sees the current contents.
	 */
	public ArrayList<NewsEntity> removeOrder(ArrayList<NewsEntity> list) {
		HashSet<NewsEntity> set = new HashSet<NewsEntity>();
		ArrayList<NewsEntity> newList = new ArrayList<NewsEntity>();
		for (Iterator<NewsEntity> iter = list.iterator(); iter.hasNext();) {
			NewsEntity element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		list.clear();
		list.addAll(newList);
		return list;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the onPageStart call in onResume for analytics page tracking.
		MobclickAgent.onPageEnd("PictrueFragment");
	}

}

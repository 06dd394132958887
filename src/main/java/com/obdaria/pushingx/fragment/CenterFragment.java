/*
 * Shows the conference news list with a carousel header. A load starts from onResume or
 * pull-to-refresh through RequestDataUtils, and the reply arrives in the handler under the
 * dataType resource id. There, new items are merged at the front of the kept lists, duplicates by
 * newsId are dropped, and pull-to-load is switched from the paging fields, while load-more replies
 * append. The news field holds the latest response for the load-more guard and carousel clicks.
 */
package com.obdaria.pushingx.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdaria.pushingx.R;
import com.obdaria.pushingx.activity.AddressAty;
import com.obdaria.pushingx.activity.DetailActivity;
import com.obdaria.pushingx.adapter.GalleryImageAdapter;
import com.obdaria.pushingx.adapter.MeetingAdapter;
import com.obdaria.pushingx.entity.News;
import com.obdaria.pushingx.entity.NewsEntity;
import com.obdaria.pushingx.entity.RequestBaseBean;
import com.obdaria.pushingx.entity.RequestBean;
import com.obdaria.pushingx.util.JsonTools;
import com.obdaria.pushingx.util.RequestDataUtils;
import com.obdaria.pushingx.util.Util;
import com.obdaria.pushingx.view.MyGallery;
import com.obdaria.pushingx.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 大会新闻中心
 */

public class CenterFragment extends BaseFragment {

	private XListView listview;
	private LinearLayout loading;
	private MeetingAdapter adapter;
	private ImageView ad_point;
	private MyGallery gallery;
	/**
	 * Set from each successful reply and null until the first one, which onResume checks to avoid
	 * loading twice.
	 */
	private News news;
	/**
	 * Both lists persist across refreshes; removeOrder edits them in place, so reassigning these
	 * fields keeps the same list objects.
	 */
	private ArrayList<NewsEntity> headNewsList = new ArrayList<NewsEntity>();
	private ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	private TextView txt_empty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_public, container, false);
		findViewById(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CenterFragment");
		// Loads only while visible, before any data has arrived and while no load has failed.
		if (isVisible() && news == null && isFirst) {
			processBiz();
		}
	}

	@Override
	public void findViewById(View view) {
		listview = (XListView) view.findViewById(R.id.listview);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		txt_empty=(TextView) view.findViewById(R.id.txt_empty);
	}

	@Override
	public void processBiz() {
		loadData(INIT_PAGE);
	}

	/**
	 * Builds the list request for the first page with CENTER_FLAG, COUNT and the center command
	 * text, serializes it into the renda entry and tags it with R.string.center, so the handler's
	 * first case takes the reply.
	 */
	private void loadData(String page) {
		HashMap<String, String> datas = new HashMap<String, String>();
		// 获取请求参数
		datas.put("renda", JsonTools.generateRequest(new RequestBean(CENTER_FLAG,
				INIT_PAGE, COUNT, getString(R.string.center))));
		// 封装请求信息
		RequestBaseBean requestBean = new RequestBaseBean(getActivity(),
				R.string.center, datas, handler);
		RequestDataUtils.getInstance().requestData(requestBean);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case R.string.center:
				// Ends the refresh indicator for every reply of this tag, success or failure.
				listview.stopRefresh();
				// An arg1 of 1 means obj holds a News; any other value means obj is read as an
				// error string.
				if (msg.arg1 == 1) {
					news = (News) msg.obj;
					loading.setVisibility(View.GONE);
					if (news != null && news.newsList!=null) {
						listview.setVisibility(View.VISIBLE);
						if (news.headNewsList!=null && !news.headNewsList.isEmpty()) {
							// New carousel items go to the front and removeOrder drops the older
							// copies: kept [A, B] plus received [C, A] gives [C, A, A, B], then
							// [C, A, B]. If every received item is already present, nothing
							// changes.
							if (headNewsList.isEmpty()) {
								headNewsList.addAll(news.headNewsList);
							} else if (!headNewsList.containsAll(news.headNewsList)) {// 如果集合2没有集合1的元素，则将值添加进去
								headNewsList.addAll(0, news.headNewsList);
								headNewsList = removeOrder(headNewsList);
							}
							topNews(headNewsList);
						}
						if (newsList.isEmpty()) {
							newsList.addAll(news.newsList);
						} else if (!newsList.containsAll(news.newsList)) {// 如果集合2没有集合1的元素，则将值添加进去
							newsList.addAll(0, news.newsList);
							newsList = removeOrder(newsList);
							adapter.notifyDataSetChanged();
						}

						// The adapter is created once over newsList; later merges change that list
						// rather than replacing it.
						if (adapter == null) {
							adapter = new MeetingAdapter(getActivity(), newsList);
							listview.setAdapter(adapter);
						}
						// Pull-to-load is offered only with at least five items and when
						// currentpage differs from pagecount: 20 items on page "1" of "3" enable
						// it, while page "3" of "3" disables it.
						if (newsList.size()>=5 && !news.currentpage.equals(news.pagecount)) {
							listview.setPullLoadEnable(true);
						}else {
							listview.setPullLoadEnable(false);
						}
					}

				} else {
					// 加载失败，显示空数据提示
					String errorMsg = (String) msg.obj;
					// Clearing isFirst stops onResume from loading again, so after a failure only
					// pull-to-refresh retries.
					isFirst=false;
					// The empty hint shows only when nothing was loaded before; earlier items stay
					// on screen.
					if (errorMsg != null && newsList.isEmpty()) {
						loading.setVisibility(View.GONE);
						txt_empty.setVisibility(View.VISIBLE);
					}
				}
				break;
				
			// On failure, a load-more reply only ends the footer indicator and leaves the list
			// unchanged.
			case R.string.center_more:
				listview.stopLoadMore();
				if (msg.arg1 != 1) {
					break;
				}
				news = (News) msg.obj;
				if (news != null && news.newsList!=null) {
					// Received items are appended at the end, but only when at least one of them
					// is new; no dedupe runs here.
					if (!newsList.containsAll(news.newsList)) {
						newsList.addAll(news.newsList);
					}
					// Pull-to-load is switched off when haveMore is not "1" or the last page has
					// been reached.
					if (!news.haveMore.equals(isMore)
							|| news.currentpage.equals(news.pagecount)) {
						listview.setPullLoadEnable(false);
					}
					adapter.notifyDataSetChanged();
				}
				break;
				
			default:
				break;
			}
		}
	};
	private boolean isFirst = true;

	@Override
	public void setListener() {
		listview.setOnItemClickListener(this);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadData(INIT_PAGE);
			}

			@Override
			public void onLoadMore() {
				// Requests another page only when the last response said more exists and its page
				// was not the last; the current page string is sent as is, and the reply is tagged
				// center_more.
				if (news != null && news.haveMore.equals(isMore)
						&& !TextUtils.equals(news.currentpage, news.pagecount)) {
					HashMap<String, String> datas = new HashMap<String, String>();
					datas.put("renda", JsonTools.generateRequest(new RequestBean(
							CENTER_FLAG, news.currentpage, COUNT,
							getString(R.string.center))));
					RequestBaseBean requestBean = new RequestBaseBean(
							getActivity(), R.string.center_more, datas, handler);
					RequestDataUtils.getInstance().requestData(requestBean);
				} else {
					Toast.makeText(getActivity(), "没有更多数据了,请情稍后再试", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The offset is the header count: the list's own header and the carousel when there is one.
		if (newsList != null && !newsList.isEmpty() && position-listview.getHeaderViewsCount()>=0) {
			NewsEntity newsEntity = newsList.get(position-listview.getHeaderViewsCount());
			Intent intent = new Intent(getActivity(), DetailActivity.class);
			Bundle bundle = new Bundle();
			// The item is marked read in the adapter at the same index, then passed whole as the
			// news extra along with the section title.
			adapter.setRead(position-listview.getHeaderViewsCount());
			bundle.putSerializable("news", newsEntity);
			bundle.putString("title", "大会新闻中心");
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}

	// 加载轮播图
	@SuppressLint("InflateParams")
	private void topNews(final ArrayList<NewsEntity> homeFocusList) {
		// A count above one means the carousel header was added already, so later calls leave the
		// header alone and only the shared list changes.
		if (listview.getHeaderViewsCount() <= 1) {
			RelativeLayout rlAdv = (RelativeLayout) getActivity()
					.getLayoutInflater().inflate(R.layout.sliding_ad, null);
			ad_point = (ImageView) rlAdv.findViewById(R.id.ad_point);
			gallery = (MyGallery) rlAdv.findViewById(R.id.banner_gallery);
			ad_point.setImageBitmap(Util.drawPoint(homeFocusList.size(), 0,
					getActivity(), // 显示当前广告点所在位置
					R.drawable.dot_normal, R.drawable.dot_selected, 15));
			gallery.setAdapter(new GalleryImageAdapter(getActivity(),
					homeFocusList));
			gallery.setFocusable(true);
			listview.addHeaderView(rlAdv, null, false);
			// 点击事件
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The modulo maps gallery positions beyond the list back into it: with four
					// items, position 9 opens item 1.
					NewsEntity newsEntity = homeFocusList.get(position
							% homeFocusList.size());
					Intent intent;
					// An item whose map field is the text true opens AddressAty with the addresses
					// from the latest response, if it has any; every other item opens
					// DetailActivity.
					if ("true".equals(newsEntity.map)
							&& news.addressList!=null
							&& !news.addressList.isEmpty()) {
						intent = new Intent(getActivity(), AddressAty.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("addressList",
								news.addressList);
						intent.putExtras(bundle);
					} else {
						intent = new Intent(getActivity(), DetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("news", newsEntity);
						bundle.putString("title", "大会新闻中心");
						intent.putExtras(bundle);
					}
					getActivity().startActivity(intent);
				}
			});
			// 滑动时设置广告点
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int selIndex, long id) {
					// Redraws the dots with the selected one found by the same modulo as clicks.
					ad_point.setImageBitmap(Util.drawPoint(homeFocusList.size(),
							selIndex % homeFocusList.size(), // 显示当前广告点所在位置
							getActivity(), R.drawable.dot_normal,
							R.drawable.dot_selected, 15));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CenterFragment");
	}
}

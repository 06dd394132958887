/*
 * Shows a paged, pull-to-refresh list of law news, with an image banner of head news added as a
 * list header when a reply has head items. The first load starts from onResume if the fragment is
 * visible and no reply has been kept yet. Every request goes through RequestDataUtils, and the
 * replies arrive in handler, which uses the request's string id to tell a first-page reply from a
 * load-more reply. Both replies merge into headNewsList and newsList, which outlive single
 * requests. The one MeetingAdapter wraps newsList and is notified when the list changes.
 */
package com.obdaria.pushingx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class LawFragment extends BaseFragment {
	
	/**
	 * Most recent successful reply. Load-more paging reads currentpage, pagecount and haveMore
	 * from it.
	 */
	private News news;
	private ImageView ad_point;
	private XListView listview;
	private MyGallery gallery;
	private MeetingAdapter adapter;
	private LinearLayout loading;
	private TextView txt_empty;
	private ArrayList<NewsEntity> headNewsList = new ArrayList<NewsEntity>();
	/**
	 * Data behind the adapter; row clicks index it after subtracting the header count.
	 */
	private ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_law, container, false);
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
		MobclickAgent.onPageStart("LawFragment");
		// A first-page failure always clears isFirst, so once the first load fails, later resumes
		// do not load again.
		if (isVisible() && news == null && isFirst) {
			processBiz();
		}
	}

	@Override
	public void findViewById(View view) {
		listview = (XListView) view.findViewById(R.id.listview);
		loading = (LinearLayout) view.findViewById(R.id.loading);
		txt_empty = (TextView) view.findViewById(R.id.txt_empty);
	}

	@Override
	public void processBiz() {
		loadData(INIT_PAGE);
	}

	/**
	 * Serialises the request under the key renda and tags it R.string.law; handler's first-page
	 * branch matches that tag, so replies to this call are merged as refreshes.
	 */
	private void loadData(String page) {
		HashMap<String, String> datas = new HashMap<String, String>();
		datas.put("renda", JsonTools.generateRequest(new RequestBean(LAW_FLAG, INIT_PAGE, COUNT, getString(R.string.law))));
		RequestBaseBean requestBean = new RequestBaseBean(getActivity(), R.string.law, datas, handler);
		RequestDataUtils.getInstance().requestData(requestBean);
	}

	public void setListener() {
		listview.setOnItemClickListener(this);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				loadData(INIT_PAGE);
			}

			public void onLoadMore() {
				// Load-more needs a kept reply whose haveMore equals isMore and whose currentpage
				// differs from pagecount, for example page "3" of "4". At page "4" of "4" the
				// toast is shown instead. The law_more tag sends the reply to the appending
				// branch.
				if (news != null && news.haveMore.equals(isMore) && !TextUtils.equals(news.currentpage, news.pagecount)) {
					HashMap<String, String> datas = new HashMap<String, String>();
					datas.put("renda", JsonTools.generateRequest(new RequestBean(LAW_FLAG, news.currentpage, COUNT, getString(R.string.law))));
					RequestBaseBean requestBean = new RequestBaseBean(getActivity(), R.string.law_more, datas, handler);
					RequestDataUtils.getInstance().requestData(requestBean);
				} else {
					Toast.makeText(getActivity(), "没有更多数据了,请情稍后再试", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	public void onClick(View v) {

	}

	/**
	 * Set to false by any failed first-page reply, whether or not it has a message.
	 */
	private boolean isFirst = true;

	/**
	 * On success arg1 is 1 and obj holds a News; otherwise obj holds a String.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case R.string.law:
					// Stopped before the outcome is checked, so the refresh header resets on both
					// success and failure.
					listview.stopRefresh();
					if (msg.arg1 == 1) {
						news = (News) msg.obj;
						loading.setVisibility(View.GONE);
						if (news != null && news.newsList != null) {
							listview.setVisibility(View.VISIBLE);
							// Replies without head items leave the banner as it is.
							if (news.headNewsList != null && !news.headNewsList.isEmpty()) {
								if (headNewsList.isEmpty()) {
									headNewsList.addAll(news.headNewsList);
								} else { // 非第一次新闻加载
									// Head items are prepended only when they are not all already
									// in headNewsList. The merged banner list then goes through
									// removeOrder.
									if (!headNewsList.containsAll(news.headNewsList)) {
										headNewsList.addAll(0, news.headNewsList);
										headNewsList = removeOrder(headNewsList);
									}
								}
								topNews(headNewsList);
							}
							if (newsList.isEmpty()) {
								newsList.addAll(news.newsList);
							} else { // 非第一次新闻加载
								// On refresh, new rows are prepended only if not all of them are
								// present already. The merged list then goes through removeOrder,
								// which keeps the list object, and the adapter is told.
								if (!newsList.containsAll(news.newsList)) {
									newsList.addAll(0, news.newsList);
									newsList = removeOrder(newsList);
									adapter.notifyDataSetChanged();
								}
							}

							// The adapter is built once around newsList.
							if (adapter == null) {
								adapter = new MeetingAdapter(getActivity(), newsList);
								listview.setAdapter(adapter);
							}
							// Load-more is enabled only when at least five rows are shown and the
							// reply is not the last page. For example, 4 rows keeps it off, and 12
							// rows at page "2" of "6" turns it on.
							if (newsList.size() < 5 || news.currentpage.equals(news.pagecount)) {
								listview.setPullLoadEnable(false);
							} else
								listview.setPullLoadEnable(true);
						}

					} else {
						// Existing rows survive a failed refresh; the empty message replaces the
						// loading view only when no rows were ever shown.
						String str = (String) msg.obj;
						isFirst = false;
						if (str != null && newsList.isEmpty()) {
							loading.setVisibility(View.GONE);
							txt_empty.setVisibility(View.VISIBLE);
						}
					}
					break;
				case R.string.law_more:
					listview.stopLoadMore();
					// On a failed load-more, only the footer is stopped.
					if (msg.arg1 != 1) {
						break;
					}
					news = (News) msg.obj;
					if (news != null && news.newsList != null) {
						// Skips appending if the page is already fully present, for example when
						// the same page is returned twice.
						if (!newsList.containsAll(news.newsList)) {
							newsList.addAll(news.newsList);
						}

						// Turns load-more off once the reply says there is no more data or reaches
						// the last page.
						if (!news.haveMore.equals(isMore) || news.currentpage.equals(news.pagecount)) {
							listview.setPullLoadEnable(false);
						}
						adapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
			}
		};
	};


	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts the header count, the list header and the banner header when there is one;
		// taps on the headers are ignored.
		if (newsList != null && !newsList.isEmpty() && position - listview.getHeaderViewsCount() >= 0) {
			NewsEntity newsEntity = newsList.get(position - listview.getHeaderViewsCount());
			Intent intent = new Intent(getActivity(), DetailActivity.class);
			Bundle bundle = new Bundle();
			// Uses the same header-adjusted index as the data lookup, so the read mark lands on
			// the tapped item.
			adapter.setRead(position - listview.getHeaderViewsCount());
			bundle.putSerializable("news", newsEntity);
			bundle.putString("title", "立法法修改");
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}
	/**
	 * The check against one lets only the first call add a banner header, because the list already
	 * has one header of its own. Once the banner is in, the count exceeds one and later calls do
	 * nothing.
	 */
	private void topNews(final ArrayList<NewsEntity> homeFocusList) {
		if (listview.getHeaderViewsCount() <= 1) {
			RelativeLayout rlAdv = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.sliding_ad, null);
			ad_point = (ImageView) rlAdv.findViewById(R.id.ad_point);

			gallery = (MyGallery) rlAdv.findViewById(R.id.banner_gallery);

			ad_point.setImageBitmap(Util.drawPoint(homeFocusList.size(), 0, getActivity(), R.drawable.dot_normal, R.drawable.dot_selected,
					15));

			gallery.setAdapter(new GalleryImageAdapter(getActivity(), homeFocusList));
			gallery.setFocusable(true);

			listview.addHeaderView(rlAdv, null, false);

			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					Bundle bundle = new Bundle();
					// The tap position is taken modulo the item count, so with 4 items position 9
					// opens item 1.
					NewsEntity newsEntity = homeFocusList.get(position % homeFocusList.size());
					bundle.putSerializable("news", newsEntity);
					bundle.putString("title", "立法法修改");
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			});

			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> arg0, View arg1, int selIndex, long arg3) {
					// Marks the dot for the selected item, using the same modulo mapping as taps.
					ad_point.setImageBitmap(Util.drawPoint(homeFocusList.size(), selIndex % homeFocusList.size(), getActivity(),
							R.drawable.dot_normal, R.drawable.dot_selected, 15));
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}

	}
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page that onResume started.
		MobclickAgent.onPageEnd("LawFragment"); 
	}
}

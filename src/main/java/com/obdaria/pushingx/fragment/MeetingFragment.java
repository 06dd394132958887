/*
 * Shows the meeting news list with pull-to-refresh and load-more, plus a banner gallery added as a
 * list header when head news arrives. loadData and onLoadMore put a JSON request under the key
 * renda and pass it, with the shared handler, to RequestDataUtils. handleMessage dispatches on the
 * ids passed to RequestBaseBean (meeting for first pages, meeting_more for later ones) and on arg1
 * (1 success, -1 failure). Results merge into newsList and headNewsList, which back the list
 * adapter and banner. Taps open DetailActivity with the chosen entry.
 */
package com.obdaria.pushingx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class MeetingFragment extends BaseFragment {

	private XListView listview;
	private LinearLayout loading;
	private MeetingAdapter adapter;
	private TextView txt_empty;

	/**
	 * Last response read by either handler case; onLoadMore uses its paging fields to decide
	 * whether to request and with which page value.
	 */
	private News news;
	private MyGallery gallery;
	private ImageView ad_point;
	/**
	 * Banner entries, kept across refreshes so later first-page results merge into them.
	 */
	private ArrayList<NewsEntity> headNewsList = new ArrayList<NewsEntity>();
	/**
	 * Backs MeetingAdapter; refresh results go to the front and load-more results to the end.
	 */
	private ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case R.string.meeting:
				// Refresh is stopped before arg1 is checked, so the pull header closes on failure
				// too.
				listview.stopRefresh();
				if (msg.arg1 == 1) {
					news = (News) msg.obj;
					loading.setVisibility(View.GONE);
					if (news != null && news.newsList != null) {
						listview.setVisibility(View.VISIBLE);
						if (news.headNewsList != null
								&& !news.headNewsList.isEmpty()) {
							// On refresh, new items go to the front and removeOrder is then run on
							// the list.
							if (headNewsList.isEmpty()) {
								headNewsList.addAll(news.headNewsList);
							} else {
								// A result whose items are all already present is skipped
								// entirely, so a refresh that brings nothing new leaves the list
								// unchanged.
								if (!headNewsList.containsAll(news.headNewsList)) {
									headNewsList.addAll(0, news.headNewsList);
									headNewsList = removeOrder(headNewsList);
								}
							}
							// Called on every result with head news, but topNews adds the banner
							// only once.
							topNews(headNewsList);
						}
						if (newsList.isEmpty()) {
							newsList.addAll(news.newsList);
						} else {
							if (!newsList.containsAll(news.newsList)) {
								newsList.addAll(0, news.newsList);
								newsList = removeOrder(newsList);
							}
							// Notifying is needed only in this branch: on the first result the
							// adapter is created below with the list already filled.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						if (adapter == null) {
							adapter = new MeetingAdapter(getActivity(),
									newsList);
							listview.setAdapter(adapter);
						}
						// Load-more needs at least five items and a current page other than the
						// last. For example, 10 items on page 1 of 3 enable it, while 3 items, or
						// page 3 of 3, disable it.
						if (newsList.size() >= 5
								&& !news.currentpage
										.equals(news.pagecount)) {
							listview.setPullLoadEnable(true);
						} else {
							listview.setPullLoadEnable(false);
						}
					}
				} else if (msg.arg1 == -1) {
					// On failure, the empty text is shown only when the failure carries a non-null
					// string and no news is listed yet.
					String json = (String) msg.obj;
					if (json != null && newsList.isEmpty()) {
						loading.setVisibility(View.GONE);
						txt_empty.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.string.meeting_more:
				listview.stopLoadMore();
				if (msg.arg1 != 1) {
					break;
				}
				news = (News) msg.obj;
				if (news != null && news.newsList != null) {
					// More items are appended at the end unless every one of them is already
					// listed.
					if (!newsList.containsAll(news.newsList)) {
						newsList.addAll(news.newsList);
					}

					// Load-more is switched off once haveMore differs from isMore or the current
					// page equals the page count; otherwise its state is left as it is.
					if (news.haveMore.equals(isMore)
							&& !news.currentpage.equals(news.pagecount)) {
					} else {
						listview.setPullLoadEnable(false);
					}
					// Relies on the adapter created by an earlier first-page result.
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_meet, container, false);
		findViewById(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		processBiz();
		setListener();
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
				// Same paging test as the handler. The request sends news.currentpage as its page
				// and is tagged meeting_more, so its result is appended.
				if (news != null && news.haveMore.equals(isMore)
						&& !news.currentpage.equals(news.pagecount)) {
					HashMap<String, String> datas = new HashMap<String, String>();
					datas.put(
							"renda",
							JsonTools.generateRequest(new RequestBean(MEET_FLAG,
									news.currentpage, COUNT,
									getString(R.string.meeting))));
					RequestBaseBean requestBean = new RequestBaseBean(
							getActivity(), R.string.meeting_more, datas, handler);
					RequestDataUtils.getInstance().requestData(requestBean);
				} else {
					Toast.makeText(getActivity(), "没有更多数据了,请情稍后再试",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Adapter positions count the header rows (the list's own and the banner when there is one),
	 * so the news index is position minus the header count. Header positions are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has its own header row, then the banner when there is head news
		if (newsList != null && !newsList.isEmpty() && position - listview.getHeaderViewsCount() >= 0) {
			// E.g. with the banner present the header count is 2, so position 5 opens newsList
			// item 3.
			NewsEntity newsEntity = newsList.get(position - listview.getHeaderViewsCount());
			Intent intent = new Intent(getActivity(), DetailActivity.class);
			Bundle bundle = new Bundle();
			// Marks the same index as read in the adapter before DetailActivity opens.
			adapter.setRead(position - listview.getHeaderViewsCount());
			bundle.putSerializable("news", newsEntity);
			bundle.putString("title", "会议新闻");
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {

	}

	public void loadData(String page) {
		HashMap<String, String> datas = new HashMap<String, String>();
		datas.put(
				"renda",
				JsonTools.generateRequest(new RequestBean(MEET_FLAG, page, COUNT,
						getString(R.string.meeting))));
		RequestBaseBean requestBean = new RequestBaseBean(getActivity(),
				R.string.meeting, datas, handler);
		RequestDataUtils.getInstance().requestData(requestBean);
	}

	private void topNews(final ArrayList<NewsEntity> homeFocusList) {
		// A count of at most one means the list's own header is there but no banner yet. Once the
		// banner is added the count is 2 and later calls do nothing, so the banner keeps the list
		// it was given the first time.
		if (listview.getHeaderViewsCount() <= 1) {
			RelativeLayout rlAdv = (RelativeLayout) getActivity()
					.getLayoutInflater().inflate(R.layout.sliding_ad, null);
			ad_point = (ImageView) rlAdv.findViewById(R.id.ad_point);
			gallery = (MyGallery) rlAdv.findViewById(R.id.banner_gallery);
			ad_point.setImageBitmap(Util.drawPoint(homeFocusList.size(), 0,
					getActivity(), R.drawable.dot_normal,
					R.drawable.dot_selected, 15));
			gallery.setAdapter(new GalleryImageAdapter(getActivity(),
					homeFocusList));
			gallery.setFocusable(true);
			// Added as a non-selectable header that carries no data.
			listview.addHeaderView(rlAdv, null, false);
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Gallery positions are wrapped by the entry count, e.g. 4 entries and
					// position 9 give entry 1. The dot indicator below uses the same wrap.
					NewsEntity newsEntity = homeFocusList.get(position
							% homeFocusList.size());
					if (newsEntity != null) {
						Intent intent = new Intent(getActivity(),
								DetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("news", newsEntity);
						bundle.putString("title", "会议新闻");
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
					}
				}
			});
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int selIndex, long arg3) {
					ad_point.setImageBitmap(Util.drawPoint(
							homeFocusList.size(),
							selIndex % homeFocusList.size(), getActivity(),
							R.drawable.dot_normal, R.drawable.dot_selected, 15));
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeetingFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MeetingFragment");
	}
}

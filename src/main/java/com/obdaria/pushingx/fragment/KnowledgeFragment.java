/*
 * Shows a pull-to-refresh, paged list of knowledge news, with an image banner of head news above
 * it when a reply has any. onResume starts the first load while no reply has arrived. loadData and
 * the list's refresh and load-more callbacks send requests through RequestDataUtils, and handler
 * takes the replies, using msg.what to tell a first-page reply from a load-more reply.
 * headNewsList and newsList live across replies: refreshed rows are prepended, further pages
 * appended, and the single MeetingAdapter over newsList is notified. setListener runs in
 * onActivityCreated, after onCreateView has bound listview.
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

public class KnowledgeFragment extends BaseFragment {
	
	/**
	 * Latest successful reply. onLoadMore takes its paging fields from it, and while it is null
	 * onResume may start the first load.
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
	 * Backing list of the adapter; a list position minus the header count indexes into it.
	 */
	private ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_knowledge, container, false);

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
		MobclickAgent.onPageStart("KnowledgeFragment");

		// A first-page failure that carries a message clears isFirst, so later resumes do not
		// retry the load.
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

		// start loading
		loadData(INIT_PAGE);
	}

	/**
	 * Packs a RequestBean as JSON under the key renda and tags the request with
	 * R.string.knowledge, which is the msg.what value handler uses to route the reply to the
	 * first-page branch.
	 */
	private void loadData(String page) {
		HashMap<String, String> datas = new HashMap<String, String>();
		datas.put("renda", JsonTools.generateRequest(new RequestBean(KNOWLEDGE_FLAG, INIT_PAGE, COUNT, getString(R.string.knowledge))));
		RequestBaseBean requestBean = new RequestBaseBean(getActivity(), R.string.knowledge, datas, handler);
		RequestDataUtils.getInstance().requestData(requestBean);
	}

	@Override
	public void setListener() {
		listview.setOnItemClickListener(this);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {
				loadData(INIT_PAGE);
			}

			public void onLoadMore() {
				// Asks for more only when the last reply has haveMore equal to isMore and is not
				// on its last page. For example, currentpage "2" and pagecount "5" sends a
				// request, while "5" and "5" shows the toast. The request is tagged knowledge_more
				// so the rows are appended rather than prepended.
				if (news != null && news.haveMore.equals(isMore) && !TextUtils.equals(news.currentpage, news.pagecount)) {
					HashMap<String, String> datas = new HashMap<String, String>();
					datas.put(
							"renda",
							JsonTools.generateRequest(new RequestBean(KNOWLEDGE_FLAG, news.currentpage, COUNT, getString(R.string.knowledge))));
					RequestBaseBean requestBean = new RequestBaseBean(getActivity(), R.string.knowledge_more, datas,
							handler);
					RequestDataUtils.getInstance().requestData(requestBean);
				} else {
					Toast.makeText(getActivity(), "没有更多数据了,请情稍后再试", Toast.LENGTH_LONG).show();
				}
			}
		});

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The offset is the header count: the list's own header plus the banner header when there
		// is head news. Header positions are skipped.
		if (newsList != null && !newsList.isEmpty() && position - listview.getHeaderViewsCount() >= 0) {
			NewsEntity newsEntity = newsList.get(position - listview.getHeaderViewsCount());
			Intent intent = new Intent(getActivity(), DetailActivity.class);
			Bundle bundle = new Bundle();
			// Marks the tapped row as read by its data index, not by its list position.
			adapter.setRead(position - listview.getHeaderViewsCount());
			bundle.putSerializable("news", newsEntity);
			bundle.putString("title", "人大知识");
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * Cleared only when a first-page request fails with a non-null message.
	 */
	private boolean isFirst = true;

	@Override
	public void onClick(View v) {

	}

	/**
	 * arg1 == 1 means success, with a News in obj; any other value means failure, with a String in
	 * obj.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case R.string.knowledge:
					// Runs for success and failure alike, so the pull header always resets.
					listview.stopRefresh();
					if (msg.arg1 == 1) {
						news = (News) msg.obj;
						loading.setVisibility(View.GONE);
						if (news != null && news.newsList != null) {
							listview.setVisibility(View.VISIBLE);

							// The banner is only touched when this reply carries head news; an
							// empty head list leaves the existing banner as it is.
							if (news.headNewsList != null && !news.headNewsList.isEmpty()) {
								if (headNewsList.isEmpty()) {
									headNewsList.addAll(news.headNewsList);
								} else { // 非第一次新闻加载
									// Head items already in the banner are not prepended again.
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
								// If every returned row is already shown, the list and adapter
								// stay untouched, so repeated refreshes with no new rows change
								// nothing.
								if (!newsList.containsAll(news.newsList)) {
									newsList.addAll(0, news.newsList);
									newsList = removeOrder(newsList);
									adapter.notifyDataSetChanged();
								}
							}

							// The adapter is created once around newsList; removeOrder keeps that
							// list object.
							if (adapter == null) {
								adapter = new MeetingAdapter(getActivity(), newsList, true);
								listview.setAdapter(adapter);
							}

							// Load-more is off with fewer than five rows or on the last page. For
							// example, 3 rows gives off, and 20 rows with currentpage "1" of
							// pagecount "3" gives on.
							if (newsList.size() < 5 || news.currentpage.equals(news.pagecount)) {
								listview.setPullLoadEnable(false);
							} else
								listview.setPullLoadEnable(true);
						}

					} else {
						// On a failed refresh, rows already shown stay; the empty text appears
						// only when nothing was ever loaded.
						String str = (String) msg.obj;
						if (str != null) {
							isFirst = false;
							if (newsList.isEmpty()) {
								loading.setVisibility(View.GONE);
								txt_empty.setVisibility(View.VISIBLE);
							}
						}
					}
					break;
				case R.string.knowledge_more:
					listview.stopLoadMore();
					// A failed load-more only stops the footer; the list is unchanged.
					if (msg.arg1 != 1) {
						break;
					}
					news = (News) msg.obj;
					if (news != null && news.newsList != null) {
						// Keeps the same page from being appended twice if it comes back again.
						if (!newsList.containsAll(news.newsList)) {
							newsList.addAll(news.newsList);
						}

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

	/**
	 * Adds the banner header only while the header count is at most one, the list's own header.
	 * After the banner is added the count is two, so later calls add nothing. The dot image starts
	 * with index 0 selected.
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
					// The modulo maps a gallery position back into the list. With 3 items,
					// position 7 opens item 1.
					NewsEntity newsEntity = homeFocusList.get(position % homeFocusList.size());
					bundle.putSerializable("news", newsEntity);
					bundle.putString("title", "人大知识");
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			});

			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> arg0, View arg1, int selIndex, long arg3) {
					// Redraws the dots with the selected index taken modulo the item count, the
					// same mapping as a tap uses.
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
		// Pairs with onPageStart in onResume so the analytics page time covers only the resumed
		// period.
		MobclickAgent.onPageEnd("KnowledgeFragment"); 
	}

}

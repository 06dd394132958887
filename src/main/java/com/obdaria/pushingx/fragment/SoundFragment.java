/*
 * Shows a pull-to-refresh list of news items, with an image banner added as a list header when a
 * reply carries banner items. processBiz and pull-refresh send a first-page request; the handler
 * merges that reply into newsList and headNewsList and creates the MeetingAdapter on the first
 * success. Pull-up sends a request keyed by news.currentpage, and its reply is appended to
 * newsList. The last News reply is kept in news, and its paging fields decide whether pull-up
 * loading stays enabled. Views must be bound in onCreateView before setListener runs in
 * onActivityCreated.
 */
package com.obdaria.pushingx.fragment;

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

public class SoundFragment extends BaseFragment {

	private XListView listview;
	private LinearLayout loading;
	private TextView txt_empty;
	private News news;
	private ArrayList<NewsEntity> headNewsList = new ArrayList<NewsEntity>();
	private ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	private MeetingAdapter adapter;
	/**
	 * Switches on msg.what, whose cases are the two ids the requests are built with:
	 * R.string.sound for the first page and R.string.sound_more for further pages. An arg1 of 1
	 * carries a News in obj; any other value carries a String.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case R.string.sound:
				// The refresh spinner is stopped before the outcome is checked, so it ends on both
				// success and failure.
				listview.stopRefresh();
				if (msg.arg1 == 1) {
					news = (News) msg.obj;
					loading.setVisibility(View.GONE);

					if(news != null && news.newsList != null)
                    {
                        listview.setVisibility(View.VISIBLE);
                        if(news.headNewsList != null && !news.headNewsList.isEmpty())
                        {
                            // On the first success the banner items are taken as they are; later
                            // replies change the list only when they hold at least one item not
                            // already present.
                            if(headNewsList.isEmpty()){
                                headNewsList.addAll(news.headNewsList);
                            }
                            else if(!headNewsList.containsAll(news.headNewsList))
                            {
                                // Fresh items go in front, then removeOrder rebuilds the list in
                                // place, so the banner's adapter sees the new contents.
                                headNewsList.addAll(0, news.headNewsList);
                                headNewsList=removeOrder(headNewsList);
                            }
                            topNews(headNewsList);
                        }
                        // Same rule as for the banner: a repeated reply whose items are all
                        // present already leaves newsList and the adapter untouched.
                        if(newsList.isEmpty()){
                            newsList.addAll(news.newsList);
                        }
                        else if(!newsList.containsAll(news.newsList))
                        {
                            newsList.addAll(0, news.newsList);
                            newsList=removeOrder(newsList);
                            adapter.notifyDataSetChanged();
                        }

                        // The adapter is made once on newsList, which removeOrder keeps.
                        if (adapter == null) {
                            adapter = new MeetingAdapter(getActivity(), newsList);
                            listview.setAdapter(adapter);
                        }
                        // Pull-up loading is turned off when fewer than five items are shown or
                        // the reply is on its last page; for example 3 items, or currentpage "4"
                        // with pagecount "4", both disable it.
                        if(newsList.size() < 5 || (news.currentpage.equals(news.pagecount))){
                            listview.setPullLoadEnable(false);
                        }else{
                            listview.setPullLoadEnable(true);
                        }
                    }
				}else {
					String str = (String) msg.obj;
					// Clearing isFirst stops onResume from retrying on its own; a pull-refresh
					// still reloads.
					isFirst=false;
					// The empty view replaces the spinner only when nothing has been shown yet; a
					// failed refresh over existing items leaves the list as it is.
					if(str!=null && newsList.isEmpty()){
						loading.setVisibility(View.GONE);
						txt_empty.setVisibility(View.VISIBLE);
					}

				}
				break;
			case R.string.sound_more:
				listview.stopLoadMore();
				// A failed load-more only stops the footer spinner; the list and the paging state
				// stay as they were.
				if (msg.arg1 != 1) {
					break;
				}
				news = (News) msg.obj;


			    if(news != null && news.newsList != null)
                {
                    // The page is appended unless every item is already in the list, so a repeated
                    // page adds no duplicate rows.
                    if (!newsList.containsAll(news.newsList)) {
                        newsList.addAll(news.newsList);
                    }
                    // Further loading stops when haveMore no longer equals isMore or this was the
                    // last page.
                    if (!news.haveMore.equals(isMore) || (news.currentpage.equals(news.pagecount))) {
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_sound, container, false);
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
		MobclickAgent.onPageStart("SoundFragment");
		// Loads only while the fragment is visible, before any reply is kept and before any failed
		// first attempt, so returning to a loaded page does not fetch it again.
		if (isVisible() && news == null && isFirst) {
			processBiz();
		}

	}

	@Override
	public void findViewById(View view) {
		listview = (XListView) view.findViewById(R.id.listview);
		loading=(LinearLayout) view.findViewById(R.id.loading);
		txt_empty=(TextView) view.findViewById(R.id.txt_empty);

	}

	private boolean isFirst = true;

	@Override
	public void processBiz() {
		loadData(INIT_PAGE);

	}

	/**
	 * Builds the request JSON under the "renda" key and tags it with R.string.sound, so the
	 * handler takes the first-page branch and merges at the front.
	 */
	@SuppressWarnings("unchecked")
	private void loadData(String page) {
		HashMap<String, String> datas = new HashMap<String, String>();
		datas.put(
				"renda",
				JsonTools.generateRequest(new RequestBean(SOUND_FLAG, INIT_PAGE, COUNT,
						getString(R.string.sound))));
		RequestBaseBean requestBean = new RequestBaseBean(getActivity(),
				R.string.sound, datas, handler);
		RequestDataUtils.getInstance().requestData(requestBean);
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
				// A request is sent only when a previous reply exists, that reply reports more
				// data through isMore, and its current page is not the last; TextUtils.equals also
				// copes with null page fields. Otherwise a toast says there is no more data.
				if (news != null
						&& news.haveMore.equals(isMore)
						&& !TextUtils.equals(news.currentpage, news.pagecount)) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> datas = new HashMap<String, String>();
					datas.put(
							"renda",
							JsonTools.generateRequest(new RequestBean(SOUND_FLAG, news.currentpage, COUNT,
									getString(R.string.sound))));
					// Tagged with R.string.sound_more, so the reply is appended to the end of the
					// list.
					RequestBaseBean requestBean = new RequestBaseBean(
							getActivity(), R.string.sound_more, datas, handler);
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
		if(newsList!=null&&!newsList.isEmpty()){

			// The header count skips the list's own header plus the banner header added by
			// topNews when there is one.
			if (position-listview.getHeaderViewsCount() >= 0) {
				// Example: with the refresh header and the banner the header count is 2, so
				// position 2 opens newsList item 0; taps on a header give a negative index and are
				// ignored.
				NewsEntity newsEntity = newsList.get(position - listview.getHeaderViewsCount());
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				Bundle bundle = new Bundle();
				// Marks the row as read in the adapter using the same header-adjusted index before
				// the detail screen opens.
				adapter.setRead(position-listview.getHeaderViewsCount());
				bundle.putSerializable("news", newsEntity);
				bundle.putString("title", "代表之声");
				intent.putExtras(bundle);
				getActivity().startActivity(intent);

			}
		}


	}
	private MyGallery gallery;
	private ImageView ad_point;
	/**
	 * Builds the banner only while the list has at most one header view, so it is added once;
	 * later calls with new banner items add nothing, and the click listeners keep the list passed
	 * on the first call.
	 */
	private void topNews(final ArrayList<NewsEntity> homeFocusList) {
		if (listview.getHeaderViewsCount() <= 1) {
			RelativeLayout rlAdv = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.sliding_ad, null);
			ad_point=(ImageView) rlAdv.findViewById(R.id.ad_point);
			gallery = (MyGallery) rlAdv.findViewById(R.id.banner_gallery);
			// The indicator starts with dot 0 selected out of homeFocusList.size() dots.
			ad_point.setImageBitmap(Util.drawPoint(homeFocusList.size(), 0, getActivity(), R.drawable.dot_normal, R.drawable.dot_selected, 15));
			gallery.setAdapter(new GalleryImageAdapter(getActivity(), homeFocusList));
			gallery.setFocusable(true);
			// Added with null data and as not selectable, so the list's own item clicks are not
			// fired for it.
			listview.addHeaderView(rlAdv, null, false);
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					Bundle bundle = new Bundle();
					// The gallery position can exceed the item count, so it is wrapped by the list
					// size; with 3 items, position 7 opens item 1. The list is non-empty here
					// because topNews is only called when banner items exist.
					NewsEntity newsEntity = homeFocusList.get(position % homeFocusList.size());
					bundle.putSerializable("news", newsEntity);
					bundle.putString("title", "代表之声");
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			});
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onNothingSelected(AdapterView<?> parent) {
				}

				/* gallery滚动选中 */
				public void onItemSelected(AdapterView<?> parent, View view, int selIndex, long id) {
					// The indicator uses the same wrap: with 3 items, selection 5 highlights dot
					// 2.
					ad_point.setImageBitmap(Util.drawPoint(homeFocusList.size(), selIndex % homeFocusList.size(), getActivity(), R.drawable.dot_normal, R.drawable.dot_selected, 15));
				}
			});
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume under the same page name, so the analytics page is
		// closed.
		MobclickAgent.onPageEnd("SoundFragment");
	}
}

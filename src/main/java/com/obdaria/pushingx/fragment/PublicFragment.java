/*
 * Lists meeting notices in a pull-to-refresh XListView and, when a reply includes head items, adds
 * a swiping banner of them as a list header. onResume triggers the first load once,
 * pull-to-refresh repeats it, and pull-up loads the next page. All replies arrive at one handler,
 * which switches on the request tag. The first-page branch merges head and regular items into
 * headNewsList and newsList, builds the MeetingAdapter once and decides whether pull-up loading is
 * allowed; the more branch appends items and may turn pull-up off. Taps on rows or banner items
 * open DetailActivity with the chosen entry. PUBLIC_FLAG, INIT_PAGE, COUNT, isMore and removeOrder
 * are inherited, not declared here.
 */
package com.obdaria.pushingx.fragment;

import android.content.Intent;
import android.os.Build;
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

/**
 * 会议公告列表
 */
public class PublicFragment extends BaseFragment {

	private XListView listview;
	private LinearLayout loading;
	/**
	 * Banner entries shown in the gallery header, kept and merged across refreshes.
	 */
	private ArrayList<NewsEntity> headNewsList = new ArrayList<NewsEntity>();
	private ArrayList<NewsEntity> newsList = new ArrayList<NewsEntity>();
	private MeetingAdapter adapter;
	/**
	 * Latest reply page; its paging fields drive pull-up loading, and while it is null onResume
	 * may still load.
	 */
	private News news;
	private MyGallery gallery;
	private ImageView ad_point;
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
		MobclickAgent.onPageStart("PublicFragment"); 
		// Loads only when shown, with nothing loaded yet and no earlier failure reply having
		// cleared isFirst.
		if (this.isVisible()&& null==news&&isFirst) {
			processBiz();
		}
	}
	
	@Override
	public void findViewById(View view) {
        listview = (XListView) view.findViewById(R.id.listview);
        loading = (LinearLayout) view.findViewById(R.id.loading);
        txt_empty= (TextView) view.findViewById(R.id.txt_empty);
	}

	@Override
	public void processBiz() {
		loadData(INIT_PAGE);
	}

	private void loadData(String page){
		HashMap<String, String> datas = new HashMap<String, String>();
		datas.put(
				"renda",
				JsonTools.generateRequest(new RequestBean(PUBLIC_FLAG, INIT_PAGE,
						COUNT, getString(R.string.publicf))));
		RequestBaseBean requestBean = new RequestBaseBean(getActivity(),
				R.string.publicf, datas, handler);
		RequestDataUtils.getInstance().requestData(requestBean);
	}
	@Override
	public void setListener() {
		// Row taps are handled by this fragment's onItemClick below.
		listview.setOnItemClickListener(this);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Refresh asks again for the first page through the publicf branch, which puts any
				// new items in front.
				loadData(INIT_PAGE);
			}

			@Override
			public void onLoadMore() {
				// The next page is requested only if the last reply reports more and its current
				// page differs from the page count.
				if (news != null && news.haveMore.equals(isMore)
						&& !TextUtils.equals(news.currentpage, news.pagecount)) {
					HashMap<String, String> datas = new HashMap<String, String>();
					// The body names publicf, but the bean is tagged publicf_more, so the reply is
					// handled by the append branch.
					datas.put("renda", JsonTools
							.generateRequest(new RequestBean(PUBLIC_FLAG,
									news.currentpage, COUNT,
									getString(R.string.publicf))));
					RequestBaseBean requestBean = new RequestBaseBean(
							getActivity(), R.string.publicf_more, datas,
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
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case R.string.publicf:
				// Stops the refresh indicator whether the reply succeeded or not.
				listview.stopRefresh();
				if (msg.arg1 == 1) {
					news = (News) msg.obj;
					loading.setVisibility(View.GONE);
					if (news == null || news.newsList == null) {
						return;
					}
					listview.setVisibility(View.VISIBLE);
					// New head items are put in front and deduplicated only when not already
					// present in headNewsList.
					if (news.headNewsList != null && !news.headNewsList.isEmpty()) {
						if (headNewsList.isEmpty()) {
							headNewsList.addAll(news.headNewsList);
						} else {
							if (!headNewsList.containsAll(news.headNewsList)) {
								headNewsList.addAll(0, news.headNewsList);
								headNewsList=removeOrder(headNewsList);
							}
						}
						// Called on every reply with head items; topNews itself adds the banner
						// only while the list has at most one header.
						topNews(headNewsList);
					}
					if (newsList.isEmpty()) {
						newsList.addAll(news.newsList);
					} else {
						// newsList is non-empty only after an earlier reply built the adapter, so
						// the adapter can be notified here.
						if (!newsList.containsAll(news.newsList)) {
							newsList.addAll(0, news.newsList);
							newsList=removeOrder(newsList);
							adapter.notifyDataSetChanged();
						}
					}
					
					if (adapter == null) {
						adapter = new MeetingAdapter(getActivity(), newsList);
						listview.setAdapter(adapter);
					}
					// Pull-up loading is offered only with at least five rows and a current page
					// other than the page count; e.g. 20 rows on page "1" of "4" turns it on,
					// while 3 rows turns it off.
					if (newsList.size() >= 5
							&& !news.currentpage.equals(news.pagecount)) {
						listview.setPullLoadEnable(true);
					} else {
						listview.setPullLoadEnable(false);
					}
				} else {
					String str = (String) msg.obj;
					// Any failure reply stops onResume from retrying. The empty view is shown only
					// when a message is present and nothing is listed yet.
					isFirst=false;
					if (str != null && newsList.isEmpty()) {
						loading.setVisibility(View.GONE);
						txt_empty.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.string.publicf_more:
				// Stops the load-more indicator whether the reply succeeded or not.
				listview.stopLoadMore();
				if (msg.arg1 != 1) {
					break;
				}
				news = (News) msg.obj;
				if (news == null || news.newsList == null) {
					return;
				}
				// A page is appended whole unless all of its items are already listed.
				if (!newsList.containsAll(news.newsList)) {
					newsList.addAll(news.newsList);
				}

				// Turns pull-up off once the server reports no more pages or the current page
				// equals the page count.
				if (!news.haveMore.equals(isMore)
						|| news.currentpage.equals(news.pagecount)) {
					listview.setPullLoadEnable(false);//加载更多不可用
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * True until a failure reply arrives for the first-page request; read by onResume.
	 */
	private boolean isFirst=true;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (newsList != null && !newsList.isEmpty()) {
			// The first positions are header rows (the list's own header plus the banner when there
			// is head news), so item n of newsList is at position n + header count. Taps on headers
			// are ignored.
			if (position - listview.getHeaderViewsCount() >= 0) {
				NewsEntity newsEntity = newsList.get(position - listview.getHeaderViewsCount());
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				Bundle bundle = new Bundle();
				// Passes the same newsList index to adapter.setRead before opening the detail
				// screen.
				adapter.setRead(position - listview.getHeaderViewsCount());
				bundle.putSerializable("news", newsEntity);
				bundle.putString("title", "会议公告");
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		}

	}

	/**
	 * Builds the banner while the list has at most one header. It inflates or reuses the slider
	 * view, fills the gallery and its dot indicator, and wires taps and selection. Once the banner
	 * is added as a header, later calls find two headers and skip all of this.
	 */
	private void topNews(final ArrayList<NewsEntity> homeFocusList) {
		if (listview.getHeaderViewsCount() <= 1) {
			RelativeLayout rlAdv =null;
			// From Ice Cream Sandwich up, the slider is inflated and added below as a
			// non-selectable header; on older versions the view at adapter position 1 is reused
			// and made visible instead.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				rlAdv= (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.sliding_ad, null);
			}else {
				rlAdv= (RelativeLayout) listview.getAdapter().getView(1, null, null);
				rlAdv.setVisibility(View.VISIBLE);
			}
			ad_point = (ImageView) rlAdv.findViewById(R.id.ad_point);
			gallery = (MyGallery) rlAdv.findViewById(R.id.banner_gallery);
			ad_point.setImageBitmap(Util.drawPoint(homeFocusList.size(), 0,
					getActivity(), R.drawable.dot_normal, R.drawable.dot_selected,
					15));

			gallery.setAdapter(new GalleryImageAdapter(getActivity(),
					homeFocusList));
			gallery.setFocusable(true);
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				listview.addHeaderView(rlAdv, null, false);
			}else {
				listview.invalidate();
			}
			

			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					Bundle bundle = new Bundle();
					// The modulo folds gallery positions back into the list, e.g. position 7 with
					// 3 head items opens item 1.
					NewsEntity newsEntity = homeFocusList.get(position
							% homeFocusList.size());
					bundle.putSerializable("news", newsEntity);
					bundle.putString("title", "会议公告");
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			});
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int selIndex, long id) {
					// Redraws the dots with the selected dot at selIndex modulo the list size.
					ad_point.setImageBitmap(Util.drawPoint(homeFocusList.size(),
							selIndex % homeFocusList.size(), getActivity(),
							R.drawable.dot_normal, R.drawable.dot_selected,
							15));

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
		// Pairs with the onPageStart call in onResume for analytics page tracking.
		MobclickAgent.onPageEnd("PublicFragment"); 
	}
	@Override
	public void onClick(View v) {

	}

}

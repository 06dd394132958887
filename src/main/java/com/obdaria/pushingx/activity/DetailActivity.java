/*
 * Shows one news item by loading a local HTML template into a WebView and filling it from a detail
 * response fetched over the network. The two run in parallel. The page-finished callback and a
 * successful response each call handlePage, and the second call runs the page's JavaScript
 * initialize(). The bridge object exposed to the page as "news" lets it read body, title, source
 * and time from the response. A title-bar menu offers sharing through the share SDK, toggling the
 * item in the local favourites database, and a bottom popup that switches the page's text size by
 * calling page functions.
 */
package com.obdaria.pushingx.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdaria.pushingx.R;
import com.obdaria.pushingx.adapter.PopupAdapter;
import com.obdaria.pushingx.adapter.ShareAdapter;
import com.obdaria.pushingx.adapter.TextAdapter;
import com.obdaria.pushingx.db.DBManager;
import com.obdaria.pushingx.entity.NewsDetailBen;
import com.obdaria.pushingx.entity.NewsEntity;
import com.obdaria.pushingx.entity.RequestBaseBean;
import com.obdaria.pushingx.entity.RequestBean;
import com.obdaria.pushingx.entity.TitleBean;
import com.obdaria.pushingx.util.HtmlUtil;
import com.obdaria.pushingx.util.JsonTools;
import com.obdaria.pushingx.util.RequestDataUtils;
import com.obdaria.pushingx.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailActivity extends BaseActivity {
	private WebView mWebview;
	private LinearLayout linear_back, linear_menu, mLoad_progressBar;
	private PopupWindow mPopupWindow, mBottomPopup;
	private ListView mListView;
	private PopupAdapter popupAdapter;
	/**
	 * Index of the chosen text size in the bottom popup, 0 largest to 3 smallest; it starts at 2,
	 * the middle size.
	 */
	private int textSizePosition = 2;
	/**
	 * Message codes for mHandler; resource ids such as R.string.GetNewsDetail are large generated
	 * values, so they do not collide with 0 and 1.
	 */
	private final int WEBVIEW_INITIALIZE = 0;
	private final int WEBVIEW_BODY = 1;
	private final int TEXTSIZE_MID = 2;
	private final int WEIBO = 3;
	/**
	 * Number of readiness signals seen so far, from the page load and from the response; see
	 * handlePage.
	 */
	private int readyCount;
	private RelativeLayout mRel_detail;
	/**
	 * Set by the handler on a successful reply and null until then, which the bridge getters
	 * either check or rely on.
	 */
	private NewsDetailBen mResponse;
	private TextView mTxt_title;
	private String title;
	private ListView mBottomlistView, mSharelistView;

	/**
	 * findViewById must precede fromIntentBundle, which writes into mTxt_title, and
	 * fromIntentBundle must precede processBiz, which reads mNews.newsId.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		findViewById();
		fromIntentBundle();
		processBiz();
		setListener();
	}

	
	private NewsEntity mNews;

	void fromIntentBundle() {
		if (getIntent().getExtras().getSerializable("news") != null) {
			mNews = (NewsEntity) getIntent().getExtras()
					.getSerializable("news");
		}
		// An empty or absent title extra leaves title null, so the layout's own text stays in the
		// title bar.
		if (!TextUtils.isEmpty(getIntent().getExtras().getString("title"))) {
			title = getIntent().getExtras().getString("title");
		}
		if (!TextUtils.isEmpty(title)) {
			mTxt_title.setText(title);
		}
	}

	@Override
	protected void findViewById() {
		mWebview = (WebView) findViewById(R.id.webview);
		linear_back = (LinearLayout) findViewById(R.id.linear_back);
		mTxt_title = (TextView) findViewById(R.id.txt_title);
		linear_menu = (LinearLayout) findViewById(R.id.linear_menu);
		mLoad_progressBar = (LinearLayout) findViewById(R.id.load_progressBar);
		mRel_detail = (RelativeLayout) findViewById(R.id.rel_detail);
	}

	/**
	 * Starts the template load and the detail request together; whichever finishes second triggers
	 * page initialization.
	 */
	@JavascriptInterface
	@Override
	protected void processBiz() {
		initWebSetting();
		loadData(mNews.newsId);
	}

	private void initWebSetting() {
		WebSettings webSettings = mWebview.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置支持JavaScript
		webSettings.setDomStorageEnabled(true);// 设置开启DOM storage
		webSettings.setUseWideViewPort(false); // 自适应页面
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		// Clearing the cache and using LOAD_NO_CACHE makes each load read the template fresh
		// rather than from the WebView cache.
		mWebview.clearCache(true);
		mWebview.setFocusable(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebview.refreshDrawableState();
		// The bridge is registered before loadUrl so that the page's script can reach it as news
		// once it loads.
		mWebview.addJavascriptInterface(getHtmlObject(), "news");
		// The argument is a percentage, so the page opens at 30 percent scale.
		mWebview.setInitialScale(30);
		mWebview.setWebViewClient(mWebViewClient);
		mWebview.loadUrl("file:///android_asset/newspage.html");

	}

	/**
	 * 请求网络数据
	 */
	public void loadData(String newsid) {
		// The single form field renda holds JSON built from the GetNewsDetail method name and the
		// news id; the reply reaches mHandler, whose GetNewsDetail case stores it.
		HashMap<String, String> datas = new HashMap<String, String>();
		datas.put("renda", JsonTools.generateDetailRequest(new RequestBean(
				getString(R.string.GetNewsDetail), newsid)));
		RequestBaseBean requestBean = new RequestBaseBean(DetailActivity.this,
				R.string.GetNewsDetail, datas, mHandler);
		RequestDataUtils.getInstance().requestData(requestBean);
	}

	Handler mHandler = new Handler() {
		// Runs on the thread that created mHandler and dispatches on msg.what: page
		// initialization, body refresh, or the detail reply.
		@Override
		@TargetApi(Build.VERSION_CODES.KITKAT)
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WEBVIEW_INITIALIZE:
				if (mResponse != null) {
					mLoad_progressBar.setVisibility(View.GONE);
					mWebview.setVisibility(View.VISIBLE);
				}
				// Below KitKat (API 19) a javascript: URL is the only way to call page script;
				// from KitKat on, evaluateJavascript is used, and the null callback discards the
				// result.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					mWebview.loadUrl("javascript:initialize()");
				} else {
					mWebview.evaluateJavascript("javascript:initialize()", null);
				}
				break;

			// Calls five page functions in turn through javascript: URLs; nothing is returned to
			// Java.
			case WEBVIEW_BODY:
				mWebview.loadUrl("javascript: getBody()");
				mWebview.loadUrl("javascript: getTextSize()");
				mWebview.loadUrl("javascript: getTitle()");
				mWebview.loadUrl("javascript: getSource()");
				mWebview.loadUrl("javascript: getTime()");
				break;
			case R.string.GetNewsDetail:
				// arg1 of 1 marks success. Any other reply is dropped, so readyCount cannot reach
				// 2 and the progress view stays visible.
				if (msg.arg1 != 1) {
					break;
				}
				mResponse = (NewsDetailBen) msg.obj;
				handlePage();
				break;

			default:
				break;
			}
		}
	};

	WebViewClient mWebViewClient = new WebViewClient() {

		// The template finishing its load is one of the two signals counted by handlePage.
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			handlePage();
		};

		// Each link the page tries to follow goes to an external ACTION_VIEW activity, and true is
		// returned so the WebView stays on the article; when no app can handle it, the exception
		// is printed and nothing opens.
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(it);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		};
	};

	@Override
	protected void setListener() {
		linear_back.setOnClickListener(this);
		linear_menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_back:
			finish();
			break;
		case R.id.linear_menu:
			showMenuPopupWindow(linear_menu);
			break;
		}
	}

	@JavascriptInterface
	private Object getHtmlObject() {
		return new Object() {
			@JavascriptInterface
			public void showBigPic(int i) {

			}

			@JavascriptInterface
			public int getTextSize() {
				return TEXTSIZE_MID;
			}

			@JavascriptInterface
			public int hasNext() {
				/** 0为无上篇下篇,1为有上篇下篇 **/
				return 1;
			}

			@JavascriptInterface
			public String getBody() {
				// Before the response arrives the page gets an empty string; after that, HtmlUtil
				// merges the content with its image list.
				return mResponse == null ? "" : HtmlUtil.formatPicTagToHtml(
						mResponse.contentjson, mResponse.imgList,
						DetailActivity.this);
			}

			// getTitlePre, getSource and getTime read mResponse without a null check, so the page
			// may call them only after initialize, which runs once a successful response is
			// stored.
			@JavascriptInterface
			public String getTitlePre() {
				return mResponse.title;
			}

			@JavascriptInterface
			public String getTitle() {
				return mResponse != null && mResponse.title != null ? mResponse.title
						: "";
			}

			@JavascriptInterface
			public String getSource() {
				return mResponse.source;
			}

			@JavascriptInterface
			public String getTime() {
				return mResponse.newsTime;
			}

			@JavascriptInterface
			public void getWindownWidth(String width) {
			}
			
			@JavascriptInterface
			public void addImg() {
			}
		};
	}

	/**
	 * Opens a 380 px wide popup under the menu button, lifted 15 px. Focus, outside touch and a
	 * background drawable let a tap outside dismiss it. Row positions follow menuData: 0 share, 1
	 * toggle favourite, 2 text size.
	 */
	@SuppressWarnings("deprecation")
	public void showMenuPopupWindow(View parent) {
		View menuView = getLayoutInflater().inflate(R.layout.choice_pic, null);
		mListView = (ListView) menuView.findViewById(R.id.listView);
		mPopupWindow = new PopupWindow(menuView, 380,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAsDropDown(parent, 0, -15);
		popupAdapter = new PopupAdapter(DetailActivity.this, menuData());
		mListView.setAdapter(popupAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismissMenuPopup();
				switch (position) {
				case 0:
					share(mNews.title, mNews.newsUrl);
					break;
				case 1:
					// Toggles the favourite: a stored item is deleted by newsId; otherwise the
					// activity's title is copied into mNews.reserve and the item is inserted.
					if (DBManager.getInstance(DetailActivity.this)
							.queryFavouriteEntity(mNews)) {
						DBManager.getInstance(DetailActivity.this)
								.deleteFavourite(mNews.newsId);
						Toast.makeText(DetailActivity.this, "您已经取消收藏了",
								Toast.LENGTH_LONG).show();
					} else {
						mNews.reserve = title;
						DBManager.getInstance(DetailActivity.this)
								.insertFavouriteEntity(mNews);
						Toast.makeText(DetailActivity.this, "收藏成功",
								Toast.LENGTH_LONG).show();
					}
					break;
				case 2:
					showBottomPopupWindow();
					break;
				}
			}
		});
	}

	/** 友盟的分享接口 **/
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * The share text is the title, a newline, and newsUrl. The method adds Sina SSO plus email and
	 * SMS handlers, removes five platforms, and orders Sina, email and SMS in the share panel.
	 */
	protected void share(String title, String newsUrl) {
		mController.setShareContent(title + "\n" + newsUrl);
		mController.getConfig().setSinaCallbackUrl(
				"http://m.newsapp.example");
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();

		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();

		mController.getConfig().removePlatform(
				SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE,
				SHARE_MEDIA.WEIXIN,
				SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.TENCENT);
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA,
				SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS);
		mController.openShare(DetailActivity.this, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result to the SSO handler registered for requestCode, so a Sina authorization
		// started by share can complete; request codes with no handler are ignored.
		super.onActivityResult(requestCode, resultCode, data);
		/** 处理SSO授权回调 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public void dismissMenuPopup() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			// Nulling the field means showMenuPopupWindow always builds a fresh popup.
			mPopupWindow = null;
		}
	}

	/** 为菜单设置Item数据源 **/
	private ArrayList<TitleBean> menuData() {
		// Labels must stay in the same order as the click positions in showMenuPopupWindow; the
		// middle label shows the favourite state at the moment the menu opens.
		ArrayList<TitleBean> list = new ArrayList<TitleBean>();

		list.add(new TitleBean(getResources().getString(R.string.share),
				R.drawable.news_share));

		if (DBManager.getInstance(this).queryFavouriteEntity(mNews)) {
			list.add(new TitleBean(getResources().getString(R.string.cancel_store), R.drawable.news_store));
		} else {
			list.add(new TitleBean(getResources().getString(R.string.store),
					R.drawable.news_store));
		}

		list.add(new TitleBean(getResources().getString(R.string.text),
				R.drawable.news_text));
		return list;
	}

	@SuppressWarnings("deprecation")
	public void showBottomPopupWindow() {
		View menuView = getLayoutInflater().inflate(R.layout.choice_text, null);
		mBottomlistView = (ListView) menuView.findViewById(R.id.listView);
		// A full-width popup anchored to the bottom of mRel_detail.
		mBottomPopup = new PopupWindow(menuView,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mBottomPopup.setFocusable(true);
		mBottomPopup.setTouchable(true);
		mBottomPopup.setOutsideTouchable(true);
		mBottomPopup.setBackgroundDrawable(new BitmapDrawable());
		mBottomPopup.showAtLocation(mRel_detail, Gravity.BOTTOM, 0, 0);
		TextAdapter mAdapter = new TextAdapter(DetailActivity.this);
		mBottomlistView.setAdapter(mAdapter);
		mBottomlistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 3 call the super big, big, mid and small page functions; the
				// choice is kept in textSizePosition for the next time the popup opens.
				textSizePosition = position;
				switch (position) {
				case 0:
					mWebview.loadUrl("javascript: showSuperBigSize()");
					break;
				case 1:
					mWebview.loadUrl("javascript: showBigSize()");
					break;
				case 2:
					mWebview.loadUrl("javascript: showMidSize()");
					break;
				case 3:
					mWebview.loadUrl("javascript: showSmallSize()");
					break;
				}
				dismissBottomPopup();
			}
		});
		// Passes the remembered position to the adapter after it is attached.
		mAdapter.setText(textSizePosition);
	}

	public void dismissBottomPopup() {
		if (mBottomPopup != null && mBottomPopup.isShowing()) {
			mBottomPopup.dismiss();
			mBottomPopup = null;
		}
	}

	@SuppressWarnings("deprecation")
	public void showSharePopupWindow() {
		View menuView = getLayoutInflater()
				.inflate(R.layout.choice_share, null);
		mSharelistView = (ListView) menuView.findViewById(R.id.listView);
		// Reuses mBottomPopup, so dismissBottomPopup also closes this share popup.
		mBottomPopup = new PopupWindow(menuView,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		mBottomPopup.setFocusable(true);
		mBottomPopup.setTouchable(true);
		mBottomPopup.setOutsideTouchable(true);
		mBottomPopup.setBackgroundDrawable(new BitmapDrawable());
		mBottomPopup.showAtLocation(mRel_detail, Gravity.BOTTOM, 0, 0);
		ShareAdapter mAdapter = new ShareAdapter(DetailActivity.this);
		mSharelistView.setAdapter(mAdapter);
		mSharelistView.setOnItemClickListener(shareItemClickListener);

	}

	OnItemClickListener shareItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 1 sends an SMS and position 2 sends an email, both with sourceUrl rather
			// than the newsUrl used by share; any other position only closes the popup.
			switch (position) {
			case 1:
				String text = mNews.title + "\n" + mNews.sourceUrl;
				Util.sendSMS(DetailActivity.this, text);
				break;
			case 2:
				Util.sendMail(DetailActivity.this, mNews.title, mNews.sourceUrl);
				break;
			}
			dismissBottomPopup();
		}
	};

	/**
	 * Synchronized so the two signals are counted one at a time. The equality test fires once: the
	 * page finishes (1), the response arrives (2), WEBVIEW_INITIALIZE is sent, and any later call
	 * makes 3 and sends nothing. The order of the two signals does not matter.
	 */
	private synchronized void handlePage() {
		readyCount++;
		if (readyCount == 2) {
			mHandler.sendEmptyMessage(WEBVIEW_INITIALIZE);
		}
	}
	
	/**
	 * Each MobclickAgent page start here pairs with the page end in onPause under the same name.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DetailActivity"); 
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DetailActivity"); 
		MobclickAgent.onPause(this);
	}
}

/*
 * Shows a swipeable gallery of news images. The entity, title, list and start position are read
 * from the intent extras, and newsList is paged through an ImageAdapter in a ViewPager. mNews
 * tracks the entity on screen, so the menu acts on what the user is looking at. The menu button
 * opens a popup with a share row and a favourite toggle, and the stored state is checked in
 * DBManager both when the rows are built and when one is tapped. Sharing sets up the social
 * service with Sina SSO, email and SMS, and onActivityResult passes SSO results back to it.
 */
package com.obdaria.pushingx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obdaria.pushingx.R;
import com.obdaria.pushingx.adapter.ImageAdapter;
import com.obdaria.pushingx.adapter.PopupAdapter;
import com.obdaria.pushingx.db.DBManager;
import com.obdaria.pushingx.entity.NewsEntity;
import com.obdaria.pushingx.entity.TitleBean;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;

/**
 * The menu layout is inflated with no parent view, which is why the inflate lint warning is
 * suppressed.
 */
@SuppressLint("InflateParams") public class ImageAty extends BaseActivity{

	private ViewPager pager;
	private LinearLayout linear_menu, linear_back;
	private TextView txt_title;
	private NewsEntity mNews;

	/**
	 * A new popup and list are built each time the menu opens. dismissMenuPopup clears the
	 * reference again.
	 */
	private PopupWindow mPopupWindow;
	private ListView mListView;

	/** 新闻分享 **/
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	/**
	 * One page per entity. The same list is indexed by onPageSelected to update mNews.
	 */
	private ArrayList<NewsEntity> newsList;
	private String title;
	private ImageAdapter adapter;
	private int startPosition;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);
		fromIntentBundle();
		findViewById();
		processBiz();
		setListener();
	}

	/**
	 * Fields are only overwritten when the extra is present, and the title only when it is
	 * non-empty. mNews starts as the "news" extra, not as newsList at startPosition.
	 */
	void fromIntentBundle(){
		if (getIntent().getExtras().getSerializable("news") != null)
			mNews = (NewsEntity) getIntent().getExtras().getSerializable("news");
		if (!TextUtils.isEmpty(getIntent().getExtras().getString("title")))
			title = getIntent().getExtras().getString("title");
		if (getIntent().getExtras().getSerializable("newsList") != null)
			newsList = (ArrayList<NewsEntity>) getIntent().getExtras().getSerializable("newsList");
		// Bundle.getInt returns 0 when "position" is absent, so the gallery then opens on the
		// first page.
		startPosition = getIntent().getExtras().getInt("position");
	}

	@Override
	public void onClick(View v){
		switch (v.getId()){
			case R.id.linear_back:
				finish();
				break;
			case R.id.linear_menu:
				showMenuPopupWindow(linear_menu);
				break;
		}
	}

	@Override
	protected void findViewById(){
		pager = (ViewPager) findViewById(R.id.pager);
		txt_title = (TextView) findViewById(R.id.txt_title);
		linear_back = (LinearLayout) findViewById(R.id.linear_back);
		linear_menu = (LinearLayout) findViewById(R.id.linear_menu);
	}

	@Override
	protected void processBiz(){
		adapter = new ImageAdapter(this, newsList);
		pager.setAdapter(adapter);
		// The margin of 10 pixels separates images while swiping. An offscreen limit of 1 keeps
		// one page built on each side of the current one.
		pager.setPageMargin(10);
		pager.setOffscreenPageLimit(1);
		// The page change listener is attached later in setListener, so this jump does not update
		// mNews. It keeps the "news" extra until the user swipes.
		pager.setCurrentItem(startPosition);
		if (!TextUtils.isEmpty(title))
			txt_title.setText(title);
	}

	@Override
	protected void setListener(){
		linear_back.setOnClickListener(this);
		linear_menu.setOnClickListener(this);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int position){
				// Keeps mNews in step with the visible page, so share and favourite act on the
				// image being shown.
				mNews = newsList.get(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){}

			@Override
			public void onPageScrollStateChanged(int state){}
		});
	}

	/**
	 * Builds a popup 260 pixels wide and drops it 10 pixels right and 15 up from the anchor. With
	 * focus, outside touches and a background drawable set, a touch outside or Back closes it.
	 */
	public void showMenuPopupWindow(View parent){
		View menuView = getLayoutInflater().inflate(R.layout.image_pic, null);
		mListView = (ListView) menuView.findViewById(R.id.listView);
		mPopupWindow = new PopupWindow(menuView, 260, ViewGroup.LayoutParams.WRAP_CONTENT);

		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAsDropDown(parent, 10, -15);

		PopupAdapter popupAdapter = new PopupAdapter(this, menuData());
		// Rows come from menuData in a fixed order, so position 0 is share and position 1 is the
		// favourite toggle below.
		mListView.setAdapter(popupAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				dismissMenuPopup();
				switch (position){
					case 0:
						share(mNews.title, mNews.newsUrl);
						break;
					case 1:
						// The toggle checks the database again rather than trusting the row label.
						// A stored entity is deleted by newsId. A new one is tagged "精彩图片" in
						// reserve before it is inserted.
						if (DBManager.getInstance(ImageAty.this).queryImageEntity(mNews)){
							DBManager.getInstance(ImageAty.this).deleteFavouriteImage(mNews.newsId);
							Toast.makeText(ImageAty.this, "您已经取消收藏了", Toast.LENGTH_LONG).show();
						}else{
							mNews.reserve = "精彩图片";
							DBManager.getInstance(ImageAty.this).insertImageEntity(mNews);
							Toast.makeText(ImageAty.this, "收藏成功", Toast.LENGTH_LONG).show();
						}
						break;
				}
			}
		});
	}

	/**
	 * Each call reconfigures the shared controller. The content is the title and URL on two lines.
	 * QQ, QZone, WeChat, WeChat Moments and Tencent are removed, and the remaining targets are
	 * ordered Sina, email, SMS.
	 */
	protected void share(String shareTitle, String newsUrl){
		// 设置分享内容
		mController.setShareContent(shareTitle + "\n" + newsUrl);

		// 设置新浪SSO handler
		mController.getConfig().setSinaCallbackUrl("http://m.callback.example");
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		// 邮件分享
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
		// 短信分享
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();

		mController.getConfig().removePlatform(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.TENCENT);

		// 自定义排序
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS);

		mController.openShare(this, false);
	}

	/**
	 * Sina SSO login comes back as an activity result. The handler registered for that request
	 * code receives it so the authorization can complete.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Nulling the field after dismissing makes repeated calls harmless.
	 */
	public void dismissMenuPopup(){
		if (mPopupWindow != null && mPopupWindow.isShowing()){
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * Returns two rows. The second reads "cancel" when mNews is already stored and "store" when it
	 * is not.
	 */
	private ArrayList<TitleBean> menuData(){
		ArrayList<TitleBean> list = new ArrayList<TitleBean>();
		list.add(new TitleBean(getResources().getString(R.string.share), R.drawable.news_share));
		if (DBManager.getInstance(this).queryImageEntity(mNews))
			list.add(new TitleBean(getResources().getString(R.string.cancel_store), R.drawable.news_store));
		else
			list.add(new TitleBean(getResources().getString(R.string.store), R.drawable.news_store));
		return list;
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("ImageAty");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("ImageAty");
		MobclickAgent.onPause(this);
	}
}

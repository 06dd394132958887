/*
 * Hosts the main screen as a sliding-menu activity, with the menu layout behind and the content
 * frame in front. onCreate fills the menu frame with a MenuFragment, which is handed this
 * activity, and the content frame with a MainFragment. switchCenter later swaps only the content
 * frame. The public viewPager, isTouchHeader and headerView fields are left for other classes to
 * set and read; nothing here touches them. Analytics sessions open in onResume and close in
 * onPause.
 */
package com.obdaria.pushingx.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.obdaria.pushingx.R;
import com.obdaria.pushingx.fragment.MainFragment;
import com.obdaria.pushingx.fragment.MenuFragment;
import com.obdaria.pushingx.view.MyViewPager;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 主界面：侧滑菜单在后，中间显示新闻、收藏、设置或关于
 */
public class MainAty extends SlidingFragmentActivity {

	/** 新闻分页，由MyViewPager自己登记 **/
	public MyViewPager viewPager;
	/** 触摸落在头部图片上时，由头部接收触摸事件 **/
	public boolean isTouchHeader;
	public View headerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the front and the behind layouts must be in place before the transaction below,
		// because it targets R.id.menu and R.id.content inside them.
		setContentView(R.layout.frame_content);
		setBehindContentView(R.layout.frame_menu);
		// In margin mode the menu is opened by dragging from the screen edge, not from anywhere on
		// the content.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		getFragmentManager().beginTransaction()
				.replace(R.id.menu, new MenuFragment(this))
				.replace(R.id.content, new MainFragment()).commit();
	}

	/**
	 * 切换中间的界面
	 */
	public void switchCenter(Class<? extends Fragment> clazz) {
		// Each call builds a new fragment through the class's no-argument constructor, so the
		// previous page's state is dropped. If construction fails, the exception is only printed
		// and the current content stays.
		try {
			getFragmentManager().beginTransaction()
					.replace(R.id.content, clazz.newInstance()).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause below, so each visible period of the activity counts as
		// one session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

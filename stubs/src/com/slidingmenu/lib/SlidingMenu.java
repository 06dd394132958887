/*
 * Stand-in for com.slidingmenu.lib.SlidingMenu of the SlidingMenu library: a small replacement
 * with only what this app calls. The content view lies above the menu view; showing the menu
 * slides the content to the right so that a strip of it stays visible.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** 从内容左边缘向右拖动可打开菜单 */
	public static final int TOUCHMODE_MARGIN = 0;
	/** 拖动不打开菜单 */
	public static final int TOUCHMODE_NONE = 1;

	/** 菜单打开时内容露出的宽度 (dp) */
	private static final int OFFSET_DP = 60;
	/** TOUCHMODE_MARGIN 下可开始拖动的左边缘宽度 (dp) */
	private static final int MARGIN_DP = 48;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final int mOffset;
	private final int mMargin;
	private final int mTouchSlop;

	private boolean mShowing;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;

	private float mDownX;
	private float mDownY;
	/** 本次触摸可能由菜单处理（左边缘，或菜单打开时露出的内容条） */
	private boolean mTracking;
	/** 正在向右拖出菜单 */
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		mOffset = (int) (OFFSET_DP * density);
		mMargin = (int) (MARGIN_DP * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mBehind = new FrameLayout(context);
		mBehind.setVisibility(INVISIBLE);
		mAbove = new FrameLayout(context);
		// 内容盖住菜单，需要不透明的背景
		TypedArray a = context.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowBackground });
		mAbove.setBackground(a.getDrawable(0));
		a.recycle();
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 设置后面的菜单界面 */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view);
	}

	/** 设置上面的内容界面 */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view);
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return mShowing;
	}

	public void showMenu() {
		mShowing = true;
		settle();
	}

	public void toggle() {
		if (mShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void showContent() {
		mShowing = false;
		settle();
	}

	private int openDistance() {
		return Math.max(0, getWidth() - mOffset);
	}

	private void settle() {
		// The content jumps straight to its end position; the library's showMenu(), showContent()
		// and toggle() animate the slide by default.
		mAbove.setTranslationX(mShowing ? openDistance() : 0);
		mBehind.setVisibility(mShowing ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 布局前就打开的菜单，宽度确定后再放到位
		settle();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			if (mShowing) {
				// 菜单打开时，点在露出的内容条上由菜单处理（关闭）
				mTracking = mDownX >= mAbove.getTranslationX();
				return mTracking;
			}
			mTracking = mTouchModeAbove == TOUCHMODE_MARGIN && mDownX <= mMargin;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && !mShowing && startDrag(ev)) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTracking) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!mShowing && (mDragging || startDrag(ev))) {
				float dx = ev.getX() - mDownX;
				mAbove.setTranslationX(Math.max(0, Math.min(dx, openDistance())));
			}
			break;
		// On release the menu opens after any rightward drag past the touch slop and closes on any
		// touch of the exposed strip; the library's view decides by how far and how fast the
		// content moved, and lets it be dragged closed.
		case MotionEvent.ACTION_UP:
			mTracking = false;
			if (mShowing) {
				showContent();
			} else if (mDragging && ev.getX() - mDownX > mTouchSlop) {
				showMenu();
			} else {
				settle();
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			mDragging = false;
			settle();
			break;
		}
		return true;
	}

	/** 向右的水平拖动超过 touch slop 时开始拖出菜单 */
	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (dx > mTouchSlop && dx > Math.abs(dy)) {
			mDragging = true;
			mBehind.setVisibility(VISIBLE);
			return true;
		}
		return false;
	}
}

/*
 * ViewPager that registers itself as its MainAty host's viewPager when it is built. While the
 * host's isTouchHeader is set, it sends each touch to headerView instead of paging.
 */
package com.obdaria.pushingx.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obdaria.pushingx.activity.MainAty;

public class MyViewPager extends ViewPager{

	public Context mCxt;
	
	public MyViewPager(Context pContext) {
		this(pContext, null);
		mCxt = pContext;
		if( mCxt instanceof MainAty ){
			((MainAty)mCxt).viewPager = this;
		}
	}
	
	public MyViewPager(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		mCxt = pContext;
		if( mCxt instanceof MainAty ){
			((MainAty)mCxt).viewPager = this;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag = false;
		// Returns true even if the header ignores the event. Because mCxt is cast to MainAty, a
		// view in any other host throws here.
		if (((MainAty) mCxt).isTouchHeader) {
			((MainAty) mCxt).headerView.dispatchTouchEvent(ev);
			flag = true;
		}else{
			flag = super.dispatchTouchEvent(ev);
		}
		return flag;
	}
}

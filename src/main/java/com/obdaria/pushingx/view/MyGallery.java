package com.obdaria.pushingx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.obdaria.pushingx.activity.MainAty;

/**
 * Banner gallery at the top of the news lists. While a touch on it lasts, MainAty's pager hands
 * the touch events straight to this gallery (see MyViewPager), so a swipe on the banner scrolls
 * the banner and not the pages.
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context) {
		super(context);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The touch flags live on MainAty, so in any other host this acts as a plain Gallery.
		if (getContext() instanceof MainAty) {
			MainAty aty = (MainAty) getContext();
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Set on the first finger down so the pager hands this gesture to this gallery.
				aty.isTouchHeader = true;
				aty.headerView = this;
				break;
			case MotionEvent.ACTION_UP:
			// Cancel must clear the flag as well as up, or the pager keeps handing later touches
			// here.
			case MotionEvent.ACTION_CANCEL:
				aty.isTouchHeader = false;
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}

/*
 * Grows and shrinks a header's height with the finger to drive pull-to-refresh, and shows a footer
 * for load-more. onTouchEvent feeds drag distance into updateHeaderHeight, which picks the header
 * state from the new height. On release it may start a refresh, and resetHeaderHeight then
 * animates the height through mScroller, which computeScroll applies frame by frame. onScroll
 * starts load-more when the footer comes into view. The caller must end each cycle with
 * stopRefresh or stopLoadMore, because the flags those clear otherwise block the next refresh or
 * load.
 */
package com.obdaria.pushingx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.obdaria.pushingx.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with pull-to-refresh and load-more. Its refresh header is its one header view (added
 * here), so callers count list positions after it; the load-more footer is its footer view.
 * Pulling down past the header height and letting go calls onRefresh; tapping the footer, or
 * scrolling to it while loading more is enabled, calls onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Header states. The footer uses only NORMAL and LOADING.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private static final int SCROLL_DURATION = 400;
	/**
	 * A 90px finger move grows the header by 90 / 1.8 = 50px.
	 */
	private static final float OFFSET_RATIO = 1.8f; // 下拉时头部只跟手指走一部分

	private IXListViewListener mListViewListener;
	private Scroller mScroller;
	/**
	 * -1 marks that no gesture is being tracked. It is set back on up or cancel, and the next
	 * event reseeds it.
	 */
	private float mLastY = -1;

	// 头部
	private View mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	/**
	 * Full height of the header content, read from its layout params. Pulling past it arms a
	 * refresh, and a running refresh holds the header at this height.
	 */
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;
	private boolean mEnablePullRefresh = true;
	/**
	 * Set when the finger is released past the threshold and cleared only by stopRefresh. While it
	 * is set, the header stays in LOADING and onScroll starts no load-more.
	 */
	private boolean mPullRefreshing = false;
	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad;
	/**
	 * Set by startLoadMore and cleared by stopLoadMore or by setPullLoadEnable(true). It stops
	 * onLoadMore from firing twice for one load.
	 */
	private boolean mPullLoading;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context);
		// Registering through super makes this view its own scroll listener, so the onScroll below
		// receives the list's scroll events.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView
				.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView
				.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView
				.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) mHeaderView
				.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderView
				.findViewById(R.id.xlistview_header_time);
		// This needs an exact height in the header content's layout, because the value is used
		// directly as a pixel threshold.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// 头部先收起，高度随下拉变化。ListView把高度0当作自适应，所以套一层LinearLayout
		LinearLayout headerHolder = new LinearLayout(context);
		headerHolder.addView(mHeaderView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as a header with no data that cannot be selected. It takes list position 0, which
		// is why getFirstVisiblePosition() == 0 means the header is at the top.
		addHeaderView(headerHolder, null, false);

		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateUpAnim.setDuration(180);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateDownAnim.setDuration(180);
		mRotateDownAnim.setFillAfter(true);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView
				.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView
				.findViewById(R.id.xlistview_footer_hint_textview);
		addFooterView(mFooterView, null, false);
		// Load-more starts disabled with its footer content gone. Callers must turn it on.
		setPullLoadEnable(false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			// Clearing the listener does not make the view unclickable again, so clickability is
			// switched off separately.
			mFooterView.setClickable(false);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/**
	 * 刷新结束：收起头部，记下更新时间
	 */
	public void stopRefresh() {
		// The time is stamped on every call, even when no refresh was running.
		mHeaderTimeView.setText(new SimpleDateFormat("MM-dd HH:mm",
				Locale.getDefault()).format(new Date()));
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
			setHeaderState(STATE_NORMAL);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		// onScroll can post several runnables while the footer stays in view. This guard lets only
		// the first one start a load.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderState(int state) {
		// Returning on a repeated state keeps move events from restarting the arrow animation.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mHeaderArrow.clearAnimation();
				mHeaderArrow.startAnimation(mRotateUpAnim);
				mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
			} else {
				// The arrow is rotated back only when leaving READY. Coming from LOADING it just
				// drops any leftover rotation.
				if (mHeaderState == STATE_READY) {
					mHeaderArrow.startAnimation(mRotateDownAnim);
				} else {
					mHeaderArrow.clearAnimation();
				}
				mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
			}
		}
		mHeaderState = state;
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterProgressBar.setVisibility(View.VISIBLE);
			// The footer shows the header's loading text.
			mFooterHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private int getVisibleHeight() {
		// The height of mHeaderView inside its holder LinearLayout. It starts at 0, so the header
		// is collapsed until pulled.
		return mHeaderView.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		// Clamping to 0 means pushing up never gives a negative height.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// For example, a height of 40 and a delta of 12.6 gives 52, because the cast drops the
		// fraction.
		setVisibleHeight((int) delta + getVisibleHeight());
		if (!mPullRefreshing) {
			setHeaderState(getVisibleHeight() > mHeaderHeight ? STATE_READY
					: STATE_NORMAL);
		}
		// Keeps the list pinned to the top while the header grows, so the rows do not scroll along
		// with the finger.
		setSelection(0);
	}

	/**
	 * 松手后头部回弹：刷新中停在头部高度，否则收起
	 */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		if (height == 0) {
			return;
		}
		// While refreshing, a header already at or below full height is left where it is.
		if (mPullRefreshing && height <= mHeaderHeight) {
			return;
		}
		// Released at 150 with mHeaderHeight 100 while refreshing: the scroll runs from 150 by -50
		// over 400 ms. When not refreshing it runs from 150 by -150 to 0.
		int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
		mScroller.startScroll(0, height, 0, finalHeight - height,
				SCROLL_DURATION);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling only resizes the header when the header is at the top and either part of it
			// is showing, so an upward move can shrink it, or the finger is moving down.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			}
			break;
		default:
			// ACTION_UP / ACTION_CANCEL
			mLastY = -1;
			// Release only acts when the header position is on screen. It starts a refresh once,
			// and only when the header was pulled past full height.
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& getVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		// Every event also goes to ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame applies the Scroller's current y as the header height and asks for another
		// draw until the animation ends.
		if (mScroller.computeScrollOffset()) {
			setVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * totalItemCount includes the header and footer, so a total greater than their sum means there
	 * is at least one data row. Reaching the total means the footer is visible. For example, with
	 * 1 header, 1 footer and 10 rows the total is 12; first 5 and visible 7 gives 12, so a load is
	 * posted.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 滚到底部(底部视图露出)时加载更多
		if (mEnablePullLoad && !mPullLoading && !mPullRefreshing
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// 可能正在布局，放到布局之后
			post(new Runnable() {
				@Override
				public void run() {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * onRefresh fires after a release past the threshold. onLoadMore fires on a footer tap or a
	 * scroll to the end. Each must later be matched by stopRefresh or stopLoadMore.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}

/*
 * Stand-in for com.huewu.pla.lib.MultiColumnListView of the PinterestLikeAdapterView (PLA)
 * library: a small replacement. A vertical scroll over two columns; the adapter's items are laid
 * out alternately left and right, and scrolling to the end asks the load-more listener once until
 * onLoadMoreComplete().
 */
package com.huewu.pla.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

public class MultiColumnListView extends PLA_AdapterView<ListAdapter> {

	public interface OnLoadMoreListener {
		void onLoadMores();
	}

	private static final int COLUMNS = 2;

	private final LinearLayout[] mColumns = new LinearLayout[COLUMNS];
	/** 各位置当前的 item view，数据变化时作为 convertView 重用 */
	private final ArrayList<View> mItemViews = new ArrayList<View>();
	private ListAdapter mAdapter;
	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mLoadingMore;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillColumns();
		}

		@Override
		public void onInvalidated() {
			fillColumns();
		}
	};

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < COLUMNS; i++) {
			mColumns[i] = new LinearLayout(context);
			mColumns[i].setOrientation(LinearLayout.VERTICAL);
			row.addView(mColumns[i], new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mItemViews.clear();
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillColumns();
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/** 加载更多结束，滚到底部时可再次加载 */
	public void onLoadMoreComplete() {
		mLoadingMore = false;
	}

	/** 按适配器的当前数据重新填充两列 */
	private void fillColumns() {
		for (LinearLayout column : mColumns) {
			column.removeAllViews();
		}
		ArrayList<View> oldViews = new ArrayList<View>(mItemViews);
		mItemViews.clear();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// Every item's view is built and added at once, in index order alternating between the two
		// columns; a library list view builds only the rows on screen and recycles the rest.
		for (int i = 0; i < count; i++) {
			LinearLayout column = mColumns[i % COLUMNS];
			View convertView = i < oldViews.size() ? oldViews.get(i) : null;
			View view = mAdapter.getView(i, convertView, column);
			final int position = i;
			// This replaces any click listener the adapter set on the row view, which the
			// library's list does not do.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					performItemClick(v, position, mAdapter.getItemId(position));
				}
			});
			column.addView(view);
			mItemViews.add(view);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (t <= oldt || mLoadingMore || mOnLoadMoreListener == null) {
			return;
		}
		int visibleHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (t >= getChildAt(0).getHeight() - visibleHeight) {
			// 滚到了底部
			mLoadingMore = true;
			mOnLoadMoreListener.onLoadMores();
		}
	}
}

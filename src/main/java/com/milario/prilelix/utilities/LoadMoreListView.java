/*
 * A ListView that shows a progress footer and calls an OnLoadMoreListener when scrolling reaches
 * the last row. It registers itself as its own scroll listener, keeps any listener set by callers
 * in mOnScrollListener, and forwards every event to it. mIsLoadingMore blocks repeat requests
 * until the owner calls onLoadMoreComplete.
 */
package com.milario.prilelix.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.milario.dryjanuary.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "LoadMoreListView";
	private OnScrollListener mOnScrollListener;
	private RelativeLayout mFooterView;
	private LayoutInflater mInflater;
	private ProgressBar mProgressBarLoadMore;
	
	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mIsLoadingMore = false;
	private int mCurrentScrollState;

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * The footer is inflated against this list without attaching, then added here so it exists
	 * before any setAdapter call, which older Android releases required.
	 */
	private void init(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFooterView = (RelativeLayout) mInflater.inflate(R.layout.load_more_footer, this, false);
		mProgressBarLoadMore = (ProgressBar) mFooterView.findViewById(R.id.load_more_progressBar);
		addFooterView(mFooterView);
		super.setOnScrollListener(this);
	}

	public void onLoadMore() {
		Log.d(TAG, "onLoadMore");
		if (mOnLoadMoreListener != null) {
			mOnLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * Must be called once the new rows are in place, because only this resets mIsLoadingMore;
	 * until then no further load is requested.
	 */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
        mProgressBarLoadMore.setVisibility(View.GONE);
	}
		
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		
		if (mOnLoadMoreListener == null) {
			return;
		}
		// Every row, footer included, fits on screen, so there is nothing more to reveal and the
		// spinner is hidden.
		if (visibleItemCount == totalItemCount) {
			mProgressBarLoadMore.setVisibility(View.GONE);
			return;
		}
	 
		// E.g. first 10 plus 5 visible is at least 15 total, which means the footer row is
		// showing.
		boolean isLastItemVisible = (firstVisibleItem + visibleItemCount >= totalItemCount);
		// The scroll state starts idle, so a layout pass that merely shows the last row does not
		// trigger a load; only an active scroll does.
		if (!mIsLoadingMore && isLastItemVisible && mCurrentScrollState != SCROLL_STATE_IDLE) {
			mProgressBarLoadMore.setVisibility(View.VISIBLE);
			mIsLoadingMore = true;
			onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			view.invalidateViews();
		}
		// Recorded before forwarding so that onScroll's trigger check sees the current state.
		mCurrentScrollState = scrollState;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
 	}
	 
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener l) {
		mOnLoadMoreListener = l;
	}

 
	/**
	 * Stores the caller's listener instead of replacing this view's own registration made in init.
	 */
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

}

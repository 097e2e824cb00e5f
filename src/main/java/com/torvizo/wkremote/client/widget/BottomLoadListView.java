/*
 * Fires a load-more callback when the list is scrolled to its end. onScroll checks four things:
 * the last row is visible, no request is pending, more pages may exist and a listener is set. It
 * sets loadingMore before it calls the listener, so the many scroll events that follow don't fire
 * again. The caller must clear loadingMore once the page has arrived, or no further load happens.
 */
package com.torvizo.wkremote.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks its listener for the next page once the last row comes into view. The caller
 * clears loadingMore when a page has arrived; setLoadStatus(0) marks the end of the list.
 */
public class BottomLoadListView extends ListView implements AbsListView.OnScrollListener {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * True from a load-more request until the caller reports the page arrived.
     */
    public boolean loadingMore = false;
    /**
     * 0: nothing more to load; any other value: more pages may follow.
     */
    private int loadStatus = 1;
    private LoadMoreListener loadListener;

    public BottomLoadListView(Context context) {
        super(context);
        // The view listens to its own scrolling; another setOnScrollListener call would replace
        // this and stop load-more.
        setOnScrollListener(this);
    }

    public BottomLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadListener(LoadMoreListener listener) {
        loadListener = listener;
    }

    public void setLoadStatus(int status) {
        loadStatus = status;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list never triggers. Example: 20 rows, first visible index 12, 8 rows visible:
        // 12 + 8 = 20 reaches the end, so a load starts if none is pending.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && !loadingMore && loadStatus != 0 && loadListener != null) {
            loadingMore = true;
            loadListener.onLoadMore();
        }
    }
}

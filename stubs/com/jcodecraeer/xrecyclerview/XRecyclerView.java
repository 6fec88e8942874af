/*
 * Pull-to-refresh and load-more here come only from touch and scroll state, and no refresh header
 * or loading footer view is drawn, unlike XRecyclerView, which adds both around the list.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the XRecyclerView library, which no registry serves: a RecyclerView with
 * pull-to-refresh and load-more, with only the members the app calls. A downward drag while the
 * list is at its top calls onRefresh; a scroll that settles with the last row shown calls
 * onLoadMore, once until loadMoreComplete.
 */
public class XRecyclerView extends RecyclerView {
    private static final float DRAG_DP = 60;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY = -1;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getRawY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean pulled = downY >= 0 && e.getRawY() - downY > DRAG_DP * getResources().getDisplayMetrics().density;
            if (pulled && pullRefreshEnabled && !refreshing && !canScrollVertically(-1) && loadingListener != null) {
                refreshing = true;
                loadingListener.onRefresh();
            }
            downY = -1;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || !loadingMoreEnabled || loadingMore || refreshing || loadingListener == null
                || getAdapter() == null || getAdapter().getItemCount() == 0) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        if (manager.findLastVisibleItemPosition() == getAdapter().getItemCount() - 1) {
            loadingMore = true;
            loadingListener.onLoadMore();
        }
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }
}

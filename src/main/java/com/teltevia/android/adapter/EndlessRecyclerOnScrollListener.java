package com.teltevia.android.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page when the end of the list comes near, and tells when the scroll turns
 * down (hide the toolbar) or up (show it).
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private final RecyclerView.LayoutManager layoutManager;
    private int previousTotal = 0;
    // Until the first items arrive, the caller's own first load is running.
    private boolean loading = true;
    private int currentPage = 1;
    private boolean toolbarShown = true;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public EndlessRecyclerOnScrollListener(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int total = layoutManager.getItemCount();
        int last = -1;
        if (layoutManager instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            for (int p : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
        }

        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        if (!loading && last + VISIBLE_THRESHOLD >= total) {
            loading = true;
            onLoadMore(++currentPage);
        }

        if (dy > 0 && toolbarShown || dy < 0 && !toolbarShown) {
            toolbarShown = !toolbarShown;
            onToolbarShow(toolbarShown);
        }
    }

    public abstract void onLoadMore(int page);

    public abstract void onToolbarShow(boolean show);
}

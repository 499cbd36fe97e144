/*
 * Builds its children in code: a two-column vertical staggered RecyclerView filling the frame, and
 * a hidden ProgressBar at the bottom centre that callers show and hide. A scroll listener does
 * endless paging with three fields. mPage counts the requested pages, mLoading blocks new requests
 * while one is pending, and mPreviousTotal holds the item count at request time, so the block
 * lifts once the adapter grows past it.
 */
package com.belbelia.sgv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A two-column staggered grid with a progress bar at its bottom. Once the grid can't scroll any
 * further down, the endless listener is asked for the next page (1, 2, 3...); it is asked again
 * only after that page has added items.
 */
public class StaggeredGridView extends FrameLayout {
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private EndlessViewScrollListener mEndlessListener;
    private int mPage;
    private int mPreviousTotal;
    /**
     * Stays true when a page adds nothing, so an empty page stops further requests until
     * setEndlessRecyclerOnScrollListener resets it.
     */
    private boolean mLoading;

    public interface EndlessViewScrollListener {
        void OnLoadMore(int page);
    }

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(View.GONE);
        addView(mProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Without an adapter the count is zero, and zero never triggers a request.
                int total = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
                // Only growth past the count taken at request time ends the pending load: a
                // request made at 10 items stays pending until there are 11 or more.
                if (mLoading && total > mPreviousTotal) {
                    mLoading = false;
                }
                // canScrollVertically(1) being false means the grid can't move further down.
                // RecyclerView also calls onScrolled after layout changes, so a list short enough
                // to fit can ask for more without any drag.
                if (!mLoading && mEndlessListener != null && total > 0 && !recyclerView.canScrollVertically(1)) {
                    mLoading = true;
                    mPreviousTotal = total;
                    // The pre-increment makes the first request page 1.
                    mEndlessListener.OnLoadMore(++mPage);
                }
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // Swapping the adapter keeps the paging counters; only setEndlessRecyclerOnScrollListener
        // restarts them.
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Starts counting pages again from 1.
     */
    public void setEndlessRecyclerOnScrollListener(EndlessViewScrollListener listener) {
        mEndlessListener = listener;
        mPage = 0;
        mPreviousTotal = 0;
        mLoading = false;
    }

    public void showProgressbar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgressbar() {
        mProgressBar.setVisibility(View.GONE);
    }
}

// Stand-in for SuperRecyclerView (com.malinskiy.superrecyclerview), written for this project from its callers.
package com.malinskiy.superrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A FrameLayout holding a RecyclerView inside a SwipeRefreshLayout, a progress bar shown until an
 * adapter is set, an empty view shown while the adapter has no items, and a bottom progress bar
 * shown while the next page is asked for. Any change reported by the adapter ends the refresh and
 * the load-more state. All views are built in code.
 */
public class SuperRecyclerView extends FrameLayout {

    private static final int DEFAULT_ITEMS_BEFORE_MORE = 10;

    private final SwipeRefreshLayout swipeLayout;
    private final RecyclerView recycler;
    private final ProgressBar progressView;
    private final ProgressBar moreProgressView;
    private final FrameLayout emptyView;

    private RecyclerView.Adapter<?> adapter;
    private OnMoreListener moreListener;
    private RecyclerView.OnScrollListener externalScrollListener;
    private int itemsBeforeMore = DEFAULT_ITEMS_BEFORE_MORE;
    private boolean loadingMore;

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            onDataChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onDataChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onDataChanged();
        }
    };

    public SuperRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes reach only the FrameLayout: this stub reads none of the library's own XML
     * attributes, such as its empty-view and more-progress layouts. The library builds those views
     * from the layouts those attributes name, while here the empty view is a blank FrameLayout
     * that shows nothing when it becomes visible, and the spinners are plain ProgressBars.
     */
    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        recycler = new RecyclerView(context);
        recycler.setClipToPadding(false);
        swipeLayout = new SwipeRefreshLayout(context);
        swipeLayout.setEnabled(false);
        swipeLayout.addView(recycler, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        emptyView = new FrameLayout(context);
        emptyView.setVisibility(View.GONE);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressView = new ProgressBar(context);
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        moreProgressView = new ProgressBar(context);
        moreProgressView.setVisibility(View.GONE);
        addView(moreProgressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                if (externalScrollListener != null) {
                    externalScrollListener.onScrollStateChanged(view, newState);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                checkMore();
                if (externalScrollListener != null) {
                    externalScrollListener.onScrolled(view, dx, dy);
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recycler;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recycler.setLayoutManager(manager);
    }

    public void setAdapter(RecyclerView.Adapter<?> newAdapter) {
        if (adapter != null) {
            adapter.unregisterAdapterDataObserver(dataObserver);
        }
        adapter = newAdapter;
        recycler.setAdapter(newAdapter);
        if (newAdapter != null) {
            newAdapter.registerAdapterDataObserver(dataObserver);
        }
        progressView.setVisibility(View.GONE);
        onDataChanged();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recycler.addItemDecoration(decoration);
    }

    /** Enables pull-to-refresh; the spinner stops at the adapter's next change. */
    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeLayout.setEnabled(listener != null);
        swipeLayout.setOnRefreshListener(listener);
    }

    public void setOnMoreListener(OnMoreListener listener) {
        moreListener = listener;
    }

    /** As setOnMoreListener, asking for more once no more than {@code max} items remain past the last visible one. */
    public void setupMoreListener(OnMoreListener listener, int max) {
        moreListener = listener;
        itemsBeforeMore = max;
    }

    public void setOnScrollListener(RecyclerView.OnScrollListener listener) {
        externalScrollListener = listener;
    }

    /** Hides the load-more spinner and lets the next scroll ask for more again. */
    public void hideMoreProgress() {
        loadingMore = false;
        moreProgressView.setVisibility(View.GONE);
    }

    private void onDataChanged() {
        loadingMore = false;
        moreProgressView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
        boolean empty = adapter != null && adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private void checkMore() {
        RecyclerView.LayoutManager manager = recycler.getLayoutManager();
        if (moreListener == null || loadingMore || adapter == null || manager == null) {
            return;
        }
        int total = adapter.getItemCount();
        int lastVisible = lastVisiblePosition(manager);
        if (total == 0 || lastVisible == RecyclerView.NO_POSITION || total - lastVisible > itemsBeforeMore) {
            return;
        }
        loadingMore = true;
        moreProgressView.setVisibility(View.VISIBLE);
        moreListener.onMoreAsked(total, itemsBeforeMore, lastVisible);
    }

    private static int lastVisiblePosition(RecyclerView.LayoutManager manager) {
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int last = RecyclerView.NO_POSITION;
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        return RecyclerView.NO_POSITION;
    }
}

// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.unicorn.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** Pull down on the list to ask for more; the platform's swipe-to-refresh. */
public class PullToRefreshLayout extends SwipeRefreshLayout {

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A pull calls {@link OnRefreshListener#onRefresh}. */
    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(PullToRefreshLayout.this);
            }
        });
    }

    /** Ends the pull in progress: 0 done, 1 failed, 2 nothing more (the outcome is not shown). */
    public void setRefreshState(int state) {
        setRefreshing(false);
    }

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout target);

        void onLoadMore(PullToRefreshLayout target);
    }
}

// Stand-in for SuperRecyclerView (com.malinskiy.superrecyclerview), written for this project from its callers.
package com.malinskiy.superrecyclerview;

/** Told when the list has scrolled close enough to its end to load the next page. */
public interface OnMoreListener {

    void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition);
}

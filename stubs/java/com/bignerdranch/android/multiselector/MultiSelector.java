// Stand-in for MultiSelector (com.bignerdranch.android.multiselector), written for this project from its callers.
package com.bignerdranch.android.multiselector;

import android.util.SparseBooleanArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Selection state of a list, by adapter position. Taps select only while the selector is in
 * selection mode; leaving the mode drops the selection. The SwappingHolders built with this
 * selector are told of every change.
 */
public class MultiSelector {

    private final SparseBooleanArray selected = new SparseBooleanArray();
    private final List<WeakReference<SwappingHolder>> holders = new ArrayList<>();
    private boolean selectable;

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        if (!selectable) {
            selected.clear();
        }
        refreshHolders();
    }

    public boolean isSelectable() {
        return selectable;
    }

    /** In selection mode, flips the row's selection and returns true; otherwise returns false. */
    public boolean tapSelection(int position, long id) {
        if (!selectable) {
            return false;
        }
        if (selected.get(position)) {
            selected.delete(position);
        } else {
            selected.put(position, true);
        }
        refreshHolders();
        return true;
    }

    public boolean isSelected(int position, long id) {
        return selected.get(position);
    }

    public void clearSelections() {
        selected.clear();
        refreshHolders();
    }

    void track(SwappingHolder holder) {
        holders.add(new WeakReference<>(holder));
    }

    private void refreshHolders() {
        Iterator<WeakReference<SwappingHolder>> it = holders.iterator();
        while (it.hasNext()) {
            SwappingHolder holder = it.next().get();
            if (holder == null) {
                it.remove();
            } else {
                holder.refreshSelection();
            }
        }
    }
}

/*
 * Base RecyclerView adapter that keeps a list of items and, once addHeaderView is called, puts one
 * header row at adapter position 0 ahead of them. onBindViewHolder maps each adapter position back
 * to an item index. It then wires the row's click and long-click to the stored listeners with that
 * index and item, and calls bindItemViewHolder, which subclasses override. createItemViewHolder
 * builds every holder except the header's. setData, appendItems and addHeaderView each refresh the
 * whole list.
 */
package com.valleto.classes.valleto.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's list adapters: holds the items, an optional header row and the item click and
 * long-click listeners. Subclasses create their holders and bind one item at a time.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    protected List<T> items = new ArrayList<>();
    private View headerView;
    private OnItemClickListener<T> onItemClickListener;
    private OnItemLongClickListener<T> onItemLongClickListener;

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, T item) {
    }

    public void setData(List<T> data) {
        // A null list becomes an empty one, so getItemCount and appendItems can rely on items
        // being non-null; a given list is stored as it is, not copied.
        items = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void appendItems(List<T> data) {
        // Adds to whatever list setData stored; a null data list throws here.
        items.addAll(data);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public void addHeaderView(View view) {
        headerView = view;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    public OnItemClickListener<T> getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        onItemLongClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(View parent, int id) {
        return (V) parent.findViewById(id);
    }

    @Override
    public int getItemViewType(int position) {
        // With a header only position 0 has the header type; without one every row, position 0
        // included, is an item.
        return headerView != null && position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headerView != null && viewType == TYPE_HEADER) {
            // The single header view is wrapped in a plain holder; only position 0 ever asks for
            // this type.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (headerView != null && position == 0) {
            return;
        }
        // With a header, adapter positions are one ahead of item indexes: position 3 is items
        // index 2. The listeners and bindItemViewHolder get this item index, not the adapter
        // position.
        final int index = headerView == null ? position : position - 1;
        final T item = items.get(index);
        // The listeners read the adapter's fields at click time, so a listener set after the rows
        // were bound still takes effect.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(index, item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener == null) {
                    // With no long-click listener, false leaves the press unconsumed.
                    return false;
                }
                onItemLongClickListener.onItemLongClick(index, item);
                return true;
            }
        });
        bindItemViewHolder(holder, index, item);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header when there is one.
        return items.size() + (headerView == null ? 0 : 1);
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int position, T data);
    }

    public interface OnItemLongClickListener<T> {
        void onItemLongClick(int position, T data);
    }
}

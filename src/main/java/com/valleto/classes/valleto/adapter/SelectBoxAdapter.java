/*
 * Shows SelectBox options, each row with its value and a check icon visible for selected ones. The
 * adapter keeps no selection of its own. The screen changes the items' selected state and
 * refreshes the list, and row taps reach it through the base adapter's item click listener.
 */
package com.valleto.classes.valleto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.SelectBox;

/**
 * One row per SelectBox: its value, with the check icon shown when it is selected. Selection is
 * read from the items and changed by the screen.
 */
public class SelectBoxAdapter extends BaseRecyclerAdapter<SelectBox> {

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_select_box, parent, false);
        return new SelectBoxViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, SelectBox item) {
        if (holder instanceof SelectBoxViewHolder) {
            SelectBoxViewHolder h = (SelectBoxViewHolder) holder;
            // INVISIBLE rather than GONE keeps the icon's space, so the values stay aligned
            // whether checked or not.
            h.selectedIcon.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
            h.itemName.setText(item.getValue());
            // The right-hand text is hidden on every row of this list.
            h.rightText.setVisibility(View.GONE);
        }
    }

    private class SelectBoxViewHolder extends RecyclerView.ViewHolder {
        public final ImageView selectedIcon;
        public final TextView itemName, rightText;

        public SelectBoxViewHolder(View itemView) {
            super(itemView);
            selectedIcon = (ImageView) findView(itemView, R.id.iv_selected);
            itemName = (TextView) findView(itemView, R.id.tv_item_name);
            rightText = (TextView) findView(itemView, R.id.tv_right_text);
        }
    }
}

/*
 * Binds select items into rows that show the item's value as a name, plus a check icon that is
 * visible only for selected items. The right-side text view is hidden on every bind.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.v2.V2CommonSelectItem;

public class SelectBoxAdapter2 extends BaseRecyclerAdapter<V2CommonSelectItem> {

    private Context context;

    public SelectBoxAdapter2(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_select_box, parent, false);
        return new SelectBoxViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, V2CommonSelectItem item) {
        if (holder instanceof SelectBoxViewHolder) {
            SelectBoxViewHolder selectBoxViewHolder = (SelectBoxViewHolder) holder;

            if (item.isSelected()) {
                selectBoxViewHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space in the layout, unlike GONE, so the row does not
                // shift when its selection changes.
                selectBoxViewHolder.selectedIcon.setVisibility(View.INVISIBLE);
            }

            selectBoxViewHolder.itemName.setText(item.getValue());
            // Hidden on every bind, so this adapter never shows right-side text, even on holders
            // recycled from elsewhere in this list.
            selectBoxViewHolder.rightText.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the check icon, the name text and the right-side text, all looked up once per inflated
     * row.
     */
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

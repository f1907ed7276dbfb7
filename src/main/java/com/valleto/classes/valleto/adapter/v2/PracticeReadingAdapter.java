/*
 * RecyclerView adapter for a selectable list of readings. Each row shows a check icon when its
 * entry is selected, plus the reading name. Row ids are the reading ids. Selection state lives in
 * the entities, so changing it needs a rebind to show.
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
import com.valleto.classes.valleto.model.v2.V2PracticeReadingQuestionCount;

public class PracticeReadingAdapter extends BaseRecyclerAdapter<V2PracticeReadingQuestionCount> {

    private Context context;

    public PracticeReadingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_select_box, parent, false);

        return new SelectionViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, V2PracticeReadingQuestionCount entity) {
        if (holder instanceof SelectionViewHolder) {
            SelectionViewHolder manipulateHolder = (SelectionViewHolder) holder;
            if (entity.isSelected()) {
                manipulateHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether
                // a row is selected or not.
                manipulateHolder.selectedIcon.setVisibility(View.INVISIBLE);
            }
            manipulateHolder.nameText.setText(entity.getReadingName());
            // The question count is written into the right-hand text, but that view is then hidden
            // on every bind.
            manipulateHolder.countText.setText(entity.getQuestionCount() + "");
            manipulateHolder.countText.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // The item id is the reading id, so each row's id follows its reading rather than its
        // position.
        return items.get(position).getReadingId();
    }

    private class SelectionViewHolder extends RecyclerView.ViewHolder {

        public final ImageView selectedIcon;
        public final TextView nameText;
        public final TextView countText;

        public SelectionViewHolder(View view) {
            super(view);
            selectedIcon = (ImageView) findView(view, R.id.iv_selected);
            nameText = (TextView) findView(view, R.id.tv_item_name);
            countText = (TextView) findView(view, R.id.tv_right_text);
        }
    }
}

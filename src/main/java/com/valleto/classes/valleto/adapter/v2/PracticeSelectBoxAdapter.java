/*
 * Shows a list of V2PracticeFreedomSelectBox entries as rows with a selection mark.
 * createItemViewHolder inflates v2_item_select_box into a SelectBoxViewHolder, and
 * bindItemViewHolder fills that holder from the entry BaseRecyclerAdapter passes with each
 * position. The list itself lives in the inherited items field, which getItemId also reads.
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
import com.valleto.classes.valleto.model.v2.V2PracticeFreedomSelectBox;

public class PracticeSelectBoxAdapter extends BaseRecyclerAdapter<V2PracticeFreedomSelectBox> {

    private Context context;

    public PracticeSelectBoxAdapter(Context context) {
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        // Uses the entry's filter id as the row id, so two entries with the same filter id report
        // the same id.
        return items.get(position).getFilterId();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_select_box, parent, false);
        return new SelectBoxViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, V2PracticeFreedomSelectBox data) {
        if (holder instanceof SelectBoxViewHolder) {
            final SelectBoxViewHolder selectBoxViewHolder = (SelectBoxViewHolder) holder;

            if(data.isSelected()){
                selectBoxViewHolder.selectedIcon.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE, unlike GONE, keeps the icon's space in the layout, so the row's size
                // does not change when selection toggles.
                selectBoxViewHolder.selectedIcon.setVisibility(View.INVISIBLE);
            }
            selectBoxViewHolder.nameText.setText(data.getFilterName());
            // The right-hand text in the shared layout has no use in this list. It is hidden on
            // every bind, which also covers recycled views.
            selectBoxViewHolder.rightText.setVisibility(View.GONE);
        }
    }

    private class SelectBoxViewHolder extends RecyclerView.ViewHolder{

        public final ImageView selectedIcon;
        public final TextView nameText;
        public final TextView rightText;

        public SelectBoxViewHolder(View view){
            super(view);

            this.selectedIcon = findView(view, R.id.iv_selected);
            this.nameText = findView(view, R.id.tv_item_name);
            this.rightText = findView(view, R.id.tv_right_text);
        }
    }
}

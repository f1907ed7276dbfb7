/*
 * Lists subjects as selectable rows, one per V2PracticeSubjectQuestionCount, showing a check icon
 * on the selected subject next to its name. Rows are inflated in createItemViewHolder, cached by
 * SelectItemHolder and filled in bindItemViewHolder, and getItemId ties each row to the subject
 * id.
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
import com.valleto.classes.valleto.model.v2.V2PracticeSubjectQuestionCount;

public class SelectBoxAdapter extends BaseRecyclerAdapter<V2PracticeSubjectQuestionCount> {
    private Context context;

    //constructor
    public SelectBoxAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_select_box, parent, false);
        return new SelectItemHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the subject id so a subject keeps its row identity across data changes
        // when stable ids are in use.
        return items.get(position).getSubjectId();
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, V2PracticeSubjectQuestionCount item) {
        if (holder instanceof SelectItemHolder) {
            SelectItemHolder h = (SelectItemHolder) holder;
            // INVISIBLE rather than GONE keeps the icon's space, so names stay lined up whether or
            // not a row is selected.
            if (item.isSelected())
                h.selectedIconView.setVisibility(View.VISIBLE);
            else h.selectedIconView.setVisibility(View.INVISIBLE);
            h.itemNameText.setText(item.getSubjectName());
            // The count is filled as a String but hidden on the next line, so it never shows in
            // this list.
            h.rightText.setText("" + item.getSubjectQuesttionCount());
            h.rightText.setVisibility(View.GONE);

        }
    }

    private class SelectItemHolder extends RecyclerView.ViewHolder {
        public final ImageView selectedIconView;
        public final TextView itemNameText;
        public final TextView rightText;

        public SelectItemHolder(View itemView) {
            super(itemView);
            selectedIconView = (ImageView) findView(itemView, R.id.iv_selected);
            itemNameText = (TextView) findView(itemView, R.id.tv_item_name);
            rightText = (TextView) findView(itemView, R.id.tv_right_text);
        }
    }
}

/*
 * Works like QuestionStatusAdapter with one fixed rule. In each integer list, index 3 is the label
 * and index 1 the status, and statuses 0, 1 and -1 map to not started, right and wrong styling.
 * The cell at selectedPosition, 0 unless changed, shows its selected state.
 */
package com.valleto.classes.valleto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;

import java.util.List;

/**
 *
 * 实现一种简单的选中和未选中状态
 */

public class SimpleQuestionStatusAdapter extends BaseRecyclerAdapter<List<Integer>> {


    /**
     * Captured from the parent when a row is created, so setTextAppearance has a context while
     * binding.
     */
    private Context context;
    /**
     * 是选中的位置
     */
    private int selectedPosition;


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.item_question_status, parent,
                false);
        return new SimpleStatusViewHolder(view);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    private class SimpleStatusViewHolder extends RecyclerView.ViewHolder {
        public final TextView statusText;

        public SimpleStatusViewHolder(View view) {
            super(view);
            statusText = (TextView) findView(view, R.id.tv_question_status);
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final List<Integer> data) {
        if (holder instanceof SimpleStatusViewHolder) {
            final SimpleStatusViewHolder itemView = (SimpleStatusViewHolder) holder;

            // Each item needs at least four entries; the value at index 3 is shown as text.
            itemView.statusText.setText(data.get(3) + "");

            int status = data.get(1);
            // Any status other than 0, 1 or -1 leaves the cell's previous background and text
            // style in place.
            if (0 == status) {
                itemView.statusText.setBackgroundResource(R.drawable.question_not_start_selector);
                itemView.statusText.setTextAppearance(context, R.style.PzQuestionStyle_status_notStart);
            } else if (1 == status) {
                itemView.statusText.setBackgroundResource(R.drawable.question_right_selector);
                itemView.statusText.setTextAppearance(context, R.style.PzQuestionStyle_status_right);
            } else if (-1 == status) {
                itemView.statusText.setBackgroundResource(R.drawable.question_wrong_selector);
                itemView.statusText.setTextAppearance(context, R.style.PzQuestionStyle_status_wrong);
            }

            // The selected state must be cleared explicitly because cells are reused.
            if (position == selectedPosition) {
                itemView.statusText.setSelected(true);
            } else {
                itemView.statusText.setSelected(false);
            }

        }
    }

    /**
     * Stores the index without redrawing. The caller must notify the adapter so the old and new
     * cells rebind.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}

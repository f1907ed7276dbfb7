/*
 * Draws a grid of numbered question status cells. Each item is a list of integers in which index 3
 * is the label shown and index 1 is the status code. In mode 2 the status picks not started, right
 * or wrong styling; in any other mode it only separates not started from answered. The cell at
 * selectedPosition is marked selected so its selector drawable shows that state.
 * setSelectedPosition only stores the index, so the caller must refresh the list.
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
 * 问题状态列表显示
 */

public class QuestionStatusAdapter extends BaseRecyclerAdapter<List<Integer>> {


    /**
     * Captured from the parent when a row is created, so setTextAppearance has a context while
     * binding.
     */
    private Context context;
    /**
     * 是选中的位置
     */
    private int selectedPosition;

    /**
     * 模式: 为 2 时按对错显示状态
     */
    private int mode = 0;
    private int initialMode = 0;

    /**
     * mode chooses the styling rule used in binding; only the value 2 changes it.
     */
    public QuestionStatusAdapter(int initialMode, int mode) {
        this.initialMode = initialMode;
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.item_question_status, parent,
                false);
        return new StatusViewHolder(view);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    private class StatusViewHolder extends RecyclerView.ViewHolder {
        public final TextView statusText;

        public StatusViewHolder(View view) {
            super(view);
            statusText = (TextView) findView(view, R.id.tv_question_status);
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final List<Integer> data) {
        if (holder instanceof StatusViewHolder) {
            final StatusViewHolder itemView = (StatusViewHolder) holder;

            // Each item list needs at least four entries. Concatenating with "" turns the number
            // into text, so a list whose index 3 holds 5 shows "5".
            itemView.statusText.setText(data.get(3) + "");

            int status = data.get(1);
            // In mode 2, status -1 gives the wrong style. A status other than 0, 1 or -1 sets
            // nothing, so a recycled cell keeps its previous look.
            if (2 == mode) {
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
            } else {
                // Outside mode 2, any non-zero status, -1 included, shows the answered style.
                if (0 == status) {
                    itemView.statusText.setBackgroundResource(R.drawable.question_not_start_selector);
                    itemView.statusText.setTextAppearance(context, R.style.PzQuestionStyle_status_notStart);
                } else {
                    itemView.statusText.setBackgroundResource(R.drawable.question_answered_selector);
                    itemView.statusText.setTextAppearance(context, R.style.PzQuestionStyle_status_answered);
                }
            }

            // Both branches are needed so a recycled cell loses a selected state it had before.
            if (position == selectedPosition) {
                itemView.statusText.setSelected(true);
            } else {
                itemView.statusText.setSelected(false);
            }

        }
    }

    /**
     * Nothing is redrawn here; the old and new cells change only after the caller notifies the
     * adapter.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}

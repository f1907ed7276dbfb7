/*
 * Shows a grid of numbered question cells. Each item is a list of integers in which index 1 holds
 * the answer status and index 3 the label shown. The statusType chosen at construction decides the
 * styling: type 2 separates right from wrong answers, and other types only separate answered from
 * not started. The cell at selectedPosition is also marked selected.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;

import java.util.List;

public class QuestionStatusAdapter extends BaseRecyclerAdapter<List<Integer>> {
    /**
     * The type is fixed here, because there is no setter.
     */
    public QuestionStatusAdapter(int t) {
        this.statusType = t;
    }

    /**
     * 类型为2时区分答对/答错，其它类型只区分是否已答
     */
    private int statusType = 0;
    private Context context;

    /**
     * 当前已选择的位置
     */
    private int selectedPosition;


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent because binding passes it to setTextAppearance, and
        // the constructor receives none.
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_status, parent, false);
        return new QuestionStatusViewHolder(v);
    }

    public int getSelectedPosition(){
        return this.selectedPosition;
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder holder, int position, List<Integer> data) {
        if (holder instanceof QuestionStatusViewHolder) {
            final QuestionStatusViewHolder h = (QuestionStatusViewHolder) holder;
            // Every item list needs at least four entries, because index 3 is read here and index
            // 1 just below.
            h.statusView.setText(""+String.valueOf(data.get(3)));

            //起始状态:0 已答对状态:1 已答错状态:-1
            int status = data.get(1);
            // Type 2 gives status 0, 1 and -1 each their own background drawable and text style.
            if (2 == statusType){
                if (status == 0) {
                    h.statusView.setBackgroundResource(R.drawable.question_not_start_selector);
                    h.statusView.setTextAppearance(context, R.style.PzQuestionStyle_status_notStart);
                } else if (1 == status) {
                    h.statusView.setBackgroundResource(R.drawable.question_right_selector);
                    h.statusView.setTextAppearance(context, R.style.PzQuestionStyle_status_right);
                } else if (-1 == status){
                    h.statusView.setBackgroundResource(R.drawable.question_wrong_selector);
                    h.statusView.setTextAppearance(context, R.style.PzQuestionStyle_status_wrong);

                }
            }else {
                // For other types only 0 counts as not started. Every other value, including -1,
                // is shown as answered.
                if (status == 0) {
                    h.statusView.setBackgroundResource(R.drawable.question_not_start_selector);
                    h.statusView.setTextAppearance(context, R.style.PzQuestionStyle_status_notStart);
                } else {
                    h.statusView.setBackgroundResource(R.drawable.question_answered_selector);
                    h.statusView.setTextAppearance(context, R.style.PzQuestionStyle_status_answered);
                }
            }

            // Checked on every bind against the stored selection, so recycled views show the
            // correct selected state.
            if (position == selectedPosition) {
                h.statusView.setSelected(true);
            } else {
                h.statusView.setSelected(false);
            }


        }
    }

    /**
     * Only stores the position. Cells show the change the next time they are bound, for example
     * after the adapter is refreshed.
     */
    public void setSelectedPosition(int position){
        selectedPosition = position;

    }

    private class QuestionStatusViewHolder extends RecyclerView.ViewHolder {
        public final TextView statusView;

        public QuestionStatusViewHolder(View itemView) {
            super(itemView);
            statusView = (TextView) findView(itemView, R.id.tv_question_status);
        }
    }
}

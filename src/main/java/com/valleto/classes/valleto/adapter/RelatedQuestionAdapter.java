/*
 * Adapts RelatedQuestion items for a RecyclerView. Each row is inflated from
 * item_related_question, and its four text views are looked up once in RelatedQuestionViewHolder.
 * bindItemViewHolder then copies the title, answer count, time text and nickname into them.
 */
package com.valleto.classes.valleto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.RelatedQuestion;

public class RelatedQuestionAdapter extends BaseRecyclerAdapter<RelatedQuestion> {

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int
            viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .item_related_question, parent, false);
        RelatedQuestionViewHolder holder = new
                RelatedQuestionViewHolder(view);
        return holder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int
            position, RelatedQuestion item) {

        // The instanceof check skips any holder of another type, leaving it unfilled.
        if (holder instanceof RelatedQuestionViewHolder) {
            RelatedQuestionViewHolder h = (RelatedQuestionViewHolder) holder;
            h.titleView.setText(item.getFormatQATitle());
            // Adding "" turns the count into text, so setText treats it as a string and not as a
            // string resource id.
            h.answerCountView.setText(item.getNumOfAnswer() + "");
            h.timeView.setText(item.getPublicTimeText());
            h.nicknameView.setText(item.getNickname());
        }
    }

    private class RelatedQuestionViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView answerCountView;
        public final TextView timeView;
        public final TextView nicknameView;

        public RelatedQuestionViewHolder(View view) {
            super(view);

            // The lookups happen once when the holder is created, so binding only sets text on
            // cached views.
            titleView = findView(view, R.id
                    .tv_related_question_title);
            answerCountView = findView(view, R.id.tv_related_question_answer_count);
            timeView = findView(view, R.id.tv_date_text);
            nicknameView = findView(view, R.id.tv_nickname);
        }
    }
}

/*
 * Lists books with their question counts and can total those counts across the list. The count
 * text color comes from the Context passed to the constructor and is applied once, when each row
 * is created.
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
import com.valleto.classes.valleto.model.v2.V2PracticeBookQuestionCount;

public class PracticeQuestionCountAdapter extends BaseRecyclerAdapter<V2PracticeBookQuestionCount> {

    private Context context;

    public PracticeQuestionCountAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_practice_question_count, parent, false);
        return new PracticeQuestionCountViewHolder(v);
    }

    /**
     * 总试题数
     */
    public int getTotalQuestionCount() {
        // Sums every item's count and returns 0 for a null or empty list. For example, books with
        // 12 and 30 questions give 42.
        int res = 0;
        if (items != null) {
            for (V2PracticeBookQuestionCount data : items) {
                res += data.getQuestionCount();
            }
        }
        return res;
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder holder, int position, V2PracticeBookQuestionCount data) {
        if (holder instanceof PracticeQuestionCountViewHolder) {
            PracticeQuestionCountViewHolder h = (PracticeQuestionCountViewHolder) holder;
            h.nameView.setText(data.getBookName());
            // Appending an empty string turns the int into text. Passing the int alone to setText
            // would make Android treat it as a string resource id.
            h.countView.setText(data.getQuestionCount()+"");
        }
    }

    /**
     * The book id serves as the item id.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getBookId();
    }

    private class PracticeQuestionCountViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView countView;

        public PracticeQuestionCountViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) findView(itemView,R.id.tv_item_name);
            countView = (TextView) findView(itemView,R.id.tv_right_text);
            // Set once per holder, because no bind changes this color. It requires the context
            // given to the constructor to be non-null.
            countView.setTextColor(context.getResources().getColor(R.color.v2_practice_collection_bg_color));
        }
    }
}

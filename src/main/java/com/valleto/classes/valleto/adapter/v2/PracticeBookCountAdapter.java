/*
 * Lists question counts per book, one row per V2PracticeBookQuestionCount with the book name and
 * its count. getTotalQuestionCount sums the counts across all rows, and BookCountHolder colors
 * each count once when the holder is created.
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

public class PracticeBookCountAdapter extends BaseRecyclerAdapter<V2PracticeBookQuestionCount> {
    private Context context;
    //constructor
    public PracticeBookCountAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_practice_question_count, parent, false);
        return new BookCountHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the book id, so a book keeps its row identity when stable ids are in
        // use.
        return items.get(position).getBookId();
    }

    /**
     * Adds every row's count; a null or empty list gives 0. Example: counts 3 and 5 give 8.
     */
    public int getTotalQuestionCount(){
        int total = 0;
        if(null != items)
            for(V2PracticeBookQuestionCount c : items) total += c.getQuestionCount();
        return total;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, V2PracticeBookQuestionCount item) {
        if(holder instanceof BookCountHolder){
            BookCountHolder h = (BookCountHolder)holder;
            h.bookNameText.setText(item.getBookName());
            // The count is turned into a String so setText does not treat it as a resource id.
            h.countText.setText(""+item.getQuestionCount());
        }
    }

    private class BookCountHolder extends RecyclerView.ViewHolder{
        public final TextView bookNameText;
        public final TextView countText;
        public BookCountHolder(View itemView) {
            super(itemView);
            bookNameText = (TextView) findView(itemView, R.id.tv_item_name);
            countText = (TextView) findView(itemView, R.id.tv_right_text);
            // The color is applied once per holder, not per bind, and uses the adapter's context,
            // so that context must be non-null before the first holder is built.
            countText.setTextColor(context.getResources().getColor(R.color.v2_practice_wrong_bg_color));
        }
    }
}

/*
 * Lists past challenge attempts, one row per V2ChallengeHistory, showing the submit time, total
 * question count, right and wrong counts and the correct rate. Rows are inflated in
 * createItemViewHolder, cached by HistoryHolder and filled in bindItemViewHolder; getItemId ties
 * each row to the record's id.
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
import com.valleto.classes.valleto.model.v2.V2ChallengeHistory;

public class ChallengeHistoryAdapter extends BaseRecyclerAdapter<V2ChallengeHistory> {
    private Context context;
    //constructor
    public ChallengeHistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_chanllenge, parent, false);
        return new HistoryHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Row ids use the history record id so RecyclerView can keep track of an attempt across
        // data changes when stable ids are in use.
        return items.get(position).getId();
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, V2ChallengeHistory item) {
        if(holder instanceof HistoryHolder){
            HistoryHolder h = (HistoryHolder)holder;
            // The submit time is shown as the model returns it, with no formatting here.
            h.dateText.setText(item.getSubmitTime());

            // The total is placed between a fixed prefix and suffix, e.g. a total of 20 yields the
            // label with 20 inside.
            h.totalCountText.setText("挑战题数" + item.getTotalCount() + "道");
            // Concatenating with "" makes a String; setText(int) would read the count as a
            // resource id.
            h.rightCountText.setText("" + item.getCorrectCount());
            h.wrongCountText.setText(""+item.getWrongCount());
            h.rateText.setText(item.getCorrectRateText());
        }
    }

    private class HistoryHolder extends RecyclerView.ViewHolder{
        public final TextView dateText;
        public final TextView totalCountText;
        public final TextView rightCountText;
        public final TextView wrongCountText;
        public final TextView rateText;

        public HistoryHolder(View itemView) {
            super(itemView);
            dateText = (TextView) findView(itemView, R.id.tv_challenge_date);
            totalCountText= (TextView) findView(itemView, R.id.tv_challenge_count);
            rightCountText = (TextView) findView(itemView, R.id.tv_challenge_right);
            wrongCountText = (TextView) findView(itemView, R.id.tv_challenge_wrong);
            rateText = (TextView) findView(itemView, R.id.tv_challenge_rate);
        }
    }
}

/*
 * Lists mock exams with name, date range, participant count and a join button whose text and style
 * depend on exam status. Each ViewHolder records the button's text, text colors and background as
 * inflated. Every bind first restores those recorded values and then applies the status-specific
 * changes, so a recycled row never carries over another row's look.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.v2.V2MockInfo;

public class MockInfoAdapter extends BaseRecyclerAdapter<V2MockInfo> {
    private Context context;

    public MockInfoAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_mock, parent, false);
        return new MockInfoViewHolder(v);
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position, final V2MockInfo data) {
        if (holder instanceof MockInfoViewHolder) {
            MockInfoViewHolder h = (MockInfoViewHolder) holder;
            h.nameView.setText(data.getPaperName());
            // The range is built as start-end from date strings the model already formats.
            h.dateView.setText("考试时间："+data.getStartDateString()+"-"+data.getEndDateString());
            h.applyCountView.setText(String.valueOf(data.getApplyNumber())+" 人已参加");
            // Status 1 restyles the button as waiting. Status 2 only changes its text. Any other
            // status shows the button's default look.
            h.joinButton.setText(h.defaultJoinText);
            // All three properties must be restored. Status 2 changes only the text, so without
            // this a recycled row could keep the waiting color and background from an earlier
            // status-1 item.
            h.joinButton.setTextColor(h.defaultJoinTextColors);
            h.joinButton.setBackground(h.defaultJoinBackground);
            if (data.getExamStatus() == 1){
                h.joinButton.setText("等待开始");
                // A fixed color is parsed on each bind, and the background drawable is replaced
                // along with it. All three properties differ from the defaults restored above.
                h.joinButton.setTextColor(Color.parseColor("#009688"));
                h.joinButton.setBackgroundResource(R.drawable.v2_bg_mock_waiting);
            }else if ( data.getExamStatus() == 2){
                h.joinButton.setText(" 参加 ");

            }
        }
    }

    /**
     * The paper id serves as the item id.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getPaperId();
    }

    private class MockInfoViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView dateView;
        public final TextView applyCountView;
        public final TextView joinButton;
        private final CharSequence defaultJoinText;
        private final ColorStateList defaultJoinTextColors;
        private final Drawable defaultJoinBackground;

        public MockInfoViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) findView(itemView, R.id.tv_mock_name);
            dateView = (TextView) findView(itemView,R.id.tv_close_date);
            applyCountView = (TextView) findView(itemView,R.id.tv_apply_number);
            joinButton = (TextView) findView(itemView,R.id.tv_join_mock);
            // Captured in the constructor from the freshly inflated layout, before any bind alters
            // the button. These are the values restored at the start of every bind.
            defaultJoinText = joinButton.getText();
            defaultJoinTextColors = joinButton.getTextColors();
            defaultJoinBackground = joinButton.getBackground();
        }
    }
}

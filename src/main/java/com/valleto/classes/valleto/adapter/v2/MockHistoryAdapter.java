/*
 * Lists mock exam records, showing course, paper name, question count, score and number of
 * participants. Each row has two tap targets. Their clicks are forwarded, with the row position
 * and its V2MockInfo, to a MockHistoryListener set through setListener. With no listener set, the
 * taps do nothing. The paper id serves as the item id.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.v2.V2MockInfo;

public class MockHistoryAdapter extends BaseRecyclerAdapter<V2MockInfo> {

    private MockHistoryListener listener;
    /**
     * onPaperClick fires from the paper button and onReportClick from the report button. Both
     * receive the position captured when the row was bound.
     */
    public interface MockHistoryListener{
        void onPaperClick(int position,V2MockInfo data);
        void onReportClick(int position,V2MockInfo data);
    }

    public MockHistoryAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_mock_history, parent, false);
        return new MockHistoryViewHolder(v);
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position, final V2MockInfo data) {
        if (holder instanceof MockHistoryViewHolder) {
            MockHistoryViewHolder h = (MockHistoryViewHolder) holder;
            h.courseNameView.setText(data.getCourseName());
            h.mockNameView.setText(data.getPaperName());
            // Units are appended directly to the numbers. For example, a score of 85 is shown as
            // 85% and 30 participants as 30 followed by the participant suffix.
            h.questionCountView.setText(data.getQuestionsCount()+"道");
            h.scoreView.setText(data.getMockScore()+"%");
            h.applyCountView.setText(data.getApplyNumber()+"人");

            // New click listeners are set on every bind, replacing those from the view's previous
            // item, so a recycled row reports its current data.
            h.paperButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so a listener set after the rows were bound
                    // is still used.
                    if (listener!=null){
                        listener.onPaperClick(position,data);
                    }
                }
            });

            h.reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        listener.onReportClick(position,data);
                    }
                }
            });
        }
    }

    /**
     * Passing null turns both buttons into no-ops without rebinding.
     */
    public void setListener(MockHistoryListener l){
        this.listener = l;
    }
    /**
     * The paper id serves as the item id. Duplicate paper ids in the list would give two rows the
     * same id.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getPaperId();
    }

    /**
     * Views are looked up once per inflated row. Both buttons are plain TextViews with click
     * listeners.
     */
    private class MockHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView courseNameView = null;
        public TextView mockNameView = null;
        public TextView questionCountView = null;
        public TextView applyCountView = null;
        public TextView scoreView = null;

        public TextView paperButton = null;
        public TextView reportButton = null;

        public MockHistoryViewHolder(View itemView) {
            super(itemView);

            courseNameView = (TextView) findView(itemView,R.id.tv_course_name);
            mockNameView = (TextView) findView(itemView,R.id.tv_mock_name);
            questionCountView = (TextView) findView(itemView,R.id.tv_question_count);
            applyCountView = (TextView) findView(itemView,R.id.tv_apply_number);
            scoreView = (TextView) findView(itemView,R.id.tv_mock_score);
            reportButton = (TextView) findView(itemView,R.id.tv_report);
            paperButton= (TextView) findView(itemView,R.id.tv_paper);
        }
    }
}

/*
 * Shows mock exam papers in one of two layouts, chosen by the mode passed to the constructor.
 * MODE_MOCK gives rows with a countdown and a join button; any other mode gives past-exam rows
 * with question count, score, report and ranking views. The same mode field decides the layout in
 * createItemViewHolder, the view ids MockViewHolder looks up, and the branch bindItemViewHolder
 * runs, so the three match. In the past-exam layout, tab 1 shows the report or a not-joined note,
 * and tab 2 shows the champion and the ranking entry. Taps go to the OnMockActionListener with the
 * position and item captured at bind time.
 */
package com.valleto.classes.valleto.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.MockInfo;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;

public class MockAdapter extends BaseRecyclerAdapter<MockInfo> {
    /**
     * Any mode other than MODE_MOCK, including the default 0, gets the history layout;
     * MODE_HISTORY itself is never compared.
     */
    public final static int MODE_MOCK = 1;
    public final static int MODE_HISTORY = 2;

    private OnMockActionListener listener;

    /**
     * Set only by the constructor. Both the holder and the binder read it, so it must not change
     * once rows exist, or a holder would lack the views the binder uses.
     */
    private int mode = 0;
    /**
     * Read only in history mode. Values other than 1 and 2 leave the not-joined, report and rank
     * views as the layout or a reused row left them.
     */
    private int tabType = 0;

    /**
     * Each callback receives the adapter position captured when the row was bound, together with
     * that row's item.
     */
    public interface OnMockActionListener {
        void onItemClick(int position, MockInfo item);

        void onRankClick(int position, MockInfo item);

        void onJoinClick(int position, MockInfo item);

        void onReportClick(int position, MockInfo item);
    }

    public MockAdapter(int mode, int tabType) {
        this.tabType = tabType;
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        if (MODE_MOCK == this.mode) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mock, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mock_history, parent, false);
        }

        return new MockViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position, final MockInfo item) {
        if (viewHolder instanceof MockViewHolder) {
            MockViewHolder mockHolder = (MockViewHolder) viewHolder;
            final MockInfo mockInfo = item;

            if (MODE_MOCK == this.mode) {
                mockHolder.nameText.setText(mockInfo.getPaperName());
                // Concatenating with "" makes the count a String, so setText does not treat the
                // int as a string resource id. The same applies to the suffixed counts in the
                // history branch.
                mockHolder.applyNumberText.setText(mockInfo.getApplyNumber() + "");

                // Exam status 1 shows the countdown to the start with a waiting button; every
                // other status shows the remaining time with a join button.
                if (mockInfo.getExamStatus() == 1) {
                    mockHolder.clockIcon.setImageResource(R.drawable.ic_action_clock_green);
                    mockHolder.timeLabelText.setText("距离开考:");
                    mockHolder.leftTimeText.setText(mockInfo.getRemainingStartText());

                    mockHolder.joinButton.setText("等待开始");
                    mockHolder.joinButton.setTextColor(Color.parseColor("#009688"));
                    mockHolder.joinButton.setBackgroundResource(R.drawable.bg_mock_waiting);
                    // An empty listener replaces any join listener a reused row still carries, so
                    // tapping a not-yet-started exam does nothing.
                    mockHolder.joinButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                } else {
                    mockHolder.clockIcon.setImageResource(R.drawable.ic_action_clock);
                    mockHolder.timeLabelText.setText("剩余时间:");
                    mockHolder.leftTimeText.setText(mockInfo.getRemainingText());

                    mockHolder.joinButton.setText("参加考试");
                    mockHolder.joinButton.setTextColor(Color.parseColor("#FFFFFF"));
                    mockHolder.joinButton.setBackgroundResource(R.drawable.bg_mock_join);
                    mockHolder.joinButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This call reads the listener without a null check, so setListener
                            // must be called before any join button can be tapped.
                            listener.onJoinClick(position, mockInfo);
                        }
                    });
                }
            } else {
                mockHolder.nameText.setText(mockInfo.getPaperName());
                // The start and end strings from MockInfo are joined with "-" after a fixed label;
                // their format comes from those getters.
                mockHolder.startEndText.setText("考试时间：" + mockInfo.getStartDateString() + "-" + mockInfo.getEndDateString());
                mockHolder.questionCountText.setText(mockInfo.getQuestionsCount() + "道");
                mockHolder.mockScoreText.setText(mockInfo.getMockScore() + "%");
                mockHolder.applyNumberText.setText(mockInfo.getApplyNumber() + "人");

                mockHolder.paperText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(position, mockInfo);
                        }
                    }
                });

                if (tabType == 1) {
                    // A participation value of 0 replaces the report entry with the not-joined
                    // note; any other value shows the report view and wires its tap.
                    if (mockInfo.getIsParticipate() == 0) {
                        mockHolder.notJoinView.setVisibility(View.VISIBLE);
                        mockHolder.notJoinText.setText("您没有参加本次模考");
                        mockHolder.reportView.setVisibility(View.GONE);
                    } else {
                        mockHolder.notJoinView.setVisibility(View.GONE);
                        mockHolder.reportView.setVisibility(View.VISIBLE);
                        mockHolder.reportView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onReportClick(position, mockInfo);
                                }
                            }
                        });
                    }

                    // Tab 1 never shows the ranking entry, whatever the participation value.
                    mockHolder.rankView.setVisibility(View.GONE);
                } else if (tabType == 2) {
                    mockHolder.reportView.setVisibility(View.GONE);

                    // The item's avatar value is appended as a path to a fixed base address, then
                    // loaded through the shared image loader.
                    String avatarUrl = "https://courses.example/api/" + mockInfo.getChampionAvatar();
                    mockHolder.championAvatar.setImageUrl(avatarUrl, ImageCacheManager.getInstance().getImageLoader());

                    mockHolder.championText.setText(mockInfo.getChampionNickName() + "夺得本次考试的状元");

                    // With zero applicants, a note replaces the ranking entry. The champion avatar
                    // and text above are set either way.
                    if (mockInfo.getApplyNumber() == 0) {
                        mockHolder.notJoinView.setVisibility(View.VISIBLE);
                        mockHolder.notJoinText.setText("没有人参加本次考试");
                        mockHolder.rankView.setVisibility(View.GONE);
                    } else {
                        mockHolder.notJoinView.setVisibility(View.GONE);
                        mockHolder.rankView.setVisibility(View.VISIBLE);
                        mockHolder.rankView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onRankClick(position, mockInfo);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    public void setListener(OnMockActionListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The paper id is the row's item id.
        return items.get(position).getPaperId();
    }

    private class MockViewHolder extends RecyclerView.ViewHolder {

        /**
         * All fields start null, and only those in the current mode's layout are looked up.
         * History-only fields such as paperText stay null in MODE_MOCK rows, while joinButton,
         * clockIcon, timeLabelText and leftTimeText stay null in history rows.
         */
        public TextView nameText = null;
        public TextView leftTimeText = null;
        public TextView applyNumberText = null;
        public TextView joinButton = null;
        public ImageView clockIcon = null;
        public TextView timeLabelText = null;

        public TextView notJoinText = null;
        public TextView questionCountText = null;
        public TextView startEndText = null;
        public TextView mockScoreText = null;
        public TextView paperText = null;

        public View notJoinView = null;
        public View reportView = null;
        public View rankView = null;

        private RoundImageView championAvatar = null;
        private TextView championText = null;


        public MockViewHolder(View itemView) {
            super(itemView);

            // MockAdapter.this.mode reads the enclosing adapter's field, which requires this
            // holder to be a non-static inner class.
            if (MODE_MOCK == MockAdapter.this.mode) {
                nameText = (TextView) findView(itemView, R.id.tv_mock_name);
                leftTimeText = (TextView) findView(itemView, R.id.tv_left_time);
                applyNumberText = (TextView) findView(itemView, R.id.tv_apply_number);
                joinButton = (TextView) findView(itemView, R.id.tv_join_mock);
                clockIcon = (ImageView) findView(itemView, R.id.iv_clock);
                timeLabelText = (TextView) findView(itemView, R.id.tv_time_label);
            } else {
                nameText = (TextView) findView(itemView, R.id.tv_mock_name);
                startEndText = (TextView) findView(itemView, R.id.tv_start_end);
                questionCountText = (TextView) findView(itemView, R.id.tv_question_count);
                applyNumberText = (TextView) findView(itemView, R.id.tv_apply_number);
                mockScoreText = (TextView) findView(itemView, R.id.tv_mock_score);

                notJoinView = findView(itemView, R.id.v_not_join);
                notJoinText = (TextView) findView(itemView, R.id.tv_not_join);

                reportView = findView(itemView, R.id.v_report);
                rankView = findView(itemView, R.id.v_rank);

                championAvatar = (RoundImageView) findView(itemView, R.id.iv_champion_avatar);
                championText = (TextView) findView(itemView, R.id.tv_champion_text);
                paperText = (TextView) findView(itemView, R.id.tv_paper);
            }
        }
    }
}

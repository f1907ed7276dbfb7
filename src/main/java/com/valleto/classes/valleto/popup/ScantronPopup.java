/*
 * Popup at 70% of screen height that shows answer-sheet cells in a six-column grid. Each cell's
 * data is a list of integers from setQuestionGroups, drawn by QuestionStatusAdapter according to
 * the statusType fixed at construction. Tapping a cell marks it selected and reports its data and
 * position to ScantronListener, and selectQuestion moves the selection from outside. A submit
 * button, shown or hidden by the caller, closes the popup and then raises onSubmit.
 */
package com.valleto.classes.valleto.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.v2.QuestionStatusAdapter;

import java.util.List;

/**
 * 答题卡
 */

public class ScantronPopup extends PopupWindow {

    private ScantronListener listener;

    private View contentView;
    private int screenWidth, screenHeight;
    private RecyclerView questionList;
    private TextView submitButton;
    private QuestionStatusAdapter adapter;

    public ScantronPopup(Context context, int statusType, ScantronListener listener) {
        super(context);
        this.listener = listener;

        measureScreen(context);
        setWidth(screenWidth);
        setHeight(screenHeight);
        contentView = LayoutInflater.from(context).inflate(R.layout.v2_pop_practice_mock_scantron, null);
        setContentView(contentView);

        submitButton = ((TextView) contentView.findViewById(R.id.tv_submit));
        questionList = ((RecyclerView) contentView.findViewById(R.id.rv_questions));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the popup is already closed when the listener
                // runs.
                dismiss();
                listener.onSubmit();
            }
        });

        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        // statusType is only read here and cannot be changed later.
        initQuestionList(context, statusType);
    }

    private void measureScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = (int) (outMetrics.heightPixels * 0.7);
    }

    private void initQuestionList(Context context, int statusType) {
        questionList.setLayoutManager(new GridLayoutManager(context, 6));
        questionList.setHasFixedSize(true);
        questionList.setItemAnimator(new DefaultItemAnimator());
        adapter = new QuestionStatusAdapter(statusType);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<List<Integer>>() {
            @Override
            public void onItemClick(int position, List<Integer> data) {
                // The selection is set before the listener runs, so the listener sees the adapter
                // already updated. This path calls no notifyDataSetChanged, unlike selectQuestion.
                adapter.setSelectedPosition(position);
                listener.onQuestionSelected(data, position);
            }
        });
        questionList.setAdapter(adapter);
    }

    public void setQuestionGroups(List<List<Integer>> questions) {
        // Replaces the whole grid. Each inner list is one cell's data as passed to
        // onQuestionSelected.
        adapter.setData(questions);
    }

    public void selectQuestion(int position) {
        // Selects by grid position and redraws every cell so the old highlight is cleared.
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    public void setSubmitVisible(boolean visible) {
        if (visible) {
            submitButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.GONE);
        }
    }

    public interface ScantronListener {

        void onQuestionSelected(List<Integer> data, int position);

        void onSubmit();
    }

}

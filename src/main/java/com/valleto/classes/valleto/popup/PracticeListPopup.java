/*
 * Popup at 70% of screen height that lists practice questions in a six-column grid, grouped under
 * book headers, with favorite and note buttons. setQuestions turns the question list into a flat
 * list of header and question wrappers for PracticeQuestionAdapter. updateCurrent and updateAnswer
 * refresh the selection, answer state and progress text. A tapped cell is reported to
 * PracticeListListener with the question's running index and id.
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.v2.PracticeQuestionAdapter;
import com.valleto.classes.valleto.model.v2.V2Practices;
import com.valleto.classes.valleto.model.v2.V2PracticesQuestionList;
import com.valleto.classes.valleto.model.v2.V2PracticesQuestionListWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * 题目目录
 */

public class PracticeListPopup extends PopupWindow {

    private PracticeListListener listener;

    private RecyclerView questionList;
    private PracticeQuestionAdapter adapter;
    private View contentView;
    private TextView countText, favoriteButton, reportIssueButton, noteButton;
    private Context context;
    private int screenWidth, screenHeight;

    public PracticeListPopup(Context context, PracticeListListener listener) {
        super(context);
        this.context = context;
        measureScreen(context);
        setWidth(screenWidth);
        setHeight(screenHeight);
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.v2_pop_practice, null);
        setContentView(contentView);

        favoriteButton = ((TextView) contentView.findViewById(R.id.tv_favorite));
        reportIssueButton = ((TextView) contentView.findViewById(R.id.tv_report_issue));
        // The report-issue button is hidden as soon as it is found, and nothing here shows it
        // again.
        reportIssueButton.setVisibility(View.GONE);
        noteButton = ((TextView) contentView.findViewById(R.id.tv_note));
        countText = ((TextView) contentView.findViewById(R.id.tv_count));
        questionList = ((RecyclerView) contentView.findViewById(R.id.rv_question_list));

        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFavoriteClick();
            }
        });

        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoteClick();
            }
        });

        setFocusable(true);
        setTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);

        initQuestionList();
    }

    private void measureScreen(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        // The height is truncated to an int; for example, a 1920 px display gives a 1344 px popup.
        screenHeight = (int) (outMetrics.heightPixels * 0.7);
    }

    private void initQuestionList() {
        adapter = new PracticeQuestionAdapter(context);
        questionList.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 6);
        // Header rows (view type 1) span all 6 columns and question cells span one each, so each
        // book group starts on a new row below its header.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (1 == adapter.getItemViewType(position)) {
                    return 6;
                } else {
                    return 1;
                }
            }
        });

        questionList.setLayoutManager(layoutManager);

        questionList.setItemAnimator(null);
    }

    public String getCountText() {
        return adapter.getProgressText();
    }

    /**
     * A header is inserted whenever a question's bookId differs from the one before it. Starting
     * from -1 gives the first question a header unless its own bookId is -1. Books [A, A, B]
     * produce header A, q0, q1, header B, q2. Books [A, B, A] produce three headers, because only
     * consecutive questions are grouped.
     */
    public void setQuestions(List<V2PracticesQuestionList> questions) {
        int bookId = -1;
        List<V2PracticesQuestionListWrap> dataTemp = new ArrayList<>();
        int position = 0;
        for (V2PracticesQuestionList question : questions) {
            if (question.getBookId() != bookId) {
                V2PracticesQuestionListWrap titleWrap = new V2PracticesQuestionListWrap();
                titleWrap.setItemType(1);
                titleWrap.setV2PracticesQuestionList(question);
                dataTemp.add(titleWrap);
                bookId = question.getBookId();
            }
            V2PracticesQuestionListWrap contentWrap = new V2PracticesQuestionListWrap();
            contentWrap.setV2PracticesQuestionList(question);
            // The index counts only questions, not headers, so it matches the question's position
            // in the list passed in and the position expected by updateCurrent and updateAnswer.
            contentWrap.setIndex(position);
            contentWrap.setItemType(2);
            dataTemp.add(contentWrap);
            position++;
        }
        // Both the wrapped list and the raw list are set before the progress text is read from the
        // adapter.
        adapter.setData(dataTemp);
        adapter.setQuestions(questions);
        countText.setText(adapter.getProgressText());
        // The click listener is replaced on each call and reports the index stored in the tapped
        // wrapper.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2PracticesQuestionListWrap>() {
            @Override
            public void onItemClick(int position, V2PracticesQuestionListWrap data) {
                listener.onQuestionClick(data.getIndex(), data.getQuestionId());
            }
        });
    }

    /**
     * position is a question index. The whole list is redrawn, the progress text recomputed, and
     * the favorite state taken from the practice.
     */
    public void updateCurrent(int position, V2Practices practices) {
        adapter.setSelectedIndex(position);
        adapter.notifyDataSetChanged();
        countText.setText(adapter.getProgressText());
        setFavorite(practices.isMarked());
    }

    public void setFavorite(boolean isFavorite) {
        favoriteButton.setSelected(isFavorite);
    }

    /**
     * Stores the new status for the question at that index and redraws the whole list.
     */
    public void updateAnswer(int position, int status) {
        adapter.updateQuestionStatus(position, status);
        adapter.notifyDataSetChanged();
    }

    public interface PracticeListListener {
        void onQuestionClick(int position, int questionId);

        void onFavoriteClick();

        void onNoteClick();
    }

}

/*
 * Shows a practice question grid as a flat list of wrapper rows. Rows of item type 1 become
 * book-name headers, and all others become numbered status cells. Each cell shows its item index
 * plus one, takes its background and text style from its question status, and is marked selected
 * when that index equals selectedIndex. The adapter also holds a separate list of question
 * objects. That list feeds the progress text and is the list that updateQuestionStatus edits.
 * Callers set both selectedIndex and the question list from outside.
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
import com.valleto.classes.valleto.model.v2.V2PracticesQuestionList;
import com.valleto.classes.valleto.model.v2.V2PracticesQuestionListWrap;

import java.util.ArrayList;
import java.util.List;

public class PracticeQuestionAdapter extends BaseRecyclerAdapter<V2PracticesQuestionListWrap> {

    /**
     * Package-visible and replaced wholesale by setQuestions, so it holds whatever list the caller
     * passed; it starts empty so getProgressText works before any set.
     */
    List<V2PracticesQuestionList> questions = new ArrayList<>();
    /**
     * Zero-based and defaults to 0, so the first cell shows as selected until a caller changes it.
     */
    private int selectedIndex;
    private Context context;

    public PracticeQuestionAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // view type 1 is a book group header, everything else is a question cell
        if (1 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_book_group, parent, false);
            return new BookNameViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_question_status, parent, false);
        return new QuestionStatusViewHolder(view);
    }

    public String getProgressText() {
        // Example: selectedIndex 4 with 20 questions gives "5/20"; with no questions it gives
        // "1/0".
        return (selectedIndex + 1) + "/" + questions.size();
    }

    public List<V2PracticesQuestionList> getQuestions() {
        return questions;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, V2PracticesQuestionListWrap item) {
        if (holder instanceof QuestionStatusViewHolder) {
            QuestionStatusViewHolder QuestionStatusViewHolder = (QuestionStatusViewHolder) holder;
            // Concatenating with "" turns the int into a string; passing a bare int to setText
            // would look it up as a string resource id instead.
            QuestionStatusViewHolder.statusText.setText("" + (item.getIndex() + 1));

            int questionStatus = item.getQuestionStatus();

            // Only the values 0, 1 and -1 change the look; any other value leaves the background
            // and text style the recycled view last had.
            if (questionStatus == 0) {
                QuestionStatusViewHolder.statusText.setBackgroundResource(R.drawable.question_not_start_selector);
                QuestionStatusViewHolder.statusText.setTextAppearance(context, R.style.PzQuestionStyle_status_notStart);
            } else if (1 == questionStatus) {
                QuestionStatusViewHolder.statusText.setBackgroundResource(R.drawable.question_right_selector);
                QuestionStatusViewHolder.statusText.setTextAppearance(context, R.style.PzQuestionStyle_status_right);
            } else if (-1 == questionStatus) {
                QuestionStatusViewHolder.statusText.setBackgroundResource(R.drawable.question_wrong_selector);
                QuestionStatusViewHolder.statusText.setTextAppearance(context, R.style.PzQuestionStyle_status_wrong);
            }

            // The state is set both ways so a selection left on a recycled view is cleared, and
            // the selector backgrounds above switch to their selected variant only for the current
            // question.
            if (item.getIndex() == selectedIndex) {
                QuestionStatusViewHolder.statusText.setSelected(true);
            } else {
                QuestionStatusViewHolder.statusText.setSelected(false);
            }

        }
        // This is a separate if rather than an else, but a holder is only ever one of the two
        // types, so at most one branch runs.
        if (holder instanceof BookNameViewHolder) {
            BookNameViewHolder bookNameViewHolder = (BookNameViewHolder) holder;
            bookNameViewHolder.bookName.setText(item.getBookName());
        }
    }

    public void updateQuestionStatus(int questionId, int status) {
        // Linear search that stops at the first matching id. An unknown id changes nothing. No
        // notify call is made, so visible cells keep their old look until they are rebound.
        for (V2PracticesQuestionList q : questions) {
            if (q.getQuestionId() == questionId) {
                q.setQuestionStatus(status);
                break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the wrapper's own item type, which createItemViewHolder compares with 1
        // to pick the header layout.
        V2PracticesQuestionListWrap item = (V2PracticesQuestionListWrap) getItems().get(position);
        return item.getItemType();
    }

    public void setQuestions(List<V2PracticesQuestionList> questions) {
        this.questions = questions;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    private class QuestionStatusViewHolder extends RecyclerView.ViewHolder {
        public final TextView statusText;

        public QuestionStatusViewHolder(View itemView) {
            super(itemView);
            statusText = (TextView) findView(itemView, R.id.tv_question_status);
        }
    }

    private class BookNameViewHolder extends RecyclerView.ViewHolder {
        public final TextView bookName;

        public BookNameViewHolder(View itemView) {
            super(itemView);
            bookName = (TextView) findView(itemView, R.id.tv_book_name);
        }
    }
}

/*
 * Shows question search results. Each row renders the question and answer HTML into text views and
 * is labelled with its list position. The context given to the constructor feeds the
 * HtmlImageGetter, so images in the question HTML are fetched through it.
 */
package com.valleto.classes.valleto.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.html.HtmlImageGetter;
import com.valleto.classes.valleto.model.QASearchResult;

/**
 * 搜索结果列表
 */

public class SearchResultAdapter extends BaseRecyclerAdapter<QASearchResult.Result> {

    private Context context;


    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.item_qa_search_result, parent,
                false);
        return new SearchResultViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final QASearchResult.Result data) {
        if (holder instanceof SearchResultViewHolder) {
            final SearchResultViewHolder itemView = (SearchResultViewHolder) holder;
            // Only the question is parsed with an image getter. The answer is parsed without one,
            // so HtmlImageGetter never loads its image tags.
            itemView.questionText.setText(Html.fromHtml(data.getQuestion(),
                    null, new HtmlImageGetter(context)));

            // A null or empty answer hides the view. Otherwise it is made visible again, because
            // rows are recycled.
            if (!TextUtils.isEmpty(data.getAnswer())) {
                itemView.answerText.setVisibility(View.VISIBLE);
                itemView.answerText.setText(Html.fromHtml(data.getAnswer()));
            } else {
                itemView.answerText.setVisibility(View.GONE);
            }

            // Positions are zero-based, so the fourth row shows "position : 3".
            itemView.positionText.setText("position : " + position);
        }
    }

    private class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public final TextView questionText;
        public final TextView answerText;
        public final TextView positionText;

        public SearchResultViewHolder(View view) {
            super(view);
            questionText = (TextView) findView(view, R.id.tv_question);
            answerText = (TextView) findView(view, R.id.tv_answer);
            positionText = (TextView) findView(view, R.id.tv_rowid);
        }
    }
}

/*
 * Shows per-book diagnosis progress. Each DiagnosisBook row gets its name, an answered/total
 * count, a percentage and a NumberProgressBar. The percentage is computed from the two counts and
 * mapped to one of five colors, which tint both the percent text and the bar's reached part. Only
 * the row bound at position 0 shows the table header and split line, so the header scrolls away
 * with the first item.
 */
package com.valleto.classes.valleto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.DiagnosisBook;
import com.valleto.classes.valleto.utils.AppLog;

import java.text.DecimalFormat;

public class DiagnosisBookAdapter extends BaseRecyclerAdapter<DiagnosisBook> {
    /**
     * These colors are resolved once, when the class is loaded, through
     * ValleToApplication.getInstance(). The application instance must therefore exist before this
     * adapter class is first touched.
     */
    public static final int mutedColor = ValleToApplication.getInstance().getResources().getColor(R.color.diagnosis_muted);
    public static final int dangerColor = ValleToApplication.getInstance().getResources().getColor(R.color.diagnosis_danger);
    public static final int warningColor = ValleToApplication.getInstance().getResources().getColor(R.color.diagnosis_warning);
    public static final int infoColor = ValleToApplication.getInstance().getResources().getColor(R.color.diagnosis_info);
    public static final int primaryColor = ValleToApplication.getInstance().getResources().getColor(R.color.diagnosis_primary);

    /**
     * Keeps exactly two decimals, so 37.5 becomes "37.50%" and 33.333 becomes "33.33%". Rounding
     * follows DecimalFormat's default half-even mode.
     */
    private String formatPercent(double value) {
        return new DecimalFormat("######0.00").format(value) + "%";
    }

    /**
     * The bands are [0,1) muted, [1,25) danger, [25,50) warning, [50,75) info and [75,100]
     * primary. For example, 3 of 8 answered gives 37.5, which is warning. Values below 0, above
     * 100, or NaN match no branch and keep the muted default.
     */
    private int colorForPercent(double value) {
        int color = mutedColor;

        if (value >= 0 && value < 1) {
            color = mutedColor;
        } else if (value >= 1 && value < 25) {
            color = dangerColor;
        } else if (value >= 25 && value < 50) {
            color = warningColor;
        } else if (value >= 50 && value < 75) {
            color = infoColor;
        } else if (value >= 75 && value <= 100) {
            color = primaryColor;
        }

        return color;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_diagosis_book_1, parent, false);
        return new DiagnosisBookViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, DiagnosisBook item) {
        if (viewHolder instanceof DiagnosisBookViewHolder) {
            DiagnosisBookViewHolder itemViewHolder = (DiagnosisBookViewHolder) viewHolder;
            AppLog.logInfo("RealPosition= " + position + ", getItemCount()== " + getItemCount());
            // Both branches set visibility because holders are recycled. A holder that showed the
            // header at position 0 must hide it again when it is rebound to a later row.
            if (position == 0) {
                itemViewHolder.tableHeaderView.setVisibility(View.VISIBLE);
                itemViewHolder.splitView.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.tableHeaderView.setVisibility(View.GONE);
                itemViewHolder.splitView.setVisibility(View.GONE);
            }
            DiagnosisBook entity = item;
            itemViewHolder.bookNameView.setText(entity.getBookName());
            itemViewHolder.questionCountView.setText(entity.getAnsweredQuestionsCount() + "/" + entity.getTotalQuestionsCount());
            // The same color drives the percent text and the bar, so the two always agree for a
            // row.
            double percent = calculatePercent(entity.getAnsweredQuestionsCount(), entity.getTotalQuestionsCount());
            int color = colorForPercent(percent);
            itemViewHolder.questionPercentView.setText(formatPercent(percent));
            itemViewHolder.questionPercentView.setTextColor(color);
            int answeredQuestionsCount = entity.getAnsweredQuestionsCount();
            int totalQuestionsCount = entity.getTotalQuestionsCount();
            AppLog.logInfo(entity.getBookName() + " == getAnsweredQuestionsCount " + answeredQuestionsCount + ", getTotalQuestionsCount == " + totalQuestionsCount);
            // The bar's maximum is the raw total rather than 100, so the filled share equals
            // answered/total. This matches the percentage shown beside it.
            itemViewHolder.progressView.setMax(totalQuestionsCount);
            itemViewHolder.progressView.setProgress(answeredQuestionsCount);
            itemViewHolder.progressView.setReachedBarColor(color);
        }
    }

    private double calculatePercent(int answeredQuestionsCount, int totalQuestionsCount) {
        // The float cast makes the division fractional; without it, 3/8 would give 0 in integer
        // arithmetic. With the cast, 3/8 becomes 0.375 and then 37.5 after multiplying by 100. A
        // total of 0 yields NaN (0 answered) or Infinity, which colorForPercent leaves muted.
        double percent = (float) answeredQuestionsCount / totalQuestionsCount * 100.0;
        return percent;
    }

    private void applyPercent(double percent) {}

    private class DiagnosisBookViewHolder extends RecyclerView.ViewHolder {
        public final TextView bookNameView, questionCountView, questionPercentView;
        public final View tableHeaderView;
        public final View splitView;
        private final NumberProgressBar progressView;

        public DiagnosisBookViewHolder(View itemView) {
            super(itemView);
            tableHeaderView = findView(itemView, R.id.v_diagnosis_table_header);
            splitView = findView(itemView, R.id.v_split);
            bookNameView = (TextView) findView(itemView, R.id.tv_book_name);
            questionCountView = (TextView) findView(itemView, R.id.tv_question_count);
            questionPercentView = (TextView) findView(itemView, R.id.tv_question_percent);
            progressView = (NumberProgressBar) findView(itemView, R.id.np_diagnosis_progress);
        }
    }


}

/*
 * Binds reading entries into rows that show the name, a pass percentage, a count of knowledge
 * points, a video count and the total video duration. The percentage is readingPassed over
 * readingTotal, shown as a whole number with the % sign rendered as small HTML text. Item ids are
 * taken from each reading's id. Two colors are read from the application resources when the
 * adapter is constructed.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.Reading;

import java.text.NumberFormat;

public class ReadingAdapter extends BaseRecyclerAdapter<Reading> {


    /**
     * Field initializers run at construction, so the application instance must already exist
     * before this adapter is built.
     */
    int greyColor = ValleToApplication.getInstance().getResources().getColor(R.color.percentage_grey_color);
    int primaryColor = ValleToApplication.getInstance().getResources().getColor(R.color.primary_color);

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_reading, parent, false);
        return new ReadingViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Reading reading) {
        if (holder instanceof ReadingViewHolder) {
            ReadingViewHolder readingViewHolder = (ReadingViewHolder) holder;

            readingViewHolder.readingName.setText(reading.getReadingName());
            // A zero pass count takes this branch, which shows 0 directly and skips the division.
            if (reading.getReadingPassed() == 0) {
                readingViewHolder.percentageText.setText(Html.fromHtml("0<small>%</small>"));
            } else {
                NumberFormat nf = NumberFormat.getInstance();
                // With zero fraction digits the value is rounded. For example, 1 passed of 3 is
                // 33.33 and is shown as "33", while 2 of 3 is 66.67 and is shown as "67". The
                // default-locale instance decides the digit formatting.
                nf.setMaximumFractionDigits(0);
                // The float cast keeps the division in floating point, so a partial pass count
                // does not truncate to 0 before being multiplied by 100.
                String pText = nf.format(100 * ((float) reading.getReadingPassed() / reading.getReadingTotal())) + "<small>%</small>";
                readingViewHolder.percentageText.setText(Html.fromHtml(pText));
            }

            readingViewHolder.bulletCount.setText("知识点：" + reading.getSubjectCount());
            readingViewHolder.videoCount.setText("视频：" + reading.getReadingVideoCount());
            readingViewHolder.videoDuration.setText("时长：" + reading.getReadingVideoDurationText());
        }
    }

    @Override
    public long getItemId(int position) {
        // The reading id serves as the item's id; RecyclerView relies on it only when stable ids
        // are enabled.
        return items.get(position).getReadingId();
    }

    private class ReadingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Six text views looked up once per inflated row.
         */
        public final TextView percentageText, percentage, readingName, videoCount, videoDuration, bulletCount;

        public ReadingViewHolder(View itemView) {
            super(itemView);
            percentageText = (TextView) findView(itemView, R.id.tv_percentage_text);
            percentage = (TextView) findView(itemView, R.id.tv_percentage);
            readingName = (TextView) findView(itemView, R.id.tv_reading_name);
            videoCount = (TextView) findView(itemView, R.id.tv_video_count);
            bulletCount = (TextView) findView(itemView, R.id.tv_bullet_count);
            videoDuration = (TextView) findView(itemView, R.id.tv_video_duration);
        }
    }
}

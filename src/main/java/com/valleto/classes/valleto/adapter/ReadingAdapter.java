/*
 * Lists readings with their name, a pass percentage badge, and counts of subjects and videos plus
 * the total video duration. The percentage is passed readings over total readings, rounded to a
 * whole number. Both badge views switch to a grey background when nothing has been passed.
 * getItemId uses the reading's id.
 */
package com.valleto.classes.valleto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.Reading;

import java.text.NumberFormat;

public class ReadingAdapter extends BaseRecyclerAdapter<Reading> {

    int greyColor = ValleToApplication.getInstance().getResources().getColor(R.color.percentage_grey_color);
    int primaryColor = ValleToApplication.getInstance().getResources().getColor(R.color.primary_color);

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.item_reading, parent,
                false);
        return new ReadingViewHolder(view);
    }

    private class ReadingViewHolder extends RecyclerView.ViewHolder {
        public final TextView percentageTextView;
        public final TextView percentageView;
        public final TextView readingNameText;
        public final TextView videoCountText;
        public final TextView bulletCountText;
        public final TextView videoDurationText;

        public ReadingViewHolder(View view) {
            super(view);
            percentageTextView = (TextView) findView(view, R.id.tv_percentage_text);
            percentageView = (TextView) findView(view, R.id.tv_percentage);
            readingNameText = (TextView) findView(view, R.id.tv_reading_name);
            videoCountText = (TextView) findView(view, R.id.tv_video_count);
            bulletCountText = (TextView) findView(view, R.id.tv_bullet_count);
            videoDurationText = (TextView) findView(view, R.id.tv_video_duration);
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final Reading data) {
        if (holder instanceof ReadingViewHolder) {
            final ReadingViewHolder itemView = (ReadingViewHolder) holder;
            itemView.readingNameText.setText(data.getReadingName());

            // With zero passed, the division is skipped and "0" is shown directly with the grey
            // backgrounds.
            if (data.getReadingPassed() == 0) {
                itemView.percentageTextView.setBackgroundResource(R.drawable.btn_percentage_grey_bg);
                itemView.percentageView.setBackgroundResource(R.drawable.btn_percentage_grey_bg);
                itemView.percentageTextView.setText("0");
            } else {
                // Both branches set the backgrounds, so a recycled row changes color when its pass
                // count changes.
                itemView.percentageTextView.setBackgroundResource(R.drawable.btn_percentage_bg);
                itemView.percentageView.setBackgroundResource(R.drawable.btn_percentage_bg);
                // With no fraction digits the value is rounded to a whole number: 2 passed of 3
                // gives 66.67 and shows "67". The output follows the device's default locale.
                NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setMaximumFractionDigits(0);
                // The float casts avoid integer division, which would give 0 for any partial pass
                // count.
                String percentage = numberFormat.format((float) data.getReadingPassed() / (float) data.getReadingTotal() * 100);
                itemView.percentageTextView.setText(percentage);//设置百分比
            }

            itemView.bulletCountText.setText("课题：" + data.getSubjectCount());
            itemView.videoCountText.setText("视频：" + data.getReadingVideoCount());
            itemView.videoDurationText.setText("时长：" + data.getReadingVideoDurationText());
        }
    }
    @Override
    public long getItemId(int position) {
        // The row id comes from the reading itself, not from its position.
        return items.get(position).getReadingId();

    }
}

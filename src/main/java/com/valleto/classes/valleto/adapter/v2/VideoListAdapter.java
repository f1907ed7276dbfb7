/*
 * Lists video bullets under sticky headers that name their reading. getHeaderId returns the
 * reading id, so consecutive bullets of one reading share a header, filled with the reading name
 * by the two header methods. Each row shows the name, the icon and a difficulty-and-duration line.
 * Live bullets instead get a badged " Live" suffix, vertical centring and a looser line limit. The
 * current bullet shows an active marker.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.span.BadgeSpan;
import com.valleto.classes.valleto.model.v2.V2SimpleBullet;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public class VideoListAdapter extends BaseRecyclerAdapter<V2SimpleBullet>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private BaseActivity activity;

    public VideoListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v2_item_reading_video, viewGroup, false);
        return new VideoViewHolder(layout);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, final V2SimpleBullet simpleBullet) {
        if (viewHolder instanceof VideoViewHolder) {
            VideoViewHolder holder = (VideoViewHolder) viewHolder;
            holder.bulletNameView.setText(simpleBullet.getBulletName());
            holder.videoIconView.setImageResource(simpleBullet.getVideoIconResource());
            holder.durationView.setText(simpleBullet.getDiffcultAndDuration());
            // Hidden on every bind; nothing in this adapter shows it.
            holder.videoTypeView.setVisibility(View.GONE);
            if (simpleBullet.isLiveBullet()) {
                holder.durationView.setVisibility(View.GONE);

                // badge the trailing "Live" word
                int start = simpleBullet.getBulletName().length() + 1;
                int end = start + 4;
                SpannableString span = new SpannableString(simpleBullet.getBulletName() + " Live");
                span.setSpan(new BadgeSpan(Color.parseColor("#dc3545"), Color.parseColor("#FFFFFF")),
                        start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Uses the same range as the badge and draws it at 80% of the surrounding text
                // size.
                span.setSpan(new RelativeSizeSpan(0.8f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.bulletNameView.setText(span);

                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.bulletNameView.getLayoutParams();
                // Both branches set the centring rule and max lines because holders are recycled.
                // Without the reset in the other branch, a row that once showed a live bullet
                // would keep centring and the 100-line limit.
                param.addRule(RelativeLayout.CENTER_VERTICAL);
                holder.bulletNameView.setMaxLines(100);
                holder.bulletNameView.setLayoutParams(param);
            } else {
                holder.videoIconView.setVisibility(View.VISIBLE);
                holder.durationView.setVisibility(View.VISIBLE);

                holder.bulletNameView.setText(simpleBullet.getBulletName());

                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.bulletNameView.getLayoutParams();
                param.removeRule(RelativeLayout.CENTER_VERTICAL);
                holder.bulletNameView.setLayoutParams(param);
                holder.bulletNameView.setMaxLines(2);
            }

            if (simpleBullet.isCurrent()) {
                holder.activeIconView.setVisibility(View.VISIBLE);
            } else {
                holder.activeIconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the bullet id.
        return items.get(position).getBulletId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v2_item_reading_name, viewGroup, false);
        return new ReadingNameViewHolder(layout);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        ReadingNameViewHolder readingNameViewHolder = (ReadingNameViewHolder) viewholder;
        // Called with the position of an item under the header. The cast relies on the holder
        // coming from onCreateHeaderViewHolder.
        String readingName = items.get(position).getReadingName();
        readingNameViewHolder.readingNameView.setText(readingName);
    }

    @Override
    public long getHeaderId(int position) {
        // The header library groups only adjacent items with equal ids, so bullets of one reading
        // must sit next to each other in the list to share one header.
        return items.get(position).getReadingId();
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {
        public final TextView bulletNameView;
        public final ImageView videoIconView;
        public final TextView durationView;
        public final ImageView activeIconView;
        public final View videoTypeView;

        public VideoViewHolder(View view) {
            super(view);
            bulletNameView = (TextView) findView(view, R.id.tv_bullet_name);
            videoIconView = (ImageView) findView(view, R.id.iv_video_icon);
            durationView = (TextView) findView(view, R.id.tv_video_duration);
            activeIconView = (ImageView) findView(view, R.id.iv_active);
            videoTypeView = findView(view, R.id.v_video_type);
        }
    }

    private class ReadingNameViewHolder extends RecyclerView.ViewHolder {
        public final TextView readingNameView;

        public ReadingNameViewHolder(View view) {
            super(view);
            readingNameView = (TextView) findView(view, R.id.tv_reading_name);
        }
    }
}

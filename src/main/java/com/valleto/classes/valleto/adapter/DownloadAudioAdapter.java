/*
 * Lists audio downloads under sticky book headers. Each row shows titles, a donut progress and an
 * action icon whose look follows the download status. Through StickyRecyclerHeadersAdapter,
 * consecutive items with the same book id share one header showing the book name and icon. Icon
 * taps are not handled here: they are reported through ActionListener. Row holders are
 * SwappingHolders tied to the MultiSelector passed to the constructor, so selection mode changes
 * their background.
 */
package com.valleto.classes.valleto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.android.multiselector.SwappingHolder;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.db.Download;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public class DownloadAudioAdapter extends BaseRecyclerAdapter<Download>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Each AudioViewHolder reads this when it is created, so it has to be set in the constructor
     * before any row is made.
     */
    private com.bignerdranch.android.multiselector.MultiSelector multiSelector = null;

    public DownloadAudioAdapter(com.bignerdranch.android.multiselector.MultiSelector selector) {
        multiSelector = selector;
    }

    /**
     * Each of the three icon helpers rewrites margin, image and selected state together, so the
     * last one applied fully decides a recycled icon's look. This one shows the download image
     * with no offset and is used for paused items.
     */
    private void resetIcon(ImageView imageView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);

        imageView.setImageResource(R.drawable.ic_action_download);
        imageView.setLayoutParams(layoutParams);
        imageView.invalidate();

        imageView.setSelected(false);
    }

    /**
     * Only the pause look marks the icon as selected. The downloaded branch of the bind clears
     * that flag explicitly.
     */
    private void showPauseIcon(ImageView imageView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);

        imageView.setImageResource(R.drawable.ic_action_playback_pause);
        imageView.setLayoutParams(layoutParams);
        imageView.invalidate();

        imageView.setSelected(true);
    }

    /**
     * Only the play image gets a 4 dp left margin, converted to pixels by DensityUtils. The other
     * helpers set the margin back to 0 so the offset does not stay on a reused row.
     */
    private void showPlayIcon(ImageView imageView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(DensityUtils.dpToPx(4.0F), 0, 0, 0);

        imageView.setImageResource(R.drawable.ic_action_playback_play);
        imageView.setLayoutParams(layoutParams);
        imageView.invalidate();

        imageView.setSelected(false);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_audio, parent, false);
        return new AudioViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position, final Download item) {

        if (viewHolder instanceof AudioViewHolder) {
            final AudioViewHolder itemViewHolder = (AudioViewHolder) viewHolder;
            itemViewHolder.titleView.setText(item.getSubtitle());
            itemViewHolder.subtitleView.setText(item.getTitle() + item.getSpeedText());
            // Progress, icon and size visibility are reset on every bind. Without this, a row
            // recycled from a downloaded item would keep its progress and icon hidden.
            itemViewHolder.progressView.setVisibility(View.VISIBLE);
            itemViewHolder.actionIcon.setVisibility(View.VISIBLE);
            itemViewHolder.progressView.setMax((int) item.getTotal());
            itemViewHolder.progressView.setProgress((int) item.getDownloadSize());
            itemViewHolder.fileSizeView.setText(item.getFileSizeText());
            itemViewHolder.fileSizeView.setVisibility(View.GONE);
            // A null reading name is shown as empty text. The name is only visible on items
            // flagged as the first of their reading, so it appears once per reading group.
            itemViewHolder.readingNameView.setText(item.getReadingName()==null?"":item.getReadingName());
            if(item.isFirstReading()){
                itemViewHolder.readingNameView.setVisibility(View.VISIBLE);
            }
            else{
                itemViewHolder.readingNameView.setVisibility(View.GONE);
            }
            // status: 0 not downloaded, 1 downloading, 2 downloaded, 3 paused
            if (item.getStatus() == 0) {
                showPlayIcon(itemViewHolder.actionIcon);
            } else if (item.getStatus() == 1) {
                showPauseIcon(itemViewHolder.actionIcon);
                itemViewHolder.progressView.setProgress((int) item.getDownloadSize());
            } else if (item.getStatus() == 2) {
                // Completed items swap the progress and icon for the file size. The selected flag
                // is cleared because an earlier pause look may have set it.
                itemViewHolder.actionIcon.setVisibility(View.GONE);
                itemViewHolder.progressView.setVisibility(View.GONE);
                itemViewHolder.fileSizeView.setVisibility(View.VISIBLE);
                itemViewHolder.actionIcon.setSelected(false);
            } else if (item.getStatus() == 3) {
                resetIcon(itemViewHolder.actionIcon);
            }

            // A fresh listener is attached on every bind and captures this bind's position and
            // item. Status is read at tap time: status 0 or 3 asks to start, and any other status
            // asks to pause or resume.
            itemViewHolder.actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getStatus() == 0
                            || item.getStatus() == 3) {
                        if (listener != null) {
                            listener.onStartRequested(position, item);
                        }
                    } else {
                        if (listener != null) {
                            listener.onPauseOrResume(position, item);
                        }
                    }
                }
            });

        }
    }

    /**
     * The adapter only reports which item was tapped and changes no download state itself.
     * Updating the Download and refreshing the list is left to the implementer.
     */
    public interface ActionListener {
        void onStartRequested(int position, Download item);

        void onPauseOrResume(int position, Download item);
    }

    /**
     * While this is null, taps on the action icon do nothing.
     */
    private ActionListener listener;

    public void setOnItemActionListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Ids come from the download's video id rather than the position, so they stay with the item
     * when rows are removed.
     */
    @Override
    public long getItemId(int position) {
        Download download = items.get(position);
        return download.getVideoId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_book_header, parent, false);
        return new BookHeaderViewHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        BookHeaderViewHolder itemView = (BookHeaderViewHolder) viewHolder;
        final String bookName = items.get(position).getBookName();
        final String bookIcon = items.get(position).getBookIcon();
        itemView.bookNameView.setText(bookName);
        itemView.bookIconView.setDefaultImageResId(R.drawable.icon_book_default); // 设置默认图片
        itemView.bookIconView.setErrorImageResId(R.drawable.icon_book_default);   // 设置错误图片
        // Appending the current time gives each bind a different URL. The image loader's cache key
        // never repeats, and the icon is requested again whenever the header is rebound.
        itemView.bookIconView.setImageUrl(bookIcon + "?timestamp=" + System.currentTimeMillis(), ImageCacheManager.getInstance().getImageLoader());
    }

    /**
     * Consecutive items with the same book id share one header. Items of a book must therefore be
     * adjacent, or that book's header appears more than once.
     */
    @Override
    public long getHeaderId(int position) {
        return items.get(position).getBookId();
    }

    private class BookHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView bookNameView;
        public final RoundImageView bookIconView;

        public BookHeaderViewHolder(View itemView) {
            super(itemView);
            bookNameView = (TextView) findView(itemView, R.id.tv_book_name);
            bookIconView = (RoundImageView) findView(itemView, R.id.iv_book_icon);
        }
    }

    /**
     * Removal is followed by a full rebind rather than a single-item notification. Every remaining
     * row's click listener captured its old position, and those positions shift after the removed
     * index.
     */
    public void removeItem(int position){
        items.remove(position);
        notifyDataSetChanged();
    }

    private class AudioViewHolder extends SwappingHolder {
        public final DonutProgress progressView;
        public final TextView fileSizeView, titleView, subtitleView, readingNameView;
        public final ImageView actionIcon;

        public AudioViewHolder(View itemView) {
            super(itemView, multiSelector);
            fileSizeView = (TextView) findView(itemView, R.id.tv_file_size);
            progressView = (DonutProgress) findView(itemView, R.id.donut_progress);
            subtitleView = (TextView) findView(itemView, R.id.tv_subtitle);
            titleView = (TextView) findView(itemView, R.id.tv_title);
            actionIcon = (ImageView) findView(itemView, R.id.iv_action);
            readingNameView = (TextView)findView(itemView, R.id.tv_reading_name);
            // This background is shown while the MultiSelector is in selection mode.
            super.setSelectionModeBackgroundDrawable(ValleToApplication.getInstance().getResources().getDrawable(R.drawable.download_list_selector));
        }
    }
}

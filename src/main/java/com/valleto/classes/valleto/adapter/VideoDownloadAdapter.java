/*
 * Lists video downloads grouped under sticky book headers. Each row shows a title, a subtitle, a
 * progress ring and an action button whose taps become start or pause calls on an
 * OnVideoActionListener. bindItemViewHolder first resets visibility, progress and strike-through
 * to defaults, then applies the item's status: a play, pause or download icon, or a struck-through
 * row with the button hidden and the size shown. The sticky-headers library groups neighbouring
 * items by getHeaderId, and each header is filled from the book name and icon of the item at its
 * position. Rows join the constructor's MultiSelector for selection mode, and removeItem drops a
 * row and rebinds them all.
 */
package com.valleto.classes.valleto.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.listener.ClickListener;
import com.valleto.classes.valleto.model.db.Download;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public class VideoDownloadAdapter extends BaseRecyclerAdapter<Download> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private static long lastRefreshTime = 0;
    private OnVideoActionListener listener;

    private MultiSelector multiSelector = null;

    public interface OnVideoActionListener {
        void onStart(int position, Download item);

        void onPause(int position, Download item);
    }

    public VideoDownloadAdapter(MultiSelector multiSelector) {
        this.multiSelector = multiSelector;
    }

    /**
     * Like the other two helpers, this sets margin, icon and selected flag together, so the last
     * helper called fully defines the button on a reused view.
     */
    private void showDownloadIcon(ImageView actionButton) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
        param.setMargins(0, 0, 0, 0);
        actionButton.setImageResource(R.drawable.ic_action_download);
        actionButton.setLayoutParams(param);
        actionButton.invalidate();

        actionButton.setSelected(false);
    }

    private void showPauseIcon(ImageView actionButton) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
        param.setMargins(0, 0, 0, 0);
        actionButton.setImageResource(R.drawable.ic_action_playback_pause);
        actionButton.setLayoutParams(param);
        actionButton.postInvalidate();

        actionButton.setSelected(true);
    }

    private void showPlayIcon(ImageView actionButton) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
        // Only the play icon gets a 4-pixel left margin; the download and pause helpers reset it
        // to 0.
        param.setMargins(4, 0, 0, 0);
        actionButton.setImageResource(R.drawable.ic_action_playback_play);
        actionButton.setLayoutParams(param);
        actionButton.invalidate();

        actionButton.setSelected(false);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position, Download item) {
        if (viewHolder instanceof VideoViewHolder) {
            final VideoViewHolder videoHolder = (VideoViewHolder) viewHolder;
            final Download download = item;

            videoHolder.subtitleText.setText(download.getSubtitle());
            // The speed text is appended directly to the title with no separator.
            videoHolder.titleText.setText(download.getTitle() + download.getSpeedText());
            videoHolder.progress.setVisibility(View.VISIBLE);
            videoHolder.actionButton.setVisibility(View.VISIBLE);
            // Long sizes are cast to int, so values above Integer.MAX_VALUE wrap; for example,
            // 3,000,000,000 becomes -1,294,967,296.
            videoHolder.progress.setMax((int) download.getTotal());
            videoHolder.progress.setProgress((int) download.getDownloadSize());
            videoHolder.sizeText.setText(download.getFileSizeText());
            // The size text is hidden by default; only status 2 shows it in place of the ring and
            // button.
            videoHolder.sizeText.setVisibility(View.GONE);

            // Clears the strike-through a recycled row may carry from status 2 or 5, keeping the
            // other paint flags.
            videoHolder.subtitleText.getPaint().setFlags(videoHolder.subtitleText.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            videoHolder.titleText.getPaint().setFlags(videoHolder.titleText.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

            videoHolder.readingNameText.setText(download.getReadingName());
            // Only the first item of a reading shows its name. The else branch matters because
            // holders are reused.
            if (download.isFirstReading()) {
                videoHolder.readingNameText.setVisibility(View.VISIBLE);
            } else {
                videoHolder.readingNameText.setVisibility(View.GONE);
            }

            // Status 0, 4 and 5 show play, 1 shows pause, 3 shows download, and 2 hides the button
            // and ring and shows the size. Statuses 2 and 5 also strike through both texts. Any
            // other status keeps the defaults above, with whatever icon the reused view had.
            if (download.getStatus() == 0) {
                showPlayIcon(videoHolder.actionButton);
            } else if (download.getStatus() == 1) {
                showPauseIcon(videoHolder.actionButton);
                videoHolder.progress.setProgress((int) download.getDownloadSize());
            } else if (download.getStatus() == 4) {
                showPlayIcon(videoHolder.actionButton);
                videoHolder.progress.setProgress((int) download.getDownloadSize());
            } else if (download.getStatus() == 2) {
                // ORs the strike-through bit into the TextView's own Paint so the other flags stay
                // set, then invalidates so the change is drawn.
                videoHolder.subtitleText.getPaint().setFlags(videoHolder.subtitleText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                videoHolder.subtitleText.invalidate();

                videoHolder.titleText.getPaint().setFlags(videoHolder.titleText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                videoHolder.titleText.invalidate();

                videoHolder.actionButton.setVisibility(View.GONE);
                videoHolder.progress.setVisibility(View.GONE);
                videoHolder.sizeText.setVisibility(View.VISIBLE);
                // A zero total has no size to show, so a placeholder replaces the text set from
                // getFileSizeText.
                if (download.getTotal() == 0) {
                    videoHolder.sizeText.setText("-- \n MB");
                }
                videoHolder.actionButton.setSelected(false);
            } else if (download.getStatus() == 3) {
                showDownloadIcon(videoHolder.actionButton);
            } else if (download.getStatus() == 5) {
                showPlayIcon(videoHolder.actionButton);
                videoHolder.subtitleText.getPaint().setFlags(videoHolder.subtitleText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                videoHolder.titleText.getPaint().setFlags(videoHolder.titleText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // The status is read at tap time. Statuses 0, 4 and 5 ask to start, and any other
            // status, including 1, 2 and 3, asks to pause. Without a listener, a tap does nothing.
            videoHolder.actionButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (download.getStatus() == 4 || download.getStatus() == 0 || download.getStatus() == 5) {
                        if (listener != null) {

                            // obtain a downloader for this video before starting it again
                            if (download.getStatus() == 5) {
                                PolyvDownloaderManager.getPolyvDownloader(download.getVpath(), 1);
                            }

                            listener.onStart(position, download);
                        }
                    } else {
                        if (listener != null) {
                            listener.onPause(position, download);
                        }
                    }
                }
            });
        }
    }

    public void setListener(OnVideoActionListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The video id is the row's item id.
        return items.get(position).getVideoId();
    }


    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_book_header, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        HeaderViewHolder holder = (HeaderViewHolder) viewholder;

        String bookName = items.get(position).getBookName();
        String bookIcon = items.get(position).getBookIcon();

        holder.bookNameText.setText(bookName);
        holder.bookIcon.setDefaultImageResId(R.drawable.icon_book_default);
        holder.bookIcon.setErrorImageResId(R.drawable.icon_book_default);


        // The current time makes every bind's URL unique, so Volley's URL-keyed image cache never
        // matches an earlier load and the icon is fetched again.
        holder.bookIcon.setImageUrl(bookIcon + "?timestamp=" + System.currentTimeMillis(), ImageCacheManager.getInstance().getImageLoader());
    }

    @Override
    public long getHeaderId(int position) {
        // Neighbouring items with equal book ids share one sticky header, so downloads of one book
        // must be kept together in the list.
        long bookId = items.get(position).getBookId();
        return bookId;
    }

    private class VideoViewHolder extends SwappingHolder {

        public final TextView sizeText;
        public final DonutProgress progress;
        public final TextView titleText;
        public final TextView subtitleText;
        public final ImageView actionButton;
        public final TextView readingNameText;

        public VideoViewHolder(View itemView) {
            super(itemView, multiSelector);

            sizeText = (TextView) findView(itemView, R.id.tv_file_size);
            progress = (DonutProgress) findView(itemView, R.id.donut_progress);
            titleText = (TextView) findView(itemView, R.id.tv_subtitle);
            subtitleText = (TextView) findView(itemView, R.id.tv_title);
            actionButton = (ImageView) findView(itemView, R.id.iv_action);
            readingNameText = (TextView) findView(itemView, R.id.tv_reading_name);

            // Sets the drawable that SwappingHolder shows on this row while the MultiSelector is
            // in selection mode.
            super.setSelectionModeBackgroundDrawable(ValleToApplication.getInstance().getResources().getDrawable(R.drawable.download_list_selector));
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView bookNameText;
        public final RoundImageView bookIcon;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            bookNameText = (TextView) findView(itemView, R.id.tv_book_name);
            bookIcon = (RoundImageView) findView(itemView, R.id.iv_book_icon);
        }
    }

    /**
     * A full notifyDataSetChanged rebinds every row and header, refreshing the positions that
     * later rows' click listeners captured before the removal shifted them.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }
}

/*
 * Shows video downloads as selectable RecyclerView rows grouped under sticky book headers. Each
 * row binds titles, a donut progress ring, a file size label, an optional reading name and an
 * action icon. Because holders are reused, every bind first resets these views and then changes
 * them according to the download's status code. Clicks on the icon go to a VideoActionListener set
 * through setListener, and for status 5 the Polyv download for the item's vpath is cleared first.
 * The sticky-headers library groups rows by book id, and each header is bound with the book name
 * and an icon fetched through the shared Volley image loader.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.easefun.polyvsdk.PolyvDownloaderManager;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.common.listener.ClickListener;
import com.valleto.classes.valleto.model.db.v2.V2Download;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public class VideoDownloadAdapter extends BaseRecyclerAdapter<V2Download> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Every row holder is built with this selector, so row selection is tracked in the object the
     * caller passed in.
     */
    private MultiSelector multiSelector = null;
    private VideoActionListener listener;
    private static long lastId;

    public VideoDownloadAdapter(MultiSelector multiSelector) {
        this.multiSelector = multiSelector;
    }

    /**
     * Each icon helper resets the left margin, swaps the image, reapplies the layout params and
     * sets the selected flag. The icon's layout params must be RelativeLayout.LayoutParams, or the
     * cast throws.
     */
    private void showDownloadIcon(ImageView actionIcon) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)actionIcon.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        actionIcon.setImageResource(R.drawable.ic_action_download);
        actionIcon.setLayoutParams(params);
        actionIcon.invalidate();
        actionIcon.setSelected(false);
    }

    private void showPauseIcon(ImageView actionIcon) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)actionIcon.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        actionIcon.setImageResource(R.drawable.ic_action_playback_pause);
        actionIcon.setLayoutParams(params);
        // postInvalidate queues the redraw through the view's message loop and may be called off
        // the UI thread, whereas the other two helpers call invalidate directly.
        actionIcon.postInvalidate();
        actionIcon.setSelected(true);
    }

    private void showPlayIcon(ImageView actionIcon) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)actionIcon.getLayoutParams();
        // Only the play image gets a 4 pixel left margin. The other helpers reset it to 0 so a
        // reused icon loses the shift.
        params.setMargins(4, 0, 0, 0);
        actionIcon.setImageResource(R.drawable.ic_action_playback_play);
        actionIcon.setLayoutParams(params);
        actionIcon.invalidate();
        actionIcon.setSelected(false);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_video, parent, false);
        return new VideoViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final V2Download download) {

        if(holder instanceof VideoViewHolder) {
            VideoViewHolder viewHolder = (VideoViewHolder)holder;
            // The title view shows getSubtitle(), and the subtitle view shows getTitle() with the
            // speed text appended directly, with no separator.
            viewHolder.title.setText(download.getSubtitle());
            viewHolder.subtitle.setText(download.getTitle() + download.getSpeedText());

            viewHolder.progress.setVisibility(View.VISIBLE);
            viewHolder.actionIcon.setVisibility(View.VISIBLE);
            // Progress is zeroed here and set again only for statuses 1 and 4, so every other
            // status shows an empty ring whenever the ring is visible.
            viewHolder.progress.setProgress(0.0F);
            viewHolder.progress.setMax((int) download.getTotal());

            // The expire tip and strike-through are reset on every bind because only status 5
            // turns them on, and a reused holder may still carry them.
            viewHolder.expireTip.setVisibility(View.GONE);
            // Only the strike-through flag is cleared, so the other Paint flags on these text
            // views are kept.
            viewHolder.title.getPaint().setFlags(viewHolder.title.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.subtitle.getPaint().setFlags(viewHolder.subtitle.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

            // The size text is always set but starts hidden; only status 2 shows it.
            viewHolder.tvFileSize.setText(download.getFileSizeText());
            viewHolder.tvFileSize.setVisibility(View.GONE);

            viewHolder.readingName.setText(download.getReadingName());
            // The reading name is shown only on a download marked as the first of its reading; all
            // others hide it.
            if(download.isFirstReading()) {
                viewHolder.readingName.setVisibility(View.VISIBLE);
            } else {
                viewHolder.readingName.setVisibility(View.GONE);
            }

            // Status 0 shows play. Status 1 shows pause with progress, and 4 shows play with
            // progress. Status 2 hides the icon and ring and shows the size. Status 3 shows the
            // download image. Status 5 shows play with struck-through titles and the expire tip.
            // Other values keep the defaults.
            if(download.getStatus() == 0) {
                showPlayIcon(viewHolder.actionIcon);
            } else if(download.getStatus() == 1) {
                showPauseIcon(viewHolder.actionIcon);
                viewHolder.progress.setProgress((int)download.getDownloadSize());
            } else if(download.getStatus() == 4) {
                showPlayIcon(viewHolder.actionIcon);
                viewHolder.progress.setProgress((int)download.getDownloadSize());
            } else if(download.getStatus() == 2) {
                viewHolder.actionIcon.setVisibility(View.GONE);
                viewHolder.progress.setVisibility(View.GONE);
                viewHolder.tvFileSize.setVisibility(View.VISIBLE);
                // When the total is 0, the size label is replaced by a fixed two-line "--" over
                // "MB" text.
                if(download.getTotal() == 0) {
                    viewHolder.tvFileSize.setText("-- \n MB");
                }
                viewHolder.actionIcon.setSelected(false);
            } else if(download.getStatus() == 3) {
                showDownloadIcon(viewHolder.actionIcon);
            } else if(download.getStatus() == 5) {
                showPlayIcon(viewHolder.actionIcon);
                viewHolder.title.getPaint().setFlags(viewHolder.title.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.subtitle.getPaint().setFlags(viewHolder.subtitle.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                viewHolder.expireTip.setVisibility(View.VISIBLE);
            }


            viewHolder.actionIcon.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {

                    // Statuses 4, 0 and 5 call onPause, and every other status calls onStart.
                    // Status 5 first clears the Polyv download for this vpath. The status is read
                    // at click time, while the position was captured at bind time.
                    if(download.getStatus() == 4 || download.getStatus() == 0 || download.getStatus() == 5) {
                        if(download.getStatus() == 5) {
                            // 直接清除
                            PolyvDownloaderManager.clearPolyvDownload(download.getVpath(), 1);
                        }
                        if(listener != null) {
                            listener.onPause(position, download);
                        }
                    } else {
                        if(listener != null) {
                            listener.onStart(position, download);
                        }
                    }

                }
            });
        }
    }


    public void setListener(VideoActionListener listener) {
        this.listener = listener;
    }


    private class VideoViewHolder extends SwappingHolder {
        public final TextView subtitle;
        public final TextView tvFileSize;
        public final TextView title;
        public final TextView readingName;
        public final DonutProgress progress;
        public final ImageView actionIcon;

        public final TextView expireTip;

        public VideoViewHolder(View view) {
            super(view, multiSelector);
            tvFileSize = (TextView) VideoDownloadAdapter.this.findView(view, R.id.tv_file_size);
            progress = (DonutProgress) VideoDownloadAdapter.this.findView(view, R.id.donut_progress);
            subtitle = (TextView) VideoDownloadAdapter.this.findView(view, R.id.tv_subtitle);
            title = (TextView) VideoDownloadAdapter.this.findView(view, R.id.tv_title);
            actionIcon = (ImageView) VideoDownloadAdapter.this.findView(view, R.id.iv_action);
            readingName = (TextView) VideoDownloadAdapter.this.findView(view, R.id.tv_reading_name);
            expireTip = (TextView) VideoDownloadAdapter.this.findView(view, R.id.tv_expire_tip);

            // This drawable is the background the holder switches to while the MultiSelector is in
            // selection mode.
            super.setSelectionModeBackgroundDrawable(ValleToApplication.getInstance().getResources().getDrawable(R.drawable.download_list_selector));
        }
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).getVideoId();
    }


    /**
     * Callbacks for the action icon. Both receive the position captured at bind time and the bound
     * download.
     */
    public interface VideoActionListener {
        void onStart(int position, V2Download download);
        void onPause(int position, V2Download download);
    }

    public void removeItem(int position) {
        // A full refresh rebinds every row, so each click listener captures its shifted position.
        // The position must be within the list, or remove throws.
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with the same book id share one sticky header. For example, book ids 7, 7, 9 put
        // one header above the first row and another above the third.
        return items.get(position).getBookId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_book_header, parent, false);
        return new BookHeaderViewHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final BookHeaderViewHolder headerView = (BookHeaderViewHolder)viewHolder;

        // The header's name and icon URL both come from the item at the position the header is
        // drawn for.
        String bookName = items.get(position).getBookName();
        final String bookIcon = items.get(position).getBookIcon();
        headerView.bookName.setText(bookName);
        headerView.bookIcon.setDefaultImageResId(R.drawable.icon_book_default);

        // Volley may call onResponse more than once for one request: immediately during get,
        // possibly with a null bitmap, and again when the image arrives.
        ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "onErrorResponse", error);
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // Each response schedules response.getBitmap() onto the header icon 500 ms later,
                // on the looper of the thread running onResponse. Message 0 is the only one sent,
                // so the what check always passes.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 0) {
                            headerView.bookIcon.setImageBitmap(response.getBitmap());
                        }
                    }
                }.sendEmptyMessageDelayed(0, 500);
            }
        };

        // Every header bind starts a new request for the icon URL, with a fresh listener bound to
        // this header holder.
        ImageCacheManager.getInstance().getImageLoader().get(bookIcon, listener);
    }


    private class BookHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView bookName;
        public final RoundImageView bookIcon;

        public BookHeaderViewHolder(View view) {
            super(view);
            bookName = (TextView) VideoDownloadAdapter.this.findView(view, R.id.tv_book_name);
            bookIcon = (RoundImageView) VideoDownloadAdapter.this.findView(view, R.id.iv_book_icon);
        }
    }

}

/*
 * Lists V2Download items in a RecyclerView, grouped under sticky headers that show each book's
 * name and cover. Each row bind first resets whatever a recycled row may still show, then applies
 * the look for the item's numeric status: play icon, pause icon with donut progress, file size
 * only, download icon, or struck-through text with an expire tip. A tap on the action icon becomes
 * a download or play request on the OnItemActionListener, and for status 5 the local file is
 * deleted first. Row holders are SwappingHolders bound to the MultiSelector given to the
 * constructor, so rows can show a selection background.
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
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.db.v2.V2Download;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.FileUtils2;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public class DownloadListAdapter extends BaseRecyclerAdapter<V2Download> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Read by every AudioViewHolder constructor, so it must be set (by this adapter's constructor)
     * before any row holder is created.
     */
    private com.bignerdranch.android.multiselector.MultiSelector multiSelector = null;

    /**
     * Row holder for one download. As a SwappingHolder it registers with the adapter's
     * MultiSelector and swaps to the selector drawable while selection mode is active.
     */
    private class AudioViewHolder extends com.bignerdranch.android.multiselector.SwappingHolder {
        public final TextView fileSizeView;
        public final DonutProgress progressView;
        public final TextView subtitleView;
        public final TextView titleView;
        public final ImageView actionIcon;
        public final TextView readingNameView;
        public final TextView expireTipView;


        public AudioViewHolder(View view) {
            super(view, multiSelector);
            fileSizeView = findView(view, R.id.tv_file_size);
            progressView = findView(view, R.id.donut_progress);
            subtitleView = findView(view, R.id.tv_subtitle);
            titleView = findView(view, R.id.tv_title);
            actionIcon = findView(view, R.id.iv_action);
            readingNameView = findView(view, R.id.tv_reading_name);
            expireTipView = findView(view, R.id.tv_expire_tip);
            this.setSelectionModeBackgroundDrawable(ValleToApplication.getInstance().getResources().getDrawable(R.drawable.download_list_selector));
        }
    }


    private class BookHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final RoundImageView iconView;


        public BookHeaderViewHolder(View view) {
            super(view);
            titleView = findView(view, R.id.tv_book_name);
            iconView = findView(view, R.id.iv_book_icon);
        }
    }

    /**
     * Callbacks for taps on a row's action icon; which one fires depends on the item's status at
     * the moment of the tap.
     */
    public interface OnItemActionListener {
        void onDownloadRequested(int position, V2Download item);

        void onPlayRequested(int position, V2Download item);
    }

    private OnItemActionListener listener;

    public DownloadListAdapter(com.bignerdranch.android.multiselector.MultiSelector multiSelector) {
        this.multiSelector = multiSelector;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_audio, parent, false);
        return new AudioViewHolder(view);
    }

    /**
     * Item ids come from the video id, while getHeaderId uses the book id, so rows of one book
     * share a header but keep distinct ids.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getVideoId();
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final V2Download item) {
        if (holder instanceof AudioViewHolder) {
            final AudioViewHolder vh = (AudioViewHolder) holder;
            vh.titleView.setText(item.getSubtitle());
            vh.subtitleView.setText(item.getTitle() + item.getSpeedText());
            vh.progressView.setVisibility(View.VISIBLE);
            vh.actionIcon.setVisibility(View.VISIBLE);
            vh.expireTipView.setVisibility(View.GONE);
            // Holders are recycled, so the strike-through set for status 5 is cleared here on
            // every bind; without this, a reused row would keep crossed-out text.
            vh.titleView.getPaint().setFlags(vh.titleView.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            vh.subtitleView.getPaint().setFlags(vh.subtitleView.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            vh.progressView.setProgress(0f);
            // The donut maximum is the item's total size and the progress is its downloaded size,
            // both cast to int; progress is reset to 0 above and only filled in for status 1.
            vh.progressView.setMax((int) item.getTotal());
            vh.fileSizeView.setText(item.getFileSizeText());

            // The size text is hidden by default and shown only in the status 2 branch below.
            vh.fileSizeView.setVisibility(View.GONE);



            // A null reading name becomes an empty string; the label is visible only on items that
            // report isFirstReading.
            vh.readingNameView.setText(item.getReadingName() != null ? item.getReadingName() : "");
            if (item.isFirstReading()) {
                vh.readingNameView.setVisibility(View.VISIBLE);
            } else {
                vh.readingNameView.setVisibility(View.GONE);
            }

            // Status values not matched here (for example 4) keep only the defaults set above:
            // visible icon and progress, hidden size and tip.
            if (item.getStatus() == 0) {
                setIconToPlay(vh.actionIcon);
            } else if (item.getStatus() == 1) {
                setIconToPause(vh.actionIcon);
                vh.progressView.setProgress((int) item.getDownloadSize());
            } else if (item.getStatus() == 2) {
                vh.actionIcon.setVisibility(View.GONE);
                vh.progressView.setVisibility(View.GONE);
                vh.fileSizeView.setVisibility(View.VISIBLE);
                vh.actionIcon.setSelected(false);
            } else if (item.getStatus() == 3) {
                resetIconToDownload(vh.actionIcon);
            } else if (item.getStatus() == 5) {
                setIconToPlay(vh.actionIcon);
                vh.titleView.getPaint().setFlags(vh.titleView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                vh.subtitleView.getPaint().setFlags(vh.subtitleView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                vh.expireTipView.setVisibility(View.VISIBLE);
            }

            // The listener captures this bind's position and item and reads the status at tap
            // time, so a status change takes effect without a rebind; the position stays correct
            // only until the list changes, which removeItem handles with a full refresh.
            vh.actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Statuses 0, 3 and 5 lead to a download request; every other status leads to
                    // a play request.
                    if (item.getStatus() == 0 ||
                            item.getStatus() == 3 ||
                            item.getStatus() == 5) {
                        // an expired file is deleted before downloading again
                        if (item.getStatus() == 5) {
                            String filePath = item.getFilePath();

                            if (filePath != null) {
                                FileUtils2.deleteFileByPath(filePath);
                            }
                        }
                        if (listener != null) {
                            listener.onDownloadRequested(position, item);
                        }
                    } else {
                        if (listener != null) {
                            listener.onPlayRequested(position, item);
                        }
                    }
                }
            });
        }
    }

    /**
     * Each icon helper mutates the existing layout params, which must be
     * RelativeLayout.LayoutParams, otherwise the cast throws. Play adds a 4 dp left margin and
     * clears the selected state.
     */
    private void setIconToPlay(ImageView imageView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(DensityUtils.dpToPx(4.0f), 0, 0, 0);
        imageView.setImageResource(R.drawable.ic_action_playback_play);
        imageView.setLayoutParams(layoutParams);
        imageView.invalidate();
        imageView.setSelected(false);
    }

    /**
     * Pause removes the margin and marks the icon selected, which the other two helpers clear
     * again.
     */
    private void setIconToPause(ImageView imageView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        imageView.setImageResource(R.drawable.ic_action_playback_pause);
        imageView.setLayoutParams(layoutParams);
        imageView.invalidate();
        imageView.setSelected(true);
    }

    /**
     * Download icon with zero margin and no selected state, used for status 3.
     */
    private void resetIconToDownload(ImageView imageView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);

        imageView.setImageResource(R.drawable.ic_action_download);
        imageView.setLayoutParams(layoutParams);
        imageView.invalidate();
        imageView.setSelected(false);
    }




    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_book_header, parent, false);
        BookHeaderViewHolder tvh = new BookHeaderViewHolder(view);

        return tvh;
    }

    /**
     * The header shows the book name and cover of the item at the given position; the
     * sticky-header library reuses that header for adjacent positions with the same getHeaderId.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        BookHeaderViewHolder bhh = (BookHeaderViewHolder) holder;
        String name = items.get(position).getBookName();
        String iconUrl = items.get(position).getBookIcon();

        bhh.titleView.setText(name);
        final BookHeaderViewHolder holderCopy = bhh;

        bhh.iconView.setDefaultImageResId(R.drawable.icon_book_default);


        // Volley's ImageLoader may call onResponse right away (with a null bitmap when the image
        // is not cached) and again once it is loaded; each call schedules its own delayed
        // setImageBitmap.
        ImageCacheManager.getInstance().getImageLoader().get(iconUrl, new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "onErrorResponse", error);
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // the cover bitmap is set after a short delay
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 0) {
                            holderCopy.iconView.setImageBitmap(response.getBitmap());
                        }
                    }
                }.sendEmptyMessageDelayed(0, 500);
            }
        });

    }

    /**
     * Returning the book id makes consecutive items of the same book share a single sticky header.
     */
    @Override
    public long getHeaderId(int position) {

        return items.get(position).getBookId();

    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * A full notifyDataSetChanged rebinds every row, so the positions captured in click listeners
     * are refreshed after the removal.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

}

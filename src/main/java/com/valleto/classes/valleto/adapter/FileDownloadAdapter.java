/*
 * Lists file downloads, each row showing a name, donut progress, file size and two tap targets
 * whose visibility follows the download status. Not-downloaded rows show only a start-download
 * area. Downloading, downloaded and paused rows show the action area with a pause icon, the file
 * size or a resume icon. Taps on either control go to the ActionListener with the row's position
 * and item, and the adapter itself changes no download state.
 */
package com.valleto.classes.valleto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.db.FileDownload;

public class FileDownloadAdapter extends BaseRecyclerAdapter<FileDownload> {
    /**
     * Each icon helper sets margin, image and selected state together, so whichever ran last
     * decides the look of a recycled icon. This one shows the download image and is used for
     * paused items.
     */
    private void resetIcon(ImageView imageView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);

        imageView.setImageResource(R.drawable.ic_action_download);
        imageView.setLayoutParams(layoutParams);
        imageView.invalidate();

        imageView.setSelected(false);
    }

    private void showPauseIcon(ImageView imageView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);

        imageView.setImageResource(R.drawable.ic_action_playback_pause);
        imageView.setLayoutParams(layoutParams);
        imageView.invalidate();

        imageView.setSelected(true);
    }

    private void showPlayIcon(ImageView imageView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // setMargins takes pixels, so this play offset is 4 raw pixels. The other helpers reset it
        // to 0.
        layoutParams.setMargins(4, 0, 0, 0);

        imageView.setImageResource(R.drawable.ic_action_playback_play);
        imageView.setLayoutParams(layoutParams);
        imageView.invalidate();

        imageView.setSelected(false);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_file, parent, false);
        return new FileViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position, final FileDownload item) {

        if (viewHolder instanceof FileViewHolder) {
            final FileViewHolder itemViewHolder = (FileViewHolder) viewHolder;
            itemViewHolder.fileNameView.setText(item.getFileName());
            itemViewHolder.progressView.setMax((int) item.getTotal());
            itemViewHolder.progressView.setProgress((int) item.getDownloadSize());
            itemViewHolder.fileSizeView.setText(item.getFileSizeText());
            // Visibility defaults are restored on every bind, before the status switch. The switch
            // only touches the views that matter for each status, so a recycled row could
            // otherwise keep another item's layout.
            itemViewHolder.fileSizeView.setVisibility(View.GONE);
            itemViewHolder.progressView.setVisibility(View.VISIBLE);
            itemViewHolder.actionIcon.setVisibility(View.VISIBLE);

            // status: 0 not downloaded, 1 downloading, 2 downloaded, 3 paused
            if (item.getStatus() == 0) {
                itemViewHolder.downloadView.setVisibility(View.VISIBLE);
                itemViewHolder.actionView.setVisibility(View.GONE);
            } else if (item.getStatus() == 1) {
                itemViewHolder.actionView.setVisibility(View.VISIBLE);
                itemViewHolder.downloadView.setVisibility(View.GONE);
                showPauseIcon(itemViewHolder.actionIcon);
                itemViewHolder.progressView.setProgress((int) item.getDownloadSize());
            } else if (item.getStatus() == 2) {
                itemViewHolder.actionView.setVisibility(View.VISIBLE);
                itemViewHolder.downloadView.setVisibility(View.GONE);
                itemViewHolder.actionIcon.setVisibility(View.GONE);
                itemViewHolder.progressView.setVisibility(View.GONE);
                itemViewHolder.fileSizeView.setVisibility(View.VISIBLE);
                // The selected flag is cleared because the pause look sets it and a recycled icon
                // could still carry it.
                itemViewHolder.actionIcon.setSelected(false);
            } else if (item.getStatus() == 3) {
                itemViewHolder.actionView.setVisibility(View.VISIBLE);
                itemViewHolder.downloadView.setVisibility(View.GONE);
                resetIcon(itemViewHolder.actionIcon);
            }

            // The start control only acts for status 0 or 3. In any other state its tap is ignored
            // even if the view is visible.
            itemViewHolder.startDownloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getStatus() == 0
                            || item.getStatus() == 3) {
                        if (listener != null) {
                            listener.onStartRequested(position, item);
                        }
                    }
                }
            });

            // Status is read at tap time, not bind time. Status 0 or 3 asks to start, and anything
            // else asks to pause or resume.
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

    public interface ActionListener {
        void onStartRequested(int position, FileDownload item);

        void onPauseOrResume(int position, FileDownload item);
    }

    /**
     * While this is null, taps on either control do nothing.
     */
    private ActionListener listener;

    public void setOnItemActionListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Ids come from the file id, so they stay with the item rather than its position.
     */
    @Override
    public long getItemId(int position) {
        FileDownload download = items.get(position);
        return download.getFileId();
    }

    /**
     * A full rebind follows removal because every row's click listeners captured positions that
     * shift after the removed index.
     */
    public void removeItem(int position){
        items.remove(position);
        notifyDataSetChanged();
    }

    private class FileViewHolder extends RecyclerView.ViewHolder {
        public final TextView fileNameView, fileSizeView;
        public final DonutProgress progressView;
        public final ImageView actionIcon, startDownloadIcon;

        public final View actionView, downloadView;

        public FileViewHolder(View itemView) {
            super(itemView);
            fileSizeView = (TextView) findView(itemView, R.id.tv_file_size);
            progressView = (DonutProgress) findView(itemView, R.id.donut_progress);
            fileNameView = (TextView) findView(itemView, R.id.tv_file_name);
            actionIcon = (ImageView) findView(itemView, R.id.iv_action);
            actionView = findView(itemView, R.id.v_action);
            downloadView = findView(itemView, R.id.v_download);
            startDownloadIcon = (ImageView) findView(itemView, R.id.iv_start_download);
        }
    }
}

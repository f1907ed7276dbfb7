/*
 * Renders download rows for FileDownload items and turns taps into calls on a
 * DownloadActionListener set through setActionListener. Each bind reads the item's status (0 to 3)
 * to choose which of two panels is visible and what the action icon, progress ring and size label
 * show. It then attaches click handlers that read the status again when the tap happens. Statuses
 * 0 and 3 lead to onStartDownload, and any other status tapped on the action icon leads to
 * onPauseOrResume. The icon helpers follow one pattern: reset the margins, swap the drawable,
 * reapply the layout params and set the selected flag.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.db.FileDownload;

public class DownloadFileAdapter extends BaseRecyclerAdapter<FileDownload> {
    /**
     * Optional; every click handler checks it for null, so taps do nothing until setActionListener
     * is called.
     */
    private DownloadActionListener actionListener;

    /**
     * Used for status 3. It clears any left margin a previous binding left on this recycled icon
     * and marks it unselected, so selector drawables show the idle state.
     */
    private void resetIconToDownload(ImageView imgView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        imgView.setImageResource(R.drawable.ic_action_download);
        imgView.setLayoutParams(params);
        imgView.invalidate();

        imgView.setSelected(false);
    }

    /**
     * The only helper that marks the icon selected. It is used for status 1, so the view's
     * selected state matches the pause drawable.
     */
    private void showPauseIcon(ImageView imgView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        imgView.setImageResource(R.drawable.ic_action_playback_pause);
        imgView.setLayoutParams(params);
        imgView.invalidate();

        imgView.setSelected(true);
    }

    private void showPlayIcon(ImageView imgView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        // Left margin of 4 pixels, since setMargins takes raw pixels; the other two helpers set it
        // back to 0.
        params.setMargins(4, 0, 0, 0);
        imgView.setImageResource(R.drawable.ic_action_playback_play);
        imgView.setLayoutParams(params);
        imgView.invalidate();
        imgView.setSelected(false);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_download_file, viewGroup, false);
        return new DownloadViewHolder(layout);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position, final FileDownload file) {
        if (viewHolder instanceof DownloadViewHolder) {
            final DownloadViewHolder holder = (DownloadViewHolder) viewHolder;

            holder.fileNameView.setText(file.getFileName());
            // Total and downloaded size are longs narrowed to int, because the ring takes int max
            // and progress values.
            holder.progressView.setMax((int) file.getTotal());
            holder.progressView.setProgress((int) file.getDownloadSize());
            holder.fileSizeView.setText(file.getFileSizeText());
            // Defaults for every bind are a hidden size label and a visible ring and action icon.
            // Status 2 below overrides them, and resetting here stops a recycled holder from
            // keeping status-2 visibility.
            holder.fileSizeView.setVisibility(View.GONE);
            holder.progressView.setVisibility(View.VISIBLE);
            holder.actionIcon.setVisibility(View.VISIBLE);


            if (file.getStatus() == 0) {
                holder.downloadView.setVisibility(View.VISIBLE);
                holder.downloadingView.setVisibility(View.GONE);
            } else if (file.getStatus() == 1) {
                holder.downloadingView.setVisibility(View.VISIBLE);
                holder.downloadView.setVisibility(View.GONE);

                showPauseIcon(holder.actionIcon);

                holder.progressView.setProgress((int) file.getDownloadSize());

            } else if (file.getStatus() == 2) {
                holder.downloadingView.setVisibility(View.VISIBLE);
                holder.downloadView.setVisibility(View.GONE);

                holder.actionIcon.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                holder.fileSizeView.setVisibility(View.VISIBLE);

                // Status 2 hides the icon, so only its selected flag is cleared here rather than
                // swapping the drawable.
                holder.actionIcon.setSelected(false);
            } else if (file.getStatus() == 3) {
                holder.downloadingView.setVisibility(View.VISIBLE);
                holder.downloadView.setVisibility(View.GONE);

                resetIconToDownload(holder.actionIcon);
            }

            holder.startDownloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status is read when the tap happens, not at bind time, so a file whose
                    // status changed without a rebind still routes by its current value.
                    if ((file.getStatus() == 0 || file.getStatus() == 3) && actionListener != null) {
                        actionListener.onStartDownload(position, file);
                    }
                }
            });

            holder.actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //start action
                    if (file.getStatus() == 0 || file.getStatus() == 3) {
                        if (actionListener != null) {
                            actionListener.onStartDownload(position, file);
                        }
                    }
                    // resume or pause
                    else {
                        if (actionListener != null) {
                            actionListener.onPauseOrResume(position, file);
                        }
                    }
                }
            });
        }
    }

    public void setActionListener(DownloadActionListener listener) {
        actionListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the file id, so two rows for the same file would share an id.
        return items.get(position).getFileId();
    }

    public void removeItem(int pos) {
        items.remove(pos);
        // A full refresh rebinds every row, which also replaces the position each click handler
        // captured. A narrower notify would leave later rows reporting their old positions.
        this.notifyDataSetChanged();
    }

    private class DownloadViewHolder extends RecyclerView.ViewHolder {
        public final TextView fileNameView;
        public final TextView fileSizeView;
        public final DonutProgress progressView;
        public final ImageView actionIcon;
        public final ImageView startDownloadIcon;
        public final View downloadingView;
        public final View downloadView;

        public DownloadViewHolder(View view) {
            super(view);

            fileSizeView = (TextView) findView(view, R.id.tv_file_size);
            progressView = (DonutProgress) findView(view, R.id.donut_progress);
            fileNameView = (TextView) findView(view, R.id.tv_file_name);
            actionIcon = (ImageView) findView(view, R.id.iv_action);
            downloadingView = findView(view, R.id.v_action);
            downloadView = findView(view, R.id.v_download);
            startDownloadIcon = (ImageView) findView(view, R.id.iv_start_download);
        }
    }

    public interface DownloadActionListener {
        void onStartDownload(int position, FileDownload item);

        void onPauseOrResume(int position, FileDownload item);
    }
}

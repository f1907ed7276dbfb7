/*
 * Shows PDF downloads as selectable RecyclerView rows with a file name, a donut progress ring, a
 * size label and an action icon whose image follows the download's status code. Each bind resets
 * visibility and then adjusts it for the status. A click on the icon is forwarded to a
 * PdfActionListener as onStart or onPause. Rows are SwappingHolders tied to the MultiSelector
 * handed in by the caller, so selection state lives there. Clicks do nothing until setListener is
 * called, and removeItem drops an entry and refreshes the whole list.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.android.multiselector.MultiSelector;
import com.bignerdranch.android.multiselector.SwappingHolder;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.db.PdfDownload;

public class PdfDownloadAdapter extends BaseRecyclerAdapter<PdfDownload> {
    private MultiSelector multiSelector = null;
    private BaseActivity activity;
    private PdfActionListener listener;

    public PdfDownloadAdapter(BaseActivity activity, MultiSelector multiSelector) {
        this.activity = activity;
        this.multiSelector = multiSelector;
    }

    /**
     * Each of the three icon helpers resets the left margin, swaps the image, reapplies the layout
     * params and sets the selected flag. The icon's layout params must be
     * RelativeLayout.LayoutParams, or the cast throws.
     */
    private void showDownloadIcon(ImageView actionIcon) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)actionIcon.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        actionIcon.setImageResource(R.drawable.ic_action_download);
        actionIcon.setLayoutParams(params);
        actionIcon.invalidate();
        actionIcon.setSelected(false);
    }

    /**
     * Pause is the only icon state that marks the view selected; the other two helpers clear the
     * flag so a recycled icon does not keep it.
     */
    private void showPauseIcon(ImageView actionIcon) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)actionIcon.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        actionIcon.setImageResource(R.drawable.ic_action_playback_pause);
        actionIcon.setLayoutParams(params);
        actionIcon.invalidate();
        actionIcon.setSelected(true);
    }

    private void showPlayIcon(ImageView actionIcon) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)actionIcon.getLayoutParams();
        // A 4 pixel left margin shifts only the play image. The other helpers set it back to 0 so
        // the shift does not carry over to a reused row.
        params.setMargins(4, 0, 0, 0);
        actionIcon.setImageResource(R.drawable.ic_action_playback_play);
        actionIcon.setLayoutParams(params);
        actionIcon.invalidate();
        actionIcon.setSelected(false);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_download_pdf, parent, false);
        return new PdfViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final PdfDownload download) {

        if(holder instanceof PdfViewHolder) {
            PdfViewHolder viewHolder = (PdfViewHolder)holder;
            viewHolder.fileName.setText(download.getFileName());
            // The ring's max and progress are set from the long sizes through int casts before the
            // status branches run.
            viewHolder.progress.setMax((int) download.getTotal());
            viewHolder.progress.setProgress((int)download.getDownloadSize());
            viewHolder.tvFileSize.setText(download.getFileSizeText());

            // These are the defaults for every bind: size label hidden, ring and icon visible. A
            // reused row may still carry the layout of another status, and only status 2 changes
            // these values again.
            viewHolder.tvFileSize.setVisibility(View.GONE);
            viewHolder.progress.setVisibility(View.VISIBLE);
            viewHolder.actionIcon.setVisibility(View.VISIBLE);
            // Status 0 shows play, 1 shows pause, 2 hides the icon and ring and shows the size
            // text, and 3 shows the download image. Any other value keeps the defaults and
            // whatever image the icon last had.
            if(download.getStatus() == 0) {
                showPlayIcon(viewHolder.actionIcon);
            } else if(download.getStatus() == 1) {
                showPauseIcon(viewHolder.actionIcon);
                viewHolder.progress.setProgress((int)download.getDownloadSize());
            } else if(download.getStatus() == 2) {
                viewHolder.actionIcon.setVisibility(View.GONE);
                viewHolder.progress.setVisibility(View.GONE);
                viewHolder.tvFileSize.setVisibility(View.VISIBLE);
                viewHolder.actionIcon.setSelected(false);
            } else if(download.getStatus() == 3) {
                showDownloadIcon(viewHolder.actionIcon);

            }

            // Statuses 0 and 3 call onStart; every other status, including 1, calls onPause. The
            // status is read at click time from the object the row was bound with, while the
            // position is the one captured at bind time.
            viewHolder.actionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(download.getStatus() == 0 || download.getStatus() == 3) {
                        if(listener != null) {
                            listener.onStart(position, download);
                        }
                    } else {
                        if(listener != null) {
                            listener.onPause(position, download);
                        }
                    }
                }
            });
        }
    }


    public void setListener(PdfActionListener listener) {
        this.listener = listener;
    }


    private class PdfViewHolder extends SwappingHolder {
        public final TextView fileName;
        public final TextView tvFileSize;
        public final DonutProgress progress;
        public final ImageView actionIcon;

        public PdfViewHolder(View view) {
            super(view, multiSelector);
            tvFileSize = (TextView) PdfDownloadAdapter.this.findView(view, R.id.tv_file_size);
            progress = (DonutProgress) PdfDownloadAdapter.this.findView(view, R.id.donut_progress);
            fileName = (TextView) PdfDownloadAdapter.this.findView(view, R.id.tv_file_name);
            actionIcon = (ImageView) PdfDownloadAdapter.this.findView(view, R.id.iv_action);

            // This drawable is the background the holder switches to while the MultiSelector is in
            // selection mode.
            super.setSelectionModeBackgroundDrawable(ValleToApplication.getInstance().getResources().getDrawable(R.drawable.download_list_selector));
        }
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).getBookId();
    }


    /**
     * Callbacks for the action icon. Both receive the row position captured at bind time and the
     * bound download.
     */
    public interface PdfActionListener {
        void onStart(int position, PdfDownload download);
        void onPause(int position, PdfDownload download);
    }

    public void removeItem(int position) {
        // A full refresh rebinds every row, so each click listener captures its shifted position.
        // The position must lie within the list, or remove throws.
        items.remove(position);
        notifyDataSetChanged();
    }

}

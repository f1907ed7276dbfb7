/*
 * Lists PDF downloads as rows with a circular progress ring and one action button, and passes
 * button taps to an OnPdfActionListener as start or pause requests. bindItemViewHolder chooses the
 * button icon from the item's status through the three show helpers. These helpers also reset the
 * margin and the selected flag, so reused rows do not keep an earlier look. Rows are
 * SwappingHolders tied to the constructor's MultiSelector, so they take the selector background in
 * selection mode. removeItem drops a row and rebinds the whole list.
 */
package com.valleto.classes.valleto.adapter;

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
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.db.PdfDownload;

public class PdfDownloadAdapter extends BaseRecyclerAdapter<PdfDownload> {

    private BaseActivity activity;
    private OnPdfActionListener listener;

    private MultiSelector multiSelector = null;

    public interface OnPdfActionListener {
        void onStart(int position, PdfDownload item);

        void onPause(int position, PdfDownload item);
    }

    public PdfDownloadAdapter(BaseActivity activity, MultiSelector multiSelector) {
        this.activity = activity;
        this.multiSelector = multiSelector;
    }

    /**
     * Each helper sets the same three things (left margin, icon, selected flag), so whichever runs
     * last fully defines the button, whatever state the reused view had.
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
        actionButton.invalidate();

        actionButton.setSelected(true);
    }

    private void showPlayIcon(ImageView actionButton) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
        // Only the play icon gets a 4-pixel left margin. The download and pause helpers reset it
        // to 0, so a row that once showed play does not keep the shift.
        param.setMargins(4, 0, 0, 0);
        actionButton.setImageResource(R.drawable.ic_action_playback_play);
        actionButton.setLayoutParams(param);
        actionButton.invalidate();

        actionButton.setSelected(false);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_pdf, parent, false);
        return new PdfViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, PdfDownload item) {
        if (viewHolder instanceof PdfViewHolder) {
            final PdfViewHolder pdfHolder = (PdfViewHolder) viewHolder;
            final PdfDownload pdfDownload = item;

            pdfHolder.nameText.setText(pdfDownload.getFileName());
            // Total and downloaded size are longs cast to int, so values above Integer.MAX_VALUE
            // wrap. For example, a total of 3,000,000,000 becomes a max of -1,294,967,296.
            pdfHolder.progress.setMax((int) pdfDownload.getTotal());
            pdfHolder.progress.setProgress((int) pdfDownload.getDownloadSize());
            pdfHolder.sizeText.setText(pdfDownload.getFileSizeText());

            // These defaults (size hidden, ring and button shown) hold for statuses 0, 1 and 3.
            // Status 2 reverses them. Any other status keeps the defaults with whatever icon the
            // reused view last had.
            pdfHolder.sizeText.setVisibility(View.GONE);
            pdfHolder.progress.setVisibility(View.VISIBLE);
            pdfHolder.actionButton.setVisibility(View.VISIBLE);

            if (pdfDownload.getStatus() == 0) {
                showPlayIcon(pdfHolder.actionButton);
            } else if (pdfDownload.getStatus() == 1) {
                showPauseIcon(pdfHolder.actionButton);
                pdfHolder.progress.setProgress((int) pdfDownload.getDownloadSize());
            } else if (pdfDownload.getStatus() == 2) {
                pdfHolder.actionButton.setVisibility(View.GONE);
                pdfHolder.progress.setVisibility(View.GONE);
                pdfHolder.sizeText.setVisibility(View.VISIBLE);
                pdfHolder.actionButton.setSelected(false);
            } else if (pdfDownload.getStatus() == 3) {
                showDownloadIcon(pdfHolder.actionButton);
            }

            // The status is read at tap time, not bind time, so a status changed on this same
            // object after binding still picks the matching callback. The position, however, is
            // the one captured at bind.
            pdfHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // statuses 0 and 3 start the download, all others pause it
                    if (pdfDownload.getStatus() == 0 || pdfDownload.getStatus() == 3) {
                        if (listener != null) {
                            listener.onStart(position, pdfDownload);
                        }
                    } else {
                        if (listener != null) {
                            listener.onPause(position, pdfDownload);
                        }
                    }
                }
            });
        }
    }

    public void setListener(OnPdfActionListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The book id is the row's item id, so two downloads of one book share the same id.
        return items.get(position).getBookId();
    }

    private class PdfViewHolder extends SwappingHolder {

        public final TextView sizeText;
        public final DonutProgress progress;
        public final TextView nameText;
        public final ImageView actionButton;

        public PdfViewHolder(View itemView) {
            super(itemView, multiSelector);
            sizeText = (TextView) findView(itemView, R.id.tv_file_size);
            progress = (DonutProgress) findView(itemView, R.id.donut_progress);
            nameText = (TextView) findView(itemView, R.id.tv_file_name);
            actionButton = (ImageView) findView(itemView, R.id.iv_action);

            // Sets the drawable that SwappingHolder shows on this row while the MultiSelector is
            // in selection mode.
            super.setSelectionModeBackgroundDrawable(ValleToApplication.getInstance().getResources().getDrawable(R.drawable.download_list_selector));
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, which also refreshes the positions captured by later
     * rows' click listeners after the removal shifts them down.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();

    }
}

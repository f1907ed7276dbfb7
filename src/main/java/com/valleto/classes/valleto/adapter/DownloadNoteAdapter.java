/*
 * Lists V2PdfFile handouts with a check box each and keeps the checked file ids in selectedIds,
 * which outlives rebinds, so checks survive scrolling. A tap anywhere on the row toggles its box,
 * and the box's listener adds or removes the id. Callers read getSelectedIds, which returns the
 * live set rather than a copy.
 */
package com.valleto.classes.valleto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.v2.V2PdfFile;

import java.util.HashSet;
import java.util.Set;

/**
 * Handout picker: one row per file with a check box; files that have a stored download are marked
 * "已下载". getSelectedIds gives the ids of the checked files.
 */
public class DownloadNoteAdapter extends BaseRecyclerAdapter<V2PdfFile> {
    private final Context context;
    /**
     * Ids of checked files; as a Set it holds each id once.
     */
    private final Set<Integer> selectedIds = new HashSet<>();

    public DownloadNoteAdapter(Context context) {
        this.context = context;
    }

    public Set<Integer> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_download_note, parent, false);
        return new NoteViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, final V2PdfFile file) {
        if (holder instanceof NoteViewHolder) {
            NoteViewHolder h = (NoteViewHolder) holder;
            h.fileNameView.setText(file.getFileName());
            // A non-null stored download shows the downloaded mark.
            h.statusView.setVisibility(file.getPdfDownload() != null ? View.VISIBLE : View.GONE);
            // The old listener must be cleared before setChecked; otherwise restoring a reused box
            // would fire the previous file's listener and change that file's id in selectedIds.
            h.checkBox.setOnCheckedChangeListener(null);
            h.checkBox.setChecked(selectedIds.contains(file.getFileId()));
            h.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedIds.add(file.getFileId());
                    } else {
                        selectedIds.remove(file.getFileId());
                    }
                }
            });
            // This replaces the click listener the base adapter set just before, so an
            // OnItemClickListener on this adapter never runs for row taps. The toggle runs the
            // check box listener, so row taps and box taps update the set the same way.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    h.checkBox.toggle();
                }
            });
        }
    }

    private class NoteViewHolder extends RecyclerView.ViewHolder {
        public final TextView fileNameView, statusView;
        public final CheckBox checkBox;

        public NoteViewHolder(View view) {
            super(view);
            fileNameView = (TextView) findView(view, R.id.tv_file_name);
            statusView = (TextView) findView(view, R.id.tv_download_status);
            checkBox = (CheckBox) findView(view, R.id.cb_select);
        }
    }
}

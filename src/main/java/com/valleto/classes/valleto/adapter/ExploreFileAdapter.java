/*
 * Shows a list of File objects as rows that display each file's name, inflating item_explore_file
 * for every row and filling it through a holder that looks up its views once.
 */
package com.valleto.classes.valleto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;

import java.io.File;

public class ExploreFileAdapter extends BaseRecyclerAdapter<File> {

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves adding the row to the parent to the
        // RecyclerView rather than to this call.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_explore_file, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, final File item) {
        if (viewHolder instanceof FileViewHolder) {
            FileViewHolder fileHolder = (FileViewHolder) viewHolder;

            // getName gives only the last path segment, so two files with the same name in
            // different folders show the same text.
            fileHolder.fileNameText.setText(item.getName());
        }
    }

    private class FileViewHolder extends RecyclerView.ViewHolder {

        public final TextView fileNameText;
        public final ImageView fileIcon;

        public FileViewHolder(View itemView) {
            super(itemView);

            fileNameText = (TextView) findView(itemView, R.id.tv_file_name);
            fileIcon = (ImageView) findView(itemView, R.id.iv_file_icon);
        }
    }
}

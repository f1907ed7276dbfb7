/*
 * Shows a list of PDF files passed in as JSON under the "pdf=book-list" argument and lets the user
 * pick some to download. The cancel button finishes the host activity with RESULT_CANCELED. The
 * download button finishes it with RESULT_OK, returning the adapter's selected ids as a JSON
 * string under "selectedFileId".
 */
package com.valleto.classes.valleto.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.DownloadNoteAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.model.v2.V2PdfFile;
import com.valleto.classes.valleto.utils.GsonUtils;

import java.util.List;

public class SelectNoteFragment extends BaseFragment {
    private SuperRecyclerView noteList;
    private DownloadNoteAdapter adapter;
    private TextView cancelButton;
    private TextView downloadButton;

    @Override
    protected void initViews(View root) {
        adapter = new DownloadNoteAdapter(getBaseActivity());
        noteList = findView(root, R.id.noteList);
        cancelButton = findView(root, R.id.tv_cancel);
        downloadButton = findView(root, R.id.tv_download);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false);
        noteList.setLayoutManager(layoutManager);
        noteList.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        Bundle args = getArguments();
        // The TypeToken keeps the element type V2PdfFile at runtime, which Gson needs to build a
        // typed list; a plain List class would lose it to erasure.
        List<V2PdfFile> files = GsonUtils.<List<V2PdfFile>>fromJsonStringType(args.getString("pdf=book-list"),
                new TypeToken<List<V2PdfFile>>(){}.getType());
        adapter.appendItems(files);
        noteList.setAdapter(adapter);
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        setClickListeners(downloadButton, cancelButton);
    }

    @Override
    protected void onViewClick(int viewId) {
        if (viewId == R.id.tv_cancel) {
            getBaseActivity().setResult(Activity.RESULT_CANCELED);
            getBaseActivity().finish();
        } else if (viewId == R.id.tv_download) {
            // The selected ids travel back as one JSON string, so the receiving activity has to
            // parse "selectedFileId" with the same element type.
            String ids = GsonUtils.toJson(adapter.getSelectedIds());
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("selectedFileId", ids);
            intent.putExtras(bundle);
            getBaseActivity().setResult(Activity.RESULT_OK, intent);
            getBaseActivity().finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_note_list;
    }

    @Override
    protected String getPageName() {
        return "SelectNoteFragment";
    }
}

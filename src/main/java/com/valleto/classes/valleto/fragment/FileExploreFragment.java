/*
 * Lists the entries of one directory, whose path is passed in the "explore" argument. A directory
 * tap is handed to the host activity through OnFileExploreListener. A file tap opens the file in
 * another app. The host must implement the listener, and onAttach enforces this before any view
 * setup uses it.
 */
package com.valleto.classes.valleto.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.ExploreFileAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.utils.FileIntents;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class FileExploreFragment extends BaseFragment {

    private SuperRecyclerView fileList;
    private ExploreFileAdapter adapter;
    private OnFileExploreListener listener;
    private String path;

    @Override
    protected void initViews(View root) {
        // The path comes only from the "explore" fragment argument and is read once here, so the
        // list is a snapshot taken when the views are built.
        path = getArgString("explore");
        fileList = findView(root, R.id.fileList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false);
        fileList.setLayoutManager(layoutManager);
        fileList.getRecyclerView().setHasFixedSize(true);
        fileList.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        adapter = new ExploreFileAdapter();
        File[] listed = new File(path).listFiles();
        // File.listFiles returns null when the path is not a readable directory, so that case
        // shows an empty list instead of failing in Arrays.asList.
        List<File> files = Arrays.asList(listed != null ? listed : new File[0]);
        adapter.appendItems(files);
        fileList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<File>() {
            @Override
            public void onItemClick(int position, File item) {
                // A directory is not opened here; its absolute path goes to the host, which
                // decides how to show it.
                if (item.isDirectory()) {
                    listener.onDirectoryOpened(item.getAbsolutePath());
                } else {
                    String path = item.getAbsolutePath();
                    Intent son = FileIntents.createIntentForPath(getBaseActivity(), path);
                    // A null intent means FileIntents found no type for the path, which gets its
                    // own toast; a valid intent with no handling app throws
                    // ActivityNotFoundException and shows a different one.
                    if (son != null) {
                        try {
                            startActivity(son);
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.showToastRes(R.string.cant_open_file);
                        }
                    } else {
                        ToastUtils.showToastRes(R.string.unknown_file_type);
                    }
                }
            }
        });
        fileList.setLayoutManager(layoutManager);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to an activity that does not implement OnFileExploreListener fails at once
        // with IllegalArgumentException, so the click handler can use listener without a null
        // check.
        if (!(context instanceof OnFileExploreListener)) {
            throw new IllegalArgumentException("activity must implements OnFileExploreListener");
        }
        this.listener = (OnFileExploreListener) context;
    }

    @Override
    protected void onViewClick(int viewId) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_file_explore;
    }

    @Override
    protected String getPageName() {
        return "ExploreFragment";
    }

    public interface OnFileExploreListener {
        void onDirectoryOpened(String path);

        void onFileOpened(String path);
    }
}

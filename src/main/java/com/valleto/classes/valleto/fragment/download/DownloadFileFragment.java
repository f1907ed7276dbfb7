/*
 * Lists the student's downloadable files, downloads them through a bound DownloadService and opens
 * finished ones. initViews asks the server for the file list, and its reply is saved through
 * FileDownloadHelper and reloaded into the adapter. Meanwhile loadFiles shows the stored rows
 * straight away. Start requests check the network and storage permission, mark the row as status 1
 * and hand the download to the service on a new thread, and progress comes back through
 * onFileDownloadMessage. Finished zip files are extracted on a worker thread that reports back
 * through a Handler; other files open with an intent chosen by type.
 */
package com.valleto.classes.valleto.fragment.download;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.netease.nim.uikit.common.util.sys.PermissionUtils;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v2.V2DownloadCenterActivity;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.FileDownloadAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.data.GetDataTask;
import com.valleto.classes.valleto.common.data.OnPzDataCompletedListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.DownloadFileResponse;
import com.valleto.classes.valleto.model.db.FileDownload;
import com.valleto.classes.valleto.model.db.FileDownloadHelper;
import com.valleto.classes.valleto.model.event.FileDownloadMessage;
import com.valleto.classes.valleto.service.DownloadService;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.FileChooserDialog;
import com.valleto.classes.valleto.utils.FileIntents;
import com.valleto.classes.valleto.utils.FileUtils2;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.ZipUtils;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class DownloadFileFragment extends BaseFragment {
    /**
     * Message codes sent from the unzip worker to the handler created in openOrUnzip.
     */
    private static final int MSG_UNZIP_SUCCESS = 1;
    private static final int MSG_UNZIP_ERROR = 2;
    DownloadService downloadService;
    FileDownloadAdapter fileAdapter;
    private SuperRecyclerView recyclerView;
    private List<FileDownload> files;
    /**
     * Remembered on each start request, so a permission grant in onRequestPermissionsResult can
     * start the same row.
     */
    private int selectedPosition;
    private FileDownload selectedFile;
    private GetDataTask loadTask;
    /**
     * Set when a long press shows the delete dialog, so the click delivered after it does not open
     * the file.
     */
    private boolean skipNextClick = false;
    private Handler handler;
    private Runnable unzipTask;
    /**
     * True from the start of an extraction until the handler reports success or error; clicks on
     * finished rows are ignored in the meantime.
     */
    private boolean unzipping = false;
    private boolean bound;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DownloadService.LocalBinder localBinder = (DownloadService.LocalBinder) service;
            downloadService = localBinder.getService();
            bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private void openFile(String filePath) {
        String extension;
        Intent intent;
        // The extension is the text after the last dot, so "docs/report.final.pdf" gives "pdf". A
        // path with no dot splits into one piece and is rejected.
        String[] strs = filePath.split("\\.");
        if (strs.length < 2) {
            ToastUtils.showToastRes(R.string.error_file_path);
            return;
        }
        extension = strs[strs.length - 1];

        intent = FileIntents.createIntentForExtension(getBaseActivity(), filePath, extension);
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToastRes(R.string.cant_open_file);
            }
        } else {
            ToastUtils.showToastRes(R.string.unknown_file_type);
        }
    }

    private void chooseDirectory(String path) {
        // Opens a chooser at the given path; picking a file passes it to openFile, while the
        // directory listener only builds a local string.
        FileChooserDialog dialog = new FileChooserDialog(getBaseActivity());
        dialog.setSelectionType(3);
        dialog.title = "Select Directory";
        dialog.setMultiSelect(false);
        dialog.setShowHidden(true);
        dialog.setShowHidden(false);
        // Assign FileSelectedListener
        dialog.setOnFileSelectedListener(new FileChooserDialog.OnFileSelectedListener() {
            @Override
            public void onFileSelected(File file, String[] shortName, String[] ext) {
                String result = "selected file " + file.toString();
                openFile(file.toString());
            }
        });
        // Assign DirectorySelectedListener
        dialog.setOnDirectorySelectedListener(new FileChooserDialog.OnDirectorySelectedListener() {
            @Override
            public void onDirectorySelected(boolean success, File directory, String[] shortName, String[] parentDirectory) {
                String result = "";
                if (success) {
                    result = "selected dir ok: " + directory.toString();
                } else {
                    result = "selected dir " + directory.toString();
                }
            }
        });
        dialog.setInitialPath(path);
        dialog.show();
    }

    private void unbindDownloadService() {
        if (bound) {
            getBaseActivity().unbindService(connection);
            bound = false;
        }
    }

    private void bindDownloadService() {
        Intent intent = new Intent(getBaseActivity(), DownloadService.class);
        intent.putExtra("studentId", getStudentId());
        bound = getBaseActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }


    @Override
    protected void initViews(View rootView) {
        recyclerView = (SuperRecyclerView) findView(rootView, R.id.downloadFileList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getRecyclerView().setHasFixedSize(true);
        recyclerView.getRecyclerView().setItemAnimator(null);

        // The completion handler calls refresh, which uses fileAdapter, and fileAdapter is
        // assigned just below.
        fetchFileList();

        fileAdapter = new FileDownloadAdapter();
        fileAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<FileDownload>() {
            @Override
            public void onItemClick(int position, FileDownload file) {
                if (skipNextClick) {
                    skipNextClick = false;
                    return;
                }
                // Only finished files (status 2) can be opened, and none while an extraction is
                // running.
                if (file.getStatus() == 2) {
                    if (unzipping) {
                        return;
                    }
                    openOrUnzip(file);
                } else {
                    ToastUtils.showToast("未下载完成的文件不能打开！");
                }

            }

        });

        fileAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener<FileDownload>() {
            @Override
            public void onItemLongClick(int position, final FileDownload download) {
                // Unfinished rows are reset to status 0 and saved at once, with no dialog and
                // without setting skipNextClick.
                if (download.getStatus() != 2) {
                    download.setStatus(0);
                    download.save();
                    fileAdapter.notifyItemChanged(position);
                    return;
                }

                getBaseActivity().showConfirm(R.string.delete_title, R.string.delete_message, new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // A confirmed delete resets the row to status 0 and saves it before
                        // removing the files, so the row stays listed as not downloaded.
                        download.setStatus(0);
                        download.save();
                        fileAdapter.notifyItemChanged(position);
                        deleteFile(download);
                        getBaseActivity().hideDialog();
                    }
                });
                skipNextClick = true;
            }
        }

        );
        fileAdapter.setOnItemActionListener(new FileDownloadAdapter.ActionListener() {
            @Override
            public void onStartRequested(final int position, final FileDownload download) {
                if (!NetworkUtils.isNetworkConnected(getBaseActivity())) {
                    ToastUtils.showToastRes(R.string.off_line_cant_download);
                    download.setStatus(3);
                    fileAdapter.notifyItemChanged(position);
                } else {
                    // Saved before the permission check because a failed check returns here, and
                    // the download then resumes only from onRequestPermissionsResult.
                    selectedPosition = position;
                    selectedFile = download;
                    if (!checkStoragePermission()) {
                        return;
                    }
                    startDownload(position, download);
                }
            }

            @Override
            public void onPauseOrResume(int position, FileDownload download) {
                // Cancels the service task by file id and shows status 3; unlike a start, this
                // status is not saved to the database.
                downloadService.cancelFile(download.getFileId());
                download.setStatus(3);
                fileAdapter.notifyItemChanged(position);
            }
        });

        loadFiles();
    }

    private void deleteFile(FileDownload download) {
        // A zip is kept as fileId plus ".zip" in the files directory and extracted to a folder
        // named by the id, so both are removed; for id 42 that is "42.zip" and "42". Other types
        // are stored under their file name.
        if ("zip".equalsIgnoreCase(download.getFileType())) {
            //先删掉zip包
            FileUtils2.deleteRegularFile(new File(FileUtils2.getFilesDirectory() + download.getFileId() + ".zip"));
            //再删掉文件夹
            FileUtils2.deleteDirectory(new File(FileUtils2.getFilesDirectory() + download.getFileId()));
        } else {
            FileUtils2.deleteRegularFile(new File(FileUtils2.getFilesDirectory() + download.getFileName()));
        }
    }

    private void loadFiles() {
        files = FileDownloadHelper.getFileDownloadList(getStudentId());

        // Each call replaces the adapter data with a fresh database query and reattaches the
        // adapter.
        fileAdapter.setData(files);

        recyclerView.setAdapter(fileAdapter);
        fileAdapter.notifyDataSetChanged();
    }

    private void startDownload(final int position, final FileDownload file) {

        // Off Wi-Fi with the "splash" preference true (its default), the user must confirm first;
        // after that both branches take the same steps.
        if (!NetworkUtils.isWifiConnected(getBaseActivity()) && PreferenceUtils.getBoolean2("splash", true)) {
            getBaseActivity().showConfirm(R.string.warning_title, R.string.not_wifi_download, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtils.showToastRes(R.string.down_load_file);
                    // Status 1 is saved before the service call, so the row shows as downloading
                    // while the call runs on its own thread.
                    file.setStatus(1);
                    file.save();
                    fileAdapter.notifyItemChanged(position);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadService.startFileDownload(file.getFileId(), file.getFilePath(), file.getFileName(), file.getFileType());
                        }
                    }).start();
                }
            });
        } else {
            ToastUtils.showToastRes(R.string.down_load_file);
            file.setStatus(1);
            file.save();
            fileAdapter.notifyItemChanged(position);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadService.startFileDownload(file.getFileId(), file.getFilePath(), file.getFileName(), file.getFileType());
                }
            }).start();
        }

    }

    private void fetchFileList() {
        String dataUrl = ApiUrls.buildFilesUrl();
        // Loader id 25 is given to GetDataTask and handed back in both callbacks.
        int dataLoaderId = 25;
        loadTask = new GetDataTask(dataLoaderId, dataUrl, false, new OnPzDataCompletedListener(getBaseActivity()) {
            @Override
            public void onCompleted(int loaderId, String responseString) {
                AppLog.logInfo("responseText:" + responseString);

                BaseResponse<List<DownloadFileResponse>> response = GsonUtils.fromJsonStringType(responseString, new TypeToken<BaseResponse<List<DownloadFileResponse>>>() {
                }.getType());
                List<DownloadFileResponse> list = response.getData();
                // Server entries are written for this student and refresh then reloads from the
                // database, so the displayed rows come from the stored copy rather than the
                // response.
                FileDownloadHelper.saveFileList(getStudentId(), list);

                refresh();
            }

            @Override
            public void onBusinessError(int loaderId, String responseString) {
            }
        });
        loadTask.load();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Binding in onAttach lets the service connect before the views and their callbacks need
        // it.
        bindDownloadService();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unbindDownloadService();
    }

    @Subscribe
    public void onFileDownloadMessage(FileDownloadMessage msg) {

        int fileId = msg.getFileId();
        // Rows match on file id alone; every matching row is updated and redrawn.
        for (int i = 0, size = files.size(); i < size; i++) {
            FileDownload file = files.get(i);
            if (file.getFileId() == fileId) {
                file.setDownloadSize(msg.getDownloadSize());
                // A status-2 message keeps the stored total and only updates the downloaded size.
                if (msg.getStatus() != 2) {
                    file.setTotal(msg.getTotal());
                }

                // Errors are shown with the file name. The new status is kept only in memory and
                // is not saved here.
                if (msg.getStatus() == 3) {
                    ToastUtils.showToast("文件下载出错" + file.getFileName() + "," + msg.getErrorMessage());
                }

                file.setStatus(msg.getStatus());
                fileAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 95 resumes the download saved in selectedPosition and selectedFile, but
        // only on exactly one granted result; any other outcome shows the no-permission dialog.
        if (requestCode == 95) {

            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownload(selectedPosition, selectedFile);
            } else {
                PermissionUtils.showNoPermissionDialog(getBaseActivity(), permissions, grantResults);
            }
        }
    }

    private void openOrUnzip(final FileDownload file) {
        // Uses the same layout as deleteFile: the archive is fileId plus ".zip", and it is
        // extracted into a folder named by the id.
        final String zipPath = FileUtils2.getFilesDirectory() + file.getFileId() + ".zip";
        final String unzipDir = FileUtils2.getFilesDirectory() + file.getFileId();
        if ("zip".equalsIgnoreCase(file.getFileType())) {
            showProgressDialog(null, "文件解压中，请耐心等待...");
            unzipping = true;
            unzipTask = new Runnable() {
                @Override
                public void run() {
                    // An existing folder skips extraction, so an already unpacked file opens at
                    // once; any exception during extraction sends the error message and stops.
                    if (!FileUtils2.fileExists(unzipDir)) {
                        try {
                            ZipUtils.unzipFiles(zipPath, unzipDir);
                        } catch (Exception e) {
                            Message msg = new Message();
                            msg.what = MSG_UNZIP_ERROR;
                            handler.sendMessage(msg);
                            return;
                        }
                    }
                    Message msg1 = new Message();
                    msg1.what = MSG_UNZIP_SUCCESS;
                    handler.sendMessage(msg1);
                }
            };
            // Built without a Looper argument on the click's thread, the main thread, so both
            // outcomes are handled there. It is assigned before the worker starts, and the worker
            // reads the field only when it sends.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Success passes the folder to the host activity, which must be a
                        // V2DownloadCenterActivity for the cast to hold.
                        case MSG_UNZIP_SUCCESS:
                            ((V2DownloadCenterActivity) getBaseActivity()).onDirectoryOpened(unzipDir);
                            dismissProgressDialog();
                            // Clearing unzipping in both outcomes lets the next click on a
                            // finished row work again.
                            unzipping = false;
                            break;
                        case MSG_UNZIP_ERROR:
                            dismissProgressDialog();
                            ToastUtils.showToastRes(R.string.unzip_error_message);
                            unzipping = false;
                            break;
                    }

                    super.handleMessage(msg);
                }
            };
            new Thread(unzipTask).start();
        } else {
            // Non-zip files are opened by their file name in the files directory, with the stored
            // file type used as the extension.
            final String filePath = FileUtils2.getFilesDirectory() + file.getFileName();
            Intent intent = FileIntents.createIntentForExtension(getBaseActivity(), filePath, file.getFileType());
            if (intent != null) {
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToastRes(R.string.cant_open_file);
                }
            } else {
                ToastUtils.showToastRes(R.string.unknown_file_type);
            }
        }


    }

    public void refresh() {
        // Only reloads from the database; it does not fetch from the server again.
        loadFiles();
    }

    @Override
    protected void onViewClick(int viewId) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_center_file;
    }

    @Override
    protected String getPageName() {
        return "V2DownloadCenterFileFragment";
    }
}

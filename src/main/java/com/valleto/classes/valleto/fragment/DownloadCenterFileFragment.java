/*
 * Shows the current student's downloadable files and lets the user start, cancel, open and delete
 * each download. The list is fetched from the server, saved to the local database, then read back
 * from the database into the adapter. The fragment binds to DownloadService while attached, and
 * starts downloads through it on background threads. Progress reaches onFileDownloadMessage, which
 * updates matching rows in place. Status 2 is the only value the code treats as finished: only
 * such rows open on tap or ask for confirmation before deletion. Zip files are extracted on a
 * worker thread, which reports back to the UI thread through a Handler.
 */
package com.valleto.classes.valleto.fragment;

import android.Manifest;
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.netease.nim.uikit.common.util.sys.PermissionUtils;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.DownloadCenterActivity;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.FileDownloadAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.data.GetDataTask;
import com.valleto.classes.valleto.common.data.OnPzDataCompletedListener;
import com.valleto.classes.valleto.api.ApiUrls;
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
import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class DownloadCenterFileFragment extends BaseFragment {

    private SuperRecyclerView fileList;
    private List<FileDownload> downloads;
    /**
     * Package-visible so DownloadConfirmListener can redraw the confirmed row.
     */
    FileDownloadAdapter adapter;
    /**
     * Set only in onServiceConnected, so it stays null until the asynchronous bind has completed.
     * It is package-visible so DownloadConfirmListener can start downloads through it.
     */
    DownloadService downloadService;

    /**
     * pendingDownload and pendingPosition are remembered before the storage permission check, so
     * onRequestPermissionsResult can resume that exact row once permission is granted.
     */
    private FileDownload pendingDownload;

    /**
     * Set after a long press on a finished row. The next item click clears it and is otherwise
     * ignored, so that click does not also open the file.
     */
    private boolean skipNextClick = false;

    private GetDataTask dataTask;
    private int pendingPosition;
    /**
     * Guards unbindService so that an unbind happens only after a bind request the system
     * accepted.
     */
    private boolean serviceBound;

    /**
     * True while a zip is being extracted. Taps on finished rows are ignored until the Handler
     * clears it, so two extractions cannot run at once.
     */
    private boolean unzipping = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            // The cast assumes the service returns its LocalBinder, which only works when the
            // service runs in the same process.
            downloadService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Takes the text after the last dot as the extension: "/a/notes.v2.pdf" splits into three
     * parts, giving "pdf". A path with no dot yields a single part, so an error toast is shown.
     */
    private void openFile(String filePath) {

        String[] parts = filePath.split("\\.");
        if (parts.length < 2) {
            ToastUtils.showToastRes(R.string.error_file_path);
        } else {

            Intent intent = null;
            String ext = parts[parts.length - 1];
            intent = FileIntents.createIntentForExtension(getBaseActivity(), filePath, ext);
            if (intent != null) {
                try {
                    startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    ToastUtils.showToastRes(R.string.cant_open_file);
                }
            } else {
                ToastUtils.showToastRes(R.string.unknown_file_type);
            }
        }
    }

    /**
     * Opens a chooser at startPath. A file picked there is passed to openFile.
     */
    private void selectDirectory(String startPath) {
        FileChooserDialog dialog = new FileChooserDialog(getBaseActivity());
        dialog.setSelectionType(3);
        dialog.title = "Select Directory";
        dialog.setShowHidden(false);
        dialog.setShowFiles(true);
        dialog.setShowFiles(false);
        dialog.setOnFileSelectedListener(new FileChooserDialog.OnFileSelectedListener() {
            public void onFileSelected(File file, String[] selectedItemText, String[] selectedItemPaths) {
                String text = "selected file " + file.toString();
                openFile(file.toString());
            }
        });
        dialog.setOnDirectorySelectedListener(new FileChooserDialog.OnDirectorySelectedListener() {
            public void onDirectorySelected(boolean useThis, File dir, String[] selectedItemText, String[] selectedItemPaths) {
                String text;
                if (useThis) {
                    text = "selected dir ok: " + dir.toString();
                } else {
                    text = "selected dir " + dir.toString();
                }
            }
        });
        dialog.setInitialPath(startPath);
        dialog.show();
    }

    /**
     * unbindService throws for a connection that is not registered, so the flag is checked and
     * then cleared to prevent a second unbind.
     */
    private void unbindDownloadService() {
        if (serviceBound) {
            getBaseActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * The studentId extra tells the service whose downloads it handles. BIND_AUTO_CREATE creates
     * the service if needed. bindService only reports whether the request was accepted;
     * downloadService arrives later.
     */
    private void bindDownloadService() {

        Intent intent = new Intent(getBaseActivity(), DownloadService.class);
        intent.putExtra("studentId", getStudentId());
        serviceBound = getBaseActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * A zip download exists as "<dir><fileId>.zip" plus the extracted folder "<dir><fileId>", so
     * both are removed; for fileId 42 these are ".../42.zip" and ".../42". Other types are stored
     * under their file name. Paths are plain string joins, so the directory string must end with a
     * separator.
     */
    private void deleteDownloadedFile(FileDownload download) {

        if ("zip".equalsIgnoreCase(download.getFileType())) {
            File file = new File(FileUtils2.getFilesDirectory() + download.getFileId() + ".zip");
            FileUtils2.deleteRegularFile(file);
            File dir = new File(FileUtils2.getFilesDirectory() + download.getFileId());
            FileUtils2.deleteDirectory(dir);
        } else {
            File file = new File(FileUtils2.getFilesDirectory() + download.getFileName());
            FileUtils2.deleteRegularFile(file);
        }
    }

    /**
     * Reads the list from the database rather than the network. It also replaces the list that
     * onFileDownloadMessage searches, so rows and progress updates stay on the same objects.
     */
    public void refreshList() {

        downloads = FileDownloadHelper.getFileDownloadList(getStudentId());
        adapter.setData(downloads);
        fileList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Off Wi-Fi, while the "splash" preference is true (the default is true), the user must
     * confirm first. DownloadConfirmListener then performs the same steps as the else branch.
     * Otherwise the row is marked, saved and redrawn, and the service call runs on a new thread.
     */
    private void startDownload(final int position, final FileDownload download) {

        if (!NetworkUtils.isWifiConnected(getBaseActivity()) && PreferenceUtils.getBoolean2("splash", true)) {
            getBaseActivity().showConfirm(R.string.warning_title, R.string.not_wifi_download, new DownloadConfirmListener(this, download, position));

        } else {
            ToastUtils.showToastRes(R.string.down_load_file);
            // Status 1 is saved and the row redrawn before the service is called, so the row
            // changes immediately.
            download.setStatus(1);
            download.save();
            adapter.notifyItemChanged(position);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread and needs downloadService, which is null until the
                    // bind has connected.
                    downloadService.startFileDownload(download.getFileId(), download.getFilePath(), download.getFileName(), download.getFileType());
                }
            }).start();
        }

    }

    /**
     * Request id 25 is handed back as the id argument of onCompleted. A successful response is
     * stored for the student and then redisplayed through onFileListUpdated.
     */
    private void fetchFileList() {

        String url = ApiUrls.buildFilesUrl();
        dataTask = new GetDataTask(25, url, false, new OnPzDataCompletedListener(getBaseActivity()) {
            @Override
            public void onCompleted(int id, String responseText) {

                AppLog.logInfo("responseText:" + responseText);

                // An anonymous TypeToken subclass keeps the nested generic type, which Gson needs
                // to build the typed list despite erasure.
                Type type = new TypeToken<BaseResponse<List<DownloadFileResponse>>>() {
                }.getType();
                BaseResponse<List<DownloadFileResponse>> response = (BaseResponse<List<DownloadFileResponse>>) GsonUtils.fromJsonStringType(responseText, type);
                List<DownloadFileResponse> files = response.getData();

                // Saved before refreshing because refreshList reads the database, not this
                // response.
                FileDownloadHelper.saveFileList(getStudentId(), files);

                onFileListUpdated();
            }

            @Override
            public void onBusinessError(int code, String responseText) {

            }

        });

        dataTask.load();
    }

    /**
     * For zips, an existing "<dir><fileId>" folder is reused. Otherwise the zip is extracted there
     * on a worker thread, and the result is posted to the Handler, which opens the folder in the
     * activity or shows an error. Other types open directly through an intent keyed by the stored
     * file type.
     */
    private void openDownloadedFile(final FileDownload download) {

        final String zipFilePath = FileUtils2.getFilesDirectory() + download.getFileId() + ".zip";
        final String directoryPath = FileUtils2.getFilesDirectory() + download.getFileId();

        if ("zip".equalsIgnoreCase(download.getFileType())) {
            showProgressDialog(null, "文件解压中，请耐心等待...");
            unzipping = true;

            unzipRunnable = new Runnable() {
                @Override
                public void run() {

                    boolean directoryExists = FileUtils2.fileExists(directoryPath);
                    if (!directoryExists) {
                        try {
                            ZipUtils.unzipFiles(zipFilePath, directoryPath);
                        } catch (Exception ex) {
                            // The partial folder is removed, so the existence check on the next
                            // tap does not mistake a failed extraction for a finished one.
                            FileUtils2.deleteDirectory(new File(directoryPath));
                            Message message = new Message();
                            message.what = UNZIP_FAILED_WHAT;
                            handler.sendMessage(message);
                            return;
                        }
                    }

                    Message message = new Message();
                    message.what = UNZIP_SUCCESS_WHAT;
                    handler.sendMessage(message);
                }
            };

            // Created without a Looper while running on the UI thread (from an item click), so
            // handleMessage runs on the UI thread. It is assigned before the thread starts, so the
            // worker never sends to a stale or null handler.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case UNZIP_FAILED_WHAT:
                            dismissProgressDialog();
                            ToastUtils.showToastRes(R.string.unzip_error_message);
                            // unzipping is cleared on both outcomes, so taps work again after a
                            // failure as well as after success.
                            unzipping = false;
                            break;
                        case UNZIP_SUCCESS_WHAT:
                            ((DownloadCenterActivity)getBaseActivity()).onDirectoryOpened(directoryPath);
                            dismissProgressDialog();
                            unzipping = false;
                            break;
                    }

                    super.handleMessage(msg);
                }
            };

            new Thread(unzipRunnable).start();
        } else {
            String filePath = FileUtils2.getFilesDirectory() + download.getFileName();
            // Uses the stored file type as the extension instead of parsing the file name the way
            // openFile does.
            Intent intent = FileIntents.createIntentForExtension(getBaseActivity(), filePath, download.getFileType());
            if (intent != null) {
                try {
                    startActivity(intent);
                } catch(ActivityNotFoundException e) {
                    ToastUtils.showToastRes(R.string.cant_open_file);
                }
            } else {
                ToastUtils.showToastRes(R.string.unknown_file_type);
            }
        }
    }

    /**
     * Both unzipRunnable and handler are replaced on each zip open. The two message codes below
     * tell the outcomes apart.
     */
    private Runnable unzipRunnable;
    private Handler handler;
    private static final int UNZIP_SUCCESS_WHAT = 1;
    private static final int UNZIP_FAILED_WHAT =2;

    /**
     * Public so other code can trigger a database re-read after the list changes.
     */
    public void onFileListUpdated() {

        refreshList();
    }

    @Override
    protected void initViews(View view) {

        fileList = (SuperRecyclerView) findView(view, R.id.downloadFileList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);

        fileList.setLayoutManager(layoutManager);
        fileList.getRecyclerView().setHasFixedSize(true);
        fileList.getRecyclerView().setItemAnimator(null);

        // The list request starts before the adapter exists; its callback goes through
        // refreshList, which uses the adapter.
        fetchFileList();

        adapter = new FileDownloadAdapter();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<FileDownload>() {
            @Override
            public void onItemClick(int position, FileDownload data) {

                if (skipNextClick) {
                    skipNextClick = false;
                    return;
                }

                // Only finished rows (status 2) react to a tap, and only while no extraction is
                // running.
                if (data.getStatus() == 2) {

                    if (unzipping) {
                        return;
                    }

                    openDownloadedFile(data);
                }
            }
        });

        adapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener<FileDownload>() {
            @Override
            public void onItemLongClick(final int position, final FileDownload data) {

                // A long press on an unfinished row sets status 0, saves it and redraws the row,
                // with no confirmation. A finished row first asks before deleting its files.
                if (data.getStatus() != 2) {
                    data.setStatus(0);
                    data.save();
                    adapter.notifyItemChanged(position);
                } else {
                    getBaseActivity().showConfirm(R.string.delete_title, R.string.delete_message, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            data.setStatus(0);
                            data.save();
                            adapter.notifyItemChanged(position);
                            deleteDownloadedFile(data);
                            getBaseActivity().hideDialog();
                        }
                    });

                    // Set right after showing the dialog, so the click that follows this long
                    // press is swallowed once.
                    skipNextClick = true;
                }
            }
        });
        adapter.setOnItemActionListener(new FileDownloadAdapter.ActionListener() {
            @Override
            public void onStartRequested(final int position, final FileDownload download) {

                boolean connected = NetworkUtils.isNetworkConnected(getBaseActivity());
                // When offline, the row is shown as status 3 without calling the service; the
                // status is not saved here.
                if (!connected) {
                    ToastUtils.showToastRes(R.string.off_line_cant_download);
                    download.setStatus(3);
                    adapter.notifyItemChanged(position);
                    return;
                }

                // Stored before the permission check because checkStoragePermission may return
                // false; the result then arrives in onRequestPermissionsResult (request code 95),
                // which continues from these fields.
                pendingPosition = position;
                pendingDownload = download;
                boolean permitted = checkStoragePermission();
                if (!permitted) {
                    return;
                }

                startDownload(position, download);

            }

            @Override
            public void onPauseOrResume(final int position, final FileDownload item) {
                // Whether the row is pausing or resuming, the service cancels the file and the row
                // is set to status 3.
                downloadService.cancelFile(item.getFileId());
                item.setStatus(3);
                adapter.notifyItemChanged(position);
            }
        });

        refreshList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Binding on attach and unbinding on detach tie the service connection to the fragment's
        // attachment to its activity.
        bindDownloadService();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unbindDownloadService();
    }

    /**
     * Updates every row whose fileId matches, in memory only; nothing is saved here. The total is
     * kept unchanged for status 2 messages. Status 3 shows a toast with the file name and error.
     * It requires downloads to be non-null, meaning refreshList has run.
     */
    @Subscribe
    public void onFileDownloadMessage(FileDownloadMessage message) {

        int fileId = message.getFileId();

        int total = downloads.size();
        for (int i=0; i<total; i++) {
            FileDownload file = downloads.get(i);
            if (file.getFileId() == fileId) {
                file.setDownloadSize(message.getDownloadSize());
                if (message.getStatus() != 2) {
                    file.setTotal(message.getTotal());
                }

                if (message.getStatus() == 3) {
                    ToastUtils.showToast("文件下载出错" + file.getFileName() + "," + message.getErrorMessage());
                }

                file.setStatus(message.getStatus());
                adapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    protected void onViewClick(int id) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 95:
                // Exactly one result is expected, matching the single storage permission
                // requested.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startDownload(pendingPosition, pendingDownload);
                } else {
                    // If a rationale should not be shown after a denial, the system will not
                    // prompt again, so a dialog about the missing permission is shown instead.
                    boolean flag = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (!flag) {
                        PermissionUtils.showNoPermissionDialog(getBaseActivity(), permissions, grantResults);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_center_file;
    }

    @Override
    protected String getPageName() {
        return "DownloadCenterFileFragment";
    }
}

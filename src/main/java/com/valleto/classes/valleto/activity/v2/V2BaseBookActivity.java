/*
 * Base for book screens that open a book's PDF files and download any that are missing through a
 * bound DownloadService. openBook opens or downloads a lone file directly; for several files, it
 * serialises the list, with download records attached, into a PopActivity picker. The picker's
 * result returns the chosen ids to onActivityResult, which opens or downloads each one. Downloads
 * run on new threads that call startPdfDownload. When not on Wi-Fi and the "splash" preference is
 * true, which is its default, a confirmation comes first. Subclasses supply the book through
 * getBook and set courseId.
 */
package com.valleto.classes.valleto.activity.v2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.common.util.sys.PermissionUtils;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.PopActivity;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.db.PdfDownload;
import com.valleto.classes.valleto.model.db.PdfDownloadHelper;
import com.valleto.classes.valleto.model.v2.V2BaseBook;
import com.valleto.classes.valleto.model.v2.V2PdfFile;
import com.valleto.classes.valleto.service.DownloadService;
import com.valleto.classes.valleto.utils.FileIntents;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.List;
import java.util.Set;

public abstract class V2BaseBookActivity extends BaseActivity {
    // 选择下载文件的请求码
    protected static final int REQUEST_SELECT_FILES = 9998;

    /**
     * Service for downloading.
     */
    DownloadService downloadService;

    protected int courseId;

    private boolean serviceBound;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) iBinder;
            downloadService = binder.getService();
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Do nothing
        }
    };

    /**
     * serviceBound takes bindService's result, so unbindDownloadService skips a bind that failed.
     */
    private void bindDownloadService() {
        Intent intent = new Intent(this, DownloadService.class);
        serviceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 下载指定书籍文件
     * @param file
     */
    private void downloadFile(final V2PdfFile file) {
        if (downloadService == null) {
            return;
        }
        showDownloadDialog(file.getFileName());

        // 将下载请求加入任务
        String filePath;
        // Static files download from their own path; others use the course PDF endpoint. For
        // example, courseId 12, node 34 and file 56 fill the three placeholders in that order.
        if (file.isStatic()) {
            filePath = file.getFilePath();
        } else {
            filePath = String.format("https://courses.example/api/pdf/course/%1$s/book/%2$s/file/%3$s",
                    courseId, file.getNodeId(), file.getFileId());
        }
        final String url = filePath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadService.startPdfDownload(file.getBookId(), file.getFileId(), file.getFileName(), url);
            }
        }).start();
    }

    /**
     * Opens each selected file that is already downloaded and downloads the rest; an empty set
     * does nothing. When the confirmation applies, the whole loop waits for the user to confirm.
     */
    private void downloadSelectedFiles(final Set<Integer> fileIds, final List<V2PdfFile> files) {
        // 下载文件
        if(fileIds.size() == 0) {
            return;
        }

        if (!NetworkUtils.isWifiConnected(this) && PreferenceUtils.getBoolean2("splash", true)) {
            showConfirm(R.string.warning_title, R.string.not_wifi_pdf, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (Integer fileId : fileIds) {

                        // Selected ids that match no file are skipped.
                        for (V2PdfFile file : files) {
                            // 文件Id相同
                            if (file.getFileId() == fileId) {
                                if (file != null) {
                                    if (isPdfDownloaded(file.getBookId(), file.getFileId())) {
                                        openDownloadedPdf(file.getBookId(), file.getFileId());
                                    } else {
                                        downloadFile(file);
                                    }
                                }
                                // Stops at the first file with a matching id, so only that file is
                                // handled for each id.
                                break;
                            }
                        }
                    }
                }
            });
        } else {
            for (Integer fileId : fileIds) {
                for (V2PdfFile file : files) {
                    // 文件Id相同
                    if (file.getFileId() == fileId) {
                        if (file != null) {
                            if (isPdfDownloaded(file.getBookId(), file.getFileId())) {
                                openDownloadedPdf(file.getBookId(), file.getFileId());
                            } else {
                                downloadFile(file);
                            }
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * 下载单个文件
     * @param file
     */
    private void downloadSingleFile(final V2PdfFile file) {
        if (downloadService == null) {
            return;
        }
        String filePath;
        if (file.isStatic()) {
            filePath = file.getFilePath();
        } else {
            filePath = String.format("https://courses.example/api/pdf/course/%1$s/book/%2$s/file/%3$s",
                    courseId, file.getNodeId(), file.getFileId());
        }
        final String url = filePath;
        if (!NetworkUtils.isWifiConnected(this) && PreferenceUtils.getBoolean2("splash", true)) {
            showConfirm(R.string.warning_title, R.string.not_wifi_pdf, new DownloadConfirmListener(this, file, filePath));
        } else {
            showDownloadDialog(file.getFileName());
            // 将下载请求加入任务
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadService.startPdfDownload(file.getBookId(), file.getFileId(), file.getFileName(), url);
                }
            }).start();
        }

    }

    /**
     * Any stored record counts, whatever its status; openDownloadedPdf then refuses records whose
     * status is not 2.
     */
    private boolean isPdfDownloaded(int bookId, int fileId) {
        return PdfDownloadHelper.getPdfDownload(getStudentId(), bookId, fileId) != null;
    }

    /**
     * 显示下载提示框
     */
    final void showDownloadDialog(String fileName) {
        showConfirm(R.string.warning_title,
                R.string.down_load_pdf,
                R.string.go_to_download_center,
                R.string.download_pdf_cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 进入下载中心
                        Intent intent = new Intent(V2BaseBookActivity.this, V2DownloadCenterActivity.class);
                        intent.putExtra("download_type", 3);
                        gotoActivity(intent);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 取消，不做处理
                    }
                });
    }

    private void unbindDownloadService() {
        if(serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Opens the book's files, downloading them if needed.
     */
    protected void openBook() {
        // A missing book or an empty or null file list only shows a toast.
        if (getBook() == null || getBook().getV2Files() == null || getBook().getV2Files().size() == 0) {
            ToastUtils.showToastRes(R.string.download_pdf_not_exist);
            return;
        }
        if (getBook().getV2Files().size() == 1) {
            V2PdfFile file = getBook().getV2Files().get(0);
            if (isPdfDownloaded(file.getBookId(), file.getFileId())) {
                openDownloadedPdf(file.getBookId(), file.getFileId());
            } else {
                downloadSingleFile(file);
            }
        } else {
            // Each file gets its download record, or null, before the list is serialised, so the
            // picker sees each file's download state; the result comes back under
            // REQUEST_SELECT_FILES.
            Bundle bundle = new Bundle();

            getBook();
            List<V2PdfFile> v2Files = getBook().getV2Files();
            for (V2PdfFile file : v2Files) {
                PdfDownload pdfDownload = PdfDownloadHelper.getPdfDownload(getStudentId(), file.getBookId(), file.getFileId());
                file.setPdfDownload(pdfDownload);
            }

            bundle.putString("pdf=book-list", GsonUtils.toJson(v2Files));
            bundle.putInt("fragmentId", 2101);

            Intent intent = new Intent(this, PopActivity.class);
            intent.putExtras(bundle);
            gotoActivityForResult(intent, REQUEST_SELECT_FILES);
            return;
        }
    }

    /**
     * The extension is the text after the last dot: for "/a/b/book.pdf", lastIndexOf gives 9, so
     * it is "pdf". A path with no dot yields the whole path. Only records with status 2 are
     * opened; if no app handles the intent, a toast is shown instead.
     */
    protected void openDownloadedPdf(int bookId, int fileId) {
        PdfDownload download = PdfDownloadHelper.getPdfDownload(getStudentId(), bookId, fileId);

        String path = download.getFilePath();
        int index = path.lastIndexOf(".") + 1;
        String extension = path.substring(index);
        if (download.getStatus() == 2) {
            Intent intent = FileIntents.createIntentForExtension(this, path, extension);

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToastRes(R.string.cant_open_file);
            }
        } else {
            ToastUtils.showToast("未下载完成的文件不能打开！");
        }
    }

    /**
     * Called several times per action; only openBook checks it for null.
     */
    protected abstract V2BaseBook getBook();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择文件后下载或打开
        if (REQUEST_SELECT_FILES == requestCode && resultCode == Activity.RESULT_OK) {
            // The picker returns the chosen ids as a JSON set under "selectedFileId"; they are
            // matched against the book's current files.
            Set<Integer> fileIds = (Set<Integer>) GsonUtils.fromJsonStringType(data.getStringExtra("selectedFileId"), new TypeToken<Set<Integer>>(){}.getType());
            downloadSelectedFiles(fileIds, getBook().getV2Files());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bindDownloadService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unbindDownloadService();
    }

    /**
     * For request code 95, openBook is retried only when exactly one permission was asked and
     * granted; otherwise the no-permission dialog is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        final int DOWNLOAD_REQUEST_CODE = 95;
        switch (requestCode) {
            case DOWNLOAD_REQUEST_CODE: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openBook();
                } else {
                    PermissionUtils.showNoPermissionDialog(this, permissions, grantResults);
                }
                break;
            }

            default: {
                break;
            }
        }
    }
}

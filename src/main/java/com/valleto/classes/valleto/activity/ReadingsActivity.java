/*
 * Shows the readings of one book under a collapsing header and lets the user download the book's
 * PDF files through a bound download service. onCreate binds the service and onDestroy unbinds it.
 * initView reads the course and book ids from the intent, wires the views and calls loadBookTree,
 * whose callback stores the book in currentBook and fills the header and the list. Tapping the
 * download icon or text works from currentBook: a single file is downloaded directly, while
 * several open a picker whose chosen ids come back through onActivityResult. Each download goes to
 * the service on a new thread, after a confirm dialog when Wi-Fi is off and the "splash"
 * preference check returns true.
 */
package com.valleto.classes.valleto.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.ReadingAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.data.GetDataTask;
import com.valleto.classes.valleto.common.data.OnPzDataCompletedListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Book;
import com.valleto.classes.valleto.model.PdfFile;
import com.valleto.classes.valleto.model.Reading;
import com.valleto.classes.valleto.model.db.PdfDownloadHelper;
import com.valleto.classes.valleto.service.DownloadService;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.List;
import java.util.Set;

/**
 * 阅读段落列表
 *
 */
public class ReadingsActivity extends BaseActivity {

    /**
     * Request code for the bullets screen; any result under it reloads the book tree.
     */
    private static final int REQUEST_BULLETS = 999;
    /**
     * Request code for the PDF picker; an OK result carries the chosen file ids as JSON.
     */
    private static final int REQUEST_PDF_SELECT = 9998;
    /**
     * Read from the intent in initView; used to build download URLs, the tree URL and the bullets
     * intent.
     */
    private int courseId;
    private int bookId;
    private String courseName;

    private AppBarLayout appBarLayout;
    private View toolbarSubjectContent;
    private View subjectHeader;

    private TextView bookNameText;
    private ImageView bookIconView;
    private TextView subjectCountText;
    private TextView videoCountText;
    private TextView videoDurationText;
    private TextView downloadText;
    private ImageView downloadIcon;

    private SuperRecyclerView readingList;
    private ReadingAdapter readingAdapter;
    /**
     * Replaced on every loadBookTree callback and null until the first one arrives, which
     * onViewClicked checks before using it.
     */
    private Book currentBook;

    /**
     * False hides both download controls in initView, so onViewClicked is never reached from them.
     */
    private boolean canDownload;
    /**
     * Taken from the "auto_trace" extra and reset to false after returning from the bullets
     * screen.
     */
    private boolean autoTrace = false;
    // 是否绑定到服务?
    private boolean serviceBound;

    /**
     * Set in onServiceConnected, so it stays null until the asynchronous bind completes.
     */
    DownloadService downloadService;

    // PDF下载业务的服务
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast to LocalBinder gives direct access to the service instance running in this
            // process.
            DownloadService.LocalBinder binder = (DownloadService.LocalBinder) service;
            downloadService = binder.getService();
            serviceBound = true;
        }
    };

    /**
     * The flag guard matters because unbindService throws IllegalArgumentException for a
     * connection that is not bound.
     */
    private void unbindDownloadService() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    private void bindDownloadService() {
        Intent bindIntent = new Intent(this, DownloadService.class);
        // BIND_AUTO_CREATE starts the service if needed; serviceBound only becomes true later, in
        // the connection callback.
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * pdf下载业务
     */
    private void startPdfDownload(PdfFile pdfFile) {
        ToastUtils.showToast(getString(R.string.down_load_pdf) + pdfFile.getFileName());
        // Static files use their stored path, while others build an API path from course, book and
        // file ids in that order. For example, course 3, book 7 and file 12 give the segments
        // course/3/book/7/file/12.
        final String fileUrl = pdfFile.isStatic() ? pdfFile.getFilePath() : String.format("https://courses.example/api/pdf/course/%1$s/book/%2$s/file/%3$s", courseId, bookId, pdfFile.getFileId());
        // The service call runs on a new thread so the download start stays off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadService.startPdfDownload(bookId, pdfFile.getFileId(), pdfFile.getFileName(), fileUrl);
            }
        }).start();
    }

    /**
     * 选课下载PDF
     *
     * @param selectedFiles 选择的文件
     * @param files         本书所有pdf文件列表
     */
    private void downloadSelectedPdfs(final Set<Integer> selectedFiles, final List<PdfFile> files) {
        // An empty selection does nothing: no dialog and no toast.
        if (selectedFiles.size() == 0) {
            return;
        }
        // When the dialog is shown, the whole loop is deferred to its confirm button; the return
        // below keeps it from also running at once.
        if (!NetworkUtils.isWifiConnected(this) && PreferenceUtils.getBoolean2("splash", true)) {
            showConfirm(R.string.warning_title, R.string.not_wifi_pdf, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For each chosen id, this scans the book's files for a match. An
                    // already-downloaded file shows a toast and is skipped, and the inner break
                    // stops the scan after the first match. Ids with no match are passed over
                    // silently.
                    for (Integer i : selectedFiles) {
                        for (PdfFile pdfFile : files) {
                            if (pdfFile.getFileId() == i) {
                                if (pdfFile != null) {
                                    if (isPdfDownloaded(currentBook.getBookId(), pdfFile.getFileId())) {
                                        ToastUtils.showToastRes(R.string.down_load_pdf_exist);
                                        break;
                                    }
                                    startPdfDownload(pdfFile);
                                }
                                break;
                            }
                        }
                    }
                }
            });
            return;
        }
        // This is the same matching loop as in the dialog branch, run immediately when no
        // confirmation is needed.
        for (Integer i : selectedFiles) {
            for (PdfFile pdfFile : files) {
                if (pdfFile.getFileId() == i) {
                    if (pdfFile != null) {
                        if (isPdfDownloaded(currentBook.getBookId(), pdfFile.getFileId())) {
                            ToastUtils.showToastRes(R.string.down_load_pdf_exist);
                            break;
                        }
                        startPdfDownload(pdfFile);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 下载单个PDF
     *
     * @param pdfFile pdf文件
     */
    private void downloadSinglePdf(final PdfFile pdfFile) {
        // The URL is computed once, before the branch, so the dialog path and the direct path send
        // the same address.
        final String fileUrl = pdfFile.isStatic() ? pdfFile.getFilePath() : String.format("https://courses.example/api/pdf/course/%1$s/book/%2$s/file/%3$s", courseId, bookId, pdfFile.getFileId());

        // This method has no already-downloaded check; onViewClicked performs it before calling
        // here.
        if (!NetworkUtils.isWifiConnected(this) && PreferenceUtils.getBoolean2("splash", true)) {
            showConfirm(R.string.warning_title, R.string.not_wifi_pdf, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showToast(getString(R.string.down_load_pdf) + pdfFile.getFileName());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            downloadService.startPdfDownload(bookId, pdfFile.getFileId(), pdfFile.getFileName(), fileUrl);
                        }
                    }).start();
                }
            });
            return;
        }
        ToastUtils.showToast(getString(R.string.down_load_pdf) + pdfFile.getFileName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadService.startPdfDownload(bookId, pdfFile.getFileId(), pdfFile.getFileName(), fileUrl);
            }
        }).start();
    }

    /**
     * 查询一本书中的阅读列表
     *
     * @param courseId 课程id
     * @param bookId   本书id
     */
    private void loadBookTree(int courseId, int bookId) {
        // The path puts bookId before courseId, the reverse of this method's parameter order.
        String bookTreeUrl = String.format("https://courses.example/api/app/v1/tree/book/%1$s/%2$s", bookId, courseId);
        GetDataTask task = new GetDataTask(4, bookTreeUrl, false, new OnPzDataCompletedListener(this) {
            @Override
            public void onCompleted(int requestType, String json) {
                // The TypeToken keeps the generic Book type through erasure so getData returns a
                // Book.
                BaseResponse<Book> bookTree = (BaseResponse<Book>) GsonUtils.fromJsonStringType(json, new TypeToken<BaseResponse<Book>>() {
                }.getType());
                currentBook = bookTree.getData();
                bookNameText.setText(currentBook.getBookName());
                // Header counts come from the loaded book: the number of readings, the video count
                // and the duration text.
                subjectCountText.setText("" + currentBook.getReadings().size());
                videoCountText.setText("" + currentBook.getBookVideoCount());
                videoDurationText.setText("" + currentBook.getBookVideoDurationText());

                final List<Reading> readings = currentBook.getReadings();

                // A fresh adapter is built on every load, so a reload after returning from the
                // bullets screen replaces the list instead of appending to it.
                readingAdapter = new ReadingAdapter();
                readingAdapter.appendItems(readings);

                readingList.setAdapter(readingAdapter);

                readingAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Reading>() {
                    @Override
                    public void onItemClick(int position, Reading model) {
                        // A tapped reading always opens with auto-trace off.
                        openBullets(model.getReadingId(), model.getReadingName(), false);
                    }
                });
            }

            @Override
            public void onBusinessError(int errorCode, String errorMessage) {
                // Any business error shows one generic toast and leaves the current list and
                // currentBook as they were.
                ToastUtils.showToastRes(R.string.service_error_message);
            }
        });
        task.load();
    }

    /**
     * Passes the course, book and reading ids, plus the book name and icon from currentBook, so
     * the bullets screen needs no lookup of its own. Its return is handled under REQUEST_BULLETS.
     */
    private void openBullets(int readingId, String readingName, boolean isTracked) {
        Intent intent = new Intent(this, BulletsActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookName", currentBook.getBookName());
        intent.putExtra("bookIcon", currentBook.getBookIcon());
        intent.putExtra("readingId", readingId);
        intent.putExtra("readingName", readingName);
        intent.putExtra("auto_trace", isTracked);
        gotoActivityForResult(intent, REQUEST_BULLETS);
    }

    /**
     * A file counts as downloaded when a download record exists for the current student, this book
     * and this PDF id.
     */
    private boolean isPdfDownloaded(int bookId, int pdfId) {
        return PdfDownloadHelper.getPdfDownload(this.getStudentId(), bookId, pdfId) != null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_readings;
    }

    @Override
    protected void onViewClicked(int viewId) {
        // Nothing happens until the tree has loaded and the book has at least one file.
        if (currentBook == null || currentBook.getFiles() == null || currentBook.getFiles().size() == 0) {
            return;
        }

        // With exactly one file no picker is needed. Either download view downloads it unless it
        // is already stored.
        if (currentBook.getFiles().size() == 1) {
            PdfFile pdfFile = currentBook.getFiles().get(0);
            if (isPdfDownloaded(currentBook.getBookId(), pdfFile.getFileId())) {
                ToastUtils.showToastRes(R.string.down_load_pdf_exist);
                return;
            }
            switch (viewId) {
                case R.id.iv_download:
                    downloadSinglePdf(pdfFile);
                    break;
                case R.id.tv_download:
                    downloadSinglePdf(pdfFile);
                    break;
            }
            return;
        }

        Bundle extras = new Bundle();
        // The book's whole file list travels to the picker as JSON; fragmentId selects what
        // PopActivity shows.
        extras.putString("pdf=book-list", GsonUtils.toJson(currentBook.getFiles()));
        extras.putInt("fragmentId", 2101);
        Intent intent = new Intent(this, PopActivity.class);
        intent.putExtras(extras);
        gotoActivityForResult(intent, REQUEST_PDF_SELECT);

    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow_light_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bookNameText = findViewById2(R.id.tv_book_name);
        bookIconView = findViewById2(R.id.iv_book_icon);
        subjectCountText = findViewById2(R.id.tv_subject_count);
        videoCountText = findViewById2(R.id.tv_video_count);
        videoDurationText = findViewById2(R.id.tv_video_duration);
        downloadText = findViewById2(R.id.tv_download);
        downloadIcon = findViewById2(R.id.iv_download);

        courseId = getIntExtra2("courseId");
        courseName = getStringExtra2("courseName");
        bookId = getIntExtra2("bookId");
        canDownload = getBooleanExtra2("candownload");
        autoTrace = getBooleanExtra2("auto_trace");

        // When downloads are not allowed, both controls are removed from the layout entirely.
        if (!canDownload) {
            downloadIcon.setVisibility(View.GONE);
            downloadText.setVisibility(View.GONE);
        }

        readingList = findViewById2(R.id.readingList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        readingList.setLayoutManager(layoutManager);
        readingList.getRecyclerView().setItemAnimator(new DefaultItemAnimator());

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
        collapsingToolbarLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                String content = "top = " + top + " , left = " + left + " , right = " + right + " , bottom = " + bottom;
            }
        });

        appBarLayout = findViewById(R.id.app_bar);
        toolbarSubjectContent = findViewById(R.id.toolbar_subject_content);
        subjectHeader = findViewById(R.id.item_subject_header);

        // Full collapse is detected at exactly -140dp in pixels; at density 2 that target is -280.
        // At exactly -280 the toolbar summary shows and the header hides. At -100, which is above
        // the target, the reverse happens. Offsets below the target leave visibility unchanged.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                String log = "verticalOffset = " + verticalOffset;
                int target = -DensityUtils.dpToPx(140f);
                if (verticalOffset == target) {
                    toolbarSubjectContent.setVisibility(View.VISIBLE);
                    subjectHeader.setVisibility(View.INVISIBLE);
                } else if (verticalOffset > target) {
                    toolbarSubjectContent.setVisibility(View.INVISIBLE);
                    subjectHeader.setVisibility(View.VISIBLE);
                }
            }
        });

        setOnClickListeners(downloadIcon, downloadText);
        // The load runs last because its callback writes into the views found above.
        loadBookTree(courseId, bookId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This runs whatever the result code is: it closes the bullets request, clears autoTrace
        // and refetches the tree so the list is current.
        if (REQUEST_BULLETS == requestCode) {
            finishActivity(REQUEST_BULLETS);
            autoTrace = false;
            loadBookTree(courseId, bookId);
        }

        if (REQUEST_PDF_SELECT == requestCode) {
            // A cancelled picker does nothing. On OK the JSON set of file ids is parsed and
            // matched against the current book's files.
            if (resultCode == Activity.RESULT_OK) {
                String jsonSelectedItems  = data.getStringExtra("selectedFileId");
                Set<Integer> selectedFiles = (Set<Integer>)GsonUtils.fromJsonStringType(jsonSelectedItems, new TypeToken<Set<Integer>>() {}.getType());
                downloadSelectedPdfs(selectedFiles, currentBook.getFiles());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding here and unbinding in onDestroy pairs the connection with the activity's whole
        // lifetime.
        bindDownloadService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindDownloadService();
    }
}

/*
 * Shows one flash card deck for the current student and keeps its local copy in step with the
 * server. initView reads the deck id and the student id and builds an OSS client. Once
 * write-storage permission holds, it calls loadCard, which picks a path from the stored card
 * status: download the zip resource from the pz-flashcard bucket, ask the server for a newer
 * version, or report a download in progress. A finished download is unpacked and imported through
 * FlashCardHelper. syncCardDetails then stores the server's detail list and calls refreshCardInfo
 * to fill the title, icon and counts. Clicks open the detail or reading-selection screens with a
 * practice type from 1 to 4.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.common.util.sys.PermissionUtils;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.db.v2.FlashCardHelper;
import com.valleto.classes.valleto.model.db.v2.StudentFlashCard;
import com.valleto.classes.valleto.model.db.v2.StudentFlashCardDetail;
import com.valleto.classes.valleto.oss.StsTokenProvider;
import com.valleto.classes.valleto.utils.FileUtils2;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.ZipUtils;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.v2.NiceImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;


public class V2FlashCardActivity extends BaseActivity {
    private NiceImageView bookIcon;
    private ImageView closeIcon;
    private ImageView loadingCloseIcon;
    private TextView bookName;
    private TextView cardTotalCount;
    private View practiceSequenceView;
    private TextView practiceSequenceText;
    private View practiceRandomView;
    private TextView practiceRandomText;
    private View reviseView;
    private TextView reviseText;
    private TextView reviseCount;
    private View favoriteView;
    private TextView favoriteText;
    private TextView favoriteCount;
    private View progressBar;
    /**
     * Deck id from the launching intent and the current student, both set in initView; together
     * they key every FlashCardHelper lookup on this screen.
     */
    private int cardId;
    private int studentId;
    /**
     * Built by initOssClient inside initView; downloadFlashCardResource uses it, so no download
     * may start before initView has run.
     */
    private OSS oss;
    private ClientConfiguration clientConfiguration;

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_flash_card;
    }

    /**
     * 检查本地闪卡资源是否为最新版本
     *
     * @param cardId 卡片ID
     * @param card   本地的卡片信息
     */
    private void checkFlashCardVersion(final int cardId, final StudentFlashCard card) {
        // Compares the server's version with the stored local version. For example, server version
        // 3 against local version 2 re-downloads the resource path the server returned, while
        // equal versions only hide the panel and sync details. The cssClassName passed on is the
        // local card's, not the server's.
        sendGetRequest(ApiUrls.getFlashCardUrl(cardId), new BaseResponseListener(V2FlashCardActivity.this) {
            @Override
            protected void processResponse(String response) {
                BaseResponse<StudentFlashCard> result = GsonUtils.fromJson(response, new TypeToken<BaseResponse<StudentFlashCard>>() {
                }.getType());
                // 有闪卡更新就自动下载
                if (result.getData().getVersion() > card.getLocalVersion()) {
                    downloadFlashCardResource(result.getData().getCardId(), result.getData().getResourse(), card.getCssClassName());
                } else {
                    // 无更新就显示卡片信息
                    hideProgressBarPanel();
                    syncCardDetails(cardId);
                }
            }
        });
    }

    /**
     * The code treats both callbacks as running off the main thread: every change to views inside
     * them is posted with runOnUiThread.
     */
    private void downloadFlashCardResource(final int cardId, final String resource, final String cssClassName) {
        // The resource string is the object key in the pz-flashcard bucket. It is also reused as
        // the file path below the local flash-card directory.
        GetObjectRequest get = new GetObjectRequest("pz-flashcard", resource);

        oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                String root = FileUtils2.getFlashCardDir();
                // root and resource are joined as given, with no separator added, so the local
                // file mirrors the object key below root.
                String localPath = root + resource;
                // 解压文件夹
                try {
                    // Rejects keys whose resolved path would fall outside root, such as one with
                    // ../ segments. The IOException reaches the same catch as an unzip failure, so
                    // nothing is written and the user sees the unzip-failed toast.
                    if (!isInsideDir(root, localPath)) {
                        throw new IOException("Invalid flash card resource path: " + resource);
                    }
                    // Keeps everything up to and including the last slash, so directories for
                    // nested keys exist before saveToFile writes. A path with no slash gives
                    // lastIndexOf -1 and an empty parent path.
                    String parentPath = localPath.substring(0, localPath.lastIndexOf("/") + 1);
                    new File(parentPath).mkdirs();
                    FileUtils2.saveToFile(inputStream, localPath);
                    // The archive is extracted into root itself, and the next lines expect
                    // data.json and readings.json directly under root.
                    ZipUtils.unzipFiles(localPath, root);
                    String dataJson = FileUtils2.readText(new File(root + "/data.json"));
                    // Details are imported before readings, and both before the deletes below,
                    // since those deletes remove the only on-disk copies of the JSON.
                    FlashCardHelper.importCardDetail(studentId, cardId, dataJson, cssClassName);
                    String readingsJson = FileUtils2.readText(new File(root + "/readings.json"));
                    FlashCardHelper.importReadings(cardId, studentId, readingsJson);
                    // Removes both JSON files and the downloaded zip; any other extracted files
                    // stay under root.
                    FileUtils2.deleteFileByPath(root + "/data.json");
                    FileUtils2.deleteFileByPath(root + "/readings.json");
                    FileUtils2.deleteFileByPath(localPath);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBarPanel();
                        }
                    });
                    // Stores status 2, the value loadCard treats as download complete, so the next
                    // load checks the version instead of downloading again. This line is reached
                    // only when every step above succeeded; a failure leaves the stored status
                    // unchanged.
                    FlashCardHelper.updateFlashCardStatus(cardId, studentId, 2);
                    // 展示到页面上
                    syncCardDetails(cardId);
                } catch (IOException e) {
                    // Only IOException is caught here; the panel is hidden and the toast is shown
                    // on the UI thread.
                    Log.e("downloadFlashCard", "闪卡资源解压失败", e);
                    V2FlashCardActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBarPanel();
                            ToastUtils.showToast("闪卡资源解压失败");
                        }
                    });
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                V2FlashCardActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressBarPanel();
                        ToastUtils.showToast("闪卡资源下载失败");
                    }
                });
            }
        });
    }

    /**
     * Compares canonical forms, so ., .. and symbolic links are resolved before the check. The
     * separator is appended to the base unless already present. That way /data/cards2/x does not
     * pass for root /data/cards, and a path equal to root itself also fails.
     */
    private static boolean isInsideDir(String root, String path) throws IOException {
        String base = new File(root).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * onViewClicked passes type 1 for sequence practice, 3 for revise and 4 for favorites.
     * cardReadingIds is null for the last two.
     */
    private void gotoFlashCardDetail(int cardId, int type, ArrayList<Integer> cardReadingIds) {
        Intent intent = new Intent(this, V2FlashCardDetailActivity.class);
        intent.putExtra("cardId", cardId);
        intent.putExtra("cardPracticeType", type);
        intent.putIntegerArrayListExtra("cardReadingIds", cardReadingIds);
        gotoActivity(intent);
    }

    /**
     * Called with practice type 1 for sequence practice or 2 for random practice, along with the
     * deck's book id.
     */
    private void gotoSelectReading(int cardId, int bookId, int practiceType) {
        Intent intent = new Intent(this, V2FlashCardSelectReadingActivity.class);
        intent.putExtra("cardId", cardId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("cardPracticeType", practiceType);
        gotoActivity(intent);
    }

    /**
     * Reads only from the local store. If no card row exists for this student and deck, it returns
     * and leaves the views as they are. It runs from onResume and after each successful detail
     * sync.
     */
    private void refreshCardInfo(int studentId, int cardId) {
        StudentFlashCard card = FlashCardHelper.getCardByStudentIdAndCardId(studentId, cardId);
        if (card == null) {
            return;
        }
        // The total comes from the card row, while the revise and favorite counts are queried per
        // student and deck.
        int totalCardCount = card.getAmonut();
        int reviseCardCount = FlashCardHelper.getStudentReviseCount(studentId, cardId);
        int favoriteCardCount = FlashCardHelper.getStudentFavoriteCount(studentId, cardId);

        bookName.setText(card.getBookName());
        // When the network is available, the icon is fetched by URL through ImageCacheManager. Otherwise
        // the bitmap stored for the book is used.
        if (org.wordpress.android.util.NetworkUtils.isNetworkAvailable(this)) {
            ImageCacheManager.getInstance().get(card.getIconUrl(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed icon fetch only shows a toast with the error message; the icon view
                    // keeps whatever it had.
                    ToastUtils.showToast("onErrorResponse" + error.getMessage());
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    bookIcon.setImageBitmap(response.getBitmap());
                }
            });
        } else {
            // Offline, the icon is the bitmap FlashCardHelper returns for the card's book id.
            Bitmap bitmap = FlashCardHelper.getCardBookIcon(card.getBookId());
            bookIcon.setImageBitmap(bitmap);
        }
        // For example, an amount of 40 shows 共40张; the revise and favorite counts are written as
        // bare numbers.
        cardTotalCount.setText("共" + totalCardCount + "张");
        reviseCount.setText(reviseCardCount + "");
        favoriteCount.setText(favoriteCardCount + "");

    }

    /**
     * 同步卡片详细信息
     *
     * @param cardId 卡片ID
     */
    private void syncCardDetails(final int cardId) {
        // Stores and shows the server's list only when it is non-null and non-empty. Otherwise
        // nothing changes, including the loading panel's visibility.
        sendGetRequest(ApiUrls.getFlashCardDetailsUrl(cardId), new BaseResponseListener(V2FlashCardActivity.this) {
            @Override
            protected void processResponse(String response) {
                BaseResponse<List<StudentFlashCardDetail>> result = GsonUtils.fromJson(response, new TypeToken<BaseResponse<List<StudentFlashCardDetail>>>() {
                }.getType());
                List<StudentFlashCardDetail> details = result.getData();
                if (details != null && details.size() > 0) {
                    hideProgressBarPanel();
                    FlashCardHelper.syncStudentFlashCardDetail(studentId, cardId, details);
                    refreshCardInfo(studentId, cardId);
                }
            }
        });
    }

    private void loadCard(int cardId) {
        // Without a connection nothing happens; the views keep what onResume showed from the local
        // store.
        if (!NetworkUtils.isConnected(this)) {
            return;
        }
        showProgressBarPanel("正在加载卡片");
        // The card row must already exist locally; without it the panel is hidden and nothing
        // loads.
        StudentFlashCard card = FlashCardHelper.getCardByStudentIdAndCardId(studentId, cardId);
        if (card == null) {
            hideProgressBarPanel();
            return;
        }
        // Status 0 or -1 starts a download, 2 checks the version, and 1 only asks the user to
        // retry later. Any other value leaves the loading panel showing.
        if (card.getStatus() == 0 || card.getStatus() == -1) {
            String resource = card.getResourse();
            downloadFlashCardResource(card.getCardId(), resource, card.getCssClassName());
        } else if (card.getStatus() == 2) {
            // 下载完成, 检查是否有更新
            checkFlashCardVersion(cardId, card);
        } else if (card.getStatus() == 1) {
            // 正在下载中
            hideProgressBarPanel();
            ToastUtils.showToast("闪卡资料下载中请稍后重试");
        }
    }

    @Override
    protected void initView() {
        cardId = getIntExtra2("cardId");
        studentId = getStudentId();
        progressBar = findViewById2(R.id.v_progressBar);
        closeIcon = findViewById2(R.id.iv_close_icon);
        bookIcon = findViewById2(R.id.iv_book_icon);
        loadingCloseIcon = findViewById2(R.id.iv_loading_close);
        bookName = findViewById2(R.id.tv_book_name);
        cardTotalCount = findViewById2(R.id.tv_card_total_count);
        practiceSequenceView = findViewById2(R.id.v_practice_sequence);
        practiceSequenceText = findViewById2(R.id.tv_practice_sequence);
        practiceRandomView = findViewById2(R.id.v_practice_random);
        practiceRandomText = findViewById2(R.id.tv_practice_random);
        reviseView = findViewById2(R.id.v_revise);
        reviseText = findViewById2(R.id.tv_revise);
        reviseCount = findViewById2(R.id.tv_revise_count);
        favoriteView = findViewById2(R.id.v_favorite);
        favoriteText = findViewById2(R.id.tv_favorite);
        favoriteCount = findViewById2(R.id.tv_favorite_count);
        // The client is built before any load, because downloadFlashCardResource depends on the
        // oss field; the endpoint string goes through OkHttpStack.toServer first.
        initOssClient(com.valleto.classes.valleto.common.http.OkHttpStack.toServer("http://oss-cn-beijing.aliyuncs.com"));

        // Listeners are set before the permission check, so the close buttons respond even while
        // loading waits for onRequestPermissionsResult.
        setOnClickListeners(practiceSequenceView, reviseView, favoriteView, practiceRandomView, loadingCloseIcon, closeIcon);
        if (!checkWriteStoragePermission()) {
            return;
        }
        loadCard(cardId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 95 is handled. Exactly one granted result retries loadCard;
            // anything else shows the dialog asking the user to turn storage permission on by
            // hand.
            case 95:
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadCard(cardId);
                } else {
                    // 提醒用户需要手动开启存储权限.
                    PermissionUtils.showNoPermissionDialog(this, permissions, grantResults);
                }
                break;
        }
    }


    @Override
    protected void onViewClicked(int clickViewID) {
        // Looked up again on every click; the practice branches read its book id.
        StudentFlashCard card = FlashCardHelper.getCardByStudentIdAndCardId(studentId, cardId);

        switch (clickViewID) {
            case R.id.v_practice_sequence:
                // 顺序练习
                final ArrayList<Integer> cardReadingIds = getSelectedReadings(studentId, cardId, 1);
                if (cardReadingIds.size() != 0) {
                    showConfirm(R.string.v2_flashcard_confirm_title, R.string.v2_flashcard_continue_message_sequence, R.string.v2_flashcard_continue_confirm, R.string
                            .v2_flashcard_continue_cacnel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    gotoFlashCardDetail(cardId, 1, cardReadingIds);
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    saveSequenceIndex(studentId, cardId, 0);
                                    gotoSelectReading(cardId, card.getBookId(), 1);
                                }
                            });
                } else {
                    gotoSelectReading(cardId, card.getBookId(), 1);
                }
                break;
            case R.id.v_practice_random:
                // 随机复习
                gotoSelectReading(cardId, card.getBookId(), 2);
                break;
            case R.id.v_revise:
                // 复习错题
                if (FlashCardHelper.getStudentReviseCount(studentId, cardId) > 0) {
                    gotoFlashCardDetail(cardId, 3, null);
                } else {
                    ToastUtils.showToastRes(R.string.v2_flashcard_no_card);
                }
                break;

            case R.id.v_favorite:
                // 复习收藏
                if (FlashCardHelper.getStudentFavoriteCount(studentId, cardId) > 0) {
                    gotoFlashCardDetail(cardId, 4, null);
                } else {
                    ToastUtils.showToastRes(R.string.v2_flashcard_no_favorite_card);
                }
                break;
            case R.id.iv_close_icon:
                finish();
                break;
            case R.id.iv_loading_close:
                // Only hides the loading panel; a download or request already in flight keeps
                // running and may still update the views later.
                progressBar.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes title, icon and counts from the local store each time the screen resumes, the
        // first time included, before any network sync has finished.
        refreshCardInfo(studentId, cardId);
    }

    /**
     * Each call replaces both oss and clientConfiguration with new objects; credentials come from
     * a new StsTokenProvider.
     */
    public OSS initOssClient(String endpoint) {
        StsTokenProvider stsTokenProvider = new StsTokenProvider();
        clientConfiguration = new ClientConfiguration();
        clientConfiguration.setConnectionTimeout(15 * 1000); // 连接超时15秒

        clientConfiguration.setSocketTimeout(15 * 1000); // socket超时15秒
        clientConfiguration.setMaxConcurrentRequest(5); // 最大并发请求数5个
        clientConfiguration.setMaxErrorRetry(2); // 失败后最大重试次数2次
        oss = new OSSClient(this, endpoint, stsTokenProvider, clientConfiguration);
        return oss;
    }

}

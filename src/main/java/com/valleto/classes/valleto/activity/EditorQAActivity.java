/*
 * Hosts a rich-text editor fragment for writing either a question or an answer, checks the title
 * and content, and posts them as JSON to the server. The QA type extra picks the mode. Answers go
 * through submitAnswer and postAnswer. Questions either post at once with course and book tags
 * taken from the intent, when the source extra is "question", or first open a tag picker whose
 * result in onActivityResult leads to validateAndPostQuestion. Images picked from the context menu
 * are re-encoded as temporary JPEGs and uploaded asynchronously through the OSS client, with
 * progress, success and failure reported back to the fragment under a mediaId. editorFragment is
 * set in onAttachFragment, pendingUploads in onCreate, ossClient in initView and contentPrefix in
 * onEditorFragmentInitialized.
 */
package com.valleto.classes.valleto.activity;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.common.util.sys.PermissionUtils;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.oss.StsTokenProvider;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.ImageUtils;
import com.valleto.classes.valleto.utils.FileUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.KeyboardUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wordpress.android.editor.EditorFragment;
import org.wordpress.android.editor.EditorFragmentAbstract;
import org.wordpress.android.editor.ImageSettingsDialogFragment;
import org.wordpress.android.util.AppLog;
import org.wordpress.android.util.helpers.MediaFile;

/**
 * Receives the editor fragment's callbacks; the media callbacks tie the fragment's upload UI to
 * uploadFile and pendingUploads.
 */
public class EditorQAActivity extends BaseActivity implements EditorFragmentAbstract.EditorFragmentListener, EditorFragmentAbstract.EditorDragAndDropListener {

    private static final String TAG2 = "EditorQAActivity";

    /**
     * Intent extra keys. The content is not read from the intent under EXTRA_CONTENT_PARAM;
     * onEditorFragmentInitialized reads it from UrlUtils.getCached under the same literal.
     */
    public static final String EXTRA_EDITOR_PARAM = "EDITOR_PARAM";
    public static final String EXTRA_TITLE_PARAM = "TITLE_PARAM";
    public static final String EXTRA_CONTENT_PARAM = "CONTENT_PARAM";
    public static final String EXTRA_DRAFT_PARAM = "DRAFT_PARAM";
    public static final String EXTRA_TITLE_PLACEHOLDER_PARAM = "TITLE_PLACEHOLDER_PARAM";
    public static final String EXTRA_CONTENT_PLACEHOLDER_PARAM = "CONTENT_PLACEHOLDER_PARAM";
    public static final String EXTRA_QA_TYPE_PARAM = "QA_TYPE_PARAM";
    public static final String EXTRA_QA_QUESTION_ID = "QA_QUESTION_ID";
    public static final String EXTRA_FROM = "FROM";

    /**
     * Values of the EXTRA_QA_TYPE_PARAM extra; every reader of it defaults to QA_TYPE_QUESTION.
     */
    public static final int QA_TYPE_QUESTION = 1;
    public static final int QA_TYPE_ANSWER = 2;
    public static final int QUESTION_SOURCE_TYPE = 1;
    public static final int ANSWER_SOURCE_TYPE = 2;

    public static final int REQUEST_CODE_PICK_IMAGE = 1111;
    public static final int REQUEST_CODE_PICK_IMAGE_FALLBACK = 1112;
    public static final int REQUEST_CODE_PICK_FILE = 1113;
    public static final String PLACEHOLDER_VALUE = "123";
    /**
     * Context menu item ids: onCreateContextMenu adds only TYPE_UNSET, and onContextItemSelected
     * acts on TYPE_UNSET and TYPE_PICK_IMAGE.
     */
    private static final int TYPE_UNSET = 0;
    private static final int TYPE_PICK_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_AUDIO = 3;
    private static final int TYPE_OTHER = 4;
    private TextView addQuestionView;
    /**
     * Request code for the PopActivity tag picker; its result is what posts a question outside the
     * "question" source.
     */
    private static final int REQUEST_TAGS = 11;
    private EditorFragment editorFragment;

    /**
     * Shared by the tag picker bundle, onActivityResult and postQuestion; each path clears it
     * before filling it, and postQuestion adds one default id when it is empty.
     */
    private ArrayList<Integer> selectedTagIds = new ArrayList<Integer>();

    private OSS ossClient;
    private ClientConfiguration ossConfig;
    /**
     * Keyed by mediaId. It is created in onCreate, so uploadFile and onMediaRetryClicked must not run before that.
     */
    private Map<String, UploadEntry> pendingUploads;
    private String fromSource;
    /**
     * Filled from the intent in onEditorFragmentInitialized and passed on to the tag picker.
     */
    String courseName=null;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_editor;
    }

    @Override
    protected void initView() {
        // Builds the OSS client used by every upload, with the endpoint returned by
        // OkHttpStack.toServer.
        initOssClient(com.valleto.classes.valleto.common.http.OkHttpStack.toServer("https://oss-cn-beijing.aliyuncs.com"));
        addQuestionView = findViewById2(R.id.tv_add_question);

        // Only the two known QA types change the button label; any other value keeps the text from
        // the layout.
        int qaType = getIntent().getIntExtra(EditorQAActivity.EXTRA_QA_TYPE_PARAM, EditorQAActivity.QA_TYPE_QUESTION);
        if (QA_TYPE_ANSWER == qaType) {
            addQuestionView.setText(getString(R.string.answer_question)); //答案页
        } else if (QA_TYPE_QUESTION == qaType) {
            addQuestionView.setText(getString(R.string.new_question)); //编辑问题
        }

        // Only the exact value "question" sends a question straight to posting in onViewClicked.
        fromSource = getIntent().getStringExtra(EXTRA_FROM);

        setOnClickListeners(addQuestionView);
    }

    @Override
    protected void onViewClicked(int viewId) {
        if (viewId == R.id.tv_add_question) {
            // The extras are read again on each click, so the mode always matches the intent that
            // started the screen.
            int qaType = getIntent().getIntExtra(EditorQAActivity.EXTRA_QA_TYPE_PARAM, EditorQAActivity.QA_TYPE_QUESTION);
            // -1 marks a missing id; answers are refused with it, and questions pass it through to
            // postQuestion.
            int questionId = getIntent().getIntExtra(EditorQAActivity.EXTRA_QA_QUESTION_ID, -1); //问题ID, 回答问题时需要
            try {
                if (QA_TYPE_QUESTION == qaType) {
                    // getTitle and getContent can throw IllegalEditorStateException, which the
                    // catch below turns into a toast.
                    String qaTitle = editorFragment.getTitle().toString();
                    String qaContent = editorFragment.getContent().toString();

                    // For the "question" source the tag list is replaced by exactly two ids,
                    // course_tag then book_tag (each 0 when absent), and no picker is shown.
                    if ("question".equals(fromSource)) {
                        int courseTag = getIntent().getIntExtra("course_tag", 0);
                        int bookTag = getIntent().getIntExtra("book_tag", 0);

                        selectedTagIds.clear();
                        selectedTagIds.add(courseTag);
                        selectedTagIds.add(bookTag);
                        // Trimmed length drops only leading and trailing whitespace, so "  hello
                        // " counts as 5 and is rejected. validateAndPostQuestion still applies the
                        // title and upper content limits afterwards.
                        if (TextUtils.getTrimmedLength(qaContent) < 10) {
                            ToastUtils.showToastRes(R.string.qa_content_should_add_something);
                            editorFragment.focusContent();
                        } else {
                            validateAndPostQuestion(qaTitle, qaContent, questionId);
                        }
                    } else {
                        // Same limits as validateAndPostQuestion: title non-empty and at most 64
                        // trimmed chars, content non-empty and at most 2000. Passing here only
                        // opens the tag picker; posting waits for its result.
                        if (TextUtils.isEmpty(qaTitle)) {
                            ToastUtils.showToastRes(R.string.qa_title_can_not_null);
                            editorFragment.focusTitle();
                        } else if (TextUtils.getTrimmedLength(qaTitle) > 64) {
                            ToastUtils.showToastRes(R.string.qa_title_max_length);
                            editorFragment.focusTitle();
                        } else if (TextUtils.isEmpty(qaContent)) {
                            ToastUtils.showToastRes(R.string.qa_content_can_not_null);
                            editorFragment.focusContent();
                        } else if (TextUtils.getTrimmedLength(qaContent) > 2000) {
                            ToastUtils.showToastRes(R.string.qa_content_max_length);
                            editorFragment.focusContent();
                        } else {
                            // The picker gets the current tag ids and courseName, so it can show
                            // the earlier selection.
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent(this, PopActivity.class);
                            bundle.putInt("fragmentId", 6003);
                            bundle.putIntegerArrayList("selected-tags", selectedTagIds);
                            bundle.putString("courseName",courseName);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, REQUEST_TAGS);
                        }
                    }
                } else if (QA_TYPE_ANSWER == qaType) {
                    // An answer is only sent with a real question id from the intent.
                    if (questionId != -1) {
                        submitAnswer(questionId, editorFragment.getContent().toString());
                    } else {
                        ToastUtils.showToast("错误的questionId");
                    }
                }
            } catch (EditorFragment.IllegalEditorStateException e) {
                ToastUtils.showToast("编辑问题内容有问题,请重新编辑问题！");
            }
        }
    }

    /**
     * Answers are checked only for emptiness; the question length limits are not applied.
     */
    private void submitAnswer(int questionId, String qaContent) {
        if (TextUtils.isEmpty(qaContent)) {
            ToastUtils.showToastRes(R.string.qa_answer_can_not_null);
            editorFragment.focusContent();
        } else {
            postAnswer(questionId, qaContent);
        }
    }

    /**
     * Example: student id 42 and mediaId "5000" give "stu_42/android/5000", so each student's
     * uploads share one prefix.
     */
    private String buildObjectKey(String keyName) {
        return "stu_" + getStudentId() + "/android/" + keyName;
    }

    /**
     * Removes tags with a non-greedy match, then fixed labels, the "A. ", "B. ", "C. " markers and
     * newlines. Example: "<p>A. cat</p>\n" becomes "A. cat\n", then "cat\n", then "cat".
     */
    private String stripHtmlTags(String textToPrint) {
        String stripedHtml = textToPrint.replaceAll("<.*?>", "");
        return stripedHtml.replaceAll("问题如下图：", "").
                replaceAll("选项：", "").
                replaceAll("A\\.\\s", "").
                replaceAll("B\\.\\s", "").
                replaceAll("C\\.\\s", "").
                replaceAll("\n", "").replaceAll("解释：", "");
    }

    /**
     * Applies the same title and content limits. On success the content is wrapped in <p> and
     * prefixed with contentPrefix, the cached content read in onEditorFragmentInitialized().
     */
    private void validateAndPostQuestion(String qaTitle, String qaContent, int questionId) {
        if (TextUtils.isEmpty(qaTitle)) {
            ToastUtils.showToastRes(R.string.qa_title_can_not_null);
            editorFragment.focusTitle();
        } else if (TextUtils.getTrimmedLength(qaTitle) > 64) {
            ToastUtils.showToastRes(R.string.qa_title_max_length);
            editorFragment.focusTitle();
        } else if (TextUtils.isEmpty(qaContent)) {
            ToastUtils.showToastRes(R.string.qa_content_can_not_null);
            editorFragment.focusContent();
        } else if (TextUtils.getTrimmedLength(qaContent) > 2000) {
            ToastUtils.showToastRes(R.string.qa_content_max_length);
            editorFragment.focusContent();
        } else {
            // Hides the keyboard before the request, so it is closed when the result toast or
            // dialog appears.
            KeyboardUtils.hideKeyboard(editorFragment.getView(),this);
            // Example: contentPrefix "<b>x</b>" and content "hi" give "<b>x</b><p>hi</p>".
            postQuestion(qaTitle, contentPrefix + "<p>" + qaContent + "</p>", selectedTagIds, questionId);
        }
    }

    private void postAnswer(int questionId, String answerText) {
        // When AppUtils.isFastClick() is true the request is dropped without any message.
        if (AppUtils.isFastClick()) {
            return;
        }
        Map<String, Object> paramMap = new HashMap<>();
        // The question id goes out as a string here but as an int in postQuestion.
        paramMap.put("questionId", String.valueOf(questionId));
        paramMap.put("answer", answerText);

        sendPostJson("https://school.example/api/web/v2/qa/answer/new", paramMap, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String value) {
                BaseResponse<Map<String, Object>> vr = GsonUtils.fromJsonStringType(value, new TypeToken<BaseResponse<Map<String, Object>>>() {
                }.getType());
                // Only status 200 is handled. A true hasQuestioned keeps the screen open with the
                // server message; otherwise the screen returns RESULT_OK and closes. Any other
                // status shows nothing.
                if (200 == vr.getStatus()) {
                    Map<String, Object> jsonObject = vr.getData();
                    Object hasQuestioned = jsonObject.get("hasQuestioned");

                    // Gson fills Map<String, Object> with Boolean for JSON true/false, which is
                    // what the cast relies on.
                    if (hasQuestioned != null && (Boolean) hasQuestioned) {
                        String msg = vr.getMessage();
                        ToastUtils.showToast(msg);
                    } else {
                        ToastUtils.showToast("回答问题成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }


            // On an error response the server message is shown and the screen closes with result
            // 0, the value of RESULT_CANCELED.
            @Override
            protected void processError(String value) {
                BaseResponse<Map<String, Object>> vr = GsonUtils.fromJsonStringType(value, new TypeToken<BaseResponse<Map<String, Object>>>() {
                }.getType());
                ToastUtils.showToast(vr.getMessage());
                setResult(0);// 没有提交
                finish();
            }
        });

    }

    private void postQuestion(String qaTitle, String qaContent, List<Integer> selectedTagIds, int questionId) {
        if (AppUtils.isFastClick()) {
            return;
        }
        // The default id is added to the passed list, which is the selectedTagIds field, so it
        // stays there for later attempts.
        if(selectedTagIds.size()==0){
            selectedTagIds.add(26);
        }
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("qaTitle", qaTitle);
        paramMap.put("qaContent", qaContent);
        paramMap.put("tagIds", selectedTagIds);
        // -1 is sent when the post comes from the tag picker result.
        paramMap.put("questionId", questionId);

        sendPostJson("https://school.example/api/web/v2/qa/question/new", paramMap, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String value) {
                BaseResponse<Map<String, Object>> vr = GsonUtils.fromJsonStringType(value, new TypeToken<BaseResponse<Map<String, Object>>>() {
                }.getType());
                // With status 200, a true hasQuestioned shows the server message, and a
                // postSuccess of false shows it in a dialog. In both cases the screen stays open.
                // Otherwise a stat event is logged and the screen closes without setting a result.
                if (200 == vr.getStatus()) {
                    Map<String, Object> jsonObject = vr.getData();
                    Object hasQuestioned = jsonObject.get("hasQuestioned");

                    if (hasQuestioned != null && (Boolean) hasQuestioned) {
                        String msg = vr.getMessage();
                        ToastUtils.showToast(msg);
                    } else {
                        Object pay = jsonObject.get("postSuccess");
                        if (null != pay && !((Boolean) pay)) {
                            showDialog(R.string.v2_dialog_common_title, vr.getMessage());
                            return;
                        }
                        onStatEvent("QAQuestionCreated", "有问必答提问成功");
                        ToastUtils.showToast("提问成功!");
                        finish();
                    }
                } else {
                    // Non-200 responses show the server message and keep the editor open for
                    // another try.
                    ToastUtils.showToast(vr.getMessage());
                }
            }
        });
    }

    /**
     * Empty until onEditorFragmentInitialized replaces it with the cached content, which is
     * prepended to every posted question.
     */
    String contentPrefix = "";
    /**
     * Called by the fragment once it is ready, so the fragment setters can only run from here.
     */
    @Override
    public void onEditorFragmentInitialized() {
        editorFragment.setFeaturedImageSupported(true);
        editorFragment.setBlogSettingMaxImageWidth("600");
        editorFragment.setDebugModeEnabled(true);

        String titleText = getIntent().getStringExtra(EXTRA_TITLE_PARAM);
        // The cached content is never put into the editor; it is kept as a prefix and joined to
        // the typed text at post time.
        String contentText = UrlUtils.getCached("CONTENT_PARAM");
        contentPrefix = contentText;
        // A missing draft extra counts as a new post, so the fragment is marked as a local draft.
        boolean isNewPost = getIntent().getBooleanExtra(EXTRA_DRAFT_PARAM, true);
        editorFragment.setTitle(titleText);
        editorFragment.setTitlePlaceholder(getIntent().getStringExtra(EXTRA_TITLE_PLACEHOLDER_PARAM));
        editorFragment.setContentPlaceholder(getIntent().getStringExtra(EXTRA_CONTENT_PLACEHOLDER_PARAM));
        if (isNewPost) {
            editorFragment.setLocalDraft(true);
        } else {
            editorFragment.setLocalDraft(false);
        }

        courseName=getIntent().getStringExtra("courseName");
        int qaType = getIntent().getIntExtra(EditorQAActivity.EXTRA_QA_TYPE_PARAM, EditorQAActivity.QA_TYPE_QUESTION);
        // Answers have no title field, so in answer mode only the content is read and posted.
        if (QA_TYPE_ANSWER == qaType) {
            //答案页面
            editorFragment.hideTitle();
        }
    }

    /**
     * Remembers the source uri and the temp JPEG path for one mediaId, so onMediaRetryClicked can start the upload
     * again.
     */
    private class UploadEntry {

        Uri uri;
        String path;
         public UploadEntry(Uri uri,String path){
             this.uri=uri;
             this.path=path;
         }
        public String getPath() {
            return path;
        }

        public Uri getUri() {
            return uri;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setUri(Uri uri) {
            this.uri = uri;
        }
    }
    public void uploadFile(String mediaId, Uri uri) {
        // An empty mediaId is ignored. A null one would throw, because equals is called on it.
        if(mediaId.equals("")){
            return;
        }
        // When the uri cannot be resolved to an existing file, nothing is stored in
        // pendingUploads, so retry has nothing to replay.
        File myFile = FileUtils.getFileFromUri(getBaseContext(), uri);
        if (myFile == null || !myFile.exists()) {
            ToastUtils.showToast("非法文件!");
            return;
        }
        // The upload sends a downsampled temporary JPEG at this path, not the original file, so
        // videos and other files are also run through bitmap decoding.
        final String path=ImageUtils.saveTempJpeg(ImageUtils.decodeSampledBitmap(myFile.getAbsolutePath()));

        UploadEntry uploadEntry=new UploadEntry(uri,path);
        // Stored before the upload starts, so a retry through onMediaRetryClicked works even after a failure. A
        // repeated mediaId replaces the earlier entry.
        pendingUploads.put(mediaId,uploadEntry);

        MediaFile mediaFile = new MediaFile();
        mediaFile.setMediaId(mediaId);
        // Video is detected only by the uri text containing "video".
        mediaFile.setVideo(uri.toString().contains("video"));

        String objectKey = buildObjectKey(mediaId);

        // The fragment gets the local uri before uploading. The remote URL is passed to onMediaUploadSucceeded under
        // the same mediaId on success.
        editorFragment.appendMediaFile(mediaFile, uri.toString(), null);
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest("qa-prod", objectKey, path);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                String percent="currentSize: " + currentSize + " totalSize: " + totalSize;
                // Example: 256 of 1024 bytes gives 25.0. A totalSize of 0 gives NaN or infinity,
                // because float division does not throw.
                float progress=((float) currentSize / totalSize)*100;
                editorFragment.onMediaUploadProgress(mediaId,progress);
            }
        });
        ossClient.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                MediaFile mediaFile=new MediaFile();
                mediaFile.setMediaId(mediaId);
                // The remote URL is a fixed public host followed by the same objectKey the file
                // was uploaded under.
                mediaFile.setFileURL("http://qa.school.example/" + objectKey);
                editorFragment.onMediaUploadSucceeded(mediaId,mediaFile);
                // The entry is removed only on success, so a failed upload stays in pendingUploads
                // for onMediaRetryClicked.
                if(EditorQAActivity.this.pendingUploads.containsKey(mediaId)){
                    EditorQAActivity.this.pendingUploads.remove(mediaId);
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                String errMsg = "";
                // Both exceptions can be set. The service message then wins, since it is assigned
                // last.
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    errMsg = clientExcepion.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());

                    errMsg = serviceException.toString();
                }
                ToastUtils.showToast("文件上传失败， " + errMsg);
                // Marks the media as failed in the fragment, which is what offers the retry that
                // reaches onMediaRetryClicked.
                EditorQAActivity.this.editorFragment.onMediaUploadFailed(mediaId,errMsg);
            }
        });

    }

    @Override
    public void saveMediaFile(MediaFile mediaFile) {
    }

    @Override
    public void onSettingsClicked() {

    }

    @Override
    public void onMediaUploadCancelClicked(String mediaId, boolean isVideo) {

    }

    @Override
    public void onVideoPressInfoRequested(String media) {

    }

    @Override
    public String onAuthHeaderRequested(String mediaId) {

        return "";
    }

    /**
     * Re-runs uploadFile in full from the stored uri: the image is decoded again into a new temp
     * JPEG, appended to the fragment again, and the entry is replaced. Unknown ids are ignored.
     */
    @Override
    public void onMediaRetryClicked(String mediaId) {
        if(pendingUploads.containsKey(mediaId)){
            UploadEntry uploadEntry=pendingUploads.get(mediaId);
           uploadFile(mediaId,uploadEntry.getUri());
        }
    }

    @Override
    public void onAddMediaClicked() {

    }

    @Override
    public void onMediaDropped(ArrayList<Uri> mediaUris) {
    }

    @Override
    public void onRequestDragAndDropPermissions(DragEvent dragEvent) {

    }

    @Override
    public void onFeaturedImageChanged(long mediaId) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent ends handling for every request code, so a picker closed without data
        // posts nothing.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_TAGS) {
            // The picker returns the ids as a JSON string. For example "[3,7]" replaces the list
            // with 3 and 7.
            selectedTagIds.clear();
            String tags = data.getStringExtra("tags-text");
            List<Integer> selectedTags = GsonUtils.fromJsonStringType(tags, new TypeToken<List<Integer>>() {
            }.getType());
            for (Integer integer : selectedTags) {
                selectedTagIds.add(integer);
            }
            try {
                String qaTitle = editorFragment.getTitle().toString();
                String qaContent = editorFragment.getContent().toString();
                // Non-greedy match: each width=" attribute is removed up to its own closing
                // quote.
                String contentWithoutSize = qaContent.replaceAll("width=\".*?\"", "");
                // Example: <img width="600" height="400" src="a"> keeps only src, so the server
                // gets images without fixed sizes.
                contentWithoutSize = contentWithoutSize.replaceAll("height=\".*?\"", "");
                // -1 is passed, so picker-driven posts never carry an intent question id.
                validateAndPostQuestion(qaTitle, contentWithoutSize, -1);
            } catch (EditorFragment.IllegalEditorStateException e) {
                ToastUtils.showToast("编辑问题内容有问题,请重新编辑问题！");
            }
            return;
        }
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            // The timestamp becomes both the fragment's media id and the object key suffix. Two
            // picks in the same millisecond share an id.
            String mediaId = String.valueOf(System.currentTimeMillis());
            Uri uri = data.getData();
            // The upload only starts when editorFragment is also an
            // org.wordpress.android.editor.EditorMediaUploadListener.
            if (editorFragment instanceof org.wordpress.android.editor.EditorMediaUploadListener) {
                uploadFile(mediaId, uri);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // pendingUploads exists only from here on, so upload callbacks that read it must come
        // after onCreate.
        this.pendingUploads=new HashMap<>();
    }

    /**
     * 初始化OSS,可以在App启动时初始化
     */
    public OSS initOssClient(String endpoint) {
        // Credentials come from StsTokenProvider. Requests time out after 15 s on connect and
        // socket, at most 5 run at once, and a failed request is retried up to 2 times.
        StsTokenProvider stsTokenProvider = new StsTokenProvider();
        ossConfig = new ClientConfiguration();
        ossConfig.setConnectionTimeout(15 * 1000);
        ossConfig.setSocketTimeout(15 * 1000);
        ossConfig.setMaxConcurrentRequest(5);
        ossConfig.setMaxErrorRetry(2);
        ossClient = new OSSClient(getApplicationContext(), endpoint, stsTokenProvider, ossConfig);
        return ossClient;
    }


    @Override
    public void onTrackableEvent(EditorFragmentAbstract.TrackableEvent event) {
        // Editor events are only logged, not sent anywhere.
        AppLog.d(AppLog.T.EDITOR, "Trackable event: " + event);

    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // This is the only place editorFragment is set. If no EditorFragment attaches, every later
        // editorFragment call fails.
        super.onAttachFragment(fragment);
        if (fragment instanceof EditorFragment) {
            editorFragment = (EditorFragment) fragment;
        }
    }

    @Override
    public void onBackPressed() {
        // While "image-settings" is visible, back goes to its dismissFragment() and the editor stays open.
        // Otherwise the screen closes as cancelled.
        Fragment fragment = getFragmentManager().findFragmentByTag("image-settings");
        // The cast relies on the fragment tagged "image-settings" being an
        // ImageSettingsDialogFragment.
        if (fragment != null && fragment.isVisible()) {
            ((ImageSettingsDialogFragment) fragment).dismissFragment();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // ACTION_PICK is replaced with ACTION_GET_CONTENT in both cases below before launch.
        Intent intent = new Intent(Intent.ACTION_PICK);
        switch (item.getItemId()) {
            // Opens a chooser under REQUEST_CODE_PICK_IMAGE_FALLBACK with no permission check.
            case TYPE_PICK_IMAGE:
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                Intent chooser =
                        Intent.createChooser(intent, getString(R.string.select_image_fail));
                startActivityForResult(chooser, REQUEST_CODE_PICK_IMAGE_FALLBACK);
                return true;

            case TYPE_UNSET:
                // Without read permission the item still counts as handled, and no chooser opens.
                if (!checkReadStoragePermission()) {
                    return true;
                }
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                Intent chooser2 =
                        Intent.createChooser(intent, getString(R.string.select_image));
                // The picked image returns as REQUEST_CODE_PICK_IMAGE, which starts uploadFile in
                // onActivityResult.
                startActivityForResult(chooser2, REQUEST_CODE_PICK_IMAGE);
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the TYPE_UNSET item is offered, so the menu leads to the permission-checked picker.
        menu.add(0, TYPE_UNSET, 0, getString(R.string.select_image));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 94 is handled. A grant needs exactly one result, and it must be
        // granted.
        if (requestCode == 94) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The tip shows only while "first-question" is still true, which is also its
                // default. Its click stores false, then restarts this screen with the same intent.
                if (PreferenceUtils.getBoolean2("first-question", true)) {
                    showDialog(R.string.qa_tip_title, R.string.qa_tip_content, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PreferenceUtils.putValue("first-question", false);
                            finish();
                            gotoActivityFade(getIntent());
                        }
                    });
                }
            } else {
                // Any denial, or a result count other than one, shows the no-permission dialog.
                PermissionUtils.showNoPermissionDialog(this, permissions, grantResults);
            }
        }
    }
}

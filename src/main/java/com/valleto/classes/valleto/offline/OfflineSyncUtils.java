/*
 * Keeps a profile's offline learning progress and question content in step with the server. The
 * save methods pass records straight to LocalStatusHelper. syncOfflineData later reads the four
 * record kinds back, turns each record into a map, posts them all as one JSON body, and on success
 * calls clearLocalStatus with a time taken before the reads. fetchQuestionImages downloads a
 * bullet's questions, stores the raw response, then uses parseImages to find image references in
 * each question's decrypted content and puts the downloaded bitmaps into ImageCacheManager.
 */
package com.valleto.classes.valleto.offline;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Question;
import com.valleto.classes.valleto.model.db.BulletVideoStatus;
import com.valleto.classes.valleto.model.db.BulletsStatus;
import com.valleto.classes.valleto.model.db.LocalStatusHelper;
import com.valleto.classes.valleto.model.db.QuestionStatus;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.FileUtils2;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 离线状态操作。记录和同步状态。
 */
public class OfflineSyncUtils {

    /**
     * Removes all three kinds of pending records that this profile saved before savedBefore
     * together, so none of them is uploaded twice.
     */
    public static void clearLocalStatus(int profilesId, long savedBefore) {
        LocalStatusHelper.clearBulletStatus(profilesId, savedBefore);
        LocalStatusHelper.clearQuestionStatus(profilesId, savedBefore);
        LocalStatusHelper.clearBulletVideoStatus(profilesId, savedBefore);
    }

    /**
     * Pass-through to LocalStatusHelper; syncOfflineData later sends what it stores under
     * questionLogs with these same four fields.
     */
    public static void saveQuestion(int profilesId, int questionId, int courseId, int questionsStatus,
                                    String studentAnswer) {
        LocalStatusHelper.saveQuestionStatus(profilesId, questionId, courseId, questionsStatus, studentAnswer);
    }

    /**
     * Read back during sync by getBulletLogs or getStartBulletLogs, which select stored bullet
     * rows by status value.
     */
    public static void saveBulletFinished(int profilesId, int courseId, int bulletId) {
        LocalStatusHelper.saveBulletFinishedStatus(profilesId, courseId, bulletId);
    }

    public static void saveBulletStart(int profilesId, int courseId, int bulletId) {
        LocalStatusHelper.saveBulletStartStatus(profilesId, courseId, bulletId);
    }

    /**
     * status is sent later as actionType, and the row's own time stamp as actionTime.
     */
    public static void saveBulletVideo(int profilesId, int bulletId, int courseId, int videoId, String vpath,
                                       int status) {
        LocalStatusHelper.saveBulletVideoStatus(profilesId, bulletId, courseId, videoId, vpath, status);
    }

    /**
     * Builds one map per stored question status, keyed by the names the sync body uses; an empty
     * store gives an empty list, which is still sent.
     */
    private static List<Map<String, Object>> getQuestionLogs(int profilesId) {
        List<Map<String, Object>> questionLogs = new ArrayList<Map<String, Object>>();
        List<QuestionStatus> statusList = LocalStatusHelper.getQuestionsStatus(profilesId);
        for (QuestionStatus st : statusList) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("questionId", st.getQuestionId());
            m.put("courseId", st.getCourseId());
            m.put("questionStatus", st.getQuestionStatus());
            m.put("studentAnswer", st.getStudentAnswer());
            questionLogs.add(m);
        }
        return questionLogs;
    }

    private static List<Map<String, Object>> getBulletLogs(int profilesId) {
        List<Map<String, Object>> bulletLogs = new ArrayList<Map<String, Object>>();
        // Only rows with status 2 go out here as bulletLogs; rows with status 1 are sent
        // separately by getStartBulletLogs under startBulletLogs.
        List<BulletsStatus> bulletStatus = LocalStatusHelper.getBulletByStatus(profilesId, 2);
        for (BulletsStatus b : bulletStatus) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("bulletId", b.getBulletId());
            m.put("courseId", b.getCourseId());
            bulletLogs.add(m);
        }
        return bulletLogs;
    }

    private static List<Map<String, Object>> getStartBulletLogs(int profilesId) {
        List<Map<String, Object>> startBulletLogs = new ArrayList<Map<String, Object>>();
        List<BulletsStatus> bulletStatus = LocalStatusHelper.getBulletByStatus(profilesId, 1);
        for (BulletsStatus b : bulletStatus) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("bulletId", b.getBulletId());
            m.put("courseId", b.getCourseId());
            startBulletLogs.add(m);
        }
        return startBulletLogs;
    }

    private static List<Map<String, Object>> getOfflineVideoLogs(int profilesId) {
        List<Map<String, Object>> offlineVideoLogs = new ArrayList<Map<String, Object>>();
        List<BulletVideoStatus> status = LocalStatusHelper.getBulletVideoStatus(profilesId);
        for (BulletVideoStatus bv : status) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("bulletId", bv.getBulletId());
            m.put("courseId", bv.getCourseId());
            m.put("videoId", bv.getVideoId());
            m.put("vpath", bv.getVpath());
            // getTime() turns the stored time stamp into a plain number, so the JSON carries a
            // number rather than a date object.
            m.put("actionTime", bv.getTimeStamp().getTime());
            m.put("actionType", bv.getStatus());
            offlineVideoLogs.add(m);
        }
        return offlineVideoLogs;
    }

    /**
     * 同步离线状态
     *
     * @param profilesId
     */
    public static void syncOfflineData(final int profilesId) {
        // Taken before any record is read, so records saved while the request is in flight carry a
        // later time and survive the clear that runs on success.
        final long snapshotTime = System.currentTimeMillis();
        Map<String, Object> namedParams = new HashMap<String, Object>();
        namedParams.put("questionLogs", getQuestionLogs(profilesId));
        namedParams.put("bulletLogs", getBulletLogs(profilesId));
        namedParams.put("startBulletLogs", getStartBulletLogs(profilesId));
        namedParams.put("offlineVideoLogs", getOfflineVideoLogs(profilesId));

        // org.json wraps the nested lists and maps into JSON arrays and objects; empty lists
        // become empty arrays, and the request is sent even when every list is empty.
        final JSONObject jsonRequest = new JSONObject(namedParams);

        String url = "https://school.example/api/questions/offline/sync";
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                url, jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Local records are deleted only after the server accepts the upload, and only
                // those saved before it was taken. On error they stay in the database and are sent
                // again on the next sync.
                clearLocalStatus(profilesId, snapshotTime);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Nothing else happens on failure; no retry is scheduled here.
                ToastUtils.showToast("同步本地数据失败...");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Client headers go in first and super's are laid over them, so super's value wins
                // on a clashing key; getClientHeaders must return a map that accepts putAll.
                Map<String, String> headers = AppUtils.getClientHeaders();
                headers.putAll(super.getHeaders());
                return headers;
            }

        };

        // The POST is never answered from Volley's cache, so each sync reaches the server.
        request.setShouldCache(false);
        ValleToApplication.getInstance().addRequest(request);
    }

    /**
     * 获取并缓存指定子弹下的题目图片
     *
     * @param profilesId
     * @param uid
     * @param bulletId
     */
    public static void fetchQuestionImages(int profilesId, int uid, int bulletId) {
        String url = ApiUrls.buildBulletQuestionsUrl(uid, bulletId);
        // Each image found leads to its own ImageRequest, queued independently, so some images can
        // end up cached while others fail.
        final Request<String> request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String fullResponseString) {
                        //保存到数据库
                        saveQuestion(fullResponseString);

                        //获取图片地址
                        List<Question> questions = fullResponseStringToQuestions(fullResponseString);
                        // The raw string is stored before it is parsed, so the database copy is
                        // already saved before the image step runs.
                        List<ImageInfo> list;
                        for (Question question : questions) {
                            list = parseImages(question.getDecryptContent());
                            //下载图片
                            for (final ImageInfo image : list) {
                                //TODO 确定下载的图片尺寸
                                ImageRequest imageRequest = new ImageRequest(image.getUrl(), new Response.Listener<Bitmap>() {
                                    @Override
                                    public void onResponse(Bitmap response) {
                                        //放入图片缓存
                                        ImageCacheManager.getInstance().putBitmap(image.getUrl(), response);
                                    }
                                }, 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    }
                                });
                                // Width and height of 0 ask Volley to decode at full size with
                                // ARGB_8888; the bitmap is cached under its URL, and on error the
                                // image is simply not cached.
                                ValleToApplication.getInstance().getRequestQueue().add(imageRequest);
                            }
                        }

                    }

                    private void saveQuestion(String fullResponseString) {
                        // The whole response string is stored, not only the parsed questions.
                        LocalStatusHelper.saveQuestion(profilesId, bulletId, uid, fullResponseString);
                    }

                    private List<Question> fullResponseStringToQuestions(String fullResponseString) {
                        // The anonymous TypeToken subclass keeps the generic type List<Question>
                        // at run time, so Gson builds Question objects rather than generic maps;
                        // the list is then taken from getData().
                        BaseResponse<List<Question>> response = GsonUtils.fromJsonStringType(fullResponseString,
                                new TypeToken<BaseResponse<List<Question>>>() {
                                }.getType());

                        return response.getData();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Unlike the sync POST, this GET may be answered from Volley's cache when a cached copy
        // exists.
        request.setShouldCache(true);
        ValleToApplication.getInstance().addRequest(request);
    }

    public static List<ImageInfo> parseImages(String decryptJson) {
        List<ImageInfo> infos = new ArrayList<ImageInfo>();
        // The directory string is joined to key and fileName with no separator added before key,
        // so it is used exactly as returned.
        String questionsDirectory = FileUtils2.getQuestionsDirectory();

        String key, keyString = "";
        // Exactly one whitespace character must sit on each side of the colon, and the key may
        // hold only letters, digits and underscores; with several matches the last one wins
        // because the loop keeps overwriting keyString.
        Pattern pattern = Pattern.compile("\"encriptKey\"\\s\\:\\s\"(\\w+)\"");
        Matcher matcher = pattern.matcher(decryptJson);
        while (matcher.find()) {
            keyString = matcher.group(1);
        }
        // The folder is the key's first two characters; keyString must have at least two
        // characters or substring throws.
        key = keyString.substring(0, 2);

        // The captured number is the whole run of digits inside the div and is made zero-based,
        // so key "ab12" with div content 3 gives "ab12.2.png", fetched from and stored under
        // folder "ab". The escaped quotes match because the HTML sits inside a JSON string value.
        pattern = Pattern.compile("<div class=\\\\\"pzquestiontableimage\\\\\">([0-9]+)</div>");
        matcher = pattern.matcher(decryptJson);
        String fileName;
        String localPath;
        String url;
        while (matcher.find()) {
            // A div holding 0 gives index -1, as in ab12.-1.png; a digit run too long for an int
            // makes Integer.valueOf throw.
            fileName = keyString + "." + (Integer.valueOf(matcher.group(1)) - 1) + ".png";
            url = "https://lessons.school.example/img/questions/" + key + "/" + fileName;
            localPath = questionsDirectory + key + "/" + fileName;
            // The constructor takes folder second and localPath third; all images of one question
            // share the same key and folder.
            infos.add(new ImageInfo(fileName, key, localPath, url));
        }
        return infos;
    }

    /**
     * Holds where one question image lives remotely and locally. Setters change one field at a
     * time and nothing recomputes the others, so url and localPath stay consistent only if a
     * caller sets them together.
     */
    public static class ImageInfo {
        private String fileName;
        private String localPath;
        private String folder;
        private String url;


        public ImageInfo(String fileName, String folder, String localPath, String url) {
            this.fileName = fileName;
            this.folder = folder;
            this.localPath = localPath;
            this.url = url;
        }

        public String getFileName() {
            return fileName;
        }

        public String getLocalPath() {
            return localPath;
        }

        public String getFolder() {
            return folder;
        }

        public String getUrl() {
            return url;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public void setFolder(String folder) {
            this.folder = folder;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Turns on JavaScript, then hands the view to AppUtils.secureWebView, so any settings that
     * call makes are applied after JavaScript is already enabled.
     */
    private void setupWebView(WebView webView, List<Question> questions) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        AppUtils.secureWebView(webView);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0指滚动条不占用空间，直接覆盖在网页上
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts get the default WebChromeClient handling, exactly as if no override
                // existed.
                return super.onJsAlert(view, url, message, result);
            }

        });

    }

}

/*
 * Loads a course's learning diagnosis from the server and shows it as header statistics, a chart
 * drawn by a local WebView page, and a list of books below. The response fills the diagnosis
 * field, which feeds ChartDataBridge, the header text views and the book adapter; the bridge
 * serializes it to JSON for the page's script. The share button turns the same statistics, plus
 * the student and course names, into a map and opens ShareActivity with it, but only once the
 * diagnosis has loaded. A scroll listener tracks how far the list has moved and has the chart
 * redraw when the header returns into view.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.DiagnosisBookAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Course;
import com.valleto.classes.valleto.model.DiagnosisModel;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class DiagnosisActivity extends BaseActivity {

    private TextView titleText;

    private ImageView shareButton;
    private DiagnosisModel diagnosis;
    private SuperRecyclerView bookList;
    private DiagnosisBookAdapter bookAdapter;
    private WebView chartWebView;
    private TextView totalDaysText;
    private TextView videoCountText;
    private TextView videoTimeText;
    private TextView questionCountText;
    private TextView questionPercentText;
    /**
     * Running sum of vertical scroll deltas in pixels, standing in for the list's offset from the
     * top.
     */
    private int scrollY = 0;

    /**
     * Cleared once the header has scrolled past the threshold, so the chart is reloaded only once
     * per return.
     */
    private boolean chartVisible = true;
    private View headerView;

    /**
     * Exposed to the page's JavaScript as diagnosisJsInterface; each getChartData call serializes
     * the diagnosis it was built with.
     */
    public class ChartDataBridge {
        private DiagnosisModel diagnosis;
        public ChartDataBridge(DiagnosisModel diagnosis) {

            this.diagnosis = diagnosis;
        }
        @JavascriptInterface
        public String getChartData() {
            return GsonUtils.toJson(diagnosis);
        }
    }

    /**
     * Combines the stored student, the course saved as JSON in preferences, and the loaded
     * diagnosis into string values for the share page; video time is divided by 60 for minutes.
     */
    private Map<String, String> buildShareParams() {

        String courseJson = PreferenceUtils.getString2("course_json");
        Course course = GsonUtils.fromJsonString(courseJson, Course.class);

        Map<String, String> params = new HashMap<>();
        Student student = PreferenceUtils.getStudent();
        params.put("userName", student.getNickname());
        params.put("courseName", course.getCourseName());
        params.put("totalDays", diagnosis.getTotalDays() + "");
        params.put("videoCount", diagnosis.getTotalVideoCount() + "");

        // 分钟
        params.put("videoTime", diagnosis.getTotalVideoTime() / 60 + "");
        params.put("questionCount", diagnosis.getTotalAnsweredQuestionCount() + "");
        int questionsCount = diagnosis.getTotalQuestionsCount();
        int questionsRightCount = diagnosis.getTotalQuestionsRightCount();
        DecimalFormat formater = new DecimalFormat("######0.00");
        // Example: a right rate of 0.8567 becomes "85.67%"; the pattern keeps two decimals, so 0.5
        // gives "50.00%".
        params.put("questionPercent", formater.format(diagnosis.getQuestionsRightRate() * 100) + "%");
        params.put("avatar", student.getAvatarUrl());
        return params;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_diagnosis;
    }

    @Override
    protected void onViewClicked(int resId) {
        // Sharing does nothing until the request has filled diagnosis, since buildShareParams
        // reads its values.
        if (resId == R.id.iv_share && diagnosis != null) {
            Intent i = new Intent(this, ShareActivity.class);
            Bundle b = new Bundle();
            // The share page name and the parameter map as JSON travel together in the extras
            // bundle.
            b.putString("url", "diagnosis_share.html");
            b.putString("data", GsonUtils.toJson(buildShareParams()));
            i.putExtras(b);
            gotoActivity(i);
        }
    }

    @Override
    protected void initView() {
        titleText = findViewById2(R.id.tv_toolbar_title);
        titleText.setText("您和启航一起走过");
        shareButton = findViewById2(R.id.iv_share);
        bookList = findViewById2(R.id.bookList);
        LinearLayoutManager mGridlayoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        bookList.setLayoutManager(mGridlayoutManager);
        bookList.getRecyclerView().setHasFixedSize(true);
        bookList.getRecyclerView().setItemAnimator(null);
        bookAdapter = new DiagnosisBookAdapter();
        // Inflated against the RecyclerView without attaching, then added as the adapter's header
        // so it scrolls with the books.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_diagosis_header, bookList.getRecyclerView(), false);
        bookAdapter.addHeaderView(headerView);

        totalDaysText = headerView.findViewById(R.id.tv_total_day);
        videoCountText = headerView.findViewById(R.id.tv_video_count);
        videoTimeText = headerView.findViewById(R.id.tv_video_time);
        questionCountText = headerView.findViewById(R.id.tv_question_count);
        questionPercentText = headerView.findViewById(R.id.tv_question_percent);

        chartWebView = headerView.findViewById(R.id.wv_diagnosis_chart);
        WebSettings webSettings = chartWebView.getSettings();
        // JavaScript is needed for the bridge and the load() call; AppUtils.secureWebView then
        // applies its own settings to the same view.
        webSettings.setJavaScriptEnabled(true);
        AppUtils.secureWebView(chartWebView);

        int courseId = getIntExtra2("courseId");
        sendGetRequest(ApiUrls.buildDiagnosisUrl(courseId), new BaseResponseListener(this) {

            @Override
            protected void processResponse(String body) {
                Type responseType = new TypeToken<BaseResponse<DiagnosisModel>>() {}.getType();
                BaseResponse<DiagnosisModel> result = GsonUtils.fromJsonStringType(body, responseType);

                diagnosis = result.getData();

                // The bridge is registered before the page is loaded so its script can reach it.
                ChartDataBridge bridge = new ChartDataBridge(diagnosis);
                chartWebView.addJavascriptInterface(bridge, "diagnosisJsInterface");
                // The timestamp query makes each load a distinct URL so a cached copy of the page
                // is not reused.
                chartWebView.loadUrl("file:///android_asset/diagnosis.html?t=" + System.currentTimeMillis());
                // load() runs after a 300 ms delay to give the page time to load; the page then
                // pulls its data through the bridge.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chartWebView.loadUrl("javascript:load();");
                    }
                }, 300);

                // These header values match the ones built in buildShareParams, including the
                // division of video time by 60.
                totalDaysText.setText(diagnosis.getTotalDays() + "");
                videoCountText.setText(diagnosis.getTotalVideoCount() + "");

                // 分钟
                videoTimeText.setText(diagnosis.getTotalVideoTime() / 60 + "");
                questionCountText.setText(diagnosis.getTotalAnsweredQuestionCount() + "");

                DecimalFormat formater = new DecimalFormat("######0.00");
                questionPercentText.setText(formater.format(diagnosis.getQuestionsRightRate() * 100) + "%");

                // The adapter is attached only now, so the header and books appear together once
                // data arrives.
                bookList.setAdapter(bookAdapter);
                bookAdapter.setData(result.getData().getBooks());
                bookAdapter.notifyDataSetChanged();
            }
        });

        // reload the chart when the header scrolls back into view
        bookList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: deltas of 300 then 200 give scrollY 500; scrolling back up adds
                // negative deltas.
                scrollY += dy;
                AppLog.logInfo("setOnScrollListener , scrollTop = " + scrollY);
                // The threshold is 420 dp in pixels, e.g. 1260 px at density 3; past it the chart
                // counts as hidden, and back below it load() runs once. At exactly the threshold
                // neither branch changes the flag.
                int height = DensityUtils.dpToPx(420f);
                AppLog.logInfo("height = ====  " + height);
                if (scrollY > height) {
                    AppLog.logInfo("setOnScrollListener chart is hidden ");
                    chartVisible = false;
                }
                if (scrollY < height) {
                    if (!chartVisible) {
                        chartWebView.loadUrl("javascript:load();");
                        chartVisible = true;
                    }
                }
            }
        });
        setOnClickListeners(shareButton);
    }
}

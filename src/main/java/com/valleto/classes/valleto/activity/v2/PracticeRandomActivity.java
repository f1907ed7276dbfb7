/*
 * Sets up a random practice session: the user picks a book, a reading section and a question
 * count, then starts. initView reads the course id and status, shows the defaults (ids of -1, ten
 * questions), and requests dropdown data for the course. Click listeners are attached only when
 * that response arrives, so the pickers and the start button do nothing until selectBoxJson
 * exists. The book and reading pickers open PracticeChapterSelectActivity with that JSON and the
 * current ids. The count picker opens V2CommonSelectActivity with a list read from assets. Each
 * picker returns through onActivityResult under its own request code. startPractice passes the
 * chosen values to PracticeDetailActivity as practice type 9.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.v2.V2PracticeBookQuestionCount;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.AssetUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 随机练习
 */
public class PracticeRandomActivity extends BaseActivity {

    /**
     * Three distinct codes let onActivityResult tell which picker sent the result.
     */
    private final static int QUESTION_COUNT_REQUEST_CODE = 997;
    private final static int READING_REQUEST_CODE = 998;
    private final static int BOOK_REQUEST_CODE = 999;

    private int courseId;
    private int courseStatus;

    /**
     * -1 stands for no specific book; whenever a result carries -1, the label is reset to the
     * default text.
     */
    private int bookId = -1;
    private String bookName = "全部";

    private int readingId = -1;
    private String readingName = "全部";

    /**
     * The number is what goes to the practice screen; the text is only for the label. A picker key
     * of -1 switches the label to the default text.
     */
    private int questionCount = 10;
    private String questionCountText = "10";

    /**
     * The dropdown data serialised back to JSON, so that it can travel as a string extra to the
     * chapter picker; it stays null until the response arrives.
     */
    private String selectBoxJson;

    private View bookView, readingView, questionCountView;
    private TextView bookNameView, readingNameView, questionCountTextView, questionTotalView, startView;

    /**
     * Holds the parsed dropdown response; only its data part is used, to build selectBoxJson.
     */
    private BaseResponse<List<V2PracticeBookQuestionCount>> questionCountResponse;

    private void startPractice() {
        Intent intent = new Intent(this, PracticeDetailActivity.class);
        // Practice type 9 plus the current selections; -1 ids are passed through unchanged when
        // nothing specific was chosen.
        intent.putExtra("practiceType", 9);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseStatus", courseStatus);
        intent.putExtra("bookId", bookId);
        intent.putExtra("readingId", readingId);
        intent.putExtra("selected-question-count", questionCount);
        gotoActivity(intent);
    }

    private void loadQuestionCounts() {
        sendGetRequest(ApiUrls.buildDropdownUrl(courseId), new BaseResponseListener(this) {
            @Override
            protected void processResponse(String content) {
                Type typeToken = new TypeToken<BaseResponse<List<V2PracticeBookQuestionCount>>>() {
                }.getType();
                questionCountResponse = GsonUtils.fromJsonStringType(content, typeToken);
                // Serialises only the data part, dropping the response envelope.
                selectBoxJson = GsonUtils.toJson(questionCountResponse.getData());
                // Enabling the four views here, rather than in initView, means no picker can open
                // without the JSON it needs.
                setOnClickListeners(bookView, readingView, startView, questionCountView);
            }
        });

    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.v_book:

                Intent bookIntent = new Intent(this, PracticeChapterSelectActivity.class);
                Bundle bookBundle = new Bundle();
                // The book and reading intents carry the same JSON and both current ids; only the
                // select-box type string differs.
                bookBundle.putString("practice-select-box-response", selectBoxJson);
                bookBundle.putInt("selected-book-id", bookId);
                bookBundle.putInt("selected-reading-id", readingId);
                bookBundle.putString("practice-select-box-type", "book");

                bookIntent.putExtras(bookBundle);
                gotoActivityForResult(bookIntent, BOOK_REQUEST_CODE);

                break;
            case R.id.v_reading:

                Intent readingIntent = new Intent(this, PracticeChapterSelectActivity.class);
                Bundle readingBundle = new Bundle();
                readingBundle.putString("practice-select-box-response", selectBoxJson);
                readingBundle.putInt("selected-book-id", bookId);
                readingBundle.putInt("selected-reading-id", readingId);
                readingBundle.putString("practice-select-box-type", "reading");

                readingIntent.putExtras(readingBundle);

                gotoActivityForResult(readingIntent, READING_REQUEST_CODE);

                break;
            case R.id.v_question_count:

                Intent questionCountIntent = new Intent(this, V2CommonSelectActivity.class);
                Bundle questionCountBundle = new Bundle();
                // Reads the option list from the bundled asset on every tap. The current count is
                // sent as a string key, so 10 becomes "10".
                questionCountBundle.putString("common-select-box-json", AssetUtils.readAssetText("random-question-count-list.json"));
                questionCountBundle.putString("selected-key", "" + questionCount);
                questionCountBundle.putBoolean("has-default", false);
                questionCountIntent.putExtras(questionCountBundle);
                gotoActivityForResult(questionCountIntent, QUESTION_COUNT_REQUEST_CODE);
                break;
            case R.id.tv_start:
                // 开始练习
                startPractice();
                break;
            default:
                // Any other id only shows a toast.
                ToastUtils.showToast("没有处理的button");
                break;

        }
    }

    @Override
    protected void initView() {
        courseId = getIntExtra2("courseId");
        courseStatus = getIntExtra2("courseStatus");
        setToolbarTitle("随机练习");

        bookView = findViewById2(R.id.v_book);
        readingView = findViewById2(R.id.v_reading);
        questionCountView = findViewById2(R.id.v_question_count);
        questionCountTextView = findViewById2(R.id.tv_question_count_text);
        bookNameView = findViewById2(R.id.tv_book_name);
        readingNameView = findViewById2(R.id.tv_reading_name);
        questionTotalView = findViewById2(R.id.tv_question_total);
        startView = findViewById2(R.id.tv_start);

        // The labels start from the field defaults, before any picker has returned.
        bookNameView.setText(bookName);
        readingNameView.setText(readingName);
        questionCountTextView.setText(questionCountText);

        loadQuestionCounts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick leaves every selection unchanged.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case BOOK_REQUEST_CODE:
                // A missing extra falls back to -1, and in that case the returned name is replaced
                // by the default text.
                bookId = data.getIntExtra("bookId", -1);
                bookName = data.getStringExtra("bookName");
                if (bookId == -1) bookName = "全部";
                bookNameView.setText(bookName);
                // 重置章节内容
                readingId = -1;
                readingName = "全部";
                readingNameView.setText(readingName);
                break;
            case READING_REQUEST_CODE:
                readingId = data.getIntExtra("readingId", -1);
                readingName = data.getStringExtra("readingName");
                if (readingId == -1) readingName = "全部";
                readingNameView.setText(readingName);
                break;
            case QUESTION_COUNT_REQUEST_CODE:
                // The picker returns the key as a string, so "20" is parsed to 20; "-1" gives -1
                // and the default label.
                questionCount = Integer.valueOf(data.getStringExtra("selected-key"));
                questionCountText = data.getStringExtra("selected-value");
                if (questionCount == -1) questionCountText = "全部";
                questionCountTextView.setText(questionCountText);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_practice_random;
    }
}

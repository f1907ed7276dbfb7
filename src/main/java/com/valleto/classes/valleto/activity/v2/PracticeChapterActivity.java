/*
 * Lets the user narrow a course's chapter practice by book and reading, then starts it. initView
 * reads the courseId and courseStatus extras, shows 全部 for both filters and requests the dropdown
 * data. The book, reading and start views get click listeners only after that response, so they do
 * nothing before it arrives. Both pickers open PracticeChapterSelectActivity with the serialized
 * data and the current ids, and their results come back in onActivityResult.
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

import java.lang.reflect.Type;
import java.util.List;

public class PracticeChapterActivity extends BaseActivity {
    private int courseId;
    private int courseStatus;

    /**
     * -1 is paired with the label 全部 throughout this class, both at start and whenever a picker
     * returns -1.
     */
    private int bookId = -1;
    private String bookName = "全部";

    private int readingId = -1;
    private String readingName = "全部";

    private TextView startView;
    private View bookView;
    private TextView bookNameView;
    private View readingView;
    private TextView readingNameView;
    private TextView questionTotalView;

    /**
     * The dropdown list turned back into JSON for the picker; null until loadChapterData's
     * response arrives.
     */
    private String selectBoxResponse;

    /**
     * Distinct request codes tell the two picker results apart in onActivityResult.
     */
    private static final int REQUEST_BOOK = 999;
    private static final int REQUEST_READING = 998;

    private BaseResponse<List<V2PracticeBookQuestionCount>> response;

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_practice_chapter;
    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.v_book:
                Intent bookIntent = new Intent(this, PracticeChapterSelectActivity.class);

                Bundle bookBundle = new Bundle();
                bookBundle.putString("practice-select-box-response", selectBoxResponse);
                bookBundle.putInt("selected-book-id", bookId);
                bookBundle.putInt("selected-reading-id", readingId);
                // The type extra tells the shared picker which list to show; both pickers get both
                // current ids.
                bookBundle.putString("practice-select-box-type", "book");
                bookIntent.putExtras(bookBundle);

                gotoActivityForResult(bookIntent, REQUEST_BOOK);
                break;
            case R.id.v_reading:
                Intent readingIntent = new Intent(this, PracticeChapterSelectActivity.class);

                Bundle readingBundle = new Bundle();
                readingBundle.putString("practice-select-box-response", selectBoxResponse);
                readingBundle.putInt("selected-book-id", bookId);
                readingBundle.putInt("selected-reading-id", readingId);
                readingBundle.putString("practice-select-box-type", "reading");
                readingIntent.putExtras(readingBundle);

                gotoActivityForResult(readingIntent, REQUEST_READING);
                break;
            case R.id.tv_start:
                openPracticeDetail();
                break;
            // Any other id shows a toast and does nothing else.
            default:
                ToastUtils.showToast("没有处理的button");
        }
    }

    private void openPracticeDetail() {
        Intent intent = new Intent(this, PracticeDetailActivity.class);
        // Practice type 5 is passed as is; bookId and readingId may be -1.
        intent.putExtra("practiceType", 5);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseStatus", courseStatus);
        intent.putExtra("bookId", bookId);
        intent.putExtra("readingId", readingId);

        gotoActivity(intent);
    }

    private void loadChapterData() {
        sendGetRequest(ApiUrls.buildDropdownUrl(courseId), new BaseResponseListener(this) {
            @Override
            protected void processResponse(String data) {
                Type type = new TypeToken<BaseResponse<List<V2PracticeBookQuestionCount>>>(){}.getType();
                response = GsonUtils.fromJsonStringType(data, type);
                selectBoxResponse = GsonUtils.toJson(response.getData());
                // Attaching the listeners here, and not in initView, keeps the pickers from
                // opening with a null selectBoxResponse.
                setOnClickListeners(bookView, readingView, startView);
            }
        });
    }

    @Override
    protected void initView() {
        courseId = getIntExtra2("courseId");
        courseStatus = getIntExtra2("courseStatus");
        setToolbarTitle("章节练习");
        bookView = findViewById2(R.id.v_book);
        readingView = findViewById2(R.id.v_reading);

        bookNameView = (TextView) findViewById2(R.id.tv_book_name);
        readingNameView = (TextView) findViewById2(R.id.tv_reading_name);
        questionTotalView = (TextView) findViewById2(R.id.tv_question_total);
        startView = (TextView) findViewById2(R.id.tv_start);

        bookNameView.setText(bookName);
        readingNameView.setText(readingName);

        loadChapterData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, leave the selection unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_BOOK) {
                // Any book result, even the same book, also resets the reading to -1 and 全部.
                // Example: bookId 12 named X shows X and clears the reading, while a returned -1
                // shows 全部 whatever name came back.
                bookId = data.getIntExtra("bookId", -1);
                bookName = data.getStringExtra("bookName");
                if (bookId == -1) {
                    bookName = "全部";
                }
                bookNameView.setText(bookName);

                readingId = -1;
                readingName = "全部";
                readingNameView.setText("全部");
            } else if (requestCode == REQUEST_READING) {
                // A reading result changes only the reading; the book stays as it was.
                readingId = data.getIntExtra("readingId", -1);
                readingName = data.getStringExtra("readingName");
                if (readingId == -1) {
                    readingName = "全部";
                }
                readingNameView.setText(readingName);
            }
        }
    }
}

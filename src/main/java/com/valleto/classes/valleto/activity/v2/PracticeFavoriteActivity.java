/*
 * Shows how many favorited questions a course has and lets the user narrow them by book, reading
 * and subject. From there the user can start a practice on the narrowed set or clear all
 * favorites. Each onResume fetches the favorites tree, keeps it as both the parsed response and a
 * JSON string, and recomputes the overall total and the count for the current filter. Each filter
 * is picked in PracticeChapterSelectActivity, which receives that JSON string and the current ids
 * and returns an id and name to onActivityResult. Because onResume follows the result, the reload
 * refreshes the counts. Choosing a higher level resets the lower ones to all.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.v2.PracticeQuestionCountAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.v2.V2PracticeBookQuestionCount;
import com.valleto.classes.valleto.model.v2.V2PracticeReadingQuestionCount;
import com.valleto.classes.valleto.model.v2.V2PracticeSubjectQuestionCount;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PracticeFavoriteActivity extends BaseActivity {

    /**
     * Read from the launching intent in initView. It is used in every request URL and passed on to
     * the practice screen.
     */
    private int courseId;
    private int courseStatus;

    private PracticeQuestionCountAdapter favoriteAdapter;

    private View totalView;
    private TextView clearButton;
    private TextView totalCountText;

    private View bookView;
    private View readingView;
    private View subjectView;

    private TextView bookNameText;
    private TextView readingNameText;
    private TextView subjectNameText;

    private TextView questionCountText;

    private TextView startPracticeButton;

    /**
     * Parsed favorites tree of books, readings and subjects with question counts. It stays null
     * until the first load succeeds, and updateQuestionCount reads it.
     */
    private BaseResponse<List<V2PracticeBookQuestionCount>> response;

    /**
     * -1 means all at that level: updateQuestionCount skips the id check for it, and chooser
     * results with -1 show the all label.
     */
    private int selectedBookId = -1;
    private String selectedBookName = "全部";
    private int selectedReadingId = -1;
    private String selectedReadingName = "全部";
    private int selectedSubjectId = -1;
    private String selectedSubjectName = "全部";

    /**
     * JSON of the tree's data list, handed to the chooser screen so it can build its lists without
     * another request.
     */
    private String responseJson;

    // 选择页面的请求码
    private static final int REQUEST_BOOK_SELECT = 999;
    /**
     * Request codes that tell onActivityResult which chooser returned.
     */
    private static final int REQUEST_READING_SELECT = 998;
    private static final int REQUEST_SUBJECT_SELECT = 997;

    /**
     * Asks the server to remove the course's favorites. On success it empties the in-memory list
     * and recomputes the counts, so the totals drop to zero without a reload.
     */
    private void clearFavorites() {
        sendGetRequest(ApiUrls.buildMyCollectionRemoveUrl(courseId), new BaseResponseListener(PracticeFavoriteActivity.this) {
            @Override
            protected void processResponse(String response) {
                ToastUtils.showToast("清除收藏题目成功");
                if (favoriteAdapter != null) {
                    favoriteAdapter.setData(new ArrayList<>());
                }
                // The list from the response is cleared and serialized again, so any chooser
                // opened afterwards receives the empty tree.
                List<V2PracticeBookQuestionCount> books = PracticeFavoriteActivity.this.response.getData();
                books.clear();
                responseJson = GsonUtils.toJson(books);
                updateTotalCount(books);
            }
        });
    }

    /**
     * Opens the practice screen with practiceType 2 and the current filter ids, where -1 stands
     * for all. It reads the tag that updateQuestionCount sets. The start button gets its listener
     * only after the first load, so the tag is set by then.
     */
    private void startPractice(int bookId, int readingId, int subjectId) {

        // A zero count for the current filter shows a message and stops, instead of opening a
        // practice with no questions.
        if ((int) questionCountText.getTag() == 0) {
            ToastUtils.showToastRes(R.string.v2_no_question_message);
            return;
        }

        Intent intent = new Intent(this, PracticeDetailActivity.class);
        // 练习类型
        intent.putExtra("practiceType", 2);
        // 课程Id
        intent.putExtra("courseId", courseId);
        // 课程的状态
        intent.putExtra("courseStatus", courseStatus);
        // 教材Id
        intent.putExtra("bookId", bookId);
        // 阅读Id
        intent.putExtra("readingId", readingId);
        // 子项Id
        intent.putExtra("subjectId", subjectId);

        gotoActivity(intent);
    }

    /**
     * Fetches the favorites tree for the course. Click listeners are added only in the success
     * callback, so the filter, start and clear controls do nothing until data has arrived.
     */
    private void loadFavorites() {
        String url = ApiUrls.buildMyCollectionTreeUrl(courseId);


        sendGetRequest(url, new BaseResponseListener(PracticeFavoriteActivity.this) {
            @Override
            protected void processResponse(String response) {
                Type type = new TypeToken<BaseResponse<List<V2PracticeBookQuestionCount>>>() {
                }.getType();
                // The body is parsed into both rs and the response field. Both come from the same
                // text, so the total taken from rs and the filtered count taken from the field
                // agree.
                BaseResponse<List<V2PracticeBookQuestionCount>> rs = GsonUtils.fromJsonStringType(response, type);
                PracticeFavoriteActivity.this.response = GsonUtils.fromJsonStringType(response, type);
                // Kept for the chooser screens opened by the filter views.
                responseJson = GsonUtils.toJson(PracticeFavoriteActivity.this.response.getData());

                setOnClickListeners(bookView, readingView, subjectView, startPracticeButton, clearButton);
                updateTotalCount(rs.getData());
            }
        });
    }

    /**
     * Adds up the question counts of every subject in every reading of every book, ignoring the
     * filter, and shows the sum as the overall total. A book or reading with a null child list
     * adds nothing. The filtered count is refreshed afterwards.
     */
    private void updateTotalCount(List<V2PracticeBookQuestionCount> books) {
        int total = 0;
        books.size();
        for (V2PracticeBookQuestionCount b : books) {
            List<V2PracticeReadingQuestionCount> readings = b.getReadings();
            if (readings != null) {
                readings.size();
                for (V2PracticeReadingQuestionCount r : readings) {
                    List<V2PracticeSubjectQuestionCount> subjects = r.getSubjects();
                    if (subjects != null) {
                        subjects.size();
                        for (V2PracticeSubjectQuestionCount s : subjects) {
                            total += s.getSubjectQuesttionCount();
                        }
                    }
                }
            }
        }

        totalCountText.setText(total + "");

        // 更新练习按钮的题数
        updateQuestionCount(selectedBookId, selectedReadingId, selectedSubjectId);
    }

    /**
     * Counts questions matching the filter, where a -1 id lets every item at that level through.
     * For example, with book 5, reading -1 and subject 7, it adds subject 7's count from every
     * reading of book 5. If two readings hold it with 3 and 4 questions, the result is 7.
     */
    private void updateQuestionCount(int bookId, int readingId, int subjectId) {
        int tmp = 0;
        // 统计响应中选中的count
        List<V2PracticeBookQuestionCount> data = response.getData();
        for (V2PracticeBookQuestionCount book : data) {
            if (bookId != -1 && book.getBookId() != bookId) {
                continue;
            }

            List<V2PracticeReadingQuestionCount> readings = book.getReadings();
            if (readings != null) {
                for (V2PracticeReadingQuestionCount reading : readings) {
                    if (readingId != -1 && reading.getReadingId() != readingId) {
                        continue;
                    }

                    List<V2PracticeSubjectQuestionCount> subjects = reading.getSubjects();
                    if (subjects != null) {
                        for (V2PracticeSubjectQuestionCount subject : subjects) {
                            if (subjectId != -1 && subject.getSubjectId() != subjectId) {
                                continue;
                            }
                            tmp += subject.getSubjectQuesttionCount();
                        }
                    }
                }
            }
        }
        questionCountText.setText("共" + tmp + "道");
        // The raw number is stored as the tag so startPractice can test it without parsing the
        // label.
        questionCountText.setTag(tmp);
    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.tv_start_practice:
                // 开始练习
                startPractice(selectedBookId, selectedReadingId, selectedSubjectId);
                break;

            case R.id.tv_clear:
                clearFavorites();
                break;

            case R.id.v_book:
                // 练习书本
                Intent bookSelect = new Intent(this, PracticeChapterSelectActivity.class);
                Bundle bookSelectBundle = new Bundle();
                bookSelectBundle.putString("practice-select-box-response", responseJson); // 选择的响应数据
                bookSelectBundle.putInt("selected-book-id", selectedBookId);
                bookSelectBundle.putInt("selected-reading-id", selectedReadingId);
                bookSelectBundle.putString("practice-select-box-type", "book");
                bookSelect.putExtras(bookSelectBundle);
                gotoActivityForResult(bookSelect, REQUEST_BOOK_SELECT);
                break;

            case R.id.v_reading:
                // 单元阅读
                Intent readingSelect = new Intent(this, PracticeChapterSelectActivity.class);
                Bundle readingSelectBundle = new Bundle();
                readingSelectBundle.putString("practice-select-box-response", responseJson); // 选择的响应数据
                readingSelectBundle.putInt("selected-book-id", selectedBookId);
                readingSelectBundle.putInt("selected-reading-id", selectedReadingId);
                readingSelectBundle.putString("practice-select-box-type", "reading");
                readingSelect.putExtras(readingSelectBundle);
                gotoActivityForResult(readingSelect, REQUEST_READING_SELECT);
                break;

            case R.id.v_subject:
                // 练习子项
                Intent subjectSelect = new Intent(this, PracticeChapterSelectActivity.class);
                Bundle subjectSelectBundle = new Bundle();
                subjectSelectBundle.putString("practice-select-box-response", responseJson); // 选择的响应数据
                subjectSelectBundle.putInt("selected-book-id", selectedBookId);
                subjectSelectBundle.putInt("selected-reading-id", selectedReadingId);
                // Only the subject chooser gets the subject id. It needs all three ids to find its
                // list and mark the current subject.
                subjectSelectBundle.putInt("selected-subject-id", selectedSubjectId);
                subjectSelectBundle.putString("practice-select-box-type", "subject");
                subjectSelect.putExtras(subjectSelectBundle);
                gotoActivityForResult(subjectSelect, REQUEST_SUBJECT_SELECT);
                break;

            default:
                // Reached for any other view id that arrives here.
                ToastUtils.showToast("没有处理的button");
                break;
        }
    }

    @Override
    protected void initView() {

        // Both values come from the launching intent. No data is loaded here; loading happens in
        // onResume.
        courseId = getIntExtra2("courseId");
        courseStatus = getIntExtra2("courseStatus");

        setToolbarTitle("题目收藏");


        totalView = findViewById2(R.id.v_total);
        totalCountText = findViewById2(R.id.tv_question_total_count);
        questionCountText = findViewById2(R.id.tv_question_count);
        clearButton = findViewById2(R.id.tv_clear);

        bookView = findViewById2(R.id.v_book);
        readingView = findViewById2(R.id.v_reading);
        subjectView = findViewById2(R.id.v_subject);

        bookNameText = findViewById2(R.id.tv_book_name);
        readingNameText = findViewById2(R.id.tv_reading_name);
        subjectNameText = findViewById2(R.id.tv_subject_name);

        startPracticeButton = findViewById2(R.id.tv_start_practice);

        // Labels start at all, matching the initial -1 ids.
        bookNameText.setText(selectedBookName);
        readingNameText.setText(selectedReadingName);
        subjectNameText.setText(selectedSubjectName);
    }

    /**
     * Applies a chooser result, and a result other than RESULT_OK changes nothing. Counts are not
     * recomputed here; onResume runs after this and reloads with the new ids.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_BOOK_SELECT:
                // An id of -1 always shows the all label, whatever name came back. The name can be
                // empty when the chooser had no row marked.
                selectedBookId = data.getIntExtra("bookId", -1);
                selectedBookName = data.getStringExtra("bookName");
                if (selectedBookId == -1) {
                    selectedBookName = "全部";
                }
                bookNameText.setText(selectedBookName);

                // Picking a book resets reading and subject to all, since the old ids may not
                // belong to the new book.
                selectedReadingId = -1;
                selectedReadingName = "全部";
                readingNameText.setText("全部");

                selectedSubjectId = -1;
                selectedSubjectName = "全部";
                subjectNameText.setText("全部");
                break;

            case REQUEST_READING_SELECT:
                selectedReadingId = data.getIntExtra("readingId", -1);
                selectedReadingName = data.getStringExtra("readingName");
                if (selectedReadingId == -1) {
                    selectedReadingName = "全部";
                }
                readingNameText.setText(selectedReadingName);

                // A new reading likewise resets the subject to all.
                selectedSubjectId = -1;
                selectedSubjectName = "全部";
                subjectNameText.setText("全部");
                break;

            case REQUEST_SUBJECT_SELECT:
                selectedSubjectId = data.getIntExtra("subjectId", -1);
                selectedSubjectName = data.getStringExtra("subjectName");
                if (selectedSubjectId == -1) {
                    selectedSubjectName = "全部";
                }
                subjectNameText.setText(selectedSubjectName);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after a chooser closes, so the counts
        // follow the newly chosen filter.
        loadFavorites();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_practice_favorite;
    }
}

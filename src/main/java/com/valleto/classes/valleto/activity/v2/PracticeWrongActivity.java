/*
 * Shows a course's wrong-question book. On every resume it fetches a tree of wrong-question
 * counts, arranged as books, then readings, then subjects. It shows the grand total, plus the
 * number of questions that match the current book, reading, subject and wrong-times filters. Each
 * filter opens a picker for a result; onActivityResult stores the choice and resets narrower
 * filters, and the reload on the next resume recomputes the matching count. A filter id of -1 with
 * the label "全部" means no restriction. Starting practice forwards the filters to
 * PracticeDetailActivity, unless the matching count kept in the count text's tag is zero.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.v2.PracticeBookCountAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.v2.V2PracticeBookQuestionCount;
import com.valleto.classes.valleto.model.v2.V2PracticeReadingQuestionCount;
import com.valleto.classes.valleto.model.v2.V2PracticeSubjectQuestionCount;
import com.valleto.classes.valleto.model.v2.V2PracticeWrongResponse;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.List;

public class PracticeWrongActivity extends BaseActivity {

    /**
     * Read from the launching intent; used to build the tree URL and forwarded to the practice
     * screen.
     */
    private int courseId;

    /**
     * Only forwarded to PracticeDetailActivity; nothing here reads it otherwise.
     */
    private int courseStatus;

    private TextView totalCountText;
    /**
     * Shows "共N道" and also stores N as an Integer tag, which startPractice checks before
     * launching.
     */
    private TextView questionCountText;
    /**
     * 清除错题
     */
    private TextView clearText;

    /**
     * 自动移除做对的错题
     */
    private SwitchCompat autoRemoveSwitch;

    /**
     * 四个tab选择栏目
     */
    private View bookView;
    private View readingView;
    private View subjectView;
    private View wrongTimesView;
    /**
     * 四个tab选择的name文本
     */
    private TextView bookNameText;
    private TextView readingNameText;
    private TextView subjectNameText;
    private TextView wrongTimesText;

    /**
     * 开始练习文本
     */
    private TextView startPracticeText;

    /**
     * mywrongCountList: 我的错题num的过滤标准
     * mywrongQuestionTree: 我的错题树状图
     */
    private BaseResponse<V2PracticeWrongResponse> wrongResponse;

    /**
     * 只保存mywrongQuestionTree
     */
    private String questionTreeJson;

    private PracticeBookCountAdapter adapter;

    private String[] spinnerItems;

    private Spinner spinner;

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_practice_wrong;
    }

    /**
     * Filter ids use -1 for "no restriction"; each paired name is the label shown and is forced to
     * "全部" whenever its id is -1.
     */
    private int selectedBookId = -1;
    private String selectedBookName = "全部";

    private int selectedReadingId = -1;
    private String selectedReadingName = "全部";

    private int selectedSubjectId = -1;
    private String selectedSubjectName = "全部";

    /**
     * 错误次数用的是wrongTimes
     */
    private int wrongTimes = -1;
    /**
     * -1 counts every wrong question, and 1, 2 or 3 select the matching per-subject counter. Any
     * other value makes updateQuestionCount add nothing, so the count would be 0.
     */
    private String wrongTimesName = "全部";

    @Override
    protected void initView() {
        // Both values are kept in fields because the tree request and the practice intent are
        // built later, outside initView.
        courseId = getIntExtra2("courseId");
        courseStatus = getIntExtra2("courseStatus");

        setToolbarTitle("错题本");

        totalCountText = (TextView) findViewById2(R.id.tv_question_total_count);
        questionCountText = (TextView) findViewById2(R.id.tv_question_count);

        clearText = (TextView) findViewById2(R.id.tv_clear);

        autoRemoveSwitch = (SwitchCompat) findViewById2(R.id.switch_auto_remove);

        bookView = findViewById2(R.id.v_book);
        readingView = findViewById2(R.id.v_reading);
        subjectView = findViewById2(R.id.v_subject);
        wrongTimesView = findViewById2(R.id.v_wrong_times);

        bookNameText = (TextView) findViewById2(R.id.tv_book_name);
        readingNameText = (TextView) findViewById2(R.id.tv_reading_name);
        subjectNameText = (TextView) findViewById2(R.id.tv_subject_name);
        wrongTimesText = (TextView) findViewById2(R.id.tv_wrong_times_text);

        startPracticeText = (TextView) findViewById2(R.id.tv_start_practice);

        // Labels start at "全部" because every filter field starts at -1.
        bookNameText.setText(selectedBookName);
        readingNameText.setText(selectedReadingName);
        subjectNameText.setText(selectedSubjectName);
        wrongTimesText.setText(wrongTimesName);

        initAutoRemoveSwitch();
    }

    /**
     * The guard casts the tag set by updateQuestionCount, so it relies on the tree callback having
     * run. Practice type 3 is sent together with the three ids and the wrong-times filter, which
     * is read from the field rather than passed in.
     */
    private void startPractice(int bookId, int readingId, int subjectId) {
        if ((int) questionCountText.getTag() == 0) {
            ToastUtils.showToastRes(R.string.v2_no_question_message);
            return;
        }

        Intent intent = new Intent(PracticeWrongActivity.this, PracticeDetailActivity.class);
        intent.putExtra("practiceType", 3);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseStatus", courseStatus);
        intent.putExtra("wrong-times", wrongTimes);
        intent.putExtra("bookId", bookId);
        intent.putExtra("readingId", readingId);
        intent.putExtra("subjectId", subjectId);
        gotoActivity(intent);
    }

    /**
     * These codes tell onActivityResult which picker returned, so each result updates only its own
     * filter.
     */
    private static final int REQUEST_CODE_WRONG_TIMES = 996;
    private static final int REQUEST_CODE_SUBJECT = 997;
    private static final int REQUEST_CODE_READING = 998;
    private static final int REQUEST_CODE_BOOK = 999;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves every filter as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Picking a book resets reading and subject to -1, since those ids were chosen
                // inside the old book's subtree. For example, switching from book 5 to book 7
                // clears a reading picked under book 5.
                case REQUEST_CODE_BOOK:
                    selectedBookId = data.getIntExtra("bookId", -1);
                    selectedBookName = data.getStringExtra("bookName");
                    // A returned id of -1, or a missing "bookId" extra, forces the label to "全部"
                    // whatever name came back.
                    if (selectedBookId == -1) {
                        selectedBookName = "全部";
                    }
                    bookNameText.setText(selectedBookName);

                    selectedReadingId = -1;
                    selectedReadingName = "全部";
                    readingNameText.setText("全部");

                    selectedSubjectId = -1;
                    selectedSubjectName = "全部";
                    subjectNameText.setText("全部");
                    break;
                // A reading choice resets only the subject, because subjects sit under readings
                // while the book choice still holds.
                case REQUEST_CODE_READING:
                    selectedReadingId = data.getIntExtra("readingId", -1);
                    selectedReadingName = data.getStringExtra("readingName");
                    if (selectedReadingId == -1) {
                        selectedReadingName = "全部";
                    }
                    readingNameText.setText(selectedReadingName);

                    selectedSubjectId = -1;
                    selectedSubjectName = "全部";
                    subjectNameText.setText("全部");
                    break;
                // Subject is the innermost level, so nothing else is reset.
                case REQUEST_CODE_SUBJECT:
                    selectedSubjectId = data.getIntExtra("subjectId", -1);
                    selectedSubjectName = data.getStringExtra("subjectName");
                    if (selectedSubjectId == -1) {
                        selectedSubjectName = "全部";
                    }
                    subjectNameText.setText(selectedSubjectName);
                    break;
                case REQUEST_CODE_WRONG_TIMES:
                    // The picker returns the key as a string, and Integer.valueOf throws
                    // NumberFormatException unless it is a decimal string such as "-1" or "2".
                    String key = data.getStringExtra("selected-key");
                    wrongTimes = Integer.valueOf(key);
                    wrongTimesName = data.getStringExtra("selected-value");
                    if (wrongTimes == -1) {
                        wrongTimesName = "全部";
                    }
                    wrongTimesText.setText(wrongTimesName);
                    break;
            }
        }
    }


    @Override
    protected void onViewClicked(int id) {
        // Clicks are routed by view id; the handlers are attached only inside the tree callback in
        // loadWrongTree.
        Bundle bundle = null;
        Intent intent = null;
        switch (id) {
            case R.id.tv_start_practice:
                startPractice(selectedBookId, selectedReadingId, selectedSubjectId);
                break;
            // Book, reading and subject all open the same chapter picker with the serialized tree
            // and current selections. The "practice-select-box-type" string tells it which level
            // to list, and only the subject case also sends the selected subject id.
            case R.id.v_book:
                intent = new Intent(this, PracticeChapterSelectActivity.class);
                bundle = new Bundle();
                bundle.putString("practice-select-box-response", questionTreeJson);
                bundle.putInt("selected-book-id", selectedBookId);
                bundle.putInt("selected-reading-id", selectedReadingId);
                bundle.putString("practice-select-box-type", "book");
                intent.putExtras(bundle);
                gotoActivityForResult(intent, REQUEST_CODE_BOOK);
                break;
            case R.id.v_reading:
                intent = new Intent(this, PracticeChapterSelectActivity.class);
                bundle = new Bundle();
                bundle.putString("practice-select-box-response", questionTreeJson);
                bundle.putInt("selected-book-id", selectedBookId);
                bundle.putInt("selected-reading-id", selectedReadingId);
                bundle.putString("practice-select-box-type", "reading");
                intent.putExtras(bundle);
                gotoActivityForResult(intent, REQUEST_CODE_READING);
                break;
            case R.id.v_subject:
                intent = new Intent(this, PracticeChapterSelectActivity.class);
                bundle = new Bundle();
                bundle.putString("practice-select-box-response", questionTreeJson);
                bundle.putInt("selected-book-id", selectedBookId);
                bundle.putInt("selected-reading-id", selectedReadingId);
                bundle.putInt("selected-subject-id", selectedSubjectId);
                bundle.putString("practice-select-box-type", "subject");
                intent.putExtras(bundle);
                gotoActivityForResult(intent, REQUEST_CODE_SUBJECT);
                break;
            case R.id.v_wrong_times:
                intent = new Intent(this, V2CommonSelectActivity.class);
                bundle = new Bundle();
                // The wrong-times picker receives the server's count list as JSON. The current
                // value is sent as a string key, matching the string key it returns.
                bundle.putString("common-select-box-json", GsonUtils.toJson(wrongResponse.getData().getMywrongCountList()));
                bundle.putString("selected-key", wrongTimes + "");
                intent.putExtras(bundle);
                gotoActivityForResult(intent, REQUEST_CODE_WRONG_TIMES);
                break;
            default:
                // Any id reaching here has no handler and only triggers a toast.
                ToastUtils.showToast("没有处理的button");
                break;
        }
    }

    /**
     * 加载树
     */
    private void loadWrongTree() {
        // The tree is fetched per course, so the courseId read in initView determines which wrong
        // questions appear.
        final String url = ApiUrls.buildWrongListTreeUrl(courseId);
        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {

                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                // BaseResponse<V2PracticeWrongResponse> instead of untyped maps.
                TypeToken<BaseResponse<V2PracticeWrongResponse>> token = new TypeToken<BaseResponse<V2PracticeWrongResponse>>() {
                };
                BaseResponse<V2PracticeWrongResponse> resp =
                        (BaseResponse<V2PracticeWrongResponse>) GsonUtils.fromJsonStringType(response, token.getType());

                // Kept so that updateQuestionCount and the wrong-times picker can read the data
                // later.
                wrongResponse = resp;

                // 把答案班的树转传入到下级页面
                List<V2PracticeBookQuestionCount> questionTree = resp.getData().getMywrongQuestionTree();
                // Serialized once per load, so every picker launch gets the same JSON until the
                // next resume.
                questionTreeJson = GsonUtils.toJson(questionTree);

                // Listeners are wired only after wrongResponse and questionTreeJson hold data,
                // because the click handlers read both.
                setOnClickListeners(bookView, readingView, subjectView, wrongTimesView,
                        startPracticeText);

                updateTotalCount(questionTree);
            }
        });
    }

    /**
     * Adds up subjectQuesttionCount for every subject in every reading of every book, skipping
     * null reading or subject lists and ignoring all filters. For example, two subjects with 4 and
     * 6 questions give a total of 10. It then refreshes the filtered count.
     */
    private void updateTotalCount(List<V2PracticeBookQuestionCount> questionTree) {

        int size = questionTree.size();
        int totalCount = 0;

        for (V2PracticeBookQuestionCount bookCount : questionTree) {

            List<V2PracticeReadingQuestionCount> readings = bookCount.getReadings();

            if (readings != null) {
                size = readings.size();

                for (V2PracticeReadingQuestionCount readingCount : readings) {

                    List<V2PracticeSubjectQuestionCount> subjects = readingCount.getSubjects();

                    if (subjects != null) {
                        size = subjects.size();

                        for (V2PracticeSubjectQuestionCount subjectCount : subjects) {
                            int subjectQuesttionCount = subjectCount.getSubjectQuesttionCount();
                            totalCount += subjectQuesttionCount;

                        }
                    }
                }

            }
        }

        totalCountText.setText(totalCount + "");

        // onActivityResult runs before onResume, so the reload after a picker closes recomputes
        // this count using the newly chosen filters.
        updateQuestionCount(selectedBookId, selectedReadingId, selectedSubjectId, wrongTimes);
    }

    /**
     * 动态的更新questionCount
     *
     * @param bookId
     * @param readingId
     * @param subjectId
     */
    private void updateQuestionCount(int bookId, int readingId, int subjectId, int wrongTimes) {

        int questionCount = 0;

        // Reads the stored response, so this must not run before the tree callback has set
        // wrongResponse.
        List<V2PracticeBookQuestionCount> questionTree = wrongResponse.getData().getMywrongQuestionTree();
        for (V2PracticeBookQuestionCount bookCount : questionTree) {
            if (bookId == -1 || bookCount.getBookId() == bookId) {

                List<V2PracticeReadingQuestionCount> readings = bookCount.getReadings();

                if (readings != null) {

                    for (V2PracticeReadingQuestionCount readingCount : readings) {
                        if (readingId == -1 || readingCount.getReadingId() == readingId) {

                            List<V2PracticeSubjectQuestionCount> subjects = readingCount.getSubjects();

                            if (subjects != null) {

                                for (V2PracticeSubjectQuestionCount subjectCount : subjects) {
                                    if (subjectId == -1 || subjectCount.getSubjectId() == subjectId) {

                                        /*
                                        未选=-1,一次=1,两次=2,三次=3
                                         */
                                        int subjectQuesttionCount = 0;
                                        if (wrongTimes == -1) {
                                            subjectQuesttionCount = subjectCount.getSubjectQuesttionCount();
                                        } else if (wrongTimes == 1) {
                                            subjectQuesttionCount = subjectCount.getQuestionWrongCount1();
                                        } else if (wrongTimes == 2) {
                                            subjectQuesttionCount = subjectCount.getQuestionWrongCount2();
                                        } else if (wrongTimes == 3) {
                                            subjectQuesttionCount = subjectCount.getQuestionWrongCount3();
                                        } else {
                                            // Skips the subject without adding to the total;
                                            // continue moves to the next subject in the inner
                                            // loop.
                                            continue;
                                        }

                                        questionCount = questionCount + subjectQuesttionCount;
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }

        questionCountText.setText("共" + questionCount + "道");
        // Stored as an Integer tag so startPractice can check the count without parsing the
        // displayed text.
        questionCountText.setTag(questionCount);
    }

    /**
     * Sets the switch from the student's stored profile flag before attaching the listener. This
     * way the initial setChecked does not call updateAutoRemoveWronglist; later user toggles pass
     * the new checked state to it.
     */
    private void initAutoRemoveSwitch() {

        if (BaseActivity.getStudentInfo().getProfile().isAutoRemoveWronglist() == true) {
            autoRemoveSwitch.setChecked(true);
        } else {
            autoRemoveSwitch.setChecked(false);
        }

        autoRemoveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateAutoRemoveWronglist(isChecked);
            }
        });
    }

    @Override
    public void onResume() {
        // The tree reloads on every resume, so returning from practice or a picker shows current
        // totals and a count for the latest filters.
        super.onResume();

        loadWrongTree();
    }
}

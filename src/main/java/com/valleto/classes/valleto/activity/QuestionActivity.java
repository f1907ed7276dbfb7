/*
 * Shows one practice question at a time for a course and lets the user narrow, browse, mark and
 * answer questions. It restores a saved filter and position, fetches the course tree that fills
 * four cascading spinners and fetches the question list, which QuestionListHelper filters locally
 * against filterParam as edited by the drawer's spinners and check boxes. The entry at
 * currentIndex is fetched by loadQuestionDetail and handed to MutipleQuestionFragment, which calls
 * back through QuestionListener to answer or move. Mark and answer results are written back into
 * the same list entries, and the filter and index are saved to preferences.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.fragment.MutipleQuestionFragment;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Question;
import com.valleto.classes.valleto.model.QuestionFilterParam;
import com.valleto.classes.valleto.model.QuestionListHelper;
import com.valleto.classes.valleto.model.QuestionListResponse;
import com.valleto.classes.valleto.model.SpinnerOption;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuestionActivity extends BaseActivity implements
        MutipleQuestionFragment.QuestionListener {

    /**
     * Request code used when opening QuestionListActivity; onActivityResult acts only on results
     * carrying this code.
     */
    private static final int REQUEST_CODE_FILTER = 99;

    private ImageView filterIcon;

    private ImageView calculatorIcon;

    private ImageView markIcon;

    private ImageView noteIcon;

    private ImageView listIcon;

    /**
     * Fragment that renders the loaded question; it is created and attached once in initView and
     * receives each fetched question through bindQuestion.
     */
    private MutipleQuestionFragment questionFragment;

    /**
     * Container of the question fragment; showEmptyState hides it and shows noDataView in its
     * place when there is nothing to display.
     */
    private FrameLayout contentFrame;

    private int courseId;

    private String courseName;

    private DrawerLayout drawerLayout;

    // Filter Menu

    private AppCompatSpinner bookSpinner;

    private AppCompatSpinner readingSpinner;

    private AppCompatSpinner subjectSpinner;

    private AppCompatSpinner bulletSpinner;

    private View filterMenuView;


    /**
     * Course tree from the server, nested maps keyed by stringified ids: the top level maps book
     * ids to book maps, which map reading ids to reading maps, then subject ids to subject maps
     * whose remaining keys are bullet ids. Each level also holds a name entry (course_name,
     * book_name, reading_name, subject_name) that buildOptions skips. It is null until
     * loadCourseTree's response arrives, so populateBookSpinner and the update*Spinner methods
     * must not run before then.
     */
    private BaseResponse<Map> courseTreeResponse;

    private ArrayAdapter<SpinnerOption> bookAdapter;

    private ArrayAdapter<SpinnerOption> readingAdapter;

    private ArrayAdapter<SpinnerOption> subjectAdapter;

    private ArrayAdapter<SpinnerOption> bulletAdapter;

    /**
     * Backing lists handed to the ArrayAdapters. They are edited in place and followed by
     * notifyDataSetChanged, so each must stay the same instance. Slot 0 of each is the "All"
     * option with value -1.
     */
    private List<SpinnerOption> bookOptions = new ArrayList<>();

    private List<SpinnerOption> readingOptions = new ArrayList<>();

    private List<SpinnerOption> subjectOptions = new ArrayList<>();

    private List<SpinnerOption> bulletOptions = new ArrayList<>();

    private AppCompatCheckBox year2015Check;

    private AppCompatCheckBox year2016Check;

    private AppCompatCheckBox form1Check;

    private AppCompatCheckBox form2Check;

    private AppCompatCheckBox importance1Check;

    private AppCompatCheckBox importance2Check;

    private AppCompatCheckBox importance3Check;

    private AppCompatCheckBox importance4Check;

    private AppCompatCheckBox importance5Check;

    private AppCompatCheckBox difficultySCheck;

    private AppCompatCheckBox difficultyCCheck;

    private AppCompatCheckBox difficultyDCheck;

    private AppCompatCheckBox sourceCCheck;

    private AppCompatCheckBox sourceMCheck;

    private AppCompatCheckBox sourceECheck;

    private AppCompatCheckBox sourcePCheck;

    private AppCompatCheckBox sourceOCheck;

    private AppCompatCheckBox sourceHCheck;

    private AppCompatCheckBox typeOpCheck;

    private AppCompatCheckBox typeQaCheck;

    private TextView clearAllFilterView;

    private View noDataView;

    /**
     * Current filter state: the four spinner ids plus a bit mask per check-box group. Replaced by
     * the saved JSON in initView, edited by the check boxes and spinners, and stored in
     * QuestionListHelper by loadQuestions and on drawer close.
     */
    private QuestionFilterParam filterParam = new QuestionFilterParam();

    /**
     * Unfiltered entries from the last question list response.
     */
    private List<List<Integer>> questionList;

    /**
     * Entries used for navigation, as produced by QuestionListHelper. Each entry is a
     * List<Integer> with the question id at index 0, a status at index 1, the form number at index
     * 2 and a mark flag (1 means marked) at index 4. Null until the first list response, drawer
     * close or list-screen result, so getQuestionCount and moveQuestion rely on one of those
     * having happened.
     */
    private List<List<Integer>> filteredQuestionList;

    /**
     * Position of the shown question within filteredQuestionList; saved per student and course in
     * onDestroy and restored in initView.
     */
    private int currentIndex = 0;

    /**
     * Tab index passed to QuestionListActivity; recomputed on each list-icon tap in onViewClicked.
     */
    private int selectedTab = 0;


    @Override
    protected int getLayoutResId() {
        return R.layout.content_question;
    }

    @Override
    protected void initView() {
        // The course id from the launching intent keys both preference entries below and is sent
        // with every request.
        courseId = getIntExtra2("courseId");
        courseName = getStringExtra2("courseName");

        // The saved filter is keyed by course only, while the saved index also includes the
        // student id. When no JSON is stored, the default param only gets the course id set; a
        // stored param already carries the course id it was saved with.
        String json = PreferenceUtils.getString2("question-filter-json_" + courseId);
        if (!TextUtils.isEmpty(json)) {
            filterParam = GsonUtils.fromJsonString(json, QuestionFilterParam.class);
        } else {
            filterParam.setCourseId(courseId);
        }
        // Defaults to 0 when nothing was saved; loadQuestions later resets it to 0 if it falls
        // outside the filtered list.
        currentIndex = PreferenceUtils.getInt2("question-filter-index_" + getStudentId() + "_" + courseId, 0);

        filterIcon = (ImageView) findViewById2(R.id.iv_filter);
        calculatorIcon = (ImageView) findViewById2(R.id.iv_calculator);
        markIcon = (ImageView) findViewById2(R.id.iv_mark);
        noteIcon = (ImageView) findViewById2(R.id.iv_question_note);
        listIcon = (ImageView) findViewById2(R.id.iv_question_list);
        noDataView = findViewById2(R.id.v_no_data);

        // Filter Menu
        bookSpinner = (AppCompatSpinner) findViewById2(R.id.bookSpinner);
        readingSpinner = (AppCompatSpinner) findViewById2(R.id.readingSpinner);
        subjectSpinner = (AppCompatSpinner) findViewById2(R.id.subjectSpinner);
        bulletSpinner = (AppCompatSpinner) findViewById2(R.id.bulletSpinner);

        // Must follow the filterParam restore above, since bindFilterViews ticks check boxes from
        // its masks.
        bindFilterViews();

        // Each spinner starts with only the "All" option (value -1) until loadCourseTree adds the
        // real choices.
        bookOptions.add(new SpinnerOption(-1, "All"));
        bookAdapter = new ArrayAdapter<SpinnerOption>(this,
                R.layout.item_question_course_spinner, R.id.tv_name,
                bookOptions);
        bookSpinner.setAdapter(bookAdapter);

        readingOptions.add(new SpinnerOption(-1, "All"));
        readingAdapter = new ArrayAdapter<SpinnerOption>(this,
                R.layout.item_question_course_spinner, R.id.tv_name,
                readingOptions);
        readingSpinner.setAdapter(readingAdapter);

        subjectOptions.add(new SpinnerOption(-1, "All"));
        subjectAdapter = new ArrayAdapter<SpinnerOption>(this,
                R.layout.item_question_course_spinner, R.id.tv_name,
                subjectOptions);
        subjectSpinner.setAdapter(subjectAdapter);

        bulletOptions.add(new SpinnerOption(-1, "All"));
        bulletAdapter = new ArrayAdapter<SpinnerOption>(this,
                R.layout.item_question_course_spinner, R.id.tv_name,
                bulletOptions);
        bulletSpinner.setAdapter(bulletAdapter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.icon_left_arrow_dark_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        drawerLayout = findViewById(R.id.drawer);
        // Filter changes made in the drawer take effect only when the drawer closes.
        drawerLayout.setDrawerListener(
                new DrawerLayout.DrawerListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // Re-apply the filter and show the first matching question.
                        filteredQuestionList = QuestionListHelper
                                .filterQuestionList(filterParam);
                        // Unlike loadQuestions, closing the drawer filters the already-fetched
                        // list locally without a request, and always returns to the first match
                        // rather than keeping currentIndex.
                        if (filteredQuestionList.size() == 0) {
                            showEmptyState(true);
                        } else {
                            showEmptyState(false);

                            List<Integer> element = filteredQuestionList
                                    .get(0);
                            int questionId = (int) element.get(0);
                            int formNo = (int) element.get(2);
                            currentIndex = 0;

                            loadQuestionDetail(questionId, courseId, formNo);
                        }

                        // Keeps the helper's param in step with this activity's; the JSON saved
                        // next is what initView reads on the next visit to this course.
                        QuestionListHelper.setFilterParam(filterParam);
                        // Save filter-params into preference.
                        String filterParamJson = GsonUtils.toJson(filterParam);
                        PreferenceUtils.putValue("question-filter-json_" + courseId,
                                filterParamJson);
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {
                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }
                });
        filterMenuView = findViewById(R.id.menu_question_filter);
        filterMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(QuestionActivity.this, "", Toast.LENGTH_LONG)
                        .show();
            }
        });

        contentFrame = findViewById(R.id.contentFL);
        // The fragment is attached once here; later questions are pushed into the same instance.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        questionFragment = new MutipleQuestionFragment();
        transaction.replace(R.id.contentFL, questionFragment);
        transaction.commit();

        // onViewClicked handles taps on these icons by their view ids.
        setOnClickListeners(filterIcon, calculatorIcon, markIcon, listIcon,
                noteIcon);
        // The two requests run independently: the tree only fills the spinners, while the question
        // list drives what is shown.
        loadCourseTree();
        loadQuestions(filterParam);
    }

    /**
     * Looks up the drawer's check boxes, ticks them from the saved masks, then attaches one shared
     * listener. Ticking happens before the listener is attached, so restoring the saved state does
     * not feed back into changeMask.
     */
    private void bindFilterViews() {
        year2015Check = (AppCompatCheckBox) findViewById2(R.id.year_2015);
        year2016Check = (AppCompatCheckBox) findViewById2(R.id.year_2016);
        form1Check = (AppCompatCheckBox) findViewById2(R.id.form_1);
        form2Check = (AppCompatCheckBox) findViewById2(R.id.form_2);
        importance1Check = (AppCompatCheckBox) findViewById2(R.id.importance_1);
        importance2Check = (AppCompatCheckBox) findViewById2(R.id.importance_2);
        importance3Check = (AppCompatCheckBox) findViewById2(R.id.importance_3);
        importance4Check = (AppCompatCheckBox) findViewById2(R.id.importance_4);
        importance5Check = (AppCompatCheckBox) findViewById2(R.id.importance_5);
        difficultySCheck = (AppCompatCheckBox) findViewById2(R.id.difficulty_s);
        difficultyCCheck = (AppCompatCheckBox) findViewById2(R.id.difficulty_c);
        difficultyDCheck = (AppCompatCheckBox) findViewById2(R.id.difficulty_d);
        sourceCCheck = (AppCompatCheckBox) findViewById2(R.id.source_c);
        sourceMCheck = (AppCompatCheckBox) findViewById2(R.id.source_m);
        sourceECheck = (AppCompatCheckBox) findViewById2(R.id.source_e);
        sourcePCheck = (AppCompatCheckBox) findViewById2(R.id.source_p);
        sourceOCheck = (AppCompatCheckBox) findViewById2(R.id.source_o);
        sourceHCheck = (AppCompatCheckBox) findViewById2(R.id.source_h);

        typeOpCheck = (AppCompatCheckBox) findViewById2(R.id.type_op);
        typeQaCheck = (AppCompatCheckBox) findViewById2(R.id.type_qa);

        clearAllFilterView = (TextView) findViewById2(R.id.tv_clear_all_filter);

        // Only the form, importance, difficulty, source and type masks are restored; the two year
        // boxes keep the state the layout gives them.
        int formMask = filterParam.getQuestionFormMask();
        int importanceMask = filterParam.getQuestionImportanceMask();
        int difficultyMask = filterParam.getQuestionDifficultyMask();
        int sourceMask = filterParam.getQuestionSourceMask();
        int typeMask = filterParam.getQuestionTypeMask();

        applyFormMask(formMask);
        applyImportanceMask(importanceMask);
        applyDifficultyMask(difficultyMask);
        applySourceMask(sourceMask);
        applyTypeMask(typeMask);

        // Each check box's tag has the form "<maskName>_<bit>".
        this.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
                                  @Override
                                  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                      // For a tag such as importance_4 the key is importance and
                                      // the value 4. isChecked is not passed on, so changeMask
                                      // receives the same arguments on tick and untick.
                                      // Integer.valueOf throws NumberFormatException if the part
                                      // after the underscore is not a number.
                                      String[] keyValue = ((String) buttonView.getTag()).split("_");
                                      String key = keyValue[0];
                                      int value = Integer.valueOf(keyValue[1]);
                                      filterParam.changeMask(key, value);
                                  }
                              },
                year2015Check,
                year2016Check,
                form1Check,
                form2Check,
                importance1Check,
                importance2Check,
                importance3Check,
                importance4Check,
                importance5Check,
                difficultySCheck,
                difficultyCCheck,
                difficultyDCheck,
                sourceCCheck,
                sourceMCheck,
                sourceECheck,
                sourcePCheck,
                sourceOCheck,
                sourceHCheck,
                typeOpCheck,
                typeQaCheck);

        // Each setChecked(false) fires the shared listener only for boxes that were ticked,
        // because CompoundButton notifies only on an actual change, so clearing passes through
        // changeMask one ticked box at a time.
        clearAllFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                year2015Check.setChecked(false);
                year2016Check.setChecked(false);
                form1Check.setChecked(false);
                form2Check.setChecked(false);
                importance1Check.setChecked(false);
                importance2Check.setChecked(false);
                importance3Check.setChecked(false);
                importance4Check.setChecked(false);
                importance5Check.setChecked(false);
                difficultySCheck.setChecked(false);
                difficultyCCheck.setChecked(false);
                difficultyDCheck.setChecked(false);
                sourceCCheck.setChecked(false);
                sourceMCheck.setChecked(false);
                sourceECheck.setChecked(false);
                sourcePCheck.setChecked(false);
                sourceOCheck.setChecked(false);
                sourceHCheck.setChecked(false);
                typeOpCheck.setChecked(false);
                typeQaCheck.setChecked(false);
            }
        });
    }


    /**
     * Fetches the course tree, fills all four spinners from the saved ids, and only then attaches
     * the selection listeners, all of which depend on courseTreeResponse being set.
     */
    private void loadCourseTree() {
        String url = ApiUrls.buildCourseUrl(courseId);
        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String text) {
                Type type = new TypeToken<BaseResponse<Map>>(){}.getType();
                courseTreeResponse = GsonUtils.fromJsonStringType(text, type);
                // Ids of -1 mean All; the lower spinners are rebuilt along the saved path so a
                // restored filter shows its full selection.
                int bookId = filterParam.getBookId();
                int readingId = filterParam.getReadingId();
                int subjectId = filterParam.getSubjectId();
                int bulletId = filterParam.getBulletId();

                populateBookSpinner(bookId);
                updateReadingSpinner(bookId, readingId);
                updateSubjectSpinner(bookId, readingId, subjectId);
                updateBulletSpinner(bookId, readingId, subjectId, bulletId);

                // A new book invalidates every lower choice, so reading, subject and bullet are
                // reset to -1 and their spinners rebuilt for that book. Questions are reloaded
                // even when the same book is picked again.
                bookSpinner
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(
                                    final AdapterView<?> parent,
                                    final View view, final int position,
                                    final long id) {
                                int oldBookId = filterParam.getBookId();
                                int bookId = bookOptions.get(position)
                                        .getValue();
                                if (bookId != oldBookId) {
                                    filterParam.setBookId(bookId);

                                    filterParam.setReadingId(-1);
                                    filterParam.setBulletId(-1);
                                    filterParam.setSubjectId(-1);
                                    updateReadingSpinner(bookId,
                                            filterParam.getReadingId());
                                    updateSubjectSpinner(bookId,
                                            filterParam.getReadingId(),
                                            filterParam.getSubjectId());
                                    updateBulletSpinner(bookId,
                                            filterParam.getReadingId(),
                                            filterParam.getSubjectId(),
                                            filterParam.getBulletId());
                                }
                                loadQuestions(filterParam);
                            }

                            @Override
                            public void onNothingSelected(
                                    final AdapterView<?> parent) {
                            }
                        });

                // A new reading clears subject and bullet but keeps the book; the list is reloaded
                // either way.
                readingSpinner
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(
                                    final AdapterView<?> parent,
                                    final View view, final int position,
                                    final long id) {
                                int oldReadingId = filterParam.getReadingId();
                                int readingId = readingOptions.get(position)
                                        .getValue();
                                if (readingId != oldReadingId) {
                                    filterParam.setReadingId(readingId);
                                    filterParam.setBulletId(-1);
                                    filterParam.setSubjectId(-1);
                                    updateSubjectSpinner(
                                            filterParam.getBookId(),
                                            filterParam.getReadingId(),
                                            filterParam.getSubjectId());
                                    updateBulletSpinner(
                                            filterParam.getBookId(),
                                            filterParam.getReadingId(),
                                            filterParam.getSubjectId(),
                                            filterParam.getBulletId());
                                }
                                loadQuestions(filterParam);
                            }

                            @Override
                            public void onNothingSelected(
                                    final AdapterView<?> parent) {
                            }
                        });
                // A new subject clears only the bullet; the list is reloaded either way.
                subjectSpinner
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(
                                    final AdapterView<?> parent,
                                    final View view, final int position,
                                    final long id) {
                                int oldSubjectId = filterParam.getSubjectId();
                                int subjectId = subjectOptions.get(position)
                                        .getValue();
                                if (subjectId != oldSubjectId) {
                                    filterParam.setSubjectId(subjectId);
                                    filterParam.setBulletId(-1);
                                    updateBulletSpinner(
                                            filterParam.getBookId(),
                                            filterParam.getReadingId(),
                                            filterParam.getSubjectId(),
                                            filterParam.getBulletId());
                                }
                                loadQuestions(filterParam);
                            }

                            @Override
                            public void onNothingSelected(
                                    final AdapterView<?> parent) {
                            }
                        });

                // The bullet is the last level, so nothing below it needs resetting; the id is
                // stored and the list reloaded on every selection.
                bulletSpinner
                        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(
                                    final AdapterView<?> parent,
                                    final View view, final int position,
                                    final long id) {
                                int bulletId = bulletOptions.get(position)
                                        .getValue();
                                filterParam.setBulletId(bulletId);
                                loadQuestions(filterParam);
                            }

                            @Override
                            public void onNothingSelected(
                                    final AdapterView<?> parent) {
                            }
                        });
            }
        });
    }

    /**
     * Fetches the question list for the course and book scope, then filters it locally through
     * QuestionListHelper and loads the entry at currentIndex. Every caller here passes filterParam
     * itself, so the writes below also change that field.
     */
    private void loadQuestions(final QuestionFilterParam param) {
        // Both mark and status become -99 before the param is stored in the helper. onViewClicked
        // picks a tab only for status 0, 1 or -1 and mark 1, so with these values the list screen
        // opens on tab 0.
        param.setQuestionIsMark(-99);
        param.setQuestionStatus(-99);
        QuestionListHelper.setFilterParam(param);
        String url = "https://courses.example/api/app/v1/questions/filter";
        Map<String, Object> params = new HashMap<>();
        // Only these four fields are sent to the server. The full param is passed to
        // filterQuestionList once the response arrives.
        params.put("courseId", param.getCourseId());
        params.put("bookId", param.getBookId());
        params.put("nodeId", param.getNodeId());
        params.put("level", param.getLevel());
        sendPostJson(url, params, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String jsonString) {
                Type type = new TypeToken<BaseResponse<QuestionListResponse>>() {
                }.getType();
                BaseResponse<QuestionListResponse> baseResponse = GsonUtils
                        .fromJsonStringType(jsonString, type);
                QuestionListResponse data = baseResponse.getData();
                questionList = data.getList();
                // The helper is given the response data in both branches, so its list state
                // matches this response even when it is empty.
                if (questionList == null || questionList.size() == 0) {
                    QuestionListHelper.initQuestionList(data);
                    filteredQuestionList = questionList;
                    showEmptyState(true);
                } else {
                    showEmptyState(false);
                    QuestionListHelper.initQuestionList(data);
                    filteredQuestionList = QuestionListHelper
                            .filterQuestionList(param);
                    if (filteredQuestionList.size() == 0) {
                        showEmptyState(true);
                    } else {
                        // currentIndex is kept as it stands, possibly restored from preferences,
                        // unless it is not below the filtered size, in which case it returns to 0.
                        if (currentIndex < 0 || currentIndex >= filteredQuestionList.size()) {
                            currentIndex = 0;
                        }
                        List<Integer> element = filteredQuestionList
                                .get(currentIndex);
                        int questionId = (int) element.get(0);
                        int formNo = (int) element.get(2);
                        loadQuestionDetail(questionId, courseId, formNo);
                    }
                }
            }
        });
    }

    /**
     * Sends the new mark state and, only after the server responds, writes it into slot 4 of the
     * given entry, shows a toast and updates the icon. The entry is the same list object held in
     * filteredQuestionList, so the next tap on the mark icon reads the updated flag and toggles
     * back.
     */
    private void toggleMark(int questionId, boolean isMarked, int formNo,
                            final List<Integer> element) {
        String url = ApiUrls.buildQuestionMarkUrl(questionId);

        Map<String, Object> params = new HashMap<>();
        params.put("courseId", courseId);
        // isMarked is the desired new state: true sends isMark 1, false sends 0.
        params.put("isMark", isMarked ? 1 : 0);
        params.put("_type", formNo);

        sendPostJson(url, params, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String text) {
                Type type = new TypeToken<BaseResponse<String>>() {
                }.getType();
                BaseResponse<String> baseResponse = GsonUtils.fromJsonStringType(text, type);
                element.set(4, isMarked ? 1 : 0);

                if (isMarked) {
                    ToastUtils.showToastRes(R.string.question_is_marked_message);
                } else {
                    ToastUtils.showToastRes(R.string.question_is_unmarked_message);
                }

                markIcon.setSelected(isMarked);
            }
        });
    }

    /**
     * Walks the book, reading and subject maps by stringified id; if any level has no entry for
     * its id, the bullet spinner is left with only "All". Example: bookId 3, readingId 12,
     * subjectId 40 reads the tree's "3", then "12", then "40" maps and lists that subject map's
     * bullet ids, skipping its subject_name key.
     */
    private void updateBulletSpinner(int bookId, int readingId, int subjectId,
                                     int bulletId) {
        List<SpinnerOption> options = null;
        Map bookData = (Map) courseTreeResponse.getData().get("" + bookId);

        if (bookData != null) {
            Map readingData = (Map) bookData.get("" + readingId);
            if (readingData != null) {
                Map subjectData = (Map) readingData.get("" + subjectId);
                if (subjectData != null) {
                    options = buildOptions(subjectData, "subject_name",
                            "bullet_name");
                } else {
                    options = new ArrayList<SpinnerOption>();
                }
            } else {
                options = new ArrayList<SpinnerOption>();
            }
        } else {
            options = new ArrayList<SpinnerOption>();
        }

        // resetOptions keeps the list instance the adapter holds, so notifyDataSetChanged must
        // follow for the spinner to show the new choices.
        resetOptions(bulletOptions, options);

        bulletAdapter.notifyDataSetChanged();

        // If bulletId is not among the new options, the spinner's selection is left as it was.
        selectOption(bulletSpinner, bulletOptions, bulletId);
    }

    /**
     * Lists the readings of bookId, or only "All" when the book has no entry in the tree.
     */
    private void updateReadingSpinner(int bookId, int readingId) {
        Map bookData = (Map) courseTreeResponse.getData().get("" + bookId);
        List<SpinnerOption> options = null;
        if (bookData != null) {
            options = buildOptions(bookData, "book_name", "reading_name");
        } else {
            options = new ArrayList<SpinnerOption>();
        }

        resetOptions(readingOptions, options);

        readingAdapter.notifyDataSetChanged();

        selectOption(readingSpinner, readingOptions, readingId);
    }

    /**
     * Lists the subjects under bookId and readingId, or only "All" when either level has no entry.
     */
    private void updateSubjectSpinner(int bookId, int readingId, int subjectId) {
        Map bookData = (Map) courseTreeResponse.getData().get("" + bookId);
        List<SpinnerOption> options = null;
        if (bookData != null) {
            Map readingData = (Map) bookData.get("" + readingId);
            if (readingData != null) {
                options = buildOptions(readingData, "reading_name",
                        "subject_name");
            } else {
                options = new ArrayList<SpinnerOption>();
            }
        } else {
            options = new ArrayList<SpinnerOption>();
        }
        resetOptions(subjectOptions, options);

        subjectAdapter.notifyDataSetChanged();

        selectOption(subjectSpinner, subjectOptions, subjectId);
    }

    /**
     * Empties the target and rebuilds it with "All" first; a null newOptions leaves just "All".
     */
    private void resetOptions(List<SpinnerOption> options,
                              List<SpinnerOption> newOptions) {
        options.clear();
        options.add(new SpinnerOption(-1, "All"));
        if (newOptions != null) {
            options.addAll(newOptions);
        }
    }

    /**
     * Selects the first option whose value equals value; since "All" sits at position 0 with -1,
     * an id of -1 selects it. With no match, setSelection is never called.
     */
    private void selectOption(AppCompatSpinner spinner,
                              List<SpinnerOption> options, int value) {
        int position = 0;
        for (SpinnerOption opt : options) {
            if (opt.getValue() == value) {
                spinner.setSelection(position);
                break;
            }
            position++;
        }
    }

    /**
     * Ticks the box when every bit of expectedValue is set in mask; it never unticks. Example:
     * mask 5 with expectedValue 4 gives 5 & 4 = 4, so the box is ticked; with expectedValue 2 it
     * gives 0 and the box is left alone.
     */
    private void setCheckedIfMasked(int mask, int expectedValue, CheckBox checkbox) {
        if ((mask & expectedValue) == expectedValue) {
            checkbox.setChecked(true);
        }
    }

    /**
     * Form 1 uses bit 1 and form 2 uses bit 2.
     */
    private void applyFormMask(int mask) {
        setCheckedIfMasked(mask,  1, form1Check);
        setCheckedIfMasked(mask,  2, form2Check);
    }

    /**
     * Importance levels 1 to 5 use bits 1, 2, 4, 8 and 16, so a mask of 24 ticks levels 4 and 5.
     */
    private void applyImportanceMask(int mask) {
        setCheckedIfMasked(mask,  1, importance1Check);
        setCheckedIfMasked(mask,  2, importance2Check);
        setCheckedIfMasked(mask,  4, importance3Check);
        setCheckedIfMasked(mask,  8, importance4Check);
        setCheckedIfMasked(mask, 16, importance5Check);
    }

    /**
     * Difficulty S, C and D use bits 1, 2 and 4.
     */
    private void applyDifficultyMask(int mask) {
        setCheckedIfMasked(mask, 1, difficultySCheck);
        setCheckedIfMasked(mask, 2, difficultyCCheck);
        setCheckedIfMasked(mask, 4, difficultyDCheck);
    }

    /**
     * Source C uses bit 1, M bit 4, E bit 8, P bit 16, O bit 32 and H bit 64.
     */
    private void applySourceMask(int mask) {
        setCheckedIfMasked(mask,  1, sourceCCheck);
        setCheckedIfMasked(mask,  4, sourceMCheck);
        setCheckedIfMasked(mask,  8, sourceECheck);
        setCheckedIfMasked(mask, 16, sourcePCheck);
        setCheckedIfMasked(mask, 32, sourceOCheck);
        setCheckedIfMasked(mask, 64, sourceHCheck);
    }

    /**
     * Type op uses bit 1 and type qa bit 2.
     */
    private void applyTypeMask(int mask) {
        setCheckedIfMasked(mask, 1, typeOpCheck);
        setCheckedIfMasked(mask, 2, typeQaCheck);
    }

    /**
     * Attaches the same listener instance to every given box.
     */
    protected void setCheckListener(final CompoundButton.OnCheckedChangeListener listener,
                                    final AppCompatCheckBox... checkBoxes) {
        for (final AppCompatCheckBox checkbox : checkBoxes) {
            checkbox.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * Turns one tree level into spinner options: every key except excludeKey is parsed as an
     * integer id, and the label is read from that key's child map under valueKey. Example:
     * {"reading_name": "R", "12": {"subject_name": "S"}} with excludeKey reading_name and valueKey
     * subject_name yields one option (12, "S"). Options follow the map's iteration order; any
     * other non-numeric key makes Integer.valueOf throw.
     */
    private List<SpinnerOption> buildOptions(Map data, String excludeKey,
                                             String valueKey) {
        List<SpinnerOption> options = new ArrayList<SpinnerOption>();
        Set readingKeys = data.keySet();
        for (Object key : readingKeys) {
            if (excludeKey.equals(key)) {
                continue;
            }
            int value = Integer.valueOf(key.toString());
            String name = (String) ((Map) data.get(key)).get(valueKey);
            SpinnerOption option = new SpinnerOption(value, name);
            options.add(option);
        }
        return options;
    }

    /**
     * Appends the books from the tree's top level after the "All" option added in initView,
     * without resetting the list, then selects the saved book.
     */
    private void populateBookSpinner(int bookId) {
        List<SpinnerOption> options = buildOptions(courseTreeResponse.getData(),
                "course_name", "book_name");
        bookOptions.addAll(options);
        bookAdapter.notifyDataSetChanged();

        selectOption(bookSpinner, bookOptions, bookId);
    }

    /**
     * Handles the return from QuestionListActivity: the helper's filtered list replaces this
     * activity's, and the position becomes the returned index, or 0 when the extra is -1 or
     * absent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_FILTER == requestCode) {
            Bundle bundle = data.getExtras();
            int selectedTab = data.getIntExtra("selectedTab", 0);
            int selectedIndex = data.getIntExtra("selectedIndex", -1);

            // The list screen may have changed the filtered list.
            filteredQuestionList = QuestionListHelper.getFilteredQuestionList();

            if (filteredQuestionList.size() == 0) {
                showEmptyState(true);
            } else {
                showEmptyState(false);
                if (selectedIndex != -1) {
                    currentIndex = selectedIndex;
                } else {
                    currentIndex = 0;
                }
                List<Integer> element = filteredQuestionList.get(currentIndex);
                int questionId = (int) element.get(0);
                int formNo = (int) element.get(2);
                loadQuestionDetail(questionId, courseId, formNo);
            }
        }
    }

    @Override
    protected void onViewClicked(int vid) {
        switch (vid) {
            case R.id.iv_calculator:
                ToastUtils.showToast("iv_calculator");
                break;
            case R.id.iv_filter:
                // The filter icon toggles the right-hand drawer; closing it runs onDrawerClosed
                // above, which re-filters.
                if (this.drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    this.drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    this.drawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;
            case R.id.iv_mark:
                // Ignores the tap when there is no current question.
                if (filteredQuestionList == null || currentIndex < 0
                        || currentIndex >= filteredQuestionList.size()) {
                    break;
                }
                List<Integer> element = filteredQuestionList.get(currentIndex);
                int questionId = (int) element.get(0);
                // The new state is the opposite of the stored flag: a 1 unmarks, any other value
                // marks.
                boolean isMarked = (int) element.get(4) == 1 ? false : true;
                int formNo = (int) element.get(2);
                toggleMark(questionId, isMarked, formNo, element);
                break;
            case R.id.iv_question_list:
                selectedTab = 0;
                Intent intent = new Intent(this, QuestionListActivity.class);
                intent.putExtra("selectedIndex", currentIndex);
                // Tab choice uses the param last stored in the helper. Example: status 1 with mark
                // 1 first picks tab 1 and then tab 4, because the mark check runs last and wins.
                QuestionFilterParam filterParam = QuestionListHelper.getFilterParam();
                int status = filterParam.getQuestionStatus();
                int isMark2 = filterParam.getQuestionIsMark();
                // Open the list screen on the tab matching the current status/mark filter.
                if (status == 0) {
                    selectedTab = 3;
                }
                if (status == 1) {
                    selectedTab = 1;
                }
                if (status == -1) {
                    selectedTab = 2;
                }
                if (isMark2 == 1) {
                    selectedTab = 4;
                }
                intent.putExtra("selectedTab", selectedTab);

                // The index chosen on the list screen comes back through onActivityResult.
                gotoActivityForResult(intent, REQUEST_CODE_FILTER);
                break;
            case R.id.iv_question_note:
                // The note screen receives the course id and the ids the fragment reports for its
                // current question.
                intent = new Intent(this, QuestionNoteActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("courseId", courseId);
                bundle.putInt("questionId", questionFragment.getCurrentQuestionId());
                bundle.putInt("groupId", questionFragment.getReportQuestionId());
                intent.putExtras(bundle);
                gotoActivity(intent);
                break;
        }
    }

    /**
     * Fetches one question's detail and binds it with the current position and list size. Those
     * are read when the response arrives, so callers set currentIndex before calling.
     */
    public void loadQuestionDetail(int questionId, int courseId, int type) {
        String url = ApiUrls.buildAppQuestionDetailUrl(questionId, courseId, type);

        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String text) {
                Type type = new TypeToken<BaseResponse<Question>>() {
                }.getType();
                BaseResponse<Question> baseResponse = GsonUtils
                        .fromJsonStringType(text, type);
                Question data = baseResponse.getData();
                questionFragment.bindQuestion(data, currentIndex,
                        filteredQuestionList.size());
            }
        });
    }

    /**
     * Posts the answer and status, then updates slot 1 of the entry: for QAS and OPS it writes the
     * status that was sent, for other types the questionStatus the server returns.
     */
    private void submitAnswer(int questionId, int questionStatus, String answer,
                              final List<Integer> qaopType, final String qoType) {
        String url = ApiUrls.buildQuestionAnswerUrl(questionId);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("courseId", courseId);
        params.put("questionStatus", questionStatus);
        params.put("answer", answer);

        sendPostJson(url, params, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String responseJson) {
                Type type = new TypeToken<BaseResponse<Map<String, Integer>>>() {
                }.getType();
                BaseResponse<Map<String, Integer>> baseResponse = GsonUtils
                        .fromJsonStringType(responseJson, type);
                Map<String, Integer> data = baseResponse.getData();
                int qs = data.get("questionStatus");
                // QAS and OPS entries were already set in onAnswerQuestion, so this writes the
                // same value again.
                if("QAS".equals(qoType) || "OPS".equals(qoType)) {
                    qaopType.set(1, questionStatus);
                } else {
                    qaopType.set(1, qs);
                }
            }
        });
    }

    /**
     * Prefers the short exam level found in the name, falling back to the full name from the
     * intent.
     */
    @Override
    public String getCourseName() {
        String courseName = getExamLevel();
        if (courseName != null) {
            return courseName;
        }
        return this.courseName;
    }

    /**
     * Longer names are tested first because each test is a substring check: for "CFA III Review",
     * testing "CFA I" first would also match and return the wrong level. Returns null when no
     * level appears; courseName must not be null.
     */
    private String getExamLevel() {
        if (courseName.contains("CFA III")) {
            return "CFA III";
        } else if (courseName.contains("CFA II")) {
            return "CFA II";
        } else if (courseName.contains("CFA I")) {
            return "CFA I";
        } else if (courseName.contains("FRM II")) {
            return "FRM II";
        } else if (courseName.contains("FRM I")) {
            return "FRM I";
        }
        return null;
    }


    /**
     * Reports the filtered list's size to the fragment through QuestionListener.
     */
    @Override
    public int getQuestionCount() {
        return filteredQuestionList.size();
    }

    @Override
    public int getQuestionIndex() {
        return currentIndex;
    }

    /**
     * Swaps the no-data view and the question container so that exactly one is visible.
     */
    private void showEmptyState(boolean isEmpty) {
        if (isEmpty) {
            noDataView.setVisibility(View.VISIBLE);
            contentFrame.setVisibility(View.GONE);
        } else {
            noDataView.setVisibility(View.GONE);
            contentFrame.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Saves the position under the same student-and-course key initView reads.
     */
    @Override
    protected void onDestroy() {
        PreferenceUtils.putValue("question-filter-index_" +
                getStudentId() + "_" + courseId,
                currentIndex);
        super.onDestroy();
    }

    /**
     * Reflects the loaded question's mark state on the icon; only a value of 1 counts as marked.
     */
    @Override
    public void onLoaded(Question question) {
        boolean isMarked = question.getIsmarked() == 1;
        markIcon.setSelected(isMarked);
    }

    /**
     * Derives a status from the question type and the answer, then submits it. The index argument
     * comes from the fragment and shadows the field. QAS and OPS write the status into slot 1
     * right away, while QAL and OPL leave that to submitAnswer's response. For OPS and OPL the
     * status is 1 when the answer equals question.getAnswer() and -1 otherwise, so "B" against "B"
     * gives 1. Any other type is not submitted.
     */
    @Override
    public void onAnswerQuestion(Question question, String answer,
                                 int currentIndex) {
        String qoType = question.getQuestionType();
        AppLog.logInfo("qaopType ========" + qoType);
        if ("QAS".equals(qoType)) {
            List<Integer> element = filteredQuestionList.get(currentIndex);
            element.set(1, 1);
            int questionId = question.getQuestionId();
            submitAnswer(questionId, 1, answer, element, qoType);
        } else if ("OPS".equals(qoType)) {
            boolean isWrong = answer.equals(question.getAnswer());
            int questionStatus = isWrong ? 1 : -1;
            List<Integer> element = filteredQuestionList.get(currentIndex);
            element.set(1, questionStatus);
            int questionId = question.getQuestionId();
            submitAnswer(questionId, questionStatus, answer, element, qoType);
        } else if ("QAL".equals(qoType)) {
            int questionStatus = 1;
            List<Integer> element = filteredQuestionList.get(currentIndex);
            int questionId = question.getQuestionId();
            submitAnswer(questionId, questionStatus, answer, element, qoType);
        } else if ("OPL".equals(qoType)) {
            boolean isTrue = answer.equals(question.getAnswer());
            int questionStatus = isTrue ? 1 : -1;
            List<Integer> element = filteredQuestionList.get(currentIndex);
            int questionId = question.getQuestionId();
            submitAnswer(questionId, questionStatus, answer, element, qoType);
        }
    }

    /**
     * The note icon is shown only while the question body is hidden.
     */
    @Override
    public void showQuestionBody(boolean visible) {
        if (visible) {
            noteIcon.setVisibility(View.INVISIBLE);
        } else {
            noteIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shifts the position by offset and loads that entry. Stepping past the end shows the empty
     * state and leaves currentIndex beyond the last entry: with 10 entries at index 9, an offset
     * of 1 gives 10, and 10 <= 10 shows the empty state.
     */
    @Override
    public void moveQuestion(int offset) {
        currentIndex += offset;
        if (filteredQuestionList.size() <= currentIndex) {
            showEmptyState(true);
        } else {
            showEmptyState(false);
            List<Integer> element = filteredQuestionList.get(currentIndex);
            int questionId = (int) element.get(0);
            int formNo = (int) element.get(2);
            loadQuestionDetail(questionId, courseId, formNo);
        }
    }

}

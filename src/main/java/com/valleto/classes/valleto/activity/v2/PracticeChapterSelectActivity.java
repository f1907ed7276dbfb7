/*
 * Lets the user pick one entry from a book, reading or subject list and returns the chosen id and
 * name. The caller passes in a JSON tree of question counts. The type extra decides which of the
 * three list builders runs. Each builder puts an all entry first, marks the row whose id matches
 * the incoming selection, and sets click handling so that after a tap exactly one row is marked.
 * The confirm button puts the current id and selectedName into the result, under keys chosen by
 * the same type, then closes the screen.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.v2.PracticeReadingAdapter;
import com.valleto.classes.valleto.adapter.v2.SelectBoxAdapter;
import com.valleto.classes.valleto.adapter.v2.SelectBoxAdapter3;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.v2.V2PracticeBookQuestionCount;
import com.valleto.classes.valleto.model.v2.V2PracticeReadingQuestionCount;
import com.valleto.classes.valleto.model.v2.V2PracticeSubjectQuestionCount;
import com.valleto.classes.valleto.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PracticeChapterSelectActivity extends BaseActivity {

    // 从上个页面传过来的参数
    // 当前选择的是哪一项
    private String selectBoxType = "";
    /**
     * Parsed from the caller's JSON in initView. initBookList inserts its all entry into this same
     * list, so parsing must happen before any builder runs.
     */
    private List<V2PracticeBookQuestionCount> books;
    private String responseJson;
    /**
     * Each of these ids is compared with item ids to decide which row starts marked. A click
     * overwrites it, and it is returned on confirm.
     */
    private int selectedBookId = -1;
    // 当前选中的
    private int selectedReadingId = -1;

    // 当前选中的子项
    private int selectedSubjectId = -1;

    /**
     * Name sent back with the result. It is set by the row marked at start or by the last click,
     * and stays empty if neither happened.
     */
    private String selectedName = "";

    // view
    private SelectBoxAdapter3 bookAdapter;
    private PracticeReadingAdapter readingAdapter;
    private SelectBoxAdapter subjectAdapter;
    private RecyclerView recyclerView;

    private TextView confirmButton;

    /**
     * Shows every book after a leading all entry and marks the one whose id equals selectedBookId.
     * If no book matches, no row is marked and selectedName stays empty.
     */
    private void initBookList() {
        bookAdapter = new SelectBoxAdapter3(this);
        recyclerView.setAdapter(bookAdapter);
        // 在最前面加一行为全部
        books.add(0, V2PracticeBookQuestionCount.getDefaultAllBook());
        bookAdapter.setData(books);
        // 设置选中的一项
        for (V2PracticeBookQuestionCount book : bookAdapter.getItems()) {
            if (book.getBookId() == selectedBookId) {
                book.setSelected(true);
                selectedName = book.getBookName();
            } else {
                book.setSelected(false);
            }
        }
        // Needed because the selection flags changed after setData had already been called.
        bookAdapter.notifyDataSetChanged();

        bookAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2PracticeBookQuestionCount>() {
            @Override
            public void onItemClick(int position, V2PracticeBookQuestionCount book) {
                // Clearing every flag first keeps at most one book marked. The tapped book is then
                // marked, and its id and name become the pending result.
                for (V2PracticeBookQuestionCount b : bookAdapter.getItems()) {
                    b.setSelected(false);
                }
                book.setSelected(true);
                selectedBookId = book.getBookId();
                selectedName = book.getBookName();
                bookAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the list from the readings of books whose id equals selectedBookId, after an all
     * entry. For example, selectedBookId 4, with book 4 holding readings 10 and 11, gives all, 10,
     * 11. With no matching book, only the all entry is shown.
     */
    private void initReadingList() {
        readingAdapter = new PracticeReadingAdapter(this);
        recyclerView.setAdapter(readingAdapter);
        List<V2PracticeBookQuestionCount> data = books;
        List<V2PracticeReadingQuestionCount> rs = new ArrayList<>();
        rs.add(0, V2PracticeReadingQuestionCount.getDefaultAllReading());
        for (V2PracticeBookQuestionCount book : data) {
            if (book.getBookId() == selectedBookId) {
                // A matching book must carry a non-null readings list here, since addAll throws
                // NullPointerException on null.
                rs.addAll(book.getReadings());
            }
        }

        readingAdapter.setData(rs);

        // 设置选中
        for (V2PracticeReadingQuestionCount reading : readingAdapter.getItems()) {
            if (reading.getReadingId() == selectedReadingId) {
                reading.setSelected(true);
                selectedName = reading.getReadingName();
            } else {
                reading.setSelected(false);
            }
        }
        readingAdapter.notifyDataSetChanged();

        readingAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2PracticeReadingQuestionCount>() {
            @Override
            public void onItemClick(int position, V2PracticeReadingQuestionCount reading) {
                // Same single-selection rule as the book list: clear all flags, then mark the
                // tapped reading and keep its id and name.
                for (V2PracticeReadingQuestionCount r : readingAdapter.getItems()) {
                    r.setSelected(false);
                }
                reading.setSelected(true);

                selectedReadingId = reading.getReadingId();
                selectedName = reading.getReadingName();
                readingAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Descends two levels. Subjects are taken only from the reading whose id equals
     * selectedReadingId, inside the book whose id equals selectedBookId, and follow an all entry.
     * Both ids must match an item in the tree for any subject to appear.
     */
    private void initSubjectList() {
        subjectAdapter = new SelectBoxAdapter(this);
        recyclerView.setAdapter(subjectAdapter);
        List<V2PracticeBookQuestionCount> data = books;
        List<V2PracticeReadingQuestionCount> rs = new ArrayList<>();
        List<V2PracticeSubjectQuestionCount> ss = new ArrayList<>();
        ss.add(0, V2PracticeSubjectQuestionCount.getDefaultAllSubject());
        for (V2PracticeBookQuestionCount book : data) {
            if (book.getBookId() == selectedBookId) {
                rs.addAll(book.getReadings());
                for (V2PracticeReadingQuestionCount reading : book.getReadings()) {
                    if (reading.getReadingId() == selectedReadingId) {
                        ss.addAll(reading.getSubjects());
                    }
                }
            }
        }
        subjectAdapter.setData(ss);

        // Marks are set on the same list that was passed to setData.
        for (V2PracticeSubjectQuestionCount subject : ss) {
            if (subject.getSubjectId() == selectedSubjectId) {
                subject.setSelected(true);
                selectedName = subject.getSubjectName();
            } else {
                subject.setSelected(false);
            }
        }
        subjectAdapter.notifyDataSetChanged();

        subjectAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2PracticeSubjectQuestionCount>() {
            @Override
            public void onItemClick(int position, V2PracticeSubjectQuestionCount subject) {
                // Clears every subject flag so only the tapped subject ends up marked before its
                // id and name are stored.
                for (V2PracticeSubjectQuestionCount s : subjectAdapter.getItems()) {
                    s.setSelected(false);
                }
                subject.setSelected(true);

                selectedSubjectId = subject.getSubjectId();
                selectedName = subject.getSubjectName();
                subjectAdapter.notifyDataSetChanged();
            }
        });


    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            // Result keys follow the type extra; a book choice returns bookId and bookName, for
            // example. For an unknown type the intent carries no extras but still reports
            // RESULT_OK.
            case R.id.tv_toolbar_ok:
                // 回传选中的项到上一个页面
                Intent intent = new Intent();
                if ("book".equals(selectBoxType)) {
                    intent.putExtra("bookId", selectedBookId);
                    intent.putExtra("bookName", selectedName);
                } else if ("reading".equals(selectBoxType)) {
                    intent.putExtra("readingId", selectedReadingId);
                    intent.putExtra("readingName", selectedName);
                } else if ("subject".equals(selectBoxType)) {
                    intent.putExtra("subjectId", selectedSubjectId);
                    intent.putExtra("subjectName", selectedName);
                }

                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void initView() {
        // 把响应 JSON 解析为列表的类型
        Type type = new TypeToken<List<V2PracticeBookQuestionCount>>() {
        }.getType();

        // These keys must match the ones the caller puts in its bundle. The subject id is read for
        // every type but only the subject list uses it.
        selectBoxType = getStringExtra2("practice-select-box-type");
        selectedBookId = getIntExtra2("selected-book-id");
        selectedReadingId = getIntExtra2("selected-reading-id");
        selectedSubjectId = getIntExtra2("selected-subject-id");

        responseJson = getStringExtra2("practice-select-box-response");


        // Must run before the list builders below, since all of them iterate books.
        books = GsonUtils.fromJsonStringType(responseJson, type);

        confirmButton = findViewById2(R.id.tv_toolbar_ok);

        recyclerView = findViewById2(R.id.rv_select_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // With no item animator, the full-list refreshes after each tap redraw without animation.
        recyclerView.setItemAnimator(null);

        // 如果是选择的教材
        if ("book".equals(selectBoxType)) {
            // Only one builder runs, and it decides which adapter the shared recyclerView shows.
            initBookList();

        } else if ("reading".equals(selectBoxType)) {
            initReadingList();
        } else if ("subject".equals(selectBoxType)) {
            initSubjectList();
        }

        setOnClickListeners(confirmButton);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_practice_chapter_select;
    }
}

/*
 * Lists questions related to a question being composed and lets the user open one or go on asking.
 * The list comes from JSON left in the UrlUtils cache under "related-question-json". initView
 * reads the title, course fields and question id from intent extras and the content from the same
 * cache. The ask button forwards them to EditorQAActivity and closes this screen, unless
 * courseStatus is 0, which shows a dialog instead. Tapping a listed question calls popActivity
 * with id 6002, that question's id and the course status.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.RelatedQuestionAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.RelatedQuestion;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.UrlUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 相关问题列表
 *
 */
public class RelatedQuestionsActivity extends BaseActivity {

    private SuperRecyclerView questionList;
    private RelatedQuestionAdapter questionAdapter;
    private TextView askButton;
    private String relatedQuestionsJson;

    private String title;
    private String content;
    private String courseName;
    private int courseStatus;
    private int courseTag;
    private int bookTag;
    private int questionId;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_related_question;
    }

    @Override
    protected void onViewClicked(int viewId) {
        if (viewId == R.id.tv_question) {
            // A course status of 0 shows a warning dialog and keeps the user here.
            if (courseStatus == 0) {
                showDialog(R.string.v2_warning_title, R.string.v2_course_not_buy_message);
                return;
            }

            Intent intent = new Intent(this, EditorQAActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("TITLE_PARAM", title);
            bundle.putInt("QA_TYPE_PARAM", 1);
            bundle.putInt("QA_QUESTION_ID", questionId);
            bundle.putString("FROM", "question");
            bundle.putInt("course_tag", courseTag);
            bundle.putInt("book_tag", bookTag);
            // The content goes through the UrlUtils cache under CONTENT_PARAM, the key initView
            // read it from, rather than in the bundle.
            UrlUtils.putCached("CONTENT_PARAM", content);

            bundle.putString("TITLE_PLACEHOLDER_PARAM", getString(R.string.new_question_title_placeholder));
            bundle.putString("CONTENT_PLACEHOLDER_PARAM", getString(R.string.new_question_content_placeholder));
            bundle.putString("courseName", courseName);
            bundle.putInt("EDITOR_PARAM", 1);
            intent.putExtras(bundle);
            startActivity(intent);
            // Finishing here means back from the editor skips this list.
            finish();

        }
    }

    @Override
    protected void initView() {
        setToolbarTitleRes(R.string.related_questions_title);
        this.questionId = getIntExtra2("QA_QUESTION_ID");
        this.courseName = getStringExtra2("courseName");
        this.courseStatus = getIntExtra2("courseStatus");
        this.courseTag = getIntExtra2("course_tag");
        this.bookTag = getIntExtra2("book_tag");
        this.title = getStringExtra2("TITLE_PARAM");
        // The content is read from the cache, not from the intent, matching how onViewClicked
        // passes it on.
        this.content = UrlUtils.getCached("CONTENT_PARAM");

        relatedQuestionsJson = UrlUtils.getCached("related-question-json");
        // The TypeToken keeps the generic list type through erasure so getData yields
        // RelatedQuestion items.
        Type dataType = new TypeToken<BaseResponse<List<RelatedQuestion>>>() {
        }.getType();
        BaseResponse<List<RelatedQuestion>> response = (BaseResponse<List<RelatedQuestion>>) GsonUtils.fromJsonStringType(relatedQuestionsJson, dataType);
        questionAdapter = new RelatedQuestionAdapter();
        questionAdapter.setData(response.getData());

        questionList = findViewById2(R.id.ls_related_questions);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        questionList.setLayoutManager(layoutManager);
        // Fixed size tells RecyclerView that item changes never resize the list view, so it skips
        // extra layout passes.
        questionList.getRecyclerView().setHasFixedSize(true);
        questionList.setAdapter(questionAdapter);
        questionAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<RelatedQuestion>() {
            @Override
            public void onItemClick(int position, RelatedQuestion model) {
                Bundle extras = new Bundle();
                extras.putInt("questionId", model.getQaQuestionId());
                extras.putInt("courseStatus", courseStatus);
                // The chosen question's id and the course status are handed on through
                // popActivity.
                popActivity(6002, extras);
            }
        });
        askButton = findViewById2(R.id.tv_question);
        setOnClickListeners(askButton);
    }
}

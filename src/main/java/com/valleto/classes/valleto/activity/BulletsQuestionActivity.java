/*
 * Hosts the question fragment for one bullet and a button that marks or unmarks the shown
 * question. initView passes the course id, bullet id and course name to the fragment. The fragment
 * reports back through loaded, which stores the question and shows the mark button, and through
 * finished, which closes the screen with RESULT_OK. A mark click sends the opposite of the
 * button's selected state, and only a processed reply updates the question, the fragment and the
 * button. Back returns RESULT_CANCELED with the fragment's answer state.
 */
package com.valleto.classes.valleto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.fragment.BulletQuestionFragment;
import com.valleto.classes.valleto.fragment.FragmentFactory;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Question;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class BulletsQuestionActivity extends BaseActivity implements BulletQuestionFragment.QuestionLoadedListener {

    private int bulletId;
    private int courseId;
    private String courseName;
    private FrameLayout fragmentContainer;
    private BulletQuestionFragment questionFragment;
    private ImageView markView;
    private Question question;

    /**
     * Sends isMark as 1 or 0, with the course id and the given _type. In processResponse, the
     * toast, the question's ismarked flag, the fragment and the button are all set from isMark,
     * not from the parsed reply.
     */
    private void markQuestion(final int courseId, final int questionId, final boolean isMark, int type) {
        String url = ApiUrls.buildQuestionMarkUrl(questionId);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("courseId", courseId);
        params.put("isMark", isMark ? 1 : 0);
        params.put("_type", type);

        sendPostJson(url, params, new BaseResponseListener(this) {

            @Override
            protected void processResponse(String response) {
                BaseResponse<String> r = GsonUtils
                        .fromJsonStringType(response, new TypeToken<BaseResponse<String>>() {
                        }.getType());
                if (isMark) {
                    ToastUtils.showToastRes(R.string.question_is_marked_message);
                } else {
                    ToastUtils.showToastRes(R.string.question_is_unmarked_message);
                }

                question.setIsmarked(isMark ? 1 : 0);
                questionFragment.updateMarked(questionId, question);
                markView.setSelected(isMark);
            }
        });
    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.iv_mark:
                // A selected button means the question is marked, so a click asks for the opposite
                // state. The question comes from the last non-null loaded call.
                int questionId = question.getQuestionId();
                boolean isMark = markView.isSelected();
                markQuestion(courseId, questionId, !isMark, 0);
                break;
        }

    }

    @Override
    public void finished(Question question) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void initView() {
        fragmentContainer = (FrameLayout) findViewById2(R.id.f_bullet_question);
        markView = (ImageView) findViewById2(R.id.iv_mark);

        // 获取参数

        courseId = getIntExtra2("courseId");
        bulletId = getIntExtra2("bulletId");
        courseName = getStringExtra2("courseName");

        Bundle args = new Bundle();
        args.putInt("courseId", courseId);
        args.putInt("bulletId", bulletId);
        args.putString("courseName", courseName);

        questionFragment = (BulletQuestionFragment) FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_2005, args);
        replaceFragment(R.id.f_bullet_question, questionFragment);

        setOnClickListeners(markView);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bullet_question;
    }

    /**
     * Unlike finished, back sends RESULT_CANCELED and puts the fragment's answer state under
     * "status".
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("status", questionFragment.getAnswerState());
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * A null question hides the mark button but keeps any previously stored question. Otherwise
     * the button shows, and is selected when ismarked is 1.
     */
    @Override
    public void loaded(Question question) {
        if (question == null) {
            markView.setVisibility(View.GONE);
        } else {
            this.question = question;
            markView.setVisibility(View.VISIBLE);
            markView.setSelected(question.getIsmarked() == 1);
        }
    }
}

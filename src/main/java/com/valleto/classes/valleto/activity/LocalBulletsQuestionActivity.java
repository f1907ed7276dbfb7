/*
 * Hosts the local question fragment for one course bullet. It builds the fragment from the
 * intent's courseId and bulletId, adds is-local set to true, and places it in the question
 * container. The fragment reports back through QuestionLoadedListener: loaded stores the question
 * and finished closes the screen. Both finishing and back return RESULT_OK without extra data.
 */
package com.valleto.classes.valleto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.fragment.FragmentFactory;
import com.valleto.classes.valleto.fragment.LocalBulletQuestionFragment;
import com.valleto.classes.valleto.model.Question;

/**
 * local bullet question
 */
public class LocalBulletsQuestionActivity extends BaseActivity implements LocalBulletQuestionFragment.QuestionLoadedListener {
    private LocalBulletQuestionFragment questionFragment;
    private ImageView markIcon;
    private FrameLayout questionContainer;
    private int courseId;
    private int bulletId;

    private Question question;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bullet_question;
    }

    @Override
    public void finished(Question result) {
        // The result is RESULT_OK whatever question is passed in, and no intent data is attached.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void initView() {
        questionContainer = findViewById2(R.id.f_bullet_question);
        markIcon = findViewById2(R.id.iv_mark);
        // The mark icon stays hidden on this screen.
        markIcon.setVisibility(View.GONE);

        courseId = getIntExtra2("courseId");
        bulletId = getIntExtra2("bulletId");

        Bundle bundle = new Bundle();
        bundle.putInt("courseId", courseId);
        bundle.putInt("bulletId", bulletId);
        bundle.putBoolean("is-local", true);
        // The factory's result is cast, so id 2006 must produce a LocalBulletQuestionFragment.
        questionFragment = (LocalBulletQuestionFragment) FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_2006, bundle);
        replaceFragment(R.id.f_bullet_question, questionFragment);
    }

    @Override
    public void loaded(Question question) {
        // A null question is ignored and any earlier question stays stored.
        if (question == null) return;
        // for result
        this.question = question;
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onViewClicked(int resId) {
        // No click ids are handled.
        switch (resId) {
            default:
                break;
        }
    }
}

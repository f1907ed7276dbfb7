/*
 * Implements the base-activity hooks and the three BulletListFragment callbacks with empty bodies,
 * and returns 0 as its layout resource id, so clicks and bullet events do nothing here.
 */
package com.valleto.classes.valleto.activity;

import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.fragment.BulletListFragment;
import com.valleto.classes.valleto.model.SubjectBullet;
import com.valleto.classes.valleto.model.Video;

public class BulletsActivity extends BaseActivity implements
        BulletListFragment.OnBulletActionListener {

    @Override
    protected void onViewClicked(int viewId) {

    }

    @Override
    protected void initView() {

    }

    @Override
    public void onPlayVideo(SubjectBullet bullet, Video video) {
    }

    @Override
    public void onBulletSelected(SubjectBullet bullet) {
    }

    @Override
    public void onBulletsFinished() {
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }
}

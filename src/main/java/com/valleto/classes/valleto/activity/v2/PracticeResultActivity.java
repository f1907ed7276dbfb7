/*
 * An activity on the shared base class whose click and setup hooks are empty and whose layout id
 * method returns 0.
 */
package com.valleto.classes.valleto.activity.v2;

import com.valleto.classes.valleto.common.BaseActivity;

public class PracticeResultActivity extends BaseActivity {


    @Override
    protected void onViewClicked(int viewId) {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

}

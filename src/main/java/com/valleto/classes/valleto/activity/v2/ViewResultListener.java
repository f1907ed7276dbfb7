/*
 * Button handler for viewing the result: finishes the exam screen, opens MockResultActivity with
 * this paper's id, then posts a mock update event with the submit mode.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.view.View;

import com.valleto.classes.valleto.activity.MockResultActivity;

class ViewResultListener implements View.OnClickListener {
    final SubmitPaperCallback callback;

    ViewResultListener(SubmitPaperCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.activity.finish();
        Intent intent = new Intent(callback.activity, MockResultActivity.class);
        intent.putExtra("paperId", callback.paperId);
        callback.activity.gotoActivity(intent);
        callback.activity.postMockUpdate(callback.submitMode);
    }
}

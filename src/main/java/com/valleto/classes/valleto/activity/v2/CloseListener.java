/*
 * Button handler for the submit-result dialog. It closes the activity, then posts a mock update
 * event carrying the callback's submit mode.
 */
package com.valleto.classes.valleto.activity.v2;

import android.view.View;

class CloseListener implements View.OnClickListener {
    final SubmitPaperCallback callback;

    CloseListener(SubmitPaperCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.activity.finish();
        callback.activity.postMockUpdate(callback.submitMode);
    }
}

/*
 * Dismiss handler for the result dialog. It finishes the activity, then broadcasts a mock update
 * event with the callback's submit mode.
 */
package com.valleto.classes.valleto.activity.v2;

import android.view.View;

class DismissListener implements View.OnClickListener {
    final SubmitPaperCallback callback;

    DismissListener(SubmitPaperCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.activity.finish();
        callback.activity.postMockUpdate(callback.submitMode);
    }
}

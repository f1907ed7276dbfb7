/*
 * Handles the server reply to a paper submission. Mode 2 shows a single-button dialog wired to
 * CloseListener. Mode 1 shows a two-button confirm wired to DismissListener and
 * ViewResultListener, and any other mode shows nothing. The listeners read the activity, mode and
 * paper id from this callback's fields.
 */
package com.valleto.classes.valleto.activity.v2;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;

class SubmitPaperCallback extends BaseResponseListener {
    final int submitMode;
    final int paperId;
    final PracticeMockDetailActivity activity;

    /**
     * The activity arrives twice: once as the BaseActivity the base listener needs, and once typed
     * so that listeners can call its own methods.
     */
    SubmitPaperCallback(PracticeMockDetailActivity activity, BaseActivity baseActivity, int submitMode, int paperId) {
        super(baseActivity);
        this.activity = activity;
        this.submitMode = submitMode;
        this.paperId = paperId;
    }

    @Override
    protected void processResponse(String body) {
        if (2 == submitMode) {
            activity.showDialog(R.string.warning_title, R.string.quiz_show_congratulations, new CloseListener(this));
        } else if (1 == submitMode) {
            activity.showConfirm(R.string.warning_title,
                    R.string.mock_show_congratulations, R.string.mock_show_confirm, R.string.mock_show_transcript,
                    new DismissListener(this), new ViewResultListener(this));
        }
    }
}

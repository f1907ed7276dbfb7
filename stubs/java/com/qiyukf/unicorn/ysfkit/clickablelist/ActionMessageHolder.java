// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.clickablelist;

import android.view.View;

import com.qiyukf.unicorn.ysfkit.core.message.ActionMessage;
import com.qiyukf.unicorn.ysfkit.core.ui.dialog.ActionDialog;

/** Base of the views of a bot question with options. */
public abstract class ActionMessageHolder extends BaseHolder {
    /** The view the answer to the question is shown by. */
    protected View footerView;

    /** The earlier pick as shown to the user. */
    protected CharSequence formatSelection(String selection) {
        return selection;
    }

    /** Offers the question's options; a pick is sent to the bot. */
    protected void showActionDialog(ActionMessage action) {
        ActionDialog dialog = new ActionDialog(context, action.getOptions(), action.getSelectedId(), action.getPrompt());
        dialog.setListener(new ActionSelectCallback(new ActionClickListener(this, action), dialog));
        dialog.show();
    }
}

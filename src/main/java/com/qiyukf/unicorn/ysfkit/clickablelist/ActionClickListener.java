/*
 * Handles a tap on an action message. It first checks that the session is still valid, then looks
 * at the action's selected id. A null id shows a timeout toast, and an empty id hands the action
 * to the holder's own dialog. Otherwise it builds an ActionDialog from the action's options,
 * current selection id and prompt, with an ActionSelectCallback that sends the pick.
 */
package com.qiyukf.unicorn.ysfkit.clickablelist;

import android.text.TextUtils;
import android.view.View;

import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.core.message.ActionMessage;
import com.qiyukf.unicorn.ysfkit.core.protocol.action.ActionItem;
import com.qiyukf.unicorn.ysfkit.core.util.ToastUtils;
import com.qiyukf.unicorn.ysfkit.core.ui.dialog.ActionDialog;

class ActionClickListener implements View.OnClickListener {

    final ActionMessage action;
    final ActionMessageHolder holder;

    ActionClickListener(ActionMessageHolder holder, ActionMessage action) {
        this.holder = holder;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (!holder.isSessionValid()) {
            ToastUtils.showToast(R.string.ysf_robot_msg_invalid);
            return;
        }

        // A null id can no longer be changed.
        if (action.getSelectedId() == null) {
            // The fixed text is shown as is and nothing else happens.
            ToastUtils.showText("重新选择已经超时");
            return;
        }

        // An empty id has nothing picked yet, so the holder's own dialog opens instead.
        if (TextUtils.isEmpty(action.getSelectedId())) {
            holder.showActionDialog(action);
            return;
        }

        // Every option gets the holder's footer view as its target before the dialog is built from
        // this same list.
        for (ActionItem option : action.getOptions()) {
            option.setTargetView(holder.footerView);
        }
        ActionDialog dialog = new ActionDialog(holder.context, action.getOptions(), action.getSelectedId(),
                action.getPrompt());
        // The callback keeps this listener so that, after a pick, it can reach both the holder and
        // the original action.
        dialog.setListener(new ActionSelectCallback(this, dialog));
        if (holder.context != null) {
            dialog.show();
        }
    }

}

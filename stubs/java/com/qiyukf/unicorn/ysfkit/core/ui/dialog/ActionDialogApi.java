// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.ui.dialog;

import com.qiyukf.unicorn.ysfkit.core.protocol.action.ActionOption;

/** Callbacks of the option dialog. */
public interface ActionDialogApi {
    interface ActionDialogListener {
        void onSelect(ActionOption option);
    }
}

// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.protocol.action;

import android.view.View;

import org.json.JSONObject;

/** An option as listed in a message, tied to the view its answer is shown by. */
public class ActionItem extends ActionOption {
    private View targetView;

    public ActionItem(JSONObject object) {
        super(object);
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
    }
}

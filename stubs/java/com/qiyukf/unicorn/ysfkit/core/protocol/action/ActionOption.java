// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.protocol.action;

import org.json.JSONObject;

/** One option of a bot question: an id, the label shown, and its JSON (the message sent when it is picked). */
public class ActionOption {
    private final String id;
    private final String label;
    private final String json;

    public ActionOption(JSONObject object) {
        id = object.isNull("id") ? null : object.optString("id");
        label = object.optString("label");
        json = object.toString();
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getJson() {
        return json;
    }
}

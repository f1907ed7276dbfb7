// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core;

import org.json.JSONException;
import org.json.JSONObject;

/** What a message sent to the bot says it answers: the id, name and tag of the picked item. */
public class BotMessageExtra {
    private String id;
    private String name;
    private String tag;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** The extra as the JSON object a message carries. */
    public JSONObject toJson() {
        try {
            return new JSONObject().put("id", id).put("name", name).put("tag", tag);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

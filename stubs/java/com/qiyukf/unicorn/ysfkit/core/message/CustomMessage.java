// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.message;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.unicorn.ysfkit.core.BotMessageExtra;

import org.json.JSONException;
import org.json.JSONObject;

/** A message to the bot made from an item's JSON; it is sent as that JSON plus the "extra" set on it. */
public class CustomMessage implements MsgAttachment {
    private static final long serialVersionUID = 1L;

    /** Kept as text so the message stays serializable. */
    private String json = "{}";

    public void fromJson(String json) {
        this.json = json;
    }

    public String getTag() {
        return string("tag");
    }

    public void setExtra(BotMessageExtra extra) {
        put("extra", extra.toJson());
    }

    @Override
    public String toJson(boolean send) {
        return json;
    }

    protected JSONObject object() {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON object: " + json, e);
        }
    }

    /** The text under {@code key}; null when it is missing or JSON null. */
    protected String string(String key) {
        JSONObject object = object();
        return object.isNull(key) ? null : object.optString(key);
    }

    protected void put(String key, Object value) {
        try {
            json = object().put(key, value).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

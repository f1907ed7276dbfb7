// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.message;

import com.qiyukf.unicorn.ysfkit.core.protocol.action.ActionItem;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * A bot question with options to pick from (JSON keys "id", "name", "tag", "prompt", "options",
 * "selectedId", "selection"); the answer is sent as the same JSON with "selected" and
 * "selectedValue" set.
 */
public class ActionMessage extends CustomMessage {
    private static final long serialVersionUID = 1L;

    private transient List<ActionItem> options;

    @Override
    public void fromJson(String json) {
        super.fromJson(json);
        options = null;
    }

    public String getId() {
        return string("id");
    }

    public String getName() {
        return string("name");
    }

    public String getPrompt() {
        return string("prompt");
    }

    /** The id of the option picked earlier; null when it can no longer be changed. */
    public String getSelectedId() {
        return string("selectedId");
    }

    /** The label of the option picked earlier. */
    public String getSelection() {
        return string("selection");
    }

    public void setSelected(boolean selected) {
        put("selected", selected);
    }

    public void setSelectedValue(String selectedValue) {
        put("selectedValue", selectedValue);
    }

    /** The same list on every call, so what is set on an item stays. */
    public List<ActionItem> getOptions() {
        if (options == null) {
            options = new ArrayList<>();
            JSONArray array = object().optJSONArray("options");
            for (int i = 0; array != null && i < array.length(); i++) {
                options.add(new ActionItem(array.optJSONObject(i)));
            }
        }
        return options;
    }
}

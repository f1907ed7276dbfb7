// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qiyukf.unicorn.ysfkit.core.protocol.action.ActionItem;

import java.util.ArrayList;
import java.util.List;

/** Lists a bot question's options under its prompt, the one picked before checked; a tap reports the option. */
public class ActionDialog extends Dialog {
    private ActionDialogApi.ActionDialogListener listener;

    public ActionDialog(Context context, final List<ActionItem> options, String selectedId, String prompt) {
        super(context);
        setTitle(prompt);
        List<String> labels = new ArrayList<>();
        for (ActionItem option : options) {
            labels.add(option.getLabel());
        }
        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, labels));
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getId() != null && options.get(i).getId().equals(selectedId)) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onSelect(options.get(position));
                }
            }
        });
        setContentView(listView);
    }

    public void setListener(ActionDialogApi.ActionDialogListener listener) {
        this.listener = listener;
    }
}

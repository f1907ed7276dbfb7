/*
 * Shows a single-choice list whose items arrive as a JSON string in the launching intent, and
 * returns the chosen key and value as the activity result. initView reads the extras, parses the
 * items and sets up the RecyclerView, then calls setupAdapter. setupAdapter can put a default
 * "all" entry first and marks the item that matches the incoming key. Item clicks move the
 * selection, and the OK view sends back selected-key and selected-value with RESULT_OK.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.v2.SelectBoxAdapter2;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.v2.V2CommonSelectItem;
import com.valleto.classes.valleto.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 通用的选择组件
 */
public class V2CommonSelectActivity extends BaseActivity {

    private String boxJson;
    private List<V2CommonSelectItem> items;
    private TextView okView;
    private RecyclerView recyclerView;
    private SelectBoxAdapter2 adapter;

    private String selectedKey = "-1";  // 被选择的key

    /**
     * Returned as "" if no item's key matched selectedKey and the user never clicked an item.
     */
    private String selectedValue = "";     // 被选择的标题

    /**
     * initView keeps this true when the launching intent has no has-default extra.
     */
    private boolean hasDefault = true; // 是否有“全部”选项

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_practice_chapter_select;
    }

    /**
     * Needs items and selectedKey from initView. The default entry is inserted into the parsed
     * list itself. Example: keys "1", "2", "3" with selectedKey "2" leave only "2" selected, and
     * selectedValue takes its value. With duplicate keys, every match is selected and the last
     * match sets selectedValue.
     */
    private void setupAdapter() {
        adapter = new SelectBoxAdapter2(this);
        recyclerView.setAdapter(adapter);

        if (hasDefault) {
            items.add(0, V2CommonSelectItem.getDefaultAllBook());
        }

        adapter.setData(items);
        for (V2CommonSelectItem item : adapter.getItems()) {
            if (item.getKey().equals(selectedKey)) {
                item.setSelected(true);
                selectedValue = item.getValue();
            } else {
                item.setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();

        // Single selection: the handler clears every flag, then marks the clicked item and updates
        // the key and value that OK returns.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2CommonSelectItem>() {
            @Override
            public void onItemClick(int position, V2CommonSelectItem data) {
                for (V2CommonSelectItem item : adapter.getItems()) {
                    item.setSelected(false);
                }
                data.setSelected(true);
                selectedKey = data.getKey();
                selectedValue = data.getValue();
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.tv_toolbar_ok:
                Intent intent = new Intent();
                intent.putExtra("selected-key", selectedKey);
                intent.putExtra("selected-value", selectedValue);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void initView() {
        // The TypeToken keeps the generic element type, so Gson builds V2CommonSelectItem objects
        // instead of untyped maps.
        Type type = new TypeToken<List<V2CommonSelectItem>>() {
        }.getType();
        boxJson = getStringExtra2("common-select-box-json");
        items = GsonUtils.fromJsonStringType(boxJson, type);

        selectedKey = getStringExtra2("selected-key");
        // Checking hasExtra first means a missing extra gives null, and null falls back to true,
        // so only an explicit false hides the default entry.
        Boolean hasDefaultValue = getIntent().hasExtra("has-default") ? getBooleanExtra2("has-default") : null;
        if (hasDefaultValue == null) {
            hasDefault = true;
        } else {
            hasDefault = hasDefaultValue;
        }

        okView = (TextView) findViewById2(R.id.tv_toolbar_ok);
        recyclerView = (RecyclerView) findViewById2(R.id.rv_select_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // With no item animator, the notifyDataSetChanged call made on each click redraws rows
        // without change animations.
        recyclerView.setItemAnimator(null);

        setupAdapter();
        setOnClickListeners(okView);
    }

}

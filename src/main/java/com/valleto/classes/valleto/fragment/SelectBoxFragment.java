/*
 * Abstract selection screen built from two arguments: "select-title" for the toolbar and
 * "select-json", a JSON list of SelectBox items. Taps toggle the items' selected flags in the
 * adapter's list. Save passes the whole list to the subclass's onSave and then finishes the host
 * activity. Subclasses supply onSave and may override setItems to change what is shown.
 */
package com.valleto.classes.valleto.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.SelectBoxAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.model.SelectBox;
import com.valleto.classes.valleto.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public abstract class SelectBoxFragment extends BaseFragment {

    private TextView titleView;
    private TextView saveButton;

    private SuperRecyclerView selectBoxList;

    private SelectBoxAdapter selectBoxAdapter;

    /**
     * Stays false in this class, so each tap first clears all flags.
     */
    private boolean multiSelect = false;

    /**
     * Clears the flags on the adapter's own item objects, so the change shows at the next notify.
     */
    private void clearSelection() {
        List<SelectBox> boxes = selectBoxAdapter.getItems();
        for (SelectBox box : boxes) {
            box.setSelected(false);
        }
    }

    @Override
    protected void initViews(View v) {
        titleView = (TextView) findView(v, R.id.tv_toolbar_title);
        saveButton = (TextView) findView(v, R.id.tv_save);

        String title = getArgString("select-title");
        String selectBoxJson = getArgString("select-json");
        // An anonymous TypeToken subclass keeps the element type, so Gson builds SelectBox objects
        // rather than generic maps.
        Type type = new TypeToken<List<SelectBox>>() {
        }.getType();

        List<SelectBox> boxes = (List<SelectBox>) GsonUtils.fromJsonStringType(selectBoxJson, type);

        titleView.setText(title);

        selectBoxList = (SuperRecyclerView) findView(v, R.id.select_box_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);

        selectBoxList.setLayoutManager(layoutManager);
        selectBoxList.getRecyclerView().setHasFixedSize(true);
        selectBoxList.getRecyclerView().setItemAnimator(null);

        selectBoxAdapter = new SelectBoxAdapter();
        selectBoxList.setAdapter(selectBoxAdapter);
        selectBoxAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<SelectBox>() {
            @Override
            public void onItemClick(int position, SelectBox data) {
                // In single-select mode the tapped item is cleared too, so the check below always
                // sets it true. With A selected, tapping B leaves only B selected, and tapping A
                // again keeps A selected, so a selection can be moved but not removed.
                if (!multiSelect) {
                    clearSelection();
                }
                if (data.isSelected()) {
                    data.setSelected(false);
                } else {
                    data.setSelected(true);
                }

                // A full refresh is needed because clearing can change any number of rows.
                selectBoxAdapter.notifyDataSetChanged();
            }
        });

        // Called after the adapter is attached and its click listener set, so subclass overrides
        // act on a ready list.
        setItems(boxes);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onSave gets every item, selected or not; the receiver must filter on isSelected.
                List<SelectBox> boxes = selectBoxAdapter.getItems();
                onSave(boxes);
                // The activity is finished only after onSave returns, so onSave runs while the
                // fragment is still attached.
                getBaseActivity().finish();
            }
        });
    }

    protected void setItems(List<SelectBox> boxes) {
        selectBoxAdapter.setData(boxes);
    }

    /**
     * Does nothing before initViews because titleView is still null; initViews then sets the title
     * from the "select-title" argument.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public abstract void onSave(List<SelectBox> boxes);

    @Override
    protected void onViewClick(int id) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_box;
    }

    @Override
    protected String getPageName() {
        return "SelectBoxFragment";
    }
}

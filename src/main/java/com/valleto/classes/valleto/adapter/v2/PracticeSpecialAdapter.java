/*
 * Lists special practice question types as checkable rows grouped under sticky headers, and turns
 * the checked rows into request data. Each V2SepcailQuestionCount supplies the row's type name,
 * checked state and count, and its group number and name drive the headers. getCheckedAttributes
 * and getCheckedAttributesJson build a V2PracticeAttribute for each checked row, and
 * getTotalCheckedQuestionCount sums their counts, so all three read the items' checked flags as
 * they stand at the time of the call.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.v2.V2PracticeAttribute;
import com.valleto.classes.valleto.model.v2.V2SepcailQuestionCount;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class PracticeSpecialAdapter extends BaseRecyclerAdapter<V2SepcailQuestionCount> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Chosen at construction; when false, every row hides its count label.
     */
    private boolean showQuestionCount = false;

    //constructor
    public PracticeSpecialAdapter(Context context, boolean showQuestionCount) {
        this.context = context;
        this.showQuestionCount = showQuestionCount;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_practice_special, parent, false);
        return new ItemHolder(view);
    }


    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, V2SepcailQuestionCount item) {
        if (holder instanceof ItemHolder) {
            ItemHolder h = (ItemHolder) holder;

            h.checkBox.setText(item.getTypeName());
            // The box mirrors the item's flag on every bind, so a recycled row never keeps the
            // previous item's state.
            if (item.isChecked()) {
                h.checkBox.setChecked(true);
            } else {
                h.checkBox.setChecked(false);
            }
            // Taps do not toggle the box itself; the checked state only changes when the item's
            // flag changes and the row is bound again.
            h.checkBox.setClickable(false);
            // The count sits inside fixed surrounding text, e.g. a count of 12 gives a label
            // containing 12.
            h.countText.setText("（共 " + item.getQuestionCount() + " 题）");

            if (showQuestionCount)
                h.countText.setVisibility(View.VISIBLE);
            else h.countText.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent){
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_practice_special_group, parent, false);
        return new GroupHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position){
                GroupHolder h = (GroupHolder) holder;
        // The header for a position takes the group name of the item at that position, so all
        // items of one group should carry the same name.
        String groupName = items.get(position).getGroupName();
        h.groupTitleText.setText(groupName);
    }

    // items of the same group share one sticky header
    @Override
    public long getHeaderId(int position){
                // The sticky header library starts a new header where this id differs from the
                // previous row's, so items of one group need to be adjacent in the list.
                return items.get(position).getGroup();
    }


    /**
     * Collects group and type value for each checked item in list order and serializes the list
     * with GsonUtils; a null list, an empty list or nothing checked serializes an empty list.
     */
    public String getCheckedAttributesJson() {
        List<V2PracticeAttribute> fatherList = new ArrayList<>();
        if (null != items) {
            for (V2SepcailQuestionCount s : items) {
                if (s.isChecked()) {
                    V2PracticeAttribute a = new V2PracticeAttribute();
                    a.setGroup(s.getGroup());
                    a.setTypeValue(s.getTypeValue());
                    fatherList.add(a);
                }
            }
        }
        return GsonUtils.toJson(fatherList);
    }

    /**
     * Same selection as getCheckedAttributesJson but returns the list itself, built anew on every
     * call.
     */
    public List<V2PracticeAttribute> getCheckedAttributes(){
        List<V2PracticeAttribute> fatherList = new ArrayList<>();
        if (null != items) {
            for (V2SepcailQuestionCount s : items) {
                if (s.isChecked()) {
                    V2PracticeAttribute a = new V2PracticeAttribute();
                    a.setGroup(s.getGroup());
                    a.setTypeValue(s.getTypeValue());
                    fatherList.add(a);
                }
            }
        }
        return fatherList;
    }

    /**
     * Sums counts of checked items only; e.g. checked counts 10 and 5 with an unchecked 7 give 15,
     * and a null list gives 0.
     */
    public int getTotalCheckedQuestionCount() {
        int total = 0;
        if (null != items) {
            for (V2SepcailQuestionCount s : items) {
                if (s.isChecked())
                    total += s.getQuestionCount();
            }
        }
        return total;
    }


    private class ItemHolder extends RecyclerView.ViewHolder {
        public final AppCompatCheckBox checkBox;
        public final TextView countText;

        public ItemHolder(View itemView) {
            super(itemView);
            checkBox = (AppCompatCheckBox) findView(itemView, R.id.cb_type);
            countText = (TextView) findView(itemView, R.id.tv_count);
        }
    }

    private class GroupHolder extends RecyclerView.ViewHolder {
        public final TextView groupTitleText;

        public GroupHolder(View itemView) {
            super(itemView);
            groupTitleText = (TextView) findView(itemView, R.id.tv_group_name);
        }
    }
}

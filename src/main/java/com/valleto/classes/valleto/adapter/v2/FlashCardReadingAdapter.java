/*
 * Shows flash-card reading sections as checkable rows and keeps each row's selection in its
 * FlashCardReading item, so the selection survives row recycling. A checkbox toggle writes the
 * flag back to the item and reports the new state to the optional ReadingSelectionListener.
 * selectAll and clearSelection set the flag on every item and then rebind all rows. isAllSelected,
 * getSelectionSummary and getSelectedReadingIds each walk the inherited items list and read only
 * those flags, so they reflect both taps and bulk changes.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.db.v2.FlashCardReading;

import java.util.ArrayList;

public class FlashCardReadingAdapter extends BaseRecyclerAdapter<FlashCardReading> {


    private Context context;


    private int selectedPosition;


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flash_card_reading, parent, false);
        return new ReadingViewHolder(v);
    }


    /**
     * 是否全选
     */
    public boolean isAllSelected(){
        // Returns false at the first unselected item. An empty list returns true, because the loop
        // never runs.
        for (FlashCardReading item : items){
            if (!item.isSelected()){
                return  false;
            }
        }
        return true;
    }

    /**
     * 取消所有选择
     */
    public void clearSelection(){
        for (FlashCardReading item : items){
            item.setSelected(false);
        }
        // Rebinds every row so the checkboxes match the cleared flags. Binding detaches the
        // listener before setChecked, so this refresh does not call the selection listener.
        notifyDataSetChanged();
    }

    /**
     * Counts the selected readings and sums their card amounts. For example, two selected readings
     * with 10 and 15 cards put 2 and 25 into the formatted text.
     */
    public String getSelectionSummary(){
        int readingCount = 0;
        int cardCount = 0;

        for (FlashCardReading item : items){
            if (item.isSelected()){
                readingCount +=1;
                cardCount +=item.getCardAmount();
            }
        }
        return String.format("已选%1$s个章节 (共%2$s张)",readingCount,cardCount);

    }

    /**
     * Collects the reading ids of selected items in list order. The list is empty when nothing is
     * selected.
     */
    public ArrayList<Integer> getSelectedReadingIds(){
        ArrayList<Integer> res = new ArrayList<>();
        for (FlashCardReading item : items){
            if (item.isSelected()){
                res.add(item.getReadingId());
            }
        }
        return res;
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position, FlashCardReading data) {
        if (holder instanceof ReadingViewHolder) {
            final ReadingViewHolder h = (ReadingViewHolder) holder;
            h.nameView.setText(data.getReadingName());
            h.countView.setText(data.getCardAmount() + "张");

            // 先移除复用时遗留的监听，避免 setChecked 改动其它位置的数据
            h.selectBox.setOnCheckedChangeListener(null);
            // Sets the checkbox from the item's own flag, because a recycled view may still show
            // the previous row's state.
            if (data.isSelected()){
                h.selectBox.setChecked(true);
            }else{
                h.selectBox.setChecked(false);
            }

            // The listener is attached only after setChecked, so only user toggles update the item
            // and notify the listener, not this rebinding.
            h.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        items.get(position).setSelected(true);
                    }else{
                        items.get(position).setSelected(false);
                    }

                    // The listener receives only the new checked state. Which items are selected
                    // must be read back through isAllSelected, getSelectionSummary or
                    // getSelectedReadingIds.
                    if (selectionListener!=null){
                        selectionListener.onSelectionChanged(isChecked);
                    }
                }
            });
        }
    }



    /**
     * Holds one row's checkbox and two text views, looked up once when the row is inflated.
     */
    private class ReadingViewHolder extends RecyclerView.ViewHolder {
        public final CheckBox selectBox;
        public final TextView nameView;             //标题
        public final TextView countView;            //卡片计数

        public ReadingViewHolder(View itemView) {
            super(itemView);
            selectBox = (CheckBox) findView(itemView, R.id.cb_reading);
            nameView = (TextView) findView(itemView, R.id.tv_reading_name);   //标题
            countView = (TextView) findView(itemView, R.id.tv_card_count);  //卡片数量
        }
    }

    /**
     * Optional. While it is null, toggles only update the items.
     */
    private ReadingSelectionListener selectionListener;


    /**
     * 全选
     */
    public void selectAll(){
        // Marks every item selected and rebinds all rows. As with clearSelection, the rebinding
        // does not fire the selection listener.
        for (FlashCardReading item : items){
            item.setSelected(true);
        }
        notifyDataSetChanged();
    }


    public void setSelectionListener(ReadingSelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Called after the user checks or unchecks a row.
     */
    public interface ReadingSelectionListener {
        public void onSelectionChanged(boolean isChecked);
    }
}

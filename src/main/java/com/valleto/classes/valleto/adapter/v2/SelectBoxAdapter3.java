/*
 * Lists books as selectable rows, with a check icon on items whose selected flag is set. The
 * selection lives in each V2PracticeBookQuestionCount item and this adapter only reads it.
 * Changing a selection means setting the item's flag and rebinding that row.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.v2.V2PracticeBookQuestionCount;

public class SelectBoxAdapter3 extends BaseRecyclerAdapter<V2PracticeBookQuestionCount> {

    private Context context;


    public SelectBoxAdapter3(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_select_box, parent, false);
        return new SelectBoxViewHolder(v);
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder holder,final int position, V2PracticeBookQuestionCount data) {
        if (holder instanceof SelectBoxViewHolder) {
            SelectBoxViewHolder h = (SelectBoxViewHolder) holder;

            //设置选中状态
            if (data.isSelected()){
                // INVISIBLE, unlike GONE, keeps the icon's space, so names stay aligned whether or
                // not a row is checked.
                h.checkIcon.setVisibility(View.VISIBLE);
            }else {
                h.checkIcon.setVisibility(View.INVISIBLE);
            }

            h.nameView.setText(data.getBookName());

            //显示计数
            h.countView.setText(data.getQuestionCount()+"");
            // The count text is still filled in, but the view is hidden with GONE, which also
            // removes its space from the row.
            h.countView.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // The book id serves as the item id.
        return items.get(position).getBookId();
    }

    private class SelectBoxViewHolder extends RecyclerView.ViewHolder {

        public final TextView nameView;
        public final TextView countView;
        public final ImageView checkIcon;

        public SelectBoxViewHolder(View itemView) {
            super(itemView);

            // The check icon, name and count views are looked up once per inflated row.
            checkIcon = (ImageView) findView(itemView, R.id.iv_selected);
            nameView = (TextView) findView(itemView,R.id.tv_item_name);
            countView = (TextView) findView(itemView,R.id.tv_right_text);
        }
    }
}

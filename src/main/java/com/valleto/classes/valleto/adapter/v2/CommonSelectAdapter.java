/*
 * Binds key/value select items into rows that show either a plain text label or an editable
 * comment area, chosen by each item's editable flag. Selected items get a check icon at the right
 * end of the label. When the comment field loses focus, its text is written back into the item's
 * value and the row is rebound, so the label shows the edited text. The parent's context is kept
 * when holders are created and is later used to load the check drawable.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.v2.V2CommonSelectItem;

public class CommonSelectAdapter extends BaseRecyclerAdapter<V2CommonSelectItem> {

    /**
     * Set in createItemViewHolder and read in bindItemViewHolder, so binding relies on at least
     * one holder having been created through this adapter first.
     */
    private Context context;

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_common_list, parent, false);
        return new EditableItemViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, V2CommonSelectItem item) {
        if (holder instanceof EditableItemViewHolder) {
            EditableItemViewHolder editableItemViewHolder = (EditableItemViewHolder) holder;

            // The item's key is stored as the label's tag, so code that only holds the view can
            // tell which item it shows.
            editableItemViewHolder.selectText.setTag(item.getKey());
            editableItemViewHolder.selectText.setText(item.getValue());


            // Exactly one of the two views is visible: editable rows hide the label and show the
            // comment area, and other rows do the reverse.
            if (item.isEditable()) {
                editableItemViewHolder.selectText.setVisibility(View.GONE);
                editableItemViewHolder.contentView.setVisibility(View.VISIBLE);
            } else {
                editableItemViewHolder.selectText.setVisibility(View.VISIBLE);
                editableItemViewHolder.contentView.setVisibility(View.GONE);
            }


            if (item.isSelected()) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_check);
                // setCompoundDrawables draws nothing without bounds, so the icon is sized to its
                // own minimum width and height first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                editableItemViewHolder.selectText.setCompoundDrawables(null, null, drawable, null);

            } else {
                // Clearing all four slots matters because holders are recycled and may still carry
                // the check from an earlier selected item.
                editableItemViewHolder.selectText.setCompoundDrawables(null, null, null, null);
            }

            // store the typed comment once the edit field loses focus
            editableItemViewHolder.commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // Each bind installs a fresh listener that captures this bind's item, so a
                        // recycled row writes into the item it currently shows.
                        item.setValue(editableItemViewHolder.commentEdit.getText().toString());
                        // Rebinding the row lets the plain text pick up the edited value. Posted, as
                        // focus can leave during a layout pass, and at the row's position by then.
                        v.post(new Runnable() {
                            @Override
                            public void run() {
                                // getAdapterPosition is read when the runnable runs, not when it
                                // was posted, so it follows any moves made in between.
                                notifyItemChanged(editableItemViewHolder.getAdapterPosition());
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Holds the label, the comment area with its edit field, and a save text view, all looked up
     * once per inflated row.
     */
    private class EditableItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView selectText;
        public final View contentView;
        public final TextView saveText;
        public final EditText commentEdit;

        public EditableItemViewHolder(View itemView) {
            super(itemView);
            selectText = (TextView) findView(itemView, R.id.tv_select_text);
            contentView = findView(itemView, R.id.v_content);
            saveText = (TextView) findView(itemView, R.id.tv_save);
            commentEdit = (EditText) findView(itemView, R.id.et_comment);
        }
    }
}

/*
 * Shows notification messages in a list, each row holding a type label, a title and an unread dot.
 * createItemViewHolder inflates the row and caches its views in a MessageViewHolder, and
 * bindItemViewHolder then fills them from the NotificationMessage at that position. getItemId and
 * removeItem both index into the inherited items collection, so any position passed in must match
 * it.
 */
package com.valleto.classes.valleto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.NotificationMessage;

public class MessageListAdapter extends BaseRecyclerAdapter<NotificationMessage> {

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.item_message_list, parent,
                false);
        return new MessageViewHolder(view);
    }

    /**
     * Looks up the three row views once per inflated row, so each bind only sets values.
     */
    private class MessageViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final TextView typeText;
        public final ImageView unreadIcon;

        public MessageViewHolder(View view) {
            super(view);
            titleText = (TextView) findView(view, R.id.tv_message);
            typeText = (TextView) findView(view, R.id.tv_message_type);
            unreadIcon = (ImageView) findView(view, R.id.iv_unread);
        }
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final NotificationMessage data) {
        if (holder instanceof MessageViewHolder) {
            final MessageViewHolder itemView = (MessageViewHolder) holder;

            itemView.typeText.setText(data.getTypeName());
            itemView.titleText.setText(data.getMessageTitle());
            // Both branches are needed because rows are recycled. A row last used for an unread
            // message would otherwise keep its dot after being rebound to a read one.
            if (data.isCheck()) {
                itemView.unreadIcon.setVisibility(View.GONE);
            } else {
                itemView.unreadIcon.setVisibility(View.VISIBLE);
            }

        }
    }


    @Override
    public long getItemId(int position) {
        // Uses the message's own id as the row id rather than the position.
        return items.get(position).getMessageId();
    }

    public void removeItem(int currentItem) {
        items.remove(currentItem);
        // Redraws every row, so rows after the removed one are rebound with their new indexes.
        notifyDataSetChanged();
    }
}

/*
 * Shows one trophy image per V2Book, choosing the drawable from the book's level, in a list whose
 * rows are inflated and bound through TrophyHolder.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.v2.V2Book;

public class BookTrophyAdapter extends BaseRecyclerAdapter<V2Book> {
    private Context context;
    private int mode;

    //constructor
    public BookTrophyAdapter(int mode) {
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The context is taken from the parent each time a holder is created rather than from the
        // constructor.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_book_trophy, parent, false);
        return new TrophyHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, V2Book item) {
        if (holder instanceof TrophyHolder) {
            TrophyHolder h = (TrophyHolder) holder;

            // Tagging the image with the book id lets code that receives the view tell which book
            // it belongs to.
            h.levelImageView.setTag(item.getBookId());
            h.levelImageView.setImageResource(item.getBookLevelImageRes());
        }
    }

    private class TrophyHolder extends RecyclerView.ViewHolder {
        public final ImageView levelImageView;

        public TrophyHolder(View itemView) {
            super(itemView);
            levelImageView = (ImageView) findView(itemView, R.id.iv_book_level);
        }
    }
}

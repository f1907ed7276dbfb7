/*
 * Shows the practice entry list, one row per V2PracticeIndex with an icon, a title and a subtitle.
 * Glide loads each icon from the item's image resource using the adapter's context. The sticky
 * header interface is implemented, but no header holder is created and every position reports the
 * same header id.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.v2.V2PracticeIndex;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public class PracticeIndexAdapter extends BaseRecyclerAdapter<V2PracticeIndex> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private Context context;

    //constructor
    public PracticeIndexAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_practice_index, parent, false);
        return new IndexHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, V2PracticeIndex item) {
        if (holder instanceof IndexHolder) {
            IndexHolder h = (IndexHolder) holder;
            h.titleText.setText(item.getTitle());
            h.subTitleText.setText(item.getSubTitle());
            // Glide is tied to the adapter's context, so that context must still be valid while
            // rows are bound.
            Glide.with(context).load(item.getImageRes()).into(h.iconView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent){
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position){

    }

    @Override
    public long getHeaderId(int position){return 0;}

    private class IndexHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final TextView titleText;
        public final TextView subTitleText;

        public IndexHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) findView(itemView, R.id.iv_index_icon);
            titleText = (TextView) findView(itemView, R.id.tv_index_title);
            subTitleText = (TextView) findView(itemView, R.id.tv_index_sub_title);
        }
    }
}

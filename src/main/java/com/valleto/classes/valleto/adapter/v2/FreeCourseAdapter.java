/*
 * Lists free courses as cover-and-name rows under sticky group headers. The sticky-headers library
 * calls getHeaderId for each position and shows one header for each run of consecutive rows that
 * share an id. onBindHeaderViewHolder then labels that header with the group name of the row it
 * was requested for. The rows must therefore be ordered by group, or the same group's header
 * appears more than once.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.v2.V2FreeCourse;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public class FreeCourseAdapter extends BaseRecyclerAdapter<V2FreeCourse> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private Context context;

    public FreeCourseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_free_course, parent, false);
        return new FreeCourseViewHolder(v);
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder holder, int position, V2FreeCourse data) {
        FreeCourseViewHolder h = (FreeCourseViewHolder) holder;
        // The placeholder is set before setImageUrl, so it is in place when loading of the book
        // icon starts.
        h.coverView.setDefaultImageResId(R.drawable.icon_book_default);
        h.coverView.setImageUrl(data.getBookIcon(), ImageCacheManager.getInstance().getImageLoader());
        h.nameView.setText(data.getBookName());
    }


    /**
     * The book id serves as the row's id. RecyclerView uses it only when stable ids are enabled,
     * and then book ids must be unique across all groups.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getBookId();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates unchanged, so the view types of the base adapter still apply.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_free_course_group, parent, false);
        return new GroupHeaderViewHolder(v);
    }

    /**
     * position is the row the header belongs to, so its name comes from that row's item. Every row
     * in a group must therefore carry the same group name.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupHeaderViewHolder h = (GroupHeaderViewHolder) holder;
        String groupName = items.get(position).getGroupName();
        h.groupNameView.setText(groupName);
    }

    /**
     * The group id decides where headers change. For example, rows with group ids 3, 3, 7 produce
     * two headers.
     */
    @Override
    public long getHeaderId(int position) {
        return items.get(position).getGroupId();
    }

    private class FreeCourseViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final RoundImageView coverView;




        public FreeCourseViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) findView(itemView, R.id.tv_book_name);
            coverView = (RoundImageView) findView(itemView,R.id.iv_book_icon);
        }
    }


    /**
     * Header views are created by onCreateHeaderViewHolder, separately from item rows, and hold
     * only the group name.
     */
    private class GroupHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView groupNameView;

        public GroupHeaderViewHolder(View itemView) {
            super(itemView);
            groupNameView = (TextView) findView(itemView,R.id.tv_group_name);
        }
    }
}

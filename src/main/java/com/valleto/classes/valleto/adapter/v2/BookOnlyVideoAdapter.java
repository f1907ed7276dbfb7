/*
 * Drives an expandable list where each V2CourseVideoGroup is a collapsible group row and each
 * V2Book inside it is a child row, both bound through BookViewHolder. The base
 * ExpandableRecyclerAdapter receives the same groups list kept here, and onBindGroupHolder reads
 * each group's expand state from it to pick the arrow icon and splitter. Tapping an available book
 * opens V2Book4VideoOnlyActivity with the course and book ids, so the Context must be a
 * BaseActivity.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v2.V2Book4VideoOnlyActivity;
import com.valleto.classes.valleto.adapter.v2.expandable.BookViewHolder;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.v2.V2Book;
import com.valleto.classes.valleto.model.v2.V2CourseVideoGroup;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;

import java.util.List;

import expandable.recyclerview.adapter.ExpandableRecyclerAdapter;
import expandable.recyclerview.entity.BulletGroupItem;

public class BookOnlyVideoAdapter extends ExpandableRecyclerAdapter<V2CourseVideoGroup, V2Book, BookViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private int courseId;
    private boolean enableMarking = false;
    /**
     * The same list is handed to the superclass; group binding reads expand state from it by group
     * position, so both sides must keep using this one list.
     */
    public List<BulletGroupItem> groups;

    public BookOnlyVideoAdapter(Context context, List<BulletGroupItem> groups, int courseId, boolean enableMarking) {
        super(context, groups);
        this.groups = groups;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.courseId = courseId;
        this.enableMarking = enableMarking;
    }

    @Override
    public View getChildView(ViewGroup parent) {
        return inflater.inflate(R.layout.v2_item_book_only_video_header, parent, false);
    }

    @Override
    public View getGroupView(ViewGroup parent) {
        return inflater.inflate(R.layout.v2_item_book_only_video_group, parent, false);
    }

    /**
     * One holder type serves both group and child rows; the view passed in comes from getGroupView
     * or getChildView.
     */
    @Override
    public BookViewHolder createRealViewHolder(Context context, View view, int viewType) {
        return new BookViewHolder(context, view, viewType);
    }

    @Override
    public void onBindChildpHolder(BookViewHolder holder, int groupPos, int childPos,int pos, final V2Book item) {
        holder.bookNameText.setText(item.getBookName());

        holder.bookIconImage.setStatus(item.getBookStatus());
        holder.bookIconImage.setImageUrl(item.getBookIcon(), ImageCacheManager.getInstance().getImageLoader());
        // Status 1 is the only state that enables the icon and shows the description; other states
        // disable the icon and hide both texts.
        if (item.getBookStatus() == 1) {
            holder.bookIconImage.setEnabled(true);
            holder.bookDescText.setVisibility(View.VISIBLE);
            holder.bookDescText.setText(item.getBookDescText4VideoOnly());
            holder.readingsText.setVisibility(View.VISIBLE);
            holder.readingsText.setText(item.getReadingHtml());

        } else {
            holder.bookIconImage.setEnabled(false);
            holder.bookDescText.setVisibility(View.GONE);
            holder.readingsText.setVisibility(View.GONE);
        }

        // This runs after the status branch, so the readings line ends up hidden for every book.
        holder.readingsText.setVisibility(View.GONE);

        holder.bookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Books with any status other than 1 ignore taps.
                if(item.getBookStatus() != 1){
                    return;
                }
                Intent i = new Intent(context, V2Book4VideoOnlyActivity.class);
                i.putExtra("courseId", courseId);
                i.putExtra("bookId", item.getBookId());
                // Marking is passed as false here, whatever enableMarking holds.
                i.putExtra("can-mark-video", false);
                ((BaseActivity) context).gotoActivity(i);
            }
        });
    }

    @Override
    public void onBindGroupHolder(BookViewHolder holder, int groupPos, int pos,  V2CourseVideoGroup item) {
        // Builds the title as the group name plus the rate text in parentheses, e.g. "Unit 1" with
        // rate text "50%" becomes "Unit 1 (50%)".
        holder.groupNameText.setText(item.getGroupName()
                + " (" +  item.getCompletedRateText() +
                ")");

        // the splitter is shown only while the group is collapsed
        if (groups.get(groupPos).getExpandState().isExpanded()) {
            // The arrow reflects the current state: an expanded group gets the "less" icon, a
            // collapsed one the "more" icon.
            holder.expandIcon.setImageResource(R.drawable.v2_expand_less2);
            holder.splitterView.setVisibility(View.GONE);
        } else {
            holder.expandIcon.setImageResource(R.drawable.v2_expand_more2);
            holder.splitterView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean canExpandAll() {
        return true;
    }
}

/*
 * Binds a list of V2EarlyBook entries into RecyclerView rows, each showing a book icon and name,
 * and supplies sticky group headers that show a group name. The base adapter holds the items list
 * and calls createItemViewHolder and bindItemViewHolder. The sticky-headers library calls
 * getHeaderId, onCreateHeaderViewHolder and onBindHeaderViewHolder with the same item positions.
 * Rows whose book status is -1 are drawn faded, with the name disabled.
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
import com.valleto.classes.valleto.model.v2.V2EarlyBook;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public class EarlyBookAdapter extends BaseRecyclerAdapter<V2EarlyBook>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>{

    private Context context;

    public EarlyBookAdapter(Context context) {
        this.context = context;
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v2_item_early_book, parent, false);
        return new BookViewHolder(itemView);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, final int position, final V2EarlyBook book) {

        // Only holders built by createItemViewHolder are bound; a holder of any other type is left
        // as it is.
        if(holder instanceof BookViewHolder) {
            BookViewHolder tHolder = (BookViewHolder)holder;
            // The default image is set before the URL so the row has a placeholder while this
            // book's icon loads, instead of the picture left from a recycled row.
            tHolder.bookIcon.setDefaultImageResId(R.drawable.icon_book_default);
            tHolder.bookIcon.setImageUrl(book.getBookIcon(), ImageCacheManager.getInstance().getImageLoader());
            tHolder.bookName.setText(book.getBookName());

            // Status -1 fades both views to 60 percent opacity and disables the name. Every other
            // status restores opacity 1 and re-enables the name, which a reused holder needs after
            // it showed a -1 book.
            if(book.getBookStatus() == -1) {
               tHolder.bookName.setAlpha(0.6F);
               tHolder.bookName.setEnabled(false);
               tHolder.bookIcon.setAlpha(0.6F);
            } else {
                tHolder.bookName.setAlpha(1F);
                tHolder.bookName.setEnabled(true);
                tHolder.bookIcon.setAlpha(1F);
            }
        }
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).getBookId();
    }

    @Override
    public long getHeaderId(int position) {
        return items.get(position).getGroupId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v2_item_free_course_group, parent, false);
        return new GroupHeaderViewHolder(itemView);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final GroupHeaderViewHolder headerView = (GroupHeaderViewHolder)viewHolder;
        // The name is read from the item at the position the header is drawn for.
        String groupName = items.get(position).getGroupName();
        headerView.groupName.setText(groupName);
    }

    private class BookViewHolder extends RecyclerView.ViewHolder {
        public final RoundImageView bookIcon;
        public final TextView bookName;

        public BookViewHolder(View view) {
            super(view);
            bookName = (TextView) EarlyBookAdapter.this.findView(view, R.id.tv_book_name);
            bookIcon = (RoundImageView) EarlyBookAdapter.this.findView(view, R.id.iv_book_icon);
        }
    }

    private class GroupHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView groupName;

        public GroupHeaderViewHolder(View view) {
            super(view);
            groupName = (TextView) EarlyBookAdapter.this.findView(view, R.id.tv_group_name);
        }
    }

}

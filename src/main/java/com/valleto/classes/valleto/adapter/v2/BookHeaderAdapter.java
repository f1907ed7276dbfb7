/*
 * Binds V2Book items into book header cards showing the name, a description, a donut progress
 * ring, a division level badge, the book icon and a marker for the current book.
 * createItemViewHolder inflates the card and BookHolder caches its views; bindItemViewHolder then
 * fills them from the V2Book on every bind, so each visibility it touches is set explicitly for
 * recycled holders. getCurrentBookIndex lets callers find which position holds the book flagged as
 * current, and getItemId ties each row to its book id. The Context given to the constructor
 * supplies the colors used for the ring.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.v2.V2Book;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;

public class BookHeaderAdapter extends BaseRecyclerAdapter<V2Book> {
    /**
     * Used to resolve color resources for the progress ring, so it must be set before any bind.
     */
    private Context context;

    public BookHeaderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_book_header, parent, false);
        return new BookHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the book id, letting RecyclerView track a book across data changes
        // when stable ids are in use.
        return items.get(position).getBookId();
    }

    /**
     * Scans from the front and returns the first position whose book is flagged current; with no
     * such book, or an empty list, it returns 0. Example: books [A, B(current), C(current)] give
     * 1.
     */
    public int getCurrentBookIndex() {
        for (int i = 0; i <= items.size() - 1; i++) {
            V2Book b = items.get(i);
            if (b.isCurrent()) return i;
        }
        return 0;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, V2Book item) {
        if (holder instanceof BookHolder) {
            BookHolder h = (BookHolder) holder;

            h.bookNameText.setText(item.getBookName());
            h.bookDescText.setText(item.getBookDescText());

            // The finished arc takes the color of the book's division level, while the unfinished
            // arc always uses the level-0 background color.
            h.progressView.setFinishedStrokeColor(context.getResources().getColor(item.getDivisionLevelColorRes()));
            h.progressView.setUnfinishedStrokeColor(context.getResources().getColor(R.color.v2_progress_level_0_bg_color));
            // The rate is scaled to a percentage and truncated by the int cast, e.g. 0.456 becomes
            // 45.
            h.progressView.setProgress((int) (item.getCompletedRate() * 100));

            // Level 0 is shown as "1", level 4 shows no number and the master icon instead, and
            // any other level is shown as its own number, e.g. level 2 shows "2".
            if (item.getBookLevel() == 0) {
                h.levelText.setText("1");
                h.levelIconView.setImageResource(item.getDivisionLevelIconRes());
            } else if (item.getBookLevel() == 4) {
                h.levelText.setText("");
                h.levelIconView.setImageResource(item.getDivisionLevelMasterIconRes());
            } else {
                // Concatenating with "" passes a String; TextView.setText(int) would treat the
                // number as a resource id.
                h.levelText.setText("" + item.getBookLevel());
                h.levelIconView.setImageResource(item.getDivisionLevelIconRes());
            }

            h.bookIconView.setStatus(item.getBookStatus());
            h.bookIconView.setDefaultImageResId(R.drawable.icon_book_default);
            h.bookIconView.setImageUrl(item.getBookIcon(), ImageCacheManager.getInstance().getImageLoader());
            // Status 1 enables the icon and shows the reading text; any other status hides the
            // reading text.
            if (item.getBookStatus() == 1) {
                h.bookIconView.setEnabled(true);
                h.bookDescText.setText(item.getBookDescText());
                h.readingText.setVisibility(View.VISIBLE);
                h.readingText.setText(item.getReadingText());
            } else {
                h.bookDescText.setText("未开课");
                h.bookDescText.setVisibility(View.GONE);
                h.readingText.setVisibility(View.GONE);
            }
            if (item.isCurrent())
                h.currentBookView.setVisibility(View.VISIBLE);
            else h.currentBookView.setVisibility(View.GONE);

            // This block runs last, so for bookDescText the visibility set here decides what
            // shows, over the visibility set in the status branch.
            if(item.isOtherBook()){
                h.progressView.setVisibility(View.GONE);
                h.levelIconView.setVisibility(View.GONE);
                h.levelText.setVisibility(View.GONE);
                h.bookDescText.setVisibility(View.GONE);
            }else{
                h.progressView.setVisibility(View.VISIBLE);
                h.levelIconView.setVisibility(View.VISIBLE);
                h.levelText.setVisibility(View.VISIBLE);
                h.bookDescText.setVisibility(View.VISIBLE);
            }
        }
    }

    private class BookHolder extends RecyclerView.ViewHolder {
        public final View headerView;
        public final TextView bookNameText;
        public final TextView bookDescText;
        public final RoundImageView bookIconView;
        public final ImageView levelIconView;
        public final TextView levelText;
        public final DonutProgress progressView;
        public final TextView readingText;
        public final View currentBookView;
        public final TextView currentLabel;

        public BookHolder(View itemView) {
            super(itemView);
            headerView = findView(itemView, R.id.v_book_header);
            bookNameText = (TextView) findView(itemView, R.id.tv_book_name);
            bookDescText = (TextView) findView(itemView, R.id.tv_book_desc);
            bookIconView = (RoundImageView) findView(itemView, R.id.iv_book_icon);
            levelIconView = (ImageView) findView(itemView, R.id.iv_division_level);
            levelText = (TextView) findView(itemView, R.id.tv_division_level);
            progressView = (DonutProgress) findView(itemView, R.id.donut_progress);
            readingText = (TextView) findView(itemView, R.id.tv_readings_text);
            currentBookView = findView(itemView, R.id.v_current_book);
            currentLabel = (TextView) findView(itemView, R.id.tv_current_label);
        }
    }
}

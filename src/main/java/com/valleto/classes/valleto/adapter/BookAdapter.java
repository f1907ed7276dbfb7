/*
 * Binds each Book of a course to one item_course_group row: icon, numbered name, expiry, progress
 * percent and lock state. The screen sets the course order and paid flag through the setters. The
 * setters do not refresh the list, so a value set later only shows on rows bound after it. Row
 * taps reach the screen through the base adapter's item click listener.
 */
package com.valleto.classes.valleto.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.model.Book;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;

/**
 * One row per book of a course (old course screen): icon, "courseOrder.bookOrder" and name, expiry
 * and the passed percentage. A book is shown locked when its status is 0, or when the course is not
 * paid and the book is no demo.
 */
public class BookAdapter extends BaseRecyclerAdapter<Book> {
    /**
     * Printed before each book's own order: course order 3 and book order 2 give "3.2 " and then
     * the name.
     */
    private int courseOrder;
    /**
     * Unpaid, only demo books are open; see the lock rule in bindItemViewHolder.
     */
    private boolean hasPay;

    public void setCourseOrder(int courseOrder) {
        this.courseOrder = courseOrder;
    }

    public void setHasPay(boolean hasPay) {
        this.hasPay = hasPay;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_group, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position, Book book) {
        if (holder instanceof BookViewHolder) {
            BookViewHolder h = (BookViewHolder) holder;
            h.iconView.setDefaultImageResId(R.drawable.icon_book_default);
            h.iconView.setImageUrl(book.getBookIcon(), ImageCacheManager.getInstance().getImageLoader());
            h.nameView.setText(courseOrder + "." + book.getBookOrder() + " " + book.getBookName());

            // A null or empty expiry hides the line; visibility is set both ways because holders
            // are reused.
            if (TextUtils.isEmpty(book.getExpireTimeString())) {
                h.expireView.setVisibility(View.GONE);
            } else {
                h.expireView.setVisibility(View.VISIBLE);
                h.expireView.setText("有效期: " + book.getExpireTimeString());
            }

            // Passed over total, as a percent rounded to the nearest whole number; a total of 0
            // gives 0 instead of dividing by zero. Passed 2 of 3: 2/3*100 = 66.67, shown as "67%".
            int percent = book.getBookTotal() == 0 ? 0
                    : Math.round((float) book.getBookPassed() / book.getBookTotal() * 100F);
            h.percentView.setText(percent + "%");

            // Locked when the status is 0, or when the course is unpaid and the book is no demo;
            // BookItemClickListener refuses the tap by the same rule. A locked row shows the lock
            // and hides the percent.
            boolean locked = book.getBookStatus() == 0 || (!hasPay && !book.isDemoDisplay());
            h.iconView.setStatus(locked ? 0 : 1);
            h.lockView.setVisibility(locked ? View.VISIBLE : View.GONE);
            h.percentView.setVisibility(locked ? View.GONE : View.VISIBLE);
        }
    }

    private class BookViewHolder extends RecyclerView.ViewHolder {
        public final RoundImageView iconView;
        public final TextView nameView, expireView, percentView;
        public final ImageView lockView;

        public BookViewHolder(View view) {
            super(view);
            iconView = (RoundImageView) findView(view, R.id.iv_course_icon);
            nameView = (TextView) findView(view, R.id.tv_courseName);
            expireView = (TextView) findView(view, R.id.tv_expire_time);
            percentView = (TextView) findView(view, R.id.tv_percentage);
            lockView = (ImageView) findView(view, R.id.iv_lock);
        }
    }
}

package com.valleto.classes.valleto.activity;

import android.content.Intent;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.Book;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

/**
 * A tap on a book row of Book1Activity opens the book's readings. Offline, a book not open yet
 * (status -1), or a locked book (status 0, or a course not bought and the book no demo, as the row
 * shows it) only gets a toast.
 */
public class BookItemClickListener implements BaseRecyclerAdapter.OnItemClickListener<Book> {

    private final Book1Activity activity;

    public BookItemClickListener(Book1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position, Book book) {
        if (!NetworkUtils.isConnected(activity)) {
            ToastUtils.showToastRes(R.string.off_line_message);
            return;
        }
        if (-1 == book.getBookStatus()) {
            ToastUtils.showToastRes(R.string.book_not_open);
            return;
        } else if (book.getBookStatus() == 0 || (!activity.course.isHasPay() && !book.isDemoDisplay())) {
            ToastUtils.showToastRes(R.string.book_not_buy);
            return;
        }

        Intent intent = new Intent(activity, ReadingsActivity.class);
        intent.putExtra("courseId", activity.courseId);
        intent.putExtra("courseName", activity.course.getCourseName());
        intent.putExtra("bookId", book.getBookId());
        intent.putExtra("bookName", book.getBookName());
        intent.putExtra("bookIcon", book.getBookIcon());
        intent.putExtra("auto_trace", false);
        intent.putExtra("candownload", true);
        activity.gotoActivity(intent);
    }
}

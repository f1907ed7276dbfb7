/*
 * Shows one book's readings as a vertical list for watching videos only. Every resume fetches the
 * book tree with a GET request whose path holds bookId and then courseId, parses it with Gson into
 * a Book, and puts the book's name in the toolbar and its readings into the adapter. Tapping a
 * reading opens V2VideoActivity for that reading in video mode. The download icon calls openBook
 * once storage permission is granted. getBook hands V2BaseBookActivity the last parsed book, which
 * stays null until the first response arrives.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.v2.ReadingAdapter;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.Book;
import com.valleto.classes.valleto.model.Reading;
import com.valleto.classes.valleto.model.v2.V2BaseBook;
import com.valleto.classes.valleto.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.List;

public class V2Book4VideoOnlyActivity extends V2BaseBookActivity {
  private int bookId;
  private SuperRecyclerView readingList;
  private ReadingAdapter readingAdapter;
  private TextView toolbarTitle;
  private ImageView downloadIcon;
  private Book book;
  private boolean loadPending;

  /**
   * Binds the list, download icon and toolbar title and creates the adapter. The loadBook callback
   * writes into readingAdapter and toolbarTitle, so this must have run before the first response.
   */
  private void setupReadingList() {
    readingList = (SuperRecyclerView) findViewById2(R.id.ls_readings);
    downloadIcon = (ImageView) findViewById2(R.id.iv_download);
    toolbarTitle = (TextView) findViewById2(R.id.tv_toolbar_title);

    readingAdapter = new ReadingAdapter();
    readingList.setAdapter(readingAdapter);

    LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    readingList.setLayoutManager(layoutManager);
    readingList.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
    readingList.setAdapter(readingAdapter);

    readingAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Reading>() {
      @Override
      public void onItemClick(int position, Reading item) {
        // The extras identify the clicked reading by course, book and reading id, with video-mode
        // true and fixed values for bulletId (-1) and groupId (2).
        Intent intent = new Intent(V2Book4VideoOnlyActivity.this, V2VideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", courseId);
        bundle.putInt("bookId", bookId);
        bundle.putInt("readingId", item.getReadingId());
        bundle.putBoolean("video-mode", true);
        bundle.putInt("bulletId", -1);
        bundle.putInt("groupId", 2);
        intent.putExtras(bundle);
        gotoActivity(intent);
      }
    });
  }

  @Override
  protected void onViewClicked(int viewId) {
    switch (viewId) {
      case R.id.fab_favorite_video:
        Intent intent = new Intent(this, V2FavoriteVideoBookActivity.class);
        intent.putExtra("courseId", courseId);
        gotoActivity(intent);
        break;
      case R.id.iv_download:
        // When checkWriteStoragePermission() returns false, the tap does nothing.
        if (!checkWriteStoragePermission()) {
          return;
        }
        openBook();
        break;
    }

  }

  @Override
  protected void initView() {
    // Both ids come from the launching intent; loadBook needs both to build its request path.
    courseId = getIntExtra2("courseId");
    bookId = getIntExtra2("bookId");
    toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
    setupReadingList();
    // Only the download icon is registered, so of the two cases in onViewClicked only iv_download
    // is wired by this class.
    setOnClickListeners(downloadIcon);
  }

  @Override
  protected V2BaseBook getBook() {
    return book;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads on every resume, so the readings and title are fetched again after returning from
    // the video screen.
    loadBook(bookId);
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.v2_activity_simple_book;
  }

  /**
   * The parameter shadows the bookId field. The format puts bookId first and courseId second in
   * the path.
   */
  public void loadBook(int bookId) {
    String url = String.format("https://courses.example/api/app/v1/tree/book/%1$s/%2$s",
      bookId, courseId);
    sendGetRequest(url, new BaseResponseListener(this) {
      @Override
      protected void processResponse(String responseString) {
        Type type = new TypeToken<BaseResponse<Book>>() {
        }.getType();
        BaseResponse<Book> bookTree = (BaseResponse<Book>) GsonUtils.fromJsonStringType(responseString, type);
        // Replaces the stored book on each response; the code that follows expects the response
        // data to hold a book.
        book = bookTree.getData();
        toolbarTitle.setText(book.getBookName());
        List<Reading> readings = book.getReadings();
        readingAdapter.setData(readings);
      }
    });
  }
}

/*
 * Shows one book's bullet list in a sticky-header list and reloads the book from the server each
 * time the screen resumes. Each response is cached as raw JSON, then parsed into a V2SimpleBook
 * that drives the list, the title and whether the download icon appears. Tapping an entry opens
 * either a live stream page or the video player, depending on the entry. The favorite button,
 * shown only when the caller allows marking videos, opens the course's favorite video list, and
 * getBook hands the loaded book to the base class.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v3.PolyvLiveWebviewActivity;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.v2.VideoListAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.v2.V2BaseBook;
import com.valleto.classes.valleto.model.v2.V2SimpleBook;
import com.valleto.classes.valleto.model.v2.V2SimpleBullet;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.view.DragFloatActionButton;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.lang.reflect.Type;

public class V2SimpleBookActivity extends V2BaseBookActivity {

    private int bookId;
    /**
     * Read from the "can-mark-video" extra; decides whether the favorite button is shown.
     */
    private boolean canMarkVideo;
    private SuperRecyclerView readingList;
    private ImageView downloadView;
    private TextView titleView10;
    private DragFloatActionButton favoriteFab;
    private VideoListAdapter bulletAdapter;
    /**
     * Null until the first load completes; replaced on every resume.
     */
    private V2SimpleBook book;
    private StickyRecyclerHeadersDecoration headerDecoration;

    @Override
    protected void onViewClicked(int id) {
        switch (id) {
            //下载
            case R.id.iv_download:
                // Stops here when storage write permission is not granted; openBook runs only
                // after the check passes.
                if (!checkWriteStoragePermission()) {
                    return;
                }
                openBook();
                break;

            case R.id.fab_favorite_video:
                //跳转到收藏页面
                Intent intent = new Intent(V2SimpleBookActivity.this, V2FavoriteVideoBookActivity.class);
                // courseId is inherited from the base class and set in initView.
                intent.putExtra("courseId", courseId);
                gotoActivity(intent);
                break;
        }
    }

    private void initList() {
        readingList = (SuperRecyclerView) findViewById2(R.id.ls_readings);
        downloadView = (ImageView) findViewById2(R.id.iv_download);

        bulletAdapter = new VideoListAdapter(this);
        // The header decoration takes its header data from the same adapter that supplies the
        // rows.
        headerDecoration = new StickyRecyclerHeadersDecoration(bulletAdapter);

        readingList.addItemDecoration(headerDecoration);
        readingList.setAdapter(bulletAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        manager.setReverseLayout(false);
        readingList.setLayoutManager(manager);
        readingList.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        readingList.setAdapter(bulletAdapter);

        bulletAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2SimpleBullet>() {
            @Override
            public void onItemClick(int position, V2SimpleBullet item) {
                Intent intent = null;
                // Live entries go to the live WebView page with the stream URL and bullet name.
                // Others go to the video player with course, book, reading and bullet ids,
                // video-mode false and group id 2.
                if (item.isLiveBullet()) {
                    //Webview调用polyv进行直播
                    intent = new Intent(V2SimpleBookActivity.this, PolyvLiveWebviewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("webview-fragment-url-key", item.getLiveURL());
                    bundle.putString("webview-fragment-title", item.getBulletName());

                    intent.putExtras(bundle);
                    gotoActivity(intent);
                } else {
                    intent = new Intent(V2SimpleBookActivity.this, V2VideoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("courseId", courseId);
                    bundle.putInt("bookId", bookId);
                    bundle.putInt("readingId", item.getReadingId());
                    bundle.putBoolean("video-mode", false);
                    bundle.putInt("bulletId", item.getBulletId());
                    bundle.putInt("groupId", 2);

                    intent.putExtras(bundle);
                    gotoActivity(intent);
                }
            }
        });

    }

    @Override
    protected void initView() {

        // courseId is a base class field; all three extras are read once, when the view is built.
        courseId = getIntExtra2("courseId");
        bookId = getIntExtra2("bookId");
        canMarkVideo = getBooleanExtra2("can-mark-video");

        favoriteFab = (DragFloatActionButton) findViewById2(R.id.fab_favorite_video);
        if (canMarkVideo) {
            favoriteFab.setVisibility(View.VISIBLE);
        } else {
            favoriteFab.setVisibility(View.GONE);
        }

        titleView10 = (TextView) findViewById(R.id.tv_toolbar_title);

        //初始化list
        initList();

        // downloadView is assigned inside initList, so the listeners can only be attached after it
        // has run.
        setOnClickListeners(downloadView, favoriteFab);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_simple_book;
    }

    @Override
    protected V2BaseBook getBook() {
        return book;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the first, so the list and title refresh after returning
        // from another screen.
        loadBook(bookId);
    }

    /**
     * 载入一本图书，含目录结构
     */
    public  void loadBook(int bookId) {
        String url = ApiUrls.buildMinibookUrl(bookId);
        sendGetRequest(url, new BaseResponseListener(this) {

            @Override
            protected void processResponse(String responseText) {
                // The raw response is cached under "v2-book-detail" before it is parsed, so the
                // cache holds exactly what the server sent.
                Type type = new TypeToken<BaseResponse<V2SimpleBook>>() {}.getType();

                //缓存数据
                PreferenceUtils.putValue("v2-book-detail", responseText);

                BaseResponse<V2SimpleBook> response = GsonUtils.fromJsonStringType(responseText, type);
                book = response.getData();

                //列表数据
                bulletAdapter.setData(book.getBulletList());
                // The download icon appears only when the book has at least one file; a null or
                // empty list hides it.
                if (book.getFiles() != null && book.getFiles().size() > 0) {
                    downloadView.setVisibility(View.VISIBLE);
                } else {
                    downloadView.setVisibility(View.GONE);
                }

                //标题
                titleView10.setText(book.getBookName());
            }
        } );
    }
}

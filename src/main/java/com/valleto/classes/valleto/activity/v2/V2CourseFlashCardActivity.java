/*
 * Lists a course's flash cards for the current student and opens a card, or the student's
 * favourite cards. Each resume runs loadCards, which fetches the course's cards, themes the
 * toolbar and stores the cards through FlashCardHelper. It then reads them back by student and
 * course, starts an icon download per card and shows the stored list. A card with id -1 stands for
 * the favourites. Opening it fetches the favourite list and passes the raw response string to the
 * detail screen.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.v2.StudentFlashCardAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.db.v2.FlashCardHelper;
import com.valleto.classes.valleto.model.db.v2.StudentFlashCard;
import com.valleto.classes.valleto.model.v2.V2CourseFlashCard;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class V2CourseFlashCardActivity extends BaseActivity {

    private int courseId;
    private String courseName;

    private TextView titleText;
    private View toolbarView;

    private RecyclerView cardListView;

    private View favoriteView;

    private StudentFlashCardAdapter cardAdapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_course_flash_card;
    }

    private void openCard(int cardId, int bookId) {
        Intent intent = new Intent(V2CourseFlashCardActivity.this, V2FlashCardActivity.class);
        intent.putExtra("cardId", cardId);
        intent.putExtra("bookId", bookId);
        gotoActivity(intent);
    }

    /**
     * The response string is passed unparsed. cardId -1 is the same id the list uses for its
     * favourites entry.
     */
    private void openFavoriteDetail(String cardFavoriteJson) {
        Intent intent = new Intent(V2CourseFlashCardActivity.this, V2FlashCardDetailActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("cardId", -1);
        intent.putExtra("cardPracticeType", 5);
        intent.putExtra("cardFavoriteJson", cardFavoriteJson);
        gotoActivity(intent);
    }

    private void initCardList(Context context) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        cardListView.setLayoutManager(layoutManager);
        cardListView.setHasFixedSize(true);
        cardListView.setItemAnimator(new DefaultItemAnimator());

        // 初始化 Adapter
        cardAdapter = new StudentFlashCardAdapter();
        // Closed cards only show a toast. The favourites entry fetches the list only when its
        // amount is above zero; any other open card opens its own screen.
        cardAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<StudentFlashCard>() {
            @Override
            public void onItemClick(int position, StudentFlashCard data) {
                if (data.isOpen()) {
                    if (data.getCardId() == -1) {  // 打开收藏的闪卡
                        if (data.getAmonut() > 0) {
                            loadFavoriteCard(courseId);
                        } else {
                            ToastUtils.showToastRes(R.string.v2_flashcard_no_favorite_card);
                        }
                    } else {  // 打开闪卡
                        openCard(data.getCardId(), data.getBookId());
                    }
                } else {
                    ToastUtils.showToastRes(R.string.v2_flashcard_not_open);
                }
            }
        });
        cardListView.setAdapter(cardAdapter);

    }

    /**
     * The adapter gets the list read back from FlashCardHelper, not the response list, so what is
     * shown is the stored data for this student and course.
     */
    private void loadCards(int courseId) {
        sendGetRequest(ApiUrls.buildCardListUrl(courseId), new BaseResponseListener(V2CourseFlashCardActivity.this) {
            @Override
            protected void processResponse(String response) {
                Type type = new TypeToken<BaseResponse<V2CourseFlashCard>>() {
                }.getType();
                BaseResponse<V2CourseFlashCard> myResponse = GsonUtils.fromJsonStringType(response, type);
                V2CourseFlashCard courseFlashCard = myResponse.getData();

                // The toolbar background is taken from the response on every load.
                toolbarView.setBackgroundResource(courseFlashCard.getCssClassBgRes());

                List<StudentFlashCard> cards = courseFlashCard.getCardList();
                String logoUrl = courseFlashCard.getCssClassName();
                Date startTime = courseFlashCard.getExpireTime();

                // The clear call runs before the import. The values from getCssClassName and
                // getExpireTime are passed to importFlashCard as logoUrl and startTime.
                FlashCardHelper.clearCardIdNoCardId(getStudentId());
                FlashCardHelper.importFlashCard(getStudentId(),
                        cards,
                        logoUrl,
                        startTime);

                // 重新加载闪卡数据
                List<StudentFlashCard> cardList = FlashCardHelper.getCardListByStudentIdAndCourseId(getStudentId(), courseId);

                // An icon download starts for each stored card, keyed by its book id and icon URL.
                for (StudentFlashCard item : cardList) {
                    downloadCardBookIcon(item.getBookId(), item.getIconUrl());
                }

                cardAdapter.setData(cardList);
            }
        });
    }

    private void loadFavoriteCard(int courseId) {
        sendGetRequest(ApiUrls.buildCourseFavoriteListUrl(courseId), new BaseResponseListener(V2CourseFlashCardActivity.this) {
            @Override
            protected void processResponse(String response) {
                openFavoriteDetail(response);
            }
        });
    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            // Unlike the favourites entry in the list, this view fetches the favourite list
            // without checking the favourite count.
            case R.id.cv_favorite:
                loadFavoriteCard(courseId);
                break;
        }
    }

    @Override
    protected void initView() {
        // The title comes from the courseName extra; the card list itself is loaded in onResume.
        courseId = getIntExtra2("courseId");
        courseName = getStringExtra2("courseName");

        titleText = (TextView) findViewById2(R.id.tv_toolbar_title);
        toolbarView = findViewById2(R.id.toolbar);

        favoriteView = findViewById2(R.id.cv_favorite);

        titleText.setText(courseName);

        cardListView = (RecyclerView) findViewById2(R.id.ls_card);

        initCardList(this);

        setOnClickListeners(favoriteView);
    }

    @Override
    public void onResume() {
        // super.onResume runs first, then the card list is fetched again on every resume.
        super.onResume();
        loadCards(courseId);
    }
}

/*
 * Runs a flashcard practice screen for one card set. It builds the session's card list, shows each
 * card in a WebView page loaded from app assets, flips the card to reveal the answer, records the
 * student's grade and moves on. initView reads the set id, practice type and reading ids, builds
 * cardDetails and calls showCardAt. showCardAt loads the card from the local FlashCardHelper store
 * or, for practice type 5, from the server. showCard then gives the model to CardDetailJsBridge,
 * reloads the page and resets it to the question side. Grades go to the server when a network is
 * available and to local storage otherwise, then advanceCard picks the next card or a random one,
 * or asks to finish at the end of the list.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.PicPreviewActivity;
import com.valleto.classes.valleto.animation.FlipAnimation;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.db.v2.FlashCardDetailModel;
import com.valleto.classes.valleto.model.db.v2.FlashCardHelper;
import com.valleto.classes.valleto.model.db.v2.StudentFlashCardDetail;
import com.valleto.classes.valleto.model.v2.V2CourseFlashCardFavorite;
import com.valleto.classes.valleto.popup.FlashCardScantronPopup;
import com.valleto.classes.valleto.popup.FlashCardSettingPopup;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.DateTimeUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class V2FlashCardDetailActivity extends BaseActivity {

    /**
     * Reading ids passed in by the caller under "cardReadingIds"; they are only used to build
     * cardDetails through FlashCardHelper.assignCard for practice types other than 5.
     */
    private List<Integer> cardReadingIds;
    /**
     * Id of the card set being practised; together with studentId it keys the local progress
     * records, the saved sequence index and the reading selection.
     */
    private int cardId;

    private int studentId;
    private WebView webView;
    /**
     * Created in initView before any card is shown; showCard replaces its model each time, so the
     * page always reaches the card currently displayed.
     */
    private CardDetailJsBridge jsBridge = null;


    private TextView tvTypeTitle;
    private ImageView ivFontSize;
    private View cvCardDetail;
    private TextView tvTest;
    private ImageView ivCardFavorite;
    private ImageView ivCardScatron;
    private ImageView ivFilter;
    private TextView tvCardCount;

    //    卡片正面
    private View frontView;
    private TextView tvShowResult;
    private TextView tvLog;
    //   卡片背面
    private View backView;
    private TextView tvSubmit1;
    private TextView tvSubmit3;
    private TextView tvSubmit5;
    private TextView tvReportIssue;


    /**
     * Zero-based position of the shown card in cardDetails. A card picked by showRandomCard leaves
     * it unchanged, so the next ordinary advance continues from the last sequential position.
     */
    private int cardIndex = 0;
    /**
     * Read from the intent: 1 sequential, 2 random, 3 review, 4 and 5 favorites. Only type 5 loads
     * card content from the server, and it takes its list from a JSON extra.
     */
    private int practiceType;
    private FlashCardScantronPopup cardListPopup;
    private FlashCardSettingPopup fontSizePopup;
    /**
     * Card list for this session, fixed after initView; its size is the denominator of the counter
     * and the end test in advanceCard.
     */
    private List<FlashCardDetailModel> cardDetails;
    private FlashCardDetailModel currentCardModel;
    /**
     * Student progress record of the shown card; the answer, report and favorite click handlers
     * take their ids and favorite flag from it, so showCard must have set it before those clicks.
     */
    private StudentFlashCardDetail currentCardDetail;

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_flash_card_detail;
    }

    /**
     * 卡片淡入动画
     */
    private void playCardFadeIn() {
        //组合动画
        AnimationSet set = new AnimationSet(true);
        //透明动画
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        // Both parts run for 500 ms inside one set, so the card grows from 10% to full size around
        // its own centre while it fades from transparent to opaque.
        animation.setDuration(500);//设置动画显示时间
        animation.setRepeatCount(0);//-1表示设置动画不停止
        animation.setFillBefore(true);
        set.addAnimation(animation);
        //缩放动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.1f, 1f, 0.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setRepeatCount(0);//-1表示设置动画不停止
        animation.setFillBefore(true);
        set.addAnimation(scaleAnimation);
        // showCard always ends with this call, so every newly displayed card appears with the fade
        // and grow effect.
        cvCardDetail.startAnimation(set);
    }

    /**
     * Sets the title and the toolbar buttons for the practice type. The answer-sheet button shows
     * for types 1 to 5, the filter button only for sequential practice (type 1), and any other
     * value leaves the views as laid out.
     */
    private void applyPracticeMode(int practiceType) {
        switch (practiceType) {
            case 1:
                tvTypeTitle.setText("顺序练习");
                ivCardScatron.setVisibility(View.VISIBLE);
                ivFilter.setVisibility(View.VISIBLE);
                break;
            case 2:
                tvTypeTitle.setText("随机练习");
                ivCardScatron.setVisibility(View.VISIBLE);
                ivFilter.setVisibility(View.GONE);
                break;
            case 3:
                tvTypeTitle.setText("复习");
                ivCardScatron.setVisibility(View.VISIBLE);
                ivFilter.setVisibility(View.GONE);
                break;
            case 4:
            case 5:
                tvTypeTitle.setText("收藏");
                ivCardScatron.setVisibility(View.VISIBLE);
                ivFilter.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void setFavoriteIcon(boolean isFavorite) {
        if (isFavorite) {
            ivCardFavorite.setImageResource(R.drawable.flashcard_favorite_1);
        } else {
            ivCardFavorite.setImageResource(R.drawable.flashcard_favorite_empty);
        }
    }

    /**
     * Shows the error page when the list is empty. Otherwise type 5 fetches the card from the
     * server and displays it in the response callback, and the other types read it synchronously
     * from the local store. For a non-empty list the position must be below cardDetails.size(), or
     * get throws IndexOutOfBoundsException.
     */
    private void showCardAt(int position) {
        if (cardDetails.size() == 0) {
            showLoadError();
        } else {
            long cardDetailId = cardDetails.get(position).getCardDetailId();
            int readingId = cardDetails.get(position).getReadingId();
            //                    远程加载
            if (5 == practiceType) {
                loadRemoteCard(readingId, cardDetailId);
            } else {
                //                        本地数据库加载
                currentCardModel = FlashCardHelper.getCardDetailByDetailId(cardDetailId);
                showCard(currentCardModel, false);
            }
        }
    }

    /**
     * Registered as "cardDetailJsInterface" in initView. Its annotated methods can be called from
     * the page's JavaScript, and it holds the card model that showCard sets before reloading the
     * page.
     */
    public class CardDetailJsBridge {
        private FlashCardDetailModel cardModel;

        public void setCardModel(FlashCardDetailModel cardModel) {
            this.cardModel = cardModel;
        }

        /**
         * Serializes the held card model with GsonUtils so the page can render the current card.
         */
        @JavascriptInterface
        public String getCardDetailJson() {
            return GsonUtils.toJson(cardModel);
        }

        /**
         * Opens PicPreviewActivity with the given image address under the "picUrl" extra.
         */
        @JavascriptInterface
        public void loadImage(String imageUrl) {
            Intent intent= new Intent(V2FlashCardDetailActivity.this, PicPreviewActivity.class);
            intent.putExtra("picUrl",imageUrl);
            gotoActivity(intent);
        }

        /**
         * WebView calls bridge methods off the UI thread, so the view change is posted with
         * runOnUiThread. isSkipUpdateState is true because the request came from the page, so
         * calling showResult back into it is not needed.
         */
        @JavascriptInterface
        public void showResultFromJs(final boolean show) {
            V2FlashCardDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showResultSide(show, true);
                }
            });
        }

    }

    /**
     * Writes N, Factor, Status and, only when set, the last and next study times into tvLog,
     * skipping null times instead of formatting them. It then hides tvLog, so the text is kept but
     * stays unseen until its visibility changes.
     */
    private void showCardLog(StudentFlashCardDetail cardDetail) {
        StringBuilder sb = new StringBuilder("");
        sb.append("N=").append(cardDetail.getN()).append("\n");
        sb.append("Factor=").append(cardDetail.getFactor()).append("\n");
        sb.append("Status=").append(cardDetail.getStatus()).append("\n");
        if (cardDetail.getLastStudyTime() != null) {
            sb.append("LastUpdate=").append(DateTimeUtils.formatDateWith(cardDetail.getLastStudyTime(), "yyyy-MM-dd HH:mm:ss")).append("\n");
        }
        if (cardDetail.getNextStudyTime() != null) {
            sb.append("nextStudy=").append(DateTimeUtils.formatDateWith(cardDetail.getNextStudyTime(), "yyyy-MM-dd HH:mm:ss")).append("\n");
        }
        tvLog.setText(sb.toString());
        tvLog.setVisibility(View.GONE);
    }

    /**
     * 随机显示一个卡片，没有可显示的卡片时返回false
     */
    private boolean showRandomCard(int studentId, int cardId, int practiceType) {
        // The random pick is drawn from the readings returned by getSelectedReadings for this set
        // and type. cardIndex is not changed, and true is passed to showCard so the counter is
        // hidden.
        List<Integer> readingIds = getSelectedReadings(studentId, cardId, practiceType);
        currentCardModel = FlashCardHelper.getRandomCardDetail(studentId, cardId, readingIds);
        if (currentCardModel == null) {
            return false;
        } else {
            showCard(currentCardModel, true);
            return true;
        }
    }

    /**
     * 判断卡片展示正面还是反面
     *
     * @param isShowResult      是否显示答案
     * @param isSkipUpdateState 是否跳过更新网页状态
     */
    private void showResultSide(boolean isShowResult, boolean isSkipUpdateState) {
        // The front side holds the show-answer control and the back side holds the grade buttons
        // and the report link. Returning to the front also hides the favorite icon, which
        // flipToResult shows again only when its flip ends.
        if (isShowResult) {
            backView.setVisibility(View.VISIBLE);
            frontView.setVisibility(View.GONE);
            // When isSkipUpdateState is false, the page is told through a javascript: URL to
            // switch its own side too, so the native buttons and the page content stay in step.
            if (!isSkipUpdateState) {
                webView.loadUrl("javascript:showResult(true);");
            }
        } else {
            backView.setVisibility(View.GONE);
            frontView.setVisibility(View.VISIBLE);
            ivCardFavorite.setVisibility(View.GONE);
            if (!isSkipUpdateState) {
                webView.loadUrl("javascript:showResult(false);");
            }
        }
    }


    /**
     * Online, the local record is updated with true as its last argument only after the server
     * responds, and the next card follows from that callback. Offline, the record is updated with
     * false, a study log entry is added and the next card follows at once.
     */
    private void submitAnswer(final int readingId, final int cardId, final long cardDetailId, final int answer) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            String url = "https://learning.example/api/nuxt/card/answercard";
            Map<String, Object> params = new HashMap<>();
            params.put("readingId", readingId);
            params.put("cardDetailId", cardDetailId);
            params.put("answer", answer);
            sendPostJson(url, params, new BaseResponseListener(this) {
                @Override
                protected void processResponse(String response) {
                    FlashCardHelper.updateStudentFlashCardDetail(studentId, cardId, cardDetailId, readingId, answer, true);
                    advanceCard();
                }
            });
        } else {
            FlashCardHelper.updateStudentFlashCardDetail(studentId, cardId, cardDetailId, readingId, answer, false);
            FlashCardHelper.addStudyLog(studentId, cardId, cardDetailId, answer);
            advanceCard();
        }
    }

    /**
     * Online, the icon, the local record and currentCardDetail change only after the server
     * responds, and a toast confirms the change. Offline they change at once, with false as the
     * record's last argument. The click handler passes the negation of the current flag, so each
     * click toggles it.
     */
    private void toggleFavorite(final int cardId, final long cardDetailId, final int readingId, final boolean favorite) {
        String url = ApiUrls.buildCardFavoriteUrl(cardId, cardDetailId);
        Map<String, Object> params = new HashMap<>();
        params.put("readingId", readingId);
        params.put("favorite", favorite);
        if (NetworkUtils.isNetworkAvailable(this)) {
            sendPostJson(url, params, new BaseResponseListener(V2FlashCardDetailActivity.this) {
                @Override
                protected void processResponse(String response) {
                    setFavoriteIcon(favorite);
                    FlashCardHelper.updateStudentFlashCardFavorite(studentId, cardId, cardDetailId, readingId, favorite, true);
                    currentCardDetail.setFavorite(favorite);
                    if (favorite) {
                        ToastUtils.showToast("卡片收藏成功！");
                    } else {
                        ToastUtils.showToast("已取消收藏！");
                    }
                }
            });
        } else {
            FlashCardHelper.updateStudentFlashCardFavorite(studentId, cardId, cardDetailId, readingId, favorite, false);
            currentCardDetail.setFavorite(favorite);
            setFavoriteIcon(favorite);
        }
    }

    /**
     * Used only for practice type 5. The response is parsed as a BaseResponse wrapping a
     * FlashCardDetailModel, and its data is shown as a non-random card.
     */
    private void loadRemoteCard(final int readingId, final long cardDetailId) {
        String url = ApiUrls.buildCardDetailUrl(readingId, cardDetailId);
        sendGetRequest(url, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String response) {
                BaseResponse<FlashCardDetailModel> baseResponse = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<FlashCardDetailModel>>() {
                }.getType());
                currentCardModel = baseResponse.getData();
                showCard(currentCardModel, false);
            }
        });
    }

    /**
     * Opens a feedback screen through popActivityV2 with request code 101, passing a title,
     * feedback type 2 and the card detail id under the keys shown; the receiving screen reads
     * these same keys.
     */
    private void openReportIssue(long cardDetailId) {
        Bundle bundle = new Bundle();
        bundle.putString("webview-fragment-title", "问题纠错");
        bundle.putInt("feekback-type-key", 2);
        bundle.putLong("feekback-id-key", cardDetailId);
        popActivityV2(101, bundle);
    }

    /**
     * Passes the set id, book id and practice type to V2FlashCardSelectReadingActivity so the
     * student can choose readings again.
     */
    private void openReadingSelect(int cardId, int bookId, int practiceType) {
        Intent intent = new Intent(V2FlashCardDetailActivity.this, V2FlashCardSelectReadingActivity.class);
        intent.putExtra("cardId", cardId);
        intent.putExtra("bookId", bookId);
        intent.putExtra("cardPracticeType", practiceType);
        gotoActivity(intent);
    }

    /**
     * Shared display step for every load path, and its order matters. The bridge gets the new
     * model before the page reloads, and currentCardDetail is looked up by the model's card,
     * reading and detail ids before the log and the favorite icon read it. For a default ordinary
     * card the URL ends in flash-card.html?fontSize=normal&randomShow=false.
     */
    private void showCard(FlashCardDetailModel currentCardModel, boolean isRandom) {
        // Highlights cardIndex in the answer-sheet popup; for a random card this is still the last
        // sequential position.
        cardListPopup.selectItem(cardIndex);
        this.currentCardModel = currentCardModel;
        //更新状态
        jsBridge.setCardModel(currentCardModel);
        currentCardDetail = FlashCardHelper.getStudentFlashCardDetail(studentId, this.currentCardModel.getCardId(), this.currentCardModel.getReadingId(), this.currentCardModel.getCardDetailId());
        showCardLog(currentCardDetail);
        setFavoriteIcon(currentCardDetail.isFavorite());
        //  重新加载卡片
        String fontSize = PreferenceUtils.getStringOrDefault("flashcard-setting-font", "normal");
        String url = "file:///android_asset/flash-card.html?fontSize=" + fontSize + "&randomShow=" + isRandom;
        webView.loadUrl(url);
        // Each new card starts on the question side, and the page is told the same through
        // showResult(false).
        showResultSide(false, false);
        // Only sequential practice saves its position, which initView reads back with
        // getSequenceIndex so the set resumes where it stopped.
        if (practiceType == 1) {
            saveSequenceIndex(studentId, cardId, cardIndex);
        }
        updateCardCounter(isRandom);
        playCardFadeIn();
    }

    /**
     * Hides both sides and the favorite icon, loads the error page from assets and sets the
     * counter to "--/--".
     */
    private void showLoadError() {
        backView.setVisibility(View.GONE);
        frontView.setVisibility(View.GONE);
        ivCardFavorite.setVisibility(View.GONE);
        webView.loadUrl("file:///android_asset/flash-card-error.html");
        tvCardCount.setText("--/--");
    }


    /**
     * Runs after a grade is submitted or the test button is pressed. At the last index it shows a
     * confirm dialog chosen by practice type, whose action closes the screen; types 1 and 2 also
     * call removeSelectedReading first. Otherwise it moves to the next card or sometimes to a
     * random one.
     */
    private void advanceCard() {
        // With an empty list size() - 1 is -1, so this test fails and the else branch runs; unless
        // a random card is found, showCardAt then finds the list empty and shows the error page.
        if (cardIndex == cardDetails.size() - 1) {
            // To the end
            switch (practiceType) {
                case 1:
                    showDialog(R.string.v2_flashcard_confirm_title, R.string.v2_flashcard_confirm_message_sequence, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeSelectedReading(studentId, cardId, 1);
                            finish();
                        }
                    });
                    break;
                case 2:
                    showDialog(R.string.v2_flashcard_confirm_title, R.string.v2_flashcard_confirm_message_random, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeSelectedReading(studentId, cardId, 1);
                            finish();
                        }
                    });
                    break;
                case 3:
                    showDialog(R.string.v2_flashcard_confirm_title, R.string.v2_flashcard_confirm_message_revise, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    break;
                case 5:
                case 4:
                    showDialog(R.string.v2_flashcard_confirm_title, R.string.v2_flashcard_confirm_message_favorite, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    break;
                default:
                    break;
            }
        } else {
            /**
             * 随机显示概率
             */
            int rand = new Random().nextInt(100);
            // nextInt(100) gives 0 to 99, and only 67 to 99 pass rand > 66, which is 33 of 100
            // values, so about one advance in three tries a random card. Only types 1 and 2 read
            // the "show-random-card-detail" preference (default true); other types always go in
            // order.
            boolean showRandom = false;
            if (practiceType == 1 || practiceType == 2) {
                showRandom = PreferenceUtils.getBoolean2("show-random-card-detail", true);
            }
            if (showRandom && rand > 66) {
                // When no random card is available, it falls back to the next card in order, so
                // the advance still moves on.
                if (!showRandomCard(studentId, cardId, practiceType)) {
                    showCardAt(++cardIndex);
                }
            } else {
                showCardAt(++cardIndex);
            }
        }
    }

    /**
     * Flips the card in two 300 ms halves around the card's centre. The first FlipAnimation runs
     * from 0 to 90 with acceleration and holds its end state. Its end listener starts a second
     * FlipAnimation from 270 to 360, which does not hold its end state.
     */
    private void flipToResult() {
        final AnimationSet set = new AnimationSet(true);
        // The pivot is computed from the container's size at click time, when layout has already
        // given it a width and height.
        final float centerX = cvCardDetail.getWidth() / 2.0f;
        final float centerY = cvCardDetail.getHeight() / 2.0f;
        final float depthZ = 0.3f;
        FlipAnimation rotationForward = new FlipAnimation(V2FlashCardDetailActivity.this, 0, 90, centerX, centerY, depthZ, false);
        rotationForward.setDuration(300);
        rotationForward.setInterpolator(new AccelerateInterpolator());
        rotationForward.setRepeatCount(0);
        //动画完成后处于结束状态
        rotationForward.setFillAfter(true);
        rotationForward.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FlipAnimation rotationBack = new FlipAnimation(V2FlashCardDetailActivity.this, 270, 360, centerX, centerY, depthZ, true);
                rotationBack.setDuration(300);
                rotationBack.setFillAfter(false);
                rotationBack.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The back side is swapped in as the second half starts, and the page is
                        // told to show its answer at the same moment.
                        showResultSide(true, false);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The favorite button appears only after the flip has finished, so it
                        // stays hidden on the question side.
                        ivCardFavorite.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                cvCardDetail.startAnimation(rotationBack);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        set.addAnimation(rotationForward);
        cvCardDetail.startAnimation(set);
    }

    /**
     * The counter shows the position plus one over the list size; for example, cardIndex 0 in a
     * list of 10 reads "1/10". For a random card the counter is hidden, although its text is set
     * to "?/10" for the same list.
     */
    public void updateCardCounter(boolean isRandom) {
        if (isRandom) {
            tvCardCount.setVisibility(View.GONE);
            tvCardCount.setText("?/" + cardDetails.size());
        } else {
            tvCardCount.setVisibility(View.VISIBLE);
            tvCardCount.setText(cardIndex + 1 + "/" + cardDetails.size());
        }
    }

    /**
     * The click is ignored when AppUtils.isFastClick() returns true. The answer, report and
     * favorite cases read currentCardDetail, so they depend on a card having been shown.
     */
    @Override
    protected void onViewClicked(int viewId) {
        if (!AppUtils.isFastClick()) {
            switch (viewId) {
                case R.id.tv_show_result:
                    flipToResult();
                    break;
                case R.id.tv_submit_1:
                case R.id.tv_submit_3:
                case R.id.tv_submit_5:
                    int readingId = currentCardDetail.getReadingId();
                    // The grade comes from the clicked view's tag, turned into a string and
                    // parsed. Each grade view therefore needs an integer tag; a missing or
                    // non-numeric tag throws NumberFormatException.
                    int applicationCode = Integer.valueOf("" + findViewById2(viewId).getTag());
                    // 发送当前卡片的应用程度，然后显示下一张卡片
                    submitAnswer(readingId, currentCardDetail.getCardId(), currentCardDetail.getCardDetailId(), applicationCode);
                    break;
                case R.id.tv_report_issue:
                    openReportIssue(currentCardDetail.getCardDetailId());
                    break;
                case R.id.iv_card_favorite:
                    toggleFavorite(currentCardDetail.getCardId(), currentCardDetail.getCardDetailId(), currentCardDetail.getReadingId(), !currentCardDetail.isFavorite());
                    break;
                case R.id.iv_card_scatron:
                    showPopWindow(cardListPopup, true);
                    break;
                case R.id.iv_font_size:
                    showPopWindow(fontSizePopup, true);
                    break;
                // Moves on without submitting a grade or updating any record.
                case R.id.tv_test:
                    advanceCard();
                    break;
                case R.id.iv_filter:
                    ToastUtils.showToast("重新选择");
                    // Looks up this set's book in the local store to pass to the reading selection
                    // screen.
                    int bookId = FlashCardHelper.getCardInfoByCardId(studentId, cardId).getBookId();
                    openReadingSelect(cardId, bookId, practiceType);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Setup follows a required order: intent values, then views, card list, WebView and bridge,
     * then popups. The order matters because the final showCardAt calls showCard, which uses the
     * bridge, the WebView and cardListPopup.
     */
    @Override
    protected void initView() {
//        从activity获取信息
        cardId = getIntExtra2("cardId");
        practiceType = getIntExtra2("cardPracticeType");
        cardReadingIds = getIntegerListExtra("cardReadingIds");
        studentId = getStudentId();

//        初始化控件
        tvTypeTitle = (TextView) findViewById2(R.id.tv_flash_card_type_title);
        ivFontSize = (ImageView) findViewById2(R.id.iv_font_size);
        cvCardDetail = findViewById2(R.id.cv_card_detail);
        tvTest = (TextView) findViewById2(R.id.tv_test);
        ivCardFavorite = (ImageView) findViewById2(R.id.iv_card_favorite);
        ivCardScatron = (ImageView) findViewById2(R.id.iv_card_scatron);
        ivFilter = (ImageView) findViewById2(R.id.iv_filter);
        tvCardCount = (TextView) findViewById2(R.id.tv_card_count);
        //    卡片正面
        frontView = findViewById2(R.id.v_front);
        tvShowResult = (TextView) findViewById2(R.id.tv_show_result);
        tvLog = (TextView) findViewById2(R.id.tv_log);
        //   卡片背面
        backView = findViewById2(R.id.v_back);
        tvSubmit1 = (TextView) findViewById2(R.id.tv_submit_1);
        tvSubmit3 = (TextView) findViewById2(R.id.tv_submit_3);
        tvSubmit5 = (TextView) findViewById2(R.id.tv_submit_5);
        tvReportIssue = (TextView) findViewById2(R.id.tv_report_issue);
        applyPracticeMode(practiceType);
        // Types other than 5 get their list from FlashCardHelper.assignCard with the passed
        // reading ids. Type 5 parses the JSON passed under "cardFavoriteJson" and takes its card
        // list.
        if (5 != practiceType) {
            cardDetails = FlashCardHelper.assignCard(studentId, cardId, cardReadingIds, practiceType);
        } else {
            String cardFavoriteJson = getStringExtra2("cardFavoriteJson");
            BaseResponse<V2CourseFlashCardFavorite> flashCardFavoriteResponse = GsonUtils.fromJsonStringType(
                    cardFavoriteJson, new TypeToken<BaseResponse<V2CourseFlashCardFavorite>>() {
                    }.getType());
            cardDetails = flashCardFavoriteResponse.getData().getCardList();
        }
//        设置 webview
        webView = (WebView) findViewById2(R.id.wv_content);
        jsBridge = new CardDetailJsBridge();
        // Registers the bridge under the name the page uses to reach it, and JavaScript is enabled
        // before the first load. This first load has no randomShow parameter; showCard reloads the
        // page with one.
        webView.addJavascriptInterface(jsBridge, "cardDetailJsInterface");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        AppUtils.secureWebView(webView);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        String fontSize = PreferenceUtils.getStringOrDefault("flashcard-setting-font", "normal");
        String url = "file:///android_asset/flash-card.html?fontSize=" + fontSize;
        webView.loadUrl(url);
//设置 popup
        cardListPopup = new FlashCardScantronPopup(this, cardId, studentId, new FlashCardScantronPopup.FlashCardScantronListener() {
            @Override
            public void onCardClick(FlashCardDetailModel card, int position) {
                V2FlashCardDetailActivity.this.currentCardModel = card;
                cardIndex = position;
                showCardAt(cardIndex);
                cardListPopup.dismiss();
            }

            @Override
            public void onDismiss() {

            }
        });
        cardListPopup.setItems(cardDetails);
        fontSizePopup = new FlashCardSettingPopup(this, new FlashCardSettingPopup.FontChangeListener() {
            @Override
            public void onFontChanged(String size) {
                // The new size is stored first, so showCardAt reloads the current card with it;
                // for type 5 this fetches the card from the server again.
                PreferenceUtils.putValue("flashcard-setting-font", size);
                showCardAt(cardIndex);
            }
        });
        // The popup's action row is shown only for sequential and random practice.
        if (1 == practiceType || 2 == practiceType) {
            fontSizePopup.setActionVisible(true);
        } else {
            fontSizePopup.setActionVisible(false);
        }
//        绑定点击事件
        setOnClickListeners(ivCardFavorite, ivCardScatron, ivFontSize, tvShowResult, tvSubmit1, tvSubmit3, tvSubmit5, ivFilter, tvTest, tvReportIssue);
        // Sequential practice resumes at the saved index, and other types start at 0. For a
        // non-empty list, a saved index at or beyond its size makes showCardAt throw
        // IndexOutOfBoundsException.
        if (practiceType == 1) {
            cardIndex = getSequenceIndex(studentId, cardId);
        }
        showCardAt(cardIndex);
    }
}

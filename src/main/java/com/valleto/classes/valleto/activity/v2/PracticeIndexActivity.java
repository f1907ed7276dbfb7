/*
 * Practice index screen for one course. It reads the course data from intent extras, tints the
 * toolbar and type panel from the course colour resource, and lists practice entries parsed from
 * the bundled practice_index.json asset. Tapping an entry opens the practice screen for its type.
 * The practice tab, video tab and favorites first pass checkCertification, which otherwise shows a
 * dialog leading to CertificationActivity. identificationStatus starts from the intent and becomes
 * 1 after a successful certification result or when an EventBus UserInfoValidateMessage arrives.
 * The subscription is registered in onCreate and removed in onDestroy.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.CertificationActivity;
import com.valleto.classes.valleto.activity.RankActivity;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.v2.PracticeIndexAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.event.UserInfoValidateMessage;
import com.valleto.classes.valleto.model.v2.V2PracticeIndex;
import com.valleto.classes.valleto.popup.CourseMorePopup;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.AssetUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PracticeIndexActivity extends BaseActivity {

    /**
     * Used both when starting CertificationActivity and when picking out its result in
     * onActivityResult.
     */
    public static final int CERTIFICATION_REQUEST_CODE = 2;
    private RecyclerView indexList;
    private PracticeIndexAdapter indexAdapter;
    private int courseId;
    private int courseStatus;
    /**
     * Holds a colour resource id, not a colour value: it is passed to setBackgroundResource and
     * resolved through getResources().getColor.
     */
    private int courseColor;
    private String courseName;
    private boolean canMarkVideo;
    private TextView toolbarTitleText;
    private View toolbarView;
    private View typePanelView;
    private View typePanelParentView;
    private TextView practiceTypeText;
    private TextView videoTypeText;
    private TextView courseNameText;
    private boolean hasLargeQuestion = false;
    private ImageView moreButton;
    private CourseMorePopup morePopup;
    private boolean onlyQuestion = false;  //  是否只显示题目，不显示练习/视频
    /**
     * Gate for certification-checked actions: 0 and -1 block them, and any other value lets them
     * through.
     */
    private int identificationStatus;
    private TextView practiceIndexTypeText;

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_practice;
    }

    /**
     * Returns true for any status other than 0 or -1. For those two it shows a warning dialog (a
     * different message for each) and returns false. The dialog's action opens
     * CertificationActivity in mode 2 for this course and expects a result under
     * CERTIFICATION_REQUEST_CODE.
     */
    private boolean checkCertification(final int courseId, int identificationStatus) {
        if (identificationStatus == 0) {
            showDialog(R.string.warning_title, R.string.warning_info_not_valida, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(PracticeIndexActivity.this, CertificationActivity.class);
                    i.putExtra("Certification-Mode", 2);
                    i.putExtra("courseId", courseId);
                    startActivityForResult(i, CERTIFICATION_REQUEST_CODE);
                }
            });
            return false;
        } else if (-1 == identificationStatus) {
            showDialog(R.string.warning_title, R.string.warning_info_check_failed, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(PracticeIndexActivity.this, CertificationActivity.class);
                    i.putExtra("Certification-Mode", 2);
                    i.putExtra("courseId", courseId);
                    startActivityForResult(i, CERTIFICATION_REQUEST_CODE);
                }
            });
            return false;
        }
        return true;
    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            // Once the check passes, video mode is stored as false, the course extras are
            // forwarded, and this screen finishes so that it is replaced rather than stacked.
            case R.id.tv_course_type_practice:
                if(!checkCertification(courseId, identificationStatus)){
                    return;
                }
                PreferenceUtils.putValue("video-mode", false);
                Intent i = new Intent(this, V2CourseActivity.class);
                i.putExtra("courseId", courseId);
                i.putExtra("courseStatus", courseStatus);
                i.putExtra("identificationStatus", identificationStatus);
                i.putExtra("courseColor", courseColor);
                i.putExtra("can-mark-video", canMarkVideo);
                gotoActivityFade(i);
                finish();
                break;
            case R.id.tv_course_type_video:
                if(!checkCertification(courseId, identificationStatus)){
                    return;
                }
                // Same as the practice tab, except that video mode is stored as true and
                // V2CourseVideoOnlyActivity is opened.
                PreferenceUtils.putValue("video-mode", true);
                i = new Intent(this, V2CourseVideoOnlyActivity.class);
                i.putExtra("courseId", courseId);
                i.putExtra("courseStatus", courseStatus);
                i.putExtra("courseColor", courseColor);
                i.putExtra("identificationStatus", identificationStatus);
                i.putExtra("can-mark-video", canMarkVideo);
                gotoActivityFade(i);
                finish();
                break;
            case R.id.fab_course_more:
                showPopWindow(morePopup, true);
                break;
            // Opens the course's favorites with its id, colour and name, after the same
            // certification check.
            case R.id.tv_favorite:
                if(!checkCertification(courseId, identificationStatus)){
                    return;
                }
                Intent data = new Intent(this, V2FavoriteVideoBookActivity.class);
                data.putExtra("courseId", courseId);
                data.putExtra("courseColor", courseColor);
                data.putExtra("courseName", courseName);
                gotoActivity(data);
                break;
        }
    }

    @Override
    protected void initView() {
        courseId = getIntExtra2("courseId");
        courseStatus = getIntExtra2("courseStatus");
        courseColor = getIntExtra2("courseColor");
        canMarkVideo = getBooleanExtra2("can-mark-video");
        courseName = getStringExtra2("courseName");
        hasLargeQuestion = getBooleanExtra2("hasLargeQuestion");
        onlyQuestion = getBooleanExtra2("only-question"); // 是否只显示题目
        identificationStatus = getIntExtra2("identificationStatus");

        toolbarView = findViewById2(R.id.v_toolbar);
        typePanelView = findViewById2(R.id.v_type_panel);
        typePanelParentView = findViewById2(R.id.v_type_panel_parent);
        courseNameText = findViewById2(R.id.tv_course_name);
        toolbarTitleText = findViewById2(R.id.tv_toolbar_title);

        practiceTypeText = findViewById2(R.id.tv_course_type_practice);
        videoTypeText = findViewById2(R.id.tv_course_type_video);
        practiceIndexTypeText = findViewById2(R.id.tv_course_type_practice_index);
        // The index tab starts unselected; it only gets a background colour and rounded corners
        // below.
        practiceIndexTypeText.setSelected(false);

        toolbarView.setBackgroundResource(courseColor);
        courseNameText.setBackgroundResource(courseColor);
        toolbarTitleText.setText(courseName);
        courseNameText.setText(courseName);

        // The full-width course name stays hidden; the name is still shown in the toolbar title.
        courseNameText.setVisibility(View.GONE);
        if (onlyQuestion) {  //  隐藏下方的练习/视频
            typePanelParentView.setVisibility(View.GONE);
        } else {
            typePanelParentView.setVisibility(View.VISIBLE);
        }
        // Both shades are derived from the resolved course colour: the brighter one fills the
        // index tab, and the darker one fills the practice tab, the video tab and the panel behind
        // them.
        int baseColor = getResources().getColor(courseColor);
        int brightColor = getBrighterColor(baseColor);
        int darkerColor = getDarkerColor(baseColor);
        practiceIndexTypeText.setBackgroundColor(brightColor);
        // Both rounded views use a 5dp radius, converted to pixels for the current screen density.
        setClipViewCornerRadius(practiceIndexTypeText, DensityUtils.dpToPx(5.0F));
        practiceTypeText.setBackgroundColor(darkerColor);
        videoTypeText.setBackgroundColor(darkerColor);
        typePanelView.setBackgroundColor(darkerColor);
        setClipViewCornerRadius(typePanelView, DensityUtils.dpToPx(5.0F));
        moreButton = findViewById2(R.id.fab_course_more);
        // Favorites from the popup are gated by certification like the tab; ranking opens
        // RankActivity with only the course id and no check.
        morePopup = new CourseMorePopup(this, new CourseMorePopup.CourseMoreListener() {
            @Override
            public void onFavorite() {
                if(!checkCertification(courseId, identificationStatus)){
                    return;
                }
                Intent data = new Intent(PracticeIndexActivity.this, V2FavoriteVideoBookActivity.class);
                data.putExtra("courseId", courseId);
                data.putExtra("courseColor", courseColor);
                data.putExtra("courseName", courseName);
                gotoActivity(data);
            }

            @Override
            public void onRanking() {
                Intent data = new Intent(PracticeIndexActivity.this, RankActivity.class);
                data.putExtra("courseId", courseId);
                gotoActivity(data);
            }
        });
        // Only these three views are registered here; the index list handles its own taps through
        // the adapter listener.
        setOnClickListeners(practiceTypeText, videoTypeText, moreButton);
        courseId = getIntExtra2("courseId");
        indexList = findViewById2(R.id.ls_practice_index);
        indexList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        indexList.setLayoutManager(layoutManager);

        // The index entries come from a bundled asset rather than the network, parsed with Gson
        // into V2PracticeIndex items.
        List<V2PracticeIndex> data = GsonUtils.fromJsonStringType(AssetUtils.readAssetText("practice_index.json"), new TypeToken<List<V2PracticeIndex>>() {
        }.getType());

        indexAdapter = new PracticeIndexAdapter(this);
        indexAdapter.setData(data);
        indexList.setAdapter(indexAdapter);
        indexAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2PracticeIndex>() {
            @Override
            public void onItemClick(int position, V2PracticeIndex item) {
                Intent i = null;
                // Maps the entry type to a target screen and practiceType. Types 1, 4, 7 and 8
                // open PracticeDetailActivity with practiceType equal to the type, 3 opens the
                // wrong-answer screen and 2 the favorite screen, each with the same number, 6
                // opens the special screen with 6, and 9 opens the random screen with practiceType
                // 5.
                switch (item.getType()) {
                    case 1:
                        i = new Intent(PracticeIndexActivity.this, PracticeDetailActivity.class);
                        i.putExtra("courseId", courseId);
                        i.putExtra("courseStatus", courseStatus);
                        i.putExtra("practiceType", 1);
                        break;
                    case 9:
                        i = new Intent(PracticeIndexActivity.this, PracticeRandomActivity.class);
                        i.putExtra("courseId", courseId);
                        i.putExtra("courseStatus", courseStatus);
                        i.putExtra("practiceType", 5);
                        break;
                    case 3:
                        i = new Intent(PracticeIndexActivity.this, PracticeWrongActivity.class);
                        i.putExtra("courseId", courseId);
                        i.putExtra("courseStatus", courseStatus);
                        i.putExtra("practiceType", 3);
                        break;
                    case 2:
                        i = new Intent(PracticeIndexActivity.this, PracticeFavoriteActivity.class);
                        i.putExtra("courseId", courseId);
                        i.putExtra("courseStatus", courseStatus);
                        i.putExtra("practiceType", 2);
                        i.putExtra("practiceTypeName", item.getTitle());
                        break;
                    case 6:
                        i = new Intent(PracticeIndexActivity.this, PracticeSpecialActivity.class);
                        i.putExtra("courseId", courseId);
                        i.putExtra("courseStatus", courseStatus);
                        i.putExtra("practiceType", 6);
                        break;
                    case 4:
                        i = new Intent(PracticeIndexActivity.this, PracticeDetailActivity.class);
                        i.putExtra("courseId", courseId);
                        i.putExtra("courseStatus", courseStatus);
                        i.putExtra("practiceType", 4);
                        break;
                    case 7:
                        i = new Intent(PracticeIndexActivity.this, PracticeDetailActivity.class);
                        i.putExtra("courseId", courseId);
                        i.putExtra("courseStatus", courseStatus);
                        i.putExtra("practiceType", 7);
                        break;
                    case 8:
                        i = new Intent(PracticeIndexActivity.this, PracticeDetailActivity.class);
                        i.putExtra("courseId", courseId);
                        i.putExtra("courseStatus", courseStatus);
                        i.putExtra("practiceType", 8);
                        break;
                }
                // The entry title is added as practiceTypeName for every type; for type 2 it
                // replaces the same value that was set above.
                i.putExtra("practiceTypeName", item.getTitle());
                gotoActivity(i);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from certification counts; afterwards checkCertification lets
        // the gated actions through without reloading the screen.
        if (requestCode == CERTIFICATION_REQUEST_CODE && resultCode == RESULT_OK) {
            identificationStatus = 1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration pairs with the unregister in onDestroy, so the subscriber receives messages
        // only while this activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any UserInfoValidateMessage marks the user as certified, whatever its contents.
     */
    @Subscribe
    public void onUserInfoValidateMessage(UserInfoValidateMessage message){
        identificationStatus = 1;
    }
}

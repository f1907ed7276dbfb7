/*
 * Shows the signed-in student's profile card and a menu of account entries that open other
 * screens. refreshUserInfo reads the profile from BaseFragment.getStudent(). It runs when the
 * views are bound while the fragment is visible, when the fragment later becomes visible, and on
 * each UserInfoValidateMessage event. If no student is found, it sends the user to login. Every
 * entry except settings opens only while the network is available.
 */
package com.valleto.classes.valleto.fragment.download;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.HomeActivity;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.model.event.UserInfoValidateMessage;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;

import org.greenrobot.eventbus.Subscribe;

public class HomeUserFragment extends BaseFragment {
    private RoundImageView avatarView;
    private View userInfoView;
    private ImageView messageCenterButton;
    private TextView nickNameView;
    private TextView studentNoView;
    private View settingView;
    private View myActivityView;
    /**
     * Student read by the last refreshUserInfo; onViewClick passes it on for the certification
     * entry.
     */
    private Student student;
    private View mustReadingView;
    private View mustReadingSplit;
    private TextView uploadStatusView;
    private View certificationView;
    private View shareInviteView;
    private View switchOldView;

    @Override
    protected void initViews(View rootView) {
        avatarView = (RoundImageView) findView(rootView, R.id.iv_avatar);
        messageCenterButton = (ImageView) findView(rootView, R.id.iv_message_center);
        userInfoView = findView(rootView, R.id.v_user_info);
        nickNameView = (TextView) findView(rootView, R.id.tv_nick_name);
        studentNoView = (TextView) findView(rootView, R.id.tv_student_no);
        settingView = findView(rootView, R.id.v_setting);
        myActivityView = findView(rootView, R.id.v_my_activity);
        mustReadingView = findView(rootView, R.id.v_must_reading);
        mustReadingSplit = findView(rootView, R.id.v_must_reading_split);
        certificationView = findView(rootView, R.id.v_certification);
        uploadStatusView = (TextView) findView(rootView, R.id.tv_has_upload);
        shareInviteView = findView(rootView, R.id.v_share_invite);
        switchOldView = findView(rootView, R.id.v_switch_to_old);
        // Loads here only if already visible; setUserVisibleHint covers the case where the
        // fragment becomes visible later.
        if (getUserVisibleHint()) {
            refreshUserInfo();
        }
    }

    @Override
    protected void goBack2() {
        getBaseActivity().finish();
    }

    public void refreshUserInfo() {
        student = BaseFragment.getStudent();
        // With no cached student it shows a toast, opens login and returns before touching any
        // view.
        if (student == null) {
            ToastUtils.showToastRes(R.string.user_info_failed);
            getBaseActivity().gotoLogin(true);
            return;
        }
        String avatarUrl = student != null ? student.getAvatarUrl() : "https://school.example/api/../img/avatar.png";
        avatarView.setDefaultImageResId(R.drawable.avatar);
        avatarView.setImageUrl(avatarUrl, ImageCacheManager.getInstance().getImageLoader());
        nickNameView.setText(student.getNickname());
        studentNoView.setText("学号：" + student.getStudentNo());
        // Click listeners are attached here rather than in initViews, so the entries do nothing
        // until a student is found. Each refresh sets them again.
        setClickListeners(shareInviteView, messageCenterButton, userInfoView, settingView,
                myActivityView, mustReadingView, certificationView, switchOldView);
        // The must-read entry is shown only for students whose getPayedInHistory() is true.
        if (student.getPayedInHistory()) {
            mustReadingView.setVisibility(View.VISIBLE);
        } else {
            mustReadingView.setVisibility(View.GONE);
        }
        uploadStatusView.setText(student.getProfile().getIdentificationStatusText());
    }

    @Override
    protected void onViewClick(int viewId) {
        // Settings opens even offline. Every other entry first checks the network and shows a
        // toast when it is unavailable.
        if (viewId == R.id.v_setting) {
            getBaseActivity().popActivityV2(FragmentFactory.FRAGMENT_ID_301, null);
        } else {
            if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                ToastUtils.showToastRes(R.string.off_line_message);
                return;
            }
            switch (viewId) {
                case R.id.iv_message_center:
                    getBaseActivity().popActivityV2(FragmentFactory.FRAGMENT_ID_204001, null);
                    break;
                case R.id.v_my_activity:
                    getBaseActivity().popActivityV2(FragmentFactory.FRAGMENT_ID_7011, null);
                    break;
                case R.id.v_must_reading:
                    getBaseActivity().popActivity(8001, null);
                    break;
                case R.id.v_certification:
                    navigateCertification(student);
                    break;
                case R.id.v_share_invite:
                    shareInvite();
                    break;
                case R.id.v_switch_to_old: {
                    // Switches back to HomeActivity. FLAG_ACTIVITY_CLEAR_TOP removes any
                    // activities above an existing HomeActivity in the task, and the current
                    // activity then finishes.
                    Intent intent = new Intent(getBaseActivity(), HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getBaseActivity().gotoActivity(intent);
                    getBaseActivity().finish();
                }
                break;


            }
        }
    }

    /**
     * EventBus handler that re-reads the student and redraws the card.
     */
    @Subscribe
    public void onUserInfoValidateMessage(UserInfoValidateMessage message) {
        refreshUserInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.v2_fragment_user_center;
    }

    @Override
    protected String getPageName() {
        return "V2HomeUserFragment";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getView() is null until the view exists, so this refreshes only after initViews has
        // bound the views; the check in initViews covers the opposite order.
        if (isVisibleToUser && getView() != null) {
            refreshUserInfo();
        }
    }


}

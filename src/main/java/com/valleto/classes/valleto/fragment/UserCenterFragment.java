/*
 * Displays the signed-in student's profile page: avatar, name, email, free storage and app
 * version. It also offers switches and entries for logout, sharing an invite, the default video
 * speed, switching to the V2 home, must-read notes and certification. initViews only resolves
 * views. loadUserInfo fills them and attaches listeners, and it runs again each time
 * setUserVisibleHint reports the page became visible. Settings persist in PreferenceUtils under
 * the keys splash, notiifcation and my-speed. The speed row opens FRAGMENT_ID_9001 through
 * popActivity, and its label is later refreshed by a SpeedChangeMessage event.
 */
package com.valleto.classes.valleto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.CertificationActivity;
import com.valleto.classes.valleto.activity.ShareActivity;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.model.SelectBox;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.model.event.SpeedChangeMessage;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.StorageUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;
import com.valleto.classes.valleto.view.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class UserCenterFragment extends BaseFragment {
    private RoundImageView avatarView;
    private TextView nickNameView;
    private TextView emailView;
    private TextView spaceView;
    private TextView logoutView;
    private SwitchCompat wifiSwitch;
    private SwitchCompat notificationSwitch;
    private View updateView;
    private TextView versionView;
    private View mustReadingView;
    private View mustReadingSplitView;
    private View shareInviteView;
    private View switchToNewView;
    private View mySpeedView;
    private TextView mySpeedText;
    private View certificationView;

    /**
     * Builds the four speed choices with ids 0 to 3 and marks as selected the one equal to the
     * saved my-speed value (default 0). For example, a stored 2 marks only the 1.5x entry. The ids
     * must stay in step with speedLabel's cases.
     */
    private List<SelectBox> buildSpeedOptions() {
        List<SelectBox> selectBoxes = new ArrayList<>();

        int speedType = PreferenceUtils.getInt2("my-speed", 0);

        selectBoxes.add(new SelectBox(0, "1倍速", speedType == 0));
        selectBoxes.add(new SelectBox(1, "1.3倍速", speedType == 1));
        selectBoxes.add(new SelectBox(2, "1.5倍速", speedType == 2));
        selectBoxes.add(new SelectBox(3, "2倍速", speedType == 3));

        return selectBoxes;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_center;
    }

    /**
     * Only looks views up. Text, visibility and most listeners are applied later in loadUserInfo,
     * so until then the layout's defaults show.
     */
    @Override
    protected void initViews(View rootView) {
        avatarView = (RoundImageView) findView(rootView, R.id.iv_avatar);
        mustReadingView = findView(rootView, R.id.v_must_reading);
        mustReadingSplitView = findView(rootView, R.id.v_must_reading_split);
        mySpeedView = findView(rootView, R.id.v_my_speed);
        mySpeedText = (TextView) findView(rootView, R.id.tv_my_speed);

        nickNameView = (TextView) findView(rootView, R.id.tv_nick_name);
        emailView = (TextView) findView(rootView, R.id.tv_email);
        spaceView = (TextView) findView(rootView, R.id.tv_space);
        logoutView = (TextView) findView(rootView, R.id.tv_logout);

        wifiSwitch = (SwitchCompat) findView(rootView, R.id.switch_wifi);
        notificationSwitch = (SwitchCompat) findView(rootView, R.id.switch_notification);
        switchToNewView = findView(rootView, R.id.v_switch_to_new);
        certificationView = findView(rootView, R.id.v_certification);

        updateView = findView(rootView, R.id.v_update);
        shareInviteView = findView(rootView, R.id.v_share_invite);
        versionView = (TextView) findView(rootView, R.id.tv_version);


    }

    @Override
    protected void goBack2() {
        getBaseActivity().finish();
    }

    /**
     * May run many times, once each time the page becomes visible. setOnCheckedChangeListener and
     * setOnClickListener replace any earlier listener, so repeat runs do not stack those handlers.
     */
    public void loadUserInfo() {

        Student student = BaseFragment.getStudent();
        // With no stored student, a toast is shown, login is opened, and no view is filled in.
        if (student == null) {
            ToastUtils.showToastRes(R.string.user_info_failed);

            getBaseActivity().gotoLogin(true);
            return;
        }

        String avatarUrl = student != null
                ? student.getAvatarUrl()
                : "https://learning.example/api/../img/avatar.png";

        avatarView.setDefaultImageResId(R.drawable.avatar);
        avatarView.setImageUrl(avatarUrl, ImageCacheManager.getInstance().getImageLoader());
        nickNameView.setText(student.getNickname() + "，您好");
        emailView.setText(student.getEmail());
        spaceView.setText(StorageUtils.formatAvailableSpace());

        // Routes taps on these four views to onViewClick by view id.
        setClickListeners(logoutView, shareInviteView, mySpeedView, switchToNewView);

        // A missing key defaults to true, so the switch starts checked on first use. Each toggle
        // writes the new state to splash immediately.
        boolean splashChecked = PreferenceUtils.getBoolean2("splash", true);
        wifiSwitch.setChecked(splashChecked);
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.putValue("splash", isChecked);
            }
        });

        // Read from the key notiifcation, defaulting to true when the key is absent.
        boolean notificationChecked = PreferenceUtils.getBoolean2("notiifcation", true);
        notificationSwitch.setChecked(notificationChecked);
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        versionView.setText(AppUtils.getVersionName());
        updateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The must-read row and its split line appear only for students with a paid history.
        // Tapping the row opens FRAGMENT_ID_8001 with no arguments.
        if (student.getPayedInHistory()) {
            mustReadingView.setVisibility(View.VISIBLE);
            mustReadingSplitView.setVisibility(View.VISIBLE);
            mustReadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseActivity().popActivity(FragmentFactory.FRAGMENT_ID_8001, null);
                }
            });
        } else {
            mustReadingView.setVisibility(View.GONE);
            mustReadingSplitView.setVisibility(View.GONE);
        }

        // The certification row is made visible only when getInfoValided is true and opens
        // CertificationActivity with Certification-Mode 1. When it is false, the row keeps
        // whatever visibility the layout gives it.
        if(student.getInfoValided()) {
            certificationView.setVisibility(View.VISIBLE);
            certificationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseActivity(), CertificationActivity.class);
                    intent.putExtra("Certification-Mode", 1);

                    getBaseActivity().gotoActivity(intent);
                }
            });
        }
        // The label follows the stored speed id. For example, a stored 1 shows the 1.3x label, and
        // any unknown value shows Error.
        int speedType = PreferenceUtils.getInt2("my-speed", 0);
        mySpeedText.setText(speedLabel(speedType));


    }

    @Override
    protected void onViewClick(int viewId) {

        switch (viewId) {
            case R.id.tv_logout:

                // Logout is recorded on the base activity before the login screen is opened.
                getBaseActivity().setLogoutAndSendMessage();
                getBaseActivity().gotoLogin(true);
                break;
            case R.id.v_my_speed:
                // The bundle carries the title under select-title and the option list, serialized
                // by GsonUtils, under select-json. FragmentFactory maps FRAGMENT_ID_9001 to
                // SelectSpeedFragment.
                Bundle argBundle = new Bundle();
                argBundle.putString("select-title", "默认视频倍速");
                argBundle.putString("select-json", GsonUtils.toJson(buildSpeedOptions()));
                getBaseActivity().popActivity(FragmentFactory.FRAGMENT_ID_9001, argBundle);
                break;
            case R.id.v_switch_to_new:
                Intent intent = new Intent(getBaseActivity(), V2HomeActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing V2 home in the
                // task. finish() then also ends this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getBaseActivity().gotoActivity(intent);
                getBaseActivity().finish();
                break;
            case R.id.v_share_invite:
                // The referral code fills the %1$s slot of the share URL and the invite text. For
                // example, code ABC ends the URL with code=ABC.
                Student student = BaseFragment.getStudent();
                String code = student.getReferalCode();

                Intent shareIntent =  new Intent(getActivity(), ShareActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.share_invite_title));
                String url = String.format("https://class.learning.example/share_invite.html?code=%1$s", code);
                bundle.putString("url", url);

                // share_type 1 and a JSON map holding a single share_text entry are passed to
                // ShareActivity as extras.
                bundle.putInt("share_type", 1);

                Map<String, String> posts = new HashMap<>();

                posts.put("share_text", String.format(getString(R.string.invite_message), code));
                String json = GsonUtils.toJson(posts);
                bundle.putString("data", json);
                shareIntent.putExtras(bundle);
                getBaseActivity().gotoActivity(shareIntent);

                break;
        }
    }

    /**
     * Event-bus handler that only updates the label from the message's speed; it does not write
     * my-speed.
     */
    @Subscribe
    public void onSpeedChange(SpeedChangeMessage speedChangeMessage) {
        mySpeedText.setText(speedLabel(speedChangeMessage.getSpeed()));
    }

    /**
     * Data loading is tied to visibility. Becoming visible reruns loadUserInfo and refreshes the
     * student data, while becoming hidden does nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            this.loadUserInfo();
        }

    }

    /**
     * Maps a speed id to its label using the same ids as buildSpeedOptions. Any value outside 0 to
     * 3 returns Error.
     */
    private String speedLabel(int speed) {
        switch (speed) {
            case 0:
                return "1倍速";
            case 1:
                return "1.3倍速";
            case 2:
                return "1.5倍速";
            case 3:
                return "2倍速";

            default:
                return "Error";
        }
    }

    @Override
    protected String getPageName() {
        return "UserCenterFragment";
    }
}

/*
 * Settings screen that ties its rows and switches to stored preferences, the NIM push service and
 * navigation. The Wi-Fi switch saves under the "splash" key. The notification switch turns both
 * mixed push and client notifications on or off. The speed row opens a selection screen fed with
 * options built from the stored "my-speed" index, and its label is updated later through
 * SpeedChangeMessage. In onViewClick, logout is handled before the network check, and every other
 * row needs a connection.
 */
package com.valleto.classes.valleto.fragment.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.HomeActivity;
import com.valleto.classes.valleto.activity.v2.V2WithdrawActivity;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.model.SelectBox;
import com.valleto.classes.valleto.model.event.SpeedChangeMessage;
import com.valleto.classes.valleto.update.UpdateAgent;
import com.valleto.classes.valleto.utils.AppUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.StorageUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class SettingFragment extends BaseFragment {

    private View speedRow;
    private TextView speedText;
    private View oldVersionRow;

    private SwitchCompat wifiSwitch;
    private SwitchCompat notificationSwitch;

    private TextView cacheSizeView;
    private TextView versionText;
    private View updateRow;
    private View legalRow;
    private View privacyRow;

    private TextView titleView;

    private TextView logoutView;
    private TextView withdrawView;

    /**
     * Builds four options with ids 0 to 3 and marks the one matching the stored index as selected.
     * For example, a stored 2 selects "1.5倍速". A stored value outside 0 to 3 leaves none selected.
     */
    private List<SelectBox> buildSpeedOptions() {
        List<SelectBox> speedSelectBoxes = new ArrayList<>();
        int speedIndex = PreferenceUtils.getInt2("my-speed", 0);

        speedSelectBoxes.add(new SelectBox(0, "1倍速", (speedIndex == 0)));
        speedSelectBoxes.add(new SelectBox(1, "1.3倍速", (speedIndex == 1)));
        speedSelectBoxes.add(new SelectBox(2, "1.5倍速", (speedIndex == 2)));
        speedSelectBoxes.add(new SelectBox(3, "2倍速", (speedIndex == 3)));

        return speedSelectBoxes;
    }

    @Override
    protected void initViews(View rootView) {
        titleView = findView(rootView, R.id.tv_toolbar_title);
        titleView.setText("设置");

        //SPEED
        speedRow = findView(rootView, R.id.v_my_speed);
        speedText = findView(rootView, R.id.tv_my_speed);

        //WIFI
        wifiSwitch = findView(rootView, R.id.switch_wifi);
        notificationSwitch = findView(rootView, R.id.switch_notification);

        //UPDATE
        updateRow = findView(rootView, R.id.v_update);
        versionText = findView(rootView, R.id.tv_version);
        cacheSizeView = findView(rootView, R.id.tv_space);

        //PRIVACY
        privacyRow = findView(rootView, R.id.v_privacy);

        //LEGAL AND OLD VERSION
        legalRow = findView(rootView, R.id.v_legal);
        oldVersionRow = findView(rootView, R.id.v_switch_to_old);

        //WIFI
        boolean wifiPreference = PreferenceUtils.getBoolean2("splash", true);
        // With nothing stored, this falls back to true, so the switch starts checked.
        wifiSwitch.setChecked(wifiPreference);
        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written to the preference at once; there is no save step.
                PreferenceUtils.putValue("splash", isChecked);
            }
        });

        //LOGOUT
        logoutView = findView(rootView, R.id.tv_logout);
        withdrawView = findView(rootView, R.id.tv_withdraw);

        //OLD VERSION
        oldVersionRow.setVisibility(View.GONE);

        //NOTIFICATION
        notificationSwitch.setChecked(NIMClient.getService(MixPushService.class).isEnable());
        // Each change sets both the push service's enabled state and NIM's notification toggle to
        // the same value.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NIMClient.getService(MixPushService.class).enable(isChecked);
                NIMClient.toggleNotification(isChecked);
            }
        });

        //SPACE
        cacheSizeView.setText(StorageUtils.formatAvailableSpace());

        //VERSION
        versionText.setText(AppUtils.getVersionName());

        //SPEED
        int speedIndex = PreferenceUtils.getInt2("my-speed", 0);
        // The same stored index that buildSpeedOptions reads; with nothing stored, 0 shows "1倍速".
        speedText.setText(speedLabel(speedIndex));

        setClickListeners(updateRow, speedRow, oldVersionRow, logoutView, withdrawView, privacyRow, legalRow);

        // Logout and withdraw are shown only to a logged-in user.
        if (getBaseActivity().isLogin()) {
            logoutView.setVisibility(View.VISIBLE);
            withdrawView.setVisibility(View.VISIBLE);
        } else {
            logoutView.setVisibility(View.GONE);
            withdrawView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onViewClick(int viewId) {
        // Logout is handled before the network check so that it also works offline.
        if (viewId == R.id.tv_logout) {
            getBaseActivity().resetApp();
            return;
        }

        // Every other row needs a connection; when offline, a toast is shown and nothing else
        // happens.
        if (!NetworkUtils.isConnected(getBaseActivity())) {
            ToastUtils.showToastRes(R.string.off_line_message);

            return;
        }

        switch (viewId) {
            case R.id.v_switch_to_old:
                Intent intentHome = new Intent(getBaseActivity(), HomeActivity.class);

                // If HomeActivity is already in the task, CLEAR_TOP removes the activities above
                // it; this screen's activity is then finished as well.
                intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                getBaseActivity().gotoActivity(intentHome);
                getBaseActivity().finish();
                break;

            case R.id.v_update:
                //MANUALLY CHECK UPDATE
                UpdateAgent.checkUpdate(getBaseActivity());
                break;

            case R.id.v_my_speed:
                Bundle speedBundle = new Bundle();

                speedBundle.putString("select-title", "默认视频倍速");
                // The options go over as a JSON string, and 9001 is passed as the code to
                // popActivity.
                speedBundle.putString("select-json", GsonUtils.toJson(buildSpeedOptions()));
                getBaseActivity().popActivity(9001, speedBundle);

                break;

            case R.id.v_legal:
                Bundle argBundle = new Bundle();
                // These argument keys are the ones this package's WebViewFragment reads for its
                // URL and title.
                argBundle.putString("webview-fragment-url-key", "https://resources.school.example/legal.html");
                argBundle.putString("webview-fragment-title", "学苑用户协议");

                getBaseActivity().popActivityV2(FragmentFactory.FRAGMENT_ID_100, argBundle);
                break;

            case R.id.v_privacy:
                Bundle bundle = new Bundle();

                bundle.putString("webview-fragment-url-key", "http://resources.school.example/privacy.html");
                bundle.putString("webview-fragment-title", "隐私保护协议");

                getBaseActivity().popActivityV2(FragmentFactory.FRAGMENT_ID_100, bundle);
                break;

            case R.id.tv_withdraw:
                Intent intentWithdraw = new Intent(getBaseActivity(), V2WithdrawActivity.class);
                getBaseActivity().gotoActivity(intentWithdraw);
                // The current activity is finished after the withdraw screen is started.
                getBaseActivity().finish();
                break;
        }
    }

    @Subscribe
    public void onSpeedChange(SpeedChangeMessage speedChangeMessage) {
        // The label comes from the event's speed index rather than from a new preference read.
        speedText.setText(speedLabel(speedChangeMessage.getSpeed()));

    }

    /**
     * Indexes 0 to 3 give the same labels as buildSpeedOptions; any other index gives "Error".
     */
    private String speedLabel(int speedIndex) {
        switch (speedIndex) {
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
    protected int getLayoutId() {
        return R.layout.v2_fragment_user_setting;
    }

    @Override
    protected String getPageName() {
        return "V2SettingFragment";
    }
}

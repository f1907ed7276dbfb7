/*
 * Hosts the customer-service chat screen. onCreate builds the title bar, resolves a partner name
 * and ConsultSource from the launching Intent, installs a session close listener, and shows a
 * ServiceMessageFragment. The title bar gets an optional right button driven by the global
 * titleBarConfig, plus an empty layout handed to the fragment. The fragment then gets the first
 * chance at back presses and, after a state restore, one forwarded activity result.
 * MessageActivityTracker is attached in onCreate and detached in onDestroy. start() fills the
 * "source" and "title" extras that onCreate reads back.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.core.MessageActivityTracker;
import com.qiyukf.unicorn.ysfkit.core.UnicornCore;
import com.qiyukf.unicorn.ysfkit.core.api.ConsultSource;
import com.qiyukf.unicorn.ysfkit.core.api.event.EventHandler;
import com.qiyukf.unicorn.ysfkit.core.api.lifecycle.SessionCloseListener;
import com.qiyukf.unicorn.ysfkit.core.api.lifecycle.SessionLifeCycleOptions;
import com.qiyukf.unicorn.ysfkit.core.ui.fragment.ServiceMessageFragment;
import com.qiyukf.unicorn.ysfkit.core.util.KeyboardUtils;
import com.qiyukf.unicorn.ysfkit.uikit.common.activity.BaseFragmentActivity;

public class ServiceMessageActivity extends BaseFragmentActivity {

    private TextView rightButtonText;
    private ImageView rightButtonIcon;
    /**
     * Set only in onRestoreInstanceState, and cleared once a result has been forwarded, so at most
     * one result reaches the fragment per restore.
     */
    private Boolean awaitingResult = false;
    /**
     * Created in onCreate; the null checks elsewhere cover callbacks that arrive before it exists.
     */
    private ServiceMessageFragment fragment;
    /**
     * Attached to the session's lifecycle options in onCreate, so closing the session hides the
     * keyboard and finishes this activity.
     */
    private SessionCloseListener closeListener = new SessionCloseListener() {

        @Override
        public void onClose() {
            KeyboardUtils.hideKeyboard(ServiceMessageActivity.this);
            finish();
        }

    };

    /**
     * Called from onCreate only when titleBarConfig has a non-zero icon and a click listener, so
     * neither is null or zero here. The icon is always shown, while the text label is shown only
     * when configured. A click on the whole inflated view is passed to the configured listener
     * with this activity.
     */
    private void addRightButton() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view =
                inflater.inflate(R.layout.ysf_action_bar_right_custom_img_layout, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        view.setLayoutParams(layoutParams);
        addViewToTitleBar(view);

        rightButtonIcon = (ImageView) view.findViewById(R.id.ysf_iv_title_bar_right_btn);
        rightButtonIcon.setImageResource(UnicornCore.getInstance().titleBarConfig.rightButtonIcon);

        rightButtonText = (TextView) view.findViewById(R.id.ysf_tv_title_bar_right_btn);
        if (!TextUtils.isEmpty(UnicornCore.getInstance().titleBarConfig.rightButtonText)) {
            // Labels longer than four characters are cut to their first four; for example
            // "Feedback" becomes "Feed", while "Help" stays as it is.
            rightButtonText.setText((UnicornCore.getInstance().titleBarConfig.rightButtonText.length() > 4)
                    ? UnicornCore.getInstance().titleBarConfig.rightButtonText.substring(0, 4)
                    : UnicornCore.getInstance().titleBarConfig.rightButtonText);
        } else {
            rightButtonText.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnicornCore.getInstance().titleBarConfig.rightButtonClickListener.onClick(ServiceMessageActivity.this);
            }
        });
    }

    /**
     * Reads the app label through PackageManager; if this package cannot be found, the default
     * service title string is used instead.
     */
    private String getAppName() {
        try {
            Context context = getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return getString(R.string.ysf_service_title_default);
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears activities stacked above an existing instance. NEW_TASK is
     * added only for non-Activity contexts, because Android refuses to start an activity from
     * those without it.
     */
    public static void start(Context context, String partnerName, ConsultSource source) {
        Intent intent = new Intent();
        intent.putExtra("source", source);
        intent.putExtra("title", partnerName);
        intent.setClass(context, ServiceMessageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requstCode, int resultCode, Intent data) {
        super.onActivityResult(requstCode, resultCode, data);

        // Results that arrive without a prior restore are not forwarded here, and the flag is
        // reset before forwarding.
        if (awaitingResult && fragment != null) {
            awaitingResult = false;
            fragment.onActivityResult(requstCode, resultCode, data);
        }
    }

    /**
     * Tries each step in order, stopping at the first that applies. First it pops a fragment
     * back-stack entry. Next it lets the chat fragment consume the press. Then it hands the press
     * to the SDK event handler for code 3. Only when none of these exist does it finish the
     * activity.
     */
    @Override
    public void onBackPressed() {
        KeyboardUtils.hideKeyboard(this);

        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (fragment == null || !fragment.onBackPressed()) {
            if (UnicornCore.getInstance().sdkEvents != null
                    && UnicornCore.getInstance().sdkEvents.eventProcessFactory != null) {
                EventHandler actionHandler = UnicornCore.getInstance().sdkEvents.eventProcessFactory.eventOf(3);
                if (actionHandler != null) {
                    // When a handler exists the activity is not finished here; closing is left to
                    // the handler.
                    actionHandler.onEvent("", this, null);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ysf_message_activity);

        // The right button needs the config, a non-zero icon resource and a click listener,
        // matching what addRightButton dereferences.
        if (UnicornCore.getInstance().titleBarConfig != null
                && UnicornCore.getInstance().titleBarConfig.rightButtonIcon != 0
                && UnicornCore.getInstance().titleBarConfig.rightButtonClickListener != null) {
            addRightButton();
        }

        // Registered before the fragment is set up; undone in onDestroy.
        MessageActivityTracker.attach(this);

        // An empty centered row added to the title bar and passed to the fragment's setup, which
        // can fill it later.
        LinearLayout fragmentTriggerLayout = new LinearLayout(this);
        fragmentTriggerLayout.setOrientation(LinearLayout.HORIZONTAL);
        fragmentTriggerLayout.setGravity(Gravity.CENTER);
        addViewToTitleBar(fragmentTriggerLayout);

        String partnerName;
        ConsultSource source = null;
        Intent intent = getIntent();
        // Launches through start() carry "source" and "title". Other launches use the app label as
        // the name, and if they carry the notification extra, a notification source is built bound
        // to the message's session id.
        if (intent.hasExtra("source")) {
            partnerName = intent.getStringExtra("title");
            source = (ConsultSource) intent.getSerializableExtra("source");
        } else {
            partnerName = getAppName();
            if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                source = new ConsultSource(
                        "com.qiyukf.notification",
                        getString(R.string.ysf_service_source_title_notification),
                        null);
                source.sessionId = ((IMMessage)
                        intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")).getSessionId();
            }
        }

        // Ensures a source and lifecycle options always exist, so the close listener is installed
        // even when the launch supplied none.
        if (source == null) {
            source = new ConsultSource(null, null, null);
        }
        if (source.lifeCycleOptions == null) {
            source.lifeCycleOptions = new SessionLifeCycleOptions();
        }
        source.lifeCycleOptions.setCloseListener(closeListener);

        // The fragment gets the resolved name and source plus the title-bar row built above, and
        // is then shown in the layout's container.
        fragment = new ServiceMessageFragment();
        fragment.setup(partnerName, source, fragmentTriggerLayout);
        showFragment(R.id.message_fragment_container, fragment);
    }

    @Override
    protected void onDestroy() {
        // Detached before the superclass teardown, pairing with the attach in onCreate.
        MessageActivityTracker.detach();

        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // after a restore, the next activity result is forwarded to the fragment
        if (savedInstanceState != null) {
            awaitingResult = true;
        }
    }

    interface ActionListener {

        void onAction();
    }
}

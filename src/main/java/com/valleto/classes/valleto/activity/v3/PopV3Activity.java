/*
 * Shows one fragment, chosen by an integer id from the intent, under a title bar that appears only
 * when a title extra is given. initView creates the fragment through the download package's
 * FragmentFactory with all intent extras and adds it. loadFragment can later replace it with one
 * built by the other FragmentFactory, using the same id and a caller-supplied bundle. When the
 * current fragment is an AgentWebFragment, the back key first steps back through its WebView
 * history.
 */
package com.valleto.classes.valleto.activity.v3;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.fragment.AgentWebFragment;
import com.valleto.classes.valleto.fragment.FragmentFactory;

public class PopV3Activity extends BaseActivity {

    public static final String FRAGMENT_ID_KEY = "fragmentId";
    private FrameLayout contentLayout;
    private TextView titleView;
    private View toolbarView;
    private int fragmentId;
    private Fragment currentFragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pop_with_title;
    }


    /**
     * Relies on fragmentId set in initView, so call it only after the view is initialised. It
     * replaces whatever fragment sits in the container and reuses the same "fragment_" + id tag.
     */
    public void loadFragment(Bundle bundle) {
        currentFragment = FragmentFactory.createFragment(fragmentId, bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_content, currentFragment, "fragment_" + fragmentId);
        transaction.commit();
    }

    @Override
    protected void onViewClicked(int id) {

    }

    @Override
    protected void initView() {
        toolbarView = findViewById2(R.id.v_toolbar);
        titleView = (TextView) findViewById2(R.id.tv_toolbar_title);
        String title = getStringExtra2("fragment-title");
        // A missing or empty title hides the whole toolbar, not just the text.
        if (!TextUtils.isEmpty(title)) {
            toolbarView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        } else {
            toolbarView.setVisibility(View.GONE);
        }
        // Falls back to id 2 when the launching intent carries no fragment id.
        fragmentId = intent.getIntExtra(FRAGMENT_ID_KEY, 2);

        currentFragment = com.valleto.classes.valleto.fragment.download.FragmentFactory.createFragment(fragmentId, intent.getExtras());

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Added rather than replaced because the container is empty at this point; the tag lets
        // the fragment be found again by its id.
        transaction.add(R.id.fragment_content, currentFragment, "fragment_" + fragmentId);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        if (currentFragment instanceof AgentWebFragment) {
            AgentWebFragment agentWebFragment = (AgentWebFragment) currentFragment;
            if (agentWebFragment.getWebView().canGoBack()) {
                agentWebFragment.getWebView().goBack();
            } else {
                finish();
            }
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With web history available, back goes one page back and is consumed; otherwise the key
        // goes to the default handling.
        if (currentFragment instanceof AgentWebFragment) {
            WebView webView = ((AgentWebFragment) currentFragment).getWebView();

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}

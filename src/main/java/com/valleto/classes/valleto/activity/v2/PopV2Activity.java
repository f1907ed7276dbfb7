/*
 * Hosts one fragment chosen by an id from the launching intent and routes the back action to it.
 * initView adds the fragment into fragment_content, tagged fragment_ plus the id, and loadFragment
 * later swaps in a new one for the same id. The fragment field names the one last created, and
 * onBackPressed and onKeyDown inspect it.
 */
package com.valleto.classes.valleto.activity.v2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.fragment.FragmentFactory;
import com.valleto.classes.valleto.fragment.MustReadFragment;
import com.valleto.classes.valleto.fragment.QADetailFragment;
import com.valleto.classes.valleto.fragment.WebViewFragment;

public class PopV2Activity extends BaseActivity {
    public static final String FRAGMENT_ID_PARAM = "fragmentId";
    /**
     * Keeps the same fragmentId with a new bundle, builds the fragment with the fragment package's
     * FragmentFactory (initView uses the one in fragment.download) and replaces the current one.
     */
    public void loadFragment(Bundle bundle) {
        fragment = FragmentFactory.createFragment(fragmentId, bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_content, fragment, "fragment_" + fragmentId);
        ft.commit();
    }

    private FrameLayout contentLayout;
    private int fragmentId;
    private Fragment fragment;

    @Override
    protected void initView() {
        // Falls back to id 2 when the extra is missing.
        fragmentId = intent.getIntExtra(FRAGMENT_ID_PARAM, 2);
        fragment = com.valleto.classes.valleto.fragment.download.FragmentFactory.createFragment(fragmentId, intent.getExtras());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_content, fragment, "fragment_" + fragmentId);
        ft.commit();
    }

    @Override
    protected void onViewClicked(int viewId) {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pop;
    }

    /**
     * Never calls super, so finishing is decided here. A QADetailFragment in mode 2 handles back
     * itself, and in any other mode the activity finishes. A WebViewFragment first steps back in
     * its history and finishes only when allowBackNavigation allows. MustReadFragment and every
     * other fragment type finish.
     */
    @Override
    public void onBackPressed() {
        if (fragment instanceof QADetailFragment) {
            QADetailFragment mFragment = (QADetailFragment)fragment;
            if (mFragment.getMode() == 2) {
                mFragment.handleBack();
            } else {
                finish();
            }
        } else if (fragment instanceof MustReadFragment) {
            finish();
        } else if (fragment instanceof WebViewFragment) {
            WebViewFragment mFragment = (WebViewFragment) fragment;
            WebView webView = mFragment.getWebView();
            if (webView.canGoBack()) {  // 让webview后退
                webView.goBack();
            } else if (mFragment.allowBackNavigation()) {   // 结束当前页面
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * For a WebViewFragment with history, the back key is consumed here and steps the page back;
     * everything else goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (fragment instanceof WebViewFragment) {
            WebViewFragment mFragment = (WebViewFragment) fragment;
            WebView webView = mFragment.getWebView();

            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}

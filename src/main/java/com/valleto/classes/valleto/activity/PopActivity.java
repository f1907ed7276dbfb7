/*
 * Hosts a single fragment chosen by a numeric id from the launching intent, built by
 * FragmentFactory from the intent extras. Back presses and the back key are routed by the current
 * fragment's type. Web pages and one question-detail mode can therefore handle back themselves
 * before the activity closes.
 */
package com.valleto.classes.valleto.activity;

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

public class PopActivity extends BaseActivity {

    public static final String FRAGMENT_ID = "fragmentId";

    private FrameLayout fragmentContainer;

    private int fragmentId;

    private Fragment currentFragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pop;
    }

    /**
     * Swaps in a new fragment for the id read in initView, using the new extras; the tag stays
     * "fragment_" plus that id.
     */
    public void showFragment(Bundle extras) {
        currentFragment = FragmentFactory.createFragment(fragmentId, extras);

        // add fragment to container
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        beginTransaction.replace(R.id.fragment_content, currentFragment, "fragment_" + fragmentId);
        beginTransaction.commit();
    }

    @Override
    protected void initView() {
        // Defaults to 1 when the extra is missing.
        fragmentId = intent.getIntExtra(FRAGMENT_ID, 1);
        currentFragment = FragmentFactory.createFragment(fragmentId, intent.getExtras());

        // add fragment to container
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        // Uses add rather than replace because the container is empty when the activity starts.
        beginTransaction.add(R.id.fragment_content, currentFragment,"fragment_"+ fragmentId);
        beginTransaction.commit();

    }



    @Override
    public void onBackPressed() {
        // A question detail fragment in mode 2 handles back itself, and the activity stays open.
        if (currentFragment instanceof QADetailFragment &&
                ((QADetailFragment) currentFragment).getMode() == 2) {
            QADetailFragment qaDetailFragment = (QADetailFragment) currentFragment;
            qaDetailFragment.handleBack();
        } else if (currentFragment instanceof MustReadFragment) {
            finish();
        } else if (currentFragment instanceof WebViewFragment) {
            WebViewFragment webViewFragment = (WebViewFragment) currentFragment;
            WebView webView = webViewFragment.getWebView();
            if (webView.canGoBack()) {
                webView.goBack();
            } else if (webViewFragment.allowBackNavigation()) {
                finish();
            } else {
                // do nothing
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (currentFragment instanceof WebViewFragment) {
            WebView webView = ((WebViewFragment) currentFragment).getWebView();
            // Returning true consumes the back key, so the default back handling, and with it
            // onBackPressed, does not also run when the page can go back.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onViewClicked(int id) {

    }


}

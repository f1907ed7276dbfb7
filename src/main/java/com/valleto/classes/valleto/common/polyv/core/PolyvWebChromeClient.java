package com.valleto.classes.valleto.common.polyv.core;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the live-lesson page that plays the page's video fullscreen: the video view
 * the page hands over goes into videoLayout, which replaces nonVideoLayout (the toolbar and the
 * web page) until the video leaves fullscreen; loadingView shows while that video loads. The
 * FullscreenListener hears each change (the screen turns and hides the status bar). File inputs
 * of the page go to the AdvancedWebView's picker.
 */
public class PolyvWebChromeClient extends WebChromeClient {
    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private final AdvancedWebView webView;
    private View customView;
    private CustomViewCallback customViewCallback;
    private FullscreenListener fullscreenListener;

    public PolyvWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, AdvancedWebView webView) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public void setFullscreenListener(FullscreenListener listener) {
        fullscreenListener = listener;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        nonVideoLayout.setVisibility(View.INVISIBLE);
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        videoLayout.removeView(customView);
        videoLayout.setVisibility(View.INVISIBLE);
        nonVideoLayout.setVisibility(View.VISIBLE);
        customView = null;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChanged(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (loadingView == null) {
            return super.getVideoLoadingProgressView();
        }
        loadingView.setVisibility(View.VISIBLE);
        return loadingView;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return webView.showFileChooser(filePathCallback, fileChooserParams);
    }

    /**
     * Leaves fullscreen video; false when no video is fullscreen.
     */
    public boolean onBackPressed() {
        if (customView == null) {
            return false;
        }
        onHideCustomView();
        return true;
    }

    public interface FullscreenListener {
        void onFullscreenChanged(boolean isFullscreen);
    }
}

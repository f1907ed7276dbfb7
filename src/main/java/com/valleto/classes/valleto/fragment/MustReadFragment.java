/*
 * Shows a must-read web page in a WebViewFragment and reshapes it with injected jQuery after it
 * loads; the header button, given a menu icon, clicks the page's navbar toggle.
 */
package com.valleto.classes.valleto.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.valleto.classes.valleto.R;

import java.util.Date;

public class MustReadFragment extends WebViewFragment {
    private ImageView shareButton;

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        shareButton = (ImageView) findView(view, R.id.iv_share);
        shareButton.setImageResource(R.drawable.ic_dehaze);
        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runJavascript("$('.navbar-toggle').click();");
            }
        });

    }

    @Override
    public String getStartUrl(){
        // Appends the current time in milliseconds to the query, so each load asks for a fresh
        // copy instead of a cached one.
        return "https://class.school.example/api/nuxt/students/mustread.html?timestamp=" + (new Date().getTime());
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        // After every page load, disables links marked unlink-App, hides elements marked hide-App,
        // and adjusts header, section and sidebar spacing.
        runJavascript("$('a.unlink-App').attr('disabled','true').removeAttr('href').css({'color':'#000','text-decoration':'none'});");
        runJavascript("$('.hide-App').css({'display':'none','opacity':'0'});");
        runJavascript("$('.page-header').css({'padding-top':'20px'});" +
                "$('.bs-docs-section').css({'margin-bottom':'40px'});" +
                "$('.m-sidebar').css({'top':'0px'});");
    }

    @Override
    protected String getPageName() {
        return "MustReadFragment";
    }
}

package com.valleto.classes.valleto.fragment;

import android.view.View;

import com.valleto.classes.valleto.model.db.v2.PzSettingHelper;

/**
 * Web page of the site whose address comes in the arguments: BASE_URL_KEY is the page, API_HOST_KEY
 * the API host that also gets the session cookie, SHOW_HEADER_KEY shows the title bar.
 */
public class AgentWebFragment extends WebViewFragment {

    public static final String BASE_URL_KEY = "agent-web-base-url";
    public static final String API_HOST_KEY = "agent-web-api-host";
    public static final String SHOW_HEADER_KEY = "agent-web-show-header";

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        syncCookies(getArgString(API_HOST_KEY), PzSettingHelper.getValue("cookie"));
        if (!getArgBoolean(SHOW_HEADER_KEY, false)) {
            hideToolbar();
        }
    }

    @Override
    public String getStartUrl() {
        return getArgString(BASE_URL_KEY);
    }

    @Override
    protected String getPageName() {
        return "AgentWebFragment";
    }
}

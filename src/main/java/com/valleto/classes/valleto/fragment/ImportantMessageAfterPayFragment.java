/*
 * Shows a message in a web view after payment, with the toolbar hidden, and waits for the user's
 * answer. The message id and HTML come from the fragment arguments. Once the page loads, injected
 * jQuery disables some links, hides some elements and adjusts spacing. The page's yes, no and skip
 * actions are posted with the message id, and the activity finishes only when the server responds
 * successfully.
 */
package com.valleto.classes.valleto.fragment;

import android.view.View;
import android.webkit.WebView;

import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.HashMap;

/**
 * 支付后的重要消息
 */
public class ImportantMessageAfterPayFragment extends WebViewFragment {

    /**
     * Taken from the arguments and sent with every action request.
     */
    private String messageId;

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        hideToolbar();
        //获取参数
        messageId = getArguments().getString("messageId");
        String messageContent = getArguments().getString("messageContent");
        //把数据加入网页
        loadHtml(messageContent);
    }

    @Override
    protected String getPageName() {
        return "ImportantMessageAfterPayFragment";
    }

    @Override
    public boolean allowBackNavigation() {
        // Returns false to the base class's back-navigation check.
        return false;
    }

    @Override
    public void onSchemeAction(String action) {
        // Maps page actions to codes: yes to 1, no to -1 and skip to 0.
        switch (action) {
            case "yes":
                sendAction(1);
                break;
            case "no":
                sendAction(-1);
                break;
            case "skip":
                sendAction(0);
                break;
            // Share is accepted but does nothing.
            case "share":
                break;
            default:
                // Any other action shows a toast naming it.
                ToastUtils.showToast("没有处理的 action =" + action);
                break;
        }
    }

    @Override
    public String getStartUrl() {
        // Appends the current time, so each call gives a different URL.
        return "https://portal.school.example/api/nuxt/students/mustread.html?timestamp=" + System.currentTimeMillis();
    }

    @Override
    public void onPageLoaded(WebView view, String url) {
        //从文档里面把特定的html元素重置
        //这段代码的用意： 禁用所有不可点击的a链接。
        runJavascript("$('a.unlink-App').attr('disabled','true').removeAttr('href').css({'color':'#000','text-decoration':'none'});");
        // These scripts use the page's own jQuery ($), so they take effect only if the loaded page
        // provides it.
        runJavascript("$('.hide-App').css({'display':'none','opacity':'0'});");
        runJavascript("$('.page-header').css({'padding-top':'20px'});$('.bs-docs-section').css({'margin-bottom':'40px'});$('.m-sidebar').css({'top':'0px'});");
    }

    /**
     * If the request does not succeed, processResponse is not called and the activity stays open.
     */
    private void sendAction(int action) {
        final HashMap<String, Object> map = new HashMap<>();
        map.put("messageId", messageId);
        map.put("action", action);
        String loadUrl = "https://school.example/api/app/v1/important/action";
        requestJsonPost(loadUrl, map, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String response) {
                getBaseActivity().finish();
            }
        });
    }
}

/*
 * Shows one notification message. It loads a bundled HTML template into a WebView and gives the
 * page the message JSON from the fragment arguments through the messageJsInterface bridge. It also
 * fetches the message by id from the server, but it only logs that response. Going back finishes
 * the host activity.
 */
package com.valleto.classes.valleto.fragment;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.NotificationMessage;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.AppUtils;

public class MessageDetailFragment extends BaseFragment {
    private WebView messageWebView;

    private TextView titleText;
    private NotificationMessage message;

    @Override
    protected void initViews(View view) {
        messageWebView = (WebView) findView(view, R.id.wv_message_content);
        titleText = (TextView) findView(view, R.id.tv_toolbar_title);
        titleText.setText("消息详情");

        // The id is used only for the server request; the page content comes from the messageJson
        // argument.
        int messageId = getArgInt("messageId");
        String messageone = getArgString("messageJson");

        messageWebView.getSettings().setDefaultTextEncodingName("UTF-8");

        AppUtils.secureWebView(messageWebView);
        messageWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        messageWebView.getSettings().setJavaScriptEnabled(true);
        messageWebView.loadUrl("file:///android_asset/message/message-template.html");


        MessageJsInterface jsInterface = new MessageJsInterface(messageone);
        messageWebView.addJavascriptInterface(jsInterface, "messageJsInterface");

        String messageUrl = ApiUrls.buildMessageUrl(messageId);
        requestGet(messageUrl, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String response) {
                // The response is only written to the log and is not shown on the page.
                AppLog.logInfo("====================" + response);
            }
        });
    }

    public class MessageJsInterface {

        private String messageJson;

        public MessageJsInterface(String messageJson) {
            this.messageJson = messageJson;
        }

        /**
         * Returns the JSON string exactly as it was passed in, for the page script to parse.
         */
        @JavascriptInterface
        public String getMessageObject() {

            return messageJson;
        }

    }


    @Override
    protected void onViewClick(int viewId) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_detail;
    }

    @Override
    protected void goBack2() {
        // Finishes the whole host activity rather than just leaving this fragment.
        this.getBaseActivity().finish();
    }

    @Override
    protected String getPageName() {
        return "MessageDetailFragment";
    }


}

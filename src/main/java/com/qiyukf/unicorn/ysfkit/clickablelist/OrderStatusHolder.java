/*
 * Renders a robot order-status message: a title, then the content text and one button per status
 * button, all rebuilt inside one container on each bind. Button text colour comes from the
 * configured MessageStyle or defaults to white. The background comes from the current theme when
 * skinning is on and the button has a background, and otherwise from MessageStyle or a default
 * drawable. A "url" button with a non-empty url opens it through the configured UrlHandler. Any
 * other button, after a session check, calls sendRequest with the button's url, extra and label.
 */
package com.qiyukf.unicorn.ysfkit.clickablelist;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.core.UiConfigProvider;
import com.qiyukf.unicorn.ysfkit.core.option.MessageStyle;
import com.qiyukf.unicorn.ysfkit.core.option.UrlHandler;
import com.qiyukf.unicorn.ysfkit.core.protocol.attach.bot.OrderStatusAttachment;
import com.qiyukf.unicorn.ysfkit.core.protocol.attach.bot.OrderStatusAttachment.StatusButton;
import com.qiyukf.unicorn.ysfkit.core.skin.SkinManager;
import com.qiyukf.unicorn.ysfkit.core.skin.ThemeUtils;
import com.qiyukf.unicorn.ysfkit.core.util.ScreenUtils;
import com.qiyukf.unicorn.ysfkit.core.util.ToastUtils;

/**
 * Robot order status message component
 */
public class OrderStatusHolder extends BaseHolder {

    private TextView titleText;
    private LinearLayout actionContainer;

    @Override
    protected void initViews() {
        titleText = (TextView) findView(R.id.ysf_tv_order_status_label);
        actionContainer = (LinearLayout) findView(R.id.ysf_order_status_action_container);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ysf_message_item_order_status;
    }

    @Override
    protected void bindData() {
        OrderStatusAttachment attachment = (OrderStatusAttachment) message.getAttachment();

        titleText.setText(attachment.getTitle());
        // Holders are rebound to other messages, so the old content and buttons must be removed or
        // they would pile up.
        actionContainer.removeAllViews();

        // The view is inflated against the container without attaching it, so it gets LinearLayout
        // layout params from the parent.
        TextView contentText = (TextView) LayoutInflater.from(context).inflate(R.layout.ysf_message_item_bot_text, actionContainer, false);
        contentText.setTextSize(14);
        contentText.setTextColor(ContextCompat.getColor(context, R.color.ysf_grey_666666));
        contentText.setText(attachment.getContent());
        actionContainer.addView(contentText);

        for (final StatusButton button : attachment.getButtons()) {
            TextView buttonView = (TextView) LayoutInflater.from(context).inflate(R.layout.ysf_message_item_bot_button, actionContainer, false);

            MessageStyle messageStyle = UiConfigProvider.getInstance().messageStyle;
            // A textColor of 0 counts as unset and falls back to white.
            if (messageStyle == null || messageStyle.textColor == 0) {
                buttonView.setTextColor(context.getResources().getColor(R.color.ysf_white));
            } else {
                buttonView.setTextColor(messageStyle.textColor);
            }

            // The theme background is used only when skinning is enabled and the inflated button
            // already has a background.
            if (SkinManager.getInstance().isThemeEnabled() && buttonView.getBackground() != null) {
                buttonView.setBackgroundDrawable(ThemeUtils.getDrawable(SkinManager.getInstance().getCurrentTheme().getBackgroundRes()));
            } else {
                // A buttonBackground of 0 counts as unset and falls back to the default drawable.
                if (messageStyle == null || messageStyle.buttonBackground == 0) {
                    buttonView.setBackgroundResource(R.drawable.ysf_evaluator_btn_first_bg);
                } else {
                    buttonView.setBackgroundResource(messageStyle.buttonBackground);
                }
            }

            buttonView.setText(button.getLabel());
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A "url" button with an empty url falls through to the request branch and is
                    // sent instead of opened.
                    if ("url".equals(button.getType()) && !TextUtils.isEmpty(button.getUrl())) {
                        UrlHandler urlHandler = UiConfigProvider.getInstance().urlHandler;
                        if (urlHandler != null) {
                            urlHandler.openUrl(context, button.getUrl());
                        }
                    } else {
                        // Checked again at tap time because the session can become invalid after
                        // the button was bound.
                        if (!isSessionValid()) {
                            ToastUtils.showToast(R.string.ysf_robot_msg_invalid);
                            return;
                        }
                        sendRequest(button.getUrl(), button.getExtra(), button.getLabel());
                    }
                }
            });

            if (isSessionValid()) {
                buttonView.setEnabled(true);
            } else {
                buttonView.setEnabled(false);
            }

            // The cast holds because the button was inflated with the LinearLayout as parent. Each
            // button sits 10 dp below the view above it.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) buttonView.getLayoutParams();
            params.topMargin = ScreenUtils.dp(10.0F);
            actionContainer.addView(buttonView, params);
        }
    }
}

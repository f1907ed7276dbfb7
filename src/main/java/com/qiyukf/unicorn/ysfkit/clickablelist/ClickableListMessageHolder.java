/*
 * Renders a chat message as a card bubble with optional header text, a list of tappable rows, and
 * optional footer text. Subclasses supply the title, the items, the footer, how each row is bound
 * and what a tap does. initViews looks up the views once and sets the header and footer colors and
 * touch handling, then bindData refills every section on each bind. Sections are bound in a fixed
 * order (header, then items, then footer) because each divider's visibility is read from the
 * sections bound before it. Sizes, colors and bubble backgrounds come from UiConfigProvider's
 * messageStyle with resource fallbacks, and SkinManager overrides some of them when it is enabled.
 */
package com.qiyukf.unicorn.ysfkit.clickablelist;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.core.UiConfigProvider;
import com.qiyukf.unicorn.ysfkit.core.option.MessageStyle;
import com.qiyukf.unicorn.ysfkit.core.session.SessionState;
import com.qiyukf.unicorn.ysfkit.core.service.ConfigService;
import com.qiyukf.unicorn.ysfkit.core.skin.SkinManager;
import com.qiyukf.unicorn.ysfkit.core.text.RichTextLoader;
import com.qiyukf.unicorn.ysfkit.core.text.format.TextFormatter;
import com.qiyukf.unicorn.ysfkit.uikit.session.emoji.EmojiHelper;
import com.qiyukf.unicorn.ysfkit.uikit.session.helper.LinkTouchHelper;
import com.qiyukf.unicorn.ysfkit.uikit.session.helper.SpannableHelper;
import com.qiyukf.unicorn.ysfkit.uikit.session.viewholder.BaseMessageViewHolder;

import java.util.List;

/**
 * 可点击列表消息ViewHolder基类
 * <p>
 * 卡片结构：标题（内容区域）+ 分割线 + 列表项 + 分割线 + 尾部内容
 */
public abstract class ClickableListMessageHolder<T> extends BaseMessageViewHolder {

    // 内容区域
    protected LinearLayout contentLayout;
    /**
     * bindData reads this wrapper's visibility to decide whether the header and footer dividers
     * appear.
     */
    private View headerLayout;
    private TextView headerText;
    /**
     * Shown only when a header and at least one item are both present.
     */
    private View headerDivider;

    // 列表项区域
    private LinearLayout container;

    // 尾部内容区域
    private View footerLayout;
    private TextView footerText;
    /**
     * Shown only when the footer is present and the header or the item list is visible.
     */
    private View footerDivider;

    /**
     * 获取标题文本
     */
    protected abstract String getTitle();

    /**
     * 标题是否富文本
     */
    protected boolean isHeaderRich() {
        // With false the header is rendered as emoji-spanned plain text; with true it is rendered
        // through RichTextLoader.
        return false;
    }

    /**
     * 尾部文本
     */
    protected abstract String getFooterText();

    /**
     * 尾部文本是否富文本
     */
    protected boolean isFooterRich() {
        return false;
    }

    /**
     * 获取列表项
     */
    protected abstract List<T> getItems();

    /**
     * 绑定列表项到TextView
     */
    protected abstract void bindItem(TextView textView, T item);

    /**
     * 列表项是否可点击
     */
    protected boolean isItemEnabled() {
        // When false, rows are disabled and greyed, so a tap on a row does not reach onItemClick
        // even though a listener is attached.
        return true;
    }

    /**
     * 列表项点击回调
     */
    protected abstract void onItemClick(T item);

    /**
     * 消息为空、会话已关闭、会话信息不存在、会话状态非0或模式相同时返回 true
     */
    protected boolean isSessionUnavailable() {
        // Checked first because every later lookup dereferences session.
        if (session == null) {
            return true;
        }
        SessionState state = ConfigService.getInstance().getSessionState(session.getSessionId());
        // A missing state is not treated as unavailable by itself; the method then falls through
        // to the remaining checks.
        if (state != null && state.closed) {
            return true;
        }
        // For example, with session info present, status 0 and a mode different from
        // getCurrentMode() the result is false; any one of missing info, a nonzero status or an
        // equal mode makes it true.
        return ConfigService.getInstance().getSessionInfo(session.getSessionId()) == null
                || ConfigService.getInstance().getSessionStatus(session.getSessionId()) != 0
                || ConfigService.getInstance().getSessionMode(session.getSessionId()) == getCurrentMode();
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain every id that initViews looks up, with the content and
        // container views as LinearLayouts.
        return R.layout.ysf_message_item_clickable_list;
    }

    @Override
    protected int getContentTopPadding() {
        // Zero padding leaves spacing to the card layout; the default bubble drawables are the
        // no_padding variants.
        return 0;
    }

    @Override
    protected int getContentBottomPadding() {
        return 0;
    }

    @Override
    protected void initViews() {
        // The cast requires this id to be a LinearLayout in the layout.
        contentLayout = (LinearLayout) findView(R.id.ysf_clickable_list_content);

        headerLayout = findView(R.id.ysf_clickable_list_header);
        headerText = (TextView) findView(R.id.ysf_clickable_list_header_text);
        headerDivider = findView(R.id.ysf_clickable_list_header_divider);

        container = (LinearLayout) findView(R.id.ysf_clickable_list_container);

        footerLayout = findView(R.id.ysf_clickable_list_footer);
        footerText = (TextView) findView(R.id.ysf_clickable_list_footer_text);
        footerDivider = findView(R.id.ysf_clickable_list_footer_divider);

        // Header and footer colors are resolved once here rather than on every bind.
        headerText.setTextColor(resolveTextColor(headerText.getContext()));
        headerText.setLinkTextColor(resolveLinkColor(headerText.getContext()));
        // The shared LinkTouchHelper instance handles taps on links inside the header text.
        headerText.setOnTouchListener(LinkTouchHelper.getInstance());

        footerText.setTextColor(resolveTextColor(footerText.getContext()));
        footerText.setLinkTextColor(resolveLinkColor(footerText.getContext()));
        footerText.setOnTouchListener(LinkTouchHelper.getInstance());
    }

    @Override
    protected void bindData() {
        // Chosen by side on every bind.
        contentLayout.setBackgroundResource(getBubbleBackground());

        if (!isLeftSide()) {
            // Only right-side bubbles get the skin background, applied on top of the resource just
            // set.
            SkinManager.getInstance().applyBackground(contentLayout);
        }

        // 标题
        String titleStr = getTitle();
        if (!TextUtils.isEmpty(titleStr)) {
            headerLayout.setVisibility(View.VISIBLE);
            // Hidden up front and shown again below only if there are items to separate from the
            // header.
            headerDivider.setVisibility(View.GONE);
            bindText(headerText, titleStr, isHeaderRich());
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        // 列表项
        List<T> items = getItems();
        // Clears the rows from the previous bind so they do not accumulate.
        container.removeAllViews();
        if (items != null && !items.isEmpty()) {
            container.setVisibility(View.VISIBLE);

            // Relies on the header visibility decided just above.
            if (headerLayout.getVisibility() == View.VISIBLE) {
                headerDivider.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < items.size(); i++) {
                final T item = items.get(i);
                // Inflated without a parent; the layout params are supplied by the addView call
                // below.
                View itemView = LayoutInflater.from(context).inflate(R.layout.ysf_message_item_clickable_item, null);
                TextView itemTextView = itemView.findViewById(R.id.ysf_clickable_item_text);
                // Applied before bindItem, so a subclass can still override the size there.
                applyTextSize(itemTextView);
                bindItem(itemTextView, item);

                if (isItemEnabled()) {
                    itemTextView.setEnabled(true);
                    if (SkinManager.getInstance().isEnabled()) {
                        // Color.parseColor throws IllegalArgumentException if the theme string is
                        // malformed.
                        itemTextView.setTextColor(Color.parseColor(getThemeColorString()));
                    } else {
                        itemTextView.setTextColor(resolveLinkColor(itemTextView.getContext()));
                    }
                } else {
                    itemTextView.setEnabled(false);
                    itemTextView.setTextColor(context.getResources().getColor(R.color.ysf_grey_999999));
                }

                // Each row gets its own listener that captures its final item.
                itemTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(item);
                    }
                });

                // Rows fill the card width and wrap their height.
                container.addView(itemView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        } else {
            container.setVisibility(View.GONE);
        }

        // 尾部内容
        String footerContent = getFooterText();
        if (!TextUtils.isEmpty(footerContent)) {
            footerLayout.setVisibility(View.VISIBLE);

            // The footer goes through TextFormatter before binding; the header does not.
            String text = TextFormatter.format(footerContent);
            bindText(footerText, text, isFooterRich());

            // 尾部分割线：header或container可见时显示
            if (headerLayout.getVisibility() == View.VISIBLE || container.getVisibility() == View.VISIBLE) {
                footerDivider.setVisibility(View.VISIBLE);
            } else {
                footerDivider.setVisibility(View.GONE);
            }
        } else {
            footerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both paths read session.getSessionId(), so session must be non-null here.
     */
    private void bindText(TextView textView, String text, boolean isRich) {
        applyTextSize(textView);
        if (isRich) {
            // getDimension returns pixels, which are truncated to int for the rich-text loader's
            // image width limit.
            int maxWidth = (int) textView.getResources().getDimension(R.dimen.ysf_bubble_content_rich_image_max_width);
            RichTextLoader.load(textView, text, maxWidth, session.getSessionId());
        } else {
            textView.setText(buildEmojiText(context, text));
        }
    }

    private void applyTextSize(TextView textView) {
        MessageStyle style = UiConfigProvider.getInstance().messageStyle;
        // A textSize of zero or less keeps the layout's size; setTextSize(float) interprets the
        // value as sp.
        if (style != null && style.textSize > 0) {
            textView.setTextSize(style.textSize);
        }
    }

    /**
     * Emoticons are replaced first, then SpannableHelper builds the final spans from that result.
     */
    private Spannable buildEmojiText(Context context, String text) {
        return SpannableHelper.buildSpannable(context,
                EmojiHelper.replaceEmoticons(context, text, session.getSessionId()));
    }

    private int resolveTextColor(Context context) {
        MessageStyle style = UiConfigProvider.getInstance().messageStyle;
        // Zero counts as unset, so a configured color value of 0 falls back to the resource color.
        if (style != null && style.textColor != 0) {
            return style.textColor;
        }
        return context.getResources().getColor(R.color.ysf_black_333333);
    }

    private int resolveLinkColor(Context context) {
        MessageStyle style = UiConfigProvider.getInstance().messageStyle;
        // Same rule as the text color: zero means unset and the resource link color is used.
        if (style != null && style.linkColor != 0) {
            return style.linkColor;
        }
        return context.getResources().getColor(R.color.ysf_text_link_color_blue);
    }

    private int getBubbleBackground() {
        if (isLeftSide()) {
            return getLeftBubbleBackground();
        } else {
            return getRightBubbleBackground();
        }
    }

    private int getLeftBubbleBackground() {
        MessageStyle style = UiConfigProvider.getInstance().messageStyle;
        // A resource id greater than zero counts as configured; otherwise the default no-padding
        // left selector is used.
        return (style != null && style.leftBubbleBackground > 0) ? style.leftBubbleBackground
                : R.drawable.ysf_message_left_bg_no_padding_selector;
    }

    private int getRightBubbleBackground() {
        MessageStyle style = UiConfigProvider.getInstance().messageStyle;
        // Same rule for the right side.
        return (style != null && style.rightBubbleBackground > 0) ? style.rightBubbleBackground
                : R.drawable.ysf_message_right_bg_no_padding_selector;
    }

    private String getThemeColorString() {
        if (SkinManager.getInstance().isEnabled()) {
            // The theme's color string is returned unparsed; the caller passes it to
            // Color.parseColor.
            return SkinManager.getInstance().getCurrentTheme().getThemeColor();
        }
        // Fallback literal used when the skin is disabled.
        return "#337EFF";
    }
}

// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.text;

import android.text.Html;
import android.widget.TextView;

/** Shows HTML text in a view. Images in it are not fetched: they show as the platform's placeholder. */
public final class RichTextLoader {
    private RichTextLoader() {
    }

    @SuppressWarnings("deprecation")
    public static void load(TextView textView, String html, int maxImageWidth, String sessionId) {
        textView.setText(Html.fromHtml(html));
    }
}

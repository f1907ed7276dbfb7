// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.option;

import android.content.Context;

/** The host's way of opening a link from a message. */
public interface UrlHandler {
    void openUrl(Context context, String url);
}

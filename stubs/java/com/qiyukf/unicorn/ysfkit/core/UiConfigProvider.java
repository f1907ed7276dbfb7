// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core;

import com.qiyukf.unicorn.ysfkit.core.option.MessageStyle;
import com.qiyukf.unicorn.ysfkit.core.option.UrlHandler;

/** UI options the host app may set; none are set here, so they stay null and the kit's defaults apply. */
public final class UiConfigProvider {
    private static final UiConfigProvider INSTANCE = new UiConfigProvider();

    public MessageStyle messageStyle;
    public UrlHandler urlHandler;

    private UiConfigProvider() {
    }

    public static UiConfigProvider getInstance() {
        return INSTANCE;
    }
}

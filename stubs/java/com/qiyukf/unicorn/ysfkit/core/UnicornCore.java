// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core;

import android.content.Context;

import com.qiyukf.unicorn.ysfkit.core.api.SDKEvents;
import com.qiyukf.unicorn.ysfkit.core.api.TitleBarConfig;

/** The kit's global state. The app configures nothing, so every option keeps its default (null). */
public final class UnicornCore {
    private static final UnicornCore INSTANCE = new UnicornCore();

    /** The application context, taken from the first kit screen that starts (see BaseFragmentActivity). */
    public Context context;
    public TitleBarConfig titleBarConfig;
    public SDKEvents sdkEvents;

    private UnicornCore() {
    }

    public static UnicornCore getInstance() {
        return INSTANCE;
    }
}

// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.api;

import android.app.Activity;

/** An extra button the host may put at the right of the service screen's title bar. */
public class TitleBarConfig {
    /** Icon resource; 0 means no button. */
    public int rightButtonIcon;
    public String rightButtonText;
    public RightButtonClickListener rightButtonClickListener;

    public interface RightButtonClickListener {
        void onClick(Activity activity);
    }
}

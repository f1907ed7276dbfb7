// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.skin;

import android.view.View;

/** Skins the host may install over the kit's look. None is installed here: the kit keeps its own look. */
public final class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return false;
    }

    public boolean isThemeEnabled() {
        return false;
    }

    /** Gives the view the skin's bubble background; with no skin the view keeps its own. */
    public void applyBackground(View view) {
    }

    /** The installed theme; null, as none is installed. */
    public Theme getCurrentTheme() {
        return null;
    }

    /** A skin's colours; only an installed skin has one. */
    public static final class Theme {
        private String themeColor;
        private int backgroundRes;

        /** As "#RRGGBB". */
        public String getThemeColor() {
            return themeColor;
        }

        public int getBackgroundRes() {
            return backgroundRes;
        }
    }
}

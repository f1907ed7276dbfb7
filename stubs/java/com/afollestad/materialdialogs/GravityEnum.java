// Stand-in for Material Dialogs (com.afollestad.materialdialogs), written for this project from its callers.
package com.afollestad.materialdialogs;

import android.view.Gravity;

/** Horizontal placement of a dialog's title, items or buttons. */
public enum GravityEnum {
    START(Gravity.START),
    CENTER(Gravity.CENTER_HORIZONTAL),
    END(Gravity.END);

    private final int gravity;

    GravityEnum(int gravity) {
        this.gravity = gravity;
    }

    int getGravity() {
        return gravity;
    }
}

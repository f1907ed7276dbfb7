// Stand-in for Material Dialogs (com.afollestad.materialdialogs), written for this project from its callers.
package com.afollestad.materialdialogs;

/** The button a SingleButtonCallback was called for. */
public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}

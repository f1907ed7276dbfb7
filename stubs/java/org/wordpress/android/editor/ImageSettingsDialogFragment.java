// Stand-in for the WordPress editor (org.wordpress.android.editor), written for this project from its callers.
package org.wordpress.android.editor;

import android.app.DialogFragment;

/** The settings panel of an image in the editor. */
public class ImageSettingsDialogFragment extends DialogFragment {
    public static final String IMAGE_SETTINGS_DIALOG_TAG = "image-settings";

    /** Closes the panel without applying anything. */
    public void dismissFragment() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}

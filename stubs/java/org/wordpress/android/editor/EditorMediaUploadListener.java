// Stand-in for the WordPress editor (org.wordpress.android.editor), written for this project from its callers.
package org.wordpress.android.editor;

import org.wordpress.android.util.helpers.MediaFile;

/** Told how the upload of a media item placed in the editor goes. */
public interface EditorMediaUploadListener {
    void onMediaUploadSucceeded(String localId, MediaFile mediaFile);

    void onMediaUploadProgress(String localId, float progress);

    void onMediaUploadFailed(String localId, String errorMessage);
}

// Stand-in for the WordPress editor (org.wordpress.android.editor), written for this project from its callers.
package org.wordpress.android.editor;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.view.DragEvent;

import com.android.volley.toolbox.ImageLoader;

import org.wordpress.android.util.helpers.MediaFile;

import java.util.ArrayList;

/**
 * A post editor with a title and an HTML content field. The hosting activity implements
 * {@link EditorFragmentListener} (and may implement {@link EditorDragAndDropListener}).
 */
public abstract class EditorFragmentAbstract extends Fragment {

    /** What the editor tells its activity. */
    public interface EditorFragmentListener {
        void onEditorFragmentInitialized();

        void onSettingsClicked();

        void onAddMediaClicked();

        void onMediaRetryClicked(String mediaId);

        void onMediaUploadCancelClicked(String mediaId, boolean delete);

        void onFeaturedImageChanged(long mediaId);

        void onVideoPressInfoRequested(String videoId);

        String onAuthHeaderRequested(String url);

        void saveMediaFile(MediaFile mediaFile);

        void onTrackableEvent(TrackableEvent event);
    }

    /** Told about media dropped onto the editor. */
    public interface EditorDragAndDropListener {
        void onMediaDropped(ArrayList<Uri> mediaUri);

        void onRequestDragAndDropPermissions(DragEvent dragEvent);
    }

    /** User actions in the editor worth counting. */
    public enum TrackableEvent {
        MEDIA_BUTTON_TAPPED,
        HTML_BUTTON_TAPPED,
        BOLD_BUTTON_TAPPED,
        ITALIC_BUTTON_TAPPED
    }

    protected EditorFragmentListener mEditorFragmentListener;
    protected boolean mFeaturedImageSupported;
    protected String mBlogSettingMaxImageWidth;
    protected boolean mDebugModeEnabled;
    protected boolean mIsLocalDraft;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof EditorFragmentListener)) {
            throw new ClassCastException(activity + " must implement EditorFragmentListener");
        }
        mEditorFragmentListener = (EditorFragmentListener) activity;
    }

    public abstract void setTitle(CharSequence text);

    public abstract CharSequence getTitle() throws EditorFragment.IllegalEditorStateException;

    public abstract CharSequence getContent() throws EditorFragment.IllegalEditorStateException;

    public abstract void setTitlePlaceholder(CharSequence text);

    public abstract void setContentPlaceholder(CharSequence text);

    public abstract void appendMediaFile(MediaFile mediaFile, String imageUrl, ImageLoader imageLoader);

    public void setFeaturedImageSupported(boolean featuredImageSupported) {
        mFeaturedImageSupported = featuredImageSupported;
    }

    public void setBlogSettingMaxImageWidth(String blogSettingMaxImageWidth) {
        mBlogSettingMaxImageWidth = blogSettingMaxImageWidth;
    }

    public void setDebugModeEnabled(boolean debugModeEnabled) {
        mDebugModeEnabled = debugModeEnabled;
    }

    public void setLocalDraft(boolean isLocalDraft) {
        mIsLocalDraft = isLocalDraft;
    }
}

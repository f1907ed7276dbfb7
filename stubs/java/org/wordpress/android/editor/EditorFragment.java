// Stand-in for the WordPress editor (org.wordpress.android.editor), written for this project from its callers.
package org.wordpress.android.editor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import org.wordpress.android.util.helpers.MediaFile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A plain editor: a title field, a button that asks the activity for media, a line telling how the
 * uploads go, and a content field holding HTML. Media placed in the content is an
 * {@code <img>} (or {@code <video>}) tag carrying its id in {@code data-wpid}; when its upload ends the
 * tag's {@code src} becomes the uploaded file's URL, or the tag is marked {@code class="failed"}.
 * Upload reports may come from any thread; they are applied on the main thread.
 */
public class EditorFragment extends EditorFragmentAbstract implements EditorMediaUploadListener {

    /** Thrown when the text is asked for while the editor is not on screen. */
    public static class IllegalEditorStateException extends Exception {
        public IllegalEditorStateException() {
            super("The editor is not added to an activity");
        }
    }

    private static final String FAILED_MARK = " class=\"failed\"";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private EditText mTitleView;
    private EditText mContentView;
    private TextView mUploadStatusView;
    private CharSequence mTitle;
    private CharSequence mTitlePlaceholder;
    private CharSequence mContentPlaceholder;
    private boolean mTitleHidden;
    private String mFailedMediaId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        mTitleView = new EditText(getActivity());
        mTitleView.setSingleLine(true);
        mTitleView.setText(mTitle);
        mTitleView.setHint(mTitlePlaceholder);
        mTitleView.setVisibility(mTitleHidden ? View.GONE : View.VISIBLE);
        root.addView(mTitleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button mediaButton = new Button(getActivity());
        mediaButton.setText("+");
        getActivity().registerForContextMenu(mediaButton);
        mediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditorFragmentListener.onTrackableEvent(TrackableEvent.MEDIA_BUTTON_TAPPED);
                mEditorFragmentListener.onAddMediaClicked();
                getActivity().openContextMenu(v);
            }
        });
        root.addView(mediaButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mUploadStatusView = new TextView(getActivity());
        mUploadStatusView.setVisibility(View.GONE);
        mUploadStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFailedMediaId != null) {
                    String mediaId = mFailedMediaId;
                    mFailedMediaId = null;
                    mEditorFragmentListener.onMediaRetryClicked(mediaId);
                }
            }
        });
        root.addView(mUploadStatusView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mContentView = new EditText(getActivity());
        mContentView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mContentView.setGravity(Gravity.TOP | Gravity.START);
        mContentView.setHint(mContentPlaceholder);
        root.addView(mContentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditorFragmentListener.onEditorFragmentInitialized();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mTitle = mTitleView.getText();
        mTitleView = null;
        mContentView = null;
        mUploadStatusView = null;
    }

    @Override
    public void setTitle(CharSequence text) {
        mTitle = text;
        if (mTitleView != null) {
            mTitleView.setText(text);
        }
    }

    @Override
    public CharSequence getTitle() throws IllegalEditorStateException {
        if (!isAdded() || mTitleView == null) {
            throw new IllegalEditorStateException();
        }
        return mTitleView.getText().toString();
    }

    @Override
    public CharSequence getContent() throws IllegalEditorStateException {
        if (!isAdded() || mContentView == null) {
            throw new IllegalEditorStateException();
        }
        return mContentView.getText().toString();
    }

    @Override
    public void setTitlePlaceholder(CharSequence text) {
        mTitlePlaceholder = text;
        if (mTitleView != null) {
            mTitleView.setHint(text);
        }
    }

    @Override
    public void setContentPlaceholder(CharSequence text) {
        mContentPlaceholder = text;
        if (mContentView != null) {
            mContentView.setHint(text);
        }
    }

    /** Moves the cursor to the title field. */
    public void focusTitle() {
        if (mTitleView != null) {
            mTitleView.requestFocus();
        }
    }

    /** Moves the cursor to the content field. */
    public void focusContent() {
        if (mContentView != null) {
            mContentView.requestFocus();
        }
    }

    /** For texts without a title (answers): the title field is not shown. */
    public void hideTitle() {
        mTitleHidden = true;
        if (mTitleView != null) {
            mTitleView.setVisibility(View.GONE);
        }
    }

    /** Puts the media item's tag, pointing at {@code imageUrl} for now, at the cursor of the content. */
    @Override
    public void appendMediaFile(MediaFile mediaFile, String imageUrl, ImageLoader imageLoader) {
        if (mContentView == null) {
            return;
        }
        String tag = "<" + (mediaFile.isVideo() ? "video" : "img") + " src=\"" + imageUrl + "\" data-wpid=\""
                + mediaFile.getMediaId() + "\" />";
        Editable content = mContentView.getText();
        int start = Math.max(mContentView.getSelectionStart(), 0);
        int end = Math.max(mContentView.getSelectionEnd(), 0);
        content.replace(Math.min(start, end), Math.max(start, end), tag);
        mEditorFragmentListener.saveMediaFile(mediaFile);
    }

    @Override
    public void onMediaUploadSucceeded(final String localId, final MediaFile mediaFile) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Matcher matcher = findMediaTag(localId);
                if (matcher != null) {
                    // One new text rather than two edits in place: the field's layout may still measure the old one.
                    StringBuilder content = new StringBuilder(mContentView.getText());
                    if (matcher.group(3) != null) {
                        content.delete(matcher.start(3), matcher.end(3));
                    }
                    content.replace(matcher.start(2), matcher.end(2), mediaFile.getFileURL());
                    mContentView.setText(content);
                    mContentView.setSelection(content.length());
                }
                showUploadStatus(null);
            }
        });
    }

    @Override
    public void onMediaUploadProgress(String localId, final float progress) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                showUploadStatus("上传中 " + Math.round(progress) + "%");
            }
        });
    }

    /** Marks the item's tag as failed; a tap on the status line asks the activity to try again. */
    @Override
    public void onMediaUploadFailed(final String localId, final String errorMessage) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Matcher matcher = findMediaTag(localId);
                if (matcher != null && matcher.group(3) == null) {
                    mContentView.getText().insert(matcher.end(), FAILED_MARK);
                }
                mFailedMediaId = localId;
                showUploadStatus("上传失败，点击重试: " + errorMessage);
            }
        });
    }

    /**
     * Finds the tag of {@code localId}: group 1 is its name, group 2 the value of its src, group 3
     * the failed mark if it has one.
     */
    private Matcher findMediaTag(String localId) {
        if (mContentView == null) {
            return null;
        }
        Pattern pattern = Pattern.compile("<(img|video) src=\"([^\"]*)\" data-wpid=\"" + Pattern.quote(localId) + "\"("
                + Pattern.quote(FAILED_MARK) + ")?");
        Matcher matcher = pattern.matcher(mContentView.getText());
        return matcher.find() ? matcher : null;
    }

    private void showUploadStatus(String text) {
        if (mUploadStatusView != null) {
            mUploadStatusView.setText(text);
            mUploadStatusView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }
}

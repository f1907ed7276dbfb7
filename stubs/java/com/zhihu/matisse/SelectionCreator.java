// Stand-in for Matisse (com.zhihu.matisse), written for this project from its callers.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.util.Set;

/**
 * The picker's settings. forResult starts the system's document picker for the chosen types, as
 * a chooser that also offers the camera when capture is on and a CaptureStrategy names the
 * FileProvider authority. The system picker draws its own thumbnails, so the image engine, the
 * thumbnail scale, the orientation and the counting style are kept but not used.
 */
public final class SelectionCreator {

    private static Uri pendingCapture;

    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    private boolean capture;
    private boolean countable;
    private int maxSelectable = 1;
    private int orientation = -1;
    private float thumbnailScale = 0.5f;
    private CaptureStrategy captureStrategy;
    private ImageEngine imageEngine;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator capture(boolean enable) {
        capture = enable;
        return this;
    }

    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        thumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public void forResult(int requestCode) {
        Activity activity = matisse.getActivity();
        if (activity == null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        pick.setType(mimeTypes.size() == 1 ? mimeTypes.iterator().next().toString() : "image/*");
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) {
            types[i++] = type.toString();
        }
        pick.putExtra(Intent.EXTRA_MIME_TYPES, types);
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        Intent intent = pick;
        Intent camera = capture ? cameraIntent(activity) : null;
        if (camera != null) {
            intent = Intent.createChooser(pick, null);
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {camera});
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** A camera intent writing to a new file shared through the strategy's FileProvider, or null if that can't be set up. */
    private Intent cameraIntent(Activity activity) {
        pendingCapture = null;
        if (captureStrategy == null) {
            return null;
        }
        File dir = captureStrategy.isPublic
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
            return null;
        }
        try {
            Uri uri = FileProvider.getUriForFile(activity, captureStrategy.authority,
                    new File(dir, "JPEG_" + System.currentTimeMillis() + ".jpg"));
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pendingCapture = uri;
            return camera;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The Uri the last camera intent was to write, handed out once. */
    static Uri takeCapturedUri() {
        Uri uri = pendingCapture;
        pendingCapture = null;
        return uri;
    }
}

// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.util.storage;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/** The device's photo gallery. */
public final class GalleryUtils {
    private GalleryUtils() {
    }

    /** Copies the image file into the gallery; false when the system does not take it. */
    @SuppressWarnings("deprecation")
    public static boolean saveToGallery(Context context, File file) {
        try {
            return MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null) != null;
        } catch (FileNotFoundException e) {
            return false;
        }
    }
}

// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.util.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Where the kit keeps files. */
public final class StorageUtils {
    private StorageUtils() {
    }

    /** The app's own pictures folder, ending with a separator (file names are appended). */
    public static String getImageDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        return dir.getAbsolutePath() + File.separator;
    }
}

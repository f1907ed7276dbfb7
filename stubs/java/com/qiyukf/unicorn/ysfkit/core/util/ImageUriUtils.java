// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.util;

import android.net.Uri;

import java.io.File;

/** Image addresses: web and content URLs, file URLs and plain file paths. */
public final class ImageUriUtils {
    private ImageUriUtils() {
    }

    public static boolean isSupported(String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith("/")) {
            return true;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme) || "content".equals(scheme);
    }

    /** A supported address as a URI: a plain path becomes a file URL. */
    public static String toImageUri(String url) {
        return url.startsWith("/") ? Uri.fromFile(new File(url)).toString() : url;
    }
}

// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.api;

import android.graphics.Bitmap;

/** Outcome of an image load. */
public interface ImageLoaderListener {
    void onLoadComplete(Bitmap bitmap);

    void onLoadFailed(Throwable t);
}

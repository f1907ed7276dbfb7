// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qiyukf.unicorn.ysfkit.core.UnicornCore;
import com.qiyukf.unicorn.ysfkit.core.api.ImageLoaderListener;

import java.io.IOException;

/** Loads images for the kit's screens through Glide. */
public final class ImageLoader {
    private ImageLoader() {
    }

    /** A bitmap already in memory; this loader keeps none of its own, so null. */
    public static Bitmap getCachedBitmap(String uri, int width, int height) {
        return null;
    }

    /** Loads the image and tells the listener on the main thread. */
    public static void loadImage(final String url, final ImageLoaderListener listener) {
        Glide.with(UnicornCore.getInstance().context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                listener.onLoadComplete(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                listener.onLoadFailed(new IOException("image not loaded: " + url));
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}

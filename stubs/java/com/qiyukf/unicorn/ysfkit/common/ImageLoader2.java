// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.common;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Loads an image into a view through Glide, at the given size in pixels. */
public final class ImageLoader2 {
    private ImageLoader2() {
    }

    public static void load(String url, ImageView imageView, int width, int height) {
        Glide.with(imageView).load(url).override(width, height).into(imageView);
    }
}

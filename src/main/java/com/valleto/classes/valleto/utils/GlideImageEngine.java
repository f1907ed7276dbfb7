/*
 * Plugs Glide into Matisse's ImageEngine interface so the picker loads full images, GIFs and
 * thumbnails through Glide. Each load method starts a new Glide request bound to the given Context
 * and sends the result into the given ImageView, and no state is shared between calls.
 */
package com.valleto.classes.valleto.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class GlideImageEngine implements com.zhihu.matisse.engine.ImageEngine {


    @Override
    public void loadImage(Context context, int imageWidth, int imageHeight,
                  ImageView imageView, Uri uri) {
        // Scales the image to the requested width and height and fits it whole inside that box
        // without cropping. HIGH priority lets it load ahead of normal-priority requests such as
        // the thumbnails.
        Glide.with(context)
                .load(uri)
                .override(imageWidth, imageHeight)
                .priority(com.bumptech.glide.Priority.HIGH)
                .fitCenter()
                .into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY,
                  ImageView imageView, Uri uri) {
        // Same request as loadImage but without fitCenter, so the ImageView's own scale type
        // decides how the image is fitted.
        Glide.with(context)
                .load(uri)
                .override(resizeX, resizeY)
                .priority(com.bumptech.glide.Priority.HIGH)
                .into(imageView);
    }

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder,
                  ImageView imageView, Uri uri) {
        // Uses a square resize by resize target and center-crops it so the thumbnail fills its
        // cell. The placeholder shows until the load finishes.
        Glide.with(context)
                .load(uri)
                .placeholder(placeholder)
                .override(resize, resize)
                .centerCrop()
                .into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder,
                  ImageView imageView, Uri uri) {
        // Identical request to loadThumbnail; GIF thumbnails get no handling of their own here.
        Glide.with(context)
                .load(uri)
                .placeholder(placeholder)
                .override(resize, resize)
                .centerCrop()
                .into(imageView);
    }

    @Override
    public boolean supportAnimatedGif() {
        // Returning false reports to the caller that animated GIF playback is not supported.
        return false;
    }

}

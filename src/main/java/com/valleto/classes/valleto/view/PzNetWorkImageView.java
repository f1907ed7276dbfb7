/*
 * A Volley NetworkImageView that can show a local bitmap instead of a URL image. Setting a bitmap
 * requests a layout, and each layout reapplies it after the superclass has run, while setting a
 * URL switches back to network loading.
 */
package com.valleto.classes.valleto.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class PzNetWorkImageView extends NetworkImageView {
    private Bitmap localBitmap;
    private boolean useLocalBitmap;

    public PzNetWorkImageView(Context context) {
        this(context, null);
    }

    public PzNetWorkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PzNetWorkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (useLocalBitmap)
            setImageBitmap(localBitmap);


    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        useLocalBitmap = false;
        super.setImageUrl(url, imageLoader);
    }

    public void setLocalImageBitmap(Bitmap bitmap) {
        // A null bitmap leaves the flag as it was, so if a local bitmap was in use, null is
        // applied on the next layout.
        if (bitmap != null)
            useLocalBitmap = true;

        localBitmap = bitmap;

        requestLayout();
    }
}

package com.valleto.classes.valleto.common.html;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;

import org.xml.sax.XMLReader;

/**
 * Shows the images of HTML text (img tags) with bitmaps fetched through the app's image loader.
 * It works as Html.ImageGetter, and as Html.TagHandler: at the end of the document it replaces
 * the placeholder of every img with a drawable of its own. An image already in the cache shows
 * at once; one that has to be fetched first shows when the text is set again (for example when
 * its list row is bound again).
 */
public class HtmlImageGetter implements Html.ImageGetter, Html.TagHandler {

    private final Context context;

    public HtmlImageGetter(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        final RemoteDrawable drawable = new RemoteDrawable();
        ImageLoader loader = ImageCacheManager.getInstance().getImageLoader();
        if (source == null || loader == null) {
            return drawable;
        }
        int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        loader.get(source, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    drawable.setBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, maxWidth, 0);
        return drawable;
    }

    /**
     * At the closing html or body tag (the parser adds both to every document) the img
     * placeholders are swapped for drawables of getDrawable.
     */
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening || !("html".equalsIgnoreCase(tag) || "body".equalsIgnoreCase(tag))) {
            return;
        }
        ImageSpan[] spans = output.getSpans(0, output.length(), ImageSpan.class);
        for (ImageSpan span : spans) {
            if (span.getDrawable() instanceof RemoteDrawable || span.getSource() == null) {
                continue;
            }
            int start = output.getSpanStart(span);
            int end = output.getSpanEnd(span);
            output.removeSpan(span);
            output.setSpan(new ImageSpan(getDrawable(span.getSource()), span.getSource()), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Empty until its bitmap arrives; then the bitmap at its density-scaled size, no wider than
     * the screen.
     */
    private class RemoteDrawable extends Drawable {
        private BitmapDrawable image;

        void setBitmap(Bitmap bitmap) {
            image = new BitmapDrawable(context.getResources(), bitmap);
            int width = image.getIntrinsicWidth();
            int height = image.getIntrinsicHeight();
            int maxWidth = context.getResources().getDisplayMetrics().widthPixels;
            if (width > maxWidth && width > 0) {
                height = height * maxWidth / width;
                width = maxWidth;
            }
            image.setBounds(0, 0, width, height);
            setBounds(0, 0, width, height);
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            if (image != null) {
                image.setAlpha(alpha);
            }
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            if (image != null) {
                image.setColorFilter(colorFilter);
            }
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

package com.valleto.classes.valleto.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.NetworkImageView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;

public class ImageUtils {
    /**
     * Throws ClassCastException unless the drawable is a BitmapDrawable. Returns that drawable's
     * own bitmap, not a copy.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * RGB_565 uses 2 bytes per pixel, against 4 for ARGB_8888, and has no alpha channel.
     * Transparent source pixels land on the zero-filled buffer and come out black.
     */
    public static final Bitmap toGrayscaleRgb565(Bitmap bitmap) {
        Bitmap grayscaleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
            Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(grayscaleBitmap);
        final Paint paint = new Paint();
        final ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(0f); // 0 means grayscale
        final ColorMatrixColorFilter cf = new ColorMatrixColorFilter(saturation);
        paint.setColorFilter(cf);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        return grayscaleBitmap;
    }

    /**
     * Keeps alpha because the target is ARGB_8888. The same BitmapDrawable cast rule as toBitmap
     * applies.
     */
    public static final Bitmap drawableToGrayscale(Drawable drawable) {
        Bitmap bitmap = toBitmap(drawable);
        Bitmap grayscaleBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(grayscaleBitmap);
        final Paint paint = new Paint();
        final ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(0f); // 0 means grayscale
        final ColorMatrixColorFilter cf = new ColorMatrixColorFilter(saturation);
        paint.setColorFilter(cf);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);
        return grayscaleBitmap;
    }

    public static void refreshDrawable(NetworkImageView imageView) {
        imageView.getDrawable();
    }

    /**
     * Volley can call onResponse first with isImmediate true and a null bitmap when nothing is
     * cached. The placeholder is shown then and replaced when the real bitmap arrives.
     */
    public static void loadIcon(String iconUrl, final ImageView imageView) {
        AppLog.logInfo("iconUrl" + iconUrl);
        ImageLoader loader = ImageCacheManager.getInstance().getImageLoader();
        loader.get(iconUrl, new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                imageView.setImageResource(R.drawable.cfa_n_150dp);
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    imageView.setImageBitmap(response.getBitmap());
                } else {
                    imageView.setImageResource(R.drawable.cfa_n_150dp);
                }
            }
        });
    }

    /**
     * mode 1 shows the bitmap as delivered. Any other value shows a new grayscale RGB_565 copy,
     * made on every response.
     */
    public static void loadIconWithMode(String iconUrl, final ImageView imageView, final int mode) {
        AppLog.logInfo("iconUrl" + iconUrl);
        ImageLoader loader = ImageCacheManager.getInstance().getImageLoader();
        loader.get(iconUrl, new ImageListener() {

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    if (mode != 1) {
                        imageView.setImageBitmap(toGrayscaleRgb565(response.getBitmap()));
                    } else {
                        imageView.setImageBitmap(response.getBitmap());
                    }
                } else {
                    imageView.setImageResource(R.drawable.cfa_n_150dp);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                imageView.setImageResource(R.drawable.cfa_n_150dp);
            }
        });
    }
}

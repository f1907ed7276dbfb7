package com.valleto.classes.valleto.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.NetworkImageView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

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

    /**
     * Longest side, in pixels, that decodeSampledBitmap aims for.
     */
    private static final int SAMPLED_MAX_SIDE = 1280;

    /**
     * Any drawable as a bitmap: a BitmapDrawable's own bitmap, otherwise the drawable drawn at its
     * intrinsic size (1x1 when it has none).
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Decodes the image file at path, sampled down by a power of two until neither side exceeds
     * 1280 px. Null when the path is null or the file is no decodable image.
     */
    public static Bitmap decodeSampledBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > SAMPLED_MAX_SIDE || options.outHeight / sampleSize > SAMPLED_MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Writes the bitmap as a JPEG (quality 80) to a new file in the temp directory and returns its
     * path; null when bitmap is null or the file cannot be written.
     */
    public static String saveTempJpeg(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(FileUtils2.getTempDirectory(), "img_" + System.currentTimeMillis() + ".jpg");
        return writeJpeg(bitmap, file, 80) ? file.getAbsolutePath() : null;
    }

    /**
     * Writes the bitmap as a JPEG (quality 100) to directory/fileName. A null bitmap writes nothing.
     */
    public static void saveScreenshot(Bitmap bitmap, String directory, String fileName) {
        if (bitmap == null) {
            return;
        }
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        writeJpeg(bitmap, new File(dir, fileName), 100);
    }

    private static boolean writeJpeg(Bitmap bitmap, File file, int quality) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return written;
        } catch (IOException e) {
            AppLog.logError("ImageUtils", "write " + file, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    AppLog.logError("ImageUtils", "close " + file, e);
                }
            }
        }
    }

    /**
     * The bitmap as Base64 text of its PNG bytes, the form in which icons are stored in the
     * database. decodeBitmap reverses it.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return Base64.encodeToString(bitmapToPngBytes(bitmap), Base64.NO_WRAP);
    }

    /**
     * The bitmap encoded by encodeBitmap; null for null or undecodable text.
     */
    public static Bitmap decodeBitmap(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The bitmap as a JPEG data URI ("data:image/jpeg;base64,..."), usable directly as an img src.
     * It holds no quote, backslash or line break, so it can be spliced into a quoted JS string.
     */
    public static String encodeBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

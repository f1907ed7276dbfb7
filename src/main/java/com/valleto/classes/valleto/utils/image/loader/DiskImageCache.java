package com.valleto.classes.valleto.utils.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.valleto.classes.valleto.utils.AppLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Image cache on disk: one compressed file per key in a directory under the app's cache
 * directory. When the files pass the size limit, the least recently used ones are deleted.
 * Keys must be valid file names (ImageCacheManager passes hash codes).
 */
public class DiskImageCache implements ImageLoader.ImageCache {

    private static final String TAG = "DiskImageCache";

    private final File cacheDirectory;
    private final long sizeLimit;
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;
    /** Bytes the cached files take; -1 until first counted. */
    private long size = -1;

    /**
     * @param uniqueName     name of the cache directory under the app's cache directory
     * @param sizeLimit      the most bytes the cache files may take
     * @param compressFormat format the bitmaps are stored in
     * @param quality        compression quality, 0-100
     */
    public DiskImageCache(Context context, String uniqueName, int sizeLimit,
                          Bitmap.CompressFormat compressFormat, int quality) {
        this.cacheDirectory = new File(context.getCacheDir(), uniqueName);
        this.sizeLimit = sizeLimit;
        this.compressFormat = compressFormat;
        this.quality = quality;
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }
    }

    private File fileFor(String key) {
        return new File(cacheDirectory, key);
    }

    @Override
    public synchronized Bitmap getBitmap(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            // Not decodable: drop the damaged file.
            file.delete();
            size = -1;
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return bitmap;
    }

    @Override
    public synchronized void putBitmap(String key, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }
        File file = fileFor(key);
        long oldLength = file.length();
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(file));
            if (!bitmap.compress(compressFormat, quality, out)) {
                file.delete();
            }
        } catch (IOException e) {
            AppLog.logError(TAG, "putBitmap " + key, e);
            file.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    AppLog.logError(TAG, "close " + key, e);
                }
            }
        }
        if (size >= 0) {
            size += file.length() - oldLength;
        }
        trimToSize();
    }

    public synchronized void remove(String key) {
        File file = fileFor(key);
        long length = file.length();
        if (file.delete() && size >= 0) {
            size -= length;
        }
    }

    /**
     * Deletes every cached file.
     */
    public synchronized void clear() {
        File[] files = cacheDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        size = -1;
    }

    public File getCacheDirectory() {
        return cacheDirectory;
    }

    /**
     * Bytes the cached files take.
     */
    public synchronized long getSize() {
        if (size < 0) {
            size = 0;
            File[] files = cacheDirectory.listFiles();
            if (files != null) {
                for (File file : files) {
                    size += file.length();
                }
            }
        }
        return size;
    }

    private void trimToSize() {
        if (getSize() <= sizeLimit) {
            return;
        }
        File[] files = cacheDirectory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (size <= sizeLimit) {
                break;
            }
            long length = file.length();
            if (file.delete()) {
                size -= length;
            }
        }
    }
}

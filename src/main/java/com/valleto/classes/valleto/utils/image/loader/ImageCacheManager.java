/*
 * Keeps one shared image cache, on disk or in memory, and hands it to a Volley ImageLoader built
 * on the application's request queue. initialize must run first: it picks the backing cache and
 * creates the loader. get and getImageLoader go through the loader, while getBitmap and putBitmap
 * hash the URL before reaching the same cache. clear, remove, getSize and getCacheDirectory act on
 * diskCache, which only the DISK type sets.
 */
package com.valleto.classes.valleto.utils.image.loader;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.valleto.classes.valleto.ValleToApplication;

import java.io.File;

public class ImageCacheManager implements ImageLoader.ImageCache {

    /**
     * Created lazily by getInstance, so every caller shares one cache and one loader.
     */
    private static ImageCacheManager instance;
    private ImageLoader imageLoader;
    private ImageLoader.ImageCache imageCache;
    private DiskImageCache diskCache;
    /**
     * Turns a URL into the decimal text of its String.hashCode, so "a" becomes "97"; getBitmap,
     * putBitmap and remove all key entries this way.
     */
    private String hashKey(final String key) {
        return String.valueOf(key.hashCode());
    }

    public enum CacheType{
        DISK,
        MEMORY
    }

    public static ImageCacheManager getInstance() {
        if (instance == null)
            instance = new ImageCacheManager();

        return instance;
    }

    public void clear() {
        diskCache.clear();
    }

    public File getCacheDirectory() {
        return diskCache.getCacheDirectory();
    }

    /**
     * Creates the cache of the given type and the image loader on top of it.
     */
    public void initialize(final Context context, final String diskCacheDir,
                           final int sizeLimit, final Bitmap.CompressFormat compressFormat,
                           final int quality,CacheType type) {
        switch(type){
            case DISK:
                // The chained assignment stores the disk cache in both fields so the disk-only
                // operations can reach it; the MEMORY path sets only imageCache.
                imageCache = diskCache = new DiskImageCache(context, diskCacheDir, sizeLimit,
                        compressFormat, quality);
                break;
            case MEMORY:
                imageCache = new MemoryImageCache(sizeLimit);
            default:
                imageCache = new MemoryImageCache(sizeLimit);
        }
        // The loader is given imageCache itself, so entries it reads and writes use Volley's own
        // keys rather than hashKey.
        imageLoader = new ImageLoader(ValleToApplication.getInstance().getRequestQueue(), imageCache);
    }
    public ImageLoader.ImageContainer get(String remoteUrl, ImageLoader.ImageListener listener) {
        return imageLoader.get(remoteUrl, listener);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public Bitmap getBitmap(String url) {
        try {
            // A NullPointerException here, such as one from a call made before initialize, is
            // rethrown as IllegalStateException.
            return imageCache.getBitmap(hashKey(url));
        } catch (NullPointerException e) {
            // Disk cache not initialized
            throw new IllegalStateException("Disk Cache Not initialized");
        }
    }

    public void remove(final String url) {
        final String key = hashKey(url);
        diskCache.remove(key);
    }

    public long getSize() {
        return diskCache.getSize();
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        try {
            imageCache.putBitmap(hashKey(key), bitmap);
        } catch (NullPointerException e) {
            // Disk cache not initialized
            throw new IllegalStateException("Disk Cache Not initialized");
        }
    }

}

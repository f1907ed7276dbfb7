/*
 * Shows a full-screen, title-less pager of images from a URL list in the Intent, opened at a given
 * position. The adapter inflates each page and shows a cached bitmap or a loading placeholder,
 * then loads the URL asynchronously. On a page, a single tap or a downward fling closes the
 * activity, and a long press offers saving. Saving goes through SaveImageListener and
 * SavePermissionCallback, which call back into saveBitmap after storage permission is granted. The
 * two placeholder bitmaps are decoded once, shared by every page, compared by identity to tell
 * real images apart, and recycled in onDestroy.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.core.api.ImageLoaderListener;
import com.qiyukf.unicorn.ysfkit.core.util.ImageUriUtils;
import com.qiyukf.unicorn.ysfkit.core.util.StorageCompat;
import com.qiyukf.unicorn.ysfkit.core.util.ToastUtils;
import com.qiyukf.unicorn.ysfkit.core.util.storage.GalleryUtils;
import com.qiyukf.unicorn.ysfkit.core.util.storage.StorageUtils;
import com.qiyukf.unicorn.ysfkit.image.ImageLoader;
import com.qiyukf.unicorn.ysfkit.uikit.common.activity.BaseFragmentActivity;
import com.qiyukf.unicorn.ysfkit.uikit.common.ui.imageview.ImageGestureListener;
import com.qiyukf.unicorn.ysfkit.uikit.common.ui.imageview.MultiTouchZoomableImageView;
import com.qiyukf.unicorn.ysfkit.unicorn.widget.dialog.ListDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UrlImagePreviewActivity extends BaseFragmentActivity {

    /**
     * Intent extra keys written by start() and read back in onCreate.
     */
    public final static String EXTRA_URL_LIST = "url_list";
    public final static String EXTRA_POSITION = "position";

    /**
     * Set in onCreate before the adapter is attached; the adapter's count and per-page URL come
     * from it.
     */
    private List<String> imageUrls;
    private ViewPager viewPager;
    /**
     * Lazily decoded and shared by all pages; showSaveDialog and onLoadFailed compare against
     * these exact instances.
     */
    private Bitmap loadingPlaceholder;
    private Bitmap failPlaceholder;

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so identity is enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container at the end of instantiateItem.
            View view = LayoutInflater.from(container.getContext()).inflate(
                    R.layout.ysf_url_image_preview_item, null);
            final MultiTouchZoomableImageView imageView =
                    (MultiTouchZoomableImageView) view.findViewById(
                            R.id.ysf_image_preview_image);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(
                    R.id.ysf_image_preview_progress);

            imageView.setViewPager(viewPager);
            imageView.setImageGestureListener(new ImageGestureListener() {

                @Override
                public void onImageGestureSingleTapConfirmed() {
                    finish();
                }

                @Override
                public void onImageGestureFlingDown() {
                    finish();
                }

                @Override
                public void onImageGestureLongPress() {
                    // Passes this page's image view; the dialog appears only if it currently shows
                    // a real image.
                    showSaveDialog(imageView);
                }
            });

            loadImage(imageView, progressBar, imageUrls.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Assumes the object is the page root returned by instantiateItem. Removing its
            // children detaches the image view, so late load callbacks see a null parent and skip
            // their updates.
            ViewGroup view = (ViewGroup) object;
            view.removeAllViews();
            container.removeView(view);
        }
    }

    /**
     * Shows the progress bar and an immediate image, then always starts a network load. The
     * immediate image is the cached bitmap for supported URIs, or else the loading placeholder.
     * Both callbacks touch the views only while the image view is still attached to a page.
     */
    private void loadImage(final MultiTouchZoomableImageView imageView, final ProgressBar progressBar, final String url) {
        progressBar.setVisibility(View.VISIBLE);

        Bitmap bitmap = null;
        if (ImageUriUtils.isSupported(url)) {
            bitmap = ImageLoader.getCachedBitmap(ImageUriUtils.toImageUri(url), 0, 0);
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(getLoadingPlaceholder());
        }

        ImageLoader.loadImage(url, new ImageLoaderListener() {

            @Override
            public void onLoadComplete(@NonNull Bitmap bitmap) {
                if (imageView.getParent() != null) {
                    progressBar.setVisibility(View.GONE);
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed(Throwable t) {
                if (imageView.getParent() != null) {
                    progressBar.setVisibility(View.GONE);
                    // A failed load replaces only the loading placeholder; a cached bitmap that
                    // was already shown stays visible.
                    if (imageView.getImageBitmap() == getLoadingPlaceholder()) {
                        imageView.setImageBitmap(getFailPlaceholder());
                    }
                }
            }
        });
    }

    /**
     * Decoded on first use and reused; returning the same instance keeps the identity checks
     * valid.
     */
    private Bitmap getLoadingPlaceholder() {
        if (loadingPlaceholder == null) {
            loadingPlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.ysf_image_placeholder_loading);
        }
        return loadingPlaceholder;
    }

    private Bitmap getFailPlaceholder() {
        if (failPlaceholder == null) {
            failPlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.ysf_image_placeholder_fail);
        }
        return failPlaceholder;
    }

    /**
     * Reached from SavePermissionCallback once permission is granted. The path is the image dir
     * followed directly by a name like img_<millis>.jpg, with no separator added. The file is
     * written as JPEG at quality 90. With scoped storage it is copied into the gallery, and the
     * toast reports the outcome; otherwise a media-scan broadcast is sent, and success is always
     * reported. Any IOException, or a null or recycled bitmap, shows the failure toast.
     */
    final void saveBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            String dir = StorageUtils.getImageDir(this);
            String fileName = "img_" + System.currentTimeMillis() + ".jpg";
            File file = com.qiyukf.unicorn.ysfkit.uikit.common.util.file.AttachmentStore.create(dir + fileName);

            try {
                FileOutputStream outputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
                outputStream.close();

                if (StorageCompat.useScopedStorage()) {
                    if (GalleryUtils.saveToGallery(this, file)) {
                        ToastUtils.showSuccess(R.string.ysf_picture_save_to);
                    } else {
                        ToastUtils.showFailure(R.string.ysf_picture_save_fail);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    intent.setData(uri);
                    sendBroadcast(intent);
                    ToastUtils.showSuccess(R.string.ysf_picture_save_to);
                }
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.showFailure(R.string.ysf_picture_save_fail);
            }

        } else {
            ToastUtils.showFailure(R.string.ysf_picture_save_fail);
        }
    }

    private void showSaveDialog(MultiTouchZoomableImageView imageView) {
        if (imageView == null) {
            return;
        }

        // Null, recycled and placeholder bitmaps return silently with no dialog; the checks use
        // identity against the shared placeholders.
        Bitmap bitmap = imageView.getImageBitmap();
        if (bitmap == null || bitmap.isRecycled()
                || bitmap == getLoadingPlaceholder()
                || bitmap == getFailPlaceholder()) {
            return;
        }

        // A single-item list; SaveImageListener ignores the index, so any tap on it saves this
        // bitmap.
        ListDialog.show(this,
                null, null,
                new CharSequence[]{getString(R.string.ysf_save_to_device)},
                true,
                new SaveImageListener(this, bitmap));
    }

    /**
     * No NEW_TASK flag is added, so the context must be an Activity for startActivity to succeed.
     */
    public static void start(Context context, ArrayList<String> imageUrls, int position) {
        Intent intent = new Intent(context, UrlImagePreviewActivity.class);
        intent.putExtra(EXTRA_URL_LIST, imageUrls);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ysf_activity_url_image_preview_activity);
        viewPager = (ViewPager) findViewById(R.id.ysf_image_preview_view_pager);
        imageUrls = getIntent().getStringArrayListExtra(EXTRA_URL_LIST);
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);

        // Bad input closes the screen at once; for example, with three URLs and position 3, the
        // index is past the end and the activity finishes.
        if (imageUrls == null || imageUrls.isEmpty() || position >= imageUrls.size()) {
            finish();
            return;
        }

        if (Build.VERSION.SDK_INT >= 9) {
            viewPager.setAdapter(new ImagePagerAdapter());
            viewPager.setCurrentItem(position);
            // Keeps up to two pages on each side alive, so up to five pages may be loading at the
            // same time.
            viewPager.setOffscreenPageLimit(2);
        }
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Pages may still reference these bitmaps; recycling happens only as the activity is
        // destroyed.
        if (loadingPlaceholder != null && !loadingPlaceholder.isRecycled()) {
            loadingPlaceholder.recycle();
        }

        if (failPlaceholder != null && !failPlaceholder.isRecycled()) {
            failPlaceholder.recycle();
        }

        super.onDestroy();
    }

}

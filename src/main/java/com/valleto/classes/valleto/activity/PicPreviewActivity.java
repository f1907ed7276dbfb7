/*
 * Shows one image full screen with pinch zoom. The image comes either from a data: URL in the
 * picUrl extra or from the network through the shared Volley image loader. Both paths set the
 * bitmap first and then attach a PhotoViewAttacher to the ImageView. The close button, or a tap
 * that reaches the view-tap listener, finishes the activity.
 */
package com.valleto.classes.valleto.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.image.loader.ImageCacheManager;

public class PicPreviewActivity extends BaseActivity {

    /**
     * Created only after a bitmap is shown, so it stays null until the image has been decoded or
     * downloaded.
     */
    private PhotoViewAttacher photoAttacher;
    private ImageView imageView;
    private ImageView closeButton;

    private void showBase64Image(String base64ImageData) {
        // Keeps the text after the first comma, so "data:image/png;base64,AAAA" gives "AAAA"; the
        // string must contain a comma.
        String base64Str = base64ImageData.split(",")[1];
        byte[] bytes = Base64.decode(base64Str, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        imageView.setImageBitmap(bitmap);
        // The attacher is created after setImageBitmap, and update() is called so the zoom layout
        // fits the new drawable.
        photoAttacher = new PhotoViewAttacher(imageView);
        photoAttacher.update();
        photoAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                AppLog.logInfo("onPhotoTap ");
            }
        });
        photoAttacher.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                PicPreviewActivity.this.finish();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pic_preview;
    }

    @Override
    protected void initView() {
        String picUrl = getStringExtra2("picUrl");
        imageView = (ImageView) findViewById2(R.id.iv_preview);
        closeButton = (ImageView) findViewById2(R.id.iv_close);

        // A data: prefix selects decoding in memory; anything else is treated as a URL for the
        // image loader.
        if (picUrl.startsWith("data:")) {
            showBase64Image(picUrl);
        } else {
            final ImageLoader imageLoader = ImageCacheManager.getInstance().getImageLoader();
            imageLoader.get(picUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the launcher icon is shown and no attacher is created, so zoom
                    // and tap-to-close are not set up on this path.
                    imageView.setImageResource(R.mipmap.ic_launcher);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean transformationChanged) {
                    imageView.setImageBitmap(response.getBitmap());
                    // Volley's ImageLoader can call onResponse more than once, first right away
                    // and again when the load ends, so any earlier attacher is cleaned up before a
                    // new one is made.
                    if (photoAttacher != null) {
                        photoAttacher.cleanup();
                    }
                    photoAttacher = new PhotoViewAttacher(imageView);
                    photoAttacher.update();
                    photoAttacher.setOnPhotoTapListener(new OnPhotoTapListener() {
                        @Override
                        public void onPhotoTap(View view, float x, float y) {
                            AppLog.logInfo("onPhotoTap ");
                        }
                    });
                    photoAttacher.setOnViewTapListener(new OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            PicPreviewActivity.this.finish();
                        }
                    });
                }
            });
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PicPreviewActivity.this.finish();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the zoom layout after a rotation or resize; this relies on an attacher
        // already existing.
        photoAttacher.update();
    }

    @Override
    protected void onViewClicked(int id) {

    }

}

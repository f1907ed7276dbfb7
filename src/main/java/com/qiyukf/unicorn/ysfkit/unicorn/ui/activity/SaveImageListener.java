/*
 * Handles a tap on the save-image dialog item. It asks for write-external-storage permission and
 * passes a SavePermissionCallback that carries this listener's activity and bitmap, so the bitmap
 * is written only after the permission result comes back.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.ui.activity;

import android.Manifest;
import android.graphics.Bitmap;

import com.qiyukf.unicorn.ysfkit.core.util.PermissionUtils;
import com.qiyukf.unicorn.ysfkit.unicorn.widget.dialog.ListDialog;

class SaveImageListener implements ListDialog.OnItemClickListener {

    /**
     * Kept so the callback can reach saveBitmap once permission is granted.
     */
    final UrlImagePreviewActivity activity;
    /**
     * The bitmap captured when the dialog opened, not re-read from the view when the item is
     * tapped.
     */
    final Bitmap bitmap;

    SaveImageListener(UrlImagePreviewActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void onItemClick(int which) {
        PermissionUtils permissionChecker = PermissionUtils.with(activity);
        permissionChecker.permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(new SavePermissionCallback(this))
                .request();
    }
}

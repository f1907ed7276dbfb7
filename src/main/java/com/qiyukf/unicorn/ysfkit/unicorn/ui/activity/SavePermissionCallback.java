/*
 * Receives the result of the storage permission request started by SaveImageListener. On grant it
 * asks the preview activity to save the listener's bitmap; on denial it only shows a failure toast
 * and writes nothing.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.ui.activity;

import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.core.util.PermissionUtils;
import com.qiyukf.unicorn.ysfkit.core.util.ToastUtils;

class SavePermissionCallback implements PermissionUtils.Callback {

    final SaveImageListener saveImageListener;

    SavePermissionCallback(SaveImageListener saveImageListener) {
        this.saveImageListener = saveImageListener;
    }

    @Override
    public void onGranted() {
        // Reads the listener's package-private fields directly, so the bitmap saved is the one
        // captured at dialog time.
        saveImageListener.activity.saveBitmap(saveImageListener.bitmap);
    }

    @Override
    public void onDenied() {
        ToastUtils.showFailure(R.string.ysf_no_permission_save_image);
    }
}

package com.valleto.classes.valleto.common.jsbridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.valleto.classes.valleto.utils.ToastUtils;

/**
 * Lets a web page copy text to the system clipboard (a WebView page cannot on its own). Added to
 * the live-lesson WebView as "androidClipboard": the page calls androidClipboard.copy(text).
 */
public class ClipboardBridge {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ClipboardBridge(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Puts text on the clipboard and tells the user so. Null copies nothing. Called on the
     * WebView's bridge thread, so the work is posted to the main thread.
     */
    @JavascriptInterface
    public void copy(final String text) {
        if (text == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard == null) {
                    return;
                }
                clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
                ToastUtils.showToast("已复制到剪贴板");
            }
        });
    }
}

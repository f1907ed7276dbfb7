// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.unicorn.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A dialog with a list of choices. */
public final class ListDialog {
    private ListDialog() {
    }

    /** {@code message} is shown only when there are no items (a dialog shows a message or a list). */
    public static void show(Context context, CharSequence title, CharSequence message, CharSequence[] items,
                            boolean cancelable, final OnItemClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable);
        if (items != null) {
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onItemClick(which);
                }
            });
        } else {
            builder.setMessage(message);
        }
        builder.show();
    }

    public interface OnItemClickListener {
        void onItemClick(int which);
    }
}

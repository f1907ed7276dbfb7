// Stand-in for drakeet MaterialDialog (me.drakeet.materialdialog), written for this project from its callers.
package me.drakeet.materialdialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

/**
 * Collects a title, a message or a body view and up to two buttons, and shows them as an androidx
 * AlertDialog. A button with a listener calls only the listener (the caller dismisses); a button
 * without one dismisses. The same object can be set up and shown again: each show() builds the
 * dialog from the current settings.
 */
public class MaterialDialog {

    private final Context context;
    private AlertDialog dialog;
    private CharSequence title;
    private CharSequence message;
    private View body;
    private boolean bodyReplacesMessage;
    private CharSequence positiveText;
    private View.OnClickListener positiveListener;
    private CharSequence negativeText;
    private View.OnClickListener negativeListener;
    private boolean canceledOnTouchOutside = true;

    public MaterialDialog(Context context) {
        this.context = context;
    }

    public MaterialDialog setTitle(int resId) {
        return setTitle(context.getText(resId));
    }

    public MaterialDialog setTitle(CharSequence title) {
        this.title = title;
        if (dialog != null) {
            dialog.setTitle(title);
        }
        return this;
    }

    public MaterialDialog setMessage(int resId) {
        return setMessage(context.getText(resId));
    }

    public MaterialDialog setMessage(CharSequence message) {
        this.message = message;
        if (dialog != null && !bodyReplacesMessage) {
            dialog.setMessage(message);
        }
        return this;
    }

    public MaterialDialog setPositiveButton(int resId, View.OnClickListener listener) {
        return setPositiveButton(context.getString(resId), listener);
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public MaterialDialog setNegativeButton(int resId, View.OnClickListener listener) {
        return setNegativeButton(context.getString(resId), listener);
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    /** A view shown under the message. */
    public MaterialDialog setView(View view) {
        body = view;
        bodyReplacesMessage = false;
        return this;
    }

    /** A view shown in place of the message. */
    public MaterialDialog setContentView(View view) {
        body = view;
        bodyReplacesMessage = true;
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
        return this;
    }

    public void show() {
        dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null && !(body != null && bodyReplacesMessage)) {
            builder.setMessage(message);
        }
        if (body != null) {
            if (body.getParent() instanceof ViewGroup) {
                ((ViewGroup) body.getParent()).removeView(body);
            }
            builder.setView(body);
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, null);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
        wire(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveListener);
        wire(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeListener);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void wire(Button button, View.OnClickListener listener) {
        if (button != null) {
            button.setOnClickListener(listener != null ? listener : view -> dismiss());
        }
    }
}

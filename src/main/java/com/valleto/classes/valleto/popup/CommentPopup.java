/*
 * Shows a full-width comment entry sheet 30% of the screen tall and passes its two buttons to a
 * CommentListener. The constructor measures the screen, inflates the layout and wires the cancel
 * and submit views. It never dismisses itself: whoever gets the callbacks decides when to close
 * it, and can call clearInput to reset the text.
 */
package com.valleto.classes.valleto.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valleto.classes.valleto.R;

public class CommentPopup extends PopupWindow {
    private View contentView;
    private TextView cancelView, submitView;
    private EditText commentInput;

    private int popupWidth;
    private int popupHeight;

    public CommentPopup(final Context context, final CommentListener listener) {
        super(context);

        // Must run before setWidth and setHeight, which read the two fields it fills.
        initSize(context);

        this.setWidth(popupWidth);
        this.setHeight(popupHeight);

        contentView = LayoutInflater.from(context).inflate(R.layout.pop_qa_comment, null);
        this.setContentView(contentView);

        cancelView = contentView.findViewById(R.id.tv_cancle);
        submitView = contentView.findViewById(R.id.tv_submit);

        commentInput = contentView.findViewById(R.id.et_comment);

        this.setFocusable(true);
        this.setTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel2();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed first, so input of only spaces arrives as an empty string.
                listener.onSubmit(commentInput.getText().toString().trim());
            }
        });
    }

    private void initSize(final Context context) {
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics matrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(matrics);
        popupWidth = matrics.widthPixels;
        // For a 2340-pixel-tall display this gives (int)(2340 * 0.3) = 702 pixels; the cast drops
        // any fraction.
        popupHeight = (int) (matrics.heightPixels * 0.3);
    }

    public void clearInput() {
        if (commentInput != null) {
            commentInput.setText("");
        }
    }

    public interface CommentListener {
        void onCancel2();

        void onSubmit(String comment);
    }
}

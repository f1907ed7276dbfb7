/*
 * Collects a free-text complaint in a full-width popup 30% of the screen tall and reports it with
 * three Integer ids that the caller sets beforehand. The ids are plain state read only when submit
 * is tapped, so setFirstId, setSecondId and setThirdId must be called before the user submits; any
 * id left unset is passed as null. Unlike the other popups here, outside touch is turned off.
 * Cancel and submit only call the ComplainListener and do not dismiss.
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

import com.valleto.classes.valleto.ValleToApplication;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.utils.KeyboardUtils;

public class ComplainPopup extends PopupWindow {
    private View contentView;
    private TextView cancelView, submitView;
    private EditText complainInput;

    private int popupWidth;
    private int popupHeight;

    /**
     * Stay null until their setters run; the listener receives them unchanged.
     */
    private Integer firstId;
    private Integer secondId;
    private Integer thirdId;

    public ComplainPopup(final Context context, final ComplainListener listener) {
        super(context);

        initSize(context);

        this.setWidth(popupWidth);
        this.setHeight(popupHeight);

        contentView = LayoutInflater.from(context).inflate(R.layout.pop_qa_complain, null);
        this.setContentView(contentView);

        cancelView = contentView.findViewById(R.id.tv_cancle);
        submitView = contentView.findViewById(R.id.tv_submit);

        complainInput = contentView.findViewById(R.id.et_comment);

        this.setFocusable(true);
        this.setTouchable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(false);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared and KeyboardUtils.hideKeyboard called before the callback, so
                // the keyboard step is done before the listener acts, for example by dismissing
                // the popup.
                complainInput.clearFocus();
                KeyboardUtils.hideKeyboard(complainInput, ValleToApplication.getInstance());
                // The reason is trimmed, so input of only whitespace arrives as an empty string.
                listener.onSubmit(firstId, secondId, thirdId, complainInput.getText().toString().trim());
            }
        });
    }

    private void initSize(final Context context) {
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics matrics = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(matrics);
        popupWidth = matrics.widthPixels;
        popupHeight = (int) (matrics.heightPixels * 0.3);
    }

    /**
     * Resets only the text; the three ids keep their last values until set again.
     */
    public void clearInput() {
        if (complainInput != null) {
            complainInput.setText("");
        }
    }

    public void setSecondId(Integer secondId) {
        this.secondId = secondId;
    }

    public void setThirdId(Integer thirdId) {
        this.thirdId = thirdId;
    }

    public void setFirstId(Integer firstId) {
        this.firstId = firstId;
    }

    public interface ComplainListener {
        void onCancel();

        void onSubmit(Integer firstId, Integer secondId, Integer thirdId, String reason);
    }
}

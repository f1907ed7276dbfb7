/*
 * An AppCompatEditText that keeps a String copy of its hint, taken at construction after any XML
 * attributes are applied; focus changes go straight to the superclass.
 */
package com.valleto.classes.valleto.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PzEditText extends AppCompatEditText {
    private String hint;

    public PzEditText(Context context) {
        super(context);
        init();
    }

    public PzEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        CharSequence hintText = getHint();
        // Holds null when no hint is set.
        hint = hintText == null ? null : hintText.toString();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }
}

package com.valleto.classes.valleto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Infers the soft keyboard state from layout passes: a bottom edge above the largest bottom seen
 * so far means the keyboard is up.
 */
public class KeyboardLayout extends RelativeLayout {
    private static final String TAG = KeyboardLayout.class.getSimpleName();

    /**
     * Signifies that keyboard state has not yet been set
     */
    public static final byte STATE_INIT   = -1;

    /**
     * Signifies that keyboard is currently hidden
     */
    public static final byte STATE_HIDDEN = -2;

    /**
     * Signifies that keyboard is currently shown
     */
    public static final byte STATE_SHOWN  = -3;

    /**
     * Interface definition for receiving notifications that the keyboard state has changed.
     */
    public interface OnKeyboardStateListener {
        /**
         * Called when the keyboard state has changed. If this
         * is being called for the first time, it will return
         * STATE_INIT
         *
         * @param newKeyboardState The current state of the keyboard. Will return
         * 				one of  STATE_INIT, STATE_HIDDEN, or STATE_SHOWN.
         */
        public void onKeyboardStateChanged (int newKeyboardState);
    }

    /**
     * Largest bottom seen so far; it only ever grows.
     */
    private int maxBottom;

    private boolean keyboardShown;
    private boolean initialized;
    private OnKeyboardStateListener stateListener;

    /**
     * Set the Keyboard state change listener, which will
     * be notified each time the {@link android.inputmethodservice.Keyboard} goes up or down.
     * The listener will be first notified of the {@link #STATE_INIT initial state}
     *
     * @param listener The listener to be notified
     */
    public void setOnkbdStateListener(OnKeyboardStateListener listener) {
        stateListener = listener;
    }

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    };

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    };

    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Immediately after initialization,
        // maxBottom will be set for the first time
        if (!initialized) {
            // The first layout only records the bottom. STATE_INIT is reported only if a listener
            // was set before this pass.
            initialized = true;
            maxBottom = bottom;

            if (stateListener != null) {
                stateListener.onKeyboardStateChanged(STATE_INIT);
            }
        } else {
            // maxBottom is kept as the maximum, so a shrinking layout never lowers it.
            maxBottom = maxBottom < bottom ? bottom : maxBottom;
        }

        // Keyboard previously hidden, just now shown
        if (initialized && !keyboardShown && maxBottom > bottom) {
            keyboardShown = true;

            if (stateListener != null) {
                stateListener.onKeyboardStateChanged(STATE_SHOWN);
            }
        }

        // Keyboard previously shown, just now hidden
        if (initialized && keyboardShown && maxBottom == bottom) {
            keyboardShown = false;

            if (stateListener != null) {
                stateListener.onKeyboardStateChanged(STATE_HIDDEN);
            }
        }
    }
}

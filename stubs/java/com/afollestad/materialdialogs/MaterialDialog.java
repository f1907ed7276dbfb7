// Stand-in for Material Dialogs (com.afollestad.materialdialogs), written for this project from its callers.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

/**
 * An androidx AlertDialog set up by a Builder: title, content, a list of items, a custom view and up
 * to three buttons. A button press calls the onAny callback and dismisses; picking an item calls the
 * items callback and dismisses. Item rows are built in code.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    private final Builder builder;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.title != null) {
            if (builder.titleGravity != null) {
                setCustomTitle(titleView());
            } else {
                setTitle(builder.title);
            }
        }
        if (builder.content != null) {
            setMessage(builder.content);
        }
        View body = bodyView();
        if (body != null) {
            setView(body);
        }
        addButton(BUTTON_POSITIVE, builder.positiveText, DialogAction.POSITIVE);
        addButton(BUTTON_NEGATIVE, builder.negativeText, DialogAction.NEGATIVE);
        addButton(BUTTON_NEUTRAL, builder.neutralText, DialogAction.NEUTRAL);
        super.setOnShowListener(dialog -> {
            styleButtons();
            if (builder.showListener != null) {
                builder.showListener.onShow(dialog);
            }
        });
    }

    private TextView titleView() {
        TextView view = new TextView(builder.context);
        int padding = dp(20);
        view.setPadding(padding, padding, padding, dp(8));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        view.setGravity(builder.titleGravity.getGravity() | Gravity.CENTER_VERTICAL);
        view.setText(builder.title);
        return view;
    }

    private View bodyView() {
        LinearLayout box = new LinearLayout(builder.context);
        box.setOrientation(LinearLayout.VERTICAL);
        if (builder.customView != null) {
            View custom = builder.customView;
            if (builder.wrapCustomViewInScroll) {
                ScrollView scroll = new ScrollView(builder.context);
                scroll.addView(custom);
                custom = scroll;
            }
            box.addView(custom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (builder.items != null) {
            box.addView(itemsView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return box.getChildCount() > 0 ? box : null;
    }

    private View itemsView() {
        LinearLayout rows = new LinearLayout(builder.context);
        rows.setOrientation(LinearLayout.VERTICAL);
        // Here dividerColor draws 1px lines between the list rows, whereas in Material Dialogs it
        // colors the dividers shown above and below scrolling content, not lines between items.
        if (builder.dividerColorSet) {
            GradientDrawable divider = new GradientDrawable();
            divider.setColor(builder.dividerColor);
            divider.setSize(1, 1);
            rows.setDividerDrawable(divider);
            rows.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        }
        for (int i = 0; i < builder.items.length; i++) {
            final int position = i;
            TextView row = new TextView(builder.context);
            row.setPadding(dp(24), dp(12), dp(24), dp(12));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setGravity((builder.itemsGravity != null ? builder.itemsGravity.getGravity() : Gravity.START)
                    | Gravity.CENTER_VERTICAL);
            if (builder.itemsColorSet) {
                row.setTextColor(builder.itemsColor);
            }
            row.setText(builder.items[i]);
            row.setOnClickListener(view -> {
                if (builder.itemsCallback != null) {
                    builder.itemsCallback.onSelection(this, view, position, builder.items[position]);
                }
                dismiss();
            });
            rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ScrollView scroll = new ScrollView(builder.context);
        scroll.addView(rows);
        return scroll;
    }

    private void addButton(int which, CharSequence text, DialogAction action) {
        if (text == null) {
            return;
        }
        setButton(which, text, (dialog, button) -> {
            if (builder.onAny != null) {
                builder.onAny.onClick(this, action);
            }
        });
    }

    private void styleButtons() {
        for (int which : new int[] {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL}) {
            Button button = getButton(which);
            if (button == null) {
                continue;
            }
            if (builder.btnSelector != 0) {
                button.setBackgroundResource(builder.btnSelector);
            }
            // The gravity is applied to the buttons whether or not they are stacked; Material
            // Dialogs uses btnStackedGravity only when it stacks the buttons vertically.
            if (builder.btnStackedGravity != null) {
                button.setGravity(builder.btnStackedGravity.getGravity() | Gravity.CENTER_VERTICAL);
            }
        }
    }

    private int dp(int value) {
        return (int) (value * builder.context.getResources().getDisplayMetrics().density);
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private GravityEnum titleGravity;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private CharSequence[] items;
        private GravityEnum itemsGravity;
        private int itemsColor;
        private boolean itemsColorSet;
        private int dividerColor;
        private boolean dividerColorSet;
        private int btnSelector;
        private GravityEnum btnStackedGravity;
        private View customView;
        private boolean wrapCustomViewInScroll;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private SingleButtonCallback onAny;
        private ListCallback itemsCallback;
        private DialogInterface.OnShowListener showListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public Builder titleGravity(GravityEnum gravity) {
            titleGravity = gravity;
            return this;
        }

        public Builder content(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        public Builder positiveText(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        public Builder neutralText(int textRes) {
            neutralText = context.getText(textRes);
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsGravity(GravityEnum gravity) {
            itemsGravity = gravity;
            return this;
        }

        public Builder itemsColor(int color) {
            itemsColor = color;
            itemsColorSet = true;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            itemsCallback = callback;
            return this;
        }

        public Builder dividerColor(int color) {
            dividerColor = color;
            dividerColorSet = true;
            return this;
        }

        public Builder btnSelector(int selectorRes) {
            btnSelector = selectorRes;
            return this;
        }

        public Builder btnStackedGravity(GravityEnum gravity) {
            btnStackedGravity = gravity;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            // No check is made here, so content, items and a custom view can all be shown together
            // in this stub; Material Dialogs throws IllegalStateException from customView when
            // content or items were set before it.
            customView = LayoutInflater.from(context).inflate(layoutRes, null);
            wrapCustomViewInScroll = wrapInScrollView;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            this.canceledOnTouchOutside = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder onAny(SingleButtonCallback callback) {
            onAny = callback;
            return this;
        }

        public Builder showListener(DialogInterface.OnShowListener listener) {
            showListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}

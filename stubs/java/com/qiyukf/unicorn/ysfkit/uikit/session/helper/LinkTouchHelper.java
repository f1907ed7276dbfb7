// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.uikit.session.helper;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** Makes the links in a text view clickable without making the rest of the text take touches. */
public final class LinkTouchHelper implements View.OnTouchListener {
    private static final LinkTouchHelper INSTANCE = new LinkTouchHelper();

    private LinkTouchHelper() {
    }

    public static LinkTouchHelper getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ClickableSpan link = linkAt((TextView) view, event);
        if (link != null && event.getAction() == MotionEvent.ACTION_UP) {
            link.onClick(view);
        }
        return link != null;
    }

    private static ClickableSpan linkAt(TextView textView, MotionEvent event) {
        Layout layout = textView.getLayout();
        if (layout == null || !(textView.getText() instanceof Spanned)) {
            return null;
        }
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ClickableSpan[] links = ((Spanned) textView.getText()).getSpans(offset, offset, ClickableSpan.class);
        return links.length > 0 ? links[0] : null;
    }
}

// Stand-in for MultiSelector (com.bignerdranch.android.multiselector), written for this project from its callers.
package com.bignerdranch.android.multiselector;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row holder tied to a MultiSelector. In selection mode its view takes the selection-mode
 * background and is activated while its row is selected; out of it the view gets its own
 * background back. The state is refreshed on every selector change and before each draw, so a
 * holder rebound to another row shows that row's state.
 */
public class SwappingHolder extends RecyclerView.ViewHolder {

    private final MultiSelector selector;
    private final Drawable defaultBackground;
    private Drawable selectionModeBackground;
    private boolean inSelectionMode;

    private final ViewTreeObserver.OnPreDrawListener preDraw = () -> {
        refreshSelection();
        return true;
    };

    public SwappingHolder(View itemView, MultiSelector selector) {
        super(itemView);
        this.selector = selector;
        this.defaultBackground = itemView.getBackground();
        if (selector != null) {
            selector.track(this);
        }
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                view.getViewTreeObserver().addOnPreDrawListener(preDraw);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                view.getViewTreeObserver().removeOnPreDrawListener(preDraw);
            }
        });
    }

    public void setSelectionModeBackgroundDrawable(Drawable drawable) {
        selectionModeBackground = drawable;
        if (inSelectionMode) {
            itemView.setBackground(drawable);
        }
        refreshSelection();
    }

    void refreshSelection() {
        boolean selectable = selector != null && selector.isSelectable();
        if (selectable != inSelectionMode) {
            inSelectionMode = selectable;
            itemView.setBackground(selectable && selectionModeBackground != null ? selectionModeBackground : defaultBackground);
        }
        int position = getAbsoluteAdapterPosition();
        boolean selected = selectable && position != RecyclerView.NO_POSITION && selector.isSelected(position, getItemId());
        if (itemView.isActivated() != selected) {
            itemView.setActivated(selected);
        }
    }
}

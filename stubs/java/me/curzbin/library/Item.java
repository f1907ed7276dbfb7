// Stand-in for curzbin BottomDialog (me.curzbin.library), written for this project from its callers.
package me.curzbin.library;

import android.graphics.drawable.Drawable;

/** One entry of a BottomDialog, taken from a menu resource item. */
public class Item {

    private final int id;
    private final String title;
    private final Drawable icon;

    public Item(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}

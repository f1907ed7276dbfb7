// Stand-in for curzbin BottomDialog (me.curzbin.library), written for this project from its callers.
package me.curzbin.library;

/** Told which entry of a BottomDialog was picked; the dialog has closed by then. */
public interface OnItemSelectedListener {

    void onItemSelected(Item item);
}

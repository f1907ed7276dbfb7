// Stand-in for the expandable RecyclerView adapter library (expandable.recyclerview), written for this project from its callers.
package expandable.recyclerview.holder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder for both group and child rows of an ExpandableRecyclerAdapter. A subclass names the view
 * inside a group row that toggles the group, and the view inside a child row that reports a child
 * click; when a row has no such view, the whole row takes the tap.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(Context context, View itemView, int viewType) {
        super(itemView);
    }

    /** Id of the clickable view in a child row. */
    public abstract int getChildViewResId();

    /** Id of the clickable view in a group row. */
    public abstract int getGroupViewResId();
}

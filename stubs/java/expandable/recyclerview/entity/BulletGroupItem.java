// Stand-in for the expandable RecyclerView adapter library (expandable.recyclerview), written for this project from its callers.
package expandable.recyclerview.entity;

import java.util.List;

/**
 * One group of an expandable list: the group's own data, its child items and its expand state.
 * The children list is kept as given, so changes the caller makes to it show after the next
 * notifyRecyclerViewData.
 */
public class BulletGroupItem {

    private final Object data;
    private final List children;
    private final ExpandState expandState;

    public BulletGroupItem(Object data, List children, boolean expanded) {
        this.data = data;
        this.children = children;
        this.expandState = new ExpandState(expanded);
    }

    public Object getData() {
        return data;
    }

    public Object getChild(int childPosition) {
        return children.get(childPosition);
    }

    public int getChildCount() {
        return children == null ? 0 : children.size();
    }

    public ExpandState getExpandState() {
        return expandState;
    }
}

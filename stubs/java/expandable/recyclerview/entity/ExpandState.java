// Stand-in for the expandable RecyclerView adapter library (expandable.recyclerview), written for this project from its callers.
package expandable.recyclerview.entity;

/**
 * Whether a group shows its children. The adapter flips it when the group row is tapped or when
 * expandGroup/collapseGroup is called.
 */
public class ExpandState {

    private boolean expanded;

    public ExpandState(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}

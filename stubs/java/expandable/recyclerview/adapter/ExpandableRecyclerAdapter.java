// Stand-in for the expandable RecyclerView adapter library (expandable.recyclerview), written for this project from its callers.
package expandable.recyclerview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import expandable.recyclerview.entity.BulletGroupItem;
import expandable.recyclerview.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of groups (BulletGroupItem), each a group row followed, while
 * it is expanded, by one row per child. Tapping a group row expands or collapses it and then tells
 * the OnItemClickListener; tapping a child row only tells the listener. When canExpandAll() is
 * false, expanding one group collapses the others first.
 *
 * @param <G>  type of a group's data (BulletGroupItem.getData())
 * @param <C>  type of a child (BulletGroupItem.getChild(int))
 * @param <VH> holder used for both kinds of rows
 */
public abstract class ExpandableRecyclerAdapter<G, C, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;

    /** Row taps. position is the row in the list; groupPosition/childPosition index the data. */
    public interface OnItemClickListener {
        void onItemClick(int position, int groupPosition, View view);

        void onItemChildClick(int position, int groupPosition, int childPosition, View view);
    }

    private final Context context;
    private List<BulletGroupItem> allDatas;
    /** One entry per visible row: {groupPosition, childPosition}, childPosition -1 for a group row. */
    private final List<int[]> rows = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ExpandableRecyclerAdapter(Context context, List<BulletGroupItem> datas) {
        this.context = context;
        this.allDatas = datas;
        buildRows();
    }

    public abstract View getGroupView(ViewGroup parent);

    public abstract View getChildView(ViewGroup parent);

    public abstract VH createRealViewHolder(Context context, View view, int viewType);

    public abstract void onBindGroupHolder(VH holder, int groupPosition, int position, G groupData);

    public abstract void onBindChildpHolder(VH holder, int groupPosition, int childPosition, int position, C childData);

    /** Whether several groups may be expanded at the same time. */
    public abstract boolean canExpandAll();

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Replaces the groups and redraws the whole list. */
    public void setAllDatas(List<BulletGroupItem> datas) {
        this.allDatas = datas;
        notifyRecyclerViewData();
    }

    /** Recomputes the visible rows from the groups and their expand states, and redraws. */
    public void notifyRecyclerViewData() {
        buildRows();
        notifyDataSetChanged();
    }

    /** Shows the children of a group; an index outside the groups is ignored. */
    public void expandGroup(int groupPosition) {
        if (allDatas == null || groupPosition < 0 || groupPosition >= allDatas.size()) {
            return;
        }
        BulletGroupItem group = allDatas.get(groupPosition);
        if (group.getExpandState().isExpanded()) {
            return;
        }
        if (!canExpandAll()) {
            for (int i = 0; i < allDatas.size(); i++) {
                if (i != groupPosition) {
                    collapseGroup(i);
                }
            }
        }
        group.getExpandState().setExpanded(true);
        buildRows();
        int position = positionOfGroup(groupPosition);
        notifyItemChanged(position);
        if (group.getChildCount() > 0) {
            notifyItemRangeInserted(position + 1, group.getChildCount());
        }
    }

    /** Hides the children of a group; an index outside the groups is ignored. */
    public void collapseGroup(int groupPosition) {
        if (allDatas == null || groupPosition < 0 || groupPosition >= allDatas.size()) {
            return;
        }
        BulletGroupItem group = allDatas.get(groupPosition);
        if (!group.getExpandState().isExpanded()) {
            return;
        }
        group.getExpandState().setExpanded(false);
        buildRows();
        int position = positionOfGroup(groupPosition);
        notifyItemChanged(position);
        if (group.getChildCount() > 0) {
            notifyItemRangeRemoved(position + 1, group.getChildCount());
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == TYPE_GROUP ? getGroupView(parent) : getChildView(parent);
        final VH holder = createRealViewHolder(context, view, viewType);
        View target = view.findViewById(viewType == TYPE_GROUP ? holder.getGroupViewResId() : holder.getChildViewResId());
        if (target == null) {
            target = view;
        }
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClicked(holder, v);
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(VH holder, int position) {
        int[] row = rows.get(position);
        BulletGroupItem group = allDatas.get(row[0]);
        if (row[1] < 0) {
            onBindGroupHolder(holder, row[0], position, (G) group.getData());
        } else {
            onBindChildpHolder(holder, row[0], row[1], position, (C) group.getChild(row[1]));
        }
    }

    private void onRowClicked(VH holder, View view) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position >= rows.size()) {
            return;
        }
        int[] row = rows.get(position);
        int groupPosition = row[0];
        if (row[1] < 0) {
            if (allDatas.get(groupPosition).getExpandState().isExpanded()) {
                collapseGroup(groupPosition);
            } else {
                expandGroup(groupPosition);
            }
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(positionOfGroup(groupPosition), groupPosition, view);
            }
        } else if (onItemClickListener != null) {
            onItemClickListener.onItemChildClick(position, groupPosition, row[1], view);
        }
    }

    private int positionOfGroup(int groupPosition) {
        for (int i = 0; i < rows.size(); i++) {
            int[] row = rows.get(i);
            if (row[0] == groupPosition && row[1] < 0) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    private void buildRows() {
        rows.clear();
        if (allDatas == null) {
            return;
        }
        for (int g = 0; g < allDatas.size(); g++) {
            rows.add(new int[]{g, -1});
            BulletGroupItem group = allDatas.get(g);
            if (group.getExpandState().isExpanded()) {
                for (int c = 0; c < group.getChildCount(); c++) {
                    rows.add(new int[]{g, c});
                }
            }
        }
    }
}

/*
 * Shows one row per reading, each with a tab per group and a nested list of that group's details
 * driven by a ReadingListAdapter. Binding a row builds a new nested adapter and shows the first
 * group. It stores the adapter and the row's current group in maps keyed by the reading id as a
 * string. Tab taps swap the nested list to the chosen group. Taps in the nested list open either a
 * video screen or a practice screen, passing ids and the bullet-to-suggested-type map as extras.
 * The three public update methods write status messages into the detail models in place and
 * refresh the nested adapter found by reading id.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v2.PracticeDetailSubjectActivity;
import com.valleto.classes.valleto.activity.v2.V2VideoActivity;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.model.event.v2.V2ChallengeStatusUpdateMessage;
import com.valleto.classes.valleto.model.event.v2.V2SubjectStatusUpdateMessage;
import com.valleto.classes.valleto.model.event.v2.V2VideoStatusUpdateMessage;
import com.valleto.classes.valleto.model.v2.V2ReadingDetail;
import com.valleto.classes.valleto.model.v2.V2ReadingGroup;
import com.valleto.classes.valleto.model.v2.V2ReadingGroups;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadingGroupAdapter extends BaseRecyclerAdapter<V2ReadingGroups> {
    private BaseActivity activity;
    private int courseId;
    /**
     * Holds the latest nested adapter per reading id. The update methods find adapters here, so a
     * reading that has never been bound gets no refresh.
     */
    private Map<String, ReadingListAdapter> adaptersByReadingId = new HashMap<>();
    /**
     * Holds the group currently shown for each reading. It is written on bind and on each tab tap,
     * and read when a video is opened.
     */
    private Map<String, Integer> groupIdsByReadingId = new HashMap<>();

    /**
     * Maps bullet id (as a string) to suggested video type. It is shared by all readings and
     * rebuilt from whichever list was last passed to setBulletSuggestTypes.
     */
    private Map<String, Integer> bulletSuggestTypes = new HashMap<>();

    public ReadingGroupAdapter(BaseActivity activity, int courseId) {
        this.activity = activity;
        this.courseId = courseId;
    }

    private void setBulletSuggestTypes(List<V2ReadingDetail> list) {

        // A new map replaces the old one instead of clearing it. For a bullet id seen twice, the
        // later detail's type wins.
        bulletSuggestTypes = new HashMap<>();
        for (V2ReadingDetail detail : list) {
            bulletSuggestTypes.put(detail.getBulletId() + "", detail.getSuggestVideoType());
        }
    }

    private void setupReadingList(RecyclerView recyclerView, int readingId, int groupId) {
        // A fresh adapter is made on every bind, replacing this reading's entry in the map.
        ReadingListAdapter adapter = new ReadingListAdapter(activity, readingId);
        adaptersByReadingId.put(readingId + "", adapter);
        groupIdsByReadingId.put(readingId + "", groupId);
        setBulletSuggestTypes(adapter.getItems());

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The same RecyclerView is rebound as rows recycle. Adding the divider only when none
        // exists keeps dividers from stacking up on each bind.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter.setOnItemClickListener(new OnItemClickListener<V2ReadingDetail>() {
            @Override
            public void onItemClick(int position, V2ReadingDetail detail) {
                // Detail type 1 opens the video screen and type 2 the practice screen; other types
                // ignore the tap.
                if (detail.getDetailType() == 1) {
                    // Enabled mirrors the shown group's isHasPay flag, which is set on bind and on
                    // each tab change.
                    if (adapter.isEnabled()) {
                        Intent intent = new Intent(activity, V2VideoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("courseId", courseId);
                        bundle.putInt("readingId", readingId);
                        bundle.putInt("bulletId", detail.getBulletIdBySuggestVideoType());
                        List<V2ReadingDetail> list = adapter.getItems();
                        // The map is rebuilt from the list as it is at tap time, so the JSON extra
                        // matches the group on screen.
                        setBulletSuggestTypes(list);
                        bundle.putString("bulletSuggestType", GsonUtils.toJson(bulletSuggestTypes));
                        // This unboxes the stored Integer. setupReadingList stores an entry for
                        // this reading before the click handler exists.
                        bundle.putInt("groupId", groupIdsByReadingId.get(readingId + ""));
                        bundle.putBoolean("video-mode", false);
                        intent.putExtras(bundle);
                        activity.gotoActivity(intent);
                    } else {
                        ToastUtils.showToastRes(R.string.v2_not_pay_message);
                    }

                } else if (detail.getDetailType() == 2) {
                    Intent intent = new Intent(activity, PracticeDetailSubjectActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("courseId", courseId);
                    bundle.putInt("readingId", readingId);
                    bundle.putInt("subjectId", detail.getSubjectId());
                    bundle.putString("subjectName", detail.getSubjectName());
                    bundle.putInt("practice-type-key", 1);
                    intent.putExtras(bundle);
                    activity.gotoActivity(intent);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        View layout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v2_item_reading_group, viewGroup, false);
        return new ReadingGroupViewHolder(layout);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, final int position, final V2ReadingGroups readingGroups) {
        if (viewHolder instanceof ReadingGroupViewHolder) {
            final ReadingGroupViewHolder holder = (ReadingGroupViewHolder) viewHolder;
            holder.readingNameView.setText(readingGroups.getReadingName());
            final int readingId = readingGroups.getReadingId();
            // The first group is shown initially, so getGroups must be non-empty or this throws.
            int groupId = readingGroups.getGroups().get(0).getGroupId();

            setupReadingList(holder.itemsView, readingId, groupId);
            final ReadingListAdapter adapter = adaptersByReadingId.get(readingId + "");

            //set data
            adapter.setData(readingGroups.getGroups().get(0).getDetails());
            adapter.setEnabled(readingGroups.getGroups().get(0).isHasPay());
            holder.emptyView.setVisibility(View.GONE);
            holder.itemsView.setVisibility(View.VISIBLE);

            // Listeners are removed before the tabs, so removing and re-adding tabs cannot fire
            // the handler left by this holder's previous binding with its old reading. The new
            // handler is attached only after the tabs are added, so the automatic selection of the
            // first tab does not fire it. The first group's data is set directly above instead.
            holder.tabLayout.clearOnTabSelectedListeners();
            holder.tabLayout.removeAllTabs();
            for (V2ReadingGroup group : readingGroups.getGroups()) {
                // The tag carries the group id that onTabSelected reads back; it must be an
                // Integer for the int cast there to work.
                holder.tabLayout.addTab(holder.tabLayout.newTab().setText(group.getGroupName()).setTag(group.getGroupId()));
            }
            holder.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    int groupId = (int) tab.getTag();
                    // group 31 shows a hint picture until it has been dismissed once
                    if (groupId == 31) {
                        Boolean strenghPop = Boolean.valueOf(PreferenceUtils.getBoolean2("strenthen_pop", false));
                        if (!strenghPop) {
                            activity.showPopPicture(R.drawable.frame_745, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PreferenceUtils.putValue("strenthen_pop", true);
                                }
                            });
                        }
                    }
                    // The group is recorded before the lookup, so a video opened from this reading
                    // uses the chosen group.
                    groupIdsByReadingId.put(readingGroups.getReadingId() + "", groupId);
                    V2ReadingGroup selectedTab = null;
                    for (V2ReadingGroup g : readingGroups.getGroups()) {
                        if (g.getGroupId() == groupId) {
                            final List<V2ReadingDetail> list = g.getDetails();
                            setBulletSuggestTypes(list);
                            selectedTab = g;
                            break;
                        }
                    }

                    // An empty group shows the empty view and leaves the nested adapter's previous
                    // data untouched.
                    if (selectedTab.getDetails().size() == 0) {
                        holder.emptyView.setVisibility(View.VISIBLE);
                        holder.itemsView.setVisibility(View.GONE);
                    } else {
                        holder.emptyView.setVisibility(View.GONE);
                        holder.itemsView.setVisibility(View.VISIBLE);

                        // Enabled and data are both set before notifyDataSetChanged, so rows
                        // rebind with the new group's paid state.
                        adapter.setEnabled(selectedTab.isHasPay());
                        adapter.setData(selectedTab.getDetails());
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        }
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getReadingId();
    }

    /**
     * Only the reading named by the message is searched, but every group in it is checked. A
     * bullet listed in several groups gets the new status in each, and the nested adapter is
     * refreshed once per matching reading.
     */
    public void onVideoStatusUpdate(V2VideoStatusUpdateMessage message) {
        List<V2ReadingGroups> groups = getItems();
        for (V2ReadingGroups groups1 : groups) {
            if (groups1.getReadingId() == message.getReadingId()) {
                for (V2ReadingGroup group : groups1.getGroups()) {
                    List<V2ReadingDetail> detailList = group.getDetails();
                    for (V2ReadingDetail detail : detailList) {
                        if (detail.getDetailType() == 1) {
                            if (detail.getBulletId() == message.getBulletId()) {
                                detail.setBulletStatus(message.getBulletStatus());
                            }
                            // A detail may also hold an intensive bullet with its own id, which is
                            // matched separately against the message.
                            if (detail.getIntensiveBullet() != null) {
                                if (detail.getIntensiveBullet().getBulletId() == message.getBulletId()) {
                                    detail.getIntensiveBullet().setBulletStatus(message.getBulletStatus());
                                }
                            }
                        }
                    }
                }
                ReadingListAdapter readingAdapter = adaptersByReadingId.get(groups1.getReadingId() + "");
                if (readingAdapter != null) {
                    readingAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    public void refreshSubjectMessage(V2SubjectStatusUpdateMessage message) {
        List<V2ReadingGroups> groups = getItems();
        for (V2ReadingGroups groups1 : groups) {
            for (V2ReadingGroup group : groups1.getGroups()) {
                // The reading check sits inside the group loop, so for a matching reading the
                // nested adapter is refreshed once per group.
                if (groups1.getReadingId() == message.getReadingId()) {
                    List<V2ReadingDetail> detailList = group.getDetails();
                    for (V2ReadingDetail detail : detailList) {
                        if (detail.getDetailType() == 2) {
                            if (detail.getSubjectId() == message.getSubjectId()) {
                                detail.setCurrentPoints(message.getCurrentPoint());
                                detail.setPointsReachLevel(message.getReachLevel());
                                // Reach level 4 marks the subject complete (1), and any other
                                // level sets it to 0, so a lower level undoes an earlier
                                // completion.
                                if (message.getReachLevel() == 4) {
                                    detail.setSubjectCompletedStatus(1);
                                } else {
                                    detail.setSubjectCompletedStatus(0);
                                }
                            }
                        }
                    }
                    ReadingListAdapter readingAdapter = adaptersByReadingId.get(groups1.getReadingId() + "");
                    if (readingAdapter != null) {
                        readingAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    public void onChallengeStatusUpdate(V2ChallengeStatusUpdateMessage message) {
        // A message that is not passed changes nothing. A pass updates type-2 details in every
        // reading, not only the message's, and refreshes the reading's adapter once per such
        // detail.
        if (message.isPassed()) {
            List<V2ReadingGroups> groups = getItems();
            for (V2ReadingGroups groups1 : groups) {
                for (V2ReadingGroup group : groups1.getGroups()) {
                    List<V2ReadingDetail> detailList = group.getDetails();
                    for (V2ReadingDetail detail : detailList) {
                        if (detail.getDetailType() == 2) {
                            detail.setPointsReachLevel(4); //最终练习过关，将所有专题标识为100%过关
                            detail.setCurrentPoints(detail.getTotalPoints());
                            detail.setSubjectCompletedStatus(1);
                            ReadingListAdapter readingAdapter = adaptersByReadingId.get(groups1.getReadingId() + "");
                            if (readingAdapter != null) {
                                readingAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    private class ReadingGroupViewHolder extends RecyclerView.ViewHolder {
        public final TextView readingNameView;
        public final TabLayout tabLayout;
        public final RecyclerView itemsView;
        public final View emptyView;

        public ReadingGroupViewHolder(View view) {
            super(view);

            readingNameView = (TextView) findView(view, R.id.tv_reading_name);
            tabLayout = (TabLayout) findView(view, R.id.tabs);
            itemsView = (RecyclerView) findView(view, R.id.ls_reading_items);
            emptyView = findView(view, R.id.empty_view);

        }
    }
}

/*
 * Shows the options for one level of the freedom filter and returns the one the user picks. The
 * extras give the level ("filter"), the parent id and the currently selected id. loadFilterBoxes
 * fetches the options for that level and parent, puts a default box at the front and marks the box
 * whose id equals the selected id. A tap makes the tapped id the only selected one and records its
 * id and name. The OK button returns them as "filterId" and "filterName" with RESULT_OK.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.v2.PracticeSelectBoxAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.v2.V2PracticeFreedomSelectBox;
import com.valleto.classes.valleto.utils.GsonUtils;

import java.util.List;

public class PracticeFreedomSelectActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private PracticeSelectBoxAdapter adapter;
    private TextView okButton;
    private int filterType;
    private int filterId;
    /**
     * Starts as the caller's current choice and is replaced by each tap; OK returns whatever value
     * it holds then.
     */
    private int selectedFilterId;
    private List<V2PracticeFreedomSelectBox> filterBoxes;
    /**
     * Set only by a tap, so pressing OK without tapping returns the incoming id with a null name.
     */
    private String selectedFilterName;

    @Override
    protected int getLayoutResId() {
        return R.layout.v2_activity_practice_chapter_select;
    }

    private void loadFilterBoxes() {
        String getUrl = ApiUrls.buildCommonListFilterUrl(filterType, filterId);
        sendGetRequest(getUrl, new BaseResponseListener(this) {
            @Override
            protected void processResponse(String responseJson) {
                BaseResponse<List<V2PracticeFreedomSelectBox>> response = GsonUtils.fromJsonStringType(responseJson, new TypeToken<BaseResponse<List<V2PracticeFreedomSelectBox>>>() {
                }.getType());
                filterBoxes = response.getData();
                // The default box is inserted before the marking loop, so it is pre-selected when
                // its id equals selectedFilterId.
                filterBoxes.add(0, V2PracticeFreedomSelectBox.getDefaultSelectBox());

                // Every box whose id equals selectedFilterId is marked, not only the first one.
                for (V2PracticeFreedomSelectBox filterBox : filterBoxes) {
                    if (filterBox.getFilterId() == selectedFilterId) {
                        filterBox.setSelected(true);
                    }
                }
                adapter.setData(filterBoxes);
            }
        });
    }

    @Override
    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.tv_toolbar_ok:
                Intent i = new Intent();
                i.putExtra("filterId", selectedFilterId);
                i.putExtra("filterName", selectedFilterName);
                setResult(RESULT_OK, i);
                finish();
                break;
        }
    }

    @Override
    protected void initView() {
        okButton = findViewById2(R.id.tv_toolbar_ok);
        recyclerView = findViewById2(R.id.rv_select_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // No item animator is set, so the full notifyDataSetChanged after each tap redraws the
        // selection without animation.
        recyclerView.setItemAnimator(null);

        adapter = new PracticeSelectBoxAdapter(this);
        recyclerView.setAdapter(adapter);

        // These extras must be read before loadFilterBoxes, which builds its URL from filterType
        // and filterId and matches against selectedFilterId.
        filterType = getIntExtra2("filter");
        filterId = getIntExtra2("filterId");
        selectedFilterId = getIntExtra2("selectedFilterId");

        loadFilterBoxes();
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2PracticeFreedomSelectBox>() {
            @Override
            public void onItemClick(int position, V2PracticeFreedomSelectBox item) {

                // Selection is decided by id rather than by position, so after a tap exactly the
                // boxes sharing the tapped id are selected and all others are cleared.
                for (V2PracticeFreedomSelectBox filterBox : filterBoxes) {
                    if (filterBox.getFilterId() == item.getFilterId()) {
                        filterBox.setSelected(true);
                    } else {
                        filterBox.setSelected(false);
                    }
                }
                selectedFilterId = item.getFilterId();
                selectedFilterName = item.getFilterName();
                item.setSelected(true);
                // The whole list is redrawn because a tap can change the selected flag on any row.
                adapter.notifyDataSetChanged();
            }
        });

        setOnClickListeners(okButton);
    }
}

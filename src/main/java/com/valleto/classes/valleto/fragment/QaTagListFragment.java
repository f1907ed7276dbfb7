/*
 * Lets the user pick question tags on two levels. Top-level tags (category "C") come from the CPA
 * tag info endpoint and are drawn into one flow layout. Clicking one clears the selection, shows
 * the CPA tip for the CPA category, and draws that tag's sub-tags (category "B") into a second
 * layout. Tag ids picked on both levels collect in selectedTagIds. Confirm returns them as a JSON
 * array in the "tags-text" extra with RESULT_OK and finishes the activity. Tags listed in the
 * "selected-tags" argument, or named like the course, are clicked in code while they are drawn.
 */
package com.valleto.classes.valleto.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.v2.V2CpaInfo;
import com.valleto.classes.valleto.model.v2.V2QaTag;
import com.valleto.classes.valleto.model.v2.V2TagResponse;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A simple {@link Fragment} subclass.
 */
public class QaTagListFragment extends BaseFragment {

    private LinearLayout tagListLayout;
    private FlowLayout tagsLayout;
    private FlowLayout subTagsLayout;
    /**
     * Cached after the first load so that loadTags can redraw without a new request.
     */
    private List<V2QaTag> tags;
    private V2CpaInfo cpaInfo;
    private TextView confirmButton;

    /**
     * Ids currently selected across both levels; this set is what confirm returns.
     */
    private Set<Integer> selectedTagIds;
    private List<HashSet<Integer>> subTagSets;

    private View subTagTipView;
    private TextView subTagTipText;

    /**
     * Replaced in initViews by the "selected-tags" argument list; renderTags reads it to decide
     * which tags to preselect.
     */
    private ArrayList<Integer> selectedTags = new ArrayList<>();
    private String courseName = null;

    private List<FlowLayout> flowLayouts = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_qa_tag_list;
    }

    @Override
    protected void initViews(View rootView) {
        selectedTagIds = new HashSet<>();
        selectedTags = getArguments().getIntegerArrayList("selected-tags");
        courseName = getArguments().getString("courseName");

        tagsLayout = (FlowLayout)findView(rootView,R.id.v_tags);
        subTagsLayout = (FlowLayout)findView(rootView,R.id.v_sub_tags);
        subTagTipView = findView(rootView,R.id.v_sub_tag_tip);
        subTagTipText = (TextView) findView(rootView,R.id.tv_sub_tag_tip);
        tagListLayout = (LinearLayout) findView(rootView,R.id.v_tag_list);
        confirmButton = (TextView) findView(rootView,R.id.tv_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resultIntent = new Intent();
                // With nothing selected, a toast is shown, no result is set and the screen stays
                // open.
                if(selectedTagIds.size()==0){
                    ToastUtils.showToast("必须选择一个标签");
                    return;
                }

                // The list follows the HashSet's iteration order, so the returned ids carry no
                // guaranteed order.
                List<Integer> selectedTags = new ArrayList<Integer>();
                for(Integer tagId:selectedTagIds){
                    selectedTags.add(tagId);
                }

                // flatten the tags to qa-tag-id
                resultIntent.putExtra("tags-text",GsonUtils.toJson(selectedTags));
                getBaseActivity().setResult(Activity.RESULT_OK,resultIntent);
                getBaseActivity().finish();
            }
        });

        loadTags();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onViewClick(int id) {

    }

    @Override
    protected String getPageName() {
        return "QATagListFragment";
    }

    private void loadTags(){
        // With tags already cached, the top level is redrawn without a request.
        if(tags!=null){
            renderTags(tagsLayout,tags,"C");
            return;
        }
        requestGet("https://learning.example/api/nuxt/qa/cpataginfo", new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String r) {
                BaseResponse<V2TagResponse> response = (BaseResponse) GsonUtils.fromJsonStringType(r,new TypeToken<BaseResponse<V2TagResponse>>(){}.getType());
                // cpaInfo is kept for showCpaTip, which hides the tip when it is null.
                cpaInfo = response.getData().getCpainfo();
                tags = response.getData().getTags();

                renderTags(tagsLayout,tags,"C");
            }
        });
    }

    // hides and resets the second flow layout when none of the selected tags belongs to the first tag set
    private void updateSubTagVisibility(){
        Set<Integer> firstTagSet = subTagSets.get(0);
        boolean hasSelectedTag = false;
        for(Integer tagId:selectedTagIds){
            if(firstTagSet.contains(tagId)){
                hasSelectedTag = true;
                break;
            }
        }

        // Clearing selectedTagIds here drops every selection, not only the sub-level ones.
        if(!hasSelectedTag){
            ViewGroup subLayout = flowLayouts.get(1);
            for(int i=0;i<subLayout.getChildCount();++i){
                TextView tagView = (TextView) subLayout.getChildAt(i);
                tagView.setSelected(false);
                tagView.setBackgroundResource(R.drawable.bg_qa_tag);
            }
            subLayout.setVisibility(View.GONE);
            selectedTagIds.clear();
        }else{
            flowLayouts.get(1).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the whole id set, including sub-tag ids, resets every top-level view and hides the
     * CPA tip.
     */
    private void clearTagSelection(){
        selectedTagIds.clear();
        for(int i=0;i<tagsLayout.getChildCount();++i){
            TextView tagView = (TextView) tagsLayout.getChildAt(i);
            tagView.setSelected(false);
            tagView.setBackgroundResource(R.drawable.bg_qa_tag);
        }

        subTagTipView.setVisibility(View.GONE);
    }

    /**
     * Removes only the ids of sub-tag views, so the top-level choice survives and at most one
     * sub-tag stays selected.
     */
    private void clearSubTagSelection(){
        for(int i=0;i<subTagsLayout.getChildCount();++i){
            TextView tagView = (TextView) subTagsLayout.getChildAt(i);
            tagView.setSelected(false);
            tagView.setBackgroundResource(R.drawable.bg_qa_tag);

            V2QaTag qaTag = (V2QaTag)tagView.getTag();
            selectedTagIds.remove(qaTag.getTagId());
        }
    }

    /**
     * Rebuilds the layout from scratch; each view carries its V2QaTag as the view tag, which the
     * click handler and clearSubTagSelection read back.
     */
    private void renderTags(final FlowLayout layout, List<V2QaTag> tags,final String category){
        HashSet<Integer> selectedTagsSet = new HashSet<Integer>(this.selectedTags);

        layout.removeAllViews();
        int margin = DensityUtils.dpToPx(10);
        for(final V2QaTag tag:tags){
            TextView tagView = new TextView(getContext());
            // setTextAppearance(int) exists only from API 23; older versions use the Context
            // overload.
            if(Build.VERSION.SDK_INT<23){
                tagView.setTextAppearance(getContext(),R.style.pztag);
            }else{
                tagView.setTextAppearance( R.style.pztag);
            }
            tagView.setBackgroundResource(R.drawable.bg_qa_tag);
            int horizontalPadding = DensityUtils.dpToPx(12);
            int verticalPadding = DensityUtils.dpToPx(3);
            tagView.setPadding(horizontalPadding,verticalPadding,horizontalPadding,verticalPadding);

            tagView.setText(tag.getTagName());
            tagView.setTag(tag);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    V2QaTag qaTag = (V2QaTag)v.getTag();

                    // clearTagSelection has already unselected every top-level view, including
                    // this one, so the toggle below always ends with the clicked top-level tag
                    // selected.
                    if("C".equals(category)){
                        clearTagSelection();
                        if("CPA".equals(qaTag.getTagCategory())){
                            showCpaTip(cpaInfo);
                        }

                        // 显示二级标签
                        renderTags(subTagsLayout,tag.getSubTags(),"B");
                    }

                    // Likewise, after clearSubTagSelection the toggle always selects the clicked
                    // sub-tag.
                    if("B".equals(category)){
                        clearSubTagSelection();
                    }

                    if(v.isSelected()){
                        v.setSelected(false);
                        v.setBackgroundResource(R.drawable.bg_qa_tag);
                        selectedTagIds.remove(qaTag.getTagId());
                    }else{
                        v.setSelected(true);
                        v.setBackgroundResource(R.drawable.bg_qa_tag_selected);
                        selectedTagIds.add(qaTag.getTagId());
                    }
                }
            });

            // performClick runs the handler as if the tag were tapped; because the view is not yet
            // added, the clear steps only reset views added before it.
            if(selectedTagsSet.contains(tag.getTagId())){
                selectedTagIds.add(tag.getTagId());
                tagView.performClick();
            }

            // Skipped if the tag is already selected; a null courseName never matches, because
            // equalsIgnoreCase returns false for null.
            if(!tagView.isSelected() && tag.getTagName().equalsIgnoreCase(courseName)){
                selectedTagIds.add(tag.getTagId());
                tagView.performClick();
            }

            // The spacing is set on every pass with the same 10 dp value.
            layout.setHorizontalSpacing(margin);
            layout.setVerticalSpacing(margin);
            layout.addView(tagView);
        }
    }

    private void showCpaTip(V2CpaInfo cpaInfo){
        if(cpaInfo==null){
            subTagTipView.setVisibility(View.GONE);
            return;
        }

        // Fills the HTML template with four cpaInfo values in order: points per question, free
        // questions, asking chances and bonus points.
        String cpaTip =String.format("CPA分类问题的提问说明：<br/><small><p>学员每提出一个CPA分类的问题会消耗%1$s积分。购买任意一门CPA课程后可获得%2$s次免积分提问机会。</p>" +
                "您当前的免积分提问次数为(%3$s)次，您当前的积分为(%4$s)分。</small>",cpaInfo.getPointsPerQuestion(),cpaInfo.getFreeQuestions(),cpaInfo.getAskingChances(),cpaInfo.getBonusPoint());
        subTagTipText.setText(Html.fromHtml(cpaTip));
        subTagTipView.setVisibility(View.VISIBLE);
    }
}

/*
 * Renders a grouped course list in a RecyclerView with sticky group headers. Each V2CourseGroup
 * item supplies its own row type through getItemType. createItemViewHolder turns that type into
 * one of six layouts and holders, and bindItemViewHolder fills the holder after checking its
 * class. Headers are grouped by the item's group type and styled by the type of the row they head.
 * Course cards with flash-card and question-bank panels hand off to three status binders, which
 * share applyArrowStyle to mark a label open or closed. Clicks go to an optional
 * OnCourseActionListener.
 */
package com.valleto.classes.valleto.adapter.v2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.model.v2.V2CourseGroup;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

/**
 * Items are V2CourseGroup rows; the header adapter interface lets a sticky-header decoration ask
 * this adapter for header ids and header views.
 */
public class CourseAdapter2 extends BaseRecyclerAdapter<V2CourseGroup> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Row view types; they are compared with getItemType of the model, so an item must report one
     * of these to get a holder and a header style.
     */
    public static final int TYPE_MOCK_HEADER = 10;
    public static final int TYPE_FLASH_CARD_COURSE = 11;
    public static final int TYPE_FINANCE_COURSE = 12;
    public static final int TYPE_ACTIVITY_COURSE = 13;
    public static final int TYPE_FREE_COURSE = 14;
    public static final int TYPE_NO_COURSE = 900;

    /**
     * Text prefixes joined to bound values, e.g. EXPIRE_PREFIX followed by the expire date.
     */
    public static final String EXPIRE_PREFIX = "有效期至：";
    public static final String STUDIED_PREFIX = "已学：";
    public static final String LEVEL_PREFIX = "LEVEL：";
    public static final String COMPLETED_SUFFIX = " Completed";

    private Context context;
    /**
     * Optional; every click handler checks it for null, so rows still work when no listener is
     * set. It is held as a raw type, so callbacks receive the V2CourseGroup item as the course.
     */
    private OnCourseActionListener actionListener;

    public CourseAdapter2(Context context) {
        this.context = context;
    }

    public void setActionListener(OnCourseActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the six constants above.
        RecyclerView.ViewHolder holder = null;

        if (TYPE_FLASH_CARD_COURSE == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_course_with_flash_card, parent, false);
            holder = new CourseViewHolder(view);

        } else if (TYPE_FINANCE_COURSE == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_finance_course, parent, false);
            holder = new FinanceCourseViewHolder(view);
        } else if (TYPE_MOCK_HEADER == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_mock_header, parent, false);
            holder = new MockHeaderViewHolder(view);
        } else if (TYPE_FREE_COURSE == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_free_course_home, parent, false);
            holder = new FreeCourseViewHolder(view);
        } else if (TYPE_ACTIVITY_COURSE == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_activity_course, parent, false);
            holder = new ActivityCourseViewHolder(view);
        } else if (TYPE_NO_COURSE == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_no_course, parent, false);
            holder = new NoCourseViewHolder(view);
        }
        return holder;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the course id, so two rows with the same course id report the same id.
        return items.get(position).getCourseId();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type is used only when the base adapter reports type 1; any other value
        // from the base adapter is passed through unchanged.
        int type = super.getItemViewType(position);
        if (1 == type) {
            return items.get(position).getItemType();
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // One header layout serves every group; onBindHeaderViewHolder shows or hides its parts
        // for each group.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_item_course_group, parent, false);
        return new CourseGroupViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        //binding group name view
        CourseGroupViewHolder groupHolder = (CourseGroupViewHolder) holder;
        // The header takes its name and style from the item at the given row position.
        String groupName = items.get(position).getGroupName();
        int margin12 = DensityUtils.dpToPx(12);
        int margin24 = DensityUtils.dpToPx(24);
        // New params are built on each bind, so margins from a recycled header never carry over.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // mock header: no group name shown
        if (items.get(position).getItemType() == TYPE_MOCK_HEADER) {
            // Mock-header and no-course groups hide both the activity bar and the name and keep
            // 12dp margins on every side.
            groupHolder.activityGroupBar.setVisibility(View.GONE);
            groupHolder.groupNameView.setVisibility(View.GONE);
            layoutParams.setMargins(margin12, margin12, margin12, margin12);
        } else if (items.get(position).getItemType() == TYPE_ACTIVITY_COURSE) {
            // Activity groups show the separate activity bar in place of the plain group name.
            groupHolder.activityGroupBar.setVisibility(View.VISIBLE);
            groupHolder.groupNameView.setVisibility(View.GONE);
            layoutParams.setMargins(margin12, margin12, margin12, margin12);
        } else if (items.get(position).getItemType() == TYPE_NO_COURSE) {
            groupHolder.activityGroupBar.setVisibility(View.GONE);
            groupHolder.groupNameView.setVisibility(View.GONE);
            layoutParams.setMargins(margin12, margin12, margin12, margin12);
        } else if (items.get(position).getItemType() == TYPE_FLASH_CARD_COURSE) {
            groupHolder.activityGroupBar.setVisibility(View.GONE);
            groupHolder.groupNameView.setVisibility(View.VISIBLE);
            groupHolder.groupNameView.setText(groupName);
            // Flash-card groups get a 24dp top margin instead of 12dp; every other branch uses
            // 12dp on all four sides.
            layoutParams.setMargins(margin12, margin24, margin12, margin12);
        } else {
            // Any other item type, such as finance or free courses, shows the plain group name.
            groupHolder.activityGroupBar.setVisibility(View.GONE);
            groupHolder.groupNameView.setText(groupName);
            groupHolder.groupNameView.setVisibility(View.VISIBLE);
            layoutParams.setMargins(margin12, margin12, margin12, margin12);
        }
        // The params are applied to the name view even when it is hidden, so the margins are ready
        // if a later bind shows it.
        groupHolder.groupNameView.setLayoutParams(layoutParams);
    }

    @Override
    public long getHeaderId(int position) {
        // Adjacent rows with the same group type share one sticky header; a new header starts
        // where the value changes.
        return items.get(position).getGroupType();
    }

    @Override
    public void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position, final V2CourseGroup item) {
        // A holder is an instance of only one of these classes, so the separate if blocks act as a
        // switch on the holder type.
        if (holder instanceof CourseViewHolder) {
            final CourseViewHolder courseHolder = (CourseViewHolder) holder;
            courseHolder.nameView.setText(item.getCourseName());

            if (TextUtils.isEmpty(item.getCourseType()) || item.getCourseStatus() == 0) {
                courseHolder.typeNameView.setVisibility(View.GONE);
            } else {
                courseHolder.typeNameView.setVisibility(View.VISIBLE);
                courseHolder.typeNameView.setText(item.getCourseType());
            }
            courseHolder.typeNameView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.getCourseType())) {
                courseHolder.typeNameView.setVisibility(View.VISIBLE);
                courseHolder.typeNameView.setText(item.getCourseType());
            }
            courseHolder.expireDateView.setText(item.getExpireDateText());
            // The colour strip takes its background resource from the item; invalidate asks for a
            // redraw.
            courseHolder.colorView.setBackgroundResource(item.getCssClassBgRes());
            courseHolder.colorView.invalidate();

            courseHolder.notOpenView.setVisibility(View.GONE);

            // Unredeemed courses collapse the card to a 90dp strip showing the not-open view;
            // redeemed ones show the content area with its three panels.
            if (item.isHasRedeemed()) {
                courseHolder.contentView.setVisibility(View.VISIBLE);
                courseHolder.notOpenView.setVisibility(View.GONE);

                ViewGroup.LayoutParams layoutParams = courseHolder.cardView.getLayoutParams();
                // Worked case: courseStatus 0, flashCardStatus 3 and questionLibStatus 1 give
                // 150dp; any other mix, such as courseStatus 1, gives 140dp.
                if (item.getCourseStatus() == 0 && item.getFlashCardStatus() == 3 && item.getQuestionLibStatus() == 1) {
                    layoutParams.height = DensityUtils.dpToPx(150); //设置行布局高度
                } else {
                    layoutParams.height = DensityUtils.dpToPx(140); //设置行布局高度
                }
                courseHolder.cardView.setLayoutParams(layoutParams);

                // The three binders write to separate views, so their order does not change the
                // result.
                bindCourseStatus(item, courseHolder);
                bindFlashCardStatus(item, courseHolder);
                bindQuestionLibStatus(item, courseHolder);
            } else {
                courseHolder.contentView.setVisibility(View.GONE);
                courseHolder.notOpenView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = courseHolder.cardView.getLayoutParams();
                layoutParams.height = DensityUtils.dpToPx(90); //设置行布局高度
                courseHolder.cardView.setLayoutParams(layoutParams);
            }

            // Listeners are replaced on every bind and capture this bind's position and item.
            // Unredeemed cards get them too.
            courseHolder.studyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onCourseStudyClick(position, item);
                    }
                }
            });
            courseHolder.questionLibStudyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onQuestionLibClick(position, item);
                    }
                }
            });
            courseHolder.flashcardStudyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onFlashCardClick(position, item);
                    }
                }
            });
        }
        if (holder instanceof FinanceCourseViewHolder) {
            FinanceCourseViewHolder financeHolder = (FinanceCourseViewHolder) holder;

            financeHolder.nameView.setText(item.getCourseName());

            // Glide loads the icon into the image view using the context given to the adapter.
            Glide.with(context).load(item.getCourseIcon()).into(financeHolder.iconView);

            financeHolder.expireDateView.setText(EXPIRE_PREFIX + item.getExpireDate());
            // Worked example: a completed rate of 0.456 becomes 45.6, rounds to 46 and shows the
            // studied prefix followed by 46%.
            financeHolder.progressView.setText(STUDIED_PREFIX + Math.round(item.getCompletedRate() * 100) + "%");
        }
        if (holder instanceof MockHeaderViewHolder) {
            MockHeaderViewHolder mockHeaderViewHolder = (MockHeaderViewHolder) holder;
        }

        if (holder instanceof NoCourseViewHolder) {
            NoCourseViewHolder noCourseViewHolder = (NoCourseViewHolder) holder;
        }

        if (holder instanceof FreeCourseViewHolder) {
            FreeCourseViewHolder freeCourseViewHolder = (FreeCourseViewHolder) holder;

            freeCourseViewHolder.nameView.setText(item.getCourseName());
            Glide.with(context).load(item.getCourseIcon()).into(freeCourseViewHolder.iconView);
        }

        if (holder instanceof ActivityCourseViewHolder) {
            ActivityCourseViewHolder activityHolder = (ActivityCourseViewHolder) holder;
            activityHolder.progressView.setText(STUDIED_PREFIX + Math.round(item.getCompletedRate() * 100));
            activityHolder.expireDateView.setText(EXPIRE_PREFIX + item.getExpireDate());
            activityHolder.nameView.setText(item.getCourseName());
            //判断是否最后一个元素
            if (position < items.size()) {
                //判断是否同类型元素
                if (position + 1 >= items.size() || items.get(position + 1).getItemType() != TYPE_ACTIVITY_COURSE) {
                    // The last row of a run of activity courses hides its splitter and takes the
                    // rounded-bottom background. Example: with rows [activity, activity, finance],
                    // row 0 keeps its splitter and row 1 loses it.
                    activityHolder.splitterView.setVisibility(View.GONE);
                    activityHolder.activityCourseView.setBackgroundResource(R.drawable.v2_shape_corner_down);
                } else {
                    activityHolder.splitterView.setVisibility(View.VISIBLE);
                    activityHolder.activityCourseView.setBackgroundResource(R.drawable.v2_shape_corner_left_right);
                }
            }
        }
    }

    /**
     * Status 1 and 2 both dim the label and show the not-open text with different wording; status
     * 3 opens the panel and shows the card count. Any other value writes nothing, so the views
     * keep what the recycled holder last showed.
     */
    private void bindFlashCardStatus(V2CourseGroup item, CourseViewHolder courseHolder) {
        if (item.getFlashCardStatus() == 1) {
            // 卡片未开放
            applyArrowStyle(courseHolder.flashcardLabelView, false);
            courseHolder.cardNotOpenView.setVisibility(View.VISIBLE);
            courseHolder.cardNotOpenView.setText("暂未开放");

            courseHolder.flashcardCountLabelView.setVisibility(View.GONE);
            courseHolder.flashcardCountView.setVisibility(View.GONE);
            courseHolder.flashcardStudyView.setBackgroundResource(R.drawable.v2_course_panel_not_open_bg);
        } else if (item.getFlashCardStatus() == 2) {
            // 卡片未购买
            applyArrowStyle(courseHolder.flashcardLabelView, false);
            courseHolder.cardNotOpenView.setText("未购买");
            courseHolder.cardNotOpenView.setVisibility(View.VISIBLE);

            courseHolder.flashcardCountLabelView.setVisibility(View.GONE);
            courseHolder.flashcardCountView.setVisibility(View.GONE);

            courseHolder.flashcardStudyView.setBackgroundResource(R.drawable.v2_course_panel_not_open_bg);
        } else if (item.getFlashCardStatus() == 3) {
            applyArrowStyle(courseHolder.flashcardLabelView, true);

            courseHolder.cardNotOpenView.setVisibility(View.GONE);

            courseHolder.flashcardCountLabelView.setVisibility(View.VISIBLE);
            courseHolder.flashcardCountView.setVisibility(View.VISIBLE);

            courseHolder.flashcardStudyView.setBackgroundResource(R.drawable.v2_course_panel_bg);
            // Appending an empty string passes the count to setText as text.
            courseHolder.flashcardCountView.setText(item.getFlashCardCount() + "");
        }
    }

    /**
     * Only courseStatus 1 counts as bought. Every other value, 0 included, dims the study label,
     * shows the not-bought text and hides the division level.
     */
    private void bindCourseStatus(V2CourseGroup item, CourseViewHolder courseHolder) {
        if (item.getCourseStatus() == 1) {
            // 课程已购买
            applyArrowStyle(courseHolder.studyLabelView, true);
            courseHolder.notBuyView.setVisibility(View.GONE);

            courseHolder.divisionLevelLabelView.setVisibility(View.VISIBLE);
            courseHolder.divisionLevelView.setVisibility(View.VISIBLE);

            courseHolder.studyButton.setBackgroundResource(R.drawable.v2_course_panel_bg);
            courseHolder.divisionLevelView.setText(item.getDivisionText());
            // getDivisionTextColor must return a colour resource id, which getColor resolves to
            // the actual colour.
            courseHolder.divisionLevelView.setTextColor(context.getResources().getColor(item.getDivisionTextColor()));
        } else {
            // course not buy
            applyArrowStyle(courseHolder.studyLabelView, false);
            courseHolder.notBuyView.setVisibility(View.VISIBLE);

            courseHolder.divisionLevelLabelView.setVisibility(View.GONE);
            courseHolder.divisionLevelView.setVisibility(View.GONE);

            courseHolder.studyButton.setBackgroundResource(R.drawable.v2_course_panel_not_open_bg);
        }
    }

    /**
     * Only questionLibStatus 0 and 1 are handled; other values leave the panel as last bound. An
     * open panel shows the item's completion rate text.
     */
    private void bindQuestionLibStatus(V2CourseGroup item, CourseViewHolder courseHolder) {
        if (item.getQuestionLibStatus() == 0) {
            applyArrowStyle(courseHolder.questionLibLabelView, false);
            courseHolder.questionLibNotOpenView.setVisibility(View.VISIBLE);

            courseHolder.questionLibRateLabelView.setVisibility(View.GONE);
            courseHolder.questionLibRateView.setVisibility(View.GONE);

            courseHolder.questionLibStudyView.setBackgroundResource(R.drawable.v2_course_panel_not_open_bg);
        } else if (item.getQuestionLibStatus() == 1) {
            applyArrowStyle(courseHolder.questionLibLabelView, true);
            courseHolder.questionLibNotOpenView.setVisibility(View.GONE);

            courseHolder.questionLibRateLabelView.setVisibility(View.VISIBLE);
            courseHolder.questionLibRateView.setVisibility(View.VISIBLE);

            courseHolder.questionLibStudyView.setBackgroundResource(R.drawable.v2_course_panel_bg);
            courseHolder.questionLibRateView.setText(item.getCompleteRateText());
        }
    }

    /**
     * Open labels get full opacity and a 17dp right arrow. Closed ones drop to 40% opacity with no
     * drawable, which also clears an arrow left by a recycled holder.
     */
    private void applyArrowStyle(TextView labelView, boolean isOpen) {
        int arrowWheight = DensityUtils.dpToPx(17);

        if (isOpen) {
            // setCompoundDrawables draws with the drawable's own bounds, which a freshly loaded
            // drawable leaves empty. This is why explicit square bounds are set before it is
            // attached.
            Drawable arrowRight = ContextCompat.getDrawable(context, R.drawable.ic_keyboard_arrow_right);
            // 这一步必须要做,否则不会显示.
            arrowRight.setBounds(0, 0, arrowWheight, arrowWheight);
            labelView.setAlpha(1.0f);
            labelView.setCompoundDrawables(null, null, arrowRight, null);
        } else {
            labelView.setAlpha(0.4f);
            labelView.setCompoundDrawables(null, null, null, null);
        }

    }


    /**
     * Holds the course card: name, colour strip, type and expiry at the top, then the not-open
     * strip or the content area with the course-study, flash-card and question-bank panels. Each
     * panel has a label, a not-open or not-bought text and a value.
     */
    private class CourseViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView colorView;
        public final TextView typeNameView;
        public final TextView expireDateView;
        public final View cardView;

        //not open
        public final View notOpenView;
        //opended
        public final View contentView;
        public final TextView divisionLevelLabelView;
        public final TextView divisionLevelView;

        public final View studyButton;
        public final TextView notBuyView;
        public final TextView studyLabelView;

        public final View flashcardStudyView;
        public final TextView flashcardLabelView;
        public final TextView cardNotOpenView;
        public final TextView flashcardCountLabelView;
        public final TextView flashcardCountView;

        public final View questionLibStudyView;
        public final TextView questionLibLabelView;
        public final TextView questionLibRateLabelView;
        public final TextView questionLibRateView;
        public final TextView questionLibNotOpenView;


        public CourseViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) findView(itemView, R.id.tv_course_name);
            colorView = (TextView) findView(itemView, R.id.tv_course_color);

            notOpenView = findView(itemView, R.id.tv_not_open);
            contentView = findView(itemView, R.id.v_course_content);

            //課程已開放
            divisionLevelLabelView = (TextView) findView(itemView, R.id.tv_division_level_label);
            divisionLevelView = (TextView) findView(itemView, R.id.tv_division_level);

            typeNameView = (TextView) findView(itemView, R.id.tv_course_type_name);
            expireDateView = (TextView) findView(itemView, R.id.tv_expire_date);
            studyButton = findView(itemView, R.id.v_course_study);
            notBuyView = (TextView) findView(itemView, R.id.tv_course_not_buy);
            studyLabelView = (TextView) findView(itemView, R.id.tv_course_study_label);

            cardView = findView(itemView, R.id.cardview);
            flashcardStudyView = findView(itemView, R.id.v_flashcard_study);
            flashcardLabelView = (TextView) findView(itemView, R.id.tv_flashcard_label);
            cardNotOpenView = (TextView) findView(itemView, R.id.tv_card_not_open);
            flashcardCountLabelView = (TextView) findView(itemView, R.id.tv_flashcard_count_label);
            flashcardCountView = (TextView) findView(itemView, R.id.tv_flashcard_count);

            questionLibStudyView = findView(itemView, R.id.v_question_lib_study);
            questionLibLabelView = (TextView) findView(itemView, R.id.tv_question_lib_label);
            questionLibRateLabelView = (TextView) findView(itemView, R.id.tv_question_lib_complete_rate_label);
            questionLibRateView = (TextView) findView(itemView, R.id.tv_question_lib_complete_rate);
            questionLibNotOpenView = (TextView) findView(itemView, R.id.tv_question_lib_not_open);
        }
    }

    /**
     * Header views: the plain group name and the activity bar, switched per group in
     * onBindHeaderViewHolder.
     */
    private class CourseGroupViewHolder extends RecyclerView.ViewHolder {
        public final TextView groupNameView;
        public final View activityGroupBar;
        public final TextView activityGroupNameView;

        public CourseGroupViewHolder(View itemView) {
            super(itemView);
            activityGroupBar = findView(itemView, R.id.v_activity_group_name);
            groupNameView = (TextView) findView(itemView, R.id.tv_course_group_name);
            activityGroupNameView = (TextView) findView(itemView, R.id.tv_activity_group_name);
        }
    }

    /**
     * Finance course rows: name, icon loaded with Glide, studied percentage and expiry date.
     */
    private class FinanceCourseViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ImageView iconView;
        public final TextView progressView;
        public final TextView expireDateView;

        public FinanceCourseViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) findView(itemView, R.id.tv_course_name);
            iconView = (ImageView) findView(itemView, R.id.iv_course_icon);
            progressView = (TextView) findView(itemView, R.id.tv_progress);
            expireDateView = (TextView) findView(itemView, R.id.tv_expire_date);
        }
    }

    /**
     * Mock-header and no-course rows show fixed layouts; bindItemViewHolder writes no data into
     * them.
     */
    private class MockHeaderViewHolder extends RecyclerView.ViewHolder {
        private View mockView;

        public MockHeaderViewHolder(View itemView) {
            super(itemView);
            mockView = findView(itemView, R.id.v_mock);
        }
    }

    /**
     * Free course rows show only an icon and a name.
     */
    private class FreeCourseViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView nameView;

        public FreeCourseViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) findView(itemView, R.id.iv_course_icon);
            nameView = (TextView) findView(itemView, R.id.tv_course_name);

        }
    }

    /**
     * Activity course rows; splitterView and the background of activityCourseView are switched by
     * whether the next row is also an activity course.
     */
    private class ActivityCourseViewHolder extends RecyclerView.ViewHolder {
        public final TextView progressView;
        public final ImageView iconView;
        public final TextView nameView;
        public final TextView expireDateView;
        public final View splitterView;
        public final View activityCourseView;

        public ActivityCourseViewHolder(View itemView) {
            super(itemView);
            progressView = (TextView) findView(itemView, R.id.tv_progress);
            iconView = (ImageView) findView(itemView, R.id.iv_course_icon);
            nameView = (TextView) findView(itemView, R.id.tv_course_name);
            expireDateView = (TextView) findView(itemView, R.id.tv_expire_date);
            splitterView = findView(itemView, R.id.v_spliter);
            activityCourseView = findView(itemView, R.id.v_activity_course);
        }
    }

    private class NoCourseViewHolder extends RecyclerView.ViewHolder {
        public NoCourseViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Generic in T, but this adapter calls it with V2CourseGroup items. Position is the row
     * position captured at the last bind.
     */
    public interface OnCourseActionListener<T> {
        public void onCourseStudyClick(int position, T course);

        public void onQuestionLibClick(int position, T course);

        public void onFlashCardClick(int position, T course);
    }
}

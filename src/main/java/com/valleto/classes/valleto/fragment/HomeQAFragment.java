/*
 * Hosts five question-list tabs in a ViewPager, plus a right-hand drawer that filters every tab by
 * course and book. Each tab's page is built once from a bundle holding the committed course tag,
 * book tag and a qa_type from 1 to 5. The drawer spinners only edit pending choices: course tags
 * are fetched once and cached, and picking a course fills the book spinner from that course's
 * tags. Closing the drawer copies the spinner selections into selectedCourse and selectedBook,
 * then reloads every tab's list with them. QACount events set badge counts on the three "my" tabs,
 * and the floating button opens the question editor for logged-in users.
 */
package com.valleto.classes.valleto.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.jauker.widget.BadgeView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.EditorQAActivity;
import com.valleto.classes.valleto.activity.QASearchResultActivity;
import com.valleto.classes.valleto.adapter.ModelPagerAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.FragmentPagerModel;
import com.valleto.classes.valleto.model.QABookTag;
import com.valleto.classes.valleto.model.QACount;
import com.valleto.classes.valleto.model.QACourseTag;
import com.valleto.classes.valleto.model.SpinnerOption;
import com.valleto.classes.valleto.model.Student;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.UrlUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Q&A 首页
 */
public class HomeQAFragment extends BaseFragment {
    /**
     * Request code for the question editor started by the floating button; onActivityResult only
     * passes results on to the superclass.
     */
    private static final int REQUEST_ASK_QUESTION = 999;
    private ModelPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FloatingActionButton askFab;
    private View rootView;
    private TextView searchButton;
    private ImageView filterButton;
    private DrawerLayout drawerLayout;
    private TextView courseLabel;
    private TextView bookLabel;
    private AppCompatSpinner courseSpinner;
    private ArrayAdapter<SpinnerOption> courseAdapter;
    private AppCompatSpinner bookSpinner;
    private ArrayAdapter<SpinnerOption> bookAdapter;
    private TextView filterConfirmButton;
    /**
     * The three badges are created in initViews and attached to the custom views of tabs 2, 3 and
     * 4, so onQACountMessage needs initViews to have run first.
     */
    private BadgeView myQuestionsBadge = null;
    private BadgeView myAnswersBadge = null;
    private BadgeView myFollowsBadge = null;

    /**
     * These lists back the spinner adapters and are changed in place followed by
     * notifyDataSetChanged. After initViews, index 0 always holds the matching "all" option.
     */
    private List<SpinnerOption> courseOptions = new ArrayList<>();
    private List<SpinnerOption> bookOptions = new ArrayList<>();
    /**
     * A value of 0 means no filter: onCourseTagSelected treats course 0 as a reset, and 0 is what
     * goes into each tab's bundle.
     */
    private SpinnerOption allCourseOption = new SpinnerOption(0, "All Course");
    private SpinnerOption allBookOption = new SpinnerOption(0, "All Books");
    /**
     * The committed filter, which changes only in onDrawerClosed. Until then, spinner selections
     * are pending and do not reach any list.
     */
    private SpinnerOption selectedCourse = allCourseOption;
    private SpinnerOption selectedBook = allBookOption;
    private SearchView searchView;
    private String keyword = "";
    private Toolbar toolbar;
    /**
     * Cached course tags from the server. This is null until the first successful response, and is
     * then reused by loadCourseTags instead of a new request.
     */
    private List<QACourseTag> courseTags = null;

    public static HomeQAFragment newInstance(String keyword) {
        HomeQAFragment fragment = new HomeQAFragment();
        fragment.setKeyword(keyword);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_qa;
    }

    @Override
    protected void initViews(View view) {
        // Lets this fragment's toolbar take part in the host activity's options menu.
        setHasOptionsMenu(true);
        tabLayout = findView(view, R.id.qa_tabs);
        rootView = findView(view, R.id.v_home_qa_root);
        filterButton = findView(view, R.id.iv_filter);
        filterConfirmButton = findView(view, R.id.tv_filter_confirm);
        searchButton = findView(view, R.id.iv_search);
        drawerLayout = findView(view, R.id.drawer);
        courseLabel = findView(view, R.id.tv_course_label);
        bookLabel = findView(view, R.id.tv_book_label);
        courseSpinner = findView(view, R.id.courseSpinner);
        bookSpinner = findView(view, R.id.bookSpinner);
        courseOptions.add(allCourseOption);
        // The adapter is built on courseOptions itself, so showCourseTags can rebuild that list
        // and just notify the adapter.
        courseAdapter = new ArrayAdapter<>(getBaseActivity(), R.layout.item_question_course_spinner, R.id.tv_name, courseOptions);
        courseSpinner.setAdapter(courseAdapter);
        bookOptions.add(allBookOption);
        bookAdapter = new ArrayAdapter<>(getBaseActivity(), R.layout.item_question_course_spinner, R.id.tv_name, bookOptions);
        bookSpinner.setAdapter(bookAdapter);
        // Only the course spinner has a listener. A change reloads the book options at once, while
        // the book choice is read only when the drawer closes.
        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int courseTagId = courseOptions.get(position).getValue();
                onCourseTagSelected(courseTagId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Shows the initial "All" texts before the drawer has ever been used.
        updateFilterLabels();
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Hides the ask button while the filter drawer is open; onDrawerClosed restores it
                // through updateFabVisibility.
                askFab.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Runs however the drawer closes (filter button, confirm button or a swipe), so
                // any close commits the spinner choices and refreshes every tab.
                selectedCourse = (SpinnerOption) courseSpinner.getSelectedItem();
                selectedBook = (SpinnerOption) bookSpinner.getSelectedItem();
                refreshChildFragments();
                updateFilterLabels();
                updateFabVisibility();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }
        });
        viewPager = findView(view, R.id.vp_question_tab);
        askFab = findView(view, R.id.fab_ask_question);
        toolbar = findView(view, R.id.qa_toolbar);
        toolbar.setTitle("有问必答");
        // Makes this fragment's toolbar the host activity's action bar, so collapseActionView in
        // onResume acts on it.
        getBaseActivity().setSupportActionBar(toolbar);
        // The page bundles are built from selectedCourse and selectedBook as they are now, which
        // is the "all" options (0, 0) when the view is first created.
        pagerAdapter = new ModelPagerAdapter(getChildFragmentManager(), buildPagerModels(), getBaseActivity());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // With five pages, a limit of 4 keeps every page alive while the user swipes between tabs.
        viewPager.setOffscreenPageLimit(4);
        // Tab indexes follow the page order in buildPagerModels. Indexes 2 to 4 are the "my" tabs
        // that get badges below.
        tabLayout.getTabAt(0).setCustomView(createTabView("最新"));
        tabLayout.getTabAt(1).setCustomView(createTabView("等待回答"));
        tabLayout.getTabAt(2).setCustomView(createTabView("我的问题"));
        tabLayout.getTabAt(3).setCustomView(createTabView("我的回答"));
        tabLayout.getTabAt(4).setCustomView(createTabView("我的关注"));
        myQuestionsBadge = new BadgeView(getBaseActivity());
        myQuestionsBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        myQuestionsBadge.setTargetView(tabLayout.getTabAt(2).getCustomView());
        myAnswersBadge = new BadgeView(getBaseActivity());
        myAnswersBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        myAnswersBadge.setTargetView(tabLayout.getTabAt(3).getCustomView());
        myFollowsBadge = new BadgeView(getBaseActivity());
        myFollowsBadge.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        myFollowsBadge.setTargetView(tabLayout.getTabAt(4).getCustomView());
        setClickListeners(askFab, filterButton, searchButton, filterConfirmButton);
        // Course tags are requested only if the device is online when the view is built. Otherwise
        // both spinners hold only their "all" option.
        if (NetworkUtils.isConnected(getContext())) {
            loadCourseTags();
        }
    }

    @Override
    protected void onViewClick(int id) {
        switch (id) {
            case R.id.iv_filter:
                // The filter button toggles the drawer that slides from the right edge.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;
            case R.id.fab_ask_question:
                // Users who are not logged in are sent to login, and the editor is not opened.
                if (!getBaseActivity().isLogin()) {
                    getBaseActivity().gotoLoginV3(false);
                    return;
                }
                Intent intent = new Intent(getBaseActivity(), EditorQAActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("TITLE_PARAM", "");
                bundle.putInt("QA_TYPE_PARAM", 1);
                // The editor's initial content goes through UrlUtils' cache, not the bundle, so it
                // is reset to empty here before each new question.
                UrlUtils.putCached("CONTENT_PARAM", "");
                bundle.putString("TITLE_PLACEHOLDER_PARAM", getString(R.string.new_question_title_placeholder));
                bundle.putString("CONTENT_PLACEHOLDER_PARAM", getString(R.string.new_question_content_placeholder));
                bundle.putInt("EDITOR_PARAM", 1);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_ASK_QUESTION);
                break;
            case R.id.tv_filter_confirm:
                // Only closes the drawer; the filter is applied by onDrawerClosed.
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.iv_search:
                Intent searchResultIntent = new Intent(getBaseActivity(), QASearchResultActivity.class);
                getBaseActivity().gotoActivity(searchResultIntent);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getPageName() {
        return "HomeQAFragment";
    }

    /**
     * EventBus subscriber for question, answer and follow counts. postInvalidate queues the redraw
     * on the view's UI thread, so it also works when the event is posted from another thread.
     */
    @Subscribe
    public void onQACountMessage(QACount message) {
        myQuestionsBadge.setBadgeCount(message.getMyQuestionsCount());
        myAnswersBadge.setBadgeCount(message.getMyAnswersCount());
        myFollowsBadge.setBadgeCount(message.getMyFollowsCount());
        myQuestionsBadge.postInvalidate();
        myAnswersBadge.postInvalidate();
        myFollowsBadge.postInvalidate();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (toolbar != null) {
            // Collapses any expanded action view on the toolbar each time the fragment resumes.
            toolbar.collapseActionView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // pagerAdapter is set only in initViews, so this skips the refresh when the hint arrives
        // before the views exist.
        if (isVisibleToUser && pagerAdapter != null) {
            refreshChildFragments();
            updateFabVisibility();
        }
    }

    private void updateFilterLabels() {
        courseLabel.setText(selectedCourse.getText());
        bookLabel.setText(selectedBook.getText());
    }

    /**
     * Packs the committed filter for one tab. For example, course 12, no book and qaType 3 gives
     * course_tag=12, book_tag=0, qa_type=3.
     */
    private Bundle buildQaBundle(int qaType) {
        Bundle bundle = new Bundle();
        bundle.putInt("course_tag", selectedCourse.getValue());
        bundle.putInt("book_tag", selectedBook.getValue());
        bundle.putInt("qa_type", qaType);
        return bundle;
    }

    // 给目标视图添加角标
    public void showBadge(int badge, View target) {
        BadgeView badgeView = new BadgeView(getBaseActivity());
        badgeView.setBadgeCount(badge);
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        badgeView.setTargetView(target);
    }

    private View createTabView(String title) {
        TextView sub = new TextView(getBaseActivity());
        sub.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Pads the label 6dp on top and 10dp on the right, with 12sp text aligned bottom-center.
        sub.setPadding(0, DensityUtils.dpToPx(6.0F), DensityUtils.dpToPx(10.0F), 0);
        sub.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        sub.setText(title);
        return sub;
    }

    // 构建所有的pager子页面
    private List<FragmentPagerModel> buildPagerModels() {
        List<FragmentPagerModel> pages = new ArrayList<>();
        Bundle bundle1 = buildQaBundle(1);
        FragmentPagerModel tab1 = new FragmentPagerModel("最新", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_6001, bundle1));
        Bundle bundle2 = buildQaBundle(2);
        FragmentPagerModel tab2 = new FragmentPagerModel("等待回答", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_6001, bundle2));
        Bundle bundle3 = buildQaBundle(3);
        FragmentPagerModel tab3 = new FragmentPagerModel("我的问题", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_6001, bundle3));
        Bundle bundle4 = buildQaBundle(4);
        FragmentPagerModel tab4 = new FragmentPagerModel("我的回答", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_6001, bundle4));
        Bundle bundle5 = buildQaBundle(5);
        FragmentPagerModel tab5 = new FragmentPagerModel("我的关注", FragmentFactory.createFragment(FragmentFactory.FRAGMENT_ID_6001, bundle5));
        pages.add(tab1);
        pages.add(tab2);
        pages.add(tab3);
        pages.add(tab4);
        pages.add(tab5);
        return pages;
    }

    // 刷新各个子页面的问题列表
    private void refreshChildFragments() {
        // Each page fragment must be a QAListFragment, or this cast fails. Each one is reloaded
        // with the committed course and book values.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            QAListFragment fragment = (QAListFragment) pagerAdapter.getFragment(i);
            fragment.refreshList(selectedCourse.getValue(), selectedBook.getValue());
        }
    }

    // 刷新悬浮按钮的状态
    private void updateFabVisibility() {
        // The button shows only when a student is present and getCurrentStudent is true; otherwise
        // it is hidden.
        Student student = getStudent();
        if (student == null || !student.getCurrentStudent()) {
            askFab.setVisibility(View.GONE);
        } else {
            askFab.setVisibility(View.VISIBLE);
        }
    }

    private void onCourseTagSelected(int courseTagId) {
        // Course 0 ("All Course") resets the book spinner to its single "All Books" entry.
        if (courseTagId == 0) {
            bookOptions.clear();
            bookOptions.add(allBookOption);
            bookAdapter.notifyDataSetChanged();
            bookSpinner.setSelection(0);
            return;
        }
        // courseTags cannot be null here, because nonzero course options come only from
        // showCourseTags. The first tag with a matching id supplies the books; with no match, the
        // book list is left as it is.
        for (QACourseTag courseTag : courseTags) {
            if (courseTag.getCourseTagId() == courseTagId) {
                loadBookTags(courseTag.getTags());
                break;
            }
        }
    }

    private void hideFab() {
        if (askFab != null) {
            askFab.setVisibility(View.GONE);
        }
    }

    private void loadCourseTags() {
        // A cached list is redrawn without a network call.
        if (courseTags != null) {
            showCourseTags(courseTags);
        } else {
            String url = "https://school.example/api/web/v4/public/qa/tags";
            requestGet(url, new BaseResponseListener(getBaseActivity()) {
                @Override
                protected void processResponse(String response) {
                    // TypeToken keeps the full generic type, so Gson can build a BaseResponse
                    // holding a List of QACourseTag.
                    Type type = new TypeToken<BaseResponse<List<QACourseTag>>>() {
                    }.getType();
                    BaseResponse<List<QACourseTag>> baseResponse = GsonUtils.fromJsonStringType(response, type);
                    courseTags = baseResponse.getData();
                    showCourseTags(courseTags);
                }
            });
        }
    }

    private void loadBookTags(List<QABookTag> bookTags) {
        // The selection is moved to index 0 before the list is rebuilt, so it ends on "All Books".
        // For example, if the old list was All, B1, B2 with B2 chosen and the new course has one
        // book, the list becomes All, B3 with All selected.
        bookSpinner.setSelection(0);
        bookOptions.clear();
        bookOptions.add(allBookOption);
        for (QABookTag bookTag : bookTags) {
            SpinnerOption bookOption = new SpinnerOption(bookTag.getBookTagId(), bookTag.getBookTagName());
            bookOptions.add(bookOption);
        }
        bookAdapter.notifyDataSetChanged();
    }

    private void showCourseTags(List<QACourseTag> courseTags) {
        // Rebuilds the course options with "All Course" first, and cuts the book options back to
        // "All Books" only.
        courseOptions.clear();
        courseOptions.add(allCourseOption);
        bookOptions.clear();
        bookOptions.add(allBookOption);
        for (QACourseTag courseTag : courseTags) {
            SpinnerOption course = new SpinnerOption(courseTag.getCourseTagId(), courseTag.getCourseTagName());
            courseOptions.add(course);
        }
        courseAdapter.notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}

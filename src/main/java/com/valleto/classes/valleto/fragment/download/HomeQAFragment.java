/*
 * Hosts the question-and-answer home screen: a five-tab ViewPager of list pages, a right-hand
 * drawer whose course and book spinners filter those pages, a search entry and a button for asking
 * a new question. initViews binds the views, seeds each spinner with an "all" option and builds
 * the pages with the current filter. When online, it also loads the course tags that fill the
 * course spinner; choosing a course then fills the book spinner with that course's books. Closing
 * the drawer copies both spinner choices into selectedCourse and selectedBook and pushes them to
 * every page. Tabs from index 2 on require login, and QACount events from EventBus set the badges
 * on those three tabs.
 */
package com.valleto.classes.valleto.fragment.download;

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
import com.valleto.classes.valleto.fragment.FragmentFactory;
import com.valleto.classes.valleto.fragment.QAListFragment;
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
import com.valleto.classes.valleto.utils.ToastUtils;
import com.valleto.classes.valleto.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class HomeQAFragment extends BaseFragment {
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton askButton;
    private ImageView filterButton;
    private TextView searchButton;
    private TextView filterConfirm;
    private View rootLayout;

    private TextView courseLabel;
    private TextView bookLabel;

    private ModelPagerAdapter pagerAdapter;
    private AppCompatSpinner courseSpinner;
    private AppCompatSpinner bookSpinner;
    private ArrayAdapter<SpinnerOption> courseAdapter;
    private ArrayAdapter<SpinnerOption> bookAdapter;

    private BadgeView questionBadge = null;
    private BadgeView answerBadge = null;
    private BadgeView followBadge = null;

    /**
     * Backing lists of the two spinner adapters. They are cleared and refilled in place, so the
     * matching adapter must be notified after each change. Every refill puts the matching "all"
     * option at index 0.
     */
    private List<SpinnerOption> courseOptions = new ArrayList<>();
    private List<SpinnerOption> bookOptions = new ArrayList<>();

    /**
     * Placeholder options with value 0, meaning no course or book is chosen; onCourseSelected
     * treats course 0 by resetting the book list to its "all" option.
     */
    private SpinnerOption allCourses = new SpinnerOption(0, "All Course");
    private SpinnerOption allBooks = new SpinnerOption(0, "All Books");

    /**
     * The filter last applied. These change only when the drawer closes, so spinner changes made
     * while it is open take effect together.
     */
    private SpinnerOption selectedCourse = allCourses;
    private SpinnerOption selectedBook = allBooks;

    private SearchView searchView;

    /**
     * Index of the last tab the user was allowed to stay on; onPageSelected uses it to bounce back
     * from a tab that needs login.
     */
    private int currentPage = 0;

    private static final int REQUEST_CODE_ASK = 999;

    private String sourceTag = "";

    /**
     * Course tags from the server, each carrying its book tags. The field stays null until the
     * first load succeeds, and loadCourseTags reuses it after that.
     */
    private List<QACourseTag> courseTags = null;

    public static HomeQAFragment newInstance(String source) {
        HomeQAFragment fragment = new HomeQAFragment();
        fragment.setSource(source);
        return fragment;
    }

    public void setSource(String source) {
        this.sourceTag = source;
    }

    /**
     * Rebuilds the course list as "All Course" followed by one option per server tag, keeping each
     * tag's id as the option value. It also empties the book list back to its "all" option.
     */
    private void updateCourseOptions(List<QACourseTag> courseTags) {
        courseOptions.clear();
        courseOptions.add(allCourses);
        bookOptions.clear();
        bookOptions.add(allBooks);
        for (QACourseTag courseTag : courseTags) {
            SpinnerOption courseOption = new SpinnerOption(courseTag.getCourseTagId(), courseTag.getCourseTagName());
            courseOptions.add(courseOption);
        }
        courseAdapter.notifyDataSetChanged();
    }

    /**
     * Creates a new badge with the given count and pins it to the top-right of parent; each call
     * adds another badge.
     */
    public void showBadge(int badge, View parent) {
        BadgeView badgeView = new BadgeView(getBaseActivity());
        badgeView.setBadgeCount(badge);
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        badgeView.setTargetView(parent);
    }

    @Override
    protected void initViews(View rootView) {
        setHasOptionsMenu(true);
        tabLayout = (TabLayout) findView(rootView, R.id.qa_tabs);
        rootLayout = findView(rootView, R.id.v_home_qa_root);
        filterButton = (ImageView) findView(rootView, R.id.iv_filter);
        filterConfirm = (TextView) findView(rootView, R.id.tv_filter_confirm);
        searchButton = (TextView) findView(rootView, R.id.iv_search);
        drawerLayout = (DrawerLayout) findView(rootView, R.id.drawer);
        courseLabel = (TextView) findView(rootView, R.id.tv_course_label);
        bookLabel = (TextView) findView(rootView, R.id.tv_book_label);
        courseSpinner = (AppCompatSpinner) findView(rootView, R.id.courseSpinner);
        bookSpinner = (AppCompatSpinner) findView(rootView, R.id.bookSpinner);
        courseOptions.add(allCourses);
        courseAdapter = new ArrayAdapter<SpinnerOption>(getBaseActivity(), R.layout.item_question_course_spinner, R.id.tv_name, courseOptions);
        courseSpinner.setAdapter(courseAdapter);
        bookOptions.add(allBooks);
        bookAdapter = new ArrayAdapter<SpinnerOption>(getBaseActivity(), R.layout.item_question_course_spinner, R.id.tv_name, bookOptions);
        bookSpinner.setAdapter(bookAdapter);
        // Only the course spinner has a listener. Picking a course refills the book spinner, while
        // the book choice is read only when the drawer closes.
        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                int courseTagId = courseOptions.get(i).getValue();
                onCourseSelected(courseTagId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // At this point selectedCourse and selectedBook are still the "all" options, so the labels
        // start as "All Course" and "All Books".
        updateLabels();
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View view) {
                // The ask button is hidden while the drawer is open; onDrawerClosed shows it again
                // according to updateAskButton.
                askButton.setVisibility(View.GONE);
            }

            @Override
            public void onDrawerClosed(View view) {
                // The spinners' current items become the applied filter, then every page, both
                // labels and the ask button are refreshed from it.
                selectedCourse = (SpinnerOption) courseSpinner.getSelectedItem();
                selectedBook = (SpinnerOption) bookSpinner.getSelectedItem();

                applyFilters();
                updateLabels();
                updateAskButton();
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }

            @Override
            public void onDrawerSlide(View view, float v) {

            }
        });
        viewPager = (ViewPager) findView(rootView, R.id.vp_question_tab);
        askButton = (FloatingActionButton) findView(rootView, R.id.fab_ask_question);

        toolbar = (Toolbar) findView(rootView, R.id.qa_toolbar);
        toolbar.setTitle("有问必答");
        // Setting the toolbar as the activity's support action bar, together with
        // setHasOptionsMenu(true), lets this fragment add menu items to it.
        getBaseActivity().setSupportActionBar(toolbar);

        // buildPages runs here, while the filter is still the "all" options, so every page starts
        // with course tag 0 and book tag 0.
        pagerAdapter = new ModelPagerAdapter(getChildFragmentManager(), buildPages(), getBaseActivity());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per page. The five getTabAt calls below depend on it
        // running first and on buildPages returning five pages.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // With five pages, a limit of 4 keeps every page fragment alive whichever tab is shown,
        // instead of recreating the distant ones.
        viewPager.setOffscreenPageLimit(4);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // tabs after the second one need a logged-in user
                if (position > 1 && !getBaseActivity().isLogin()) {
                    // currentPage has not been updated yet, so this snaps back to the last allowed
                    // tab. For example, swiping from tab 1 to tab 2 while logged out returns to
                    // tab 1 and opens the login screen.
                    viewPager.setCurrentItem(currentPage);
                    getBaseActivity().gotoLoginV3(true);
                    return;
                }
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                viewPager.getCurrentItem();

            }
        });

        tabLayout.getTabAt(0).setCustomView(createTabView("最新"));
        tabLayout.getTabAt(1).setCustomView(createTabView("等待回答"));
        tabLayout.getTabAt(2).setCustomView(createTabView("我的问题"));
        tabLayout.getTabAt(3).setCustomView(createTabView("我的回答"));
        tabLayout.getTabAt(4).setCustomView(createTabView("我的关注"));

        // The badges target the custom tab views, so setCustomView must run before this. Their
        // counts arrive later through onQACountMessage.
        questionBadge = new BadgeView(getBaseActivity());
        questionBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        questionBadge.setTargetView(tabLayout.getTabAt(2).getCustomView());

        answerBadge = new BadgeView(getBaseActivity());
        answerBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        answerBadge.setTargetView(tabLayout.getTabAt(3).getCustomView());

        followBadge = new BadgeView(getBaseActivity());
        followBadge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        followBadge.setTargetView(tabLayout.getTabAt(4).getCustomView());

        setClickListeners(askButton, filterButton, searchButton, filterConfirm);
        // Course tags are fetched only if the network is up at startup; otherwise the course
        // spinner keeps only its "all" option.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            loadCourseTags();
        }
    }

    /**
     * Course 0 empties the book list back to "All Books" and selects it. Any other id replaces the
     * book list with the matching tag's books. courseTags is non-null here, because non-zero ids
     * appear in courseOptions only after updateCourseOptions has filled them from courseTags. If
     * no tag matches, the book list is left unchanged.
     */
    private void onCourseSelected(int courseTagId) {
        if (courseTagId == 0) {
            bookOptions.clear();
            bookOptions.add(allBooks);
            bookAdapter.notifyDataSetChanged();
            bookSpinner.setSelection(0);
            return;
        }
        for (QACourseTag courseTag : courseTags) {
            if (courseTag.getCourseTagId() == courseTagId) {
                updateBookOptions(courseTag.getTags());
                break;
            }
        }
    }

    private void updateBookOptions(List<QABookTag> bookTags) {
        // Index 0 is selected before the refill because the "all" option is put back at that same
        // index.
        bookSpinner.setSelection(0);
        bookOptions.clear();
        bookOptions.add(allBooks);
        for (QABookTag bookTag : bookTags) {
            SpinnerOption bookOption = new SpinnerOption(bookTag.getBookTagId(), bookTag.getBookTagName());
            bookOptions.add(bookOption);
        }
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * Creates five pages with the same factory id and qa_type 1 to 5, in tab order. This order
     * must match the tab titles and the custom views set in initViews.
     */
    private List<FragmentPagerModel> buildPages() {
        List<FragmentPagerModel> tabs = new ArrayList<>();
        Bundle args;

        args = buildArgs(1);
        FragmentPagerModel latestTab = new FragmentPagerModel("最新", FragmentFactory.createFragment(6001, args));

        args = buildArgs(2);
        FragmentPagerModel unansweredTab = new FragmentPagerModel("等待回答", FragmentFactory.createFragment(6001, args));

        args = buildArgs(3);
        FragmentPagerModel myQuestionsTab = new FragmentPagerModel("我的问题", FragmentFactory.createFragment(6001, args));

        args = buildArgs(4);
        FragmentPagerModel myAnswersTab = new FragmentPagerModel("我的回答", FragmentFactory.createFragment(6001, args));

        args = buildArgs(5);
        FragmentPagerModel followedTab = new FragmentPagerModel("我的关注", FragmentFactory.createFragment(6001, args));

        tabs.add(latestTab);
        tabs.add(unansweredTab);
        tabs.add(myQuestionsTab);
        tabs.add(myAnswersTab);
        tabs.add(followedTab);

        return tabs;
    }

    /**
     * Reads the filter values current at the time of the call, together with the page's qa_type.
     */
    private Bundle buildArgs(int qaType) {
        Bundle raw = new Bundle();
        raw.putInt("course_tag", selectedCourse.getValue());
        raw.putInt("book_tag", selectedBook.getValue());
        raw.putInt("qa_type", qaType);
        return raw;
    }

    /**
     * Builds a bottom-aligned 12sp label with 6dp top and 10dp right padding; the dp values are
     * converted to pixels for the screen density.
     */
    private View createTabView(String name) {
        TextView tabView = new TextView(getBaseActivity());
        tabView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        int padding = DensityUtils.dpToPx(6.0F);
        int margin = DensityUtils.dpToPx(10.0F);
        tabView.setPadding(0, padding, margin, 0);
        tabView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tabView.setText(name);
        return tabView;
    }

    @Override
    protected void onViewClick(int viewId) {
        switch (viewId) {
            case R.id.fab_ask_question:
                // The ask button checks the network first, then login. Offline it only shows a
                // toast; logged out it opens login instead of the editor.
                if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
                    ToastUtils.showToastRes(R.string.network_not_available);
                    break;
                }
                if (getBaseActivity().isLogin()) {
                    openEditor();
                } else {
                    getBaseActivity().gotoLoginV3(true);
                }
                break;
            case R.id.iv_filter:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;
            case R.id.iv_search:
                Intent forwardIntent = new Intent(getBaseActivity(), QASearchResultActivity.class);
                getBaseActivity().gotoActivity(forwardIntent);
                break;
            case R.id.tv_filter_confirm:
                // Closing the drawer fires onDrawerClosed, which applies the spinner choices.
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
        }
    }

    /**
     * Casts each page to QAListFragment and passes it the current course and book values. A page
     * of any other type would throw ClassCastException.
     */
    private void applyFilters() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            QAListFragment questionListFragment = (QAListFragment) pagerAdapter.getFragment(i);
            questionListFragment.refreshList(selectedCourse.getValue(), selectedBook.getValue());
        }
    }

    private void updateLabels() {
        courseLabel.setText(selectedCourse.getText());
        bookLabel.setText(selectedBook.getText());
    }

    /**
     * Opens the editor for a new question with an empty title and the placeholder strings. The
     * empty content goes through UrlUtils.putCached under "CONTENT_PARAM" rather than in the
     * extras. The activity is started with REQUEST_CODE_ASK.
     */
    private void openEditor() {
        Intent intent = new Intent(getBaseActivity(), EditorQAActivity.class);
        Bundle raw = new Bundle();
        raw.putString("TITLE_PARAM", "");
        raw.putInt("QA_TYPE_PARAM", 1);
        UrlUtils.putCached("CONTENT_PARAM", "");
        raw.putString("TITLE_PLACEHOLDER_PARAM", getString(R.string.new_question_title_placeholder));
        raw.putString("CONTENT_PLACEHOLDER_PARAM", getString(R.string.new_question_content_placeholder));
        raw.putInt("EDITOR_PARAM", 1);
        intent.putExtras(raw);
        startActivityForResult(intent, REQUEST_CODE_ASK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EventBus handler for the counts of the user's own questions, answers and follows.
     * postInvalidate schedules each badge's redraw on the UI thread.
     */
    @Subscribe
    public void onQACountMessage(QACount QACount) {
        questionBadge.setBadgeCount(QACount.getMyQuestionsCount());
        answerBadge.setBadgeCount(QACount.getMyAnswersCount());
        followBadge.setBadgeCount(QACount.getMyFollowsCount());
        questionBadge.postInvalidate();
        answerBadge.postInvalidate();
        followBadge.postInvalidate();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_qa;
    }

    @Override
    protected String getPageName() {
        return "V2HomeQAFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Collapses any expanded action view in the toolbar each time the fragment resumes; the
        // null check covers a toolbar not yet bound.
        if (toolbar != null) {
            toolbar.collapseActionView();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the fragment becomes visible, the current filter is sent to every page again
        // and the ask button is rechecked.
        if (isVisibleToUser) {
            applyFilters();
            updateAskButton();
        }
    }

    /**
     * The ask button shows only when a student is cached and getCurrentStudent() returns true; in
     * every other case it is hidden.
     */
    private void updateAskButton() {
        Student student = BaseFragment.getStudent();
        if (student != null && student.getCurrentStudent()) {
            askButton.setVisibility(View.VISIBLE);
        } else {
            askButton.setVisibility(View.GONE);
        }
    }

    private void loadCourseTags() {
        // After one successful load the cached tags are reused, and no new request is made.
        if (courseTags != null) {
            updateCourseOptions(courseTags);
            return;
        }
        final String url = "https://school.example/api/web/v4/public/qa/tags";

        requestGet(url, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String response) {
                // Parses the response as a list of course tags, stores it for later calls and
                // onCourseSelected, and fills the course spinner.
                BaseResponse<List<QACourseTag>> data = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<List<QACourseTag>>>() {
                }.getType());
                courseTags = data.getData();
                updateCourseOptions(courseTags);
            }
        });
    }
}

/*
 * Shows the user's favourited videos, filtered by a course and a book picked in two spinners
 * inside a right-side drawer. onResume fetches the course/book tree, which fills the course
 * spinner, and loads the unfiltered list with ids (0, 0). Picking a course refills the book
 * spinner from the cached tree. Closing the drawer reads both spinners and reloads the list with
 * their ids. The option lists are the same objects the spinner adapters hold, so they are changed
 * in place and then the adapter is notified.
 */
package com.valleto.classes.valleto.fragment.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v2.V2VideoActivity;
import com.valleto.classes.valleto.adapter.v2.FavoriteVideoAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.SpinnerOption;
import com.valleto.classes.valleto.model.v2.V2CourseBookTree;
import com.valleto.classes.valleto.model.v2.V2FavoriteVideoItem;
import com.valleto.classes.valleto.utils.GsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FavouriteVideoFragment extends BaseFragment {

    private DrawerLayout drawerLayout;

    private FavoriteVideoAdapter favouriteAdapter;

    private SuperRecyclerView videoList;

    private AppCompatSpinner courseSpinner;
    private ArrayAdapter<SpinnerOption> courseAdapter;
    private AppCompatSpinner bookSpinner;
    private ArrayAdapter<SpinnerOption> bookAdapter;

    private List<SpinnerOption> courseOptions = new ArrayList<>();
    private List<SpinnerOption> bookOptions = new ArrayList<>();

    /**
     * The "All" options carry id 0, the same value onResume passes for the unfiltered load, so
     * choosing them removes that filter.
     */
    private SpinnerOption allCoursesOption = new SpinnerOption(0, "All Course");
    private SpinnerOption allBooksOption = new SpinnerOption(0, "All Books");

    /**
     * Written only in onDrawerClosed, from whatever the spinners show at that moment.
     */
    private SpinnerOption selectedCourseOption = allCoursesOption;
    private SpinnerOption selectedBookOption = allBooksOption;

    private TextView filterConfirmView;

    /**
     * Stays null until the course/book tree response arrives; onCourseSelected searches it for a
     * course's books.
     */
    private List<V2CourseBookTree> courseTrees = null;

    /**
     * Builds the collection URL from both ids, sends a GET, and gives the decoded list to the
     * adapter, replacing what it showed before.
     */
    private void loadFavoriteVideos(int courseId, int bookId) {
        String url = ApiUrls.buildAllCollectionUrl(courseId, bookId);
        requestGet(url, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String responseString) {
                // The anonymous TypeToken subclass keeps the full generic type, so Gson can build
                // the nested list items rather than plain maps.
                Type clsType = new TypeToken<BaseResponse<List<V2FavoriteVideoItem>>>() {
                }.getType();
                BaseResponse<List<V2FavoriteVideoItem>> response = GsonUtils.fromJsonStringType(responseString,
                        clsType);
                List<V2FavoriteVideoItem> ls = response.getData();

                favouriteAdapter.setData(ls);
            }
        });
    }

    /**
     * Id 0 resets the book spinner to only "All Books". Any other id is looked up in the cached
     * tree and the first match's books are loaded. If no course matches, the book options stay as
     * they were.
     */
    private void onCourseSelected(int courseId) {
        if (courseId == 0) {
            bookOptions.clear();
            bookOptions.add(allBooksOption);
            bookAdapter.notifyDataSetChanged();

            bookSpinner.setSelection(0);
        } else {
            for (V2CourseBookTree v2CourseBookTree : courseTrees) {
                if (v2CourseBookTree.getCourseId() == courseId) {
                    populateBooks(v2CourseBookTree.getBooks());
                    break;
                }
            }
        }
    }

    /**
     * The video screen gets the item's course, reading, bullet and group ids, with "video-mode"
     * set to false.
     */
    private void openVideo(V2FavoriteVideoItem favoriteVideoItem) {
        Intent intent = new Intent(getBaseActivity(), V2VideoActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("courseId", favoriteVideoItem.getCourseId());
        bundle.putInt("readingId", favoriteVideoItem.getReadingId());
        bundle.putInt("bulletId", favoriteVideoItem.getBulletId());
        bundle.putBoolean("video-mode", false);
        bundle.putInt("groupId", favoriteVideoItem.getGroupId());

        intent.putExtras(bundle);
        getBaseActivity().gotoActivity(intent);
    }

    /**
     * Caches the tree for later course lookups, then rebuilds the course spinner from it.
     */
    private void loadCourseTree() {
        String url = ApiUrls.buildCourseBookTreeUrl();
        requestGet(url, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String responseString) {
                Type clsType = new TypeToken<BaseResponse<List<V2CourseBookTree>>>() {
                }.getType();
                BaseResponse<List<V2CourseBookTree>> response = GsonUtils.fromJsonStringType(responseString, clsType);
                List<V2CourseBookTree> ls = response.getData();
                courseTrees = ls;

                populateCourses(courseTrees);
            }
        });
    }

    /**
     * The selection is moved to index 0 first because "All Books" stays at index 0 after the
     * rebuild. For example, a course with books b1 and b2 ends as [All Books, b1, b2] with All
     * Books selected.
     */
    private void populateBooks(List<V2CourseBookTree.BookItem> books) {

        bookSpinner.setSelection(0);

        bookOptions.clear();
        bookOptions.add(allBooksOption);

        for (V2CourseBookTree.BookItem bookItem : books) {
            SpinnerOption option = new SpinnerOption(bookItem.getBookId(), bookItem.getBookName());
            bookOptions.add(option);
        }

        bookAdapter.notifyDataSetChanged();
    }

    /**
     * The book list is also reset to "All Books" alone, because the books of an earlier course
     * choice no longer match a freshly rebuilt course list.
     */
    private void populateCourses(List<V2CourseBookTree> courseTrees) {
        courseSpinner.setSelection(0);

        courseOptions.clear();
        courseOptions.add(allCoursesOption);

        bookOptions.clear();
        bookOptions.add(allBooksOption);

        for (V2CourseBookTree courseBookTree : courseTrees) {
            SpinnerOption option = new SpinnerOption(courseBookTree.getCourseId(), courseBookTree.getCourseName());
            courseOptions.add(option);
        }

        courseAdapter.notifyDataSetChanged();
        bookAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews(View rootView) {
        drawerLayout = findView(rootView, R.id.drawer);
        filterConfirmView = findView(rootView, R.id.tv_filter_confirm);

        videoList = findView(rootView, R.id.ls_favorite_video);

        favouriteAdapter = new FavoriteVideoAdapter(getBaseActivity());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getBaseActivity(), RecyclerView.VERTICAL,
                false);

        videoList.setLayoutManager(linearLayoutManager);
        // Item changes never resize the RecyclerView itself, which lets it skip a full layout
        // pass.
        videoList.getRecyclerView().setHasFixedSize(true);
        videoList.getRecyclerView().setItemAnimator(new DefaultItemAnimator());

        favouriteAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<V2FavoriteVideoItem>() {
            @Override
            public void onItemClick(int position, V2FavoriteVideoItem item) {
                openVideo(item);
            }
        });

        videoList.setAdapter(favouriteAdapter);

        // This listener reads courseSpinner and bookSpinner, which are assigned further down in
        // this method. It only runs once the drawer closes, and by then both spinners exist.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // reload the list with the course and book chosen in the spinners
                selectedCourseOption = (SpinnerOption) courseSpinner.getSelectedItem();
                selectedBookOption = (SpinnerOption) bookSpinner.getSelectedItem();

                // Each spinner's current option supplies its id. For example, course 12 with "All
                // Books" leads to loadFavoriteVideos(12, 0).
                loadFavoriteVideos(selectedCourseOption.getValue(), selectedBookOption.getValue());
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        //SPINNER
        courseSpinner = findView(rootView, R.id.courseSpinner);
        bookSpinner = findView(rootView, R.id.bookSpinner);

        //init spinner adapter
        courseOptions.add(allCoursesOption);
        // The ArrayAdapter shows each SpinnerOption's toString() in tv_name. It is backed by
        // courseOptions itself, so the later clear and add calls show up after
        // notifyDataSetChanged.
        courseAdapter = new ArrayAdapter<>(getBaseActivity(), R.layout.item_question_course_spinner,
                R.id.tv_name, courseOptions);
        courseSpinner.setAdapter(courseAdapter);

        bookOptions.add(allBooksOption);
        bookAdapter = new ArrayAdapter<>(getBaseActivity(), R.layout.item_question_course_spinner,
                R.id.tv_name, bookOptions);
        bookSpinner.setAdapter(bookAdapter);

        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes courseOptions directly, because the list and the adapter's
                // data are the same object.
                SpinnerOption option = courseOptions.get(position);
                int selectedCourseId = option.getValue();
                onCourseSelected(selectedCourseId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Clicks on the confirm text go to onViewClick.
        setClickListeners(filterConfirmView);
    }

    @Override
    protected void onViewClick(int viewId) {
        if (viewId == R.id.tv_filter_confirm) {
            // Closing the drawer here fires onDrawerClosed, which is what reloads the filtered
            // list.
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume: the tree reload resets both spinners to "All", and the list load
        // uses (0, 0), so the screen returns to its unfiltered state.
        loadCourseTree();
        loadFavoriteVideos(0, 0);
    }

    /**
     * Opens or closes the same right-edge drawer that the confirm button closes.
     */
    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            drawerLayout.openDrawer(Gravity.RIGHT);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.v2_fragment_home_video_favourite;
    }

    @Override
    protected String getPageName() {
        // A fixed string, not derived from the class name.
        return "V2HomeVideoFavouriteFragment";
    }
}

/*
 * Shows one course's video groups as an expandable list, coloured by a colour resource passed in
 * the intent, with tabs that switch to the practice or chapter-practice screens. Each onResume
 * calls loadCourse, which requests the course's video data from a new thread. It takes the first
 * course from the reply, stores it as JSON in preferences, and turns each group into a
 * BulletGroupItem. The finished list goes to dataHandler, which rebuilds the RecyclerView and
 * hides the progress panel. The intent extras read in initView are kept in fields and forwarded
 * unchanged when the user moves to another course screen.
 */
package com.valleto.classes.valleto.activity.v2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.RankActivity;
import com.valleto.classes.valleto.adapter.v2.BookOnlyVideoAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.v2.V2CourseVideo;
import com.valleto.classes.valleto.model.v2.V2CourseVideoGroup;
import com.valleto.classes.valleto.model.v2.V2CourseVideoWrap;
import com.valleto.classes.valleto.popup.CourseMorePopup;
import com.valleto.classes.valleto.utils.DensityUtils;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.PreferenceUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import expandable.recyclerview.entity.BulletGroupItem;
import expandable.recyclerview.adapter.ExpandableRecyclerAdapter.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class V2CourseVideoOnlyActivity extends BaseActivity {
	private static final int MSG_LOAD_DATA = 1;
	private View toolbarView;
	private TextView titleView7;
	private View maskView;
	private NestedScrollView scrollView;
	/**
	 * List backing the adapter; loadCourse assigns a new list rather than clearing this one, so
	 * the adapter has to be rebuilt to see new data.
	 */
	private List<BulletGroupItem> videoGroups;
	private LinearLayoutManager layoutManager;
	private RecyclerView recyclerView;
	private V2CourseVideo course;
	private View listBottomView;
	private TextView toolbarTitleView2;
	private TextView videoTypeView;
	private TextView practiceTypeView;
	private TextView practiceIndexTypeView;
	private View typePanel;
	private ImageView moreButton;
	private int courseId;
	private int identificationStatus;
	private int courseStatus;
	private CourseMorePopup morePopup;
	/**
	 * Cached screen y of the scroll view; 0 means it has not been measured yet, and scrollToOffset
	 * measures it on first use.
	 */
	private int scrollViewTop = 0;
	private int courseColor;
	private boolean canMarkVideo;
	private BookOnlyVideoAdapter adapter;

	/**
	 * Starts with an empty list so the field is never null before the first load completes.
	 */
	public V2CourseVideoOnlyActivity() {
		this.videoGroups = new ArrayList<BulletGroupItem>();
	}

	/**
	 * Builds a fresh adapter from the current videoGroups, courseId and canMarkVideo; dataHandler
	 * calls this after every load, so any earlier adapter is dropped.
	 */
	private void initRecyclerView() {
		recyclerView = (RecyclerView) this.findViewById2(R.id.recyclerView);
		adapter = new BookOnlyVideoAdapter(this, videoGroups, courseId, canMarkVideo);
		layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		layoutManager.setSmoothScrollbarEnabled(true);
		layoutManager.setAutoMeasureEnabled(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		// With nested scrolling off and auto-measure on, the outer NestedScrollView does all the
		// scrolling and the list is laid out at full height inside it.
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemChildClick(int i, int i1, int i2, View view) {

			}

			@Override
			public void onItemClick(int i, int i1, View view) {
				// Any group tap re-notifies the adapter; child taps are ignored here.
				adapter.notifyRecyclerViewData();
			}
		});
		recyclerView.setAdapter(adapter);
		// The bottom view is shown only when at least one group was loaded.
		if (videoGroups.size() > 0) listBottomView.setVisibility(View.VISIBLE);else listBottomView.setVisibility(View.GONE);
	}

	/**
	 * 滚动到view的位置
	 */
	private void scrollToPosition(int position) {
		// Position 0 needs no scroll. Otherwise the item's screen y, less 16dp of spacing, goes to
		// scrollToOffset; e.g. item at y 900 with 48px spacing and scroll view top at 200 scrolls
		// to 652.
		if (position == 0) {
			return;
		}
		View lastChild = layoutManager.findViewByPosition(position);
		int[] loc = new int[2];
		lastChild.getLocationOnScreen(loc);
		int spacing = DensityUtils.dpToPx(16f);
		scrollToOffset(loc[1] - spacing);
	}

	/**
	 * 处理当前界面的点击事件
	 *
	 * @param viewId
	 * 		被点击View的Id
	 */
	@Override
	protected void onViewClicked(int viewId) {
		switch (viewId) {
			case R.id.fab_course_more: {
				this.showPopWindow(this.morePopup, true);
				break;
			}
			case R.id.tv_course_type_practice: {
				PreferenceUtils.putValue("video-mode", Boolean.FALSE);//切换到练习页同时切换模式值为练习模式
				// Forwards the same five values this screen received, then finishes, so the video
				// and practice screens replace each other instead of stacking.
				Intent intent = new Intent(this, V2CourseActivity.class);
				intent.putExtra("courseId", courseId);
				intent.putExtra("courseStatus", courseStatus);
				intent.putExtra("identificationStatus", identificationStatus);
				intent.putExtra("courseColor", courseColor);
				intent.putExtra("can-mark-video", canMarkVideo);
				this.gotoActivityFade(intent);
				finish();
				break;
			}
			case R.id.tv_course_type_practice_index: {
				// course stays null until the first load finishes, so taps before then do nothing.
				if (course == null) {
					break;
				}
				Intent intent = new Intent(this, PracticeIndexActivity.class);
				intent.putExtra("courseId", courseId);
				intent.putExtra("courseName", course.getCourseName());
				intent.putExtra("courseStatus", courseStatus);
				intent.putExtra("identificationStatus", identificationStatus);
				intent.putExtra("only-question", false);
				intent.putExtra("courseColor", courseColor);
				intent.putExtra("hasLargeQuestion", true);
				this.gotoActivityFade(intent);
				finish();
				break;
			}
		}
	}

	@Override
	protected void initView() {
		// courseColor holds a colour resource id, not a colour value: it is used with
		// setBackgroundResource and resolved with getColor below.
		this.courseId = this.getIntExtra2("courseId");
		this.courseStatus = this.getIntExtra2("courseStatus");
		this.courseColor = this.getIntExtra2("courseColor");
		this.identificationStatus = this.getIntExtra2("identificationStatus");
		this.canMarkVideo = this.getBooleanExtra2("can-mark-video");

		this.maskView = this.findViewById2(R.id.v_mask);
		this.scrollView = (NestedScrollView) this.findViewById2(R.id.scrollView);
		this.listBottomView = this.findViewById2(R.id.v_item_list_bottom);
		this.toolbarView = this.findViewById2(R.id.v_toolbar);
		this.titleView7 = (TextView) this.findViewById2(R.id.tv_course_name);
		this.toolbarTitleView2 = (TextView) this.findViewById2(R.id.tv_toolbar_title);
		toolbarView.setBackgroundResource(courseColor);
		titleView7.setBackgroundResource(courseColor);
		titleView7.setVisibility(View.GONE);

		typePanel = this.findViewById2(R.id.v_type_panel);
		practiceTypeView = (TextView) this.findViewById2(R.id.tv_course_type_practice);// 练习
		videoTypeView = (TextView) this.findViewById2(R.id.tv_course_type_video); //视频
		practiceIndexTypeView = (TextView) this.findViewById2(R.id.tv_course_type_practice_index); //章节
		moreButton = (ImageView) this.findViewById2(R.id.fab_course_more);
		this.morePopup = new CourseMorePopup(this, new CourseMorePopup.CourseMoreListener() {
			@Override
			public void onFavorite() {
				if (course == null) {
					return;
				}
				Intent intent = new Intent(V2CourseVideoOnlyActivity.this, V2FavoriteVideoBookActivity.class);
				intent.putExtra("courseId", courseId);
				intent.putExtra("courseName", course.getCourseName());
				V2CourseVideoOnlyActivity.this.gotoActivity(intent);
			}

			@Override
			public void onRanking() {
				Intent intent = new Intent(V2CourseVideoOnlyActivity.this, RankActivity.class);
				intent.putExtra("courseId", courseId);
				V2CourseVideoOnlyActivity.this.gotoActivity(intent);
			}
		});
		// This local shadows the field and holds the resolved ARGB value; the video tab gets a
		// brighter shade and the practice tabs and panel a darker one.
		int courseColor = getResources().getColor(this.courseColor);
		int brighterColor = getBrighterColor(courseColor);
		int darkerColor = BaseActivity.getDarkerColor(courseColor);
		videoTypeView.setBackgroundColor(brighterColor);
		BaseActivity.setClipViewCornerRadius(videoTypeView, DensityUtils.dpToPx(5f));
		practiceTypeView.setBackgroundColor(darkerColor);
		practiceIndexTypeView.setBackgroundColor(darkerColor);
		typePanel.setBackgroundColor(darkerColor);
		BaseActivity.setClipViewCornerRadius(typePanel, DensityUtils.dpToPx(5f));
		practiceTypeView.setSelected(true);
		videoTypeView.setSelected(false);
		// Only these three views get click handling; the video tab has no listener, so tapping it
		// does nothing.
		this.setOnClickListeners(this.practiceTypeView, this.practiceIndexTypeView, this.moreButton);
	}

	/**
	 * 加载课程
	 */
	public void loadCourse(final int courseId) {
		// The panel shown here is hidden by dataHandler once it receives the loaded list.
		showProgressBarPanel("课程数据加载中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendGetRequest(ApiUrls.buildCourseVideoUrl(courseId), new BaseResponseListener(V2CourseVideoOnlyActivity.this) {
					@Override
					protected void processResponse(String response) {
						BaseResponse<V2CourseVideoWrap> exams = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<V2CourseVideoWrap>>() {
						}.getType());
						// An empty course array only shows a toast, leaving the previous list and
						// adapter untouched.
						if (exams.getData().getCourse().size() == 0) {
							ToastUtils.showToast("非法的课程列表！");
						} else {
							videoGroups = new ArrayList<BulletGroupItem>();
							// Only the first course in the reply is used.
							course = exams.getData().getCourse().get(0);
							// The chosen course is persisted as JSON under the course_json key.
							PreferenceUtils.putValue("course_json", GsonUtils.toJson(course));
							List<V2CourseVideoGroup> groups = course.getGroups();
							toolbarTitleView2.setText(course.getCourseName());
							for (V2CourseVideoGroup g : groups) {
								// Each group becomes one expandable item with its books as
								// children.
								videoGroups.add(new BulletGroupItem(g, g.getBooks(), true));
							}
							// 数据加载完成
							Message msg = new Message();
							msg.what = MSG_LOAD_DATA;
							msg.obj = videoGroups;
							// The list reaches the UI only through dataHandler, which rebuilds the
							// adapter.
							dataHandler.sendMessage(msg);
						}
					}
				});
			}
		}).start();
	}

	Handler localHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {

					break;
				}
			}
		}
	};

	/**
	 * 课程数据
	 */
	public Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOAD_DATA: {
					// Same list object the worker assigned before sending.
					videoGroups = (List<BulletGroupItem>) msg.obj;
					initRecyclerView();
					V2CourseVideoOnlyActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							toolbarTitleView2.setText(course.getCourseName());
							localHandler.sendEmptyMessageDelayed(0, 500);
						}
					});
					break;
				}
			}
			// Runs for every message, not only MSG_LOAD_DATA.
			V2CourseVideoOnlyActivity.this.hideProgressBarPanel();
			super.handleMessage(msg);
		}

	};

	/***
	 * 滚动到指定位置
	 */
	public void scrollToOffset(int offset) {
		// offset arrives as a screen y; subtracting the scroll view's own screen top converts it
		// to a scroll position inside the view.
		if (scrollViewTop == 0) {
			int[] loc = new int[2];
			scrollView.getLocationOnScreen(loc);
			scrollViewTop = loc[1];
		}
		offset -= scrollViewTop;
		scrollView.fling(offset);
		scrollView.smoothScrollTo(0, offset);
	}

	@Override
	public void onBackPressed() {
		// Returns RESULT_OK to whichever screen started this one.
		setResult(RESULT_OK);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onResume() {
		// Reloads on every resume, so coming back from favorites or ranking refreshes the list.
		loadCourse(courseId);
		super.onResume();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.v2_activity_video_course;
	}
}

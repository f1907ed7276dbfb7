/*
 * Lists the favourited videos of one course under sticky section headers. Each onResume calls
 * loadFavorites, which fetches the course's collected videos, flattens every FavoriteVideoBook's
 * items into one list and hands it to the adapter. courseId comes from the intent and feeds both
 * the request URL and the adapter; courseName is read and only stored.
 */
package com.valleto.classes.valleto.activity.v2;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.adapter.FavoriteVideoAdapter;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.FavoriteVideoBook;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

public class V2FavoriteVideoBookActivity extends BaseActivity {
	private static final int MAX_ITEMS = 999;
	private SuperRecyclerView listView;
	private StickyRecyclerHeadersDecoration stickyDecoration;
	private FavoriteVideoAdapter bookAdapter;

	int courseId;
	String courseName;

	private void loadFavorites(final int courseId) {
		sendGetRequest(ApiUrls.buildVideosCollectUrl(courseId), new BaseResponseListener(this) {
			@Override
			protected void processResponse(String response) {
				// A null reply or null data leaves the list empty, so the adapter is cleared
				// rather than left showing stale items.
				BaseResponse<List<FavoriteVideoBook>> exams = GsonUtils.fromJsonStringType(response, new TypeToken<BaseResponse<List<FavoriteVideoBook>>>() {
				}.getType());
				ArrayList videos = new ArrayList<>();
				if (exams != null && exams.getData() != null) {
					for (FavoriteVideoBook b : exams.getData()) {
						// Books only group the reply; their items are merged in order into one
						// flat list.
						videos.addAll(b.getItems());
					}
				}
				bookAdapter.setData(videos);
			}
		});
	}

	/**
	 * 处理当前界面的点击事件
	 *
	 * @param viewId
	 * 		被点击View的Id
	 */
	@Override
	protected void onViewClicked(int viewId) {

	}

	@Override
	protected void initView() {
		setToolbarTitleRes(R.string.favorite_title);

		this.courseId = this.getIntExtra2("courseId");
		this.courseName = this.getStringExtra2("courseName");
		this.listView = (SuperRecyclerView) this.findViewById2(R.id.ls_favorite_video);
		bookAdapter = new FavoriteVideoAdapter(this, courseId);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		listView.setLayoutManager(mLayoutManager);
		listView.getRecyclerView().setHasFixedSize(true);
		listView.getRecyclerView().setItemAnimator(new DefaultItemAnimator());
		stickyDecoration = new StickyRecyclerHeadersDecoration(bookAdapter);
		listView.addItemDecoration(stickyDecoration);
		// Only onChanged is overridden, so only full-data changes invalidate the cached headers;
		// item-range notifications leave them as they were.
		bookAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				stickyDecoration.invalidateHeaders();
			}
		});
		listView.setAdapter(bookAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetches again on every resume.
		loadFavorites(this.courseId);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.v2_activity_favorite_video_book;
	}
}

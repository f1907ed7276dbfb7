/*
 * Shows a paged list of Q&A questions, filtered by a type and by course and book tags, ten per
 * page, with pull-to-refresh, load-more and a no-network view. loadQuestions builds the URL and
 * runs a GetDataTask. On completion it replaces the list for page 1 or appends for later pages,
 * and records pageNum and totalCount for the next load-more. Tapping an item opens its detail
 * page. The complain action opens a ComplainPopup that dims the window until it is dismissed, and
 * the popup reports back through onSubmit and onCancel.
 */
package com.valleto.classes.valleto.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.activity.v2.V2HomeActivity;
import com.valleto.classes.valleto.adapter.QaListAdapter;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseActivity;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.BaseResponseListener;
import com.valleto.classes.valleto.common.data.GetDataTask;
import com.valleto.classes.valleto.common.data.OnPzDataCompletedListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.QABaseInfo;
import com.valleto.classes.valleto.model.QAList;
import com.valleto.classes.valleto.popup.ComplainPopup;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.GsonUtils;
import com.valleto.classes.valleto.utils.NetworkUtils;
import com.valleto.classes.valleto.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class QAListFragment extends BaseFragment implements ComplainPopup.ComplainListener {
    private SuperRecyclerView qaList;
    private QaListAdapter qaAdapter;
    /**
     * Last page loaded. onCompleted sets it to the requested page, so a load that never completes
     * leaves the old value.
     */
    private int pageNum = 1;
    private int qaType = 1;

    /**
     * Server-side item total; load-more stops once the shown item count reaches it.
     */
    private int totalCount = 0;

    private View noNetworkView;
    private TextView refreshView;

    private int courseTag = 0;
    private int bookTag = 0;


    private GetDataTask dataTask;
    /**
     * Starts true and is set false only in onCompleted.
     */
    private boolean dataLoaded = true;

    private ComplainPopup replyPopup;

    String courseName = null;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_qa_list;
    }

    @Override
    protected void initViews(View rootView) {
        qaType = getArguments().getInt("qa_type");
        courseName = getArguments().getString("courseName");

        courseTag = getArguments().getInt("course_tag");
        bookTag = getArguments().getInt("book_tag");
        qaList = findView(rootView, R.id.qaList);
        noNetworkView = findView(rootView, R.id.v_no_network);
        refreshView = findView(rootView, R.id.tv_refresh);
        initReplyPopup();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        qaList.setLayoutManager(manager);

        qaList.getRecyclerView().setHasFixedSize(true);
        // No item animator, so the notifyDataSetChanged calls below redraw without change
        // animations.
        qaList.getRecyclerView().setItemAnimator(null);
        qaAdapter = new QaListAdapter(getBaseActivity(), new QaListAdapter.OnQaActionListener() {

            @Override
            public void onComplain(int position, QABaseInfo bean) {
                // Complaints need a logged-in user; otherwise the login screen opens instead.
                if (getBaseActivity().isLogin()) {
                    replyPopup.setFirstId(bean.getQuestionId());
                    replyPopup.setAnimationStyle(R.style.pzPopAnimation);
                    // The popup is anchored at the bottom of the fragment's root view.
                    replyPopup.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
                    // add the background dimens here
                    getBaseActivity().runOnUiThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            dimWindow();
                        }
                    }));

                } else {
                    getBaseActivity().gotoLoginV3(false);
                }
            }
        });

        qaList.setAdapter(qaAdapter);
        qaAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<QABaseInfo>() {
            @Override
            public void onItemClick(int position, QABaseInfo item) {
                // Clears the unread count and the follower and thumb markers locally before the
                // detail screen opens.
                item.setNewMessage(0);
                item.setFollowers("");
                item.setThumbers("");
                qaAdapter.notifyDataSetChanged();
                Bundle bundle = new Bundle();
                bundle.putInt("questionId", item.getQuestionId());
                getBaseActivity().popActivity(FragmentFactory.FRAGMENT_ID_6002, bundle);
            }
        });

        qaList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                AppLog.logInfo("onRefresh");
                // Pull-to-refresh always restarts at page 1 with the current filter.
                pageNum = 1;
                loadQuestions(qaType, courseTag, bookTag, pageNum, 10);

            }
        });
        qaList.setOnMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
                // Example: with 20 items shown and totalCount 20, no request is made; with 10 of
                // 25, page pageNum + 1 = 2 is requested.
                if (numberOfItems >= totalCount) {
                    qaAdapter.notifyDataSetChanged();

                    return;
                }
                loadQuestions(qaType, courseTag, bookTag, pageNum + 1, 10);
            }


        });

        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshList(courseTag, bookTag);
            }
        });

    }

    private void loadQuestions(final int qaType, final int courseTag, final int bookTag, final int page, int pageSize) {
        // Without a network, the no-network view is shown and the method returns, leaving pageNum
        // and the list unchanged.
        if (!NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            if (noNetworkView != null) {
                noNetworkView.setVisibility(View.VISIBLE);
            }
            return;
        } else {
            if (noNetworkView != null) {
                noNetworkView.setVisibility(View.GONE);
            }
        }
        final String url = ApiUrls.buildQaQuestionListByType(qaType, courseTag, bookTag, page, pageSize);
        dataTask = new GetDataTask(33, url, false, new OnPzDataCompletedListener(getBaseActivity()) {
            @Override
            public void onBusinessError(int status, String message) {
                AppLog.logInfo("onBusinessError", message);
            }

            @Override
            public void onCompleted(int status, String data) {

                Type typeOfT = new TypeToken<BaseResponse<QAList>>() {
                }.getType();

                String errorInfo = "url= " + url + "========" + data;
                // Clearing this lets setUserVisibleHint refresh the list after the first completed
                // load.
                dataLoaded = false;

                BaseResponse responseObj = GsonUtils.fromJsonStringType(data, typeOfT);

                QAList listModel = (QAList) responseObj.getData();


                totalCount = listModel.getItemsCount();
                // Recorded only when a response arrives, so load-more advances one page per
                // successful load.
                pageNum = page;
                if (page == 1) {
                    qaAdapter.setData(listModel.getQuestions());

                    BaseActivity baseActivity = getBaseActivity();
                    // Counts of the user's answers, follows and questions go to the home screen
                    // only on page 1 and only when that is the host activity.
                    if (baseActivity instanceof V2HomeActivity) {
                        ((V2HomeActivity) baseActivity).updateQACount(listModel.getMyAnswersCount(), listModel.getMyFollowsCount(), listModel.getMyQuestionsCount());
                    }

                } else {
                    qaAdapter.appendItems(listModel.getQuestions());

                }
                noNetworkView.setVisibility(View.GONE);

            }
        });
        // Types 1 and 2 load without login; any other type needs a logged-in user and a network.
        if (1 == qaType || 2 == qaType) {
            dataTask.load();
        } else if (getBaseActivity().isLogin() && NetworkUtils.isNetworkAvailable(getBaseActivity())) {
            dataTask.load();
        }
    }


    @Override
    protected void onViewClick(int viewId) {

    }

    @Override
    protected String getPageName() {
        return "QAListFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Becoming visible refreshes only after a load has completed once.
            if (dataLoaded) {
                return;
            }
            refreshList(courseTag, bookTag);
        }
    }

    private void initReplyPopup() {
        replyPopup = new ComplainPopup(getBaseActivity(), this);
        // Runs on every dismissal, including after a successful submit and on cancel, so the input
        // is emptied and the window alpha is reset to 1.
        replyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                replyPopup.clearInput();
                getBaseActivity().runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        restoreWindow();
                    }
                }));
            }
        });
    }

    private void dimWindow() {
        WindowManager.LayoutParams params = getBaseActivity().getWindow().getAttributes();
        params.alpha = 0.3f;
        getBaseActivity().getWindow().setAttributes(params);
    }

    private void restoreWindow() {
        WindowManager.LayoutParams params = getBaseActivity().getWindow().getAttributes();
        params.alpha = 1.0f;
        getBaseActivity().getWindow().setAttributes(params);
    }

    public void refreshList(int courseTag, int bookTag) {
        // Stores the tags so later pull-to-refresh and load-more use the same filter.
        pageNum = 1;
        this.courseTag = courseTag;
        this.bookTag = bookTag;
        loadQuestions(qaType, this.courseTag, this.bookTag, pageNum, 10);
    }

    private void submitComplaint(int qaQuestionId, Integer qaAnswerId, Integer qaCommentId, String content) {
        if (android.text.TextUtils.isEmpty(content)) {
            ToastUtils.showToast("举报详细内容不能为空");
            return;
        }

        // Checked on trimmed text. Example: "  too short " trims to "too short", 9 characters, so
        // it is rejected.
        if (content.trim().length() < 10) {
            ToastUtils.showToast("举报详细内容不能少于10个字");
            return;
        }
        // The answer and comment ids may be null when the complaint targets the question itself.
        Map<String, Object> params = new HashMap<>();
        params.put("qaQuestionId", qaQuestionId);
        params.put("qaAnswerId", qaAnswerId);
        params.put("qaCommentId", qaCommentId);
        params.put("content", content);

        requestJsonPost("https://learning.example/api/nuxt/qa/complain", params, new BaseResponseListener(getBaseActivity()) {
            @Override
            protected void processResponse(String data) {
                BaseResponse<Boolean> resultReply = GsonUtils.fromJsonStringType(data, new TypeToken<BaseResponse<Boolean>>() {
                }.getType());
                Boolean success = resultReply.getData();
                // The server message is shown whatever the result flag says. Dismissing the popup
                // then runs the dismiss listener.
                ToastUtils.showToast(resultReply.getMessage());
                replyPopup.dismiss();
            }
        });
    }

    @Override
    public void onSubmit(Integer qaQuestionId, Integer qaAnswerId, Integer qaCommentId, String content) {
        submitComplaint(qaQuestionId, qaAnswerId, qaCommentId, content);
    }

    @Override
    public void onCancel() {
        // Dismissing here also clears the input and restores the window through the dismiss
        // listener.
        replyPopup.dismiss();
    }
}

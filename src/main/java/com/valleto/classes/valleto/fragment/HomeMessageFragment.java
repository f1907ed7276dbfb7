/*
 * Shows the student's notification messages as a paged list with pull-to-refresh and load-more.
 * Page 1 is loaded in initViews and on each refresh, and it replaces the adapter's data. The
 * load-more callback asks for the next page until the number of items reaches the server's total.
 * pageIndex tracks the page last requested and is rolled back when that page fails. Tapping a
 * message marks it as checked and opens the detail fragment with its id and JSON.
 */
package com.valleto.classes.valleto.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.valleto.classes.valleto.R;
import com.valleto.classes.valleto.adapter.BaseRecyclerAdapter;
import com.valleto.classes.valleto.adapter.MessageListAdapter;
import com.valleto.classes.valleto.api.ApiUrls;
import com.valleto.classes.valleto.common.BaseFragment;
import com.valleto.classes.valleto.common.data.GetDataTask;
import com.valleto.classes.valleto.common.data.OnPzDataCompletedListener;
import com.valleto.classes.valleto.model.BaseResponse;
import com.valleto.classes.valleto.model.NotificationMessage;
import com.valleto.classes.valleto.model.NotificationMessageResponse;
import com.valleto.classes.valleto.utils.AppLog;
import com.valleto.classes.valleto.utils.GsonUtils;

import java.util.List;

public class HomeMessageFragment extends BaseFragment
{
    private TextView toolbarTitleView;
    private SuperRecyclerView messageList;
    private MessageListAdapter messageAdapter;

    /**
     * The message total from the latest response; it is 0 before the first response arrives.
     */
    private int totalCount = 0;
    /**
     * A 1-based page number that refresh and initViews reset to 1.
     */
    private int pageIndex = 1;

    private GetDataTask loadTask;

    private void loadMessages(final int page)
    {
        String url = ApiUrls.buildMessageListUrl(page);
        // Each call replaces loadTask, so the field always holds the most recent request.
        loadTask = new GetDataTask(9, url,
                false, new OnPzDataCompletedListener(getBaseActivity())
        {
            @Override
            public void onCompleted(int apiType, String response)
            {
                BaseResponse<NotificationMessageResponse> mr = GsonUtils.fromJsonStringType(response,
                        new TypeToken<BaseResponse<NotificationMessageResponse>>() {}.getType());

                // Assumes the response has a data object with a list.
                List<NotificationMessage> list = mr.getData().getList();

                totalCount = mr.getData().getCount();
                // Page 1 replaces the list, as on refresh, and later pages are appended to it.
                if (page == 1)
                {
                    messageAdapter.setData(list);
                }
                else
                {
                    messageAdapter.appendItems(list);
                }
            }

            @Override
            public void onBusinessError(int apiType, String response)
            {
                // Business errors are logged, and the list is left unchanged.
                AppLog.logInfo("onBusinessError", response);
                // The index is rolled back only when no newer page has been requested since.
                // Example: if page 3 fails while pageIndex is 3, it becomes 2, so the next
                // load-more asks for page 3 again.
                if (page > 1 && pageIndex == page) {
                    pageIndex = page - 1;
                }
                // Stops the load-more spinner; the success path does not call this.
                messageList.hideMoreProgress();
            }
        });
        loadTask.load();
    }

    @Override
    protected void initViews(View parentView)
    {
        this.toolbarTitleView = (TextView) findView(parentView, R.id.tv_toolbar_title);
        this.toolbarTitleView.setText("我的消息");

        this.messageList = (SuperRecyclerView) findView(parentView, R.id.messageList);
        LinearLayoutManager courseListManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        this.messageList.setLayoutManager(courseListManager);
        this.messageList.getRecyclerView().setHasFixedSize(true);
        // With no item animator, the notifyItemChanged call on tap redraws the row without a
        // change animation.
        this.messageList.getRecyclerView().setItemAnimator(null);
        this.messageAdapter = new MessageListAdapter();
        this.messageList.setAdapter(this.messageAdapter);
        this.messageAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<NotificationMessage>()
        {
            @Override
            public void onItemClick(int position, NotificationMessage data)
            {
                Bundle bundle = new Bundle();
                // The message is marked as read in the local list before the detail screen opens.
                data.setCheck(true);
                messageAdapter.notifyItemChanged(position);
                bundle.putInt("messageId", data.getMessageId());
                bundle.putString("messageJson", GsonUtils.toJson(data));
                // The detail fragment FRAGMENT_ID_4001 receives messageId and the whole message as
                // messageJson.
                getBaseActivity().popActivity(FragmentFactory.FRAGMENT_ID_4001, bundle);
            }
        });

        this.messageList.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                AppLog.logInfo("onRefresh");

                // A refresh always restarts from page 1, which replaces the list on success.
                pageIndex = 1;
                loadMessages(pageIndex);
            }
        });
        this.messageList.setOnMoreListener(new OnMoreListener()
        {
            @Override
            public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos)
            {
                // Example: with 20 items and a totalCount of 20, no request is made. With 10 items
                // and a totalCount of 25, pageIndex goes to 2 and page 2 is requested.
                if (numberOfItems >= totalCount)
                {
                    messageAdapter.notifyDataSetChanged(); // 显示已经加载完
                }
                else
                {
                    pageIndex++;
                    loadMessages(pageIndex);
                }
            }
        });

        // Sets the page before the first load, so recreated views start from page 1 again.
        this.pageIndex = 1;
        loadMessages(this.pageIndex);
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    protected void onViewClick(int viewId)
    {

    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.fragment_home_message;
    }

    @Override
    protected String getPageName()
    {
        return "HomeMessageFragment";
    }
}

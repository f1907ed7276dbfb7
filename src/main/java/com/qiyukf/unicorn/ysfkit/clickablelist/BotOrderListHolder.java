/*
 * Renders a robot order-list message as a flat list of order headers followed by their goods rows.
 * When shop info is present and there are at least three orders, a footer appears that opens a
 * bottom popup holding the same orders. Opening the popup registers a custom-notification observer
 * and starts the session's message sender. A pull-to-refresh sends an "order_list" request for the
 * stored shop and, on code 200, sets awaitingNotification; the next order-list notification then
 * appends its orders to the popup adapter. Dismissing the popup restores window alpha, unregisters
 * the observer and clears the flag. Tapping a goods row opens its URL or sends it back as a custom
 * message.
 */
package com.qiyukf.unicorn.ysfkit.clickablelist;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.common.ImageLoader2;
import com.qiyukf.unicorn.ysfkit.core.BotMessageExtra;
import com.qiyukf.unicorn.ysfkit.core.UiConfigProvider;
import com.qiyukf.unicorn.ysfkit.core.message.CustomMessage;
import com.qiyukf.unicorn.ysfkit.core.option.UrlHandler;
import com.qiyukf.unicorn.ysfkit.core.protocol.MessageAttachment;
import com.qiyukf.unicorn.ysfkit.core.protocol.attach.OrderListMessage;
import com.qiyukf.unicorn.ysfkit.core.protocol.attach.OrderListRequest;
import com.qiyukf.unicorn.ysfkit.core.protocol.attach.bot.OrderListAttachment;
import com.qiyukf.unicorn.ysfkit.core.protocol.attach.bot.OrderListAttachment.OrderItem;
import com.qiyukf.unicorn.ysfkit.core.protocol.attach.bot.OrderListAttachment.OrderItem.GoodsItem;
import com.qiyukf.unicorn.ysfkit.core.service.ConfigService;
import com.qiyukf.unicorn.ysfkit.core.service.MessageService;
import com.qiyukf.unicorn.ysfkit.core.util.ScreenUtils;
import com.qiyukf.unicorn.ysfkit.core.util.ToastUtils;
import com.qiyukf.unicorn.ysfkit.core.util.WindowUtils;
import com.qiyukf.unicorn.ysfkit.unicorn.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.unicorn.ysfkit.unicorn.widget.pulltorefresh.PullableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Robot order list message component
 */
public class BotOrderListHolder extends BaseHolder implements View.OnClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, PullToRefreshLayout.OnRefreshListener {

    /**
     * Set only when a refresh request returns code 200. It is cleared on request failure, on
     * dismiss, and when a matching order-list notification arrives, so each accepted request
     * consumes at most one reply.
     */
    private boolean awaitingNotification;

    private View footerView;
    private ListView optionList;
    private TextView titleText;
    private TextView footerText;
    /**
     * Backs the inline list inside the message bubble. It is separate from adapter, which backs
     * the popup list.
     */
    private OrderListAdapter listAdapter;

    /**
     * Popup adapter. getPopupAdapter creates it once and it is kept afterwards, so each new popup
     * resets its items with setItems instead of building a new adapter.
     */
    private OrderListAdapter adapter;
    /**
     * A new PopupWindow is created on every showPopup. The click handlers dismiss whichever one
     * was created last.
     */
    private PopupWindow popupWindow;

    /**
     * Seeded from the message's shop info when the popup opens and replaced by each non-empty
     * notification page. onRefresh sends these values as the shop for the next request.
     */
    private String shopId;
    private String shopName;

    private View placeholderView;
    private View closeView;
    private PullToRefreshLayout refreshLayout;
    private PullableListView orderListView;

    /**
     * Registered only while the popup is shown, through setNotificationObserving. The checks below
     * drop everything except an order-list reply that arrives while a request is pending.
     */
    private Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification notification) {
            handleNotification(notification);
        }

        private void handleNotification(CustomNotification notification) {
            if (!awaitingNotification) {
                return;
            }

            if (notification.getSessionType() != SessionTypeEnum.Ysf) {
                return;
            }

            // A null result or a non order-list attachment returns before the flag is cleared, so
            // the holder keeps waiting for the matching reply.
            MessageAttachment attachment = MessageAttachment.parse(notification.getContent());
            if (attachment == null) {
                return;
            }

            if (!(attachment instanceof OrderListMessage)) {
                return;
            }
            OrderListMessage orderMessage = (OrderListMessage) attachment;
            if (!(orderMessage.getAttachment() instanceof OrderListAttachment)) {
                return;
            }

            // Cleared before the empty check, so an empty reply also ends the wait.
            awaitingNotification = false;

            OrderListAttachment attach = (OrderListAttachment) orderMessage.getAttachment();
            // A reply with no shop info or no orders ends the refresh with state 2 and adds
            // nothing. A page with orders ends it with state 0, and a failed request ends it with
            // state 1.
            if (attach.getShopInfo() == null || attach.getOrders().isEmpty()) {
                orderListView.setLoadState(false, false);
                refreshLayout.setRefreshState(2);
                return;
            }

            shopId = attach.getShopInfo().getShopId();
            shopName = attach.getShopInfo().getShopName();

            // appendItems flattens each new order and its goods after the rows already present.
            // notifyDataSetChanged is needed for the ListView to show them.
            adapter.appendItems(attach.getOrders());
            adapter.notifyDataSetChanged();
            refreshLayout.setRefreshState(0);
        }
    };

    @Override
    protected void initViews() {
        titleText = (TextView) findView(R.id.ysf_tv_bot_list_title);
        optionList = (ListView) findView(R.id.ysf_lv_bot_list);
        footerView = findView(R.id.ysf_bot_footer_layout);
        footerText = (TextView) findView(R.id.ysf_bot_footer_text);

        listAdapter = new OrderListAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ysf_message_item_bot_list;
    }

    @Override
    protected void bindData() {
        OrderListAttachment attachment = (OrderListAttachment) message.getAttachment();
        titleText.setText(attachment.getTitle());
        // setItems clears before appending, so rebinding this holder to another message does not
        // keep the previous message's rows.
        listAdapter.setItems(attachment.getOrders());
        optionList.setAdapter(listAdapter);
        optionList.setOnItemClickListener(this);

        // The size counts orders, not flattened rows. For example, 2 orders keep the footer
        // hidden, while 3 orders with shop info show it with the shop's footer text.
        if (attachment.getShopInfo() == null || attachment.getOrders().size() < 3) {
            new OrderListAttachment.ShopInfo();
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);
            footerText.setText(attachment.getShopInfo().getFooterText());
            footerText.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the footer text, the popup's close view and its placeholder view,
        // told apart by reference comparison.
        if (v == footerText) {
            if (!isSessionValid()) {
                ToastUtils.showToast(R.string.ysf_robot_msg_invalid);
                return;
            }

            // The popup opens only when the session's message sender reports ready; otherwise the
            // tap does nothing.
            if (getSessionProxy().getMessageSender().isReady()) {
                showPopup();
            }
        } else if (v == closeView || v == placeholderView) {
            // Both views dismiss the popup, and onDismiss then undoes the dimming and the observer
            // registration.
            popupWindow.dismiss();
        }
    }

    private void showPopup() {
        popupWindow = new PopupWindow(context);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // Height is 80% of the screen height, truncated by the int cast; a 2000 px screen gives
        // 1600 px.
        popupWindow.setHeight((int) (ScreenUtils.getScreenHeight() * 0.8));
        View contentView = LayoutInflater.from(context).inflate(R.layout.ysf_popup_window_bot_list, null);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(this);
        popupWindow.setAnimationStyle(R.style.ysf_dialog_window_animation_style);

        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here. The popup is anchored at the bottom center of the activity's content view.
        View parent = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dims the activity window to 30% alpha; onDismiss sets it back to 1.
        WindowUtils.setBackgroundAlpha(((Activity) context).getWindow(), 0.3f);

        // Runs after show, so the content view and popupWindow field are set. The observer is
        // registered before the message sender is started.
        initPopupViews();
        setNotificationObserving(true);
        getSessionProxy().getMessageSender().start();
    }

    /**
     * getShopInfo() is dereferenced without a null check. The popup is reachable only from the
     * footer, which bindData shows only when shop info is present.
     */
    private void initPopupViews() {
        placeholderView = popupWindow.getContentView().findViewById(R.id.ysf_bot_list_placeholder);
        TextView title = (TextView) popupWindow.getContentView().findViewById(R.id.ysf_bot_list_title);
        closeView = popupWindow.getContentView().findViewById(R.id.ysf_bot_list_close);
        refreshLayout = (PullToRefreshLayout) popupWindow.getContentView().findViewById(R.id.ysf_ptr_layout_bot_list);
        orderListView = (PullableListView) popupWindow.getContentView().findViewById(R.id.ysf_lv_bot_list);

        title.setText(R.string.ysf_bot_order_list_title);

        placeholderView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        orderListView.setOnItemClickListener(this);

        OrderListAttachment attachment = (OrderListAttachment) message.getAttachment();
        shopId = attachment.getShopInfo().getShopId();
        shopName = attachment.getShopInfo().getShopName();

        adapter = getPopupAdapter();
        // The popup starts from the message's own orders; later pages from refresh are appended
        // after them.
        adapter.setItems(attachment.getOrders());
        orderListView.setAdapter(adapter);
        orderListView.setLoadState(false, true);
        refreshLayout.setOnRefreshListener(this);
    }

    private OrderListAdapter getPopupAdapter() {
        if (adapter == null) {
            adapter = new OrderListAdapter();
        }
        return adapter;
    }

    /**
     * Passing true registers and false unregisters the same observer instance with the SDK's
     * message observer service.
     */
    private void setNotificationObserving(boolean on) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(customNotificationObserver, on);
    }

    /**
     * Runs on every dismissal path: close view, placeholder, a tap on a popup item, or the
     * window's own dismissal.
     */
    @Override
    public void onDismiss() {
        WindowUtils.setBackgroundAlpha(((Activity) context).getWindow(), 1f);
        setNotificationObserving(false);
        awaitingNotification = false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast to GoodsItem relies on isEnabled returning false for header rows, so only goods
        // rows deliver clicks.
        GoodsItem item = (GoodsItem) parent.getAdapter().getItem(position);
        // A goods row with a URL opens it through the configured UrlHandler without a session
        // check; nothing happens if no handler is set.
        if (item.getUrl() != null) {
            UrlHandler urlHandler = UiConfigProvider.getInstance().urlHandler;
            if (urlHandler != null) {
                urlHandler.openUrl(context, item.getUrl());
            }
        } else {
            if (!isSessionValid()) {
                ToastUtils.showToast(R.string.ysf_robot_msg_invalid);
                return;
            }

            // Builds the reply from the item's JSON. The extra takes the item's id and label and
            // the parsed message's tag, and the message is sent through the session proxy's
            // sender.
            CustomMessage customMessage = new CustomMessage();
            customMessage.fromJson(item.getJson());
            BotMessageExtra extra = new BotMessageExtra();
            extra.setId(item.getId());
            extra.setName(item.getLabel());
            extra.setTag(customMessage.getTag());
            customMessage.setExtra(extra);
            IMMessage imMessage = MessageBuilder.createCustomMessage(message.getSessionId(), SessionTypeEnum.Ysf, customMessage);
            getSessionProxy().getMessageSender().send(imMessage);
        }

        // Only the popup list closes its window after a click
        if (parent == orderListView) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout target) {

    }

    @Override
    public void onRefresh(PullToRefreshLayout target) {
        // A load-more time of 0 for this session ends the refresh with state 1 and shows a toast;
        // no request is sent.
        if (ConfigService.getInstance().getLoadMoreTime(message.getSessionId()) == 0L) {
            refreshLayout.setRefreshState(1);
            ToastUtils.showToast(R.string.ysf_bot_load_more_disabled);
            return;
        }

        OrderListRequest request = new OrderListRequest();
        request.setShopId(shopId);
        request.setShopName(shopName);
        request.setType("order_list");
        MessageService.sendRequest(request, message.getSessionId(), false)
                .setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        // Code 200 only means the request was accepted. The orders arrive later as
                        // a custom notification that the observer handles. Any other code ends the
                        // refresh with state 1.
                        if (code == 200) {
                            awaitingNotification = true;
                        } else {
                            awaitingNotification = false;
                            refreshLayout.setRefreshState(1);
                        }
                    }
                });
    }

    /**
     * Holds orders and goods in one flat list. For example, order A with 2 goods and order B with
     * 1 good become [A, a1, a2, B, b1], a count of 5.
     */
    private static class OrderListAdapter extends BaseAdapter {

        /**
         * Typed as Object because the list mixes OrderItem headers and GoodsItem rows.
         */
        private List<Object> items = new ArrayList<>();

        public void setItems(List<OrderItem> orders) {
            items.clear();
            appendItems(orders);
        }

        public void appendItems(List<OrderItem> orders) {
            for (int i = 0; i < orders.size(); i++) {
                OrderItem order = orders.get(i);
                items.add(order);
                items.addAll(order.getGoods());
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reusing convertView by casting its tag holds because getViewTypeCount returns 2, so
            // ListView only passes back a view of the same type.
            final int type = getItemViewType(position);
            if (type == 0) {
                OrderHeaderViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ysf_view_holder_order_list_order_header, null);
                    holder = new OrderHeaderViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (OrderHeaderViewHolder) convertView.getTag();
                }
                // Only the row at position 0 counts as first; it gets no top padding and no
                // divider.
                holder.bind((OrderItem) items.get(position), position == 0);
            } else if (type == 1) {
                GoodsViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ysf_view_holder_order_list_goods, null);
                    holder = new GoodsViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (GoodsViewHolder) convertView.getTag();
                }
                // True when the next row is another order's header. In [A, a1, a2, B, b1], a2 gets
                // true, a1 gets false, and b1 is last, so its divider is hidden.
                boolean nextIsHeader = position < items.size() - 1 && items.get(position + 1) instanceof OrderItem;
                // nextIsHeader becomes noDividerMargin, so the divider before a new order is full
                // width while dividers between goods of one order are inset by 10 dp on each side.
                holder.bind((GoodsItem) items.get(position), position == items.size() - 1, nextIsHeader);
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position) instanceof OrderItem) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public boolean isEnabled(int position) {
            // Only goods rows are clickable; order headers are not.
            return items.get(position) instanceof GoodsItem;
        }

        private static class OrderHeaderViewHolder {

            private View contentView;
            private View headerDivider;

            private TextView shopNameText;
            private TextView orderStateText;

            public OrderHeaderViewHolder(View itemView) {
                this.contentView = itemView.findViewById(R.id.ysf_order_list_order_header_content);
                this.headerDivider = itemView.findViewById(R.id.ysf_order_list_header_divider);

                this.shopNameText = (TextView) itemView.findViewById(R.id.ysf_tv_order_shop_name);
                this.orderStateText = (TextView) itemView.findViewById(R.id.ysf_tv_order_state);
            }

            public void bind(OrderItem order, boolean isFirst) {
                shopNameText.setText(order.getShopName());
                orderStateText.setText(order.getOrderState());

                contentView.setPadding(0, isFirst ? 0 : ScreenUtils.dp(10.0F), 0, 0);
                headerDivider.setVisibility(isFirst ? View.GONE : View.VISIBLE);
            }
        }

        private static class GoodsViewHolder {

            private View divider;

            private ImageView imageView;

            private TextView nameText;
            private TextView skuText;
            private TextView priceText;
            private TextView countText;
            private TextView stateText;

            public GoodsViewHolder(View itemView) {
                this.imageView = (ImageView) itemView.findViewById(R.id.ysf_iv_goods_img);
                this.nameText = (TextView) itemView.findViewById(R.id.ysf_tv_goods_name);
                this.skuText = (TextView) itemView.findViewById(R.id.ysf_tv_goods_sku);
                this.priceText = (TextView) itemView.findViewById(R.id.ysf_tv_goods_price);
                this.countText = (TextView) itemView.findViewById(R.id.ysf_tv_goods_count);
                this.stateText = (TextView) itemView.findViewById(R.id.ysf_tv_goods_state);
                this.divider = itemView.findViewById(R.id.ysf_v_order_list_goods_divider);
            }

            public void bind(GoodsItem item, boolean isLast, boolean noDividerMargin) {
                // The image is requested at a 60 dp square, matching the size passed to the
                // loader.
                int picSize = ScreenUtils.dp(60.0F);
                ImageLoader2.load(item.getImageUrl(), imageView, picSize, picSize);
                nameText.setText(item.getName());
                skuText.setText(item.getSku());
                priceText.setText(item.getPrice());
                countText.setText(item.getCount());
                stateText.setText(item.getState());

                divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
                int margin = noDividerMargin ? 0 : ScreenUtils.dp(10.0F);
                divider.setPadding(margin, 0, margin, 0);
            }
        }
    }
}

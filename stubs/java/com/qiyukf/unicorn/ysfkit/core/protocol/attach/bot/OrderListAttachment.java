// Stand-in for the Qiyu customer-service kit (com.qiyukf.unicorn.ysfkit): no service host here; written for this project from its callers.
package com.qiyukf.unicorn.ysfkit.core.protocol.attach.bot;

import java.util.ArrayList;
import java.util.List;

/**
 * A bot message listing orders with their goods. Only the service host's protocol fills one (see
 * MessageAttachment.parse), so here they stay empty.
 */
public class OrderListAttachment {
    private String title;
    private ShopInfo shopInfo;
    private final List<OrderItem> orders = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public ShopInfo getShopInfo() {
        return shopInfo;
    }

    public List<OrderItem> getOrders() {
        return orders;
    }

    public static class ShopInfo {
        private String shopId;
        private String shopName;
        private String footerText;

        public String getShopId() {
            return shopId;
        }

        public String getShopName() {
            return shopName;
        }

        public String getFooterText() {
            return footerText;
        }
    }

    public static class OrderItem {
        private String shopName;
        private String orderState;
        private final List<GoodsItem> goods = new ArrayList<>();

        public String getShopName() {
            return shopName;
        }

        public String getOrderState() {
            return orderState;
        }

        public List<GoodsItem> getGoods() {
            return goods;
        }

        public static class GoodsItem {
            private String id;
            private String label;
            private String url;
            private String json;
            private String imageUrl;
            private String name;
            private String sku;
            private String price;
            private String count;
            private String state;

            public String getId() {
                return id;
            }

            public String getLabel() {
                return label;
            }

            /** The link to open on a click; null sends the item to the bot instead. */
            public String getUrl() {
                return url;
            }

            /** The message sent to the bot when the item is picked. */
            public String getJson() {
                return json;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public String getName() {
                return name;
            }

            public String getSku() {
                return sku;
            }

            public String getPrice() {
                return price;
            }

            public String getCount() {
                return count;
            }

            public String getState() {
                return state;
            }
        }
    }
}

package com.valleto.classes.valleto.model;

import java.util.List;

/**
 * A page of messages with the total count. The unread request fills only count.
 */
public class NotificationMessageResponse {
    private List<NotificationMessage> list;
    private int count;

    public List<NotificationMessage> getList() {
        return list;
    }

    public int getCount() {
        return count;
    }
}

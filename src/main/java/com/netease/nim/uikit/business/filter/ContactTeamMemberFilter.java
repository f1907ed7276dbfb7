/*
 * Contact filter that hides the signed-in user's own entry, following the existing comment that
 * returning true hides an item.
 */
package com.netease.nim.uikit.business.filter;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItem;
import com.netease.nim.uikit.business.contact.core.item.ContactItemFilter;

public class ContactTeamMemberFilter implements ContactItemFilter {

    private String keyoword;

    /**
     * self Account
     */
    private String selfAccount = NimUIKit.getAccount();

    @Override
    public boolean filter(AbsContactItem item) {
        // hide self
        if (((ContactItem) item).getContact().getContactId().equals(selfAccount)) {
            return true;
        }

        return false;
    }
}

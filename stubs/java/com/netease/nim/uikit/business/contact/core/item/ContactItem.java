// Stand-in for the NetEase IM UI kit (com.netease.nim.uikit): no IM server here; written for this project from its callers.
package com.netease.nim.uikit.business.contact.core.item;

import com.netease.nim.uikit.business.contact.core.model.IContact;

/** A contact-list row showing one contact. */
public class ContactItem extends AbsContactItem {
    private final IContact contact;

    public ContactItem(IContact contact) {
        this.contact = contact;
    }

    public IContact getContact() {
        return contact;
    }
}

// Stand-in for the NetEase IM UI kit (com.netease.nim.uikit): no IM server here; written for this project from its callers.
package com.netease.nim.uikit.business.contact.core.model;

/** Someone or some group in a contact list. */
public interface IContact {
    String getContactId();
}

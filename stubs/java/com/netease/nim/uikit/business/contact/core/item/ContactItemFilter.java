// Stand-in for the NetEase IM UI kit (com.netease.nim.uikit): no IM server here; written for this project from its callers.
package com.netease.nim.uikit.business.contact.core.item;

/** Decides which rows a contact list leaves out. */
public interface ContactItemFilter {
    /** True to hide the row. */
    boolean filter(AbsContactItem item);
}
